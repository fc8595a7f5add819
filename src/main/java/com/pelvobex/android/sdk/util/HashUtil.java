/*
 * MD5 of the text's UTF-8 bytes, turned into text by TextCodec.encode; any exception gives an
 * empty string.
 */
package com.pelvobex.android.sdk.util;

import java.security.MessageDigest;

/**
 * MD5 摘要, 返回十六进制文本
 */
public final class HashUtil {

    public static String hash(String text) {
        try {
            return TextCodec.encode(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
