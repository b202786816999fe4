/*
 * Static helpers that report facts about the app and the device: a per-device code, the code from
 * manifest meta-data, the version name, and OS and model strings. getAppCode picks one of two
 * DeviceIdManager lookups by package name, caches the result in a static field for the process,
 * and cuts it to 32 characters.
 */
package cn.sylatec.library.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sylatec.library.device.id.DeviceIdManager;

public class AppInfo {

    private static final String TAG = AppInfo.class.getSimpleName();

    /**
     * Filled by the first getAppCode call and reused afterwards. It is stored untruncated, so
     * truncateAndSave runs on every call.
     */
    private static String cachedAppCode;


    private AppInfo() {
    }

    /**
     * 获取设备唯一标识AppCode，超过32位时截断为32位。
     *
     * @return app code
     */
    public static String getAppCode(Context context) {
        String appCode;
        String appPackage = context.getPackageName();
        if (!TextUtils.isEmpty(cachedAppCode)) {
            appCode = truncateAndSave(context, cachedAppCode);
        } else {
            // Three fixed package names take the id kept in system settings; every other package
            // walks the file caches.
            if (!TextUtils.isEmpty(appPackage)
                    && (appPackage.equals("cn.sylatec.inderal")
                    || appPackage.equals("cn.sylatec.postgraduate") || appPackage
                    .equals("cn.sylatec.keflex"))) {
                // 这些包名的app使用系统设置中缓存的设备ID
                cachedAppCode = DeviceIdManager.getDeviceId(context);
            } else {
                // 其余app按文件缓存的优先级获取设备ID
                cachedAppCode = DeviceIdManager.resolveDeviceId(context);
            }
            appCode = truncateAndSave(context, cachedAppCode);
        }
        return appCode;
    }

    private static String truncateAndSave(Context context, String id) {
        String appCode = id;
        // Only ids longer than 32 characters are cut and written back. A 36-character id keeps its
        // first 32 characters and that value is persisted on a background thread; an id of 32 or
        // fewer passes through with no write.
        if (!TextUtils.isEmpty(appCode) && appCode.length() > 32) {
            appCode = appCode.substring(0, 32);
            DeviceIdManager.persistIdAsync(context, appCode);
        }
        return appCode;
    }

    /**
     * 获取配置在manifest meta_data的 AppCode
     *
     * @param context 上下文
     * @return 配置的 AppCode
     */
    public static String getMetaDataAppCode(Context context) {
        String appCode = "";
        if (context != null) {
            try {
                ApplicationInfo metaDataInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = metaDataInfo.metaData;
                if (bundle != null) {
                    // getString returns null when the key is absent, so the result can be null as
                    // well as empty.
                    appCode = bundle.getString("dxy_app_code");
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return appCode;
    }

    public static String getVersionName(Context context) {
        String str = "";
        try {
            str = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            // A missing version name becomes an empty string, as does any lookup failure below.
            if (str == null || str.length() <= 0) {
                str = "";
            }
        } catch (Exception e1) {
            str = "";
        }
        return str;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        String osvision = Build.VERSION.RELEASE;
        return TextUtils.isEmpty(osvision) ? "unknow" : osvision;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

}
