/*
 * Opens the app's SQLite file at schema version 3 and defines the four tables it holds: per-body
 * answer records, exams, favorites and per-exam answers. A fresh install runs onCreate. An
 * existing file at a lower version runs onUpgrade, which either adds to and rebuilds the records
 * table in place or drops every table and calls onCreate again, so onCreate must always describe
 * the latest schema.
 */
package cn.sylatec.postgraduate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.sylatec.postgraduate.util.AppUtils;

public class PostgraduateDbHelper extends AppSqliteOpenHelper {
    public PostgraduateDbHelper (Context context) {
        // The version number decides whether onUpgrade runs. Raising it past 3 with no new branch
        // sends a version-2 file, and a version-1 file after its ALTERs, to the drop-and-recreate
        // branch.
        super(context, "my_postgraduate.sqlite", null, 3);
    }

    @Override public void onCreate (SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "cateNo varchar(50) DEFAULT NULL," +
                "userId varchar(36) DEFAULT NULL," +
                "questionId int(11) DEFAULT NULL," +
                "questionBodyId int(11) DEFAULT NULL," +
                "askCount int(5) DEFAULT '0'," +
                "answer int(4) DEFAULT '0'," +
                "correctCount int(5) DEFAULT '0'," +
                "answerIndex int(5) DEFAULT '-1'," +
                "answersIndex varchar(10) DEFAULT NULL)");
        // Keeps one records row per question body per user. SQLite treats NULLs as distinct in a
        // unique index, so rows whose userId is NULL are not merged by it.
        db.execSQL("CREATE UNIQUE INDEX question_body_id_userid ON records (questionBodyId,userId)");

        db.execSQL("CREATE TABLE exam (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId varchar(36) DEFAULT NULL," +
                "title varchar(100) UNIQUE DEFAULT NULL," +
                "count int(5) DEFAULT '0'," +
                "status int(5) DEFAULT '0'," +
                "createDate varchar(50) DEFAULT NULL," +
                "time varchar(50) DEFAULT NULL," +
                "questionIds text," +
                "type int(4) DEFAULT '0'," +
                "score int(5) DEFAULT '0'," +
                "total_score int(5) DEFAULT '0')");

        // The UNIQUE on questionId holds across all users, so a question can appear once in the
        // whole table whatever its userId.
        db.execSQL("CREATE TABLE favorite (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId varchar(36) DEFAULT NULL," +
                "cateNo varchar(50) DEFAULT NULL," +
                "questionId int(11) UNIQUE DEFAULT NULL)");
        db.execSQL("CREATE TABLE exam_records (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId varchar(36) DEFAULT NULL," +
                "questionId int(11) DEFAULT NULL," +
                "questionBodyId int(11) DEFAULT NULL," +
                "answer int(4) DEFAULT '0'," +
                "examId int(11) DEFAULT '0'," +
                "question_type varchar(4) DEFAULT NULL," +
                "answerIndex int(5) DEFAULT '-1'," +
                "answersIndex varchar(10) DEFAULT NULL)");
    }

    @Override public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 goes on through the 2-to-3 step; any other pair falls to the last branch
        // and drops all tables with their data.
        if (oldVersion == 1 && newVersion >= 2) {
            // The three ALTERs share one try, so if the first fails (for instance because the
            // column already exists) the other two are skipped and the upgrade carries on after
            // logging.
            try {
                db.execSQL("ALTER TABLE records ADD COLUMN answer int(4) DEFAULT 0");
                db.execSQL("ALTER TABLE records ADD COLUMN answerIndex int(5) DEFAULT -1");
                db.execSQL("ALTER TABLE records ADD COLUMN answersIndex varchar(10) DEFAULT NULL");
            } catch (Exception e) {
                Log.e("MyDataBaseHelper", "EXCEPTION=" + e.toString());
            }
            if (newVersion > 2) {
                // Hands off to the 2-to-3 branch. The closing log line then runs once in that call
                // and once here.
                onUpgrade(db, 2, newVersion);
            }
        } else if (oldVersion == 2 && newVersion == 3) {
            AppUtils.logTestError("upgrade table records");
            // The rename, rebuild, copy and drop are committed as one unit only when
            // setTransactionSuccessful is reached.
            db.beginTransaction();
            db.execSQL("ALTER TABLE records RENAME TO records_old");
            db.execSQL("CREATE TABLE records (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "cateNo varchar(50) DEFAULT NULL," +
                    "userId varchar(36) DEFAULT NULL," +
                    "questionId int(11) DEFAULT NULL," +
                    "questionBodyId int(11) DEFAULT NULL," +
                    "askCount int(5) DEFAULT '0'," +
                    "answer int(4) DEFAULT '0'," +
                    "correctCount int(5) DEFAULT '0'," +
                    "answerIndex int(5) DEFAULT '-1'," +
                    "answersIndex varchar(10) DEFAULT NULL)");
            // The index comes before the copy, so of old rows with the same (questionBodyId,
            // userId) the last one replaces the earlier. Columns are copied by name: version 2's
            // answer columns come after correctCount when the 1-to-2 ALTERs added them.
            db.execSQL("CREATE UNIQUE INDEX question_body_id_userid ON records (questionBodyId,userId)");
            // Ids are copied explicitly, so surviving rows keep their old ids and AUTOINCREMENT
            // continues above the largest one copied.
            db.execSQL("INSERT OR REPLACE INTO records (id,cateNo,userId,questionId,questionBodyId,askCount,answer,correctCount,answerIndex,answersIndex)"
                    + " SELECT id,cateNo,userId,questionId,questionBodyId,askCount,answer,correctCount,answerIndex,answersIndex FROM records_old ORDER BY id");
            db.execSQL("DROP TABLE records_old");
            db.setTransactionSuccessful();
            db.endTransaction();
        } else {
            db.execSQL("DROP TABLE IF EXISTS records");
            db.execSQL("DROP TABLE IF EXISTS exam");
            db.execSQL("DROP TABLE IF EXISTS favorite");
            db.execSQL("DROP TABLE IF EXISTS exam_records");
            // onCreate rebuilds the version-3 schema whatever newVersion is.
            onCreate(db);
        }
        Log.e("MyDataBaseHelper", "aaa--update databese");
    }
}
