package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;

import org.json.JSONObject;

/**
 * 更新账户信息回调对象
 * 
 * @see com.pelvobex.android.sdk.network.HttpCallback
 */

final class AccountCenterUpdateCallback implements HttpCallback {
	final PelvoBexAcountCenterActivity accountCenterActivity;
	private final String nickname;

	AccountCenterUpdateCallback(PelvoBexAcountCenterActivity activity, String nickname) {
		this.accountCenterActivity = activity;
		this.nickname = nickname;
	}

	@Override
	public void onFailure() {
		DialogHelper.sendMessage(accountCenterActivity.presenter, 103);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		// 103 is sent before 106, so the presenter handles it first. The nickname travels with the
		// JSON result.
		DialogHelper.sendMessage(accountCenterActivity.presenter, 103);

		DialogHelper.sendMessage(accountCenterActivity.presenter, 106, 1, jsonObject, nickname);
	}
}
