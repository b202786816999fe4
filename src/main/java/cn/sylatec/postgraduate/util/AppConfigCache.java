/*
 * Wraps one private SharedPreferences file with typed getters and setters for app-wide values.
 * These cover question-cache ids, refresh and sync flags, the start-up picture, update checks,
 * news pages, guide and UI flags, and an exam position. Every setter writes with commit, so the
 * value is on disk when the call returns and the calling thread waits for the write. Keys that
 * take a page or kind number append it to a prefix, giving one entry per number.
 */
package cn.sylatec.postgraduate.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sylatec.postgraduate.api.model.NewsItem;
import cn.sylatec.postgraduate.api.model.StartUpBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Settings and state of the app that do not depend on the user.
 */
public class AppConfigCache {

    private final SharedPreferences prefs;
    private static String PREFS_NAME = "postgraduate_app_config";

    /**
     * Suffixed with the page type; for example, page type 3 uses question_cache_3.
     */
    private static String QUESTION_CACHE_KEY = "question_cache_";
    private static String EXAM_REFRESH_KEY = "exam_refresh";
    private static String SYNC_TIMESTAMP_KEY = "sync_timestamp";
    private static String PICTURE_PATH_KEY = "startup_picture_path";
    private static String PICTURE_URL_KEY = "startup_picture_url";
    private static String UPDATE_ACCEPTED_KEY = "update_accepted";
    private static String UPDATE_DECLINED_KEY = "update_declined_time";
    private static String LAST_UPDATE_TIME_KEY = "last_update_time";
    private static String UPDATE_TIMESTAMP_KEY = "update_timestamp";
    private static String PICTURE_DISABLED_KEY = "startup_picture_disabled";
    private static String NEWS_KEY = "news_page_";
    private static String HOME_GUIDE_SHOWN_KEY = "home_guide_shown";
    private static String NEW_ICON_KEY = "new_icon_";
    private static String NIGHT_MODE_KEY = "night_mode";
    private static String SHOW_ANSWER_NEXT_KEY = "show_answer_next";
    private static String ANSWERED_COUNT_KEY = "answered_count";
    private static String POSITION_KEY = "exam_position";

    public AppConfigCache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Ids of the questions seen on a page type, comma-joined; never null. */
    public String getIdsForPage(int pageType) {
        return prefs.getString(QUESTION_CACHE_KEY + pageType, "");
    }

    public boolean needsExamRefresh() {
        // Defaults to true, so a fresh install asks for an exam refresh until the flag is set to
        // false.
        return prefs.getBoolean(EXAM_REFRESH_KEY, true);
    }

    public void setNeedsExamRefresh(boolean refresh) {
        prefs.edit().putBoolean(EXAM_REFRESH_KEY, refresh).commit();
    }

    public long getSyncTimestamp() {
        // 0 until the first sync stores a timestamp.
        return prefs.getLong(SYNC_TIMESTAMP_KEY, 0);
    }

    public void setSyncTimestamp(long timestamp) {
        prefs.edit().putLong(SYNC_TIMESTAMP_KEY, timestamp).commit();
    }

    public void saveStartUpPicture(String picPath, String picUrl) {
        // Path and URL are written in a single commit, so one is never saved without the other.
        prefs.edit().putString(PICTURE_PATH_KEY, picPath).putString(PICTURE_URL_KEY, picUrl).commit();
    }

    public boolean isUpdateAccepted() {
        // Defaults to true when nothing has been stored.
        return prefs.getBoolean(UPDATE_ACCEPTED_KEY, true);
    }

    public void setUpdateAccepted(boolean accepted) {
        prefs.edit().putBoolean(UPDATE_ACCEPTED_KEY, accepted).commit();
    }

    /** When the user last declined a question-bank update. */
    public long getLastUpdateTime() {
        // The long overload reads and writes update_declined_time. It never sees what
        // setLastUpdateTime(String) stores under last_update_time.
        return prefs.getLong(UPDATE_DECLINED_KEY, 0);
    }

    public void setLastUpdateTime(long time) {
        prefs.edit().putLong(UPDATE_DECLINED_KEY, time).commit();
    }

    /** The server's time of the last question-bank update received; sent when checking. */
    public void setLastUpdateTime(String time) {
        // Stored under a different key from the long overload; getCheckTimestamp reads it back,
        // and gives "" when it was never set.
        prefs.edit().putString(LAST_UPDATE_TIME_KEY, time).commit();
    }

    public String getCheckTimestamp() {
        return prefs.getString(LAST_UPDATE_TIME_KEY, "");
    }

    public String getUpdateTimestamp() {
        // Returns "" until setUpdateTimestamp stores a value.
        return prefs.getString(UPDATE_TIMESTAMP_KEY, "");
    }

    public void setUpdateTimestamp(String timestamp) {
        prefs.edit().putString(UPDATE_TIMESTAMP_KEY, timestamp).commit();
    }

    /** Null when no start-up picture was ever received. */
    public StartUpBean.PictureUrlBean getStartUpPicture() {
        // Only the path key decides. Saving a null path removes that key, as putString with null
        // does, and this method then returns null.
        if (!prefs.contains(PICTURE_PATH_KEY)) {
            return null;
        }
        StartUpBean.PictureUrlBean bean = new StartUpBean.PictureUrlBean();
        bean.picPath = prefs.getString(PICTURE_PATH_KEY, "");
        // The URL may be "" even when a path exists.
        bean.picUrl = prefs.getString(PICTURE_URL_KEY, "");
        return bean;
    }

    public boolean isStartUpPictureDisabled() {
        return prefs.getBoolean(PICTURE_DISABLED_KEY, false);
    }

    public void setStartUpPictureDisabled(boolean disabled) {
        prefs.edit().putBoolean(PICTURE_DISABLED_KEY, disabled).commit();
    }

    /** The news of a page as last loaded; null when that page was never loaded. */
    public List<NewsItem> getNews(int page) {
        // Each page number is its own entry; for example, page 2 uses news_page_2.
        String json = prefs.getString(NEWS_KEY + page, null);
        // A new Gson is made on every call. The TypeToken keeps NewsItem as the element type, so
        // the list is not read back as generic maps.
        return json == null ? null : new Gson().<List<NewsItem>>fromJson(json, new TypeToken<List<NewsItem>>() {
        }.getType());
    }

    public void putNews(int page, List<NewsItem> news) {
        // A null list is stored as the JSON text null, which getNews reads back as null.
        prefs.edit().putString(NEWS_KEY + page, new Gson().toJson(news)).commit();
    }

    public boolean isHomeGuidePending() {
        // Inverted: the guide is pending until markHomeGuideShown stores true.
        return !prefs.getBoolean(HOME_GUIDE_SHOWN_KEY, false);
    }

    public void markHomeGuideShown() {
        prefs.edit().putBoolean(HOME_GUIDE_SHOWN_KEY, true).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Raw access to the same file, so a caller's key can read or overwrite any of the named
        // entries above.
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean isNewIconVisible(int kind, boolean defaultValue) {
        // One flag per kind, with the caller choosing the default.
        return prefs.getBoolean(NEW_ICON_KEY + kind, defaultValue);
    }

    public void setNewIconVisible(int kind, boolean visible) {
        prefs.edit().putBoolean(NEW_ICON_KEY + kind, visible).commit();
    }

    public boolean isNightMode() {
        return prefs.getBoolean(NIGHT_MODE_KEY, false);
    }

    public void setNightMode(boolean nightMode) {
        prefs.edit().putBoolean(NIGHT_MODE_KEY, nightMode).commit();
    }

    /** Whether a question page moves on to the next question once answered. */
    public boolean isShowAnswerNext() {
        return prefs.getBoolean(SHOW_ANSWER_NEXT_KEY, false);
    }

    public void setShowAnswerNext(boolean showAnswerNext) {
        prefs.edit().putBoolean(SHOW_ANSWER_NEXT_KEY, showAnswerNext).commit();
    }

    public void setAnsweredCount(int count) {
        // Stored under a single key, overwriting the previous count.
        prefs.edit().putInt(ANSWERED_COUNT_KEY, count).commit();
    }

    public void saveQuestionCache(int pageType, String ids) {
        // Overwrites the ids stored for that page type.
        prefs.edit().putString(QUESTION_CACHE_KEY + pageType, ids).commit();
    }

    /** The question an exam page was left at. */
    public int getPosition() {
        // A single entry shared by all exams, and 0 until it is first saved.
        return prefs.getInt(POSITION_KEY, 0);
    }

    public void savePosition(int position) {
        prefs.edit().putInt(POSITION_KEY, position).commit();
    }
}
