/*
 * Small helpers for the feedback screens: copying text to the clipboard with a toast, building a
 * local message bean stamped with the current time, converting between the two timestamp layouts
 * used here, and making random strings from a 36-character alphabet that RequestParams uses as a
 * signing nonce.
 */
package cn.sylatec.library.feedback.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sylatec.library.feedback.model.FeedbackDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.security.SecureRandom;

public class FeedbackUtils {

    /**
     * 将文本 copy 到剪切板
     * @param context context
     * @param content 内容
     */
    public static void copyToClipboard(Context context, String content) {
        // Any exception, including a missing clipboard service, is swallowed; the success toast is
        // shown only when setPrimaryClip returned normally.
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData.Item item = new ClipData.Item(content);
            ClipDescription description = new ClipDescription(content, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
            ClipData clip = new ClipData(description, item);
            clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                }
            });
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }

    }

    /**
     * 构造"模拟"消息对象
     * @param content 内容
     */
    public static FeedbackDetail.DataBean createMessage(String content) {
        // The bean is filled locally with fixed from and type values and currentTime(), so its
        // time uses the same layout that formatTime parses.
        FeedbackDetail.DataBean msg = new FeedbackDetail.DataBean();

        msg.setFrom(2);
        msg.setTime(currentTime());
        msg.setContent(content);
        msg.setType(1);

        return msg;
    }

    /**
     * 获取 "yyyy-MM-dd HH:mm:ss" 格式的当前时间
     */
    public static String currentTime() {
        // A new formatter is built on each call because SimpleDateFormat instances hold mutable
        // state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * 将 "yyyy-MM-dd HH:mm:ss" 格式的时间转为 "MM-dd HH:mm" 格式
     * @param d 需要格式化的时间
     * @return 格式化后的字符串
     */
    public static String formatTime(String d) {
        SimpleDateFormat format;
        String dateString = null;
        // Returns null for null or empty input and for text that fails to parse as yyyy-MM-dd
        // HH:mm:ss; otherwise only the year and seconds are dropped.
        if (!TextUtils.isEmpty(d)) {
            try {
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = format.parse(d);
                format = new SimpleDateFormat("MM-dd HH:mm");
                dateString = format.format(date);
            } catch (ParseException e) {
            }
        }
        return dateString;
    }

    /**
     * 生成指定长度的随机字符串
     * @param length 长度
     * @return "随机"字符串
     */
    public static String randomString(int length) {
        String alpha = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Each character is drawn uniformly from the 36 symbols; a length of 0 yields an empty
        // string, and a negative length makes the StringBuilder constructor throw.
        StringBuilder sb = new StringBuilder(length);
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            sb.append(alpha.charAt(random.nextInt(alpha.length())));
        }
        return sb.toString();
    }
}
