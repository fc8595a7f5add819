/*
 * Handler callback that re-enables the get-code button on every reply message, without reading its
 * content, and reports the message as consumed.
 */
package cn.pp.creditpayment;

import android.os.Handler;
import android.os.Message;

/**
 * 验证码页面重新获取验证码的应答：按钮恢复可用
 */
final class CreditAuthCodeCallback implements Handler.Callback {

	final CreditAuthCode creditAuthCode;

	CreditAuthCodeCallback(CreditAuthCode activity) {
		this.creditAuthCode = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		creditAuthCode.getAuthCodeButton.setEnabled(true);
		return true;
	}
}
