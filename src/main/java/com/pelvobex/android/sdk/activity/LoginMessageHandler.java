package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.network.MessageListener;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.SdkUtils;
import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * 异步请求返回的数据，进行判断
 * 
 */

final class LoginMessageHandler implements MessageListener {
	final PelvoBexLoginActivity loginActivity;

	LoginMessageHandler(PelvoBexLoginActivity activity) {
		this.loginActivity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (106 == message.what) {
			String type = "";
			String account = "";
			String password = "";
			Bundle data = message.getData();
			// Type, account and password stay empty unless the bundle passes the "str" key check.
			if (StringUtils.isNotEmpty(data.containsKey("str"))) {
				if (data.containsKey("param1")) {
					type = data.getString("param1");
				}
				if (data.containsKey("param2")) {
					account = data.getString("param2");
				}
				if (data.containsKey("param3")) {
					password = data.getString("param3");
				}
			}

			User user = new User((JSONObject) message.obj);
			if (StringUtils.isNotEmpty(user) && user.isSuccess()) {
				// A verify value other than "1" rejects the login: a relogin hint is shown and
				// nothing further runs. For EXCHANGE, that saved user is offered to log in again.
				if (!"1".equals(user.verify)) {
					AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_relogin"));
					if ("EXCHANGE".equals(type)) {
						PelvoBexLoginActivity.loginWithHistoryUser(loginActivity, user.userId);
					}
					return;
				}
				// EMAIL passes the entered account and password to updateUserInfo. EXCHANGE
				// copies from the cached user, and any other type skips both.
				if ("EMAIL".equals(type)) {
					PelvoBexNavigator.updateUserInfo(user, account, password);
				} else if ("EXCHANGE".equals(type)) {
					PelvoBexNavigator.copyCachedUserInfo(user);
				}
				// The result of replacing the current user is passed on to sendMenuFlagBroadcast.
				boolean alreadyLoggedIn = LoginManager.getInstance().replaceCurrentUser(user);
				// EXCHANGE records event 10007; every other type, including an empty one, records
				// 10002.
				if ("EXCHANGE".equals(type)) {
					SdkUtils.recordEvent(loginActivity, "10007",
							"快速切换");
				} else {
					SdkUtils.recordEvent(loginActivity, "10002", 
							"星河登录");
				}
				AppUtil.sendMenuFlagBroadcast(alreadyLoggedIn, 17, loginActivity, loginActivity.flag);
			} else {
				AppUtil.showLongToast(user.description);
			}
		} else if (110 == message.what) {
			PelvoBexLoginActivity.selectHistoryUser(loginActivity, (User) message.obj);
		} else if (112 == message.what) {
			PelvoBexLoginActivity.confirmDeleteUser(loginActivity, (User) message.obj);
		}
	}
}
