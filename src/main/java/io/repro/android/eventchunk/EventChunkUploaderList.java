/*
 * Holds uploaders in a static map keyed by a string, with every access synchronized on the class
 * so all callers share one view. removeStaleUploaders prunes entries, keeping the one whose key
 * equals the current session directory's name and any that is still running.
 */
package io.repro.android.eventchunk;

import io.repro.android.Logger;
import io.repro.android.Session;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventChunkUploaderList {

    private static final Map<String, EventChunkUploader> uploaders = new HashMap<>();

    synchronized public static EventChunkUploader getUploader(String key) {
        return uploaders.get(key);
    }

    synchronized public static void putUploader(String key, EventChunkUploader uploader) {
        uploaders.put(key, uploader);
    }

    synchronized public static void removeUploader(String key) {
        uploaders.remove(key);
    }

    synchronized public static void removeStaleUploaders() {
        final File sessionFile = Session.getSessionDir();
        // With no session dir the name is null, which matches no key, so then only running
        // uploaders survive.
        final String sessionFileName = sessionFile != null ? sessionFile.getName() : null;

        Iterator<Map.Entry<String, EventChunkUploader>> it = uploaders.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, EventChunkUploader> entry = it.next();
            String key = entry.getKey();
            if (key != null && key.equals(sessionFileName)) {
                // Keep the uploader of the current session.
                continue;
            }

            EventChunkUploader uploader = entry.getValue();
            // A null value counts as stale and its entry is removed.
            if (uploader != null && uploader.isRunning()) {
                // Keep running uploader.
                continue;
            }

            Logger.info("EventChunkUploaderList: will delete old chunk uploader, name: " + key);
            // Removing through the iterator avoids a ConcurrentModificationException; it drops
            // only the map entry, and the uploader is already not running.
            it.remove();
        }
    }

}
