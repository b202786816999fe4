/*
 * Keeps the context and channel in static fields for the update code.
 */
package cn.sylatec.library.update;

import android.content.Context;

/**
 * 升级库配置：应用 Context 与渠道。
 */
public class UpdateConfig {

    private static Context context;
    private static String channel;

    public static void init(Context context, String channel) {
        // Stores the application context, so passing an Activity does not keep that Activity
        // referenced.
        UpdateConfig.context = context.getApplicationContext();
        UpdateConfig.channel = channel;
    }
}
