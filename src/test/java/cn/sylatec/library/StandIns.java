/*
 * start turns on the SSO test-mode flag, starts a StandInServer and routes this JVM's HTTP through
 * it. await polls a condition while draining the main looper.
 */
package cn.sylatec.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Points the libraries at the stand-in server, as their test mode does. */
public final class StandIns {

    /** Starts the server, sends this JVM's http requests to it and turns SsoPrefs' test mode on. */
    public static StandInServer start(Context context) throws Exception {
        // commit writes the flag synchronously, before the server starts and anything reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sso_test_mode", true).commit();
        StandInServer server = new StandInServer().start();
        server.proxyThisJvm();
        return server;
    }

    /** Lets the network threads and the main looper work until done says so (5 s at most). */
    public static void await(Callable<Boolean> done) throws Exception {
        // 500 rounds of 10 ms give the 5 s cap. When time runs out, await simply returns, so the
        // caller's own assertions must catch the timeout.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
