/*
 * Encrypts a string with DES under the LoginManager app key and returns the ciphertext encoded by
 * BinaryEncoder, or null when encryption fails.
 */
package com.pelvobex.android.sdk.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.pelvobex.android.sdk.model.LoginManager;

public final class DesEncryptor {
    /**
     * The key is read once when the class loads, so LoginManager must already hold the app key
     * before DesEncryptor is first used. Later key changes are not seen.
     */
    private static final String key = LoginManager.getInstance().getAppKey();

    public static String encryptToString(String data) {
        byte[] desEncryptedData = desEncrypt(data.getBytes());
        return desEncryptedData == null ? null : new com.pelvobex.android.lib.codec.BinaryEncoder().encode(desEncryptedData);
    }

    private static byte[] desEncrypt(byte[] bytes) {
        SecureRandom sr = new SecureRandom();
        byte result[] = null;
        try {
            // DESKeySpec takes the first 8 key bytes and throws if there are fewer. Any such error
            // is printed and null is returned.
            DESKeySpec dks = new DESKeySpec(key.getBytes());

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES");

            cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

            result = cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
