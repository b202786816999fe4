/*
 * Starts the app through its package's launch intent, as the launcher would, and checks the first
 * screens with native graphics at a fixed screen size. The first test waits for the launcher
 * activity to start the main screen, prints its visible texts, saves a drawing of the window to
 * target/start.png and requires the listed home entries. The second makes the database path a
 * folder, runs the launch and its init thread, and expects an error dialog, no crash and no
 * activity started.
 */
package cn.sylatec.postgraduate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.postgraduate.AppRun;
import cn.sylatec.postgraduate.AppTest;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.view.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * The start, as Android does it: the launcher's activity, then the screen it opens. Prints the
 * texts on the main screen and writes its picture to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheHomePageWithTheSampleParts() throws Exception {
        Activity splash = launch();

        AppRun.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity main = AppRun.openNext(splash, MainActivity.class);
        View screen = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Screen texts: " + texts);
        // The bitmap takes the decor view's laid-out size, set by the qualifiers on the class; a
        // zero size would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        for (String part : new String[]{"随机组卷", "基础医学", "生理学", "病理学", "临床医学", "内科学"}) {
            assertTrue(part + " in " + texts, texts.contains(part));
        }
    }

    @Test
    public void unpackingThatCannotWriteTheDatabaseShowsAnErrorAndOpensNothing() throws Exception {
        // a folder stands where the database goes
        new File(MyApplication.getDbFilePath(), "journal").mkdirs();
        List<Throwable> crashes = AppRun.crashesDuring(() -> {
            launch();
            // Joins every live thread named init, so the unpacking has finished before the looper
            // is idled and the dialog it posts can show.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if ("init".equals(thread.getName())) {
                    thread.join();
                }
            }
            AppRun.idle();
            return null;
        });

        assertEquals(Collections.emptyList(), crashes);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Read from the application's shadow, so a start from any activity would be seen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** The launcher's activity, as Android starts it. */
    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first activity is taken from the package's launch intent, not named, so the test
        // follows the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /**
     * A view that is not VISIBLE is skipped with its whole subtree, and empty texts are left out,
     * so hidden entries never count toward the asserted texts.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
