/*
 * Checks the mock and sprint exam screens against the sample database. The tests cover creating a
 * mock exam, working and scoring it, naming a new one, opening sprint exams by their tagged
 * questions, timing one out, and summing scores per question type. Exams and their records go
 * through the ExamDao from RecordDao.getInstance, so a test can seed or count them directly and
 * then look at what the screens show. createExam invokes the exam list fragment's private
 * createExam by reflection, which skips the activation prompt the add button raises; the dialog
 * helpers come from SpeedExamTest.
 */
package cn.sylatec.postgraduate.view;

import static cn.sylatec.postgraduate.view.SpeedExamTest.answerShownPage;
import static cn.sylatec.postgraduate.view.SpeedExamTest.click;
import static cn.sylatec.postgraduate.view.SpeedExamTest.message;
import static cn.sylatec.postgraduate.view.SpeedExamTest.shownDialog;
import static cn.sylatec.postgraduate.view.SpeedExamTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import cn.sylatec.postgraduate.AppRun;
import cn.sylatec.postgraduate.AppTest;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.SampleDatabase;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.database.ExamDao;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.fragment.ExamListFragment;
import cn.sylatec.postgraduate.view.question.QuestionActivity;
import cn.sylatec.postgraduate.view.questionlist.ExamInfoListActivity;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


/** Mock exams, sprint exams and how an exam is scored. */
@RunWith(RobolectricTestRunner.class)
public class MockExamTest extends AppTest {

    @Test
    public void mockExamFromCreateToItsScore() throws Exception {
        MainActivity main = AppRun.openMain();
        main.findViewById(R.id.main_menu_exam).performClick();
        AppRun.idle();
        // Without activation, the add button only raises the activation prompt, which is dismissed
        // here.
        main.findViewById(R.id.exam_list_addBtn).performClick();
        assertEquals(main.getString(R.string.active_message_do), message(shownDialog()));
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);

        // behind the gate: what the add button does for an activated user
        ListView list = createExam(main);
        AppRun.await(() -> list.getChildCount() == 1);
        assertEquals("模拟试题卷一", text(list.getChildAt(0), R.id.exam_list_item_titleView));
        // A new mock exam starts at 0 of its 180 questions.
        assertEquals("进度 (0/180)", text(list.getChildAt(0), R.id.exam_list_item_progressView));

        // Tapping the exam is gated the same way: the prompt shows and no screen is started.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(main.getString(R.string.active_message_do), message(shownDialog()));
        assertNull(shadowOf(main).getNextStartedActivity());
        // The exam's info screen is therefore built directly from the list's Exam item.
        Intent past = new Intent(main, ExamInfoListActivity.class).putExtra("exam", (Exam) list.getItemAtPosition(0));
        ExamInfoListActivity info = Robolectric.buildActivity(ExamInfoListActivity.class, past).setup().get();
        GridView grid = info.findViewById(R.id.exam_info_gridView);
        AppRun.await(() -> grid.getAdapter() != null);
        // An untouched exam shows its full three hours.
        assertEquals("03:00:00", text(info, R.id.exam_info_timeView));

        info.findViewById(R.id.exam_info_startView).performClick();
        QuestionActivity exam = AppRun.openNext(info, QuestionActivity.class);
        assertEquals(4, exam.presenter.type);
        answerShownPage(exam, true);
        // Both times are fixed-width HH:MM:SS strings, so string order is time order. A smaller
        // value means the clock has run.
        assertTrue(exam.presenter.progressText.get().compareTo("03:00:00") < 0);
        exam.presenter.onBackClick(null);
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        // The exam's result is delivered back to the info screen as the answer to its for-result
        // start, so progress is recorded before the exam is reopened.
        shadowOf(info).receiveResult(started.intent, shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());
        info.findViewById(R.id.exam_info_startView).performClick();
        QuestionActivity again = AppRun.openNext(info, QuestionActivity.class);
        // Reopening resumes after the one answered question, at position 1.
        assertEquals(1, again.presenter.currentPosition);
        again.finish();

        info.findViewById(R.id.exam_info_scoreView).performClick();
        AppRun.idle();
        // Scoring first asks for confirmation. The score dialog then shows one right answer, worth
        // 1.5 or 2 depending on its question type.
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(shownDialog()), message(shownDialog()).matches("满分300分，您的得分：(1\\.5|2)分"));
        info.findViewById(R.id.exam_info_scoreView).performClick();
        QuestionActivity review = AppRun.openNext(info, QuestionActivity.class);
        // The review opened once the exam is scored holds one question fewer than the grid shows.
        assertEquals(grid.getCount() - 1, review.presenter.questions.size());
        info.finish();

        shadowOf(main).clickMenuItem(R.id.exam_menu_edit);
        AppRun.idle();
        // Edit mode gives each row a delete control. Confirming it empties the list and also
        // removes the exam's answer records.
        list.getChildAt(0).findViewById(R.id.exam_list_item_editView).performClick();
        AppRun.idle();
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getCount());
        assertEquals(0, RecordDao.getInstance(main).getQuestionDao().countExamRecords(exam.presenter.exam.id));
    }

    @Test
    public void aNewMockExamIsNamedAfterTheLastOne() throws Exception {
        Exam eleventh = new Exam();
        eleventh.title = "模拟试题卷十一";
        eleventh.type = 1;
        eleventh.totalNum = 180;
        eleventh.createDate = MiscUtils.formatDateTime(System.currentTimeMillis());
        // An exam titled as the eleventh is stored before the app opens, so the next one created
        // continues from its number.
        RecordDao.getInstance(SampleDatabase.install()).getQuestionDao().createRandomExam(eleventh);
        MainActivity main = AppRun.openMain();
        main.findViewById(R.id.main_menu_exam).performClick();
        AppRun.idle();
        ListView list = createExam(main);
        AppRun.await(() -> list.getChildCount() == 2);
        // The new exam lands in the second row and takes the number after the last one.
        assertEquals("模拟试题卷十二", text(list.getChildAt(1), R.id.exam_list_item_titleView));
    }

    @Test
    public void sprintExamOpensWithItsTaggedQuestions() throws Exception {
        MainActivity main = AppRun.openMain();
        RecordDao.getInstance(main).getQuestionDao().initDefaultExams(); // as the splash does
        main.findViewById(R.id.main_menu_sprint).performClick();
        AppRun.idle();
        ListView list = main.findViewById(R.id.special_exam_list_listview);
        // initDefaultExams yields eight sprint exams in the list.
        assertEquals(8, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A signed-out user is asked to sign in, and nothing is started.
        assertEquals("您需要登录才能执行此操作，是否登录？", message(shownDialog()));
        assertNull(shadowOf(main).getNextStartedActivity());

        AppRun.signIn("alice");
        list.performItemClick(list.getChildAt(0), 0, 0);
        ExamInfoListActivity info = AppRun.openNext(main, ExamInfoListActivity.class);
        assertEquals("2015年冲刺卷（二）", info.getSupportActionBar().getTitle());
        GridView grid = info.findViewById(R.id.exam_info_gridView);
        AppRun.await(() -> grid.getAdapter() != null);
        // The grid's question ids are joined in order, so the whole set is compared in one string.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            ids.append(((Question) grid.getItemAtPosition(i)).id).append(' ');
        }
        assertEquals("12 15 30 45 60 63 ", ids.toString()); // the sample's questions with tag bit 128

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        QuestionActivity exam = AppRun.openNext(info, QuestionActivity.class);
        answerShownPage(exam, true);
        exam.presenter.onBackClick(null);
        // Handing the exam's result back lets the info screen save the one answer, which is
        // counted just below.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());
        assertEquals(1, RecordDao.getInstance(main).getQuestionDao().countExamRecords(exam.presenter.exam.id));
        // Once confirmed, the clear menu resets progress to 0 of the 6 questions and marks them
        // undone.
        shadowOf(info).clickMenuItem(R.id.special_exam_menu_clear);
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("进度(0/6)", text(info, R.id.exam_info_progressView));
        assertFalse(((Question) grid.getItemAtPosition(0)).done);
    }

    @Test
    public void examEndsWhenItsTimeIsUp() throws Exception {
        MainActivity main = AppRun.openMain();
        ExamDao exams = RecordDao.getInstance(main).getQuestionDao();
        exams.initDefaultExams();
        Exam exam = exams.listExamsByTypes().get(0);
        exam.time = "3000"; // three seconds of it left
        // The shortened time is written back, so the info screen reads it from the database.
        exams.updateExam(exam);
        Intent sprint = new Intent(main, ExamInfoListActivity.class).putExtra("special", true).putExtra("exam", exam);
        ExamInfoListActivity info = Robolectric.buildActivity(ExamInfoListActivity.class, sprint).setup().get();
        AppRun.await(() -> ((GridView) info.findViewById(R.id.exam_info_gridView)).getAdapter() != null);
        info.findViewById(R.id.exam_info_startView).performClick();
        QuestionActivity running = AppRun.openNext(info, QuestionActivity.class);
        // Nothing is answered; the test only waits until the timer raises its result dialog.
        AppRun.await(() -> shownDialog() != null);
        // With no answers, the dialog reports 0 right out of the exam's 6 questions.
        assertEquals("共6题，您答对了0题", message(shownDialog()));
        assertEquals(2, running.presenter.exam.status);
        // The exam stays open until the dialog is confirmed, and only then finishes.
        assertFalse(running.isFinishing());
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(running.isFinishing());
    }

    @Test
    public void eachRightAnswerScoresByItsQuestionType() throws Exception {
        Context context = SampleDatabase.install();
        ExamDao exams = RecordDao.getInstance(context).getQuestionDao();
        Exam exam = new Exam();
        exam.title = "模拟试题卷一";
        exam.totalNum = 180;
        // createRandomExam fills in the id and questionIds that the loop below reads.
        exam = exams.createRandomExam(exam);
        Set<String> answered = new HashSet<>();
        for (Question q : exams.loadExamQuestionsAll(exam.questionIds.toString(), exam.id)) {
            // Set.add returns false for a type already seen, so only the first question of each
            // type is answered.
            if (answered.add(q.questionType)) {
                // the first of each type right; a B question's second body wrong
                for (QuestionBody body : q.bodyList) {
                    // Compared by reference, only the first body is marked right. Each body is
                    // saved as its own exam record under the question's type.
                    body.correct = body == q.bodyList.get(0);
                    body.examId = exam.id;
                    RecordDao.getInstance(context).saveExamRecord(body, q.questionType);
                }
            }
        }
        assertEquals(4, answered.size());
        // A1 and B score 1.5, A2 and X 2; a sprint exam counts the right answers instead
        assertEquals("7", MiscUtils.formatScore(exams.sumCorrectScore(exam.id)));
        // Four correct records: the first body of each answered question. The B question's later
        // body is saved as wrong.
        assertEquals(4, exams.countCorrectRecords(exam.id));
        // 15 formats as 1.5, so scores are held in tenths. The four right answers sum to 15 + 15 +
        // 20 + 20 = 70, shown as 7 above.
        assertEquals("1.5", MiscUtils.formatScore(15));
    }

    /** What the exam list's add button does for an activated user; the list it adds to. */
    private static ListView createExam(MainActivity main) throws Exception {
        // No-argument lookup of the fragment's private method; setAccessible lets invoke pass its
        // access check.
        Method create = ExamListFragment.class.getDeclaredMethod("createExam");
        create.setAccessible(true);
        // Runs on whichever fragment MainActivity currently shows, so the exam list must have been
        // opened first.
        create.invoke(main.currentFragment);
        return main.findViewById(R.id.exam_list_listview);
    }
}
