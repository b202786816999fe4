/*
 * Runs InviteCompleter against the StandInServer for a signed-out session and then two users. It
 * checks that each signed-in user's invite completes exactly once and that only a signed-in user
 * sees the welcome dialog. It also checks that the server counts no completion for the signed-out
 * session.
 */
package cn.sylatec.library.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.TextView;

import cn.sylatec.library.StandIns;
import cn.sylatec.library.invite.task.InviteCompleter;
import cn.sylatec.library.invite.task.InvitePrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.InviteStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InviteCompleterTest {

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The welcome dialog is an AppCompat one, as in the app's screens.
        context.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        // Also turns on the test-mode flag and routes this JVM's HTTP to the server, where
        // InviteStandIn counts completions per user.
        server = StandIns.start(context);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void completesOnceForEachSignedInUser() throws Exception {
        // signed out: reported, but nobody is welcomed
        logIn("");
        InviteCompleter.create(context).checkAndComplete();
        awaitCompleted("");
        // The flag for this name is still written, which lets awaitCompleted return, yet no dialog
        // is shown.
        assertNull(ShadowDialog.getLatestDialog());

        logIn("alice");
        InviteCompleter.create(context).checkAndComplete();
        awaitCompleted("alice");
        assertEquals("邀请已完成，欢迎加入", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A second run for alice is expected to report nothing more. The count of 1 checked at the
        // end covers this.
        InviteCompleter.create(context).checkAndComplete();
        logIn("bob");
        InviteCompleter.create(context).checkAndComplete();
        awaitCompleted("bob");

        assertEquals(1, InviteStandIn.completions("alice"));
        assertEquals(1, InviteStandIn.completions("bob"));
        assertEquals(0, InviteStandIn.completions(""));
    }

    private void logIn(String user) {
        // Sets the user by writing username and a token such as "token-alice" directly into the
        // sso_prefs preferences file.
        context.getSharedPreferences("sso_prefs", Context.MODE_PRIVATE).edit()
                .putString("username", user).putString("token", "token-" + user).commit();
    }

    private void awaitCompleted(String user) throws Exception {
        // Waits at most 5 s for the per-user flag "complete_invite" + name, for example
        // "complete_invitealice". A timeout shows up only as a later failed assertion.
        StandIns.await(() -> (Boolean) InvitePrefs.getValue(context, "complete_invite" + user, false));
    }
}
