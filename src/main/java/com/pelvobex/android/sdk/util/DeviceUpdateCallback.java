/*
 * Callback for the startup information report: it logs the response through Logger, so only when
 * logging is enabled, and ignores failures.
 */
package com.pelvobex.android.sdk.util;

import com.pelvobex.android.sdk.network.HttpCallback;

import org.json.JSONObject;

/**
 * 启动信息上报, 结果不需要处理
 */
final class DeviceUpdateCallback implements HttpCallback {

    @Override
    public final void onSuccess(JSONObject jsonObject) {
        Logger.debug(SdkUtils.logTag, "启动信息上报: " + jsonObject);
    }

    @Override
    public final void onFailure() {
    }
}
