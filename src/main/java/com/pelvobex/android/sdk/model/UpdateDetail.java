/*
 * Holds the details of an available update, read once from a JSON object: link, title, text, force
 * flag and app version.
 */
package com.pelvobex.android.sdk.model;

import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONObject;

public final class UpdateDetail extends BaseModel {
    public String url, title, content, forceUpdate;
    private String appVersion;

    public UpdateDetail() {}

    /**
     * Only reading is done here. The "forceupdate" and "appver" keys feed forceUpdate and
     * appVersion, and absent keys become empty strings.
     */
    public UpdateDetail(JSONObject jobj) {
        if (StringUtils.isNotEmpty(jobj)) {
            content = jobj.optString("content");
            title = jobj.optString("title");
            url = jobj.optString("url");
            forceUpdate = jobj.optString("forceupdate");
            appVersion = jobj.optString("appver");
        }
    }
}
