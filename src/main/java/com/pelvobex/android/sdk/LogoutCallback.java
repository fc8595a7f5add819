/*
 * Handles the reply to the logout request: on success it logs the returned JSON under the
 * navigator's tag, and on failure it does nothing.
 */
package com.pelvobex.android.sdk;

import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 退出登录后调用的httpcallback对象
 */
final class LogoutCallback implements HttpCallback {
	@Override
	public final void onFailure() {
	}

	@Override
	public final void onSuccess(JSONObject jsonObject) {
		Logger.log(PelvoBexNavigator.TAG, "注销结果：" + jsonObject);
	}
}
