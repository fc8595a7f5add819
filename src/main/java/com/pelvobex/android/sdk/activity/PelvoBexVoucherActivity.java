/*
 * Hosts the pay-center web page and connects its script calls, made through the bridge registered
 * as local_obj, to the Alipay, SkyPay and PP credit payment channels. onCreate reads the back-mode
 * message and goods id from the intent, and only then calls initViews, which enables JavaScript,
 * registers the bridge and loads the pay-center page. Orders are created by placeOrder or fetched
 * by httpGetRequestOrderInfo as asynchronous GET requests, and their responses go to
 * VoucherOrderInfoCallback together with the pay type. Results come back as messages on four
 * AccountPresenter handlers, all of which run on the main looper. PP credit results come back
 * through onActivityResult, which depends on ppOrder having been stored by payWithPPCredit.
 */
package com.pelvobex.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebViewClient;

import cn.pp.creditpayment.PPCreditInitialV1_1;

import com.alipay.AlipayPayer;
import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.jslocalobj.PelvoBexPaymentInJavascriptLocalObj;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.MerchantConfig;
import com.pelvobex.android.sdk.model.PayOrderResponse;
import com.pelvobex.android.sdk.network.AccountPresenter;
import com.pelvobex.android.sdk.network.GetRequest;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.StringUtils;
import com.skymobi.pay.sdk.SkyPayServer;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 支付中心: 页面脚本经 local_obj 调用支付宝、指易付、PP信用支付
 */
public class PelvoBexVoucherActivity extends PelvoBexBaseWebActivity {

	static final String TAG = PelvoBexVoucherActivity.class.getSimpleName();

	/**
	 * initViews appends goodsId directly to this prefix, with no encoding.
	 */
	static final String URL_PAYCENTER = "http://mpay.example/paycenter.php?goodsid=";
	static final String URL_ORDER = "http://mpay.example/order.php";
	static final String URL_ORDERINFO = "http://mpay.example/orderinfo.php";
	static final String URL_MERCHANT = "http://mpay.example/skypayinit.php";
	static final String URL_PPSTATUS = "http://mpay.example/ppstatus.php";

	/**
	 * onActivityResult checks for this request code and ignores every other one.
	 */
	static final int REQUEST_PPCREDIT = 7;

	/**
	 * Static, so all instances share it; startSkyPay calls it with no null check, so it must be
	 * assigned before startSkyPay runs.
	 */
	static SkyPayServer skyPayServer;

	/**
	 * Each handler pairs AccountPresenter with a different listener, so the same message code,
	 * such as 102 to show progress, is followed by different handling in each. All of them deliver
	 * on the main thread.
	 */
	Handler statusReporter = new AccountPresenter(this, new VoucherResultListener(this));
	Handler orderReporter = new AccountPresenter(this, new VoucherPayResultListener(this));
	Handler callbackReporter = new AccountPresenter(this, new VoucherCompletionListener(this));
	Handler voucherReporter = new AccountPresenter(this, new VoucherSkyPayInitListener(this));

	boolean skyPayReady = false;
	/**
	 * startSkyPay resets this to false, and onPayResult uses it to choose between the success text
	 * and the failure text.
	 */
	boolean paymentSucceeded = false;
	/**
	 * startSkyPay reads this object field by field with no null check.
	 */
	MerchantConfig merchantInfo;

	/**
	 * Compared with "1" in getBackMode; replaced by the APPAAME_BACKSENDMESSAGE extra when the
	 * intent has one.
	 */
	private String backMessage = "0";
	private String goodsId = "";
	/**
	 * Set by payWithPPCredit so that onActivityResult knows which order to report or query; while
	 * it is null, PP results are ignored.
	 */
	private PayOrderResponse ppOrder;

	/**
	 * 下单, payType 1 支付宝, 5 指易付, 6 PP信用支付
	 */
	static void placeOrder(PelvoBexVoucherActivity activity, int payType, String appid, String onactivity, String extra) {
		// Shows the progress indicator before the asynchronous request starts.
		DialogHelper.sendMessage(activity.statusReporter, 102);
		// buildTypeParams gets the pay type as text, so 6 becomes "6".
		ArrayList params = RequestParams.buildTypeParams(String.valueOf(payType));
		params.add(new BasicNameValuePair("appid", appid));
		params.add(new BasicNameValuePair("onactivity", onactivity));
		params.add(new BasicNameValuePair("extra", extra));
		// The callback is given payType and extra so it can handle the response for that channel.
		new GetRequest(URL_ORDER, params, RequestParams.buildQueryString(), new VoucherOrderInfoCallback(activity, payType, extra));
	}

	/**
	 * 支付宝支付, 结果以 what 1 交给 statusReporter
	 */
	static void payWithAlipay(PelvoBexVoucherActivity activity, PayOrderResponse order) {
		AppUtil.showProgressMessage(activity, AppUtil.getStringIdByName("pelvobex_hint_paying"));
		// The Alipay result reaches statusReporter as message what 1, so VoucherResultListener has
		// to handle that code.
		AlipayPayer.pay(order.info, activity.statusReporter, 1);
	}

	/**
	 * 通知游戏支付成功
	 */
	static void notifyGamePaid(PelvoBexVoucherActivity activity, String orderId, int payCode) {
		Bundle bundle = new Bundle();
		bundle.putString(PelvoBex.KEY_ORDER_CODE, orderId);
		// The broadcast carries the activity's flag and payCode as well as the bundle holding the
		// order id.
		AppUtil.sendTypedBundleBroadcast(activity.flag, payCode, activity, bundle);
	}

	/**
	 * 把支付结果交给页面, status 1 成功, 2 失败
	 */
	static void sendPayResultToPage(PelvoBexVoucherActivity activity, String orderId, String status, String memo) {
		// JSONObject.quote wraps each value in quotes and escapes it, so quotes or backslashes in
		// an id or memo can't break the script call. For example, the values A1, 1 and ok give
		// onPayResult("A1","1","ok").
		activity.getWebView().loadUrl("javascript:onPayResult(" + JSONObject.quote(orderId) + ","
				+ JSONObject.quote(status) + "," + JSONObject.quote(memo) + ")");
	}

	/**
	 * Builds a key=value payload from merchant fields and order fields joined by &, with no URL
	 * encoding, in the form merchantId=M&appId=A&...&notifyAddress=U.
	 */
	static void startSkyPay(PelvoBexVoucherActivity activity, PayOrderResponse order) {
		MerchantConfig merchant = activity.merchantInfo;
		StringBuilder payInfo = new StringBuilder("merchantId=").append(merchant.merchantId)
				.append("&appId=").append(merchant.appId).append("&appName=").append(merchant.appName)
				.append("&merchantSign=").append(merchant.merchantSign).append("&orderId=").append(order.orderId)
				.append("&price=").append(order.goodsFee).append("&productName=").append(order.goodsName)
				.append("&productDesc=").append(order.goodsDesc).append("&notifyAddress=").append(order.notifyUrl);
		// Cleared before paying so that a success from an earlier attempt can't make onPayResult
		// report success.
		activity.paymentSucceeded = false;
		skyPayServer.pay(activity, payInfo.toString());
	}

	/**
	 * 请求指易付的商户参数
	 */
	final void requestSkyPayInit(String appid, String onactivity) {
		// Only appid is sent; appid and onactivity are handed to the callback for use after the
		// response.
		ArrayList params = RequestParams.buildTypeParams("5");
		params.add(new BasicNameValuePair("appid", appid));
		new GetRequest(URL_MERCHANT, params, RequestParams.buildQueryString(), new VoucherPpInitCallback(this, appid, onactivity));
	}

	/**
	 * 请求订单信息
	 */
	final void httpGetRequestOrderInfo(String orderId, int type) {
		// Shows the same progress as placeOrder does, but the callback receives the order id where
		// placeOrder passes extra.
		DialogHelper.sendMessage(statusReporter, 102);
		ArrayList params = RequestParams.buildTypeParams(String.valueOf(type));
		params.add(new BasicNameValuePair("orderid", orderId));
		new GetRequest(URL_ORDERINFO, params, RequestParams.buildQueryString(), new VoucherOrderInfoCallback(this, type, orderId));
	}

	final void dismissPayingDialog() {
		AppUtil.dismissProgress();
	}

	/**
	 * 指易付支付结果
	 */
	final void onPayResult(int errorCode) {
		// errorCode is used only in the failure text; the success branch ignores it.
		String message = paymentSucceeded ? getString(AppUtil.getStringIdByName("pelvobex_skypay_hint_success"))
				: getString(AppUtil.getStringIdByName("pelvobex_skypay_hint_failed"), errorCode);
		AppUtil.showAlertDialog(this, getString(AppUtil.getStringIdByName("pelvobex_title_voucher")), message,
				new VoucherNoOpDialogClickListener(this));
	}

	/**
	 * 打开PP信用支付, 结果见 onActivityResult
	 */
	final void payWithPPCredit(PayOrderResponse order) {
		// Stored before the launch so that onActivityResult can report or query this order.
		ppOrder = order;
		Intent intent = new Intent(this, PPCreditInitialV1_1.class);
		intent.putExtra("pp_bundle_orders", order.ppOrderId);
		intent.putExtra("pp_bundle_phone", "");
		intent.putExtra("pp_bundle_merchant_id", order.merchantId);
		// The sub-merchant id is the logged-in app id from LoginManager, not a field of the order.
		intent.putExtra("pp_bundle_submer_id", LoginManager.getInstance().getAppId());
		intent.putExtra("pp_bundle_pay_type", 2);
		startActivityForResult(intent, REQUEST_PPCREDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are ignored, and so are results that arrive while
		// ppOrder is null.
		if (REQUEST_PPCREDIT != requestCode || null == ppOrder) {
			return;
		}
		// 1 成功; -4 取消, -2 失败, -3 其它: 向服务器查询订单状态
		if (1 == resultCode) {
			// A success goes straight to callbackReporter, with the order id as param1 and "0" as
			// param2.
			DialogHelper.sendMessage(callbackReporter, 10009, ppOrder.orderId, "0");
		} else {
			// Every code other than 1 sends a type 6 query to the server for the order's status
			// instead of relying on the local result.
			ArrayList params = RequestParams.buildTypeParams("6");
			params.add(new BasicNameValuePair("orderid", ppOrder.orderId));
			new GetRequest(URL_PPSTATUS, params, RequestParams.buildQueryString(), new VoucherPpErrorCallback(this, ppOrder.orderId));
		}
	}

	@Override
	protected final void initViews() {
		super.initViews();
		setTitleText(AppUtil.getStringIdByName("pelvobex_title_voucher"));
		// JavaScript is enabled and the bridge registered before loadUrl, so the page can call
		// local_obj while it loads.
		getWebView().getSettings().setJavaScriptEnabled(true);
		getWebView().addJavascriptInterface(new PelvoBexPaymentInJavascriptLocalObj(new VoucherJsPayCallback(this)), "local_obj");
		// Progress stays visible while the page loads.
		DialogHelper.sendMessage(statusReporter, 102);
		getWebView().loadUrl(URL_PAYCENTER + goodsId, getHeaders());
	}

	@Override
	protected final WebViewClient createWebViewClient() {
		return new VoucherWebViewClient(this);
	}

	@Override
	final int getBackMode() {
		// A menu flag takes precedence over backMessage. Otherwise "1" selects the manual activity
		// and any other value, including the default "0", selects the account center.
		if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
			return BACKMODE_APPENTERACTIVITY;
		} else if ("1".equals(this.backMessage)) {
			return BACKMODE_MANUALACTIVITY;
		} else {
			return BACKMODE_ACCOUNTCENTERACTIVITY;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getLayoutIdByName("pelvobex_act_voucher"));
		Intent intent = getIntent();
		if (StringUtils.isNotNull(intent)) {
			if (intent.hasExtra("APPAAME_BACKSENDMESSAGE")) {
				this.backMessage = intent.getStringExtra("APPAAME_BACKSENDMESSAGE");
			}
			if (intent.hasExtra("goodsid")) {
				this.goodsId = intent.getStringExtra("goodsid");
			}
		}
		// Runs after setContentView and after the extras are read, because initViews needs the
		// layout's web view and goodsId.
		initViews();
	}
}
