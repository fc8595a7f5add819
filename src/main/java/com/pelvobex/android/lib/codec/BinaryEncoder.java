/*
 * Converts each byte to two uppercase hex digits, high nibble first; e.g. bytes 0x1F and -1 give
 * "1FFF".
 */
package com.pelvobex.android.lib.codec;

/**
 * 把字节编码成大写十六进制文本, 可直接放进 URL
 */
public class BinaryEncoder {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public String encode(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xF drops the sign extension of negative bytes, so -1 yields F and F.
            sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
        }
        return sb.toString();
    }
}
