/*
 * Shows a launch screen that either unpacks a bundled question database or shows an optional
 * start-up picture, then hands off to MainActivity. onCreate picks the path. If the database file
 * is missing or its stored version is older than the built-in one, a background thread extracts
 * the database from the zip asset and reports progress and errors through two main-thread
 * handlers. Otherwise the cached picture settings choose between a timed picture, a short wait, or
 * an immediate jump. Each successful path ends by starting MainActivity and finishing this screen.
 */
package cn.sylatec.postgraduate.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.StartUpBean;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.service.StartUpPictureService;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LoadingActivity extends Activity
{
    /**
     * Holds the delayed jump to MainActivity. It is a field so the picture's click handler can
     * cancel that same pending runnable.
     */
    private Handler delayHandler = new Handler();

    /**
     * How long the start-up picture stays on screen before the automatic jump. The no-picture and
     * failure paths use a fixed 1000 ms instead.
     */
    private int splashDelayMillis = 3000;

    private RelativeLayout loadingBgLayout;
    private ImageView pictureView;
    private TextView messageView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.loading);

        // Starts the picture service on every launch, whichever path follows. The picture shown
        // now comes from the cached config, not from this service run.
        startService(new Intent(this, StartUpPictureService.class));

        loadingBgLayout = (RelativeLayout) findViewById(R.id.loading_bg);
        pictureView = (ImageView) findViewById(R.id.loading_pic);
        messageView = (TextView) findViewById(R.id.loading_message);

        MobclickAgent.openActivityDurationTrack(false);

        // The upgrade check reads the database version on the main thread. Only the extraction
        // itself goes to a background thread, so the two paths never both run.
        if (needsDatabaseUpgrade())
        {
            Thread initThread = new Thread(null, initRunnable, "init");
            initThread.start();
        }
        else
        {
            loadStartUpPicture();
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();

    }


    @Override
    protected void onResume()
    {
        super.onResume();

    }


    private void loadStartUpPicture()
    {
       // If there is no cached picture, or pictures were disabled by an earlier failure, the app
       // goes straight to MainActivity with no delay.
       StartUpBean.PictureUrlBean pictureBean = MyApplication.appConfigCache.getStartUpPicture();
       if(pictureBean!=null && !MyApplication.appConfigCache.isStartUpPictureDisabled())
       {
           String picPath = pictureBean.picPath;
           if(!TextUtils.isEmpty(picPath))
           {
               showPicture(picPath, pictureBean.picUrl);
           }
           else
           {
               // An empty local path still goes through showPicture, so MainActivity opens after
               // the 1-second wait rather than at once.
               showPicture("", pictureBean.picUrl);
           }
       }
        else
       {
           startMainActivity();
       }
    }

    private void showPicture(String imgPath, final String imgUrl)
    {
        // Only a non-empty local path shows the picture. An empty path just waits 1000 ms before
        // the same jump runnable runs.
        if (!TextUtils.isEmpty(imgPath))
        {
            try
            {
                pictureView.setVisibility(View.VISIBLE);
                pictureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens MainActivity with ACTION_VIEW and the picture's link as
                        // data, instead of the plain start used by startMainActivity.
                        Intent zhuanti = new Intent(LoadingActivity.this, MainActivity.class);
                        zhuanti.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(imgUrl);
                        zhuanti.setData(content_url);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        startActivity(zhuanti);
                        finish();
                        // Removing the pending jump stops a second MainActivity from starting when
                        // the timer fires after the tap.
                        delayHandler.removeCallbacks(jumpToMainRunnable);
                    }
                });

                Glide.with(this).load(imgPath).into(pictureView);
                // The picture stays up for splashDelayMillis (3000 ms) unless the user taps it
                // first.
                delayHandler.postDelayed(jumpToMainRunnable, splashDelayMillis);
            }
            catch (Exception e)
            {
                // Setting the disabled flag makes later launches go straight to MainActivity
                // without showing the picture; this one goes on as without a picture.
                MyApplication.appConfigCache.setStartUpPictureDisabled(true);
                delayHandler.postDelayed(jumpToMainRunnable, 1000);
            }
        }
        else
        {
            delayHandler.postDelayed(jumpToMainRunnable, 1000);
        }
    }


    private Runnable jumpToMainRunnable = new Runnable() {
        @Override
        public void run()
        {
            // Refreshes the default exams before leaving, on the normal picture path. The
            // extraction path calls initDefaultExams instead.
            RecordDao.getInstance(LoadingActivity.this).getQuestionDao().refreshDefaultExams();
            startMainActivity();
        }
    };


    private void startMainActivity()
    {
        // Any extras from the launch intent are copied onto the MainActivity intent, so data given
        // to this screen reaches MainActivity.
        Bundle bundle = getIntent().getExtras();
        Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }

        // 淡入淡出
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }


    /**
     * Runs on the "init" thread, so all UI feedback goes through errorHandler and progressHandler.
     * The asset list is scanned for the bundled zip; when the zip is missing, the generic
     * app_error dialog is shown.
     */
    private Runnable initRunnable = new Runnable() {
        public void run() {

            String[] list = null;
            try {
                list = getResources().getAssets().list("");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The loop stops at the first match. Whether it succeeds or fails, the return below
            // keeps the missing-asset message from also being sent.
            for (int i = 0; i < list.length; i++) {
                if (!list[i].equals("postgraduate.zip"))
                    continue;
                else
                    // 初始化数据库
                    if (hasFreeSpace(20)) {
                        // The records are restored only after the new database is in place, and
                        // the database is closed before MainActivity opens it. A failed extraction
                        // leaves the screen to its error dialog.
                        if (!extractDatabase()) {
                            return;
                        }
                        RecordDao.getInstance(LoadingActivity.this).getQuestionDao().initDefaultExams();
                        DatabaseManager.getInstance(LoadingActivity.this).close();
                        startMainActivity();
                    } else {
                        Message msg = new Message();
                        msg.obj = getResources().getString(R.string.extract_db_error_disk_short);
                        errorHandler.sendMessage(msg);
                    }
                return;
            }
            Message msg = new Message();
            msg.obj = getString(R.string.app_error);
            errorHandler.sendMessage(msg);
        }
    };


    /**
     * Created during activity construction on the main thread, so the dialog is built on the UI
     * thread even when a worker thread sends the message. A null or empty obj, as from
     * sendEmptyMessage(0), falls back to the initial_faild text.
     */
    final Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(LoadingActivity.this);

            if (msg.obj != null && msg.obj.toString().length() > 0) {
                builder.content(msg.obj.toString());
            } else {
                builder.content(getResources().getString(R.string.initial_faild));
            }

            builder.title(getString(R.string.prompt));
            builder.positiveText(R.string.confirm)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            // Confirming clears the user config and closes the screen without
                            // starting MainActivity, so the app exits after a failed start-up.
                            MyApplication.userConfig.clear();
                            LoadingActivity.this.finish();
                        }
                    });

            builder.show();
        }
    };

    /**
     * A what of -4 shows a fixed data-migration notice. Any other value, including the -3 sent
     * during extraction, shows the release_db_file text followed by obj, a percentage such as
     * "42%".
     */
    final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -4) {
                messageView.setText("正在迁移老版本数据...");
            } else {
                messageView.setText(getString(R.string.release_db_file) + "..." + msg.obj);
            }
        }
    };


    /**
     * The length argument is in megabytes. It is compared with available blocks times block size
     * divided by 1024². For example, 10240 free blocks of 4096 bytes make 40 MB, so a request of
     * 20 passes.
     */
    private boolean hasFreeSpace(int length) {

        boolean result = false;
        // 空间不足时同样返回 true
        boolean defaultResult = true;

        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            // 空闲的数据块的数量
            double count = statFs.getAvailableBlocks();

            if (length < ((double) statFs.getBlockSize() * count) / (1024 * 1024)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // When the storage query throws, the method reports enough space and lets extraction
            // go ahead.
            result = true;
        }

        return result ? result : defaultResult;

    }

    // 解压数据库
    private boolean extractDatabase() {
        String path = MyApplication.getDbDir();
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        File dbFile = pathFile;
        try {
            // The database is closed before its file is deleted and replaced, so no open
            // connection points at the old file.
            DatabaseManager.getInstance(this).close();
            dbFile = new File(path + File.separator + "postgraduate.sqlite");
            if (dbFile.exists()) {
                dbFile.delete();
            }
            Message msg = new Message();
            msg.what = -3;
            msg.arg2 = 0;
            // Sends an initial 0% before unzipping, so the progress text appears before the first
            // periodic update.
            msg.obj = "0%";
            progressHandler.sendMessage(msg);
            unzip(getAssets().open("postgraduate.zip"), path);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            dbFile.delete();
            // An empty message makes errorHandler show its default initial_faild text. The false
            // return then stops initRunnable from going on to MainActivity.
            errorHandler.sendEmptyMessage(0);
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every key event, Back included, so the user cannot leave or interrupt the
        // screen while it loads.
        return true;
    }


    // 检测数据库是否需要更新
    private boolean needsDatabaseUpgrade()
    {
        // The method starts from true, so a missing file or any failure while reading or parsing
        // the stored version leads to re-extraction.
        boolean result = true;
        // 获取数据库版本
        String dbPath = MyApplication.getDbFilePath();
        File dbFile = new File(dbPath);
        if (dbFile.exists())
        {
            try
            {

                int oldVersion = Integer.parseInt(DatabaseManager.getInstance(this).getVersion());
                // Versions are compared as date-like integers. For example, a stored "20170101" is
                // less than 20170314, so an upgrade is needed; an equal or higher stored version
                // skips it.
                int newVersion = Integer.parseInt("20170314");
                if (newVersion <= oldVersion)
                {
                    result = false;
                }
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 解压
     *
     * @throws Exception
     */
    private void unzip(InputStream fis, String path) throws Exception {
        ZipInputStream zis = new ZipInputStream(fis);
        ZipEntry entry = zis.getNextEntry();
        while (entry != null) {
            // The entry's declared size is used for percentage progress. It may be -1 when the zip
            // does not record it.
            Long totalsize = entry.getSize();
            File pathFile = new File(path);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            Log.e("unzip", "name = " + entry.getName());
            // 出现解压过来的文件是一个.zip
            if (entry.getName().endsWith(".zip")) {
                File dbFile = new File(path + File.separator + entry.getName());
                dbFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024 * 100];
                int length = 0;
                int i = 0;
                while ((length = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                    // A progress message goes out about once every 101 buffer reads rather than on
                    // every read, to limit handler traffic.
                    if (i > 100) {
                        Message msg = new Message();
                        msg.what = -3;
                        // The percentage is bytes written so far over the declared size. For
                        // example, 1351680 written of 2703360 gives 50.
                        msg.arg2 = (int) (100 * dbFile.length() / totalsize);
                        msg.obj = 100 * dbFile.length() / totalsize + "%";
                        progressHandler.sendMessage(msg);
                        i = 0;
                    }
                    i++;
                }
                fos.flush();
                fos.close();
                // 递归
                unzip(new FileInputStream(dbFile), path);
            } else {
                if (!entry.isDirectory()) {
                    File dbFile = new File(path + File.separator + entry.getName());
                    dbFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(dbFile);
                    byte[] buffer = new byte[1024 * 100];
                    int length = 0;
                    if (totalsize < 0) {
                        // When the size is unknown, a fixed total is assumed so the percentage
                        // arithmetic has a positive divisor.
                        totalsize = 2703360L;
                    }
                    int i = 0;
                    while ((length = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                        if (i > 100) {
                            Message msg = new Message();
                            msg.what = -3;
                            msg.arg2 = (int) (100 * dbFile.length() / totalsize);
                            msg.obj = 100 * dbFile.length() / totalsize + "%";
                            progressHandler.sendMessage(msg);
                            i = 0;
                        }
                        i++;
                    }
                    fos.flush();
                    fos.close();
                } else {
                    String name = entry.getName();
                    // Directory entry names end with a separator. The last character is dropped
                    // before the directory is created under the target path.
                    name = name.substring(0, name.length() - 1);
                    File dbDir = new File(path + File.separator + name);
                    dbDir.mkdirs();
                }
            }
            entry = zis.getNextEntry();
        }
        // Closing the outer zip stream also closes the stream passed in, whether that is the asset
        // or the FileInputStream used for a nested archive.
        zis.close();
    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
