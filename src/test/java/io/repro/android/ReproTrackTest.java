package io.repro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ralrorel.app.util.AnalyticsTracker;

import io.repro.android.message.event.BasicEvent;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An event tracked through the app's AnalyticsTracker (the SDK set up by GlobalApp) reaches the SDK's queue
 * of events with its name and properties, the media code given as its display name. No session runs (the
 * SDK's server is not reached), so the event waits in the queue that is written to the session's store once
 * a session starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReproTrackTest {

    @Test
    public void trackedEventIsQueuedWithItsNameAndProperties() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("media_name", "S99");
        params.put("group_id", "G0101");

        AnalyticsTracker.trackReproEvent("screen_home", params);

        // the queue's last event of that name: the app's other work (a user profile set) may queue its own after it
        JSONObject json = null;
        synchronized (EventTracker.class) {
            for (BasicEvent event : EventTracker.pendingEvents) {
                if ("screen_home".equals(event.toJson().getString("name"))) {
                    json = event.toJson();
                }
            }
        }
        assertNotNull(json);
        assertEquals("G0101", json.getJSONObject("properties").getString("group_id"));
        assertEquals("\u305d\u306e\u4ed6", json.getJSONObject("properties").getString("media_name"));
    }
}
