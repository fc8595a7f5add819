/*
 * Callback for the ad-click report: it logs the response, which Logger prints only when logging is
 * on, and ignores failures.
 */
package com.pelvobex.android.sdk.util;

import com.pelvobex.android.sdk.network.HttpCallback;

import org.json.JSONObject;

/**
 * 广告点击上报, 结果不需要处理
 */
final class AdClickCallback implements HttpCallback {

    @Override
    public final void onSuccess(JSONObject jsonObject) {
        Logger.debug(SdkUtils.logTag, "广告点击上报: " + jsonObject);
    }

    @Override
    public final void onFailure() {
    }
}
