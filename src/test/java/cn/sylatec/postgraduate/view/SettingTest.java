/*
 * Checks the settings page of the main screen under Robolectric: its switches and their effect on
 * question pages, sync and record clearing against the test server, the question-bank update, the
 * about and feedback screens, and a single-question page reached by a hidden sequence.
 * openSettings reuses or opens the main screen, taps the settings entry and returns the fragment's
 * view; openQuestion walks the hidden long-press path from that view to a question page, and pick
 * answers on it. Dialogs are looked up through Robolectric's shadows, and background work is
 * awaited with AppRun.await. tearDown closes every screen after each test.
 */
package cn.sylatec.postgraduate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.sylatec.postgraduate.AppRun;
import cn.sylatec.postgraduate.AppTest;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.presenter.questionpage.QuestionPresenter;
import cn.sylatec.postgraduate.presenter.questionpage.SingleQuestionPresenter;
import cn.sylatec.postgraduate.view.activity.FeedbackActivity;
import cn.sylatec.postgraduate.view.activity.InfoActivity;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.activity.TestQuestionActivity;
import cn.sylatec.postgraduate.view.question.QuestionActivity;

import java.time.Duration;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The settings page: its switches on question pages, sync, the question-bank update, clearing
 * records, about, feedback and the hidden single-question page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTest {

    /**
     * Shared by the helpers; null makes openSettings open a fresh main screen, which one test uses
     * to reload settings from storage.
     */
    private MainActivity main;

    @After
    public void tearDown() throws Exception {
        // Closing every screen keeps activities from one test out of the next.
        AppRun.closeAll();
    }

    private View openSettings() throws Exception {
        // Only the first call per test opens the main screen; later calls tap settings on the same
        // one.
        if (main == null) {
            main = AppRun.openMain();
        }
        // idle() lets the fragment switch finish before its view is returned.
        main.findViewById(R.id.main_menu_setting).performClick();
        AppRun.idle();
        return main.currentFragment.getView();
    }

    /** The hidden path: long-press About, then Feedback, then the test entry with a question id. */
    private QuestionActivity openQuestion(View settings, int id) throws Exception {
        // Both long-presses come before the tap on the test entry; the test entry is only tapped
        // after them.
        settings.findViewById(R.id.setting_about).performLongClick();
        settings.findViewById(R.id.setting_feedback).performLongClick();
        settings.findViewById(R.id.setting_test).performClick();
        TestQuestionActivity test = AppRun.openNext(main, TestQuestionActivity.class);
        ((EditText) test.findViewById(R.id.test_edit_text_question_num)).setText(" " + id + " ");
        test.findViewById(R.id.test_btn_ok).performClick();
        QuestionActivity page = AppRun.openNext(test, QuestionActivity.class);
        // Waits until the presenter has loaded the question so callers can read it or pick an
        // option at once.
        AppRun.await(() -> page.presenter.questions.size() > 0);
        return page;
    }

    /** Taps an option of the first body on the page shown, as the user picks an answer. */
    private static void pick(QuestionActivity page, int option) {
        // Only the first body of the question is used; its option list is nested inside that
        // body's view.
        RecyclerView bodies = page.findViewById(R.id.question_info_ask_list);
        RecyclerView options = bodies.getChildAt(0).findViewById(R.id.question_info_item_options_list);
        // The option index is a child position, so only options already laid out can be picked.
        options.getChildAt(option).performClick();
        AppRun.idle();
    }

    private static AlertDialog dialog() {
        // Null before any alert dialog has been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The question-bank update's question, once a new one shows. */
    private static AlertDialog awaitUpdateQuestion(AlertDialog shown) throws Exception {
        // A dialog counts only if it differs from the one passed in and its message holds the
        // update question; passing null accepts the first such dialog.
        AppRun.await(() -> dialog() != shown && dialog() != null
                && String.valueOf(shadowOf(dialog()).getMessage()).contains("是否更新"));
        return dialog();
    }

    @Test
    public void switchesPersistAndChangeTheQuestionPage() throws Exception {
        View settings = openSettings();
        // Both switches are turned on from their default off state, as the asserts below require.
        settings.findViewById(R.id.setting_show_answer_switch).performClick();
        settings.findViewById(R.id.setting_show_nightmode_switch).performClick();
        // Clearing main makes the next openSettings build a new main screen, so the checked states
        // must come from stored settings, not the old views.
        main = null;
        settings = openSettings();
        assertTrue(((CheckBox) settings.findViewById(R.id.setting_show_answer_switch)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.setting_show_nightmode_switch)).isChecked());

        QuestionActivity page = openQuestion(settings, 1);
        TypedValue light = new TypedValue();
        // isLightTheme resolving to 0 means the page took a dark theme from the night-mode switch.
        page.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
        // With the show-answer switch on, picking an option on this only question must bring,
        // within 300 ms, the toast saying it is the last question.
        pick(page, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(page.getString(R.string.last_question), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenPathOpensAboutFeedbackAndTheSingleQuestionPage() throws Exception {
        View settings = openSettings();
        settings.findViewById(R.id.setting_about).performClick();
        InfoActivity about = AppRun.openNext(main, InfoActivity.class);
        WebView web = about.findViewById(R.id.info_infoWebView);
        // The about screen first loads the page named by more_about_file.
        assertEquals(main.getString(R.string.more_about_file), shadowOf(web).getLastLoadedUrl());
        // a link asking for the return button loads two seconds later, the screen free meanwhile
        String link = main.getString(R.string.more_about_file) + "?returnButton=true";
        // shouldOverrideUrlLoading must return in under a second of real time, so the two-second
        // delay is posted, not waited out on the main thread.
        long start = System.nanoTime();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertTrue(System.nanoTime() - start < 1000000000L);
        // Advancing the main looper by two seconds runs the posted load, after which the link is
        // the last loaded URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        settings.findViewById(R.id.setting_feedback).performClick();
        AppRun.openNext(main, FeedbackActivity.class);

        // Id 6 through the hidden path must give a single-question presenter: counter "1/1" and
        // that question alone.
        QuestionActivity page = openQuestion(settings, 6);
        assertTrue(page.presenter instanceof SingleQuestionPresenter);
        assertEquals("1/1", page.presenter.pageCounter.get());
        assertEquals(6, page.presenter.questions.get(0).id);
        RecyclerView options = ((RecyclerView) page.findViewById(R.id.question_info_ask_list)).getChildAt(0)
                .findViewById(R.id.question_info_item_options_list);
        // The options list is laid out with at least four choices for this question.
        assertTrue(options.getAdapter().getItemCount() >= 4);
    }

    @Test
    public void syncKeepsRecordsAndFavouritesOnTheServerAndBringsThemBack() throws Exception {
        View settings = openSettings();
        settings.findViewById(R.id.setting_sync).performClick();
        // Sync before sign-in only asks to sign in.
        assertEquals("您需要登录才能执行此操作，是否登录？", shadowOf(dialog()).getMessage().toString());
        AppRun.signIn("alice");
        // After sign-in a question is answered, so there is a record to sync.
        QuestionActivity page = openQuestion(settings, 1);
        pick(page, 1);
        Bundle args = new Bundle();
        args.putSerializable("question", page.presenter.questions.get(0));
        // A second presenter is built on the same page with the question in its arguments, and its
        // favourite click stars that question.
        new QuestionPresenter(page, args).onFavoriteClick(null);
        settings.findViewById(R.id.setting_sync).performClick();
        // A finished sync leaves the favourites cache empty, which marks the upload as done.
        AppRun.await(() -> MyApplication.favoriteCache.getAll().isEmpty());

        // The same user on a new install: the records database starts empty.
        RecordDao.getInstance(main).close();
        main.deleteDatabase("my_postgraduate.sqlite");
        assertFalse(RecordDao.getInstance(main).isFavorite(1));
        settings.findViewById(R.id.setting_sync).performClick();
        // Sync on the empty database must restore favourite 1 and the one record in its chapter
        // from the server.
        AppRun.await(() -> RecordDao.getInstance(main).isFavorite(1));
        assertTrue(RecordDao.getInstance(main).isFavorite(1));
        assertEquals(1, RecordDao.getInstance(main).countRecords("0020101"));
    }

    @Test
    public void updateScriptChangesTheQuestion() throws Exception {
        main = AppRun.openMain();
        // The comment of question 1 before any update, compared after.
        String before = DatabaseManager.getInstance(main).findQuestion(1).comment.toString();
        // An update question shows on its own when the main screen opens; declining it leaves the
        // update to the settings button.
        AlertDialog atStart = awaitUpdateQuestion(null);
        atStart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        View settings = openSettings();
        settings.findViewById(R.id.setting_updatedb).performClick();
        // Passing the declined dialog makes the wait pick the new question, not the one from
        // startup.
        awaitUpdateQuestion(atStart).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.await(() -> !server.app.updateResults.isEmpty());
        // The test server's app side records one report per update run; this run must report
        // "false".
        assertEquals(Collections.singletonList("false"), server.app.updateResults);
        String after = DatabaseManager.getInstance(main).findQuestion(1).comment.toString();
        assertFalse(before.equals(after));

        // As the user waits for the progress to close: the update's thread stops within a second.
        Thread.sleep(1100);
        AppRun.idle();
        settings.findViewById(R.id.setting_updatedb).performClick();
        // A second update after the first has applied finds nothing new and only shows a toast.
        AppRun.await(() -> "暂无更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("暂无更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateThatCannotBeReadClosesItsProgress() throws Exception {
        // The update route replies with a body that cannot be parsed as update data.
        server.route("POST", "/postgraduate/update-data", call -> new MockResponse().setBody("<html>"));
        main = AppRun.openMain();
        awaitUpdateQuestion(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the update's own thread asks for its progress to show
        AppRun.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The unreadable reply must still close the progress.
        AppRun.await(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void syncOrClearingThatFailsClosesItsProgress() throws Exception {
        // Every sync fails with a server error.
        server.route("POST", "/postgraduate/sync_question", call -> new MockResponse().setResponseCode(500));
        AppRun.signIn("dave");
        View settings = openSettings();
        // Waiting for the startup update question first keeps it from being the latest dialog when
        // the sync progress is taken.
        awaitUpdateQuestion(null);
        settings.findViewById(R.id.setting_sync).performClick();
        // Taken straight after the tap, so this is the sync's progress dialog.
        Dialog syncing = ShadowDialog.getLatestDialog();
        AppRun.await(() -> !syncing.isShowing());
        assertFalse(syncing.isShowing());

        settings.findViewById(R.id.setting_clear).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // The latest ProgressDialog among all shown is the clearing's; the assert below makes sure
        // it is not the sync's.
        Dialog clearing = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
                .reduce((earlier, later) -> later).get();
        assertTrue(clearing != syncing);
        AppRun.await(() -> !clearing.isShowing());
        assertFalse(clearing.isShowing());
    }

    @Test
    public void clearingRecordsEmptiesThemHereAndOnTheServer() throws Exception {
        AppRun.signIn("bob");
        View settings = openSettings();
        // One answered question, synced, so the server holds a record to clear.
        pick(openQuestion(settings, 1), 0);
        settings.findViewById(R.id.setting_sync).performClick();
        AppRun.await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.setting_clear).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // countRecords(null) counts records of every chapter.
        AppRun.await(() -> RecordDao.getInstance(main).countRecords(null) == 0);
        assertEquals(0, RecordDao.getInstance(main).countRecords(null));
        // Syncing after clearing must not bring records back, so clearing also emptied them on the
        // server.
        settings.findViewById(R.id.setting_sync).performClick();
        AppRun.await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, RecordDao.getInstance(main).countRecords(null));
    }
}
