/*
 * Produces a lowercase hex MD5 digest of a string's UTF-8 bytes: hash encodes the string, md5Hex
 * digests the bytes, and toHex turns each byte into two hex digits.
 */
package cn.sylatec.sso.v2.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {


  public static String hash(String data) {
    String hash = "";
    try {
      byte[] bytes = data.getBytes("UTF-8");
      hash = md5Hex(bytes);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // The result stays empty only when encoding fails; a missing MD5 algorithm makes md5Hex return
    // null instead.
    return hash;
  }


  private static String md5Hex(byte[] data) {
    String hash = null;
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.reset();
      md.update(data);
      hash = toHex(md.digest(), "");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return hash;
  }


  public static String toHex(byte[] values, String delimiter) {
    String result = null;

    if ((values != null) && (values.length > 0)) {
      StringBuilder builder = new StringBuilder();

      for (byte value : values) {
        // Masking with 0xFF maps negative bytes to 0–255, so (byte)-1 becomes "ff". A single-digit
        // result gets a leading zero, so every byte is two characters.
        String hex = Integer.toHexString(value & 0xFF);
        if (hex.length() == 1) {
          builder.append('0');
        }
        builder.append(hex).append(delimiter);
      }
      result = builder.toString();
    }
    return result;
  }
}
