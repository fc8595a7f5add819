/*
 * Pays an order when the credit line is too short. payWithArrears disables both buttons and posts
 * the order, phone, amount and an optional debt balance to the top-up endpoint. handleMessage
 * re-enables the buttons and routes the reply. A failure is added to the shared error list and
 * shown; success merges the reply into responseMessage and opens the success page with the same
 * messages and error list.
 */
package cn.pp.creditpayment.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import cn.pp.creditpayment.SuccessAct;
import cn.pp.creditpayment.global.CheckPhoneMessage;
import cn.pp.creditpayment.global.Tools;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 信用额度不足时付款（可同时还清欠款）
 */
public class TopUpController implements Handler.Callback {
	private Activity activity;
	private CheckPhoneMessage requestMessage, responseMessage;
	private ArrayList errorMessages;
	private Tools tools;
	private Dialog dialog;
	private Button confirmButton, refundButton;
	private Handler handler = new Handler(this);

	public TopUpController(Activity activity,
			CheckPhoneMessage requestMessage,
			CheckPhoneMessage responseMessage, ArrayList errorMessages,
			Tools tools, Dialog dialog, Button confirmButton,
			Button refundButton) {
		this.activity = activity;
		this.requestMessage = requestMessage;
		this.responseMessage = responseMessage;
		this.errorMessages = errorMessages;
		this.tools = tools;
		this.dialog = dialog;
		this.confirmButton = confirmButton;
		this.refundButton = refundButton;
	}

	/**
	 * 支付订单金额
	 */
	public void pay() {
		// An empty balance means no arrears are repaid with this payment.
		payWithArrears("");
	}

	/**
	 * 支付订单金额并还清欠款 balance（元，负数）
	 */
	public void payWithArrears(String balance) {
		// Both buttons stay disabled until the reply, so neither plain pay nor pay-with-arrears
		// can start a second request meanwhile.
		confirmButton.setEnabled(false);
		refundButton.setEnabled(false);
		// balance is sent as given, in yuan, while amount comes from the earlier server response.
		Tools.request("/FS/credit/topUp.do", handler, 0, "orders",
				requestMessage.getOrdersText(), "phone",
				requestMessage.getPhone(), "amount",
				responseMessage.getAmount(), "balance", balance);
	}

	public boolean handleMessage(Message msg) {
		confirmButton.setEnabled(true);
		refundButton.setEnabled(true);
		JSONObject json = (JSONObject) msg.obj;
		// No reply and any result other than 1 are both failures; the page stays open so the user
		// can try again.
		if (json == null || json.optInt("result") != 1) {
			String desc = json == null ? "网络连接失败，请稍后再试！" : json
					.optString("desc");
			errorMessages.add(desc);
			tools.showMessage(dialog, desc);
			return true;
		}
		Intent intent = new Intent(activity, SuccessAct.class);
		intent.putExtra("bundle_check_phone_requestMessage", requestMessage);
		intent.putExtra("bundle_check_phone_responseMessage",
				responseMessage.read(json));
		intent.putExtra("bundle_myPaypalm_errorMessageList", errorMessages);
		activity.startActivity(intent);
		return true;
	}
}
