/*
 * Fills a banner's type, image link and target link from the JSON keys "type", "img" and "url"; a
 * missing key leaves 0 or an empty string.
 */
package com.pelvobex.android.sdk.model;

import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONObject;

public final class Banner extends BaseModel {

    private int type;

    public String imageUrl;

    public String linkUrl;

    public Banner() {
    }

    public Banner(JSONObject jsonObject) {
        if (StringUtils.isNotEmpty(jsonObject)) {
            this.type = jsonObject.optInt("type");
            this.imageUrl = jsonObject.optString("img");
            this.linkUrl = jsonObject.optString("url");
        }
    }
}
