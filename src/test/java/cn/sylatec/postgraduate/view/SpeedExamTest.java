/*
 * Drives the speed exam through its real screens under Robolectric. Each test clicks views as a
 * user would, waits with AppRun for the next activity or dialog, then checks the presenter's
 * questions, the result dialogs and the state kept in MyApplication.userConfig and recordsCache.
 * The static helpers at the end hold the shared steps: startFromHome opens the exam,
 * answerShownPage answers and advances one page, and shownDialog, message and click read and press
 * the alert on screen. shownDialog only sees the latest alert dialog, so each click must come
 * after an idle or await that lets that dialog appear.
 */
package cn.sylatec.postgraduate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylatec.postgraduate.AppRun;
import cn.sylatec.postgraduate.AppTest;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.question.ExamQuestionFragment;
import cn.sylatec.postgraduate.view.question.QuestionActivity;
import cn.sylatec.postgraduate.view.questionlist.SpeedInfoListActivity;
import cn.sylatec.sso.v2.activity.SSOLoginActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/** The random exam from home with its trial, and the speed-exam records. */
@RunWith(RobolectricTestRunner.class)
public class SpeedExamTest extends AppTest {

    @Test
    public void examFromHomeToItsResult() throws Exception {
        MainActivity main = AppRun.openMain();
        QuestionActivity exam = startFromHome(main);
        assertEquals(7, exam.presenter.type);
        // Answers one page per pass with option A. The status check stops the loop once
        // exam.status becomes 2, so pages are never answered after that.
        for (int page = 0; page < exam.presenter.questions.size() && exam.presenter.exam.status != 2; page++) {
            answerShownPage(exam, false);
        }
        // The score counts bodies marked correct over all questions, not questions, so a question
        // with two correct bodies adds 2 to the number expected in the message.
        int right = 0;
        for (Question q : exam.presenter.questions) {
            for (QuestionBody body : q.bodyList) {
                right += body.correct ? 1 : 0;
            }
        }
        assertEquals("满分20，您的成绩：" + right, message(shownDialog()));
        assertEquals(1, MyApplication.userConfig.getTryCount());
        assertTrue(exam.presenter.progressText.get().compareTo("00:00:00") > 0); // the clock counts up
        // the result stays on screen until it is dismissed
        AppRun.idle();
        assertFalse(exam.isFinishing());
        assertNull(shadowOf(exam).peekNextStartedActivity());

        // Only the positive button finishes the exam and starts the info list; the two checks
        // above prove nothing was started before it.
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(exam.isFinishing());
        SpeedInfoListActivity info = AppRun.openNext(exam, SpeedInfoListActivity.class);
        assertEquals("进度(20/20)", text(info, R.id.exam_info_progressView));
        info.findViewById(R.id.exam_info_scoreView).performClick();
        // The review must show every body as not correct, even though the exam above scored some,
        // so no correct flag set while answering may carry over into the review's questions.
        QuestionActivity review = AppRun.openNext(info, QuestionActivity.class);
        for (Question q : review.presenter.questions) {
            for (QuestionBody body : q.bodyList) {
                assertFalse(body.correct);
            }
        }
        // Android brings the review back in a new process, with no questions cached
        AppRun.clearProcess();
        // Rebuilding from the review's own intent gives an empty list, which shows that the intent
        // alone does not carry the questions.
        QuestionActivity again = Robolectric.buildActivity(QuestionActivity.class, review.getIntent()).setup().get();
        assertTrue(again.presenter.questions.isEmpty());
    }

    @Test
    public void aChangedAnswerIsCountedOnce() throws Exception {
        QuestionActivity exam = startFromHome(AppRun.openMain());
        Question first = exam.presenter.questions.get(0);
        answerShownPage(exam, false);
        // The false argument swipes back to the first page, which answerShownPage had moved past.
        AppRun.swipe(exam.findViewById(R.id.question_viewpager), false);
        // the user goes back and picks B instead
        View page = AppRun.page(exam);
        RecyclerView bodies = page.findViewById(R.id.question_info_ask_list);
        // Clicks option index 1, B, in every body of the page, where answerShownPage had picked
        // index 0 for each.
        for (int b = 0; b < bodies.getChildCount(); b++) {
            ((RecyclerView) bodies.getChildAt(b).findViewById(R.id.question_info_item_options_list)).getChildAt(1).performClick();
        }
        // Type X pages are submitted through their button, as in answerShownPage.
        if ("X".equals(first.questionType)) {
            findText(page, "提交答案").performClick();
        }
        // Each body's record must now hold a of 1, the index just clicked. The check looks for
        // that JSON fragment in the cached text, so it relies on bid being followed directly by a.
        for (QuestionBody body : first.bodyList) {
            assertTrue(MyApplication.recordsCache.read(exam).contains("\"bid\":" + body.id + ",\"a\":1,"));
        }
    }

    @Test
    public void threeTriesThenThePrompt() throws Exception {
        MainActivity main = AppRun.openMain();
        // The exam is left unfinished, so the home item next finds a started paper.
        startFromHome(main).finish();
        // the started paper, asked for again, offers to go on with it
        main.findViewById(R.id.home_list_item_start_center).performClick();
        // Polls until the continue prompt is on screen before its message is compared with the
        // string resource.
        AppRun.await(() -> shownDialog() != null);
        assertEquals(main.getString(R.string.message_is_continue), message(shownDialog()));
        // Accepting the prompt leads to the speed-info list, not straight into the exam.
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        SpeedInfoListActivity info = AppRun.openNext(main, SpeedInfoListActivity.class);

        // Each pass opens the score, confirms two dialogs and then tries to start the paper. The
        // try count must rise by one per pass, and only the first two passes may open the exam.
        for (int tries = 1; tries <= 3; tries++) {
            info.findViewById(R.id.exam_info_scoreView).performClick();
            AppRun.idle();
            // The first positive click raises the try count, as the check right after shows; the
            // second closes the dialog that follows.
            click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals(tries, MyApplication.userConfig.getTryCount());
            click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
            // Empties the queue of started activities, so the await below can only be satisfied by
            // the start button.
            drainStarted();
            info.findViewById(R.id.exam_info_startView).performClick();
            // Waits for either outcome: an activity started or a dialog shown.
            AppRun.await(() -> shadowOf(info).peekNextStartedActivity() != null || shownDialog() != null);
            // On the third pass no activity may start; after the loop the activation message is
            // expected instead.
            if (tries < 3) {
                assertEquals(QuestionActivity.class.getName(),
                        shadowOf(info).getNextStartedActivity().getComponent().getClassName());
            }
        }
        assertEquals(main.getString(R.string.active_message_do), message(shownDialog()));
        assertNull(shadowOf(info).getNextStartedActivity());

        // signing out does not give the trial again
        AppRun.signIn("zhangsan");
        // The menu's login item, confirmed, opens the login screen, which is closed at once.
        // Afterwards the home item must still start nothing and show the same refusal.
        shadowOf(main).clickMenuItem(R.id.main_menu_login);
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        AppRun.openNext(main, SSOLoginActivity.class).finish();
        main.findViewById(R.id.home_list_item_start_center).performClick();
        AppRun.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.active_message_do), message(shownDialog()));
        assertFalse(MyApplication.userConfig.isActivated());
    }

    @Test
    public void recordsListShowsAFinishedExam() throws Exception {
        MainActivity main = AppRun.openMain();
        main.findViewById(R.id.main_menu_speed_records).performClick();
        View empty = main.findViewById(R.id.empty);
        // With no finished exam the records fragment shows its empty view, and its button starts
        // an exam directly.
        AppRun.await(empty::isShown);
        main.findViewById(R.id.speed_exam_empty_btn).performClick();
        AppRun.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        QuestionActivity exam = AppRun.openNext(main, QuestionActivity.class);
        // Only the first page is answered, with the right options, before the exam is left; the
        // list later expects 1 right and 19 wrong, so unanswered questions count as wrong.
        answerShownPage(exam, true);
        exam.finish();
        // Pressing the empty button again finds the started paper and asks to continue; accepting
        // opens its info list, where the score button and its dialog are confirmed.
        main.findViewById(R.id.speed_exam_empty_btn).performClick();
        AppRun.await(() -> shownDialog() != null);
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        SpeedInfoListActivity info = AppRun.openNext(main, SpeedInfoListActivity.class);
        info.findViewById(R.id.exam_info_scoreView).performClick();
        AppRun.idle();
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        info.finish();

        // pulled down, the list reloads
        ((SwipeRefreshLayout.OnRefreshListener) main.currentFragment).onRefresh();
        ListView list = main.findViewById(R.id.fragment_news_list_listview);
        AppRun.await(() -> list.getChildCount() > 0);
        assertFalse(empty.isShown());
        assertEquals("答对1道,答错19道", text(list.getChildAt(0), R.id.speed_exam_list_item_progressView));
        // Clicking row 0 opens the same paper's info, whose ratio must agree with the row's
        // counts.
        list.performItemClick(list.getChildAt(0), 0, 0);
        SpeedInfoListActivity row = AppRun.openNext(main, SpeedInfoListActivity.class);
        assertEquals("正确比：(1/20)", text(row, R.id.exam_info_progressView));

        // another user, who has finished no exam, signs in: pulled down, the list empties
        row.finish();
        // After signing in as a user with no records, a refresh must bring back the empty view, so
        // the list is read per user.
        AppRun.signIn("erin");
        ((SwipeRefreshLayout.OnRefreshListener) main.currentFragment).onRefresh();
        AppRun.await(empty::isShown);
        assertTrue(empty.isShown());
    }

    @Test
    public void anExamThatCannotBeMadeClosesItsProgress() throws Exception {
        MainActivity main = AppRun.openMain();
        // the question bank can no longer be read
        DatabaseManager.getInstance(main).close();
        new File(MyApplication.getDbDir(), "postgraduate.sqlite").delete();

        main.findViewById(R.id.home_list_item_start_center).performClick();
        // Taken right after the click, so it is the dialog this click showed; it must close even
        // though the exam cannot be built.
        Dialog fromHome = ShadowDialog.getLatestDialog();
        AppRun.await(() -> !fromHome.isShowing());
        assertFalse(fromHome.isShowing());

        main.findViewById(R.id.main_menu_speed_records).performClick();
        AppRun.await(main.findViewById(R.id.empty)::isShown);
        main.findViewById(R.id.speed_exam_empty_btn).performClick();
        Dialog fromRecords = ShadowDialog.getLatestDialog();
        // A new dialog must appear on this second path, or the checks below would pass on the
        // first one, already closed.
        assertTrue(fromRecords != fromHome && fromRecords.isShowing());
        AppRun.await(() -> !fromRecords.isShowing());
        assertFalse(fromRecords.isShowing());
    }

    private static QuestionActivity startFromHome(MainActivity main) throws Exception {
        main.findViewById(R.id.home_list_item_start_center).performClick();
        // Waits until the click has queued an activity start before opening it as the exam.
        AppRun.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return AppRun.openNext(main, QuestionActivity.class);
    }

    /**
     * Answers the page on screen as a user does: the right options, or the first one, then submits
     * a multiple choice; the exam then turns to the next page.
     */
    static void answerShownPage(QuestionActivity activity, boolean right) {
        // The question is picked by currentPosition, and body b on the page is paired with
        // bodyList entry b, so the page's bodies must be laid out in list order.
        Question question = activity.presenter.questions.get(activity.presenter.currentPosition);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The pager may keep several exam pages; only the one with the user-visible hint is on
            // screen.
            if (f instanceof ExamQuestionFragment && f.getUserVisibleHint()) {
                RecyclerView bodies = f.getView().findViewById(R.id.question_info_ask_list);
                for (int b = 0; b < bodies.getChildCount(); b++) {
                    RecyclerView options = bodies.getChildAt(b).findViewById(R.id.question_info_item_options_list);
                    // With right, each letter of the trimmed answer is clicked, e.g. "AC" clicks
                    // options 0 and 2; otherwise only option 0.
                    for (char letter : (right ? question.bodyList.get(b).answer.trim() : "A").toCharArray()) {
                        options.getChildAt(letter - 'A').performClick();
                    }
                }
                if ("X".equals(question.questionType)) {
                    findText(f.getView(), "提交答案").performClick();
                }
                // Advances the main looper by 300 ms so anything the clicks posted within that
                // time runs before the caller looks at the exam.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return;
            }
        }
        // Reached when no visible exam fragment is found.
        throw new AssertionError("no page on screen");
    }

    /**
     * Depth-first search for the first TextView whose text equals the string; null when none
     * matches, so a caller that clicks the result fails on a missing text.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog on screen, not counting progress spinners. */
    static AlertDialog shownDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null for a closed dialog, so a dismissed one is never clicked again; progress dialogs
        // are skipped because ProgressDialog is an AlertDialog too.
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles after the click so the button's handler and whatever it posts run before the next
        // check.
        AppRun.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each call removes one started intent, so the loop needs no body and ends when the queue is
     * empty.
     */
    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }
}
