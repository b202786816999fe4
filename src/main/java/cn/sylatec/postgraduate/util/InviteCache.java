/*
 * Counts app opens per calendar day in a private SharedPreferences file. The last recorded day is
 * kept under DAY_KEY, and that day's count is stored as text under a key equal to the day string
 * itself. When an open falls on a new day, the previous day is moved into the string set under
 * COUNTS_KEY and its count entry is removed. Over time the set collects the distinct days on which
 * the app was opened. checkVersion wipes all of this when the app version changes.
 */
package cn.sylatec.postgraduate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class InviteCache {

    private static InviteCache instance;

    private final SharedPreferences prefs;
    private static String PREFS_NAME = "postgraduate_invite_cache";

    private static String COUNTS_KEY = "invite_counts_key";
    // 今日打开日期
    private static String DAY_KEY = "invite_day_key";
    private static String IS_SHOW_KEY = "invite_is_show";
    private static String VERSION_KEY = "invite_current_version";

    private static int maxDays = 7;
    private static boolean inviteEnabled = false;

    /**
     * Lazily creates one shared instance. Only the first caller's context is used to open the
     * preferences.
     */
    public static InviteCache getInstance(Context context) {
        if (instance == null) {
            instance = new InviteCache(context);
        }
        return instance;
    }

    public InviteCache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void recordOpen() {

        // Order matters: rotateDayKey must store today's key before incrementDayCount reads it
        // back as the count key.
        rotateDayKey();
        incrementDayCount();
    }

    /*************
     * 版本检查：升级版本的时候，机制需要重置
     *************/
    public void checkVersion(String currentVersion) {
        // On first run the saved version is empty, so any non-empty version clears the file and is
        // then saved. clearAll also erases the stored version, which is why saveVersion runs after
        // it.
        if (!getSavedVersion().equals(currentVersion)) {
            clearAll();
            saveVersion(currentVersion);
        }
    }

    private void saveVersion(String currentVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(VERSION_KEY, currentVersion);
        editor.commit();
    }

    private String getSavedVersion() {
        return prefs.getString(VERSION_KEY, "");
    }

    public void clearAll() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        prefsEditor.commit();
    }

    private String getLastDayKey() {
        return prefs.getString(DAY_KEY, "");
    }

    private void rotateDayKey() {

        String currentDayKey = getCurrentDayKey();

        logDebug("setDayKey currentDaysStr=" + currentDayKey);

        String preDayKey = getLastDayKey();

        logDebug("setDayKey preDayStr=" + preDayKey);

        // Archiving happens only when both keys are non-empty and differ. Example: the last open
        // was on day A with count 3 and the next open is on day B. A joins the open-day set, its
        // count entry is removed, DAY_KEY becomes B, and incrementDayCount then stores 1 under B.
        if (!TextUtils.isEmpty(currentDayKey)
            && !TextUtils.isEmpty(preDayKey)
            && !preDayKey.equals(currentDayKey)) {

            String preDayCount = getDayCount(preDayKey);
            logDebug("setDayKey preDayCount=" + preDayCount);
            // 之前非空，且不是今天
            // 1.记录到打开的天数
            addOpenDay(preDayKey);
            // 2.清除保存的天数
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(preDayKey);
            editor.commit();
        }

        // Written on every call, even on the same day, so DAY_KEY always holds the day of the
        // latest open.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DAY_KEY, currentDayKey);
        editor.commit();
    }

    private String getDayCount(String dayKey) {
        return prefs.getString(dayKey, "");
    }

    private void incrementDayCount() {
        SharedPreferences.Editor editor = prefs.edit();
        String countKey = getLastDayKey();
        String value = getDayCount(countKey);
        int count = 1;
        // A missing entry means the first open of that day and gives 1. Otherwise the stored
        // decimal text is parsed and increased, so 2 becomes 3.
        if (!value.equals("")) {
            count = Integer.valueOf(value) + 1;
        }
        logDebug("setCurrentDayCount count=" + count);
        editor.putString(getLastDayKey(), count + "");
        editor.commit();
    }

    private Set<String> getOpenDaySet() {
        Set<String> stringSet =  prefs.getStringSet(COUNTS_KEY, new HashSet
                <String>());
        return stringSet;
    }

    private void addOpenDay(String currentDayKey) {
        if (!TextUtils.isEmpty(currentDayKey)) {
            SharedPreferences.Editor editor = prefs.edit();
            // Copies the stored set before adding to it, so the instance returned by the
            // preferences is not modified. Adding a day that is already present leaves the set
            // unchanged.
            Set<String> stringSet = new HashSet<String>(getOpenDaySet());
            stringSet.add(currentDayKey);
            logDebug("setOpenCountSet stringSet=" + stringSet.toString());
            editor.putStringSet(COUNTS_KEY, stringSet);
            editor.commit();
        }
    }

    private String getCurrentDayKey() {
        long currentTimeMillis = System.currentTimeMillis();
        return formatDayKey(currentTimeMillis);
    }

    private static String formatDayKey(long timeInMillis) {
        return formatDate(timeInMillis, "yyyy-MM-dd");
    }

    private static String formatDate(long timeInMillis, String pattern) {
        // Uses the default locale and time zone, so day boundaries follow the device's current
        // time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return simpleDateFormat.format(calendar.getTime());
    }

    private static void logDebug(String msg) {
    }
}
