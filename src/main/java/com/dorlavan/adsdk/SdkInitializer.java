/*
 * Starts the SDK. The application context is passed to AppContext on every call, but Bootstrap and
 * Session start only on the first call, guarded by a static flag.
 */
package com.dorlavan.adsdk;

import android.content.Context;

import com.dorlavan.adsdk.net.Bootstrap;
import com.dorlavan.adsdk.util.AppContext;
import com.dorlavan.adsdk.util.Session;

public class SdkInitializer
{
    private static boolean initialized = false;

    static void init(Context context, String appKey) {
        AppContext.init(context);
        if (!initialized) {
            initialized = true;
            Bootstrap.start(appKey);
            Session.start();
        }
    }
}
