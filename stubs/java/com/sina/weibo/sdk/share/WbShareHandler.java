// Stand-in for the Weibo SDK's WbShareHandler (the Weibo SDK is not served by Maven Central): hands
// the text and its picture to the Weibo app through the system's send intent, or reports a failure
// when Weibo is missing.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import standin.ImageStream;

public class WbShareHandler {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** image: see ImageStream.attach. */
    public void shareMessage(String text, String image, WbShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WEIBO_PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(ImageStream.attach(activity, intent, image));
        } catch (ActivityNotFoundException e) {
            callback.onWbShareFail();
            return;
        }
        // Success only means the Weibo app started; the SDK reports back once the share is done.
        callback.onWbShareSuccess();
    }
}
