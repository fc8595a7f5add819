/*
 * Encrypts text and decrypts server replies with AES, using the UTF-8 bytes of the app key as the
 * key, and converts cipher bytes to and from text through TextCodec. Every call creates a new
 * Cipher, so the methods share no state.
 */
package com.pelvobex.android.sdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import com.pelvobex.android.sdk.model.LoginManager;

/**
 * 与服务端通讯时的加解密: AES/ECB/PKCS5Padding, 密钥为 appKey, 密文为十六进制文本
 */
public final class Encryptor {

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // AES accepts only 16, 24 or 32 byte keys; a key of any other length throws inside init,
        // and both callers catch that.
        cipher.init(mode, new SecretKeySpec(LoginManager.getInstance().getAppKey().getBytes("UTF-8"), "AES"));
        return cipher;
    }

    public static String encrypt(String text) {
        try {
            return TextCodec.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            // A failure returns an empty string instead of throwing.
            return "";
        }
    }

    /**
     * @return 解密后的JSON, 无法解密或不是JSON时为null
     */
    public static JSONObject decrypt(String sessionId, int type, String text) {
        try {
            // The text is trimmed first, so whitespace or newlines around the reply don't break
            // decoding; any failure returns null.
            return new JSONObject(new String(cipher(Cipher.DECRYPT_MODE).doFinal(TextCodec.decode(text.trim())), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
