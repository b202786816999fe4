/*
 * Displays one zoomable picture per pager page and lets the user save it. newInstance stores the
 * URL in the arguments and onCreate reads it back. onCreateView wires a tap to close the activity
 * and a long press to a one-item save menu, and onActivityCreated starts the asynchronous load.
 * The load listener keeps the decoded bitmap and flips the view switcher from its placeholder to
 * the picture; saveImage writes that bitmap as a JPEG under the external storage root plus the
 * activity's save path.
 */
package cn.sylatec.android.browsepicture.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.sylatec.android.browsepicture.BrowsePictureIds;
import cn.sylatec.android.browsepicture.activity.ViewPictureActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureFragment extends Fragment {

    private String imageUrl;

    private PhotoView photoView;

    private ViewSwitcher viewSwitcher;

    private DisplayImageOptions displayOptions;

    private Bitmap bitmap;// 当前位置浏览图片

    /**
     * Computed once, when the class is first initialized; a later change to
     * ViewPictureActivity.savePath does not reach it.
     */
    private static final String saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + ViewPictureActivity.savePath;

    /**
     * The URL travels in the arguments Bundle rather than a field, so it survives the fragment
     * being recreated by the adapter or the system.
     */
    public static PictureFragment newInstance(String imageUrl) {
        final PictureFragment f = new PictureFragment();


        final Bundle args = new Bundle();
        args.putString("extra_image_data", imageUrl);
        f.setArguments(args);

        return f;
    }

    public PictureFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments() != null ? getArguments().getString("extra_image_data") : null;
        // Full-size pictures skip the memory cache but are kept on disk. For this call these
        // options replace the defaults set in ViewPictureActivity.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(BrowsePictureIds.LayoutIds.fragmentLayoutId, container, false);
        photoView = (PhotoView) v.findViewById(BrowsePictureIds.ViewIds.photoViewId);
        // A single tap anywhere on the picture closes the whole gallery, not just this page.
        photoView.getIPhotoViewImplementation().setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
            }
        });

        photoView.getIPhotoViewImplementation().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String[] items = new String[]{"保存到手机"};
                new AlertDialog.Builder(getActivity())
                        .setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveImage();
                            }
                        })
                        .show();
                return true;
            }
        });

        // The switcher shows its first child until onLoadingComplete advances it once the picture
        // arrives.
        viewSwitcher = (ViewSwitcher) v.findViewById(BrowsePictureIds.ViewIds.viewSwitcherId);
        return v;
    }


    private void saveImage() {
        // Until the picture has loaded there is nothing to write, and no file is made.
        if (bitmap == null) {
            return;
        }
        File dir = new File(saveDirectory);
        if (!dir.exists()) {
            dir.mkdirs();// 创建文件夹
        }

        // The file name is the URL's last path segment, so a/b/photo.jpg gives photo.jpg. A URL
        // with no slash is used whole, since lastIndexOf returns -1 and the substring starts at 0.
        File file = new File(saveDirectory + File.separator + imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length()));

        // An existing file of that name is left as it is; the user only gets a toast.
        if (file.exists()) {// 已经存在
            Toast.makeText(getActivity(), "文件已存在", Toast.LENGTH_SHORT).show();
            return;
        } else {
            FileOutputStream fo;
            try {
                fo = new FileOutputStream(file);
                // The bitmap is re-encoded as JPEG at quality 100, whatever format the source had.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo)) {
                    fo.flush();
                    fo.close();
                }
                Toast.makeText(getActivity(), "已保存文件到" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();// 显示保存的路径
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so photoView and viewSwitcher exist by now. The load is
        // asynchronous, so the listener callbacks come after this method returns.
        ImageLoader.getInstance().displayImage(imageUrl, photoView, displayOptions, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = "";
                // Turns the loader's failure type into a short message; a type not listed leaves
                // the message empty.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                }
                // The fragment may be detached by the time a load fails, and then there is no
                // activity to show a toast on.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Kept so that a later long-press save has something to write.
                bitmap = loadedImage;
                viewSwitcher.showNext();
            }
        });

    }


}
