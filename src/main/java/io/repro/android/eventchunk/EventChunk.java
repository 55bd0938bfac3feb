/*
 * Loads a batch of saved event files into one JSON array and pairs it with a context object for
 * upload. Each event's tracked_at is rewritten through TimestampFixer.shiftDate against a
 * reference time. Files that can't be parsed, lack a usable time, or throw JSON or null errors are
 * deleted, while a missing file is only logged. Loading also records two things. If any event has
 * a reserved name, toJson adds the session context under "user". If any event is a background-move
 * event, the uploader reads that flag.
 */
package io.repro.android.eventchunk;

import io.repro.android.DebugLog;
import io.repro.android.Logger;
import io.repro.android.ReproUtils;
import io.repro.android.Session;
import io.repro.android.util.TimestampFixer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventChunk {

    private JSONArray events = new JSONArray();
    private JSONObject context;
    /**
     * Set once any loaded event's name is in reservedEventNames; toJson then adds a "user" entry.
     */
    private boolean hasSpecialEvent = false;
    /**
     * Package-visible so the uploader can read it; true once any event is named
     * "___repro___move_to_background".
     */
    boolean hasMoveToBackground = false;

    private static final Set<String> reservedEventNames = new HashSet<String>() {{
        add("___repro___move_to_foreground");
        add("___repro___set_user_profile");
    }};

    public EventChunk(File[] eventFiles, JSONObject context, long referenceTime) {
        this.context = context;
        for (File eventFile : eventFiles) {
            try {
                JSONObject event = ReproUtils.readJsonObject(new FileInputStream(eventFile));
                if (event == null) {
                    Logger.info("EventChunk: failed to load json from event file.");
                    ReproUtils.deleteRecursively(eventFile);
                    continue;
                }

                String trackedAt = TimestampFixer.shiftDate(event.getString("tracked_at"), referenceTime);
                if (trackedAt == null || trackedAt.isEmpty()) {
                    Logger.info("EventChunk: failed to get fixed time.");
                    ReproUtils.deleteRecursively(eventFile);
                    continue;
                }

                // overwrite event's tracked_at property with fixed tracked_at value
                event.put("tracked_at", trackedAt);

                String name = event.getString("name");
                // Once true it is never reset, so one matching event marks the whole chunk.
                if (!hasSpecialEvent) {
                    hasSpecialEvent = reservedEventNames.contains(name);
                }
                if (!hasMoveToBackground) {
                    hasMoveToBackground = name.equals("___repro___move_to_background");
                }

                events.put(event);
            } catch (FileNotFoundException e) {
                // The file is not deleted here, so it stays on disk and can be listed again on a
                // later pass.
                DebugLog.logError("EventFileUtil: Failed to load an event file.", e);
            } catch (JSONException | NullPointerException e) {
                // Deleting the file keeps the same unreadable event from being loaded again on the
                // next pass.
                Logger.error("EventFileUtil: Failed to get data from json.", e);
                ReproUtils.deleteRecursively(eventFile);
            }
        }
    }

    public boolean hasEvents() {
        // True if at least one file yielded an event; the uploader treats a chunk with none as a
        // failed upload.
        return events.length() != 0;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject() {{
                put("context", context);
                put("events", events);
                if (hasSpecialEvent) {
                    // The session context is included only when a reserved event is present.
                    put("user", Session.getSessionContext());
                }
            }};
        } catch (JSONException e) {
            DebugLog.logError("Failed to build event chunk json.", e);
        }
        // Reached only when building the object throws, so callers must handle null.
        return null;
    }

}
