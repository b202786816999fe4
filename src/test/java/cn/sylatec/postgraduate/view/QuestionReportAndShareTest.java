/*
 * Covers a question page's error report and share buttons, plus WeChat's entry activity, all with
 * Robolectric against the test server. openQuestion builds QuestionActivity for a chapter's first
 * question and waits until its report button is shown. find then locates that button or the share
 * button by its visible label. Reports are checked on both sides: the screen's state, and what the
 * server recorded in errorReports. Shares are checked by the intent and picture stream they send
 * out.
 */
package cn.sylatec.postgraduate.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.postgraduate.AppRun;
import cn.sylatec.postgraduate.AppTest;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.SampleDatabase;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.activity.QuestionErrorCorrect;
import cn.sylatec.postgraduate.view.activity.ShareActivity;
import cn.sylatec.postgraduate.view.fragment.dialog.ShareDialogFragment;
import cn.sylatec.postgraduate.view.question.QuestionActivity;
import cn.sylatec.postgraduate.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** A question page's error report and share, and WeChat coming back to the app. */
@RunWith(RobolectricTestRunner.class)
public class QuestionReportAndShareTest extends AppTest {

    @Test
    public void errorReportAsksForSignInThenReachesTheServer() throws Exception {
        QuestionActivity question = openQuestion(AppRun.openMain());
        View report = find(question.getWindow().getDecorView(), "纠错");
        // Signed out, the report button only asks for sign-in and starts nothing.
        report.performClick();
        assertEquals("您需要登录才能执行此操作，是否登录？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(question).getNextStartedActivity());

        AppRun.signIn("alice");
        report.performClick();
        // After sign-in, the same button opens the report form.
        QuestionErrorCorrect screen = AppRun.openNext(question, QuestionErrorCorrect.class);
        ((TextView) screen.findViewById(R.id.input)).setText("选项C有误");
        ((TextView) screen.findViewById(R.id.email_content)).setText("alice@mail.example");
        shadowOf(screen).clickMenuItem(R.id.error_menu_send);
        // The form finishes itself once the server accepts the report.
        AppRun.await(screen::isFinishing);

        assertTrue(screen.isFinishing());
        Map<String, String> kept = server.app.errorReports.get(0);
        // The server receives the report text and the email, joined by a newline, as its content.
        assertEquals("选项C有误\nalice@mail.example", kept.get("content"));
        // infoId is the question id the form was started with, and u is the signed-in user.
        assertEquals(String.valueOf(screen.getIntent().getIntExtra("questionId", 0)), kept.get("infoId"));
        assertEquals("alice", kept.get("u"));
    }

    @Test
    public void emptyReportIsRefusedAndAFailedOneFreesTheScreen() throws Exception {
        AppRun.signIn("alice");
        QuestionErrorCorrect screen = Robolectric.buildActivity(QuestionErrorCorrect.class,
                new Intent().putExtra("questionId", 1)).setup().get();

        // An empty report is refused on the device with a toast, before any request is made.
        shadowOf(screen).clickMenuItem(R.id.error_menu_send);
        AppRun.idle();

        assertEquals("请填写纠错内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(server.app.errorReports.isEmpty());

        // the server fails the report: its toast shows, and the loading spinner goes
        server.route("POST", "/postgraduate/error_correction", call -> new MockResponse().setResponseCode(500));
        ((TextView) screen.findViewById(R.id.input)).setText("选项C有误");
        shadowOf(screen).clickMenuItem(R.id.error_menu_send);
        // The failure shows a second toast, which marks the request as finished.
        AppRun.await(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(screen.isFinishing());
        // After the failure the loading dialog fragment is gone, and the form stays open for
        // another try.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("Loading Dialog"));
    }

    @Test
    public void reportSentAsTheScreenTurnsLeavesTheFormFree() throws Exception {
        AppRun.signIn("alice");
        CountDownLatch turned = new CountDownLatch(1);
        // The route holds its reply until the latch opens, so the response can only arrive after
        // the activity is recreated.
        server.route("POST", "/postgraduate/error_correction", call -> {
            turned.await();
            return new MockResponse().setResponseCode(500);
        });
        ActivityController<QuestionErrorCorrect> screen = Robolectric.buildActivity(QuestionErrorCorrect.class,
                new Intent().putExtra("questionId", 1)).setup();
        ((TextView) screen.get().findViewById(R.id.input)).setText("选项C有误");
        shadowOf(screen.get()).clickMenuItem(R.id.error_menu_send);
        AppRun.idle();

        // Recreating replaces the activity while the report is still pending.
        screen.recreate();
        turned.countDown();
        AppRun.idle();
        // The failed reply must still leave no loading dialog on the recreated screen.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("Loading Dialog"));
    }

    @Test
    public void questionSharedToWeiboAndQqCarriesItsPicture() throws Exception {
        MainActivity main = AppRun.openMain();
        QuestionActivity question = openQuestion(main);
        for (int target : new int[] {R.id.dialog_share_sina, R.id.dialog_share_qq}) {
            // The share button is found by its label, and its dialog offers the share targets.
            find(question.getWindow().getDecorView(), "分享").performClick();
            AppRun.idle();
            ShareDialogFragment dialog = (ShareDialogFragment) question.getSupportFragmentManager().findFragmentByTag("ShareDialog");
            dialog.getDialog().findViewById(target).performClick();
            ShareActivity share = AppRun.openNext(question, ShareActivity.class);
            // A question share carries a picture, which is shown on the share screen.
            assertEquals(View.VISIBLE, share.findViewById(R.id.share_image).getVisibility());

            shadowOf(share).clickMenuItem(R.id.share_menu_send);
            AppRun.idle();

            Intent sent = shadowOf(main).getNextStartedActivity();
            assertEquals(target == R.id.dialog_share_qq ? "com.tencent.mobileqq" : "com.sina.weibo", sent.getPackage());
            // The text opens with the default question share string, and the picture is sent as an
            // image stream.
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(share.getString(R.string.share_question_default)));
            assertEquals("image/*", sent.getType());
            try (InputStream picture = main.getContentResolver().openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
                // The stream must hold exactly the bytes of share.png in the cache path.
                assertArrayEquals(Files.readAllBytes(new File(MyApplication.getCachePath(), "share.png").toPath()), readAll(picture));
            }
            assertEquals("成功分享", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void wechatMessageOpensTheAppAndAShareReplyCloses() throws Exception {
        WXAppExtendObject extend = new WXAppExtendObject();
        // The extra info travels from the message to MainActivity unchanged.
        extend.extInfo = "news/3";
        ShowMessageFromWX.Req message = new ShowMessageFromWX.Req();
        message.message = new WXMediaMessage(extend);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onReq(message);
        // The entry activity finishes as soon as it has handed the request on.
        assertTrue(entry.isFinishing());
        // The sample database is installed before MainActivity is opened from the entry.
        SampleDatabase.install();
        MainActivity main = AppRun.openNext(entry, MainActivity.class);
        assertEquals("news/3", main.getIntent().getStringExtra("exInfo"));

        WXEntryActivity reply = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A response to a sent message just closes the entry activity.
        reply.onResp(new SendMessageToWX.Resp());
        assertTrue(reply.isFinishing());
    }

    /** The first question of a chapter, as the chapter's question list opens it. */
    private static QuestionActivity openQuestion(Activity from) throws Exception {
        Intent intent = new Intent(from, QuestionActivity.class).putExtra("type", 6)
                .putExtra("cateNo", "002010101").putExtra("position", 0);
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        // The page is ready once its report button is on screen.
        AppRun.await(() -> find(question.getWindow().getDecorView(), "纠错") != null);
        return question;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which stops the loop; each chunk is copied up
        // to the length read.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static View find(View view, String text) {
        // A view matches when it is a shown TextView whose text equals the label.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Otherwise its children are searched depth-first, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // null when no shown view carries the text, which openQuestion's wait relies on.
        return null;
    }
}
