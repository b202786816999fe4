/*
 * Opens the postgraduate.sqlite database at version 1 through AppSqliteOpenHelper; DatabaseManager
 * creates one helper per manager instance.
 */
package cn.sylatec.postgraduate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PostgraduateDatabaseHelper extends AppSqliteOpenHelper {

	private static final String dbName = "postgraduate.sqlite";
	private static final int baseDbVersion = 1;

	public PostgraduateDatabaseHelper(Context context) {
		super(context, dbName, null, baseDbVersion);
	}

	/**
	 * Empty, so these overrides create and upgrade no tables themselves.
	 */
	@Override
	public void onCreate(SQLiteDatabase argDb) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase argDb, int oldVersion, int newVersion) {

	}
}
