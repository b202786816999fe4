// Stand-in for the Weibo SDK's WbShareHandler (the Weibo SDK is not served by Maven Central): hands
// the text and its picture to the Weibo app through the system's send intent, or reports a failure
// when Weibo is missing.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class WbShareHandler {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** image is a file's path or an http address that Weibo fetches; empty shares the text alone. */
    public void shareMessage(String text, String image, WbShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WEIBO_PACKAGE)
                .putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(image)) {
            Uri stream = image.startsWith("http") ? Uri.parse(image)
                    : FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(image));
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, stream).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onWbShareFail();
            return;
        }
        callback.onWbShareSuccess();
    }
}
