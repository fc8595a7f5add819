/*
 * Holds a signed-in user's profile and session values (login key and token) parsed from a JSON
 * response. The String constructor parses raw text and passes it to fromJson. toJson writes the
 * same keys back on top of the ApiResult entries.
 */
package com.pelvobex.android.sdk.model;

import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo extends ApiResult {
    /**
     * These fields are package-private, so only classes in this package read them directly.
     */
    String nickName, userCode, loginKey, token, userDesc, weiboMode, profileImageUrl, gao7UserId;
    private String avatarLarge;

    public UserInfo() {}

    /**
     * Text that fails to parse is printed and ignored, which leaves all fields null.
     */
    public UserInfo(String result) {
        try {
            fromJson(new JSONObject(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final JSONObject toJson() {
        JSONObject jo = super.toJson();
        try {
            // Key spellings differ from the field names, as in "gao7UserID" and "userdesc".
            // fromJson uses the same strings, so changing one side alone breaks the round trip.
            jo.put("gao7UserID", gao7UserId);
            jo.put("userCode", userCode);
            jo.put("profileImageUrl", profileImageUrl);
            jo.put("avatarLarge", avatarLarge);
            jo.put("nickName", nickName);
            jo.put("weiboMode", weiboMode);
            jo.put("loginKey", loginKey);
            jo.put("token", token);
            jo.put("userdesc", userDesc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public final void fromJson(JSONObject jobj) {
        super.fromJson(jobj);
        if (StringUtils.isNotEmpty(jobj)) {
            gao7UserId = jobj.optString("gao7UserID");
            userCode = jobj.optString("userCode");
            profileImageUrl = jobj.optString("profileImageUrl");
            avatarLarge = jobj.optString("avatarLarge");
            nickName = jobj.optString("nickName");
            weiboMode = jobj.optString("weiboMode");
            loginKey = jobj.optString("loginKey");
            token = jobj.optString("token");
            userDesc = jobj.optString("userdesc");
        }
    }
}
