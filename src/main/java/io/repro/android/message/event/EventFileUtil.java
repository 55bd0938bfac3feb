/*
 * Stores events as individual JSON files and lists the stored ones. writeEventFile names each file
 * from the event's compacted timestamp plus a three-digit sequence number. The number comes from
 * counting existing files with the same timestamp prefix, so events sharing a timestamp get _001,
 * _002 and so on. listEventFiles returns only non-writable files whose names start with event_.
 * Both public methods are synchronized on the class, so counting and writing do not interleave
 * between threads.
 */
package io.repro.android.message.event;

import io.repro.android.Logger;
import io.repro.android.ReproUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class EventFileUtil {

    /**
     * Counts the stored event files whose names start with the given event's timestamp.
     *
     * @return 0 if the directory cannot be listed or there are no such files.
     */
    private static int countEventFiles(final Event eventToCheck, File parentDir) {
        // The compacted timestamp is recomputed for every file name tested. A null array from
        // list, such as on an I/O error, counts as zero files.
        final String[] files = parentDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String eventTimeStampSubstring = ReproUtils.convertIsoToCompact(eventToCheck.getTrackedAt());

                return filename.startsWith("event_" + eventTimeStampSubstring + "_");
            }
        });

        return (files != null) ? files.length : 0;
    }

    public static synchronized File[] listEventFiles(File parentDir) {
        if (parentDir == null || !parentDir.exists()) {
            Logger.error("EventFileUtil: The specified directory is null or non-existent.");
            return null;
        }

        return parentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Files that are still writable are skipped. The returned array itself can be null
                // if listing fails.
                return !file.canWrite() && file.getName().startsWith("event_");
            }
        });
    }


    public static synchronized void writeEventFile(Event event, File destDir) {
        if (event == null) {
            Logger.error("EventFileUtil: The event must not be null.");
            return;
        }

        if (destDir == null || !destDir.exists()) {
            Logger.error("EventFileUtil: The destination directory for the event file does not exist or null.");
            return;
        }

        // Example: with event_<ts>_001.json and event_<ts>_002.json already present, count is 3
        // and the new file gets _003.
        int count = countEventFiles(event, destDir) + 1;

        // Three digits allow at most 999 files per timestamp. The 1000th event with the same
        // timestamp is dropped, leaving only a log entry.
        if (count > 999) {
            Logger.error("EventFileUtil: Reached maximum number of files.");
            return;
        }

        // 3-digit sequence number
        String countStr = String.format(Locale.US, "%03d", count);

        String eventTimeStampSubstring = ReproUtils.convertIsoToCompact(event.getTrackedAt());

        String filename = "event_" + eventTimeStampSubstring + "_" + countStr + ".json";

        JSONObject jsonObject = event.toJson();
        File file = new File(destDir, filename);

        // A write failure is logged and not rethrown, so callers cannot tell whether the file was
        // written.
        try {
            ReproUtils.writeJsonToFile(jsonObject, file, true);
        } catch (IOException e) {
            Logger.error("EventFileUtil: Failed to write an event file.", e);
        }
    }
}
