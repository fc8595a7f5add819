/*
 * Part of the stand-in server (stubs/): mirrors the SDK's transport encodings so the
 * stand-in can read requests and write answers. Not the real service's code.
 */
package standin;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** The SDK's encodings, keyed by the app key the stand-in serves. */
public final class Crypto {
    private final String appKey;

    public Crypto(String appKey) {
        this.appKey = appKey;
    }

    public static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    public static byte[] unhex(String text) {
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return data;
    }

    /** CodecUtil.encode's reverse: the text whose bytes the hex gives. */
    public static String plain(String hexText) {
        return hexText == null || hexText.isEmpty() ? "" : new String(unhex(hexText), StandardCharsets.UTF_8);
    }

    public static String md5(String text) {
        try {
            return hex(java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Cipher aes(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    /** Encryptor.encrypt: the whole text under AES, hex. */
    public String encrypt(String text) {
        try {
            return hex(aes(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encryptor's reverse; null when the text is not ours. */
    public String decrypt(String hexText) {
        try {
            return new String(aes(Cipher.DECRYPT_MODE).doFinal(unhex(hexText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** CodecUtil.encryptAndEncode's reverse: each 8-byte slice was encrypted alone, one 16-byte block each. */
    public String decryptSlices(String hexText) {
        try {
            byte[] data = unhex(hexText);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += 16) {
                out.write(aes(Cipher.DECRYPT_MODE).doFinal(data, i, 16));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** DesEncryptor.encryptToString's reverse (key: the first 8 bytes of the app key). */
    public String desDecrypt(String hexText) {
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(appKey.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(unhex(hexText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
