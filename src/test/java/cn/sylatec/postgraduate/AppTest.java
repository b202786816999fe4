/*
 * Gives each screen test a fresh server from AppRun before it runs, and hands that same server to
 * AppRun.end afterwards, so no test sees another test's routes or state.
 */
package cn.sylatec.postgraduate;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/**
 * A test of the app's screens: the stand-in server runs for each test, and each run ends as a
 * process would.
 */
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void endRun() throws Exception {
        AppRun.end(server);
    }
}
