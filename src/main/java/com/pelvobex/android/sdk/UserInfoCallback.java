package com.pelvobex.android.sdk;

import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 用户信息api调用回复
 */
final class UserInfoCallback implements HttpCallback {
	final PelvoBex fame;

	UserInfoCallback(PelvoBex pelvoBex) {
		this.fame = pelvoBex;
	}

	/**
	 * Success and failure end the same way: both flags are cleared, whatever the response.
	 */
	@Override
	public final void onFailure() {
		PelvoBex.clearPlayerInfoFlag(fame);
		fame.clearServerInfoFlag(fame);
	}

	@Override
	public final void onSuccess(JSONObject jsonObject) {
		Logger.log(PelvoBex.TAG, "设置充值的用户信息结果： " + jsonObject);
		PelvoBex.clearPlayerInfoFlag(fame);
		fame.clearServerInfoFlag(fame);
	}

}
