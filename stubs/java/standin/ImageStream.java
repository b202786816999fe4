// Shared by the QQ and Weibo share stand-ins: puts a share's picture in the system's send intent.
package standin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class ImageStream {

    /**
     * image is a file's path, handed on through the app's file provider, or an http address that
     * the receiving app fetches; empty leaves the intent with its text alone.
     */
    public static Intent attach(Context context, Intent send, String image) {
        if (!TextUtils.isEmpty(image)) {
            Uri stream = image.startsWith("http") ? Uri.parse(image)
                    : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(image));
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, stream).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return send;
    }
}
