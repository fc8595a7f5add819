/*
 * Converts text to and from its UTF-8 bytes, passed through TextCodec, for saving locally; any
 * failure in either direction returns an empty string.
 */
package com.pelvobex.android.sdk.util;

/**
 * 本地保存文本时使用的编码
 */
public final class StringCodec {

    public static String encode(String text) {
        try {
            return TextCodec.encode(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return "";
        }
    }

    public static String decode(String text) {
        try {
            return new String(TextCodec.decode(text), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
