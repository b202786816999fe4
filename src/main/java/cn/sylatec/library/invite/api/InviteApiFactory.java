/*
 * Builds a Retrofit client for the invite service, along with the query parameters each invite
 * call sends. createApi reads the SsoPrefs test-mode flag to choose the test or production base
 * URL. In test mode it also adds body-level logging. It then adds an interceptor that puts the
 * stored token and a Referer header on every request, and Gson converts the responses.
 * buildCommonParams collects user, app and device values into a new map, which callers pass as the
 * @QueryMap argument of InviteApi methods.
 */
package cn.sylatec.library.invite.api;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.library.device.AppInfo;
import cn.sylatec.library.invite.InviteFragment;
import cn.sylatec.sso.v2.SsoPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InviteApiFactory {

    public static InviteApi createApi(final Context context) {

        // The mode is read once per createApi call, so an api built before the flag changes keeps
        // its old base URL.
        boolean testMode = SsoPrefs.getInstance(context).isTestMode();

        String baseUrl;

        if (testMode) {
            baseUrl = "http://test-api.example/invitecenter/api/";
        } else {
            baseUrl = "https://api.example/invitecenter/api/";
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        // BODY level prints full request and response bodies, so it is attached only for the test
        // server.
        if (testMode) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(loggingInterceptor);
        }

        // Adding custom interceptors
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request originalRequest = chain.request();

                HttpUrl url = originalRequest.url();

                String scheme = url.scheme();
                String host = url.host();

                // The token is read from SsoPrefs on every request rather than when the client is
                // built, so a token saved later is picked up without a new client.
                Request.Builder requestBuilder = originalRequest.newBuilder();

                // Add custom header here
                requestBuilder.addHeader("DXY-AUTH-TOKEN", SsoPrefs.getInstance(context).getToken());
                requestBuilder.addHeader("Referer", scheme + "://" + host);

                // The original method and body are kept, so only the two headers differ from the
                // incoming request.
                requestBuilder.method(originalRequest.method(), originalRequest.body());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // The logging interceptor was added before the header interceptor, so the logged request
        // does not yet carry the token and Referer.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientBuilder.build())
                .build();
        return retrofit.create(InviteApi.class);

    }

    /**
     * 构建通用参数 eg.用户名、版本号
     */
    public static Map<String, String> buildCommonParams(Context context) {

        final SsoPrefs prefs = SsoPrefs.getInstance(context);

        final Map<String, String> params = new HashMap<>();
        // When nobody is logged in, the "u" key is left out entirely rather than sent empty.
        if (prefs.isLoggedIn()) {
            params.put("u", prefs.getUsername());
        }
        params.put("ac", AppInfo.getMetaDataAppCode(context));
        params.put("mc", AppInfo.getAppCode(context));
        params.put("vs", AppInfo.getOsVersion());
        params.put("vc", AppInfo.getVersionName(context));
        params.put("hardName", AppInfo.getDeviceModel());
        params.put("deviceName", "");
        params.put("bv", "2013");
        // The static InviteFragment.appSid is read at call time, and s_sid is added only when it
        // is non-empty.
        if (!TextUtils.isEmpty(InviteFragment.appSid)) {
            params.put("s_sid", InviteFragment.appSid);
        }
        return params;

    }


}
