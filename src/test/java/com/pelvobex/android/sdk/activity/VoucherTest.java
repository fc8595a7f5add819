/*
 * Tests the payment centre screen and the JavaScript bridge its WebView exposes as local_obj.
 * open() initialises the SDK, optionally makes a newly registered account the current user, and
 * opens the centre. Tests then call the bridge as the page would. Outcomes surface as a
 * javascript: URL loaded back into the WebView, an alert dialog, a toast, or a code with a Bundle
 * in results. payNextOrder on AlipayPayer and SkyPayServer decides whether the next payment
 * answers paid. The centre's statusReporter and orderReporter handlers are also fed raw result
 * text directly.
 */
package com.pelvobex.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import cn.pp.creditpayment.PPCreditInitialV1_1;

import com.alipay.AlipayPayer;
import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.SdkTestSupport;
import com.pelvobex.android.sdk.jslocalobj.PelvoBexPaymentInJavascriptLocalObj;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.User;
import com.skymobi.pay.sdk.SkyPayServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.Json;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest extends SdkTestSupport {
	/**
	 * Only the centre gets this callback, while init gets a throwaway one, so codes here come from
	 * the payment flow alone.
	 */
	private final Results results = new Results();
	private PelvoBexVoucherActivity centre;
	private PelvoBexPaymentInJavascriptLocalObj bridge;

	/** Signs a stand-in account in (or not) and opens the payment centre for goodsId through PelvoBex. */
	private void open(boolean signedIn, String goodsId) throws Exception {
		PelvoBex sdk = init(new Results());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		if (signedIn) {
			Accounts.Account a = server.accounts.register("payer@example.com", "0", "payer");
			LoginManager.getInstance().replaceCurrentUser(new User(new JSONObject(Json.write(Accounts.userJson(a, "1")))));
		}
		// A null goodsId opens the voucher centre, whose page URL ends in an empty goodsid.
		if (goodsId == null) sdk.enterVoucherCenter(game, results);
		else sdk.enterPaymentCenter(game, goodsId, results);
		centre = (PelvoBexVoucherActivity) startNextActivity();
		bridge = (PelvoBexPaymentInJavascriptLocalObj) shadowOf(centre.getWebView()).getJavascriptInterface("local_obj");
	}

	/**
	 * The start the centre made for a result. Robolectric lists every start there, the centre's own
	 * (request code -1) too, so the wait is for one with a request code.
	 */
	private static Intent ppStart(ShadowActivity shadow) {
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null && shadow.peekNextStartedActivityForResult().requestCode >= 0);
		// Taking the entry consumes it, so the next call waits for a later PP start instead of
		// returning this one.
		return shadow.getNextStartedActivityForResult().intent;
	}

	private String pageResult() {
		// Once a javascript: URL has loaded, this returns at once. A second result in the same
		// test therefore needs its own wait first, as the PP test does for the second order id.
		waitFor(() -> shadowOf(centre.getWebView()).getLastLoadedUrl().startsWith("javascript:"));
		return shadowOf(centre.getWebView()).getLastLoadedUrl();
	}

	private String dialogMessage() {
		// ProgressDialog is an AlertDialog too, so it is excluded to skip the progress shown
		// during a request.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing the latest dialog makes the next call wait for a new one rather than read this
		// one again.
		ShadowAlertDialog.reset();
		return shadowOf(dialog).getMessage().toString();
	}

	private String string(String name, Object... args) {
		// Looks the string up by resource name and formats it. For example,
		// string("pelvobex_skypay_hint_failed", 1) fills in error code 1.
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()), args);
	}

	@Test
	public void paymentCentreLoadsThePageOfTheGoodsWithTheBridge() throws Exception {
		open(true, "1002");
		assertEquals("http://mpay.example/paycenter.php?goodsid=1002", shadowOf(centre.getWebView()).getLastLoadedUrl());
		assertTrue(shadowOf(centre.getWebView()).getLastAdditionalHttpHeaders().containsKey("User-Agent1"));
		assertTrue(centre.getWebView().getSettings().getJavaScriptEnabled());
		assertNotNull(bridge);
	}

	@Test
	public void backFromTheVoucherCentreSends33AndCloses() throws Exception {
		open(true, null);
		assertEquals("http://mpay.example/paycenter.php?goodsid=", shadowOf(centre.getWebView()).getLastLoadedUrl());
		centre.onBackPressed();
		waitFor(() -> results.codes.contains(33));
		assertTrue(centre.isFinishing());
	}

	@Test
	public void onpayOrdersAndAnUnpaidAlipayAnswerReachesOnlyThePage() throws Exception {
		open(true, "1002");
		bridge.onpay("1002");
		// The unpaid Alipay answer goes to the page only, and results stays empty.
		assertEquals("javascript:onPayResult(\"-1\",\"2\",\"用户取消了支付\")", pageResult());
		assertEquals("1", server.callsTo("mpay.example", "/order.php").get(0).param("type"));
		assertTrue(results.codes.isEmpty());
	}

	@Test
	public void paidAlipayAnswerGivesTheGame30WithTheOrder() throws Exception {
		open(true, "1001");
		AlipayPayer.payNextOrder();
		bridge.onpay("1001");
		assertEquals("javascript:onPayResult(\"PB00000001\",\"1\",\"\")", pageResult());
		waitFor(() -> results.codes.contains(37));
		// The game gets code 37 with a Bundle whose type is 30 and which holds the id of the
		// test's first order.
		assertEquals(30, results.last().getInt(PelvoBex.TPYE));
		assertEquals("PB00000001", results.last().getString(PelvoBex.KEY_ORDER_CODE));
	}

	@Test
	public void alipayResultWithABadSignOrUnreadableShowsADialogAndPaysNothing() throws Exception {
		open(true, "1001");
		// Status 9000 with a sign that does not verify gives the check-sign-failed hint. Text not
		// in result form is shown unchanged. Neither reaches the game.
		centre.statusReporter.obtainMessage(1, "resultStatus={9000};memo={};result={partner=\"x\"&out_trade_no=\"PB1\""
				+ "&success=\"true\"&sign_type=\"RSA\"&sign=\"c2lnbmVk\"}").sendToTarget();
		assertEquals(string("pelvobex_alipay_hint_check_sign_failed"), dialogMessage());
		centre.statusReporter.obtainMessage(1, "busy").sendToTarget();
		assertEquals("busy", dialogMessage());
		assertTrue(results.codes.isEmpty());
	}

	@Test
	public void onpayForSkyPayInitialisesOnceAndReportsEachPayment() throws Exception {
		open(true, "1003");
		bridge.onpayForSkyPay("1003", "0", "");
		assertEquals(string("pelvobex_skypay_hint_failed", 1), dialogMessage());
		assertTrue(centre.skyPayReady);
		SkyPayServer.payNextOrder();
		bridge.onpayForSkyPay("1003", "0", "");
		assertEquals(string("pelvobex_skypay_hint_success"), dialogMessage());
		// a later unpaid payment is not reported as the earlier success
		bridge.onpayForSkyPay("1003", "0", "");
		assertEquals(string("pelvobex_skypay_hint_failed", 1), dialogMessage());
		assertEquals(1, server.callsTo("mpay.example", "/skypayinit.php").size());
		assertEquals(3, server.callsTo("mpay.example", "/order.php").size());
		assertTrue(results.codes.isEmpty());
		// SkyPay answers without an error code, or ending in an empty value, still end in the failure hint
		centre.orderReporter.obtainMessage(1000, "msg_code=101").sendToTarget();
		assertEquals(string("pelvobex_skypay_hint_failed", 0), dialogMessage());
		centre.orderReporter.obtainMessage(1000, "msg_code=100&pay_status=101&pay_price=10&error_code=2&memo=").sendToTarget();
		assertEquals(string("pelvobex_skypay_hint_failed", 2), dialogMessage());
	}

	@Test
	public void onpayForPPCreditHandsTheOrderToThePpScreensAndReadsTheirResult() throws Exception {
		open(true, "1002");
		ShadowActivity shadow = shadowOf(centre);
		bridge.onpayForPPCredit("1002", "6");
		Intent pp = ppStart(shadow);
		// The PP start is explicit, with no action. Its orders extra is the order id with a PP
		// prefix, the sub-merchant is APP_ID and the pay type is 2.
		assertEquals(PPCreditInitialV1_1.class.getName(), pp.getComponent().getClassName());
		assertNull(pp.getAction());
		assertEquals("PPPB00000001", pp.getStringExtra("pp_bundle_orders"));
		assertEquals("PB-STANDIN-MERCHANT", pp.getStringExtra("pp_bundle_merchant_id"));
		assertEquals(APP_ID, pp.getStringExtra("pp_bundle_submer_id"));
		assertEquals("", pp.getStringExtra("pp_bundle_phone"));
		assertEquals(2, pp.getExtras().getInt("pp_bundle_pay_type"));
		shadow.receiveResult(pp, 1, null);
		waitFor(() -> results.codes.contains(37));
		assertEquals(44, results.last().getInt(PelvoBex.TPYE));
		assertEquals("PB00000001", results.last().getString(PelvoBex.KEY_ORDER_CODE));

		// cancelled (-4): the stand-in is asked for the order's state, the page gets it with the order id
		bridge.onpayForPPCredit("1002", "6");
		// Result -4 makes the centre ask the server for the order's state and pass it to the page
		// with the second order id. The game still holds only the first code.
		shadow.receiveResult(ppStart(shadow), -4, null);
		waitFor(() -> shadowOf(centre.getWebView()).getLastLoadedUrl().contains("PB00000002"));
		assertEquals("javascript:onPayResult(\"PB00000002\",\"2\",\"1\")", pageResult());
		assertEquals(1, results.codes.size());
	}

	@Test
	public void onpaywapcompleteAsksTheOrderStateAndHintsAnUnknownOrder() throws Exception {
		open(true, "1002");
		bridge.onpay("1002");
		pageResult();
		bridge.onpaywapcomplete("PB00000001");
		waitFor(() -> server.callsTo("mpay.example", "/orderinfo.php").size() == 1);
		// The progress dialog closing marks the end of the lookup, and no toast follows for a
		// known order.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		bridge.onpaywapcomplete("PB99999999");
		waitFor(() -> string("pelvobex_hint_requestorderinfo_error").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.callsTo("mpay.example", "/orderinfo.php").size());
	}

	@Test
	public void anOrderTheServerRefusesShowsItsMessageAndPaysNothing() throws Exception {
		open(false, "1002");
		// Without a current user the order is refused. The server's message is toasted, and no
		// javascript: result reaches the page.
		bridge.onpay("1002");
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shadowOf(centre.getWebView()).getLastLoadedUrl().startsWith("javascript:"));
	}
}
