/*
 * Turns a string into a lowercase hexadecimal MD5 digest: md5 encodes it as UTF-8, digest hashes
 * the bytes, and toHex renders each byte as two hex digits.
 */
package cn.sylatec.library.feedback.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * md5
     * @param string string
     */
    public static String md5(String string) {
        byte[] hash = new byte[0];
        String digest = "";
        try {
            hash = string.getBytes("UTF-8");
            digest = digest(hash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * digest
     * @param bytes bytes
     */
    private static String digest(byte[] bytes) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(bytes);
            // An empty separator gives a 32-character string for the 16-byte digest; null comes
            // back if MD5 is unavailable.
            return  toHex(md5.digest(), "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将字节码转为16进制
     *
     * @param bytes     字节资源
     * @param separator 分隔器
     * @return 16 进制字符串
     */
    public static String toHex(byte[] bytes, String separator) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF reads the byte as unsigned, so -1 becomes "ff", not "ffffffff"; a
            // single digit such as "a" is padded to "0a", and the separator follows every byte,
            // the last included.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex).append(separator);
        }
        return sb.toString();
    }
}
