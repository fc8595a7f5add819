/*
 * Receives the HTTP result of the auto-login request started in PelvoBex.login. On failure it
 * broadcasts a login failure on the stored action. On success it passes the JSON to
 * PelvoBexMessageHandler as message 113, with the action in "param1" and the response in "param2".
 * Both paths first send code 115, the counterpart of the 114 that login sends before the request.
 */
package com.pelvobex.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;

import org.json.JSONObject;

final class LoginResponseCallback implements HttpCallback {

	/**
	 * Gives access to the instance's handler, the AccountPresenter that carries both outcomes.
	 */
	final PelvoBex pelvoBex;

	private final Context context;

	private final String action;

	LoginResponseCallback(PelvoBex pelvoBex, Context context, String action) {
		this.pelvoBex = pelvoBex;
		this.context = context;
		this.action = action;
	}

	@Override
	public final void onFailure() {
		// notifyLoginFailed sends code 3 on the login action and a close-menu broadcast, so the
		// listener registered in login hears about it.
		DialogHelper.sendMessage(this.pelvoBex.handler, 115);
		PelvoBex.notifyLoginFailed(context,action);
	}

	@Override
	public final void onSuccess(JSONObject jsonObject) {
		DialogHelper.sendMessage(this.pelvoBex.handler, 115);
		Message message = this.pelvoBex.handler.obtainMessage();
		message.what = 113;
		// The handler uses this context for later broadcasts and for starting activities.
		message.obj = this.context;
		Bundle bundle = new Bundle();
		bundle.putString("param1", action);
		bundle.putString("param2", jsonObject.toString());
		message.setData(bundle);
		this.pelvoBex.handler.sendMessage(message);
	}
}
