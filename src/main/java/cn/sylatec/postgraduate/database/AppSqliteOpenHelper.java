/*
 * Base class for the app's SQLite helpers that places each database in the shared database folder.
 */
package cn.sylatec.postgraduate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sylatec.postgraduate.MyApplication;

import java.io.File;

/**
 * Opens the named database file in MyApplication.getDbDir().
 */
public abstract class AppSqliteOpenHelper extends SQLiteOpenHelper {

    public AppSqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbPath(name), factory, version);
    }

    private static String dbPath(String name) {
        // mkdirs runs before the helper opens the file, so a missing folder cannot block creation;
        // it does nothing if the folder already exists.
        File dir = new File(MyApplication.getDbDir());
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    public SQLiteDatabase openDatabase() {
        // Opens or creates the database in writable mode; closeDatabase closes it again for every
        // user of this helper.
        return getWritableDatabase();
    }

    public void closeDatabase() {
        close();
    }
}
