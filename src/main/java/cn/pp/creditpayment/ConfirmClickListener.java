/*
 * Click listener that only delegates to SuccessAct.showResultMessage to send the payment result
 * back; it holds no state.
 */
package cn.pp.creditpayment;

import android.view.View;

/**
 * 支付成功页面的确定/返回商户按钮：发回支付结果
 */
final class ConfirmClickListener implements View.OnClickListener {

	final SuccessAct successAct;

	ConfirmClickListener(SuccessAct activity) {
		this.successAct = activity;
	}

	@Override
	public void onClick(View v) {
		successAct.showResultMessage();
	}
}
