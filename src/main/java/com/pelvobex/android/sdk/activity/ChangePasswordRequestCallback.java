/*
 * Turns the HTTP outcome into messages on the activity's progressHandler. Both outcomes send 103,
 * and success then also sends 106 carrying the JSON reply.
 */
package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;

import org.json.JSONObject;

/**
 * 异步请求处理的callback类
 * 
 */

final class ChangePasswordRequestCallback implements HttpCallback {
	final PelvoBexChangePasswordActivity changePasswordActivity;

	ChangePasswordRequestCallback(PelvoBexChangePasswordActivity activity) {
		this.changePasswordActivity = activity;
	}

	@Override
	public void onFailure() {
		DialogHelper.sendMessage(changePasswordActivity.progressHandler, 103);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		// 103 is sent before 106 to the same handler, so it is handled first.
		DialogHelper.sendMessage(changePasswordActivity.progressHandler, 103);

		DialogHelper.sendMessage(changePasswordActivity.progressHandler, 106, jsonObject);
	}
}
