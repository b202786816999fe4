// Stand-in for the QQ open SDK's Tencent (the QQ SDK is not served by Maven Central): hands the
// share, with its picture, to the QQ app through the system's send intent, or reports an error
// when QQ is missing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import standin.ImageStream;

public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final Activity activity;

    public Tencent(Activity activity) {
        this.activity = activity;
    }

    /** image: see ImageStream.attach. */
    public void shareToQQ(String title, String summary, String targetUrl, String image, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(QQ_PACKAGE)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(targetUrl) ? summary : summary + " " + targetUrl);
        try {
            activity.startActivity(ImageStream.attach(activity, intent, image));
        } catch (ActivityNotFoundException e) {
            listener.onError("QQ未安装");
            return;
        }
        // Reported once QQ starts, not when the share is done; the SDK answers through
        // onActivityResultData.
        listener.onComplete();
    }
}
