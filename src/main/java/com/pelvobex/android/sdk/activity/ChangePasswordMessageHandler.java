/*
 * Handles message 106 after a password change by parsing its object as an ApiResult. On success
 * the local session is logged out and the flow moves to handleLogout with a hint to log in after
 * the password update. On failure the server description is toasted. Other codes are ignored.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Message;

import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.model.ApiResult;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.network.MessageListener;
import com.pelvobex.android.sdk.util.AppUtil;

import org.json.JSONObject;

/**
 * 异步请求返回的数据，进行判断
 * 
 */

final class ChangePasswordMessageHandler implements MessageListener {
	final PelvoBexChangePasswordActivity changePasswordActivity;

	ChangePasswordMessageHandler(PelvoBexChangePasswordActivity activity) {
		this.changePasswordActivity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (106 == message.what) {
			ApiResult apiResult = new ApiResult((JSONObject) message.obj);
			if (apiResult.isSuccess()) {
				// Logout runs before navigation, so no session remains when the login hint
				// appears.
				LoginManager.getInstance().logout();
				PelvoBexNavigator.handleLogout(changePasswordActivity, changePasswordActivity.flag, AppUtil.getString(
									AppUtil.getStringIdByName("pelvobex_hint_please_login_afterupdatepassword")));
			} else {
				AppUtil.showShortToast(apiResult.description);
			}
		}
	}
}
