// Stand-in for the Weibo SDK's WbShareHandler (the Weibo SDK is not served by Maven Central): hands
// the text to the Weibo app through the system's send intent, or reports a failure when Weibo is
// missing.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class WbShareHandler {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void shareMessage(String text, WbShareCallback callback) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WEIBO_PACKAGE)
                    .putExtra(Intent.EXTRA_TEXT, text));
        } catch (ActivityNotFoundException e) {
            callback.onWbShareFail();
            return;
        }
        callback.onWbShareSuccess();
    }
}
