/*
 * The two outcomes of an HTTP request: onSuccess receives the parsed JSON body, and onFailure
 * receives no details.
 */
package com.pelvobex.android.sdk.network;

import org.json.JSONObject;

/**
 * Http请求的回调, 在主线程中调用
 */
public interface HttpCallback {

    void onSuccess(JSONObject jsonObject);

    void onFailure();
}
