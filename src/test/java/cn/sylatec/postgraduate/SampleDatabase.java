/*
 * Copies the first entry of the postgraduate.zip asset over postgraduate.sqlite in the app's
 * database directory. It then returns the Robolectric application context, which tests pass to the
 * database singletons.
 */
package cn.sylatec.postgraduate;

import android.content.Context;

import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.database.RecordDao;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;

import org.robolectric.RuntimeEnvironment;

/**
 * Puts the shipped sample question database where the splash unpacks it, and drops the database
 * singletons that an earlier test left behind.
 */
public class SampleDatabase {

    public static Context install() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Both singletons are closed before the file is replaced, so the next getInstance opens
        // the new copy rather than one an earlier test left open.
        DatabaseManager.getInstance(context).close();
        RecordDao.getInstance(context).close();
        File dir = new File(MyApplication.getDbDir());
        dir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open("postgraduate.zip"))) {
            // Only the first entry is read; its bytes become the database file, whatever else the
            // archive holds.
            zip.getNextEntry();
            Files.copy(zip, new File(dir, "postgraduate.sqlite").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return context;
    }
}
