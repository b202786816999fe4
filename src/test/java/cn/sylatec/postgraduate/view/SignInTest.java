/*
 * Drives the sign-in library's screens from the main screen under Robolectric against the test
 * server's sign-in side, server.sso, which holds accounts, SMS codes, captchas and uplink
 * messages. setUp adds one account with a name, mail address, phone and password, then opens the
 * main screen; the tests fill the library's step screens through logIn, step and setPassword and
 * follow each started activity with AppRun.openNext. assertSignedIn ties a flow back to the main
 * screen: the sign-in screen must finish, the main screen comes back in front, UserSession reports
 * a signed-in user and the drawer and menu show it. Captchas are read through the "captchaDialog"
 * fragment, and sign-out reads the records cache preferences directly.
 */
package cn.sylatec.postgraduate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.sylatec.library.feedback.FeedbackStore;
import cn.sylatec.postgraduate.AppRun;
import cn.sylatec.postgraduate.AppTest;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.util.UserSession;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.sso.v2.activity.SSOLoginActivity;
import cn.sylatec.sso.v2.activity.SSOPhoneS1Activity;
import cn.sylatec.sso.v2.activity.SSOPhoneS2Activity;
import cn.sylatec.sso.v2.activity.SSOPwdEmailActivity;
import cn.sylatec.sso.v2.activity.SSOPwdResetActivity;
import cn.sylatec.sso.v2.activity.SSORegS3Activity;
import cn.sylatec.sso.v2.activity.SSOUplinkSMSActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.InviteStandIn;
import standin.SsoStandIn;

/** Sign-in, sign-out, registration and password reset from the main screen, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    /**
     * Covered while a sign-in screen is on top and uncovered once it finishes.
     */
    private MainActivity main;
    /**
     * Set by openSignIn or directly by a test; assertSignedIn waits for this screen to finish.
     */
    private SSOLoginActivity login;

    @Before
    public void setUp() throws Exception {
        // One account the tests sign in to by name or by mail and reset through mail or phone; its
        // password is the one logIn must match.
        server.sso.addAccount("zhangsan", "zhangsan@example.com", "13800000001", "right-password");
        main = AppRun.openMain();
    }

    @Test
    public void signInFromTheMenuAfterAWrongPassword() throws Exception {
        openSignIn();
        // No WeChat on the device: the SDK says so and its button stays hidden.
        assertEquals(View.GONE, login.findViewById(R.id.wechat_button).getVisibility());

        // A wrong password must give the server's error as a toast and keep the sign-in screen
        // open.
        logIn(login, "zhangsan", "wrong-password");
        AppRun.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("1001:用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // The same account signed in by mail address instead of name.
        logIn(login, "zhangsan@example.com", "right-password");
        assertSignedIn("zhangsan");
        // A sign-in completes the invite exactly once for that user, and the feedback library gets
        // the user id.
        AppRun.await(() -> InviteStandIn.completions("zhangsan") > 0);
        assertEquals(1, InviteStandIn.completions("zhangsan"));
        assertEquals("zhangsan", FeedbackStore.userId);
    }

    @Test
    public void serverDemandsACaptcha() throws Exception {
        // The demand comes only as the error, not beforehand in the reply's header.
        server.sso.captchaRequired = true;
        server.sso.captchaHeader = false;
        // Opened from the drawer's login layout instead of the options menu.
        main.findViewById(R.id.main_menu_loginLayout).performClick();
        login = AppRun.openNext(main, SSOLoginActivity.class);

        logIn(login, "zhangsan", "right-password");
        // Typing the code does not sign in by itself: the error toast is still the latest and the
        // session is out until the dialog's positive button sends it.
        enterCaptcha(login);
        assertEquals("1012:请输入正确的图形验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());
        captcha(login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitFinish(login);
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void serverDemandsACaptchaForTheRegistrationCode() throws Exception {
        server.sso.captchaRequired = true;
        openSignIn();
        // The phone step asks the server for a registration code, which here also requires a
        // captcha.
        shadowOf(login).clickMenuItem(R.id.action_register);
        SSOPhoneS1Activity s1 = AppRun.openNext(login, SSOPhoneS1Activity.class);
        ((TextView) s1.findViewById(R.id.sso_step_input)).setText("13900000004");
        s1.findViewById(R.id.sso_step_next).performClick();

        enterCaptcha(s1);
        captcha(s1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the captcha is confirmed the phone step closes and the code step opens from the
        // sign-in screen.
        awaitFinish(s1);
        AppRun.openNext(login, SSOPhoneS2Activity.class);
    }

    @Test
    public void signOutUploadsTheCachedRecords() throws Exception {
        AppRun.signIn("zhangsan");
        // A record left in the cache at sign-out must be uploaded, after which the cache is empty.
        MyApplication.recordsCache.addRecord("1", "002010101");
        shadowOf(main).clickMenuItem(R.id.main_menu_login);
        // Signing out asks for confirmation; its positive button ends the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();

        // Signing out opens the sign-in screen.
        AppRun.openNext(main, SSOLoginActivity.class);
        assertFalse(UserSession.isLoggedIn());
        AppRun.await(() -> cachedRecords().isEmpty());
        assertTrue(cachedRecords().isEmpty());
    }

    @Test
    public void registerFromTheSignInMenu() throws Exception {
        String phone = "13900000002";
        SSOPhoneS2Activity s2 = registerStep1(phone);
        // The code the server sent to this phone, read from server.sso.
        step(s2, server.sso.smsCodes.get(phone));
        SSORegS3Activity s3 = AppRun.openNext(s2, SSORegS3Activity.class);
        // Registration's last step sets the password, which signs the new user in with the phone
        // as name.
        setPassword(s3, R.id.sso_reg_password_input, R.id.sso_reg_confirm);
        assertSignedIn(phone);
    }

    @Test
    public void uplinkSmsVerifiesThePhone() throws Exception {
        String phone = "13900000003";
        SSOPhoneS2Activity s2 = registerStep1(phone);
        // The code step's extra action switches to verifying the phone by a message the user
        // sends.
        s2.findViewById(R.id.sso_step_extra).performClick();
        SSOUplinkSMSActivity uplink = AppRun.openNext(s2, SSOUplinkSMSActivity.class);
        // The uplink screen tells the user which number to send the message to.
        assertTrue(((TextView) uplink.findViewById(R.id.sso_uplink_message)).getText().toString()
                .contains(SsoStandIn.UPLINK_NUMBER));

        // The user goes to the messages app and back, twice, then the screen polls until the text is in.
        uplink.findViewById(R.id.sso_uplink_send).performClick();
        // Sending hands over to the messages app by a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(uplink).getNextStartedActivity().getAction());
        for (int i = 0; i < 2; i++) {
            AppRun.cover(uplink);
            AppRun.uncover(uplink);
        }
        // The message arrives at the server only now, after the screen came back twice.
        server.sso.receiveUplinkSms(phone);
        awaitFinish(uplink);
        SSORegS3Activity s3 = AppRun.openNext(s2, SSORegS3Activity.class);
        // One poll, one success: no second password screen within the next check's 5 s.
        long end = System.currentTimeMillis() + 6000;
        AppRun.await(() -> shadowOf(s2).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
        assertNull(shadowOf(s2).peekNextStartedActivity());
        setPassword(s3, R.id.sso_reg_password_input, R.id.sso_reg_confirm);
        assertSignedIn(phone);
    }

    @Test
    public void resetPasswordByMailOrPhoneThenSignIn() throws Exception {
        openSignIn();
        login.findViewById(R.id.forget_password_button).performClick();
        // A mail address goes to the mail reset screen, which shows that address.
        step(AppRun.openNext(login, SSOPhoneS1Activity.class), "zhangsan@example.com");
        SSOPwdEmailActivity mail = AppRun.openNext(login, SSOPwdEmailActivity.class);
        assertEquals("zhangsan@example.com", ((TextView) mail.findViewById(R.id.sso_email)).getText().toString());

        login.findViewById(R.id.forget_password_button).performClick();
        // A user name goes to the phone code step, with the code sent to the account's phone.
        step(AppRun.openNext(login, SSOPhoneS1Activity.class), "zhangsan");
        SSOPhoneS2Activity s2 = AppRun.openNext(login, SSOPhoneS2Activity.class);
        step(s2, server.sso.smsCodes.get("13800000001"));
        SSOPwdResetActivity reset = AppRun.openNext(s2, SSOPwdResetActivity.class);
        setPassword(reset, R.id.sso_reset_password_input, R.id.sso_reset_password_confirm);
        assertSignedIn("zhangsan");
        // The account added in setUp now holds the password setPassword typed.
        assertEquals("new-password", server.sso.accounts.get(0).password);
    }

    /** The options menu's login item; the main screen goes under the sign-in screen. */
    private void openSignIn() {
        // The main screen is covered so that it goes through resume again when the sign-in screen
        // closes.
        shadowOf(main).clickMenuItem(R.id.main_menu_login);
        AppRun.cover(main);
        login = AppRun.openNext(main, SSOLoginActivity.class);
    }

    /** From the sign-in screen's register item to the code step. */
    private SSOPhoneS2Activity registerStep1(String phone) throws Exception {
        openSignIn();
        shadowOf(login).clickMenuItem(R.id.action_register);
        // step waits for the phone screen to finish before the code step is taken.
        step(AppRun.openNext(login, SSOPhoneS1Activity.class), phone);
        return AppRun.openNext(login, SSOPhoneS2Activity.class);
    }

    /** The sign-in screen closes; the main screen, back in front, shows the user in the drawer's header. */
    private void assertSignedIn(String user) throws Exception {
        // Order matters: the sign-in screen finishes before the main screen is uncovered, and only
        // then are its drawer and menu checked.
        awaitFinish(login);
        AppRun.uncover(main);
        assertTrue(UserSession.isLoggedIn());
        // The drawer header's login text shows the user name instead of a sign-in prompt.
        assertEquals(user, ((TextView) main.findViewById(R.id.main_menu_login)).getText().toString());
        assertEquals("退出登录", shadowOf(main).getOptionsMenu().findItem(R.id.main_menu_login).getTitle());
    }

    /**
     * Fills both fields and taps login without waiting; callers wait on a toast or on the screen
     * finishing.
     */
    private static void logIn(Activity login, String account, String password) {
        ((TextView) login.findViewById(R.id.email_input)).setText(account);
        ((TextView) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * Each step screen closes when it moves on, so waiting for it to finish shows the step was
     * accepted.
     */
    private static void step(Activity screen, String text) throws Exception {
        ((TextView) screen.findViewById(R.id.sso_step_input)).setText(text);
        screen.findViewById(R.id.sso_step_next).performClick();
        awaitFinish(screen);
    }

    /**
     * Always types "new-password", the value the reset test checks on the server.
     */
    private static void setPassword(Activity screen, int input, int confirm) {
        ((TextView) screen.findViewById(input)).setText("new-password");
        screen.findViewById(confirm).performClick();
    }

    private static void awaitFinish(Activity screen) throws Exception {
        AppRun.await(screen::isFinishing);
        // The message names the screen when it failed to close.
        assertTrue(screen + " still open", screen.isFinishing());
    }

    /** The captcha dialog shows on the screen; the user types its code. */
    private void enterCaptcha(FragmentActivity screen) throws Exception {
        // Waits for both the dialog and the code the server issued, since the dialog can show
        // before the server records its captcha.
        AppRun.await(() -> captcha(screen) != null && server.sso.lastCaptcha != null);
        ((TextView) captcha(screen).findViewById(R.id.sso_captcha_input)).setText(server.sso.lastCaptcha);
    }

    private static AlertDialog captcha(FragmentActivity screen) {
        // Null when the fragment is not added or its dialog not yet made, so callers can poll it.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("captchaDialog");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    /**
     * Reads the records cache from its preferences file directly, not through MyApplication's
     * cache object.
     */
    private static java.util.Map<String, ?> cachedRecords() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("postgraduate_records_cache", Context.MODE_PRIVATE).getAll();
    }
}
