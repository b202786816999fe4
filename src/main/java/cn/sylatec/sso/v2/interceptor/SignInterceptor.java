/*
 * On each request, sets the headers that RequestSigner builds from the constructor's parameters
 * and code, then lets the request continue down the chain.
 */
package cn.sylatec.sso.v2.interceptor;

import android.content.Context;

import cn.sylatec.sso.v2.network.RequestSigner;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the signature headers of the given parameters, and the captcha code when there is one.
 */
public final class SignInterceptor implements Interceptor {

    private Context context;
    private Map<String, String> params;
    private String code;

    public SignInterceptor(Context context, Map<String, String> params, String code) {
        this.context = context;
        this.params = params;
        this.code = code;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // The headers are rebuilt for every request from the params given at construction, not
        // from the request itself. header() overwrites any header of the same name already
        // present.
        for (Map.Entry<String, String> header : new RequestSigner(context, params).buildHeaders(code).entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}
