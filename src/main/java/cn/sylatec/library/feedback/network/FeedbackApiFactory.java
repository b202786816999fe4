/*
 * Builds the Retrofit service for the feedback center. The base URL is picked once from SsoPrefs'
 * test mode when create runs. An OkHttp interceptor copies RequestParams.authHeaders() onto every
 * outgoing request, so header changes take effect without rebuilding the service. Each call to
 * create builds a new client and a new service.
 */
package cn.sylatec.library.feedback.network;

import android.content.Context;

import cn.sylatec.library.feedback.util.RequestParams;
import cn.sylatec.sso.v2.SsoPrefs;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeedbackApiFactory {

    /**
     * The base URL follows SsoPrefs' test mode at creation; the auth header is read per request.
     */
    static FeedbackApi create(Context context) {
        String baseUrl;
        if (SsoPrefs.getInstance(context).isTestMode()) {
            baseUrl = "http://test-api.example/feedbackcenter/api/";
        } else {
            baseUrl = "https://api.example/feedbackcenter/api/";
        }

        // The interceptor is the only place headers are added, so every call made through this
        // service carries them.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                for (Map.Entry<String, String> header : RequestParams.authHeaders().entrySet()) {
                    // header() replaces any header of the same name already on the request instead
                    // of adding a second one.
                    requestBuilder.header(header.getKey(), header.getValue());
                }
                return chain.proceed(requestBuilder.build());
            }
        }).build();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(FeedbackApi.class);
    }
}
