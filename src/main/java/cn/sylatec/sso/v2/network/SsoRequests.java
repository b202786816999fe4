/*
 * Builds the individual auth calls, each on a new AuthApi from ApiFactory. Every signed request
 * first fills a params map with the same values it sends as form fields and hands that map to
 * createAuthApi. The returned Call has not been sent yet.
 */
package cn.sylatec.sso.v2.network;

import android.content.Context;

import cn.sylatec.library.device.AppInfo;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.model.SSOPasswordBean;
import cn.sylatec.sso.v2.model.SSORegBean;
import cn.sylatec.sso.v2.model.SSOUserBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class SsoRequests {

    public static Call<SSOUserBean> loginRequest(final Context context, String account,
                                                  String password, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("u", account);
        params.put("p", password);
        AuthApi api = ApiFactory.createAuthApi(context, params, code);
        // The third argument, from getAppCode, fills the mc field, and the fourth, from
        // getMetaDataAppCode, fills ac.
        return api.loginWithPassword(account, password,
                AppInfo.getAppCode(context), AppInfo.getMetaDataAppCode(context));
    }

    public static Call<SSORegBean> registerRequest(Context context, String phone, String key, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("key", key);
        params.put("password", password);
        final AuthApi api = ApiFactory.createAuthApi(context, params, null);
        return api.setRegPassword(phone, key, password, AppInfo.getMetaDataAppCode(context));
    }

    /**
     * code here is the SMS code and is signed as a param, while the captcha code argument to
     * createAuthApi is null.
     */
    public static Call<SSOBaseBean> verifyRegCode(Context context, String phone, String code, String key) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("key", key);
        String channel = AppInfo.getMetaDataAppCode(context);
        final AuthApi api = ApiFactory.createAuthApi(context, params, null);
        return api.verifyRegCodeStep(code, key, phone, channel);
    }

    /**
     * code here is the captcha code, passed to createAuthApi rather than signed; only phone goes
     * into params.
     */
    public static Call<SSOBaseBean> sendRegCode(Context context, String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        String channel = AppInfo.getMetaDataAppCode(context);
        final AuthApi api = ApiFactory.createAuthApi(context, params, code);
        return api.startPhoneRegistration(phone, channel);
    }

    /**
     * Uses the plain API, so no params are signed and no signing, captcha or date interceptor
     * runs.
     */
    public static Call<SSOPasswordBean> fetchPassword(Context context, String account) {
        final String ac = AppInfo.getMetaDataAppCode(context);
        final AuthApi api = ApiFactory.createPlainAuthApi(context);
        return api.requestPasswordInfo(account, ac);
    }
}
