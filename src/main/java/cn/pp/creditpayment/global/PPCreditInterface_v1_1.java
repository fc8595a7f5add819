/*
 * Holds the payment result code in one static field shared across the process.
 */
package cn.pp.creditpayment.global;

/**
 * 支付结果：1 成功，-4 取消，-2 失败，-3 其它
 */
public class PPCreditInterface_v1_1 {
	public static int payResult;
}
