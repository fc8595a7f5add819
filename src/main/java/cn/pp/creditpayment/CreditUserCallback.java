/*
 * Handler callback that re-enables the phone page's get-code button on any reply message and
 * reports it as consumed.
 */
package cn.pp.creditpayment;

import android.os.Handler;
import android.os.Message;

/**
 * 手机号页面获取验证码的应答：按钮恢复可用
 */
final class CreditUserCallback implements Handler.Callback {

	final CreditUserAct creditUserAct;

	CreditUserCallback(CreditUserAct activity) {
		this.creditUserAct = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		creditUserAct.getAuthCodeButton.setEnabled(true);
		return true;
	}
}
