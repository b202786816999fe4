package cn.sylatec.sso.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The sign-in state kept on the device.
 */
public class SsoPrefs {

    private static SsoPrefs instance;

    private final SharedPreferences prefs;
    private static String PREFS_NAME = "sso_prefs";

    private static String TOKEN_KEY = "token";
    private static String USERNAME_KEY = "username";
    private static String EMAIL_KEY = "email";
    private static String PHONE_KEY = "phone";

    public static synchronized SsoPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SsoPrefs(context.getApplicationContext());
        }
        return instance;
    }

    private SsoPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs.getString(TOKEN_KEY, "");
    }

    public String getUsername() {
        return prefs.getString(USERNAME_KEY, "");
    }

    public String getUserEmail() {
        return prefs.getString(EMAIL_KEY, "");
    }

    public String getUserPhone() {
        return prefs.getString(PHONE_KEY, "");
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isTestMode() {
        return prefs.getBoolean("test_mode", false);
    }

    public void clearUserData() {
        prefs.edit().clear().commit();
    }
}
