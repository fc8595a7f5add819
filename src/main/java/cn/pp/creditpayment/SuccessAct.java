package cn.pp.creditpayment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import cn.pp.creditpayment.global.CheckPhoneMessage;
import cn.pp.creditpayment.global.PPCreditInterface_v1_1;
import cn.pp.creditpayment.global.PayStatus;
import cn.pp.creditpayment.global.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Success page shown after a payment; its fields are filled in onCreate from the launching intent
 * and then read by showResultMessage and the click listeners.
 */
public class SuccessAct extends Activity {
	CheckPhoneMessage requestMessage, responseMessage;
	Tools tools;
	ArrayList errorMessages;
	Dialog resultDialog;

	/**
	 * Builds the success text with the paid amount for pay types 1, 2 and 3 and hands it to
	 * Tools.sendResult under the success action; the three texts differ only in the payment label,
	 * and any other pay type sends nothing.
	 */
	final void showResultMessage() {
		switch (PayStatus.payType) {
		case 1:
			String s1 = "PP快捷支付付款成功！支付金额：" + responseMessage.getPayAmount() + "元";
			tools.sendResult("intent.action.result.success", s1);
			return;
		case 2:
			String s = "PP信用支付付款成功！支付金额：" + responseMessage.getPayAmount() + "元";
			tools.sendResult("intent.action.result.success", s);
			return;
		case 3:
			String s2 = "PP话费支付付款成功！支付金额：" + responseMessage.getPayAmount() + "元";
			tools.sendResult("intent.action.result.success", s2);
			return;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		// Pay type is forced to 2 before the result is read, so a success reported from here
		// always uses the credit-payment label.
		PayStatus.payType = 2;
		switch (requestCode) {
		case 0x200011:
			// The outcome comes from a static field rather than from the returned intent: -3 and 0
			// finish this page, 1 reports success, and other values do nothing.
			switch (PPCreditInterface_v1_1.payResult) {
			case -3:
				finish();
				return;
			case 0:
				finish();
				break;
			case 1:
				showResultMessage();
				break;
			default:
				break;
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and views are looked up by resource name through Tools.getResource, with kind 2
		// for the layout and kind 1 for view ids.
		setContentView(Tools.getResource(this, "pp_success_page", 2));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Bundle intentExtras;
		Button iv_confirm;
		Button pp_bt_refund;
		TextView pp_tv_debt_message;
		// The launching intent must carry these three serialized extras; getExtras() returns null
		// when there are none, and the casts assume these exact types.
		intentExtras = getIntent().getExtras();
		requestMessage = (CheckPhoneMessage) intentExtras
				.getSerializable("bundle_check_phone_requestMessage");
		responseMessage = (CheckPhoneMessage) intentExtras
				.getSerializable("bundle_check_phone_responseMessage");
		errorMessages = (ArrayList) intentExtras
				.getSerializable("bundle_myPaypalm_errorMessageList");
		iv_confirm = (Button) findViewById(Tools.getResource(this, "pp_confirm", 1));
		pp_bt_refund = (Button) findViewById(Tools.getResource(this, "pp_bt_refund", 1));
		tools = new Tools(this);
		tools.setupDialogWindow(resultDialog, true, true, false);
		tools.init();
		tools.bindMessages(requestMessage, responseMessage, true, true, true);
		pp_tv_debt_message = (TextView) findViewById(Tools.getResource(this,
				"pp_tv_debt_message", 1));

		iv_confirm.setOnClickListener(new ConfirmClickListener(this));
		pp_bt_refund.setOnClickListener(new RefundClickListener(this,
				pp_bt_refund));
		// After recreation the page is not set up again; the payment result is reported at once
		// instead.
		if (savedInstanceState != null) {
			showResultMessage();
		} else {
			switch (PayStatus.payType) {
			case 1:
				iv_confirm.setText("确定");
				pp_bt_refund.setVisibility(View.GONE);
				pp_tv_debt_message.setVisibility(View.GONE);
				break;
			case 2:
				// a negative balance means the user now owes PP coins
				if (!responseMessage.getDebtAmount().equals("")
						&& Double.parseDouble(tools.formatAmount(responseMessage.getDebtAmount()))<0) {
					iv_confirm.setText("返回商户");
					pp_bt_refund.setVisibility(View.VISIBLE);
					// The debt is scaled down by 100 and made positive, e.g. a formatted amount of
					// "-1250" gives 12.5, shown as "12.50".
					double debt = Math.abs(Double
							.parseDouble(tools.formatAmount(responseMessage.getDebtAmount())) / 100D);
					String debtText = (new DecimalFormat("0.00")).format(debt);

					String message = (new StringBuilder("您当前欠款")).append(debtText)
							.append("P币（1P币=1元）请在未来")
							.append(responseMessage.getRepayDays())
							.append("天留意来自PP钱包的还款短信！").toString();

					// The colour span runs from index 5, just past the five-character prefix, up
					// to the first "币", so for "…欠款12.50P币…" it colours "12.50P".
					int coinIndex = message.indexOf("币");
					SpannableString debtSpan = new SpannableString(message);
					debtSpan.setSpan(new ForegroundColorSpan(Color
							.parseColor("#ED5044")), 5, coinIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					pp_tv_debt_message.setText(debtSpan);
				} else {
					pp_bt_refund.setVisibility(View.GONE);
					pp_tv_debt_message.setText("您当前无欠款，下次支付可由PP钱包先替您付款");
					// This break exits only from the no-debt branch; the debt branch falls through
					// into the empty default, which has the same effect.
					break;
				}
			default:
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is consumed after reporting the result, so the default back handling does not run.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			showResultMessage();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Recreation passes this bundle back to onCreate, where a non-null bundle selects the
		// result path.
		outState.putBoolean("isDestroy", true);
	}
}
