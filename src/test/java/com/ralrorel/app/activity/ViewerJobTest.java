package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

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

/** Choose a paper and a date on the paper top and read its pages in the viewer, from the start, as a logged-in user. */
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
    public void stopServer() {
        server.stop();
    }

    /** From the launcher to the news home, log in through LoginActivity, then the footer's paper top. */
    private Activity paperTop(String user, String password) throws Exception {
        Activity front = until(StartApp.run(StartApp.launcherIntent(), 8000, screens), CategoryActivity.class, 8000);
        front.findViewById(R.id.imb_login).performClick();
        front = StartApp.follow(front, 1000, screens);
        ((EditText) front.findViewById(R.id.editTextId)).setText(user);
        ((EditText) front.findViewById(R.id.editTextPw)).setText(password);
        front.findViewById(R.id.btnLogin).performClick();
        front = until(front, CategoryActivity.class, 8000);
        front.findViewById(R.id.itemTwo).performClick();
        return until(front, TopActivity.class, 8000);
    }

    /** Follows the app until a screen of the given class is at the front (or the time is up). */
    private Activity until(Activity front, Class<?> screen, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            front = StartApp.follow(front, 600, screens);
            if (screen.isInstance(front) && !front.isFinishing()) {
                break;
            }
        }
        return front;
    }

    /** A paid user opens the latest date of the first paper: the viewer screen comes up on that edition's folder. */
    @Test
    public void paidUserOpensChosenDateInViewer() throws Exception {
        Activity front = paperTop("paid01", "paid-pass");
        front.findViewById(R.id.read_button).performClick();
        front = until(front, CustomActivity.class, 6000);

        assertTrue(screens.contains(CustomActivity.class.getName()));
        assertEquals("20261218", app.config.ScreenConfig.deviceId);
        assertEquals("https://shimen.paper-app.example/apl/S01/20261218/",
                prefs.PrefsStore.prefs.getString("ServerRootURL", ""));
    }
}
