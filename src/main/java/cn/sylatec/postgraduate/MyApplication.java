/*
 * Sets up process-wide state when the app starts. onCreate fills in the static context, the
 * channel, the preference caches and the SSO preferences, and registers push. The static helpers
 * then derive the database, cache and image folders from appContext. Every static helper and cache
 * is null or unusable until onCreate has run.
 */
package cn.sylatec.postgraduate;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.util.AppConfigCache;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.FavoriteCache;
import cn.sylatec.postgraduate.util.RecordsCache;
import cn.sylatec.postgraduate.util.UserConfig;
import cn.sylatec.sso.v2.SsoPrefs;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

    public static Context appContext;
    public static String appChannel;
    /** Server time when known; MiscUtils.isBeforeNow falls back to the device clock. */
    public static Date networkDate;
    /**
     * Computed once from the device clock when the class loads, and not updated if the year
     * changes while the process is alive.
     */
    public static String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    public static UserConfig userConfig;
    public static AppConfigCache appConfigCache;
    /** Questions of an exam, by exam id, kept while the app runs. */
    public static Map<Integer, List<Question>> questionCache = new HashMap<>();
    public static FavoriteCache favoriteCache;
    public static RecordsCache recordsCache;
    public static SsoPrefs ssoManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the static helpers below, and code reached from the caches, read
        // appContext.
        appContext = this;
        // The channel comes from a string resource, so it is fixed for each build.
        appChannel = getString(R.string.umeng_channel);
        userConfig = new UserConfig(this);
        appConfigCache = new AppConfigCache(this);
        favoriteCache = new FavoriteCache(this);
        recordsCache = new RecordsCache(this);
        ssoManager = SsoPrefs.getInstance(this);
        MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

    public static boolean isNetworkConnected() {
        return AppUtils.isNetworkAvailable(appContext);
    }

    /** Folder of both databases; the splash unpacks the question database here. */
    public static String getDbDir() {
        // Asks for the path of the database file and keeps only its parent, which is the app's
        // database folder.
        return appContext.getDatabasePath("postgraduate.sqlite").getParent();
    }

    public static String getDbFilePath() {
        // Equals the path that getDatabasePath gives for the same file name.
        return getDbDir() + "/postgraduate.sqlite";
    }

    /** Folder for files the app makes for a moment, such as a shared picture; ends in a separator. */
    public static String getCachePath() {
        return appContext.getCacheDir().getAbsolutePath() + "/";
    }

    public static String getImageDir() {
        // The app-specific pictures folder on external storage.
        return appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }
}
