/*
 * Dispatches voucher-screen messages by code. Code 108 places an order from arg1, the obj text and
 * the "str" bundle value. Code 123 pays with the PayOrderResponse. Code 10009 reports a finished
 * payment to the page. Any other code is ignored.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.model.PayOrderResponse;
import com.pelvobex.android.sdk.network.MessageListener;

final class VoucherCompletionListener implements MessageListener {
	final PelvoBexVoucherActivity activity;

	VoucherCompletionListener(PelvoBexVoucherActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if(108 == message.what) {
			Bundle bundle = message.getData();
			PelvoBexVoucherActivity.placeOrder(activity, message.arg1, (String)message.obj, "", bundle.getString("str"));
			return;
		}
		if(123 == message.what) {
			activity.payWithPPCredit((PayOrderResponse)message.obj);
			return;
		}
		if(10009 == message.what) {
			Bundle bundle = message.getData();
			String orderId = bundle.getString("param1");
			String status = bundle.getString("param2");
			// Status "0" is reported to the page as "1" and also triggers notifyGamePaid with code
			// 44. Any other status is reported as "2" with the status text. A null param2 throws
			// here.
			if(status.equals("0")) {
				PelvoBexVoucherActivity.sendPayResultToPage(activity, orderId, "1", "");
				PelvoBexVoucherActivity.notifyGamePaid(activity, orderId, 44);
			} else {
				PelvoBexVoucherActivity.sendPayResultToPage(activity, orderId, "2", status);
			}
			return;
		}
	}
}
