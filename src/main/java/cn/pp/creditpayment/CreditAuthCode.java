/*
 * Collects an SMS verification code for the phone number carried in the launching intent. onCreate
 * reads the request, response and error list from the extras. initViews then builds the Tools
 * helper, a non-cancelable progress dialog and an AuthCodeController that receives all of that
 * state, and bindListeners routes both buttons to onClick. The get-code button asks the controller
 * for a new code; confirm checks the input locally before passing it on for verification.
 */
package cn.pp.creditpayment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pp.creditpayment.global.CheckPhoneMessage;
import cn.pp.creditpayment.global.Tools;
import cn.pp.creditpayment.logic.AuthCodeController;
import cn.pp.creditpayment.logic.AuthCodeObserver;

import java.util.ArrayList;

public class CreditAuthCode extends Activity implements View.OnClickListener {
	EditText authCodeEdit;
	private Tools tools;
	Button confirmButton, getAuthCodeButton;
	private int getAuthCodeId, confirmId;
	private ArrayList errorMessages;
	private boolean needCreditAgain;
	private boolean destroyed = false;
	private boolean isBlackList;
	private Dialog dialog;
	private TextView phoneText; // 电话号码提示
	private CheckPhoneMessage requestMessage, responseMessage;
	/**
	 * 内容观察者
	 */
	public AuthCodeObserver contentObserver;
	/**
	 * 是否是用户査詢
	 */
	private boolean isGetUserMessageInquires;
	private AuthCodeController authCodeController;
	private ProgressDialog progressDialog;

	@Override
	public void onClick(View v) {
		// The button is disabled before the request is made so repeated taps cannot start
		// overlapping requests, and each tap installs a fresh CreditAuthCodeCallback after the
		// request call.
		if (v.getId() == getAuthCodeId) {
			// 获取短信验证码
			getAuthCodeButton.setEnabled(false);
			authCodeController.requestAuthCode(requestMessage.getPhone());
			authCodeController.setCallback(new CreditAuthCodeCallback(this));
		}
		//确认
		else if (v.getId() == confirmId) {
			// Confirm stays disabled after a tap. When validation fails, it comes back only when
			// the shown message dialog is dismissed through dismissListener.
			confirmButton.setEnabled(false);
			// 短信验证码验证
			if (validateAuthCode()) // 验证输入的短信
				authCodeController.verifyAuthCode(authCodeEdit.getText().toString());
		}
	}

	/**
	 * 短信验证码验证
	 */
	private boolean validateAuthCode() {
		// Only emptiness and length are checked, so "123456" passes, "12345" gets the length
		// message, and non-digit input of length 4 or 6 is also accepted here.
		boolean isCheckedPass = false;
		String authCode = authCodeEdit.getText().toString();
		if (authCode.equals("")) {
			tools.showMessageWithListener(progressDialog, "短信验证码不能为空，请输入短信验证码！",
					dismissListener);
		} else if (authCode.length() != 4 && authCode.length() != 6) {
			tools.showMessageWithListener(progressDialog, "短信验证码不正确，短信验证码应为4位数字！",
					dismissListener);
		} else {
			isCheckedPass = true;
		}
		return isCheckedPass;
	}

	/**
	 * A field initializer runs before onCreate, so this listener already exists when initViews
	 * attaches it to the progress dialog and validateAuthCode passes it along.
	 */
	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface arg0) {
			confirmButton.setEnabled(true);
		}
	};

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		confirmButton.setOnClickListener(this);
		getAuthCodeButton.setOnClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		tools = new Tools(CreditAuthCode.this);
		getAuthCodeId = Tools.getResource(CreditAuthCode.this,
				"pp_bt_user_message_getAuthCode", 1);
		confirmId = Tools.getResource(CreditAuthCode.this, "pp_confirm",
				1);
		confirmButton = (Button) findViewById(confirmId);
		getAuthCodeButton = (Button) findViewById(getAuthCodeId);
		authCodeEdit = (EditText) findViewById(Tools.getResource(
				CreditAuthCode.this, "pp_ed_user_message_authCode", 1));
		phoneText = (TextView) findViewById(Tools.getResource(
				CreditAuthCode.this, "pp_phone", 1));
		tools.setupDialog(dialog, false, false);
		tools.init();
		progressDialog = new ProgressDialog(CreditAuthCode.this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(dismissListener);
		getAuthCodeButton.setText(getText(Tools.getResource(
				CreditAuthCode.this, "pp_get_authcode_again", 3)));
		// The observer is created before the controller because the controller constructor takes
		// it. Tools.getResource is called with 1 for view ids, 2 for layouts and 3 for strings in
		// this class.
		contentObserver = new AuthCodeObserver(this, authCodeEdit);
		authCodeController = new AuthCodeController(this, requestMessage, responseMessage,
				errorMessages, tools, dialog, progressDialog,
				getAuthCodeButton, contentObserver, true, needCreditAgain,
				isBlackList, isGetUserMessageInquires);
	}

	/**
	 * 刷新手机号码提示控件
	 */
	private void updatePhoneHint() {
		// Masks the middle four digits, e.g. "12345678901" becomes "123****8901". The phone must
		// have at least 11 characters or substring throws.
		phoneText.setText("请输入手机"
				+ requestMessage.getPhone().substring(0, 3) + "****"
				+ requestMessage.getPhone().substring(7, 11) + "收到的短信验证码");
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(Tools.getResource(CreditAuthCode.this,
				"pp_credit_authcode", 2));
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		Bundle bundle = getIntent().getExtras();
		requestMessage = (CheckPhoneMessage) bundle
				.getSerializable("bundle_check_phone_requestMessage");
		responseMessage = (CheckPhoneMessage) bundle
				.getSerializable("bundle_check_phone_responseMessage");
		errorMessages = (ArrayList) bundle
				.getSerializable("bundle_myPaypalm_errorMessageList");
		needCreditAgain = bundle.getBoolean(
				"bundle_isNeedCreditAgain", false);
		isBlackList = bundle.getBoolean("bundle_isBlackList", false);
		isGetUserMessageInquires = bundle.getBoolean(
				"bundle_isGetUserMessageInquires", false);
		initViews(); // 初始化视图
		bindListeners(); // 绑定监听器
		updatePhoneHint(); // 刷新提示信息
		// ********** 判断是否销毁过 **********
		if (arg0 != null) {
			destroyed = arg0.getBoolean("isDestroy", false);
			if (destroyed) {
				tools.sendResult("intent.action.result.failed", "插件错误，请重新支付！");
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering on every stop keeps the observer from delivering to an activity that is no
		// longer visible.
		if (contentObserver != null)
			getContentResolver().unregisterContentObserver(contentObserver);
	}

}
