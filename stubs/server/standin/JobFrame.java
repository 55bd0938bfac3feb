// Part of the stand-in server's test support: the frame of a job test from the start (the app under Robolectric with
// a paused looper and legacy graphics, the stand-in started before each test, the app closed and the stand-in
// stopped after it).
package standin;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public abstract class JobFrame {
    protected StandInServer server;
    /** The screens the app showed, in order (StartApp's helpers add to it). */
    protected final List<String> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
    }

    @After
    public void stopServer() throws Exception {
        try {
            StartApp.close();
        } finally {
            if (server != null) { // a test that reads with the server stopped stops it itself
                server.stop();
            }
        }
    }
}
