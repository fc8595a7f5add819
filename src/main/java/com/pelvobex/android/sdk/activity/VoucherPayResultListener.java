/*
 * Drives the SkyPayServer payment path by message code. Code 10004 marks the server ready and
 * forwards its two values as code 124; codes 124 and 108 place orders; code 122 starts the
 * payment; code 1000 parses the payment result string and calls onPayResult. Unknown codes are
 * ignored.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.pelvobex.android.sdk.model.PayOrderResponse;
import com.pelvobex.android.sdk.network.MessageListener;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

final class VoucherPayResultListener implements MessageListener {
	final PelvoBexVoucherActivity activity;

	VoucherPayResultListener(PelvoBexVoucherActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if(10004 == message.what) {
			activity.skyPayReady = true;
			Bundle bundle = message.getData();
			DialogHelper.sendMessage(activity.orderReporter, 124, 5, bundle.getString("param1"), bundle.getString("param2"));
			return;
		}
		if(124 == message.what) {
			Bundle bundle = message.getData();
			String onactivity = bundle.getString("str");
			// Orders coming from code 124 always pass "10" as the last argument, with the "str"
			// bundle value just before it.
			PelvoBexVoucherActivity.placeOrder(activity, message.arg1, (String)message.obj, onactivity, "10");
			return;
		}
		if(108 == message.what) {
			Bundle bundle = message.getData();
			PelvoBexVoucherActivity.placeOrder(activity, message.arg1, bundle.getString("param1"), bundle.getString("param2"), bundle.getString("param3"));
			return;
		}
		if(122 == message.what) {
			PelvoBexVoucherActivity.startSkyPay(activity, (PayOrderResponse)message.obj);
			return;
		}
		if(1000 == message.what) {
			String jsonResultString = (String)message.obj;
			Logger.warn("TAG", "sky支付结果返回：" + jsonResultString);
			Map<String, String> jsonMap = new HashMap<String, String>();
			// Example: "msg_code=100&pay_status=102&pay_price=500" splits on & and = into six
			// parts, read as key/value pairs. The -1 limit keeps a trailing empty value, so
			// "error_code=" still yields two parts. An odd part count makes keyAndValues[i + 1] go
			// out of range and throw.
			String[] keyAndValues = jsonResultString.split("&|=", -1);
			for(int i = 0; i < keyAndValues.length; i += 2)
				jsonMap.put(keyAndValues[i], keyAndValues[i + 1]);
			// msg_code must be present and numeric, otherwise parseInt throws.
			int msgCode = Integer.parseInt((String)jsonMap.get("msg_code"));
			if(100 == msgCode) {
				// With msg_code 100 but no pay_status, nothing is reported.
				if(jsonMap.get("pay_status") != null) {
					int payStates = Integer.parseInt((String)jsonMap.get("pay_status"));
					Integer.parseInt((String)jsonMap.get("pay_price"));
					int errorCode = 0;
					if(jsonMap.get("error_code") != null)
						errorCode = Integer.parseInt((String)jsonMap.get("error_code"));
					// error_code defaults to 0 when absent. pay_status 102 sets paymentSucceeded
					// before calling onPayResult; 101 only calls onPayResult; any other status
					// does nothing.
					switch(payStates) {
						default:
							break;
	
						case 101:
							activity.onPayResult(errorCode);
							break;
	
						case 102:
							activity.paymentSucceeded = true;
							activity.onPayResult(errorCode);
							break;
					}
				}
			} else {
				// Any msg_code other than 100 reports error_code to onPayResult, or 0 when there
				// is none.
				int errorCode = 0;
				if(jsonMap.get("error_code") != null)
					errorCode = Integer.parseInt((String)jsonMap.get("error_code"));
				activity.onPayResult(errorCode);
				return;
			}
			return;
		}
	}
}
