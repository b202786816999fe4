// Stand-in for TakePhoto's TakePhoto (Maven Central does not serve TakePhoto): picks one image
// with the system's picker (or takes one with the camera) and hands back its file path; it
// neither crops nor compresses.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A class here; in the library TakePhoto is an interface, implemented by TakePhotoImpl.
 */
public class TakePhoto {

    private static final int PICK = 0x7101;
    private static final int CAPTURE = 0x7102;

    private final TakePhotoFragment fragment;
    private File captureFile;

    TakePhoto(TakePhotoFragment fragment) {
        this.fragment = fragment;
    }

    public void onPickFromDocuments() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, PICK);
    }

    /** One image only. */
    public void onPickMultiple(int limit) {
        onPickFromDocuments();
    }

    /** The camera writes into outPutUri's file, shared through the app's file provider. */
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        Context context = fragment.getContext();
        captureFile = new File(outPutUri.getPath());
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, CAPTURE);
    }

    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
    }

    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK && requestCode != CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            fragment.takeCancel();
            return;
        }
        try {
            String path = requestCode == CAPTURE ? captureFile.getPath() : copyToCache(data.getData());
            fragment.takeSuccess(new TResult(new TImage(path)));
        } catch (IOException | RuntimeException e) {
            fragment.takeFail(null, String.valueOf(e.getMessage()));
        }
    }

    /** The picker hands back a content Uri: its bytes go to a file in the cache folder. */
    private String copyToCache(Uri uri) throws IOException {
        Context context = fragment.getContext();
        File file = new File(context.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file.getPath();
    }
}
