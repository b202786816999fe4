/*
 * Drives the feedback chat through Robolectric. Each test opens the chat from a different screen
 * of MainActivity, acts on its input, send and picture buttons, and then reads the message list
 * back. awaitMessages waits on the list adapter's count and then pins it exactly. row binds a
 * fresh holder for a position, so text and visibility checks don't depend on which rows happen to
 * be laid out. Steps run in the user's order, because each screen is found through AppRun.openNext
 * after the click that starts it.
 */
package cn.sylatec.postgraduate.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.sylatec.postgraduate.AppRun;
import cn.sylatec.postgraduate.AppTest;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.view.activity.FeedbackActivity;
import cn.sylatec.postgraduate.view.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** The feedback chat, opened from the main screen, against the feedback stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTest {

    @Test
    public void textSentFromTheMenuComesBackInTheHistory() throws Exception {
        AppRun.signIn("zhangsan");
        MainActivity main = AppRun.openMain();
        shadowOf(main).clickMenuItem(R.id.main_menu_feedback);
        FeedbackActivity feedback = AppRun.openNext(main, FeedbackActivity.class);
        // A freshly opened chat holds only the greeting, so position 0 is that greeting.
        RecyclerView list = awaitMessages(feedback, 1);
        assertEquals(main.getString(R.string.default_greeting), text(list, 0));

        // Sending with an empty input adds no message and shows a toast instead.
        feedback.findViewById(R.id.send).performClick();
        assertEquals(main.getString(R.string.empty_content), ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.input)).setText("第5题答案有误");
        feedback.findViewById(R.id.send).performClick();
        // One send grows the list from 1 to 3 messages: the sent text at position 1 and the
        // automatic reply at position 2.
        awaitMessages(feedback, 3);
        assertEquals("第5题答案有误", text(list, 1));
        assertEquals(main.getString(R.string.auto_reply), text(list, 2));
        // A long press on a message's text copies that text to the clipboard, which is read back
        // below.
        row(list, 1).findViewById(R.id.content).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第5题答案有误", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Settings' Feedback opens the chat again, with the history from the server.
        main.findViewById(R.id.main_menu_setting).performClick();
        main.findViewById(R.id.setting_feedback).performClick();
        // The reopened chat is awaited for exactly one message. Only the sent text comes back from
        // the server, with neither the greeting nor the automatic reply.
        RecyclerView again = awaitMessages(AppRun.openNext(main, FeedbackActivity.class), 1);
        assertEquals(1, again.getAdapter().getItemCount());
        assertEquals("第5题答案有误", text(again, 0));
    }

    @Test
    public void pictureFromTheActivationPageIsSentAndShown() throws Exception {
        MainActivity main = AppRun.openMain();
        main.findViewById(R.id.main_menu_active).performClick();
        main.findViewById(R.id.btn_active_contract_us).performClick();
        FeedbackActivity feedback = AppRun.openNext(main, FeedbackActivity.class);
        awaitMessages(feedback, 1);

        feedback.findViewById(R.id.pick_image).performClick();
        // The picture button starts a content picker; its intent is handed back later with a
        // result, so the chat sees the chosen file.
        Intent picker = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picture = new File(feedback.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 PNG written to the cache dir gives the picker a real, decodable file to
            // return.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // text typed but not sent stays in the box while the picture goes
        ((TextView) feedback.findViewById(R.id.input)).setText("还有一个问题");
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picture becomes message 1, shown as an image with its text view gone, and the reply
        // follows at position 2.
        RecyclerView list = awaitMessages(feedback, 3);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.content).getVisibility());
        assertEquals("还有一个问题", ((TextView) feedback.findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void chatLeftBeforeTheSendIsAnswered() throws Exception {
        MainActivity main = AppRun.openMain();
        shadowOf(main).clickMenuItem(R.id.main_menu_feedback);
        // crashesDuring runs the block and returns whatever was thrown meanwhile, so a reply
        // arriving after the first chat is destroyed shows up here rather than being lost.
        List<Throwable> crashes = AppRun.crashesDuring(() -> {
            ActivityController<FeedbackActivity> left = Robolectric.buildActivity(FeedbackActivity.class,
                    shadowOf(main).getNextStartedActivity()).create().start().resume();
            ((TextView) left.get().findViewById(R.id.input)).setText("第8题解析看不懂");
            left.get().findViewById(R.id.send).performClick();
            // The first chat goes through pause, stop and destroy right after the send, before its
            // answer can be handled.
            left.pause().stop().destroy();

            shadowOf(main).clickMenuItem(R.id.main_menu_feedback);
            return awaitMessages(AppRun.openNext(main, FeedbackActivity.class), 1);
        });
        // Comparing the list's string form puts any collected exceptions into the failure message.
        assertEquals("[]", crashes.toString());
    }

    /** The chat's list once it holds the given number of messages. */
    private static RecyclerView awaitMessages(Activity feedback, int count) throws Exception {
        RecyclerView list = (RecyclerView) feedback.findViewById(R.id.message_list);
        // Waits for at least count messages, then asserts exactly count, so an extra message fails
        // the test instead of being waited past.
        AppRun.await(() -> list.getAdapter().getItemCount() >= count);
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    /** The list's row for the message at this position, as the list shows it. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creating and binding a holder of the position's view type, rather than reading list
        // children, also works for rows not on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Text of the content view in the row that row builds for this position.
     */
    private static String text(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.content)).getText().toString();
    }
}
