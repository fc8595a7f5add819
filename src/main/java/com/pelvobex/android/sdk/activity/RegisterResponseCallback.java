package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;

import org.json.JSONObject;

final class RegisterResponseCallback implements HttpCallback {
	final PelvoBexRegisterActivity activity;
	private final String secondArg;
	private final String firstArg;
	
    RegisterResponseCallback(PelvoBexRegisterActivity activity, String firstArg, String secondArg) {
		this.activity = activity;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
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
		bundle.putString("param1", firstArg);
		bundle.putString("param2", secondArg);
		message.setData(bundle);
		activity.loader.sendMessage(message);
	}
}
