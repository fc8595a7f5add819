/*
 * Serializable holder for one phone-check exchange, passed between pages as an Intent extra. read
 * merges server fields into this same instance and returns it, so it can be chained. Amounts are
 * kept as the strings the server sent, in yuan.
 */
package cn.pp.creditpayment.global;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 手机校验的请求与应答信息（金额单位：元）
 */
public class CheckPhoneMessage implements Serializable {
	/**
	 * All fields start as empty strings rather than null.
	 */
	private String phone = "", ordersText = "", hints = "", amount = "",
			balance = "", payAmount = "", debtAmount = "", repayDays = "";

	/**
	 * 读入服务器应答中带有的字段
	 */
	public CheckPhoneMessage read(JSONObject json) {
		// optString with the current value as fallback keeps the old value when a key is missing,
		// so repeated reads merge rather than reset; ordersText is never taken from a reply.
		phone = json.optString("phone", phone);
		hints = json.optString("hints", hints);
		amount = json.optString("amount", amount);
		balance = json.optString("balance", balance);
		payAmount = json.optString("payAmount", payAmount);
		debtAmount = json.optString("debtAmount", debtAmount);
		repayDays = json.optString("repayDays", repayDays);
		return this;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOrdersText() {
		return ordersText;
	}

	public void setOrdersText(String ordersText) {
		this.ordersText = ordersText;
	}

	public String getHints() {
		return hints;
	}

	public String getAmount() {
		return amount;
	}

	/** 余额，负数为欠款 */
	public String getBalance() {
		return balance;
	}

	public String getPayAmount() {
		return payAmount;
	}

	/** 支付后的余额，负数为欠款 */
	public String getDebtAmount() {
		return debtAmount;
	}

	public String getRepayDays() {
		return repayDays;
	}
}
