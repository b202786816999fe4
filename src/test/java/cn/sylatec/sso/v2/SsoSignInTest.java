package cn.sylatec.sso.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.sylatec.sso.v2.activity.SSOLoginActivity;
import cn.sylatec.sso.v2.activity.SSOPhoneS1Activity;
import cn.sylatec.sso.v2.activity.SSOPhoneS2Activity;
import cn.sylatec.sso.v2.activity.SSORegS3Activity;
import cn.sylatec.sso.v2.event.SSOEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Sign-in through the module's screens against the sign-in stand-in, reached through the module's
 * test mode (plain-http test hosts) and the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoSignInTest {

    private StandInServer server;
    private Application app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer().start();
        server.proxyThisJvm();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sso_test_mode", true).commit();
        server.sso.addAccount("zhangsan", "zhangsan@example.com", "13800000001", "right-password");
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }

    @Test
    public void loginWithRightAndWrongPassword() throws Exception {
        final SSOLoginActivity login = open(SSOLoginActivity.class, null).get();

        logIn(login, "zhangsan", "wrong-password");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("1001:用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(SsoPrefs.getInstance(app).isLoggedIn());
        assertFalse(login.isFinishing());

        logIn(login, "zhangsan@example.com", "right-password");
        awaitFinish(login);
        assertEquals(server.sso.accounts.get(0).token, SsoPrefs.getInstance(app).getToken());
        assertEquals("zhangsan", SsoPrefs.getInstance(app).getUsername());
        assertEquals(1, EventBus.getDefault().getStickyEvent(SSOEvent.class).type);
    }

    @Test
    public void serverDemandsCaptchaThenAcceptsItsCode() throws Exception {
        server.sso.captchaRequired = true;
        final SSOLoginActivity login = open(SSOLoginActivity.class, null).get();

        logIn(login, "zhangsan", "right-password");
        await(new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment captcha = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("captchaDialog");
                return captcha != null && captcha.getDialog() != null && server.sso.lastCaptcha != null;
            }
        });
        assertEquals("1012:请输入正确的图形验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(SsoPrefs.getInstance(app).isLoggedIn());

        AlertDialog dialog = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag("captchaDialog")).getDialog();
        ((TextView) dialog.findViewById(R.id.sso_captcha_input)).setText(server.sso.lastCaptcha);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitFinish(login);
        assertTrue(SsoPrefs.getInstance(app).isLoggedIn());
    }

    @Test
    public void registerByPhoneThenLogIn() throws Exception {
        String phone = "13900000002";
        ActivityController<SSOLoginActivity> loginScreen = open(SSOLoginActivity.class, null);
        shadowOf(loginScreen.get()).clickMenuItem(R.id.action_register);
        loginScreen.pause().stop();

        SSOPhoneS1Activity s1 = open(SSOPhoneS1Activity.class, next()).get();
        step(s1, phone);
        awaitFinish(s1);
        SSOPhoneS2Activity s2 = open(SSOPhoneS2Activity.class, next()).get();
        step(s2, server.sso.smsCodes.get(phone));
        awaitFinish(s2);
        SSORegS3Activity s3 = open(SSORegS3Activity.class, next()).get();
        ((TextView) s3.findViewById(R.id.sso_reg_password_input)).setText("new-password");
        s3.findViewById(R.id.sso_reg_confirm).performClick();
        awaitFinish(s3);
        assertTrue(SsoPrefs.getInstance(app).isLoggedIn());

        // Back on the login screen, the registration closes it as signed in.
        loginScreen.start().resume();
        assertTrue(loginScreen.get().isFinishing());

        SsoPrefs.getInstance(app).clearUserData();
        SSOLoginActivity login = open(SSOLoginActivity.class, null).get();
        logIn(login, phone, "new-password");
        awaitFinish(login);
        assertEquals(phone, SsoPrefs.getInstance(app).getUserPhone());
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    private Intent next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private void logIn(Activity login, String account, String password) {
        ((TextView) login.findViewById(R.id.email_input)).setText(account);
        ((TextView) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    private void step(Activity screen, String text) {
        ((TextView) screen.findViewById(R.id.sso_step_input)).setText(text);
        screen.findViewById(R.id.sso_step_next).performClick();
    }

    private void awaitFinish(final Activity screen) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
