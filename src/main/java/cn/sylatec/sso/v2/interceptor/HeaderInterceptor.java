/*
 * Rebuilds every outgoing request with app and device identification headers, then hands the new
 * request down the chain. The headers carry the version, app codes, device model, OS name and
 * version, manufacturer, and the device name stored in SsoPrefs.
 */
package cn.sylatec.sso.v2.interceptor;

import android.content.Context;
import android.os.Build;

import cn.sylatec.library.device.AppInfo;
import cn.sylatec.sso.v2.SsoPrefs;
import cn.sylatec.sso.v2.util.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor implements Interceptor {

    private Context context;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // header() replaces any existing value with the same name instead of adding a second one.
        // Free-text device fields are URL-encoded as UTF-8, because OkHttp rejects non-ASCII
        // header values.
        builder.header("app-version", AppInfo.getVersionName(context))
                .header("app-mc", AppInfo.getAppCode(context))
                .header("app-ac", AppInfo.getMetaDataAppCode(context))
                .header("app-hard-name", StringUtils.urlEncode(AppInfo.getDeviceModel()))
                .header("app-os", AppInfo.getOsName())
                .header("app-os-version", StringUtils.urlEncode(AppInfo.getOsVersion()))
                .header("app-manufacturer", StringUtils.urlEncode(Build.MANUFACTURER))
                .header("app-device-name", StringUtils.urlEncode(SsoPrefs.getInstance(context).getDeviceName()));
        // Keeps the original method and body on the rebuilt request.
        builder.method(request.method(), request.body());
        return chain.proceed(builder.build());
    }
}
