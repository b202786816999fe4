/*
 * Wraps a private SharedPreferences file holding the user's data version, activation code and
 * expiry, update flags, trial count and exam state. Every setter commits synchronously.
 * isActivated combines the code and expiry. clear wipes everything except the trial count.
 */
package cn.sylatec.postgraduate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in user's settings and activation state.
 */
public class UserConfig {

    private final SharedPreferences prefs;
    private static String PREFS_NAME = "postgraduate_user_config";

    private static String DATA_VERSION_KEY = "data_version";
    private static String ACTIVE_CODE_KEY = "active_code";
    private static String EXPIRE_DATE_KEY = "expire_date";
    private static String CAN_UPDATE_KEY = "can_update";
    private static String UPDATE_PAY_KEY = "update_pay";
    private static String DEVICE_MESSAGE_SHOWN_KEY = "device_message_shown";
    private static String LAST_INIT_TIME_KEY = "last_init_time";
    private static String FIRST_EXAM_KEY = "first_exam";
    private static String TRY_COUNT_KEY = "try_count";
    private static String PART_INDEX_KEY = "part_index";

    public UserConfig(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getDataVersion() {
        // 0 when no version has been stored yet.
        return prefs.getInt(DATA_VERSION_KEY, 0);
    }

    /** Activated while the code the server granted has not expired. */
    public boolean isActivated() {
        // Needs both a non-empty code and an expiry that MiscUtils.isBeforeNow does not report as
        // past.
        return !TextUtils.isEmpty(getActiveCode()) && !MiscUtils.isBeforeNow(getExpireDate());
    }

    public String getActiveCode() {
        return prefs.getString(ACTIVE_CODE_KEY, "");
    }

    public void setActiveCode(String activeCode) {
        prefs.edit().putString(ACTIVE_CODE_KEY, activeCode).commit();
    }

    /** yyyy-MM-dd HH:mm:ss */
    public String getExpireDate() {
        return prefs.getString(EXPIRE_DATE_KEY, "");
    }

    public void setExpireDate(String expireDate) {
        prefs.edit().putString(EXPIRE_DATE_KEY, expireDate).commit();
    }

    public boolean canUpdate() {
        return prefs.getBoolean(CAN_UPDATE_KEY, false);
    }

    public void setCanUpdate(boolean canUpdate) {
        prefs.edit().putBoolean(CAN_UPDATE_KEY, canUpdate).commit();
    }

    public void setUpdatePay(boolean updatePay) {
        prefs.edit().putBoolean(UPDATE_PAY_KEY, updatePay).commit();
    }

    public boolean shouldShowDeviceMessage() {
        // The flag defaults to false, so the message shows until markDeviceMessageShown is called.
        return !prefs.getBoolean(DEVICE_MESSAGE_SHOWN_KEY, false);
    }

    public void markDeviceMessageShown() {
        prefs.edit().putBoolean(DEVICE_MESSAGE_SHOWN_KEY, true).commit();
    }

    public void setLastInitTime(long time) {
        prefs.edit().putLong(LAST_INIT_TIME_KEY, time).commit();
    }

    /** An activated user's first paper is drawn again once. */
    public boolean isFirstExam() {
        // Defaults to true until setFirstExam(false) is stored.
        return prefs.getBoolean(FIRST_EXAM_KEY, true);
    }

    public void setFirstExam(boolean firstExam) {
        prefs.edit().putBoolean(FIRST_EXAM_KEY, firstExam).commit();
    }

    /** Papers finished on trial, without activation. */
    public int getTryCount() {
        return prefs.getInt(TRY_COUNT_KEY, 0);
    }

    public void setTryCount(int count) {
        prefs.edit().putInt(TRY_COUNT_KEY, count).commit();
    }

    public void setPartIndex(int index) {
        prefs.edit().putInt(PART_INDEX_KEY, index).commit();
    }

    /** Clears the user's settings; the trial's try count stays. */
    public void clear() {
        int tryCount = getTryCount();
        // An editor applies clear before any puts in the same commit, so the try count read above
        // is written back after the wipe.
        prefs.edit().clear().putInt(TRY_COUNT_KEY, tryCount).commit();
    }
}
