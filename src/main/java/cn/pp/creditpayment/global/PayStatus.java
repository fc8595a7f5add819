package cn.pp.creditpayment.global;

/**
 * 本次支付的状态（由入口页面按调用方传入的参数设置）
 */
public class PayStatus {
	/** 订单号 */
	public static String ordersText = "";
	/** 客户号码 */
	public static String phone = "";
	/** 商户号 */
	public static String merchantId = "";
	/** 子商户号 */
	public static String submerchantId = "";
	/** 支付方式：1 快捷支付，2 信用支付，3 话费支付 */
	public static int payType;
	/** 支付服务器的手机校验地址，去掉末尾25个字符即服务器根地址 */
	public static String baseUrl = "http://creditpay.pp.example/FS/credit/mobileCheck.do";
	/** 接收支付结果的入口页面 */
	public static Class entry = cn.pp.creditpayment.PPCreditInitialV1_1.class;
}
