/*
 * Handles messages from the AccountPresenter: 107 opens the update prompt through
 * PelvoBex.showUpdateDialog, 117 opens the notice screen, and 113 handles the login response built
 * by LoginResponseCallback. Other codes, including 114 and 115, are ignored here.
 */
package com.pelvobex.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.activity.PelvoBexNoticeActivity;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.network.MessageListener;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.SdkUtils;
import com.pelvobex.android.sdk.util.StringUtils;

final class PelvoBexMessageHandler implements MessageListener {
	final PelvoBex pelvoBex;

	PelvoBexMessageHandler(PelvoBex pelvoBex) {
		this.pelvoBex = pelvoBex;
	}

	@Override
	public final void handleMessage(Message message) {
		if (107 == message.what) {
			Context context = (Context) message.obj;
			Bundle bundle = message.getData();
			String title = bundle.getString("title");
			String content = bundle.getString("content");
			String downloadUrl = bundle.getString("updateUrl");
			String updateType = bundle.getString("updateType");
			// These four bundle keys must match the keys of whatever sends message 107. A missing
			// updateType leads to init-done.
			PelvoBex.showUpdateDialog(pelvoBex, context, updateType, title, content, downloadUrl);
		} else if (117 == message.what) {
			// An empty package name is passed because the notice screen reports to no action.
			PelvoBexNavigator.startActivityWithExtras((Context) message.obj,
					PelvoBexNoticeActivity.class, "", null);
		} else if (113 == message.what) {
			Context context = (Context) message.obj;
			// If there is no bundle, both values stay "" and the User is built from an empty
			// string.
			String packageName = "";
			String result = "";
			Bundle localBundle = message.getData();
			if (localBundle != null) {
				packageName = localBundle.getString("param1");
				result = localBundle.getString("param2");
			}
			User user = new User(result);
			if (StringUtils.isNotNull(user)
					&& user.isSuccess()) {

				// Only a response with verify "1" becomes the current user and reports success:
				// typed broadcast 35/17 and a close-menu broadcast.
				if ("1".equals(user.verify)) {

					PelvoBexNavigator.copyCachedUserInfo(user);
					LoginManager.getInstance().replaceCurrentUser(user);

					SdkUtils.recordEvent(context, "10002", "云顶登录");
					AppUtil.sendTypedBroadcast(packageName, 35, 17, context);
					PelvoBexNavigator.sendCloseMenuBroadcast(context, packageName);
				} else {
					AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_relogin"),new Object[0]);
					// An unverified success clears both the current and the last user, so the next
					// login does not retry the same saved account.
					LoginManager.getInstance().clearCurrentUser();
					LoginManager.getInstance().clearLastLoginUser();
					PelvoBex.openLoginOrRegister(context,
							packageName);
				}
				
			} else {
				// A failed response also clears the saved last user before the failure broadcast.
				LoginManager.getInstance().clearCurrentUser();
				LoginManager.getInstance().clearLastLoginUser();
				PelvoBex.notifyLoginFailed(context, packageName);
			}
		}
	}

}
