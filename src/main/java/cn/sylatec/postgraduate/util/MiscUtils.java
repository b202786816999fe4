/*
 * Static helpers for several jobs: building the common request parameters and auth headers from
 * UserSession and device data, formatting dates, durations and scores, and converting
 * comma-separated id text to and from integer sets. They also pick base URLs, gate logging on the
 * channel, serialize objects to and from Base64, and cache a drawable resource as a PNG file. Most
 * helpers swallow failures and return the empty string, null or true instead of throwing, so
 * callers should check these results.
 */
package cn.sylatec.postgraduate.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.sylatec.library.device.AppInfo;
import cn.sylatec.postgraduate.Constants;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MiscUtils {
    /**
     * Common request parameters
     */
    public static Map<String, String> buildRequestParams(Context context) {
        // A fresh map is built on every call, so callers may add to it. bv carries the current
        // year as text, and token is added only when UserSession holds a non-empty token.
        Map<String, String> requestParams = new HashMap<>();
        String ac = "YOUR_APP_KEY";
        requestParams.put("ac", ac);
        requestParams.put("mc", AppInfo.getAppCode(context)); // app code
        requestParams.put("u", UserSession.getUserName());
        requestParams.put("vs", android.os.Build.VERSION.RELEASE);
        requestParams.put("vc", MyApplication.appChannel);
        // 设备机型
        requestParams.put("hardName", android.os.Build.MODEL);
        // 年份
        requestParams.put("bv", Calendar.getInstance().get(Calendar.YEAR) + "");
        requestParams.put("deviceName", android.os.Build.BRAND);

        String token = UserSession.getUserToken();
        if (!TextUtils.isEmpty(token)) {
            requestParams.put("token", token);
        }
        return requestParams;
    }

    /**
     * Request headers carrying the auth token
     */
    public static Map<String, String> buildAuthHeaders() {

        // Returns an empty map when there is no token, so it can be merged into any request
        // without checks.
        Map<String, String> headers = new HashMap<String, String>();
        String token = UserSession.getUserToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put("DXY-AUTH-TOKEN", token);
        }

        return headers;
    }

    /**
     * Splits on the newline character only, so a carriage return stays attached to its line. Lines
     * that AppUtils.isNotBlank rejects, such as whitespace or the word null, are dropped. A null
     * raw throws NullPointerException.
     */
    public static List<String> splitNonBlankLines(String raw) {
        List<String> lines = new ArrayList<String>();
        String[] stringArray = raw.split("\n");
        for (String s : stringArray) {
            if (AppUtils.isNotBlank(s)) {
                lines.add(s);
            }
        }

        return lines;
    }

    public static String formatDateTime(long timeInMillis) {
        // Each call builds its own formatter, and the output uses the device time zone and default
        // locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timeInMillis));
    }

    /**
     * pattern must be a valid SimpleDateFormat pattern, or the constructor throws
     * IllegalArgumentException.
     */
    public static String formatNow(String pattern) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    public static String formatDuration(long durationInMillis) {
        // Days are computed only to be subtracted, so the output shows the time within the day.
        // Example: 90061000 ms is 1 day, 1 h, 1 min and 1 s, and formats as 01:01:01.
        long days = durationInMillis / (1000 * 60 * 60 * 24);
        long hours = (durationInMillis - days * (1000 * 60 * 60 * 24))
                / (1000 * 60 * 60);
        long minutes = (durationInMillis - days * (1000 * 60 * 60 * 24) - hours
                * (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (durationInMillis - days * (1000 * 60 * 60 * 24) - hours
                * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String getMockExamName(String name) {
        // Takes the text after the last 卷. If the name has no 卷, lastIndexOf gives -1 and the
        // whole name is compared instead.
        String name2 = name.substring(name.lastIndexOf("卷") + 1);
        String name3;
        // Each listed suffix maps to its successor in the chain. Anything else, including 二十四,
        // wraps to 一. The result always starts with the fixed 模拟试题卷 prefix, whatever prefix the
        // input had.
        if (name2.equals("一")) {
            name3 = "模拟试题卷" + "二";
        } else if (name2.equals("二")) {
            name3 = "模拟试题卷" + "三";
        } else if (name2.equals("三")) {
            name3 = "模拟试题卷" + "四";
        } else if (name2.equals("四")) {
            name3 = "模拟试题卷" + "五";
        } else if (name2.equals("五")) {
            name3 = "模拟试题卷" + "六";
        } else if (name2.equals("六")) {
            name3 = "模拟试题卷" + "七";
        } else if (name2.equals("七")) {
            name3 = "模拟试题卷" + "八";
        } else if (name2.equals("八")) {
            name3 = "模拟试题卷" + "九";
        } else if (name2.equals("九")) {
            name3 = "模拟试题卷" + "十";
        } else if (name2.equals("十")) {
            name3 = "模拟试题卷" + "十一";
        } else if (name2.equals("十一")) {
            name3 = "模拟试题卷" + "十二";
        } else if (name2.equals("十二")) {
            name3 = "模拟试题卷" + "十三";
        } else if (name2.equals("十三")) {
            name3 = "模拟试题卷" + "十四";
        } else if (name2.equals("十四")) {
            name3 = "模拟试题卷" + "十五";
        } else if (name2.equals("十五")) {
            name3 = "模拟试题卷" + "十六";
        } else if (name2.equals("十六")) {
            name3 = "模拟试题卷" + "十七";
        } else if (name2.equals("十七")) {
            name3 = "模拟试题卷" + "十八";
        } else if (name2.equals("十八")) {
            name3 = "模拟试题卷" + "十九";
        } else if (name2.equals("十九")) {
            name3 = "模拟试题卷" + "二十";
        } else if (name2.equals("二十")) {
            name3 = "模拟试题卷" + "二十一";
        } else if (name2.equals("二十一")) {
            name3 = "模拟试题卷" + "二十二";
        } else if (name2.equals("二十二")) {
            name3 = "模拟试题卷" + "二十三";
        } else if (name2.equals("二十三")) {
            name3 = "模拟试题卷" + "二十四";
        } else {
            name3 = "模拟试题卷" + "一";
        }

        return name3;
    }

    /**
     * Ids appear in the set's iteration order, so a HashSet gives no fixed order. The trailing
     * comma is cut only when the set is non-empty: {3, 7} may give 3,7, and an empty set gives the
     * empty string.
     */
    public static String joinIds(Set<Integer> exerciseIds) {
        StringBuffer buffer = new StringBuffer();
        for (Integer id : exerciseIds) {
            buffer.append(id + ",");
        }
        if (exerciseIds.size() > 0) {
            return buffer.substring(0, buffer.length() - 1);
        } else {
            return buffer.toString();
        }
    }

    /**
     * Blank input and blank pieces are skipped, so "1,,2" yields {1, 2}. A piece containing spaces
     * or non-digits makes Integer.valueOf throw NumberFormatException to the caller.
     */
    public static HashSet<Integer> splitIds(String exerciseIds) {
        HashSet<Integer> ids = new HashSet<Integer>();
        if (AppUtils.isNotBlank(exerciseIds)) {
            for (String idStr : exerciseIds.split(",")) {
                if (AppUtils.isNotBlank(idStr)) {
                    Integer id = Integer.valueOf(idStr);
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    public static String getApiBaseUrl() {
        return getApiBaseUrl(true);
    }

    public static String getWebBaseUrl() {
        return getWebBaseUrl(true);
    }

    /**
     * Constants.apiBaseUrl is used as a format pattern whose placeholder receives cn or net. The
     * no-argument overload always picks cn.
     */
    public static String getApiBaseUrl(boolean isCn) {
        if (isCn) {
            return String.format(Constants.apiBaseUrl, "cn");
        } else {
            return String.format(Constants.apiBaseUrl, "net");
        }
    }

    /**
     * Same scheme as getApiBaseUrl, applied to Constants.webBaseUrl.
     */
    public static String getWebBaseUrl(boolean isCn) {
        if (isCn) {
            return String.format(Constants.webBaseUrl, "cn");
        } else {
            return String.format(Constants.webBaseUrl, "net");
        }
    }

    /**
     * Scores are stored in tenths: 120 gives 12 and 125 gives 12.5. For 1 to 9 the #.0 pattern has
     * no leading digit, so 5 formats as .5 and the added prefix makes it 0.5.
     */
    public static String formatScore(int score) {
        String result = "";
        if (score % 10 == 0) {
            result = String.valueOf(score / 10);
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            result = decimalFormat.format((double) score / 10);
            if (score < 10 && score > 0)
                result = "0" + result;
            else if (score == 0) {
                result = "0";
            }

        }

        return result;
    }

    public static void logTest(String msg) {
        String tag = "test";
        logIfDebug(tag, msg);
    }

    /**
     * Logging is enabled only when the channel string resource, lowercased, equals test.
     * MyApplication.appContext must already be set, or this call throws.
     */
    public static void logIfDebug(String tag, String msg) {
        String umengChannel = MyApplication.appContext
                .getResources().getString(
                        R.string.umeng_channel).toLowerCase();
        boolean isDebuggable = umengChannel.equals("test");
        logIfEnabled(isDebuggable, tag, msg);
    }

    /**
     * A blank tag falls back to test, and when enabled is false the message is dropped.
     */
    public static void logIfEnabled(boolean enabled, String tag, String msg) {
        if (AppUtils.isBlank(tag)) {
            tag = "test";
        }
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    /**
     * Compares against MyApplication.networkDate when it is set, and against device time
     * otherwise. Text that does not match yyyy-MM-dd HH:mm:ss is treated as already past and
     * returns true.
     */
    public static boolean isBeforeNow(String dateTime) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean after = false;
        try {
            Date now = MyApplication.networkDate == null ? Calendar.getInstance().getTime() : MyApplication.networkDate;
            after = sdf2.parse(dateTime).before(now);
        } catch (ParseException e) {
            e.printStackTrace();
            after = true;
        }
        return after;
    }

    /**
     * Returns the empty string when sourceDateStr does not parse with sourcePattern.
     */
    public static String convertDateFormat(String sourcePattern,
                                           String targetPattern, String sourceDateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(sourcePattern,
                Locale.getDefault());
        SimpleDateFormat sdf2 = new SimpleDateFormat(targetPattern,
                Locale.getDefault());
        String dateStr = "";
        try {
            Date date = sdf.parse(sourceDateStr);
            dateStr = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Same behaviour as AppUtils.showShortToast: null or empty text shows nothing.
     */
    public static void showShortToast(Context context, CharSequence s) {
        if (s != null && s.length() > 0) {
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The whole object graph must be Serializable. Otherwise writeObject throws an IOException
     * subtype and the empty string is returned.
     */
    public static String serializeToBase64(Object object) {
        String result = "";
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            byte[] data = byteArrayOutputStream.toByteArray();
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.logError("error", e.getMessage());
        }
        return result;
    }

    /**
     * Returns null for blank input or on stream, I/O or class-loading failures. Otherwise the
     * caller must cast the result to the expected type.
     */
    public static Object deserializeFromBase64(String base64Str) {
        Object newObject = null;
        try {
            if (AppUtils.isNotBlank(base64Str)) {

                byte[] base64Bytes = Base64.decode(base64Str, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                newObject = ois.readObject();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return newObject;
    }

    /**
     * Caches a drawable as a file named after its resource id plus .PNG in the image directory. An
     * existing file is reused without rewriting. Otherwise the bitmap is written, and its path is
     * returned only if the file now exists, else the empty string.
     */
    public static String saveResourceAsPng(Context context, int drawable) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawable);

        String sdCardPath = MyApplication.getImageDir();
        File file = new File(sdCardPath);

        String filename = drawable + ".PNG";
        String path;
        File folder = new File(sdCardPath);
        if (!folder.exists())//如果文件夹不存在
        {
            folder.mkdirs();//创建文件夹
        }
        File file2 = new File(file, filename);

        if (file2.exists()) {
            path = file2.getAbsolutePath();
        } else {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file2);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            path = file.getAbsolutePath() + "/" + filename;
            File file3 = new File(path);
            if (!file3.exists()) {
                path = "";
            }
        }
        return path;
    }

    /**
     * The user id returned here is the phone value held by UserSession.
     */
    public static String getUserId() {
        return UserSession.getUserPhone();
    }

    public static boolean hasSession() {
        return UserSession.isLoggedIn();
    }
}
