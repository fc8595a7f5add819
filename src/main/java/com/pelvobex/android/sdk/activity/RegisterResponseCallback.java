/*
 * Turns the register HTTP result into messages on the register activity's loader. Both outcomes
 * first send code 103. Success then posts code 106 with the JSON plus the submitted email and
 * password.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;

import org.json.JSONObject;

final class RegisterResponseCallback implements HttpCallback {
	final PelvoBexRegisterActivity activity;
	private final String password;
	private final String email;
	
    RegisterResponseCallback(PelvoBexRegisterActivity activity, String email, String password) {
		this.activity = activity;
		this.email = email;
		this.password = password;
	}

	@Override
	public final void onFailure() {
		DialogHelper.sendMessage(activity.loader, 103);
	}

	@Override
	public final void onSuccess(JSONObject jsonObject) {
		DialogHelper.sendMessage(activity.loader, 103);
		Message message = activity.loader.obtainMessage();
		message.what = 106;
		message.obj = jsonObject;
		Bundle bundle = new Bundle();
		// RegisterResultListener reads these back as param1 and param2 and compares them with the
		// static auto-assigned values.
		bundle.putString("param1", email);
		bundle.putString("param2", password);
		message.setData(bundle);
		activity.loader.sendMessage(message);
	}
}
