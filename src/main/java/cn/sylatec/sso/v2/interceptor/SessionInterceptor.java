/*
 * Sends one stored session cookie with every request and replaces it whenever a response sets a
 * new one. The cookie lives in the private preferences file sso_session, so it survives restarts
 * and is shared by every client that adds this interceptor.
 */
package cn.sylatec.sso.v2.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the auth server's session cookie, so a captcha and the request that answers it share one
 * session across clients.
 */
public final class SessionInterceptor implements Interceptor {

    private final SharedPreferences prefs;

    public SessionInterceptor(Context context) {
        prefs = context.getSharedPreferences("sso_session", Context.MODE_PRIVATE);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String cookie = prefs.getString("cookie", null);
        if (cookie != null) {
            request = request.newBuilder().header("Cookie", cookie).build();
        }
        Response response = chain.proceed(request);
        String setCookie = response.header("Set-Cookie");
        if (setCookie != null) {
            // Only the name=value part is kept, so "SID=abc; Path=/; HttpOnly" becomes "SID=abc".
            // commit writes it before the response is returned, so the next request already
            // carries it.
            prefs.edit().putString("cookie", setCookie.split(";")[0]).commit();
        }
        return response;
    }
}
