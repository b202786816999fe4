/*
 * Tests RecordDao, which keeps one answer record per question body in the practice database,
 * against the fresh sample bank. It covers counts, correct rates, wrong questions and the upgrade
 * of older schema versions. Bodies are fetched from DatabaseManager, changed in memory and passed
 * to saveRecord, and the results are read back through the DAO's queries or raw SQL. The upgrade
 * test writes an old database file by hand and then reopens RecordDao so that its upgrade path
 * runs.
 */
package cn.sylatec.postgraduate.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.SampleDatabase;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.view.adapter.CategoryExpandableAdapter.CategoryGroup;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordDaoTest {

    private Context context;
    private RecordDao records;

    @Before
    public void setUp() throws Exception {
        context = SampleDatabase.install();
        records = RecordDao.getInstance(context);
    }

    /**
     * Simulates one answer to a body. It raises askCount, raises correctCount only when the answer
     * is right, sets the outcome and option index 0, then saves.
     */
    private QuestionBody answer(int questionId, int bodyIndex, boolean correct) {
        QuestionBody body = DatabaseManager.getInstance(context).getQuestionBodies(questionId).get(bodyIndex);
        body.askCount++;
        body.correct = correct;
        if (correct) {
            body.correctCount++;
        }
        body.answerIndex = 0;
        records.saveRecord(body);
        return body;
    }

    @Test
    public void savingAnswersChangesCountsAndCorrectRate() {
        // With no records yet, the count is 0 and the rate reads 0%.
        assertEquals(0, records.countRecords(null));
        assertEquals("0%", records.getCorrectRate(null));

        answer(1, 0, true);
        answer(2, 0, false);
        answer(13, 0, true);

        assertEquals(3, records.countRecords(null));
        // Questions 1 and 2 fall under 0020101 and question 13 does not, so that prefix counts
        // two.
        assertEquals(2, records.countRecords("0020101"));
        // Rates are truncated: 2 right of 3 gives 66%, and 1 of 2 under 0020101 gives 50%.
        assertEquals("66%", records.getCorrectRate(null));
        assertEquals("50%", records.getCorrectRate("0020101"));

        // another account's answer on this device changes neither rate
        records.getDatabase().insert("records", null, row("13800000000", 2, 1, 0));
        assertEquals("66%", records.getCorrectRate(null));
        assertEquals("50%", records.getCorrectRate("0020101"));
    }

    @Test
    public void answeringABodyAgainUpdatesItsRecord() {
        QuestionBody body = answer(2, 0, false);
        body.askCount++;
        body.correctCount++;
        body.correct = true;
        // Saving the same body again updates its row instead of adding one. The rate reads 100%
        // even though the counts are 2 asked and 1 right, so it does not divide these counts.
        records.saveRecord(body);

        assertEquals(1, records.countRecords(null));
        assertEquals("100%", records.getCorrectRate(null));
    }

    @Test
    public void aQuestionIsWrongWhileItsWrongAnswersOutnumberItsRightOnes() {
        // Four single-body records, as (asked, right): q1 (1,0), q2 (2,1), q3 (3,1) and q13 (1,1).
        record(1, 1, 0);
        record(2, 2, 1);
        record(3, 3, 1);
        record(13, 1, 1);

        // Wrong answers are asked minus right. q1 has 1 against 0 and q3 has 2 against 1, while q2
        // ties at 1 against 1 and q13 has 0 against 1. So only q1 and q3 count under 0020101.
        assertEquals(2, records.countWrongQuestions("0020101"));
        // Under the wider prefix 00201 the same two questions come back, in ascending id order.
        List<Question> wrong = records.getWrongQuestions("00201");
        assertEquals(2, wrong.size());
        assertEquals(1, wrong.get(0).id);
        assertEquals(3, wrong.get(1).id);
        // Grouped for the expandable list, both fall into one group with a single child, chapter
        // 0020101.
        List<CategoryGroup> groups = records.getWrongCategories("00201");
        assertEquals(1, groups.size());
        assertEquals(1, groups.get(0).children.size());
        assertEquals("0020101", groups.get(0).children.get(0).cateNo);
    }

    @Test
    public void upgradeFromVersionOneOrTwoKeepsTheRecords() {
        // version 2 as the 1-to-2 ALTERs left it, with one body twice under one account
        ContentValues first = row("13800000000", 7, 3, 2);
        first.put("answer", 1);
        ContentValues last = row("13800000000", 7, 5, 3);
        last.put("answer", 0);
        oldDatabase(2, first, last);
        // answer is 0 and answerIndex is -1, taken from the inserted value and the column default.
        assertArrayEquals(new int[]{5, 3, 0, -1}, storedRecord(7));

        // RecordDao is closed before its file is replaced and fetched again after, so getInstance
        // opens the version 1 file and upgrades it.
        records.close();
        // A version 1 row has no answer columns and a null userId; after the upgrade it reads 2,
        // 1, 0 and -1.
        oldDatabase(1, row(null, 8, 2, 1));
        records = RecordDao.getInstance(context);
        assertArrayEquals(new int[]{2, 1, 0, -1}, storedRecord(8));
    }

    /**
     * Builds a records row for this body in cateNo 002010101 with the given counts; userId may be
     * null.
     */
    private static ContentValues row(String userId, int bodyId, int asked, int right) {
        ContentValues row = new ContentValues();
        row.put("userId", userId);
        row.put("cateNo", "002010101");
        row.put("questionBodyId", bodyId);
        row.put("askCount", asked);
        row.put("correctCount", right);
        return row;
    }

    /** Writes the practice database as version 1 left it, with version 2's ALTERs on top. */
    private void oldDatabase(int version, ContentValues... rows) {
        File file = new File(MyApplication.getDbDir(), "my_postgraduate.sqlite");
        // Deletes any existing file first, so the hand-built schema starts from an empty database.
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, cateNo varchar(50) DEFAULT NULL,"
                + "userId varchar(36) DEFAULT NULL, questionId int(11) DEFAULT NULL, questionBodyId int(11) DEFAULT NULL,"
                + "askCount int(5) DEFAULT '0', correctCount int(5) DEFAULT '0')");
        if (version == 2) {
            db.execSQL("ALTER TABLE records ADD COLUMN answer int(4) DEFAULT 0");
            db.execSQL("ALTER TABLE records ADD COLUMN answerIndex int(5) DEFAULT -1");
            db.execSQL("ALTER TABLE records ADD COLUMN answersIndex varchar(10) DEFAULT NULL");
        }
        for (ContentValues row : rows) {
            db.insert("records", null, row);
        }
        // The version is stored as the file's user_version, which decides which upgrade steps run
        // when the app opens it.
        db.setVersion(version);
        db.close();
    }

    /** askCount, correctCount, answer and answerIndex of the body's one row, opened through the app. */
    private int[] storedRecord(int bodyId) {
        Cursor c = records.getDatabase().rawQuery("SELECT askCount, correctCount, answer, answerIndex FROM records"
                + " WHERE questionBodyId = ?", new String[]{bodyId + ""});
        // Fails unless the body has exactly one row, which is how the merge of the duplicate is
        // checked.
        assertEquals(1, c.getCount());
        c.moveToNext();
        int[] row = {c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3)};
        c.close();
        return row;
    }

    /**
     * Sets the first body of a question to these absolute counts, leaving correct and answerIndex
     * as loaded, and saves it.
     */
    private void record(int questionId, int asked, int right) {
        QuestionBody body = DatabaseManager.getInstance(context).getQuestionBodies(questionId).get(0);
        body.askCount = asked;
        body.correctCount = right;
        records.saveRecord(body);
    }
}
