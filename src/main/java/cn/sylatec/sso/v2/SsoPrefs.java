/*
 * Process-wide holder of the sign-in state in the sso_prefs file: token, username, email, phone,
 * app uid and the captcha flag. It also holds the app and WeChat credentials read once from
 * resources. The test-mode switch lives in the default preferences, so clearUserData leaves it.
 * getInstance returns one object per application context.
 */
package cn.sylatec.sso.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.sylatec.sso.v2.model.SSODoctorUserBean;
import cn.sylatec.sso.v2.model.SSORegBean;
import cn.sylatec.sso.v2.model.SSOUserBean;

/**
 * The sign-in state kept on the device.
 */
public class SsoPrefs {

    /**
     * Shared instance, replaced whenever a different application context asks for it.
     */
    private static SsoPrefs instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    // 设置（测试环境开关）放在应用的默认设置里，退出登录不清除
    private final SharedPreferences settings;
    private final String appId;
    private final String appSecret;
    /** 微信开放平台的 AppID 与 AppSecret */
    public final String wechatAppId;
    public final String wechatAppSecret;
    private static String PREFS_NAME = "sso_prefs";

    private static String TOKEN_KEY = "token";
    private static String USERNAME_KEY = "username";
    private static String EMAIL_KEY = "email";
    private static String PHONE_KEY = "phone";
    private static String APPUID_KEY = "appuid";
    private static String CAPTCHA_KEY = "captcha_pre_need";
    private static String TEST_MODE_KEY = "sso_test_mode";

    public static synchronized SsoPrefs getInstance(Context context) {
        // 每个 Application 一份
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SsoPrefs(context.getApplicationContext());
        }
        return instance;
    }

    private SsoPrefs(Context context) {
        appContext = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default preferences file is separate from sso_prefs, so clearing the user leaves the
        // settings in it.
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        appId = context.getString(R.string.sso_app_id);
        appSecret = context.getString(R.string.sso_app_secret);
        wechatAppId = context.getString(R.string.sso_wechat_app_id);
        wechatAppSecret = context.getString(R.string.sso_wechat_app_secret);
    }

    public boolean isTestMode() {
        return settings.getBoolean(TEST_MODE_KEY, false);
    }

    /** 服务器要求登录、发短信前先填图形验证码 */
    public boolean isCaptchaRequired() {
        return prefs.getBoolean(CAPTCHA_KEY, false);
    }

    public void setCaptchaRequired(boolean required) {
        prefs.edit().putBoolean(CAPTCHA_KEY, required).commit();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getDeviceName() {
        // The hardware model string from Build.MODEL.
        return Build.MODEL;
    }

    public void updateFromUser(SSOUserBean user) {
        // Saves all four fields in one commit.
        saveUser(user.token, user.username, user.email, user.phone);
    }

    public void updateFromReg(SSORegBean reg) {
        // A registration has no email. Putting null removes the key, so getUserEmail then returns
        // "".
        saveUser(reg.token, reg.username, null, reg.phone);
    }

    public void updateFromDoctor(SSODoctorUserBean doctor) {
        // Writes only the app uid and leaves the user fields untouched.
        prefs.edit().putString(APPUID_KEY, doctor.appuid).commit();
    }

    private void saveUser(String token, String username, String email, String phone) {
        prefs.edit().putString(TOKEN_KEY, token).putString(USERNAME_KEY, username)
                .putString(EMAIL_KEY, email).putString(PHONE_KEY, phone).commit();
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
        // Signed in means a non-empty stored token; clearUserData or a save with a null token ends
        // it.
        return !TextUtils.isEmpty(getToken());
    }

    public void clearUserData() {
        // Empties sso_prefs, including the captcha flag and app uid; the default-preferences
        // settings remain.
        prefs.edit().clear().commit();
    }
}
