/*
 * Builds Retrofit service proxies for the three HTTP backends, each on its own freshly built
 * OkHttpClient. Every factory method reads the SsoPrefs test mode at call time. The mode picks the
 * base URL and whether full body logging is on, so changing it only affects proxies created
 * afterwards. newClientBuilder supplies the common starting client, each public method adds its
 * own interceptors, and buildRetrofit attaches Gson conversion and the RxJava call adapter.
 */
package cn.sylatec.sso.v2.network;

import android.content.Context;

import cn.sylatec.sso.v2.SsoPrefs;
import cn.sylatec.sso.v2.interceptor.CaptchaPreNeedInterceptor;
import cn.sylatec.sso.v2.interceptor.DateCheckInterceptor;
import cn.sylatec.sso.v2.interceptor.HeaderInterceptor;
import cn.sylatec.sso.v2.interceptor.LogInterceptor;
import cn.sylatec.sso.v2.interceptor.SessionInterceptor;
import cn.sylatec.sso.v2.interceptor.SignInterceptor;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {

    /**
     * OkHttp runs application interceptors in the order they are added, so the header and log
     * interceptors here run after the body logger that newClientBuilder may already have added.
     */
    public static SsoApi createSsoApi(Context context) {
        OkHttpClient.Builder builder = newClientBuilder(context);
        builder.addInterceptor(new HeaderInterceptor(context));
        builder.addInterceptor(new LogInterceptor());

        final SsoPrefs prefs = SsoPrefs.getInstance(context);
        String baseUrl = "https://sso.example/auth/";
        if (prefs.isTestMode()) {
            baseUrl = "http://sso-test.example/auth/";
        }

        Retrofit retrofit = buildRetrofit(baseUrl, builder);
        return retrofit.create(SsoApi.class);
    }

    public static AuthApi createPlainAuthApi(Context context) {
        return createAuthApi(context, null, null);
    }

    /**
     * When params is null, no signing, captcha or date interceptor is installed, and
     * createPlainAuthApi relies on that. When params is present, it goes to SignInterceptor
     * together with code. SsoRequests fills params with the same values it sends as form fields.
     */
    public static AuthApi createAuthApi(Context context, Map<String, String> params,
                                        String code) {
        String baseUrl = "https://auth.example/api/";

        final SsoPrefs prefs = SsoPrefs.getInstance(context);
        if (prefs.isTestMode()) {
            baseUrl = "http://auth-test.example/api/";
        }

        OkHttpClient.Builder builder = newClientBuilder(context);
        builder.addInterceptor(new SessionInterceptor(context));
        builder.addInterceptor(new LogInterceptor());
        if (params != null) {
            builder.addInterceptor(new SignInterceptor(context, params, code));
            builder.addInterceptor(new CaptchaPreNeedInterceptor(context));
            builder.addInterceptor(new DateCheckInterceptor(context));
        }

        Retrofit retrofit = buildRetrofit(baseUrl, builder);
        return retrofit.create(AuthApi.class);
    }

    /**
     * Gets no header, session or log interceptor, only the optional test-mode body logger; the
     * base URL is fixed regardless of test mode.
     */
    public static WechatApi createWechatApi(Context context) {
        String baseUrl = "https://api.weixin.qq.com/sns/";

        OkHttpClient.Builder builder = newClientBuilder(context);
        Retrofit retrofit = buildRetrofit(baseUrl, builder);
        return retrofit.create(WechatApi.class);
    }

    private static OkHttpClient.Builder newClientBuilder(Context context) {
        final SsoPrefs prefs = SsoPrefs.getInstance(context);
        final boolean isTestMode = prefs.isTestMode();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (isTestMode) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        return builder;
    }

    /**
     * Every base URL above ends in a slash, which Retrofit requires so that the relative paths in
     * the service interfaces resolve beneath it.
     */
    private static Retrofit buildRetrofit(String baseUrl, OkHttpClient.Builder builder) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(builder.build())
                .build();
    }
}
