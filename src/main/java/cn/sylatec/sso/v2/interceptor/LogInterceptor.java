/*
 * Times each request through the rest of the chain and writes one debug line under the tag SSO,
 * such as "POST <url> 200 84ms".
 */
package cn.sylatec.sso.v2.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call's method, URL, status and time.
 */
public final class LogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        // The time covers the chain until the response comes back from proceed. If proceed throws,
        // nothing is logged.
        Response response = chain.proceed(request);
        Log.d("SSO", request.method() + " " + request.url() + " " + response.code() + " "
                + (System.currentTimeMillis() - start) + "ms");
        return response;
    }
}
