/*
 * Holds merchant settings carried as JSON and moves them between its fields and a JSONObject in
 * both directions. The String constructor parses a response body and hands it to fromJson. toJson
 * writes the same keys onto the object built by ApiResult's toJson, so a round trip keeps every
 * field.
 */
package com.pelvobex.android.sdk.model;

import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONObject;

public final class MerchantConfig extends ApiResult {
    public String merchantSign, merchantId, appId, appName;
    private String notifyAddress, payPointNum, orderDesc;

    public MerchantConfig() {}

    /**
     * A body that is not valid JSON is printed and skipped, which leaves every field null.
     */
    public MerchantConfig(String jwebResult) {
        try {
            fromJson(new JSONObject(jwebResult));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final JSONObject toJson() {
        JSONObject jo = super.toJson();
        try {
            jo.put("merchantSign", merchantSign);
            jo.put("merchantId", merchantId);
            // The key is "appid", not the field name. fromJson reads the same key, so the two must
            // change together.
            jo.put("appid", appId);
            jo.put("appName", appName);
            jo.put("notifyAddress", notifyAddress);
            jo.put("payPointNum", payPointNum);
            jo.put("orderDesc", orderDesc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public final void fromJson(JSONObject jobj) {
        super.fromJson(jobj);
        // Fields read here become empty strings, not null, when their key is absent, because
        // optString returns "" for a missing key.
        if (StringUtils.isNotEmpty(jobj)) {
            merchantSign = jobj.optString("merchantSign");
            merchantId = jobj.optString("merchantId");
            appId = jobj.optString("appid");
            appName = jobj.optString("appName");
            notifyAddress = jobj.optString("notifyAddress");
            payPointNum = jobj.optString("payPointNum");
            orderDesc = jobj.optString("orderDesc");
        }
    }
}
