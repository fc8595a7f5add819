/*
 * Encrypts a UTF-8 string with AES under a key taken from its UTF-8 bytes, working piece by piece.
 * encrypt checks the inputs and hands the bytes to encryptBlocks, which cuts them into 8-byte
 * pieces. Each piece goes through encryptBlock, which builds a fresh ECB cipher with PKCS5 padding
 * for that piece alone. The ciphertexts are joined in order into the result, which is null when an
 * input is empty or an error escapes.
 */
package com.pelvobex.android.sdk.util;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    /**
     * The key bytes are used directly as the AES key, so their UTF-8 length must be 16, 24 or 32.
     * Any other length makes init throw, and the method then returns null.
     */
    private static Cipher createCipher(String key) {
        try {
            byte[] raw = key.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// "算法/模式/补码方式"
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encrypt(String data, String key) {
        if (StringUtils.isNotEmpty(data) && StringUtils.isNotEmpty(key)) {
            try {
                return encryptBlocks(data.getBytes("utf-8"), key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static byte[] encryptBlock(byte[] data, String key) {
        if (StringUtils.isNotEmpty(data) && StringUtils.isNotEmpty(key)) {
            byte[] encoded = null;
            try {
                Cipher localCipher = createCipher(key);
                if (localCipher != null) encoded = localCipher.doFinal(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return encoded;
        }
        return null;
    }

    /**
     * AES pads each piece of at most 8 bytes to one 16-byte block, so the output holds 16 bytes
     * per piece. Example: 20 input bytes give block = 20 / 8 = 2, raised to 3 by the remainder.
     * That makes pieces of 8, 8 and 4 bytes and a 48-byte result.
     */
    private static byte[] encryptBlocks(byte[] data, String key) {
        if (StringUtils.isNotEmpty(data) && StringUtils.isNotEmpty(key)) {
            byte[] returnArr = null;
            try {
                // 最后的结果放到这里
                ArrayList realData = new ArrayList();
                // 块个数
                int block = data.length / 8;
                // 如果还有尾巴，尾巴也需要单独处理
                if (block * 8 < data.length) block++;
                // 按8字节分块，逐块单独加密
                for (int i = 0; i < block; i++) {
                    int blockSize = 8;
                    if (i == block - 1) {
                        // The last piece takes whatever remains, such as 4 bytes out of 20. When
                        // the length is a multiple of 8, the last piece is a full 8.
                        blockSize = data.length - i * 8;
                    }
                    byte[] temp = new byte[blockSize];
                    System.arraycopy(data, i * 8, temp, 0, blockSize);
                    byte[] encodedBlock = encryptBlock(temp, key);
                    // A piece whose encryption returns null is left out. If the key cannot build a
                    // cipher, every piece is skipped and the result is an empty array, not null.
                    if (encodedBlock != null) {
                        for (final byte aEncodedBlock : encodedBlock)
                            realData.add(aEncodedBlock);
                    }
                }
                // 最后，把list中的数据逐个放到数组里
                byte[] realDataArr = new byte[realData.size()];
                for (int i = 0; i < realData.size(); i++)
                    realDataArr[i] = (Byte) realData.get(i);
                returnArr = realDataArr;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnArr;
        }
        return null;
    }
}
