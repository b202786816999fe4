/*
 * Drives the TakePhoto library to get one image for feedback. pickPhoto prepares a temporary JPEG
 * location and switches on Luban compression and the library's own gallery. It then dispatches
 * either a gallery pick or a camera capture with a square crop. Compression and options are set
 * before dispatch so they apply to the pick that dispatch launches.
 */
package cn.sylatec.library.feedback.util;

import android.net.Uri;
import android.os.Environment;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.File;

public class PhotoPicker {

    int maxCount = 1;

    /**
     * 拍照或者选择照片
     */
    public void pickPhoto(TakePhoto takePhoto, int which){

        Uri imageUri;
        // The timestamped file in the temp folder on external storage is the capture target; only
        // the camera branch uses it.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");

        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();

        imageUri = Uri.fromFile(file);

        //图片压缩
        configCompress(takePhoto);
        //配置拍照或者选择照片后的控制
        configOptions(takePhoto);
        dispatchPick(takePhoto, which, imageUri);
    }

    /**
     * 分发并操作 pick
     */
    private void dispatchPick(TakePhoto takePhoto, int which, Uri imageUri) {
        // A which of 1 picks from the gallery, taking several images only if maxCount exceeds 1,
        // so the default of 1 gives a single document pick; 2 captures and crops; any other value
        // does nothing.
        switch (which){
            case 1:
                if (maxCount > 1 ) {
                    takePhoto.onPickMultiple(maxCount);
                }else {
                    takePhoto.onPickFromDocuments();
                }
                break;
            case 2:
                takePhoto.onPickFromCaptureWithCrop(imageUri, buildCropOptions());
                break;
            default:
                break;
        }
    }

    /**
     * 采用控件本身的相册
     */
    private void configOptions(TakePhoto takePhoto){
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * Luban 压缩, 保留原图
     */
    private void configCompress(TakePhoto takePhoto){
        CompressConfig config = CompressConfig.ofLuban(
                new LubanOptions.Builder().setGear(4)
                        .setMaxHeight(800)
                        .setMaxWidth(800)
                        .setMaxSize(100*1024)
                        .create());

        config.enableReserveRaw(true);

        takePhoto.onEnableCompress(config, true);
    }

    /**
     * 定制CropOptions
     * 剪裁图片的比例
     */
    private CropOptions buildCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();

        // An 800 by 800 aspect is a 1:1 ratio, so crops are square.
        builder.setAspectX(800).setAspectY(800);
        builder.setWithOwnCrop(true);

        return builder.create();
    }
}
