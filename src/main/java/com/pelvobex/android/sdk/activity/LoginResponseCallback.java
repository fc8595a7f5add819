package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;

import org.json.JSONObject;

final class LoginResponseCallback implements HttpCallback {
	final PelvoBexLoginActivity activity;
    private final String thirdArg;
	private final String secondArg;
	private final String firstArg;
	
    LoginResponseCallback(PelvoBexLoginActivity activity, String param1, String param2, String param3) {
		this.activity = activity;
		this.firstArg = param1;
		this.secondArg = param2;
		this.thirdArg = param3;
	}

	@Override
	public final void onFailure() {
		DialogHelper.sendMessage(activity.callbackHelper, 103);
	}

	@Override
	public final void onSuccess(JSONObject jsonObject) {
		DialogHelper.sendMessage(activity.callbackHelper, 103);
		Message message = activity.callbackHelper.obtainMessage();
		message.what = 106;
		message.obj = jsonObject;
		Bundle bundle = new Bundle();
		bundle.putString("param1", firstArg);
		bundle.putString("param2", secondArg);
		bundle.putString("param3", thirdArg);
		message.setData(bundle);
		activity.callbackHelper.sendMessage(message);
	}
}
