/*
 * Exercises ExamDao, reached through RecordDao, on a freshly installed sample bank: random mock
 * papers, the current and smart exams, and how new exam rows sit beside old ones. Questions come
 * from the bank that DatabaseManager opens, while exams are rows of the exam table in the
 * RecordDao database. storedExam reads a row with raw SQL, so assertions see what was stored and
 * not just the returned object. The questionIds column is a comma-separated list of question ids.
 */
package cn.sylatec.postgraduate.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.SampleDatabase;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamDaoTest {

    private Context context;
    private ExamDao exams;

    @Before
    public void setUp() throws Exception {
        context = SampleDatabase.install();
        exams = RecordDao.getInstance(context).getQuestionDao();
    }

    /**
     * Returns the title and questionIds of the exam row with this id; the cursor's move is not
     * checked, so an id with no row fails inside getString.
     */
    private String[] storedExam(int id) {
        Cursor c = RecordDao.getInstance(context).getDatabase()
                .rawQuery("SELECT title, questionIds FROM exam WHERE id = ?", new String[]{id + ""});
        c.moveToNext();
        String[] row = {c.getString(0), c.getString(1)};
        c.close();
        return row;
    }

    @Test
    public void randomPaperTakesEachTypeFromTheSubjectsItsRulesName() {
        Exam exam = new Exam();
        exam.title = "mock";
        exam.totalNum = 180;
        Exam created = exams.createRandomExam(exam);

        Map<String, Integer> perType = new HashMap<>();
        // Each stored id is looked up in the bank for its type and cateNo, and no question may
        // come from a 00203 category.
        for (String id : storedExam(created.id)[1].split(",")) {
            Question q = DatabaseManager.getInstance(context).findQuestion(Integer.parseInt(id));
            perType.merge(q.questionType, 1, Integer::sum);
            // SimulateType.A2 draws nothing from the three basic subjects.
            assertTrue(!q.questionType.equals("A2") || q.cateNo.startsWith("00202"));
            assertTrue(!q.cateNo.startsWith("00203"));
        }
        // The exact per-type counts pin the draw: 25 A1, 4 A2, 10 B and 15 X, which is 54
        // questions in all.
        assertEquals(25, (int) perType.get("A1"));
        assertEquals(4, (int) perType.get("A2"));
        assertEquals(10, (int) perType.get("B"));
        assertEquals(15, (int) perType.get("X"));
    }

    @Test
    public void eachNewCurrentExamIsStoredUnderItsOwnTitle() {
        // Two calls in a row must give two distinct exams; an earlier current exam is not handed
        // back here.
        Exam first = exams.getOrCreateCurrentExam();
        Exam second = exams.getOrCreateCurrentExam();

        assertNotEquals(first.id, second.id);
        String[] row = storedExam(first.id);
        // The stored title is the part_1 string with the exam id appended, so an exam with id 4 is
        // stored as part_1 followed by 4.
        assertEquals(context.getString(R.string.part_1) + first.id, row[0]);
        int bodies = 0;
        // loadExamQuestions rebuilds the questions from the stored id list. Every question must be
        // type 2, and the total counted is bodies (20), not questions.
        for (Question q : exams.loadExamQuestions(row[1], first.id)) {
            assertEquals(2, q.type);
            bodies += q.bodyList.size();
        }
        assertEquals(20, bodies);
    }

    @Test
    public void aNewExamLeavesAnOlderRowWithTheSameTitleAlone() {
        // rows as earlier versions left them: the generic titles, and a mock exam of another account
        SQLiteDatabase db = RecordDao.getInstance(context).getDatabase();
        // On a fresh table these become rows 1 to 3, holding titles a new exam might otherwise
        // reuse: the bare part_1 and part_1_smart strings, and the mock title.
        String[] titles = {context.getString(R.string.part_1), context.getString(R.string.part_1_smart), "模拟试题卷一"};
        for (String title : titles) {
            ContentValues old = new ContentValues();
            old.put("title", title);
            old.put("status", 2);
            old.put("questionIds", "1,");
            db.insert("exam", null, old);
        }

        Exam current = exams.getOrCreateCurrentExam();
        Exam smart = exams.getOrCreateSmartExam(7, 20);
        Exam mock = new Exam();
        mock.title = "模拟试题卷一";
        mock.totalNum = 180;
        // A random paper whose title is already stored comes back with an id of zero or less, and
        // the loop below shows the old row untouched.
        assertTrue(exams.createRandomExam(mock).id <= 0);

        // Rows 1 to 3 keep their original titles and their "1," lists.
        for (int id = 1; id <= 3; id++) {
            assertArrayEquals(new String[]{titles[id - 1], "1,"}, storedExam(id));
        }
        // The new current and smart exams get rows of their own, titled with their id appended,
        // and each stored list equals the returned questionIds.
        assertArrayEquals(new String[]{titles[0] + current.id, current.questionIds.toString()}, storedExam(current.id));
        assertArrayEquals(new String[]{titles[1] + smart.id, smart.questionIds.toString()}, storedExam(smart.id));
    }

    @Test
    public void aCurrentExamIsMadeWhenItsLastQuestionOvershootsByThreeBodies() {
        // Only the five B questions stay type 2; their bodies grow to 5, 5, 5, 4 and 4.
        SQLiteDatabase bank = DatabaseManager.getInstance(context).getDatabase();
        // Only questions 5, 17, 29, 41 and 53 keep type 2, the only type the previous test finds
        // in a current exam.
        bank.execSQL("UPDATE question SET type = 1 WHERE id NOT IN (5, 17, 29, 41, 53)");
        // Moves the bodies of eight other questions onto the five kept ones by id range: 2 and 4
        // to 5, 14 and 16 to 17, 26 and 28 to 29, 38 to 41, and 50 to 53. The totals are 5+5+5+4+4
        // = 23 against the 20 bodies of a current exam. Any four questions give at most 19, so in
        // any order the fifth brings the sum to 23, three over.
        bank.execSQL("UPDATE question_body SET questionId = CASE WHEN questionId < 5 THEN 5 WHEN questionId < 17 THEN 17"
                + " WHEN questionId < 29 THEN 29 WHEN questionId < 41 THEN 41 ELSE 53 END"
                + " WHERE questionId IN (2, 4, 14, 16, 26, 28, 38, 50)");

        Exam exam = exams.getOrCreateCurrentExam();
        Set<String> ids = new HashSet<>(Arrays.asList(storedExam(exam.id)[1].split(",")));
        // All five questions must be stored, so the question that overshoots 20 is kept, not
        // dropped.
        assertEquals(new HashSet<>(Arrays.asList("5", "17", "29", "41", "53")), ids);
    }

    @Test
    public void aSmartExamTakesEachQuestionOnce() {
        // Chapter 0020101 keeps questions 1 and 2 unseen and has the rest answered right; all of
        // 0020102 is answered, the two bodies of question 22 wrong.
        for (int id = 3; id <= 24; id++) {
            // Questions 3 to 24 get one ask per body, and every body is right except those of
            // question 22, which are saved with no correct answer.
            for (QuestionBody body : DatabaseManager.getInstance(context).getQuestionBodies(id)) {
                body.askCount = 1;
                body.correctCount = id == 22 ? 0 : 1;
                RecordDao.getInstance(context).saveRecord(body);
            }
        }
        // as ExamDao.getOrCreateSmartExam picks them for ExamRandomTask
        Set<Integer> ids = new HashSet<>();
        // Calls the selector directly with the 7 and 20 the smart exam uses; no question may come
        // back twice, and 20 distinct ones must be returned.
        for (Question q : new QuestionSelector(context).selectRandomQuestions(7, 20)) {
            assertTrue("twice: " + q.id, ids.add(q.id));
        }
        assertEquals(20, ids.size());
    }
}
