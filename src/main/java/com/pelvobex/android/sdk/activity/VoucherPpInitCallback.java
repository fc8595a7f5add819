/*
 * Completes the request for SkyPay init parameters and keeps appid and onactivity until the reply
 * arrives. Failure sends 103 to voucherReporter only, which drops both values. Success repacks the
 * reply into one 106 message on voucherReporter.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 请求指易付计费应用的初始化参数回调函数
 * 
 */

final class VoucherPpInitCallback implements HttpCallback {
	final PelvoBexVoucherActivity voucherActivity;
	private final String appid;
	private final String onactivity;

	VoucherPpInitCallback(PelvoBexVoucherActivity activity, String appid, String onactivity) {
		this.voucherActivity = activity;
		this.appid = appid;
		this.onactivity = onactivity;
	}

	@Override
	public void onFailure() {
		DialogHelper.sendMessage(voucherActivity.voucherReporter, 103);
	}

	@Override
	public void onSuccess(JSONObject result) {
		Logger.debug(PelvoBexVoucherActivity.TAG, "请求指易付计费应用的初始化参数result: " + result);
		Handler reporter = voucherActivity.voucherReporter;
		// The JSON is sent as text because a Bundle has no slot for a JSONObject.
		String resultText = result.toString();
		Message message = reporter.obtainMessage();
		message.what = 106;
		Bundle bundle = new Bundle();
		// Bundle layout: param1 holds the full JSON text, param2 the appid, param3 onactivity, and
		// param4 is always an empty string, never null.
		bundle.putString("param1", resultText);
		bundle.putString("param2", appid);
		bundle.putString("param3", onactivity);
		bundle.putString("param4", "");
		message.setData(bundle);
		reporter.sendMessage(message);
	}
}
