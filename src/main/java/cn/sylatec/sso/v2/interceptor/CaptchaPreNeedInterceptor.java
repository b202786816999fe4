/*
 * Reads the captcha_api_pre_need header from each response and stores it in SsoPrefs as the
 * captcha-required flag, then returns the response unchanged.
 */
package cn.sylatec.sso.v2.interceptor;

import android.content.Context;

import cn.sylatec.sso.v2.SsoPrefs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class CaptchaPreNeedInterceptor implements Interceptor {

    private Context context;

    public CaptchaPreNeedInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String captchaPreNeed = response.header("captcha_api_pre_need");
        // If the header is absent, the stored flag stays as it was. Any value other than "true"
        // (case-insensitive) stores false.
        if (captchaPreNeed != null) {
            SsoPrefs.getInstance(context).setCaptchaRequired(Boolean.parseBoolean(captchaPreNeed));
        }
        return response;
    }
}
