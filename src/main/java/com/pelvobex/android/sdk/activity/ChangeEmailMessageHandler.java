/*
 * Acts on message 106 only, parsing its object as an ApiResult. On success the stored user code is
 * replaced with the bundle's "str" value, and the activity's flag is passed to handleLogout with a
 * hint to log in again. On failure the server description is shown as a toast.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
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

final class ChangeEmailMessageHandler implements MessageListener {
	final PelvoBexChangeEmailActivity changeEmailActivity;

	ChangeEmailMessageHandler(PelvoBexChangeEmailActivity activity) {
		this.changeEmailActivity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (106 == message.what) {
			ApiResult apiResult = new ApiResult((JSONObject) message.obj);
			if (apiResult.isSuccess()) {
				// The new value is read from the bundle, because message.obj holds the JSON
				// response.
				Bundle bundle = message.getData();
				LoginManager.getInstance().updateUserCode(bundle.getString("str"));
				PelvoBexNavigator.handleLogout(changeEmailActivity, changeEmailActivity.flag, AppUtil.getString(
									AppUtil.getStringIdByName("pelvobex_hint_please_login_afterupdateemail")));
			} else {
				AppUtil.showShortToast(apiResult.description);
			}
		}
	}
}
