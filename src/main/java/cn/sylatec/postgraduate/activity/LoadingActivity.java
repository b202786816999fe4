/*
 * Startup screen that decides, after a network check, whether to keep the local database or
 * rebuild it from a zip archive in assets. onCreate calls checkNetwork first; when the network is
 * available it starts one background thread named "init" that runs either normalInitTask or
 * updateInitTask, chosen by isDatabaseOutdated. The update path streams entries out of the archive
 * in unzipStream and posts percentage messages to progressHandler, which writes them into
 * progressText. Both paths end in startMainActivity, which forwards the launch extras and finishes
 * this screen; a failed update is reported to errorHandler, which finishes the activity.
 */
package cn.sylatec.postgraduate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.db.AppDataManager;

import com.afollestad.materialdialogs.b_2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 启动页：检查网络，必要时解压数据库，然后进入主界面。
 */
public class LoadingActivity extends Activity
{

    private ImageView logoImage;
    /**
     * Written only from progressHandler, which shows the unpack percentage as text such as "42%".
     */
    TextView progressText;
    private RelativeLayout splashLayout;


    /**
     * Path when the database is current: holds the splash for 200 ms on the init thread, then
     * opens the main screen.
     */
    private Runnable normalInitTask = new Runnable()
    {
        @Override
        public void run()
        {
            long loadingTime = 200;
            sleepQuietly(loadingTime);
            startMainActivity();
        }
    };

    /**
     * Blocks the calling thread; an interrupt only prints the stack trace and returns early, so
     * the caller carries on as if the full pause had elapsed.
     */
    private void sleepQuietly(long millis)
    {
        try
        {
            Thread.sleep(millis);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Path when isDatabaseOutdated() is true: replaces the database file with the copy bundled in
     * assets, then opens the main screen.
     */
    private Runnable updateInitTask = new Runnable()
    {
        @Override
        public void run()
        {
            copyDatabase();
        }
    };

    /**
     * Extracts each entry to unzipDataPath + separator + entry name. File data is copied in
     * 102400-byte chunks (10240 * 10), and progress is posted to progressHandler as what = -3 with
     * the percentage in arg2 and as text in obj. Directory entries only create folders. Nested
     * .zip entries are first written to disk and then unpacked into the same directory by a
     * recursive call. The stream is closed after the last entry.
     */
    private void unzipStream(InputStream in, String unzipDataPath) throws IOException {
        ZipInputStream zipIn = new ZipInputStream(in);
        ZipEntry zipEntry = zipIn.getNextEntry();

        while (zipEntry != null)
        {
            FileOutputStream unzipOut;
            File unZipFile;
            // ZipEntry.getSize returns -1 when the entry header does not record the uncompressed
            // size; the plain-file branch below substitutes a fixed divisor for that case.
            Long size = zipEntry.getSize();

            // The target directory is checked for every entry, so it exists even if the caller did
            // not create it.
            File file = new File(unzipDataPath);
            if (!file.exists())
                file.mkdirs();

            Log.e("unzip","name = "+zipEntry.getName());
            // nested zip archives are written out and unpacked recursively
            if (zipEntry.getName().endsWith(".zip")) {
                File zipFile = new File(unzipDataPath + File.separator + zipEntry.getName());
                zipFile.createNewFile();
                unzipOut = new FileOutputStream(zipFile);

                int c;
                byte[] by = new byte[10240 * 10];
                int i = 0;
                while ((c = zipIn.read(by)) != -1) {
                    unzipOut.write(by, 0, c);

                    // i is tested before it is incremented, so the first report comes on the 102nd
                    // write and later ones every 101 writes; with full 102400-byte reads that is
                    // roughly every 10 MB written.
                    if (i > 100) {
                        Message msg = new Message();
                        msg.what = -3;
                        // Percentage of the entry written so far, computed in long arithmetic
                        // before the int cast; for example 5,000,000 bytes written of a
                        // 20,000,000-byte entry gives 100 * 5000000 / 20000000 = 25, shown as
                        // "25%".
                        msg.arg2 = (int) (100l * zipFile.length() / size);
                        msg.obj = (100l * zipFile.length() / size) + "%";
                        progressHandler.sendMessage(msg);
                        i = 0;
                    }
                    i++;

                }
                unzipOut.flush();
                unzipOut.close();
                // The copy is flushed and closed before it is reopened and unpacked, so the
                // recursive pass reads the complete archive; the written .zip file stays on disk
                // afterwards.
                unzipStream(new FileInputStream(zipFile), unzipDataPath);
                zipEntry = zipIn.getNextEntry();
                continue;
            } else if (!zipEntry.isDirectory()) {
                unZipFile = new File(unzipDataPath + File.separator + zipEntry.getName());
                unZipFile.createNewFile();
                unzipOut = new FileOutputStream(unZipFile);
            } else {
                // Directory entry names end with a separator, so the last character is dropped
                // before mkdirs; for example "data/" becomes "data".
                String dir = zipEntry.getName();
                dir = dir.substring(0, dir.length() - 1);
                File f = new File(unzipDataPath + File.separator + dir);
                f.mkdirs();
                zipEntry = zipIn.getNextEntry();
                continue;
            }
            int c;
            byte[] by = new byte[10240 * 10];
            int i = 0;
            // When the entry size is unknown (-1), the fixed value 2703360 is used as the divisor,
            // so the shown percentage can go past 100 for a larger entry.
            if(size<0){
                size = 2703360l;
            }

            while ((c = zipIn.read(by)) != -1) {
                unzipOut.write(by, 0, c);

                if (i > 100) {
                    Message msg = new Message();
                    msg.what = -3;
                    msg.arg2 = (int) (100l * unZipFile.length() / size);
                    msg.obj = (100l * unZipFile.length()/ size) + "%";
                    progressHandler.sendMessage(msg);
                    i = 0;
                }
                i++;

            }
            unzipOut.flush();
            unzipOut.close();
            zipEntry = zipIn.getNextEntry();
        }
        zipIn.close();
    }



    /**
     * With no network, builds a b_2 with the no-network title and message and a button whose
     * listener finishes the activity, shows it, and returns false so onCreate starts no init
     * thread; otherwise returns true at once.
     */
    private boolean checkNetwork()
    {
        if (!MyApplication.isNetworkAvailable())
        {
            b_2 materialMsg = new b_2(LoadingActivity.this);
            materialMsg.a(getString(R.string.title_message));
            materialMsg.b(getString(R.string.msg_no_network));
            materialMsg.b(getString(R.string.msg_btn_ok),
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            finish();
                        }
                    });
            materialMsg.a().show();
            return false;
        }
        return true;
    }

    //check space
    private boolean hasEnoughSpace(int size)
    {
        boolean notNeedRemind = true;
        try
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / (1024 * 1024);

            if (size < sdFreeMB)
            {
                notNeedRemind = true;
            } else
            {
                notNeedRemind = false;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return notNeedRemind;
    }

    /**
     * Copies any extras of the launching intent onto the MainActivity intent, so data passed to
     * the splash screen reaches the main screen, then finishes this activity so Back does not
     * return to it.
     */
    final void startMainActivity()
    {
        Bundle extras = getIntent().getExtras();
        Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
        if (null != extras)
        {
            intent.putExtras(extras);
        }
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        startActivity(intent);
        LoadingActivity.this.finish();
    }

    /**
     * Runs on the init thread. The data manager is closed before the old file is deleted, so
     * nothing holds the file open while it is replaced. Once unpacked, the main screen opens; any
     * failure deletes f and finishes the activity through errorHandler instead.
     */
    final void copyDatabase()
    {
        // The database directory is also the unzip destination, so it is created before anything
        // is written there.
        String path = MyApplication.getDatabaseDir();
        File f = new File(path);
        if(!f.exists()){
            f.mkdirs();
        }
        try
        {
            AppDataManager dataManager = AppDataManager.getInstance(LoadingActivity.this);
            dataManager.close();

            // f is reassigned to the database file here; an exception thrown before this line
            // leaves f pointing at the directory when the catch block calls delete.
            f=new File(path+File.separator+"postgraduate.sqlite");
            if(f.exists()){
                f.delete();
            }

            // Resets the on-screen progress to "0%" before unpacking begins.
            Message msg = new Message();
            msg.what = -3;
            msg.arg2 = 0;
            msg.obj = 0 + "%";
            progressHandler.sendMessage(msg);

            // Unpacks the bundled postgraduate.zip asset straight into the database directory;
            // further progress messages come from inside unzipStream.
            unzipStream(getAssets().open("postgraduate.zip"),path);
            startMainActivity();
        } catch (Exception e)
        {
            e.printStackTrace();
            f.delete();
            errorHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The handler is created along with the activity, so its messages are handled on the looper of
     * the thread that built the activity even though copyDatabase posts from the init thread; the
     * message content is ignored.
     */
    final Handler errorHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            finish();
        }
    };

    /**
     * Only what = -3 is handled, and msg.obj is cast to String without a check, so every sender
     * must put the percentage text there.
     */
    final Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == -3)
            {
                String pro = (String) msg.obj;
                progressText.setText(pro);
            }
        }
    };

    /**
     * Returns true when the database file is missing, when the stored version cannot be read or
     * parsed, or when the db_version resource is numerically greater than the stored version.
     * Example: stored "3" with resource "4" gives true; stored "4" with resource "4" gives false.
     * The resource value is parsed outside the try, so it has to be an integer string.
     */
    private boolean isDatabaseOutdated()
    {
        File dbFile = new File(MyApplication.getDatabaseFile());
        boolean outDated = true;
        if (dbFile.exists())
        {
            int currentVersion;
            try
            {
                currentVersion = Integer.parseInt(AppDataManager.getInstance(LoadingActivity.this).getVersion());
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
                return outDated;
            } catch (Exception e)
            {
                e.printStackTrace();
                return outDated;
            }
            int upcomingVersion = Integer.parseInt(getResources().getString(R.string.db_version));
            outDated = upcomingVersion > currentVersion ? true : false;
        }
        return outDated;
    }

    /**
     * Returning true consumes every key, Back included, so keys cannot leave this screen while
     * initialization runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Block key events on the startup screen
        return true;
    }

    /**
     * The choice between the two init tasks is made here, before the thread starts; when
     * checkNetwork returns false no thread is started and the dialog's button is left to finish
     * the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //:keep the phone light up
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_loading);
        splashLayout = (RelativeLayout) findViewById(R.id.splash_root);
        logoImage = (ImageView) findViewById(R.id.app_logo);
        progressText = (TextView) findViewById(R.id.loading_progress);
        // Turns off the analytics agent's automatic activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        if (checkNetwork())
        {
            Thread initThread = isDatabaseOutdated() ? new Thread(null, updateInitTask, "init") : new Thread(null, normalInitTask, "init");
            initThread.start();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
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
}
