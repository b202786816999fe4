/*
 * Decrypts Base64 text with AES in ECB mode without padding, using a raw key from the caller.
 * Blank input and any failure both return the input string unchanged.
 */
package cn.sylatec.postgraduate.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    public static String decryptAes(byte[] key, String encryptData)
    {
        String decryptString = encryptData;
        if (!AppUtils.isBlank(encryptData)) {
            byte[] bytes = Base64.decode(encryptData, Base64.DEFAULT);
            try {
                SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
                Cipher cipher;
                cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, aesKey);
                cipher.getBlockSize();
                // With NoPadding, the decoded length must be a whole number of 16-byte blocks and
                // the key must be 16, 24 or 32 bytes long. Otherwise an exception leaves
                // decryptString as the original input.
                byte[] decryptBytes = cipher.doFinal(bytes);
                decryptString = new String(decryptBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return decryptString;
    }
}
