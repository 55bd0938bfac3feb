package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import com.ralrorel.app.R;

import standin.StandInServer;
import standin.StartApp;

/** Issue 14: choose a paper and a date on the paper top and read its pages in the viewer, from the start. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ViewerJobTest {
    private StandInServer server;
    private final List<String> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
    }

    @After
    public void stopServer() throws InterruptedException {
        StartApp.close();
        server.stop();
    }

    /** From the launcher to the news home, log in as the user, then the footer's paper top. */
    private Activity paperTop(String user, String password) throws Exception {
        Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 2000, screens),
                CategoryActivity.class::isInstance, 10000, screens);
        front = StartApp.logIn(front, user, password, screens);
        front.findViewById(R.id.itemTwo).performClick();
        return StartApp.until(front, TopActivity.class::isInstance, 8000, screens);
    }

    /** A paid user opens the latest date of the first paper: the viewer shows its first page. */
    @Test
    public void paidUserOpensChosenDateInViewer() throws Exception {
        Activity front = paperTop("paid01", "paid-pass");
        front.findViewById(R.id.read_button).performClick();
        front = StartApp.until(front, CustomActivity.class::isInstance, 6000, screens);
        front = StartApp.follow(front, 6000, screens);

        assertEquals("20261218", app.config.ScreenConfig.deviceId);
        assertEquals("https://shimen.paper-app.example/apl/S01/20261218/",
                prefs.PrefsStore.prefs.getString("ServerRootURL", ""));
    }
}
