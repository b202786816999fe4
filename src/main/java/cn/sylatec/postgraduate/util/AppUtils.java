/*
 * Static helpers used across the app. They cover org.json readers that fall back to defaults
 * instead of throwing, text blank checks, toasts, a progress dialog, error logging, and queries
 * for network state and the app version name. Every JSON reader follows one pattern: check for
 * null and key presence, read the value, and return the default on any exception. AesUtils and
 * MiscUtils call isBlank as their common empty-text test, so its treatment of the word null
 * affects those callers too.
 */
package cn.sylatec.postgraduate.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Returns null rather than throwing when the array is null, the index is outside 0..length-1,
     * or the element at that index is not a JSON object.
     */
    public static JSONObject optJsonObject(JSONArray items, int index) {
        JSONObject item = null;
        if (items != null && index >= 0 && index < items.length()) {
            try {
                item = items.getJSONObject(index);
            } catch (JSONException e) {
            }
        }
        return item;
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    /**
     * A present value is trimmed, and stored text equal to null becomes the empty string rather
     * than defaultValue. A missing key, a null json or any read failure yields defaultValue.
     * Example: {"a":" x "} gives x for key a.
     */
    public static String getString(JSONObject json, String key,
                                   String defaultValue) {
        String str = defaultValue;
        try {
            if (json != null && json.has(key)) {
                str = json.getString(key).trim();
                if (str.equals("null")) {
                    str = "";
                }
            }

        } catch (Exception e) {
            str = defaultValue;
        }
        return str;
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    /**
     * A missing key, or a value org.json cannot read as an int, returns defaultValue because the
     * catch absorbs the exception.
     */
    public static int getInt(JSONObject json, String key, int defaultValue) {
        int value = defaultValue;
        try {
            if (json != null && json.has(key)) {
                value = json.getInt(key);
            }
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    public static Long getLong(JSONObject json, String key) {
        return getLong(json, key, 0L);
    }

    /**
     * Returns a boxed Long, so the result can be null only when the caller passes a null
     * defaultValue.
     */
    public static Long getLong(JSONObject json, String key,
                               Long defaultValue) {
        Long value = defaultValue;
        try {
            if (json != null && json.has(key)) {
                value = json.getLong(key);
            }
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    public static boolean getBoolean(JSONObject json, String key,
                                     boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (json != null && json.has(key)) {
                value = json.getBoolean(key);
            }
        } catch (Exception e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Never returns null. A missing key, a null json or a value that is not an array all give a
     * new empty JSONArray. The failure case also logs the whole object under the tag test.
     */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        try {
            if (json != null && json.has(key)) {
                return json.getJSONArray(key);
            }
        } catch (Exception e) {
            AppUtils.logError("test", json.toString());
            return new JSONArray();
        }

        return new JSONArray();
    }


    /**
     * Text is blank when it is null, empty after trimming, or equal to the word null after
     * trimming. So " null " counts as blank and "nullx" does not.
     */
    public static boolean isBlank(final String str) {
        if (str == null
                || str.trim().length() == 0
                || str.trim().equals("null")) {
            return true;
        }

        return false;
    }

    public static boolean isNotBlank(final String str) {
        return !isBlank(str);
    }

    /**
     * Null or empty text shows nothing, so callers may pass an unchecked message.
     */
    public static void showLongToast(Context context, CharSequence s) {
        if (s != null && s.length() > 0) {
            Toast.makeText(context, s, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShortToast(Context context, CharSequence s) {
        if (s != null && s.length() > 0) {
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
        }
    }

    public static ProgressDialog showProgressDialog(final Activity activity) {
        return showProgressDialog(activity, "  请稍候...");
    }

    /**
     * The dialog is shown on the outermost of up to two parent activities, so an activity embedded
     * in a parent still gets a visible dialog. Nesting deeper than two levels is not followed.
     */
    public static ProgressDialog showProgressDialog(final Activity activity,
                                                    final String message) {
        Activity dialogContext = activity;
        if (activity.getParent() != null) {
            dialogContext = activity.getParent();
            if (dialogContext.getParent() != null) {
                dialogContext = dialogContext.getParent();
            }
        }
        ProgressDialog progress = ProgressDialog.show(dialogContext,
                "", message);
        Window window = progress.getWindow();
        window.setGravity(Gravity.CENTER);

        // Cancelling only dismisses the dialog and shows a toast. Nothing here stops the caller's
        // ongoing work.
        progress.setCancelable(true);
        final Activity cancelActivity = dialogContext;
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                showShortToast(cancelActivity,
                        "自动转入后台加载");
            }
        });
        return progress;
    }


    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logTestError(String msg) {
        Log.e("test", msg);
    }

    /**
     * 检查当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Any exception leaves the result false, just as it is when there is no active network or
        // the network is not available.
        boolean isNetworkAvailable = false;
        try {
            // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取网络连接管理的对象
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                isNetworkAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkAvailable;
    }

    /**
     * 获取应用的版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;
            // This test is the same as isBlank, so a missing version name or the text null both
            // become the empty string. NameNotFoundException also leaves the empty string.
            if (!AppUtils.isNotBlank(versionName)) {
                versionName = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
