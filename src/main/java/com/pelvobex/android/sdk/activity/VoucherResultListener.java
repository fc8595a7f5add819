/*
 * Handles the voucher screen's order and payment-result messages. Code 108 places an order from
 * arg1 and the obj text, and code 109 starts payWithAlipay with the PayOrderResponse. Code 1
 * parses the returned result string: it is sign-checked, its status and order id are pulled out,
 * and the outcome is sent to the page. Any exception while parsing shows the raw result in an
 * error dialog.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Message;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.alipay.DialogUtils;
import com.pelvobex.android.sdk.alipay.SignVerifier;
import com.pelvobex.android.sdk.model.PayOrderResponse;
import com.pelvobex.android.sdk.network.MessageListener;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.util.StringUtils;

final class VoucherResultListener implements MessageListener {
	final PelvoBexVoucherActivity activity;
	
    VoucherResultListener(PelvoBexVoucherActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
        if(108 == message.what) {
			PelvoBexVoucherActivity.placeOrder(activity, message.arg1, (String)message.obj, "", "");
        } else if (109 == message.what) {
            PelvoBexVoucherActivity.payWithAlipay(activity, (PayOrderResponse) message.obj);
        }
		else
			if (1 == message.what) {
	            String resultString = (String) message.obj;
	            // The paying dialog is dismissed before parsing, so it closes even when parsing
	            // throws.
	            activity.dismissPayingDialog();
				Logger.info(PelvoBexVoucherActivity.TAG, "支付宝返回结果：" + resultString);
				try {
		            int resultStatusLocation = resultString.indexOf("resultStatus=");
		            // Example: for "resultStatus={9000};memo={};..." the status is the text
		            // between "resultStatus={" and "};memo=", here "9000". A missing "};memo="
		            // gives an end index of -1, so substring throws into the catch.
		            String resultStatus = resultString.substring("resultStatus={".length() + resultStatusLocation, resultString.indexOf("};memo="));
					// verify gets the whole result string and a fixed key. A return of 1 shows the
					// sign-check failure dialog, and nothing is sent to the page.
					int checkResult = (new SignVerifier(resultString)).verify("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCASyo4A50nCxltd+SbkgAa+4I9lvHl4VktBTwNgtGuJcZrRYDR831KfBvarilYbNqaWpN0ySbCMYohYqxF4UV+9E8rsjgTtHHKj0P/9EHhugjFsGQYhM1AcKYVY5GLsTaj22F66cN8uIvKpPl/BPz0p1kneLukh+e7+Z2+5U9fQQIDAQAB");
					if(1 == checkResult) {
		                DialogUtils.showDialog(activity, activity.getString(AppUtil.getStringIdByName("pelvobex_title_error_dialog")), activity.getString(StringUtils.getStringId(activity, PelvoBex.getPackageName(), "pelvobex_alipay_hint_check_sign_failed")), 17301543);						
					} else {
		                String orderId = "-1";
		                // The order id is the text after &out_trade_no=" up to the next quote; for
		                // example ...&out_trade_no="A17"... gives A17. Without that marker it
		                // stays "-1".
		                int orderIdLocation = resultString.indexOf("&out_trade_no=\"");
		                if(-1 != orderIdLocation) {
		                	String orderIdString = resultString.substring(orderIdLocation + "&out_trade_no=\"".length());
		                	int orderIdTaggingLocation = orderIdString.indexOf("\"");
		                	orderId = orderIdString.substring(0, orderIdTaggingLocation);
		                }
		                // Status "9000" reports "1" to the page and calls notifyGamePaid with code
		                // 30. Any other status reports "2" with the memo.
		                if(resultStatus.equals("9000")) {
		                	PelvoBexVoucherActivity.sendPayResultToPage(activity, orderId, "1", "");
		                	PelvoBexVoucherActivity.notifyGamePaid(activity, orderId, 30);
		                } else {
							// The memo is the text after "memo={" up to the first following "}",
							// so a memo that itself contains } is cut short there.
							String memoString = resultString.substring("memo={".length() + resultString.indexOf("memo={"));
							String memo = memoString.substring(0, memoString.indexOf("}"));
			                PelvoBexVoucherActivity.sendPayResultToPage(activity, orderId, "2", memo);
		                }
					}
				} catch (Exception exception) {
					exception.printStackTrace();
	                DialogUtils.showDialog(activity, activity.getString(AppUtil.getStringIdByName("pelvobex_title_error_dialog")), resultString, StringUtils.getDrawableId(activity, PelvoBex.getPackageName(), "pelvobex_alipay_info"));
				}
			}
	}
}
