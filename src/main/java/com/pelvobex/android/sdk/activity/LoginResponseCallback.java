/*
 * Turns the login HTTP result into messages for the login activity's callbackHelper. Both outcomes
 * first send code 103. Success then posts code 106, which carries the raw JSON and the credentials
 * this callback was built with.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;

import org.json.JSONObject;

final class LoginResponseCallback implements HttpCallback {
	final PelvoBexLoginActivity activity;
    private final String password;
	private final String account;
	private final String loginType;
	
    /**
     * loginType, account and password are captured when the request is made, so the handler of
     * code 106 can read them back from the bundle as param1, param2 and param3.
     */
    LoginResponseCallback(PelvoBexLoginActivity activity, String loginType, String account, String password) {
		this.activity = activity;
		this.loginType = loginType;
		this.account = account;
		this.password = password;
	}

	@Override
	public final void onFailure() {
		DialogHelper.sendMessage(activity.callbackHelper, 103);
	}

	@Override
	public final void onSuccess(JSONObject jsonObject) {
		// Code 103 is sent before the 106 result message is built and posted to the same handler.
		DialogHelper.sendMessage(activity.callbackHelper, 103);
		Message message = activity.callbackHelper.obtainMessage();
		message.what = 106;
		message.obj = jsonObject;
		Bundle bundle = new Bundle();
		bundle.putString("param1", loginType);
		bundle.putString("param2", account);
		bundle.putString("param3", password);
		message.setData(bundle);
		activity.callbackHelper.sendMessage(message);
	}
}
