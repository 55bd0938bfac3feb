package io.repro.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import io.repro.android.message.event.BasicEvent;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An event tracked through Repro.track (as AnalyticsTracker calls it) reaches the SDK's queue of
 * events with its name and properties. No session runs (the SDK's server is not reached), so the
 * event waits in the queue that is written to the session's store once a session starts.
 * The manifest's application class is not in the build yet, hence a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReproTrackTest {

    @Test
    public void trackedEventIsQueuedWithItsNameAndProperties() throws Exception {
        Repro.setup((Application) ApplicationProvider.getApplicationContext(), "test-token");
        HashMap<String, Object> params = new HashMap<>();
        params.put("media_name", "paper");

        Repro.track("screen_home", params);

        BasicEvent event = EventTracker.pendingEvents.get(EventTracker.pendingEvents.size() - 1);
        JSONObject json = event.toJson();
        assertEquals("screen_home", json.getString("name"));
        assertEquals("paper", json.getJSONObject("properties").getString("media_name"));
    }
}
