/*
 * Encodes and decodes strings with TextCodec, and can AES-encrypt a string under the LoginManager
 * app key before encoding it.
 */
package com.pelvobex.android.sdk.util;

import com.pelvobex.android.sdk.model.LoginManager;

public final class CodecUtil {
    /**
     * 特殊的编码方式
     */
    public static String encode(String rawStr) {
        // Null or empty input is returned unchanged. Bytes use the platform default charset.
        return StringUtils.isNotEmpty(rawStr) ? TextCodec.encode(rawStr.getBytes()) : rawStr;
    }

    /**
     * 特殊的解码方式
     */
    public static String decode(String decodeStr) {
        return new String(TextCodec.decode(decodeStr));
    }

    public static final String encryptAndEncode(String rawStr) {
        return TextCodec.encode(AesCipher.encrypt(rawStr, LoginManager.getInstance().getAppKey()));
    }
}
