package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for the channel reader (not served): an app built here carries no channel block, so
 * the default channel is the answer.
 */
public class WalleChannelReader {

    public static String getChannel(Context context, String defaultChannel) {
        // Returned without reading the APK.
        return defaultChannel;
    }
}
