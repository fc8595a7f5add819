/*
 * Handles the retrieve-password reply. Both outcomes first send code 103 to the activity's loader.
 * On success, code 101 carries the pelvobex_hint_reset_code string; otherwise code 101 carries the
 * server's description.
 */
package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.DialogHelper;

import org.json.JSONObject;

final class RetrievePasswordResponseCallback implements HttpCallback {
	final PelvoBexRetrievePasswordActivity activity;

	RetrievePasswordResponseCallback(PelvoBexRetrievePasswordActivity retrievePasswordActivity) {
		this.activity = retrievePasswordActivity;
	}

	@Override
	public final void onFailure() {
		DialogHelper.sendMessage(activity.loader, 103);
	}

	@Override
	public final void onSuccess(JSONObject jsonObject) {
		DialogHelper.sendMessage(activity.loader, 103);
		// The JSON is wrapped in User only to read its success flag and description.
		User result = new User(jsonObject);
		if (result.isSuccess())
			DialogHelper.sendMessage(activity.loader, 101, activity.getString(AppUtil.getStringIdByName("pelvobex_hint_reset_code")));
		else
			DialogHelper.sendMessage(activity.loader, 101, result.description);
	}
}
