/*
 * Handles the response to an order-info request. Both outcomes first send 103 to statusReporter. A
 * failure then sends 101 with an error text. A success is parsed as a PayOrderResponse and stops
 * early on errcode "1" or on a missing orderId. Otherwise orderType, fixed at construction,
 * chooses the handler and code that receive the result.
 */
package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.model.PayOrderResponse;
import com.pelvobex.android.sdk.network.HttpCallback;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * 请求订单信息回调函数
 * 
 */

final class VoucherOrderInfoCallback implements HttpCallback {
	final PelvoBexVoucherActivity voucherActivity;
	private final int orderType;
	private final String extraParam;

	VoucherOrderInfoCallback(PelvoBexVoucherActivity activity, int orderType, String param) {
		this.voucherActivity = activity;
		this.orderType = orderType;
		this.extraParam = param;
	}

	@Override
	public void onFailure() {
		DialogHelper.sendMessage(voucherActivity.statusReporter, 103);
		// The error text is sent as a separate message after 103.
		DialogHelper.sendMessage(voucherActivity.statusReporter, 101,
			voucherActivity.getString(AppUtil.getStringIdByName("pelvobex_hint_requestorderinfo_error")));
	}

	@Override
	public void onSuccess(JSONObject json) {
		Logger.info(PelvoBexVoucherActivity.TAG, "请求订单信息结果：" + json);
		DialogHelper.sendMessage(voucherActivity.statusReporter, 103);
		PayOrderResponse result = new PayOrderResponse(json);
		// This check runs before the orderId check, so an error reply stops here even if it
		// carries an orderId.
		if ("1".equals(result.errcode)) {
			AppUtil.showShortToast(result.message);
			return;
		}

		if (StringUtils.isEmpty(result.orderId)) {
			DialogHelper
					.sendMessage(voucherActivity.statusReporter,
							101, voucherActivity
									.getString(AppUtil.getStringIdByName("pelvobex_hint_requestorderinfo_error")));
			return;
		}

		// For example, type 5 with extraParam "x" sends 122 to orderReporter with 1, the response
		// and "x". A type other than 1, 5 or 6 sends nothing after 103.
		if (1 == orderType) {
			DialogHelper.sendMessage(voucherActivity.statusReporter,
					109, result);
		} else if (5 == orderType) {
			DialogHelper.sendMessage(voucherActivity.orderReporter, 122, 1, result,
					extraParam);
		} else if (6 == orderType) {
			DialogHelper.sendMessage(voucherActivity.callbackReporter, 123,
					1, result, extraParam);
		}
	}
}
