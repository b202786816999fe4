package cn.sylatec.postgraduate.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.SampleDatabase;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;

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
        for (String id : storedExam(created.id)[1].split(",")) {
            Question q = DatabaseManager.getInstance(context).findQuestion(Integer.parseInt(id));
            perType.merge(q.questionType, 1, Integer::sum);
            // SimulateType.A2 draws nothing from the three basic subjects.
            assertTrue(!q.questionType.equals("A2") || q.cateNo.startsWith("00202"));
            assertTrue(!q.cateNo.startsWith("00203"));
        }
        assertEquals(25, (int) perType.get("A1"));
        assertEquals(4, (int) perType.get("A2"));
        assertEquals(10, (int) perType.get("B"));
        assertEquals(15, (int) perType.get("X"));
    }

    @Test
    public void eachNewCurrentExamIsStoredUnderItsOwnTitle() {
        Exam first = exams.getOrCreateCurrentExam();
        Exam second = exams.getOrCreateCurrentExam();

        assertNotEquals(first.id, second.id);
        String[] row = storedExam(first.id);
        assertEquals(context.getString(R.string.part_1) + first.id, row[0]);
        int bodies = 0;
        for (Question q : exams.loadExamQuestions(row[1], first.id)) {
            assertEquals(2, q.type);
            bodies += q.bodyList.size();
        }
        assertEquals(20, bodies);
    }

    @Test
    public void aSmartExamTakesEachQuestionOnce() {
        // Chapter 0020101 keeps questions 1 and 2 unseen and has the rest answered right; all of
        // 0020102 is answered, the two bodies of question 22 wrong.
        for (int id = 3; id <= 24; id++) {
            for (QuestionBody body : DatabaseManager.getInstance(context).getQuestionBodies(id)) {
                body.askCount = 1;
                body.correctCount = id == 22 ? 0 : 1;
                RecordDao.getInstance(context).saveRecord(body);
            }
        }
        // as ExamDao.getOrCreateSmartExam picks them for ExamRandomTask
        Set<Integer> ids = new HashSet<>();
        for (Question q : new QuestionSelector(context).selectRandomQuestions(7, 20)) {
            assertTrue("twice: " + q.id, ids.add(q.id));
        }
        assertEquals(20, ids.size());
    }
}
