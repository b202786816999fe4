package cn.sylatec.postgraduate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.sylatec.library.StandIns;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.sso.v2.model.SSOUserBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Runs the app's screens against the stand-in server, as the tests of the jobs need it.
 */
public final class AppRun {

    /** The screens opened since the app last started, with their controllers. */
    private static final Map<Activity, ActivityController<?>> screens = new LinkedHashMap<>();

    /** Starts the stand-in server and points every client of the app at it by its settings. */
    public static StandInServer startServer() throws Exception {
        StandInServer server = StandIns.start(RuntimeEnvironment.getApplication());
        Constants.drugsGlivecApiUrl = server.url("/postgraduate/");
        return server;
    }

    /** The sample database where the splash leaves it, then the main screen as the splash opens it. */
    public static MainActivity openMain() throws Exception {
        SampleDatabase.install();
        // A new start: the screens of an earlier one hear no more events.
        for (Activity screen : screens.keySet()) {
            if (EventBus.getDefault().isRegistered(screen)) {
                EventBus.getDefault().unregister(screen);
            }
        }
        screens.clear();
        EventBus.getDefault().removeAllStickyEvents();
        return open(Robolectric.buildActivity(MainActivity.class));
    }

    /** Opens the activity that started last from the given one, as Android would. */
    public static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
        }
        return open(Robolectric.buildActivity(expected, next));
    }

    private static <T extends Activity> T open(ActivityController<T> screen) {
        screens.put(screen.setup().get(), screen);
        idle();
        return screen.get();
    }

    /** Another screen comes over this one: Android pauses and stops it. */
    public static void cover(Activity screen) {
        screens.get(screen).pause().stop();
    }

    /** The screens over this one closed: Android starts it again and brings it to the front. */
    public static void uncover(Activity screen) {
        screens.get(screen).restart().resume();
        idle();
    }

    /** Closes the screens opened, last first, so none of them hears the next test's events. */
    public static void closeAll() {
        List<ActivityController<?>> opened = new ArrayList<>(screens.values());
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        screens.clear();
        idle();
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
