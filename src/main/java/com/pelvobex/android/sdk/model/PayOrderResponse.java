/*
 * Models the reply to a payment order request, mapping goods, order and notification fields to and
 * from JSON on top of ApiResult. The JSONObject constructor fills the fields through fromJson, and
 * toJson writes the same keys after the base class's entries. isSuccess judges the outcome from
 * the inherited resultCode alone.
 */
package com.pelvobex.android.sdk.model;

import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayOrderResponse extends ApiResult {
    public String message, errcode, orderId, goodsName, goodsDesc, goodsFee, notifyUrl, info, merchantId, ppOrderId;
    private String goodsId;

    public PayOrderResponse() {}

    public PayOrderResponse(JSONObject jobject) {
        fromJson(jobject);
    }

    @Override
    public final JSONObject toJson() {
        JSONObject jo = super.toJson();
        try {
            jo.put("message", message);
            jo.put("errcode", errcode);
            // Wire keys are lower case ("orderid", "goodsid", "goodsfee", "pporderid") except
            // "merchantId". toJson and fromJson must use identical strings, or a round trip loses
            // those values.
            jo.put("orderid", orderId);
            jo.put("goodsid", goodsId);
            jo.put("goodsname", goodsName);
            jo.put("goodsdesc", goodsDesc);
            jo.put("goodsfee", goodsFee);
            jo.put("notifyurl", notifyUrl);
            jo.put("info", info);
            jo.put("merchantId", merchantId);
            jo.put("pporderid", ppOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public final void fromJson(JSONObject jobj) {
        super.fromJson(jobj);
        if (StringUtils.isNotEmpty(jobj)) {
            message = jobj.optString("message");
            errcode = jobj.optString("errcode");
            orderId = jobj.optString("orderid");
            goodsId = jobj.optString("goodsid");
            goodsName = jobj.optString("goodsname");
            goodsDesc = jobj.optString("goodsdesc");
            goodsFee = jobj.optString("goodsfee");
            notifyUrl = jobj.optString("notifyurl");
            info = jobj.optString("info");
            merchantId = jobj.optString("merchantId");
            ppOrderId = jobj.optString("pporderid");
        }
    }

    /**
     * Success means resultCode is exactly 1. Any other code counts as failure, whatever errcode or
     * message hold.
     */
    @Override
    public final boolean isSuccess() {
        return resultCode == 1;
    }
}
