/*
 * Models an update-check reply whose "data" payload changes shape with the "type" value. For type
 * "1" the payload is an object holding "lastupdate" and a "menu" string parsed by
 * MenuItem.parseMenuItems. For type "2" it is an UpdateDetail, and any other type leaves both menu
 * and data untouched. toJson writes the matching fields back under the same keys, and isSuccess
 * checks resultCode against 1.
 */
package com.pelvobex.android.sdk.model;

import java.util.ArrayList;

import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateResponse extends ApiResult {
    public String type, lastUpdate, isNotice;
    public ArrayList menu;
    public UpdateDetail data;

    public UpdateResponse() {}

    public UpdateResponse(JSONObject jobj) {
        fromJson(jobj);
    }

    @Override
    public final JSONObject toJson() {
        JSONObject jo = super.toJson();
        try {
            jo.put("type", type);
            jo.put("is_notice", isNotice);
            // Example: type "1" writes lastupdate and the menu list as "data", type "2" writes the
            // UpdateDetail object, and type "3" writes only type and is_notice.
            if ("1".equals(type)) {
                jo.put("lastupdate", lastUpdate);
                jo.put("data", menu);
            } else if ("2".equals(type)) jo.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public final void fromJson(JSONObject jobj) {
        super.fromJson(jobj);
        if (StringUtils.isNotEmpty(jobj)) {
            type = jobj.optString("type");
            isNotice = jobj.optString("is_notice");
            if ("1".equals(type)) {
                JSONObject data = jobj.optJSONObject("data");
                lastUpdate = data.optString("lastupdate");
                menu = MenuItem.parseMenuItems(data.optString("menu"));
            } else if ("2".equals(type))
                try {
                    // getJSONObject throws when "data" is missing or is not an object. The
                    // exception is printed and data stays null.
                    this.data = new UpdateDetail(jobj.getJSONObject("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public final boolean isSuccess() {
        return resultCode == 1;
    }
}
