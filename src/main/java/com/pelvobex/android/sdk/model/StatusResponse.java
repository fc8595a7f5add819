/*
 * Wraps an API reply that carries one "status" string besides the ApiResult fields, reading and
 * writing it through fromJson and toJson.
 */
package com.pelvobex.android.sdk.model;

import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONObject;

public final class StatusResponse extends ApiResult {
    public String status;

    public StatusResponse() {}

    public StatusResponse(JSONObject jobj) {
        fromJson(jobj);
    }

    @Override
    public final JSONObject toJson() {
        JSONObject jo = super.toJson();
        try {
            jo.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public final void fromJson(JSONObject jobj) {
        super.fromJson(jobj);
        if (StringUtils.isNotEmpty(jobj)) {
            // An absent "status" key leaves an empty string from optString.
            status = jobj.optString("status");
        }
    }
}
