/*
 * Forwards a named analytics event to MobclickAgent for the given context, with no extra
 * attributes.
 */
package cn.sylatec.postgraduate.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class ActiveCodeHelper {
    public static void logEvent(Context context, String logEventName) {
        MobclickAgent.onEvent(context, logEventName);
    }
}
