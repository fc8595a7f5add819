/*
 * Handles a payment error response: the JSON is logged, wrapped in StatusResponse, and sent to
 * callbackReporter as code 10009 with "-1" and the status as its values. A failed request sends
 * nothing.
 */
package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.model.StatusResponse;
import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.Logger;

import org.json.JSONObject;

final class VoucherErrorCallback implements HttpCallback {
	final PelvoBexVoucherActivity activity;
	
    VoucherErrorCallback(PelvoBexVoucherActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFailure() {
	}

	@Override
	public final void onSuccess(JSONObject jsonObject) {
		Logger.debug(PelvoBexVoucherActivity.TAG, "请求PP支付异常信息result: " + jsonObject);
		StatusResponse errorInfo = new StatusResponse(jsonObject);
		DialogHelper.sendMessage(activity.callbackReporter, 10009, "-1", errorInfo.status);
	}
}
