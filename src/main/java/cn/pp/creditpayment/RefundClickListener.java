/*
 * Handles the repay button. A click posts the phone and debt amount to the repay endpoint on a
 * worker thread, and the reply returns through this object's own Handler as a JSONObject. No
 * reply, or a result other than 1, shows the network error or the server's description; success
 * hides the button and sends the payment result.
 */
package cn.pp.creditpayment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.pp.creditpayment.global.Tools;

import org.json.JSONObject;

/**
 * 支付成功页面的还款按钮：还清欠款后发回支付结果
 */
final class RefundClickListener implements View.OnClickListener, Handler.Callback {

	final SuccessAct successAct;
	final Button refundButton;
	private Handler handler = new Handler(this);

	RefundClickListener(SuccessAct activity, Button button) {
		this.successAct = activity;
		this.refundButton = button;
	}

	@Override
	public void onClick(View v) {
		// Stays disabled until handleMessage runs, so a second tap cannot start another repay
		// request while one is pending.
		refundButton.setEnabled(false);
		Tools.request("/FS/credit/repay.do", handler, 0, "phone",
				successAct.requestMessage.getPhone(), "debt",
				successAct.responseMessage.getDebtAmount());
	}

	@Override
	public boolean handleMessage(Message msg) {
		refundButton.setEnabled(true);
		JSONObject json = (JSONObject) msg.obj;
		if (json == null || json.optInt("result") != 1) {
			successAct.tools.showMessage(successAct.resultDialog,
					json == null ? "网络连接失败，请稍后再试！" : json.optString("desc"));
		} else {
			refundButton.setVisibility(View.GONE);
			successAct.showResultMessage();
		}
		return true;
	}
}
