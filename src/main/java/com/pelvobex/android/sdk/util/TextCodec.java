/*
 * Converts between bytes and hex text; encode hands non-null data to BinaryEncoder and returns an
 * empty string for null.
 */
package com.pelvobex.android.sdk.util;

import com.pelvobex.android.lib.codec.BinaryEncoder;

/**
 * 字节与十六进制文本互转
 */
public final class TextCodec {

    public static String encode(byte[] data) {
        return data == null ? "" : new BinaryEncoder().encode(data);
    }

    public static byte[] decode(String text) {
        // Reads two characters per byte, so "0aff" gives {10, -1}, because 255 cast to byte is -1.
        // An odd last character is dropped, and null or non-hex text throws.
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
