/*
 * Drives the SMS code step of a credit payment. requestAuthCode and verifyAuthCode post to the
 * server on a worker thread, and handleMessage routes the reply by its what code on the thread
 * that built the controller. Both requests share one progress dialog and one error list. No reply
 * or result 0 shows the error; a code reply opens the code page unless already on it; a verify
 * reply opens the success or top-up page. Each opened page receives the same messages, error list
 * and flags as extras.
 */
package cn.pp.creditpayment.logic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import cn.pp.creditpayment.CreditAuthCode;
import cn.pp.creditpayment.CreditTopUp;
import cn.pp.creditpayment.SuccessAct;
import cn.pp.creditpayment.global.CheckPhoneMessage;
import cn.pp.creditpayment.global.PayStatus;
import cn.pp.creditpayment.global.Tools;
import cn.pp.creditpayment.ui.DialogHelper;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 获取短信验证码、验证短信验证码并支付
 */
public class AuthCodeController implements Handler.Callback {
	/** 应答类型：获取验证码 */
	public static final int AUTH_CODE = 1;
	/** 应答类型：验证并支付 */
	public static final int VERIFY = 2;
	private Activity activity;
	private CheckPhoneMessage requestMessage, responseMessage;
	private ArrayList errorMessages;
	private Tools tools;
	private Dialog dialog;
	private ProgressDialog progressDialog;
	/**
	 * Only onCodePage changes behaviour here, by keeping a second code page from opening; the
	 * other three flags are just passed on to the next page.
	 */
	private boolean onCodePage, needCreditAgain, isBlackList,
			isGetUserMessageInquires;
	private Handler handler = new Handler(this);
	private Handler.Callback callback;

	public AuthCodeController(Activity activity,
			CheckPhoneMessage requestMessage,
			CheckPhoneMessage responseMessage, ArrayList errorMessages,
			Tools tools, Dialog dialog, ProgressDialog progressDialog,
			Button getAuthCodeButton, AuthCodeObserver observer,
			boolean onCodePage, boolean needCreditAgain, boolean isBlackList,
			boolean isGetUserMessageInquires) {
		this.activity = activity;
		this.requestMessage = requestMessage;
		this.responseMessage = responseMessage;
		this.errorMessages = errorMessages;
		this.tools = tools;
		this.dialog = dialog;
		this.progressDialog = progressDialog;
		this.onCodePage = onCodePage;
		this.needCreditAgain = needCreditAgain;
		this.isBlackList = isBlackList;
		this.isGetUserMessageInquires = isGetUserMessageInquires;
		if (observer != null) { // 读取短信中的验证码
			activity.getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, observer);
		}
	}

	/**
	 * 获取验证码的应答交给 callback（AUTH_CODE，arg1 为1表示已发送）
	 */
	public void setCallback(Handler.Callback callback) {
		this.callback = callback;
	}

	public void requestAuthCode(String phone) {
		// Stored before the request so a later verifyAuthCode and any page opened afterwards use
		// the same phone.
		requestMessage.setPhone(phone);
		DialogHelper.showLoadingDialog(progressDialog, "正在获取短信验证码...");
		Tools.request("/FS/credit/authCode.do", handler, AUTH_CODE, "phone",
				phone, "orders", requestMessage.getOrdersText(), "merchantId",
				PayStatus.merchantId);
	}

	public void verifyAuthCode(String authCode) {
		DialogHelper.showLoadingDialog(progressDialog, "正在支付...");
		Tools.request("/FS/credit/pay.do", handler, VERIFY, "phone",
				requestMessage.getPhone(), "authCode", authCode, "orders",
				requestMessage.getOrdersText(), "merchantId",
				PayStatus.merchantId, "submerchantId", PayStatus.submerchantId,
				"payType", String.valueOf(PayStatus.payType));
	}

	public boolean handleMessage(Message msg) {
		// Dismissed first for every reply, since both request types show it before posting.
		progressDialog.dismiss();
		JSONObject json = (JSONObject) msg.obj;
		// A missing reply counts as result 0, so a network failure and a server refusal share the
		// error path.
		int result = json == null ? 0 : json.optInt("result");
		if (result == 0) {
			String desc = json == null ? "网络连接失败，请稍后再试！" : json
					.optString("desc");
			errorMessages.add(desc);
			tools.showMessage(dialog, desc);
		} else if (msg.what == AUTH_CODE) {
			// Any non-zero result counts as a sent code; on the code page itself a resend only
			// leaves the page as it is.
			if (!onCodePage) {
				open(CreditAuthCode.class);
			}
		} else {
			// 1 已支付，2 信用额度不足需付款
			responseMessage.read(json);
			// Only result 1 opens the success page; any other non-zero result, such as 2, opens
			// the top-up page.
			open(result == 1 ? SuccessAct.class : CreditTopUp.class);
		}
		// Called directly, not posted, after the error or page change. arg1 carries the raw
		// result, so 0 means failed and 1 means sent.
		if (msg.what == AUTH_CODE && callback != null) {
			callback.handleMessage(Message.obtain(null, AUTH_CODE,
					result, 0));
		}
		return true;
	}

	private void open(Class page) {
		// Every page gets the same error list, so errors collected here travel forward with the
		// flow.
		Intent intent = new Intent(activity, page);
		intent.putExtra("bundle_check_phone_requestMessage", requestMessage);
		intent.putExtra("bundle_check_phone_responseMessage", responseMessage);
		intent.putExtra("bundle_myPaypalm_errorMessageList", errorMessages);
		intent.putExtra("bundle_isNeedCreditAgain", needCreditAgain);
		intent.putExtra("bundle_isBlackList", isBlackList);
		intent.putExtra("bundle_isGetUserMessageInquires",
				isGetUserMessageInquires);
		activity.startActivity(intent);
	}
}
