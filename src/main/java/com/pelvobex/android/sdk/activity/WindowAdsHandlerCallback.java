/*
 * Handles ad-request messages. 105 dismisses the progress dialog, toasts an error and finishes the
 * activity. 106 passes the image URL to downloadImage. Any other code, 103 included, is ignored
 * here.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Message;

import com.pelvobex.android.sdk.network.MessageListener;
import com.pelvobex.android.sdk.util.AppUtil;

/**
 * 处理消息对象
 * 
 */

final class WindowAdsHandlerCallback implements MessageListener {
	final PelvoBexWindowAdsActivity windowAdsActivity;

	WindowAdsHandlerCallback(PelvoBexWindowAdsActivity activity) {
		this.windowAdsActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (105 == msg.what) {
			AppUtil.dismissProgress();
			AppUtil.showShortToast(windowAdsActivity.getString(AppUtil
					.getStringIdByName("pelvobex_hint_requestads_error")));
			windowAdsActivity.finish();
		} else if (106 == msg.what) {
			// msg.obj must be non-null, because toString is called on it.
			PelvoBexWindowAdsActivity.downloadImage(windowAdsActivity, msg.obj.toString()); // 处理图片
		}
	}
}
