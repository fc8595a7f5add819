/*
 * Turns payment calls from page script into work on the voucher activity. Most calls become
 * messages on one of its handlers: onpay goes to statusReporter and onpayForPPCredit to
 * callbackReporter. onpayForSkyPay goes to orderReporter, or to requestSkyPayInit when skyPayReady
 * is false. onpaywapcomplete calls httpGetRequestOrderInfo directly. The three messages all use
 * code 108, and arg1 (1, 5 or 6) tells the payment kinds apart.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvobex.android.sdk.jslocalobj.PelvoBexPaymentInJavascriptLocalObj.PelvoBexPaymentInJavascriptCallback;
import com.pelvobex.android.sdk.util.DialogHelper;

/**
 * 注册处理指易支付函数回调接口对象<br>
 * <i>回调方法在子线程</i><br>
 */

final class VoucherJsPayCallback implements PelvoBexPaymentInJavascriptCallback {

	final PelvoBexVoucherActivity voucherActivity;

	VoucherJsPayCallback(PelvoBexVoucherActivity activity) {
		voucherActivity = activity;
	}

	// ===========================================================
	// Implements PelvoBexPaymentInJavascriptCallback's methods
	// ===========================================================

	/**
	 * 指易财务充值
	 * 
	 * @see #onpayForSkyPay(String, String, String)
	 */
	@Override
	public void onpay(String appid) {
		// Posting through the Handler moves the work onto that handler's thread and off the
		// calling thread.
		Handler reporter = voucherActivity.statusReporter;
		Message message = reporter.obtainMessage();
		message.what = 108;
		message.arg1 = 1;
		message.obj = appid;
		reporter.sendMessage(message);
	}

	@Override
	public void onpayForSkyPay(final String appid, final String onactivity, final String remind) {
		// Once SkyPay is initialised, the three values go to orderReporter, which places the order.
		// Otherwise the merchant parameters are requested first, with only the first two values.
		if (voucherActivity.skyPayReady) {
			Handler reporter = voucherActivity.orderReporter;
			Message message = reporter.obtainMessage();
			message.what = 108;
			// Here the three values travel in a Bundle under param1 to param3, while onpay carries
			// its single value in message.obj.
			message.arg1 = 5;
			Bundle bundle = new Bundle();
			bundle.putString("param1", appid);
			bundle.putString("param2", onactivity);
			bundle.putString("param3", remind);
			message.setData(bundle);
			reporter.sendMessage(message);
		} else {
			voucherActivity.requestSkyPayInit(appid, onactivity);
		}
	}

	@Override
	public void onpaywapcomplete(final String orderId) {
		// No message is sent here. The order id goes straight into an order-info request with type
		// 27.
		voucherActivity.httpGetRequestOrderInfo(orderId, 27);
	}

	@Override
	public void onpayForPPCredit(final String appid, final String amount) {
		// Both values are passed to DialogHelper, with 6 as the arg1 tag.
		DialogHelper.sendMessage(voucherActivity.callbackReporter, 108, 6, appid, amount);
	}
}
