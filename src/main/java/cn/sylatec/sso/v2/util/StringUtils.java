/*
 * String checks and helpers for login input: email, phone and username checks by regular
 * expression, random alphanumeric strings, and UTF-8 URL encoding. isUsername tries the email and
 * phone checks before its own pattern.
 */
package cn.sylatec.sso.v2.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
  private static final Pattern EMAIL_PATTERN = Pattern.compile(
      "^[a-zA-Z0-9_\\+\\-\\.]+(\\.[a-zA-Z0-9_\\+\\-]+)*@[a-zA-Z0-9]+(\\.?[a-zA-Z0-9\\-]+)*\\.([a-zA-Z]{2,4})$");

  public static boolean isEmail(String str) {
    // Null or whitespace-only input is rejected before matching; otherwise the whole string must
    // match the pattern.
    if (str == null || str.trim().length() == 0) {
      return false;
    }
    Matcher m = EMAIL_PATTERN.matcher(str);
    return m.matches();
  }

  public static String randomString(int length) {
    StringBuilder sb = new StringBuilder(length);
    // Each character is drawn uniformly from these 62, so length 4 gives something like "a9Zk".
    // Length 0 returns an empty string.
    String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    Random random = new Random();
    for (int i = 0; i < length; i++) {
      sb.append(str.charAt(random.nextInt(str.length())));
    }
    return sb.toString();
  }

  public static boolean isUsername(String account) {
    boolean isRight = false;
    if (isEmail(account) || isPhone(account)) {
      isRight = true;
    } else {
      String regex = "^[a-z\\-A-z_0-9\u4e00-\u9fa5]{1,16}$";
      Pattern pattern = Pattern.compile(regex);
      isRight = pattern.matcher(account).matches();
    }
    return isRight;
  }

  public static boolean isPhone(String phone) {
    // Eleven digits: a 1, then a 3, 4, 5, 7 or 8, then nine more digits, e.g. 13812345678.
    Pattern pattern = Pattern.compile("^1[34578]\\d{9}$");
    return pattern.matcher(phone).matches();
  }

  public static String urlEncode(String url) {
    String result = "";
    try {
      result = URLEncoder.encode(url, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // ignore
    }
    return result;
  }
}
