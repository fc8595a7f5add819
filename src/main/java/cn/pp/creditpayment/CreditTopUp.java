/*
 * Offers payment when the credit line cannot cover a purchase. One button pays the order amount; a
 * second, shown only when the reported balance is negative, also pays off the debt. onCreate reads
 * the request, response and error list from the intent extras. initViews then sets up the dialog
 * window and the button texts from the response and builds a TopUpController, and bindListeners
 * sends each button to that controller. Results of started activities are read back through the
 * global PPCreditInterface_v1_1.payResult.
 */
package cn.pp.creditpayment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.creditpayment.global.CheckPhoneMessage;
import cn.pp.creditpayment.global.PPCreditInterface_v1_1;
import cn.pp.creditpayment.global.PayStatus;
import cn.pp.creditpayment.global.Tools;
import cn.pp.creditpayment.logic.TopUpController;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CreditTopUp extends Activity {

	Button confirmButton,refundButton;
	Tools tools;
	TopUpController controller;
	private int confirmId,refundId;
	CheckPhoneMessage requestMessage, responseMessage;
	private ArrayList errorMessages;
	private Dialog dialog;

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) { // 支付不欠款
				controller.pay();
			}
		});		
		refundButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) { // 支付欠款
				// The raw balance string from the response is passed on here, not the formatted
				// debt shown on the button.
				controller.payWithArrears(responseMessage.getBalance());
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		tools = new Tools(CreditTopUp.this);
		tools.setupDialog(dialog, false, false);
		// 设置弹框窗体
		tools.setupWindow(responseMessage, true, false, true);
		// 初始化弹框窗体
		tools.init();
		confirmId = Tools.getResource(CreditTopUp.this, "pp_confirm",
				1);
		confirmButton = (Button) findViewById(confirmId);
		refundId = Tools.getResource(CreditTopUp.this, "pp_bt_refund",
				1);
		refundButton = (Button)findViewById(refundId);
		TextView    topUpHints = (TextView) findViewById(Tools.getResource(CreditTopUp.this, "pp_topup_hints",
						1));
		LinearLayout IvRefund = (LinearLayout) findViewById(Tools.getResource(CreditTopUp.this, "pp_iv_refund",
				1));
		confirmButton.setText("支付"+responseMessage.getAmount()+"元");
		// The debt branch is taken only when the balance is non-empty and its formatted value is
		// below zero. An empty, zero or positive balance hides the refund button and its layout.
		if (responseMessage.getBalance().equals("")  || !(Double.parseDouble(tools.formatAmount(responseMessage.getBalance()))<0)){
			refundButton.setVisibility(View.GONE);
			IvRefund.setVisibility(View.GONE);
			topUpHints.setText("您当前信用额度不足，请付款完成此次购买");
			confirmButton.setText("支付"+responseMessage.getAmount()+"元");
		}else{
			refundButton.setVisibility(View.VISIBLE);
			IvRefund.setVisibility(View.VISIBLE);
			// The formatted balance is divided by 100 and its sign dropped, so if formatAmount
			// yields "-1250" the text shows a debt of 12.50.
			double refund = Math.abs(Double.parseDouble(tools.formatAmount(responseMessage.getBalance()))/100);
			DecimalFormat dFormat = new DecimalFormat("0.00");
			String refundStr= dFormat.format(refund);
			topUpHints.setText("您当前欠款"+refundStr+"P币（1P币=1元）信用额度不足，请付款完成此次购买");
			refundButton.setText("支付"+responseMessage.getAmount()+"元"+"+"+"还清欠款"+refundStr+"元");
		}
		// The controller is built last because it needs both buttons and the initialized Tools
		// instance.
		controller = new TopUpController(this,
				requestMessage, responseMessage, errorMessages, tools, dialog,
				confirmButton, refundButton);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Tools.getResource(CreditTopUp.this, "pp_topup",
				2));
		// 设置Activity窗体背景充满屏幕
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Bundle bundle = getIntent().getExtras();
		requestMessage = (CheckPhoneMessage) bundle
				.getSerializable("bundle_check_phone_requestMessage");
		responseMessage = (CheckPhoneMessage) bundle
				.getSerializable("bundle_check_phone_responseMessage");
		// 错误信息
		errorMessages = (ArrayList) bundle
				.getSerializable("bundle_myPaypalm_errorMessageList");
		initViews(); // 初始化视图
		bindListeners(); // 绑定监听器
		// The order text comes from the global PayStatus, which the loader activities fill from
		// their launch extras.
		requestMessage.setOrdersText(PayStatus.ordersText);
	}

	/**
	 * 处理其他Activity返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result carrying data switches the global pay type to 2, whatever request code it
		// came back with.
		if(data!=null){
			PayStatus.payType=2;
			switch (requestCode) {
			case 2097169:
				// Only this request code is handled. A payResult of -3 or 0 closes the screen, 1
				// runs pay again, and any other value leaves the screen open.
				switch (PPCreditInterface_v1_1.payResult) {
				case -3:
					finish();
					break;
				case 0:
					finish();
					break;
				case 1:
					controller.pay();
					break;
				}
				break;
			}
		}
		
	}

}
