/*
 * Holds the common reply envelope: a numeric code under "result" and a text under "desc". fromJson
 * reads these keys and toJson writes them back. isSuccess is true only for code 1.
 */
package com.pelvobex.android.sdk.model;

import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类是网络链接响应时服务端返回的返回结果标准格式. 这个类主要用于提供一个成员标识变量描述网络请求是否成功.
 * <p/>
 * <pre>
 * 这个类提供两个属性
 *    resultCode : 1-请求成功, 其他-失败.
 *    description : 对结果做描述, 主要用作网络链接失败时的提示信息.
 * </pre>
 *
 */
public class ApiResult extends BaseModel {
    int resultCode;

    public String description;

    public ApiResult() {

    }

    /**
     * Builds a local failure result. Code 0 makes isSuccess false, so callers can treat it like a
     * failed server reply.
     */
    public ApiResult(String description) {
        resultCode = 0;
        this.description = description;
    }

    public ApiResult(JSONObject json) {
        fromJson(json);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("result", resultCode).put("desc", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void fromJson(JSONObject json) {
        if (StringUtils.isNotEmpty(json)) {
            // A missing or non-numeric "result" reads as 0, which counts as failure.
            this.resultCode = json.optInt("result");
            this.description = json.optString("desc");
        }
    }

    /**
     * 校验这个请求是否成功.
     *
     * @return true 网络请求成功. false 网络请求未成功.
     */
    public boolean isSuccess() {
        return resultCode == 1;
    }

}
