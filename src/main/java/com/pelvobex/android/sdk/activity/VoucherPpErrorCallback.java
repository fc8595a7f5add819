/*
 * Keeps the order id the status request was made for, so the reply can be tied to that order. A
 * failed request sends no message at all.
 */
package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.model.StatusResponse;
import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.Logger;

import org.json.JSONObject;

final class VoucherPpErrorCallback implements HttpCallback {
	final PelvoBexVoucherActivity voucherActivity;
	private final String orderId;

	VoucherPpErrorCallback(PelvoBexVoucherActivity activity, String orderId) {
		this.voucherActivity = activity;
		this.orderId = orderId;
	}

	@Override
	public void onFailure() {}

	/**
	 * Success always reports as 10009 with the order id, carrying the parsed status.
	 */
	@Override
	public void onSuccess(JSONObject result) {
		Logger.debug(PelvoBexVoucherActivity.TAG, "请求PP支付异常信息result: " + result);
		// Only the parsed status field is forwarded. The rest of the response is logged and then
		// dropped.
		StatusResponse status = new StatusResponse(result);
		DialogHelper.sendMessage(voucherActivity.callbackReporter, 10009,
				orderId, status.status);
	}
}
