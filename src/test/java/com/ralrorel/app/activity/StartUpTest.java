package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.StartApp;

/** The start: from the launcher, past the privacy consent, to the news home with the stand-in server's articles. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class StartUpTest {

    @Test
    public void consentLeadsToNewsHomeWithServerArticles() throws Exception {
        // The server's files come from the standin.dir property, else stubs/server; it serves on
        // port 443.
        StandInServer server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
        try {
            List<String> screens = new ArrayList<>();
            StartApp.eventually(StartApp.run(StartApp.launcherIntent(), 500, screens), front -> {
                // Only the first three recorded screens are compared; later ones may be added
                // while waiting.
                assertEquals(Arrays.asList(SplashActivity.class.getName(), PrivacyActivity.class.getName(),
                        CategoryActivity.class.getName()), screens.subList(0, 3));
                assertTrue(front instanceof CategoryActivity);
                assertTrue(StartApp.texts(front).contains("Council passes the harbour budget"));
            }, screens);
        } finally {
            StartApp.close();
            server.stop();
        }
    }
}
