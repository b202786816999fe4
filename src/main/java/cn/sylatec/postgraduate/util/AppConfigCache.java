package cn.sylatec.postgraduate.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings and state of the app that do not depend on the user.
 */
public class AppConfigCache {

    private final SharedPreferences prefs;
    private static String PREFS_NAME = "postgraduate_app_config";

    private static String QUESTION_CACHE_KEY = "question_cache_";
    private static String EXAM_REFRESH_KEY = "exam_refresh";
    private static String SYNC_TIMESTAMP_KEY = "sync_timestamp";
    private static String PICTURE_PATH_KEY = "startup_picture_path";
    private static String PICTURE_URL_KEY = "startup_picture_url";
    private static String UPDATE_ACCEPTED_KEY = "update_accepted";
    private static String UPDATE_DECLINED_KEY = "update_declined_time";
    private static String LAST_UPDATE_TIME_KEY = "last_update_time";
    private static String UPDATE_TIMESTAMP_KEY = "update_timestamp";

    public AppConfigCache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Ids of the questions seen on a page type, comma-joined; never null. */
    public String getIdsForPage(int pageType) {
        return prefs.getString(QUESTION_CACHE_KEY + pageType, "");
    }

    public boolean needsExamRefresh() {
        return prefs.getBoolean(EXAM_REFRESH_KEY, true);
    }

    public void setNeedsExamRefresh(boolean refresh) {
        prefs.edit().putBoolean(EXAM_REFRESH_KEY, refresh).commit();
    }

    public long getSyncTimestamp() {
        return prefs.getLong(SYNC_TIMESTAMP_KEY, 0);
    }

    public void setSyncTimestamp(long timestamp) {
        prefs.edit().putLong(SYNC_TIMESTAMP_KEY, timestamp).commit();
    }

    public void saveStartUpPicture(String picPath, String picUrl) {
        prefs.edit().putString(PICTURE_PATH_KEY, picPath).putString(PICTURE_URL_KEY, picUrl).commit();
    }

    public boolean isUpdateAccepted() {
        return prefs.getBoolean(UPDATE_ACCEPTED_KEY, true);
    }

    public void setUpdateAccepted(boolean accepted) {
        prefs.edit().putBoolean(UPDATE_ACCEPTED_KEY, accepted).commit();
    }

    /** When the user last declined a question-bank update. */
    public long getLastUpdateTime() {
        return prefs.getLong(UPDATE_DECLINED_KEY, 0);
    }

    public void setLastUpdateTime(long time) {
        prefs.edit().putLong(UPDATE_DECLINED_KEY, time).commit();
    }

    /** The server's time of the last question-bank update received; sent when checking. */
    public void setLastUpdateTime(String time) {
        prefs.edit().putString(LAST_UPDATE_TIME_KEY, time).commit();
    }

    public String getCheckTimestamp() {
        return prefs.getString(LAST_UPDATE_TIME_KEY, "");
    }

    public String getUpdateTimestamp() {
        return prefs.getString(UPDATE_TIMESTAMP_KEY, "");
    }

    public void setUpdateTimestamp(String timestamp) {
        prefs.edit().putString(UPDATE_TIMESTAMP_KEY, timestamp).commit();
    }
}
