/*
 * Drives the whole app under Robolectric. startServer points the app at a StandInServer with a
 * fresh EventBus, and openMain and openNext build activities whose controllers are kept in the
 * screens map. cover, uncover, back and closeAll replay Android's lifecycle on those screens,
 * while find, tap and swipe act on views as a user would. Between steps, idle drains the main
 * looper, and await also advances its clock. A test opens screens, acts on them, then calls
 * closeAll and end so that nothing survives into the next test.
 */
package cn.sylatec.postgraduate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.sylatec.library.StandIns;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.sso.v2.model.SSOUserBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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
        // The base URL is set to the server's /postgraduate/ path before any screen is opened.
        Constants.apiBaseUrl = server.url("/postgraduate/");
        newEventBus();
        return server;
    }

    /** Ends the run: the server stops, and the screens left open no longer hear app events. */
    public static void end(StandInServer server) throws Exception {
        // Runs before the server stops, dropping this run's event bus, cached papers and file
        // provider roots.
        clearProcess();
        server.stop();
    }

    /** As a new process has it: an event bus without the subscribers of another run's screens. */
    private static void newEventBus() {
        // Nulling the static default instance makes the next EventBus.getDefault() build a new
        // bus, which drops old subscribers and old sticky events alike.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The sample database where the splash leaves it, then the main screen as the splash opens it. */
    public static MainActivity openMain() throws Exception {
        SampleDatabase.install();
        // A new start: no papers cached, and the screens of an earlier one hear no more events.
        clearProcess();
        // Controllers from an earlier test are forgotten without being closed.
        screens.clear();
        return open(Robolectric.buildActivity(MainActivity.class));
    }

    /**
     * As in a new process: no papers cached, no screens of an earlier test on the event bus, and no
     * file provider roots in an earlier test's folders.
     */
    public static void clearProcess() {
        MyApplication.questionCache.clear();
        newEventBus();
        // FileProvider keeps its parsed path roots in this static map, keyed by authority. Once it
        // is emptied, the next lookup parses them again.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Opens the activity that started last from the given one, as Android would. */
    public static <T extends Activity> T openNext(Activity from, Class<T> expected) {
        // The shadow returns the intent and takes it off its list of started activities. It
        // returns null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checked before getComponent, so when nothing started the test gets an AssertionError
        // naming null instead of a NullPointerException.
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
        }
        // Built from the started intent so that its extras reach the new activity.
        return open(Robolectric.buildActivity(expected, next));
    }

    private static <T extends Activity> T open(ActivityController<T> screen) {
        // setup takes the activity to resumed and visible. The controller is stored under the
        // activity in opening order, so cover, uncover and closeAll can find it later.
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
        // The values are copied so the map is not walked while screens close. Counting down from
        // the end closes them in reverse order.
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
        // The phone is "138" plus the unpadded hash remainder. For "a", hashCode 97 gives "13897".
        // The remainder is taken before Math.abs, so it never exceeds eight digits.
        user.phone = "138" + Math.abs(username.hashCode() % 100000000);
        MyApplication.ssoManager.updateFromUser(user);
    }

    /** The user presses Back on the top screen: it closes, and the one under it comes back. */
    public static void back(Activity top, Activity under) {
        // Only the key-down is sent. The lifecycle that follows is driven by hand below.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(top);
        in.callActivityOnStop(top);
        in.callActivityOnDestroy(top);
        // The screen underneath is paused and stopped before it restarts, so its callbacks run in
        // a valid order even if cover was never called for it.
        in.callActivityOnPause(under);
        in.callActivityOnStop(under);
        in.callActivityOnRestart(under);
        in.callActivityOnStart(under);
        in.callActivityOnResume(under);
        idle();
    }

    /** The shown view under root whose text (or, for an image, description) is the given one, or null. */
    public static View find(View root, String text) {
        // A hidden view hides its whole subtree, because children are searched only after this
        // check passes.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        CharSequence shown = root instanceof TextView ? ((TextView) root).getText() : root.getContentDescription();
        // trim lets " OK " match "OK".
        if (shown != null && shown.toString().trim().equals(text)) {
            return root;
        }
        // Searches depth-first, children in index order, and the first match wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user taps the shown text: its nearest clickable view, or its row in a list. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        // Climbs from the matched view to the first ancestor with a click listener, or stops at a
        // list row, which is a direct child of an AdapterView.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // A row is clicked through its list, using the position the list reports for it and id
            // 0.
            list.performItemClick(view, list.getPositionForView(view), 0);
        }
        idle();
    }

    /** The user swipes the view leftwards (to the next page) or rightwards. */
    public static void swipe(View view, boolean leftwards) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Leftwards runs from 90% to 10% of the width at half height, so a width of 1000 goes from
        // x 900 to x 100.
        float from = view.getWidth() * (leftwards ? 0.9f : 0.1f);
        float to = view.getWidth() * (leftwards ? 0.1f : 0.9f);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart. Step 3 of the width-1000 case lands at 900 - 800 × 3/10 = 660,
        // and the UP arrives at 100 after 110 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, to, y, 0));
        // the frames a device draws while the page settles
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.computeScroll();
        view.computeScroll();
        idle();
    }

    /** The page of a question screen the user sees, or null before it is shown. */
    public static View page(FragmentActivity questions) {
        for (Fragment page : questions.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment in the manager's list whose user-visible hint is set and
            // that has a view.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView();
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the network and database threads and the main looper (its clock too) work until done (10 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        // 1000 rounds of 10 ms of sleep plus 10 ms of looper time give the 10 s cap. A timeout
        // just returns and leaves the check to the caller.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** What the steps leave uncaught on any thread: on a device, each would end the app. */
    public static List<Throwable> crashesDuring(Callable<?> steps) throws Exception {
        // A thread-safe list, since the handler may be called on other threads while the steps
        // run.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.call();
        } finally {
            // The earlier handler is restored even when the steps throw. In that case the
            // exception propagates and the collected list is lost.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return crashes;
    }
}
