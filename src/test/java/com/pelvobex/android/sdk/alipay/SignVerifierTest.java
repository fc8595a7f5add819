/*
 * Checks SignVerifier's three outcomes against a fresh RSA key pair whose public key is passed
 * Base64 encoded. The content signed with SHA1withRSA verifies as SIGN_OK. The same sign over
 * content whose total_fee "6" became "600" gives SIGN_FAILED. A cancelled result with an empty
 * result part and no sign gives NO_SIGN rather than a failure.
 */
package com.pelvobex.android.sdk.alipay;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignVerifierTest {

	@Test
	public void onlyAPresentSignThatDoesNotMatchTheSignedTextFails() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		String content = "partner=\"p\"&out_trade_no=\"PB1\"&total_fee=\"6\"&success=\"true\"";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(content.getBytes("UTF-8"));
		// The sign covers only the content, not the sign_type and sign pairs appended after it,
		// and the closing brace ends the result part.
		String sign = "&sign_type=\"RSA\"&sign=\"" + Base64.encodeToString(signer.sign(), Base64.NO_WRAP) + "\"}";

		assertEquals(SignVerifier.SIGN_OK, new SignVerifier("resultStatus={9000};memo={};result={" + content + sign).verify(publicKey));
		assertEquals(SignVerifier.SIGN_FAILED, new SignVerifier("resultStatus={9000};memo={};result={" + content.replace("6", "600") + sign).verify(publicKey));
		assertEquals(SignVerifier.NO_SIGN, new SignVerifier("resultStatus={6001};memo={取消};result={}").verify(publicKey));
	}
}
