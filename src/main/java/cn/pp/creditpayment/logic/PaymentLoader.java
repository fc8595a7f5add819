/*
 * Starts a payment from the entry page. load posts the order, phone, merchant and pay type from
 * PayStatus to the phone-check endpoint. handleMessage then either sends a failed result to the
 * entry page or opens the phone page with a fresh request, the parsed response and an empty error
 * list. The loading flag lets only the first reply after a load through, and pendingResume is set
 * once the phone page has opened.
 */
package cn.pp.creditpayment.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.pp.creditpayment.CreditUserAct;
import cn.pp.creditpayment.global.CheckPhoneMessage;
import cn.pp.creditpayment.global.PayStatus;
import cn.pp.creditpayment.global.Tools;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 入口页面的支付加载：校验订单和手机号，打开填写手机号页面
 */
public class PaymentLoader implements Handler.Callback {
	/** 正在加载 */
	public boolean loading = false;
	/** 页面恢复时需要重新加载 */
	public boolean pendingResume = false;
	public Dialog dialog;
	private Activity activity;
	private Handler handler;

	public PaymentLoader(Activity activity) {
		this.activity = activity;
		handler = new Handler(this);
		// Makes the page that built the loader the target of Tools.sendResult.
		PayStatus.entry = activity.getClass();
	}

	public void load() {
		loading = true;
		Tools.request("/FS/credit/mobileCheck.do", handler, 0, "orders",
				PayStatus.ordersText, "phone", PayStatus.phone, "merchantId",
				PayStatus.merchantId, "submerchantId", PayStatus.submerchantId,
				"payType", String.valueOf(PayStatus.payType));
	}

	public void reload() {
		if (!activity.isFinishing()) {
			load();
		}
	}

	/**
	 * 释放：关闭弹框，清除本次支付的商户信息
	 */
	public void release() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Only the merchant fields are cleared; the order, phone and payType stay in PayStatus.
		PayStatus.merchantId = "";
		PayStatus.submerchantId = "";
	}

	public boolean handleMessage(Message msg) {
		// A reply arriving with no load pending is ignored; e.g. after two load calls only the
		// first reply is handled.
		if (!loading) {
			return true;
		}
		loading = false;
		JSONObject json = (JSONObject) msg.obj;
		if (json == null || json.optInt("result") != 1) {
			// A fresh Tools is enough here because sendResult uses only the activity, not the
			// message dialog.
			new Tools(activity).sendResult("intent.action.result.failed",
					json == null ? "网络连接失败，请稍后再试！" : json.optString("desc"));
			return true;
		}
		CheckPhoneMessage request = new CheckPhoneMessage();
		request.setPhone(PayStatus.phone);
		request.setOrdersText(PayStatus.ordersText);
		Intent intent = new Intent(activity, CreditUserAct.class);
		intent.putExtra("bundle_check_phone_requestMessage", request);
		intent.putExtra("bundle_check_phone_responseMessage",
				new CheckPhoneMessage().read(json));
		intent.putExtra("bundle_myPaypalm_errorMessageList", new ArrayList());
		activity.startActivity(intent);
		// Set only after a successful check has opened the phone page.
		pendingResume = true;
		return true;
	}
}
