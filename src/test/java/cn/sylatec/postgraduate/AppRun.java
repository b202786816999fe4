package cn.sylatec.postgraduate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.sylatec.library.StandIns;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.sso.v2.model.SSOUserBean;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Runs the app's screens against the stand-in server, as the tests of the jobs need it.
 */
public final class AppRun {

    /** Starts the stand-in server and points every client of the app at it by its settings. */
    public static StandInServer startServer() throws Exception {
        StandInServer server = StandIns.start(RuntimeEnvironment.getApplication());
        Constants.drugsGlivecApiUrl = server.url("/postgraduate/");
        return server;
    }

    /** The sample database where the splash leaves it, then the main screen as the splash opens it. */
    public static MainActivity openMain() throws Exception {
        SampleDatabase.install();
        clearProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** As in a new process: no papers cached, no screens of an earlier test on the event bus. */
    public static void clearProcess() throws Exception {
        MyApplication.questionCache.clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Opens the activity that started last from the given one, as Android would. */
    public static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
        }
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** A signed-in user, as the sign-in screen leaves the session. */
    public static void signIn(String username) {
        SSOUserBean user = new SSOUserBean();
        user.token = "token-" + username;
        user.username = username;
        user.phone = "138" + Math.abs(username.hashCode() % 100000000);
        MyApplication.ssoManager.updateFromUser(user);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the network and database threads and the main looper work until done (10 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
