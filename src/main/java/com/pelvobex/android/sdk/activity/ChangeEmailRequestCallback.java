/*
 * Completes the email-change request. Both outcomes send 103 to progressHandler. Success then
 * sends 106 with the JSON result and the new email captured at construction.
 */
package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;

import org.json.JSONObject;

/**
 * 异步请求处理的callback类
 * 
 */

final class ChangeEmailRequestCallback implements HttpCallback {
	final PelvoBexChangeEmailActivity changeEmailActivity;
	private final String newEmail;

	ChangeEmailRequestCallback(PelvoBexChangeEmailActivity activity, String newEmail) {
		this.changeEmailActivity = activity;
		this.newEmail = newEmail;
	}

	@Override
	public void onFailure() {
		DialogHelper.sendMessage(changeEmailActivity.progressHandler, 103);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		DialogHelper.sendMessage(changeEmailActivity.progressHandler, 103);

		// 103 goes out before 106, so the two messages reach the handler in that order.
		DialogHelper.sendMessage(changeEmailActivity.progressHandler, 106, 1, jsonObject, newEmail);
	}
}
