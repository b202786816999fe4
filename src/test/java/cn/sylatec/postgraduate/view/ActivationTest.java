/*
 * Drives the activation flows through real activities under Robolectric: AppRun signs accounts in
 * and opens screens, and the per-test server answers the app's network calls. Dialogs are found by
 * their message text, and answer presses one by its button label once it shows; AppRun.await polls
 * while background work finishes. The tests check that every entry leads to ActiveFragment and
 * that a failed or unconfirmed payment leaves userConfig unactivated. They also check that the
 * invite page shows the server's texts, marked or plain, and reports a load failure.
 */
package cn.sylatec.postgraduate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.postgraduate.AppRun;
import cn.sylatec.postgraduate.AppTest;
import cn.sylatec.postgraduate.Constants;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.view.activity.FeedbackActivity;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.activity.ManageFreeActivity;
import cn.sylatec.postgraduate.view.fragment.ActiveFragment;
import cn.sylatec.postgraduate.view.fragment.HomeFragment;
import cn.sylatec.sso.v2.event.SSOEvent;

import com.alipay.sdk.app.PayTask;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.InviteStandIn;
import standin.StandInServer;

/**
 * Activation: the ways to the activation page, buying and renewing against a licence server
 * that never grants a code, and free activation by invitation.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AppTest {

    /**
     * The text the init reply carries for an account that is not activated; its dialog is found by
     * this exact message.
     */
    private static final String NOT_ACTIVATED = "您的账号尚未激活，激活后可使用全部题目。";

    @Test
    public void everyWayInLeadsToTheActivationPage() throws Exception {
        AppRun.signIn("alice");
        MainActivity main = AppRun.openMain();
        // init answers not activated: the start offers activation or the trial
        answer(NOT_ACTIVATED, "去试用");
        assertTrue(main.currentFragment instanceof HomeFragment);
        // Tapping a subject while not activated asks first, and confirming switches the main
        // screen to ActiveFragment.
        clickText(main.getWindow().getDecorView(), "生理学");
        answer("该功能需要激活后才能使用，是否去激活？", "确定");
        assertTrue(main.currentFragment instanceof ActiveFragment);
        // From page 1, the drawer's activation item also opens ActiveFragment.
        main.showPage(1);
        shadowOf(main).clickMenuItem(R.id.main_menu_active);
        assertTrue(main.currentFragment instanceof ActiveFragment);

        // A view intent carrying the activeManager deep link opens MainActivity directly on the
        // activation page.
        MainActivity linked = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dxy-postgraduate://activeManager"))).setup().get();
        assertTrue(linked.currentFragment instanceof ActiveFragment);
        linked.showPage(1);
        // Here the start dialog is answered with the other button, which also lands on
        // ActiveFragment.
        answer(NOT_ACTIVATED, "去激活");
        assertTrue(linked.currentFragment instanceof ActiveFragment);
    }

    @Test
    public void aMainScreenClosedBeforeInitAnswersOffersNothing() throws Exception {
        AppRun.signIn("alice");
        CountDownLatch closed = new CountDownLatch(1);
        // The init reply is held on the latch until the screens are closed, so it arrives only
        // after MainActivity is gone.
        server.route("POST", "/postgraduate/init", call -> {
            closed.await();
            return StandInServer.json("{\"success\":true,\"error\":0,\"data\":{\"active\":false,"
                    + "\"active_message\":\"" + NOT_ACTIVATED + "\"}}");
        });
        AppRun.openMain();
        AppRun.closeAll();
        closed.countDown();
        // Polls up to 200 times with 10 ms sleeps, about two seconds, and stops early if the
        // dialog appears; the assertion holds only if it never showed.
        for (int i = 0; i < 200 && dialog(NOT_ACTIVATED) == null; i++) {
            Thread.sleep(10);
            AppRun.idle();
        }
        assertNull(dialog(NOT_ACTIVATED));
    }

    @Test
    public void buyingUnpaidGrantsNothing() throws Exception {
        AppRun.signIn("alice");
        MainActivity main = openActivePage();
        TextView message = main.findViewById(R.id.active_main_message);
        // The price comes from init; openActivePage has already waited for it to replace the 0.00
        // amount.
        assertEquals("激活码 60.00 元，点此购买", message.getText().toString());

        message.performClick();
        // No pay result is set beforehand, so confirming ends in the 支付失败 toast and the account
        // stays unactivated.
        answer("需支付 60.00 元购买激活码，确认下单吗？", "去支付");
        AppRun.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.userConfig.isActivated());
        main.findViewById(R.id.btn_active_contract_us).performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renewingUnpaidGrantsNothing() throws Exception {
        AppRun.signIn("alice");
        // a code bought before, now expired, that may be renewed
        MyApplication.userConfig.setActiveCode("CODE-2019");
        MyApplication.userConfig.setExpireDate("2019-09-01 00:00:00");
        MyApplication.userConfig.setCanUpdate(true);
        MainActivity main = openActivePage();
        TextView message = main.findViewById(R.id.active_main_message);
        assertEquals("续期 18.00 元，点此续期", message.getText().toString());

        message.performClick();
        AppRun.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.userConfig.isActivated());
        // A failed renewal leaves the stored expiry as it was.
        assertEquals("2019-09-01 00:00:00", MyApplication.userConfig.getExpireDate());
    }

    @Test
    public void aPaidAnswerStillNeedsTheServerWhichRefuses() throws Exception {
        AppRun.signIn("alice");
        MainActivity main = openActivePage();
        main.findViewById(R.id.active_main_message).performClick();
        // Sets the next payment's result to 9000 before confirming, so the payment itself passes
        // and only the server's query can decide.
        PayTask.answerNextPayWith("9000");
        answer("需支付 60.00 元购买激活码，确认下单吗？", "去支付");
        AppRun.await(() -> dialog("支付失败") != null);

        assertEquals("支付结果", shadowOf(dialog("支付失败")).getTitle().toString());
        // the order placed at type 1 is queried with its id (type 2), and the query refused
        assertEquals("2", server.app.paymentCalls.get(1).get("type"));
        // The order id that the server's first call returned is sent back unchanged.
        assertEquals("standin-1", server.app.paymentCalls.get(1).get("orderId"));
        assertFalse(MyApplication.userConfig.isActivated());
        assertEquals("", MyApplication.userConfig.getActiveCode());
    }

    @Test
    public void freeActivationShowsTheInvitePage() throws Exception {
        AppRun.signIn("bob");
        MainActivity main = openActivePage();
        // Opening the activation page completes the invitation once for the signed-in account. A
        // sticky SSOEvent(1) after a second sign-in does the same for the new account and not
        // again for the first.
        AppRun.await(() -> InviteStandIn.completions("bob") == 1);
        AppRun.signIn("carol");
        EventBus.getDefault().postSticky(new SSOEvent(1));
        AppRun.await(() -> InviteStandIn.completions("carol") == 1);
        assertEquals(1, InviteStandIn.completions("bob"));
        assertEquals(1, InviteStandIn.completions("carol"));

        main.findViewById(R.id.active_manage_free).performClick();
        ManageFreeActivity free = AppRun.openNext(main, ManageFreeActivity.class);
        TextView invite = free.findViewById(R.id.invite_info);
        AppRun.await(() -> invite.getText().length() > 0);

        // the reward is marked, as the server asks
        assertEquals("好友通过你的链接登录后，你们都能获得 一个月免费激活", invite.getText().toString().trim());
        // The name shown is that of the account signed in last.
        assertEquals("carol", ((TextView) free.findViewById(R.id.name)).getText().toString().trim());
        // The share buttons are pressed with no assertion; the test only needs them to throw
        // nothing.
        free.findViewById(R.id.share_wechat).performClick();
        free.findViewById(R.id.share_moments).performClick();

        // a page with nothing to mark shows its texts as they come
        InviteStandIn.plainPage = true;
        main.findViewById(R.id.active_manage_free).performClick();
        ManageFreeActivity plain = AppRun.openNext(main, ManageFreeActivity.class);
        TextView plainInvite = plain.findViewById(R.id.invite_info);
        AppRun.await(() -> plainInvite.getText().length() > 0);
        // Without marking, the text has no space before 一个月, and it is compared untrimmed.
        assertEquals("好友通过你的链接登录后，你们都能获得一个月免费激活", plainInvite.getText().toString());
        assertEquals("carol", ((TextView) plain.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void theInvitePageLeftBeforeTheNetworkFails() throws Exception {
        AppRun.signIn("bob");
        MainActivity main = openActivePage();
        // the network is down, and the user leaves the invite page before it fails
        try (ServerSocket down = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(down.getLocalPort()));
        }
        main.findViewById(R.id.active_manage_free).performClick();
        // The first invite page runs all the way to destroy before its request can fail, and the
        // late failure must not affect the next page.
        Robolectric.buildActivity(ManageFreeActivity.class, shadowOf(main).getNextStartedActivity())
                .create().start().resume().pause().stop().destroy();

        main.findViewById(R.id.active_manage_free).performClick();
        ManageFreeActivity free = AppRun.openNext(main, ManageFreeActivity.class);
        TextView message = free.findViewById(R.id.message);
        AppRun.await(() -> message.getText().length() > 0);
        // The second page, opened the same way, shows load_failed in its message view.
        assertEquals(free.getString(R.string.load_failed), message.getText().toString());
    }

    /** The main screen, then the drawer's activation page once it shows the prices from init. */
    private MainActivity openActivePage() throws Exception {
        Constants.maxOffset = Constants.minOffset = 0;
        MainActivity main = AppRun.openMain();
        main.findViewById(R.id.main_menu_active).performClick();
        TextView message = main.findViewById(R.id.active_main_message);
        // Waits until the price no longer contains " 0.00 元", that is, until the init prices have
        // arrived.
        AppRun.await(() -> !message.getText().toString().contains(" 0.00 元"));
        return main;
    }

    /** Presses the named button of the dialog that shows this message, once it shows. */
    private static void answer(String message, String button) throws Exception {
        AppRun.await(() -> dialog(message) != null);
        // Tries the positive button and then the negative, and presses the first whose label
        // matches; a label matching neither presses nothing.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (button.equals(dialog(message).getButton(which).getText().toString())) {
                dialog(message).getButton(which).performClick();
                break;
            }
        }
        // AppRun.idle runs after the click so that callers see its effects.
        AppRun.idle();
    }

    private static AlertDialog dialog(String message) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Only a showing AlertDialog with exactly this message counts; Robolectric keeps
            // dismissed dialogs in the shown list, and isShowing stops an old one from matching.
            if (shown instanceof AlertDialog && shown.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
                return (AlertDialog) shown;
            }
        }
        return null;
    }

    /** Taps the row that holds this text. */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // The click goes to the parent of the matching text, the row, and its result is
            // returned; the search is depth-first and stops at the first match.
            return ((View) view.getParent()).performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
