/*
 * Checks an RSA signature carried inside a result string. The signed content is the text after
 * result={ up to &sign_type= or &sign=", and the signature is the Base64 text between the quotes
 * after &sign=. verify returns one of three codes, so a missing signature can be told apart from a
 * wrong one.
 */
package com.pelvobex.android.sdk.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 校验支付宝返回结果 result={...} 中的 RSA 签名
 */
public final class SignVerifier {

	/** 结果中没有签名 */
	public static final int NO_SIGN = 0;
	/** 签名不符 */
	public static final int SIGN_FAILED = 1;
	/** 签名正确 */
	public static final int SIGN_OK = 2;

	private final String result;

	public SignVerifier(String result) {
		this.result = result;
	}

	/**
	 * @param publicKey Base64 编码的 X.509 RSA 公钥
	 */
	public int verify(String publicKey) {
		int begin = result.indexOf("result={");
		int signAt = result.indexOf("&sign=\"", begin);
		// NO_SIGN is returned only when the result={ marker or the &sign=" marker is missing; a
		// sign value with no closing quote is reported as SIGN_FAILED.
		if (begin < 0 || signAt < 0) {
			return NO_SIGN;
		}
		int signEnd = result.indexOf("\"", signAt + "&sign=\"".length());
		int typeAt = result.indexOf("&sign_type=", begin);
		if (signEnd < 0) {
			return SIGN_FAILED;
		}
		// 签名内容: sign_type 与 sign 之前的部分
		String content = result.substring(begin + "result={".length(), (typeAt >= 0 && typeAt < signAt) ? typeAt : signAt);
		// For example, with result={a=1&sign_type="RSA"&sign="XYZ"} the content is a=1 and the
		// signature is XYZ. sign_type is cut off only when it comes before &sign.
		String sign = result.substring(signAt + "&sign=\"".length(), signEnd);
		// Any key, Base64 or encoding error is caught and returned as SIGN_FAILED, so verify never
		// throws for these.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT)) ? SIGN_OK : SIGN_FAILED;
		} catch (Exception e) {
			e.printStackTrace();
			return SIGN_FAILED;
		}
	}
}
