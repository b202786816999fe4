/*
 * Hands out Retrofit services for the app's server, all built from one shared Retrofit instance.
 */
package cn.sylatec.postgraduate.api;

import cn.sylatec.postgraduate.api.sync.SyncService;
import cn.sylatec.postgraduate.util.MiscUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the app's server, at MiscUtils.getApiBaseUrl().
 */
public class ApiClient {

    private static Retrofit retrofit;

    private static synchronized Retrofit getRetrofit() {
        String baseUrl = MiscUtils.getApiBaseUrl();
        // Rebuilt whenever the current base URL differs from the one in use, so a domain switch
        // takes effect on the next service request. Making the method synchronized stops
        // concurrent callers from racing the rebuild.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static ApiService getService() {
        // Returns a new service proxy on each call. A caller that keeps the proxy keeps the old
        // base URL with it.
        return getRetrofit().create(ApiService.class);
    }

    public static SyncService getSyncService() {
        return getRetrofit().create(SyncService.class);
    }
}
