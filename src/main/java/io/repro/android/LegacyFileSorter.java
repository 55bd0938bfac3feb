/*
 * Moves files left in older on-disk layouts into the current upload queue and removes the rest, on
 * one background thread. moveLegacyClips trims the sessions directory to its five last-sorting
 * entries, picks at most one valid JSON clip per session directory, renames each into the pending
 * upload directory with a legacy_clip_ prefix so EventFlusher routes it to the legacy clip
 * endpoint, and then deletes the whole sessions directory. deleteCrashReports separately removes
 * the crash reports directory, and sortAsync queues both steps in that order.
 */
package io.repro.android;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

class LegacyFileSorter {
    private static final ExecutorService executor = ReproUtils.createSingleThreadExecutor(
            "io.repro.android.LegacyFileSorter");

    public static void sortAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sortLegacyFiles();
                cleanCrashReports();
            }
        });
    }

    public static void sortLegacyFiles() {
        moveLegacyClips();
    }

    public static void cleanCrashReports() {
        deleteCrashReports();
    }

    /**
     * Returns the text after the last dot, or the whole name when there is none: "clip.json" gives
     * "json" and "README" gives "README", so dotless names never count as JSON.
     */
    private static String fileExtension(File file) {
        String name = file.getName();
        int lastDotIndex = name.lastIndexOf(".");
        return lastDotIndex == -1
                ? name
                : name.substring(lastDotIndex + 1, name.length());
    }

    private static boolean isNotMovieEvent(File event) {
        // Event files are located under a *movieEvents* directory:
        // .../movieEvents/<event>.json
        return !event.getAbsolutePath().matches(".*/movieEvents/([^/]+?)\\.json$");
    }

    /**
     * Empty directories are deleted and give null. Non-JSON and movie event files are deleted as
     * they are met; among the rest the one listed last wins and earlier candidates are left in
     * place. A winner that does not parse as JSON is deleted and null returned.
     */
    private static File selectLegacyFile(File dir) {
        List<File> files = ReproUtils.listFilesRecursive(dir);
        if (files.size() == 0) {
            ReproUtils.deleteRecursively(dir);
            return null;
        }

        File selected = null;
        for (File file : files) {
            if (!fileExtension(file).equals("json") || !isNotMovieEvent(file)) {
                ReproUtils.deleteRecursively(file);
                continue;
            }

            // Select the last file of the directory
            selected = file;
        }

        if (selected != null) {
            if (!isValidJson(selected)) {
                ReproUtils.deleteRecursively(selected);
                selected = null;
            }
        }

        return selected;
    }

    private static boolean hasLegacySessionDir() {
        return ReproUtils.getSessionsDir() != null;
    }

    /**
     * Any exception while reading, and a null result, both count as invalid.
     */
    private static boolean isValidJson(File file) {
        boolean isValid = false;

        try {
            JSONObject json = ReproUtils.readJsonObject(new FileInputStream(file));
            if (json != null) {
                isValid = true;
            }
        } catch (Exception ex) {
            DebugLog.logError("LegacyFileSorter: failed to load json: " + file.getName());
        }

        return isValid;
    }

    private static boolean hasLegacyCrashDir() {
        return ReproUtils.getCrashReportsDir() != null;
    }

    /**
     * The sessions directory is deleted even when some renames failed, so a clip that could not be
     * moved goes with it.
     */
    private static void moveLegacyClips() {
        if (!hasLegacySessionDir()) {
            Logger.logVerbose("LegacyFileSorter: there are no legacy clips and log files.");
            return;
        } else {
            // Keep only the last 5 legacy sessions if any
            trimLegacySessions();
        }

        List<File> files = collectLegacyClips();
        for (File file : files) {
            File dest = new File(ReproUtils.getPendingUploadDir(), "legacy_clip_" + file.getName());
            // The result is only logged; the loop moves on to the next clip either way.
            boolean succeeded = file.renameTo(dest);

            String renameResultMessage;
            if (succeeded) {
                renameResultMessage = "LegacyFileSorter: Succeeded to rename legacy clip file to pending_upload dir: ";
            } else {
                renameResultMessage = "LegacyFileSorter: Failed to rename legacy clip file to pending_upload dir: ";
            }
            Logger.logVerbose(renameResultMessage + file.getName());
        }

        Logger.logVerbose("LegacyFileSorter: will delete legacy session dirs and files.");
        File sessionsDir = ReproUtils.getSessionsDir();
        ReproUtils.deleteRecursively(sessionsDir);
    }

    private static void trimLegacySessions() {
        File sessionsDir = ReproUtils.getSessionsDir();
        if (sessionsDir == null) {
            Logger.logVerbose("LegacyFileSorter: session directory doesn't exist");
            return;
        }

        File[] sessions = sessionsDir.listFiles();
        if (sessions == null || sessions.length <= 5) {
            return;
        }

        // File's natural order compares path names lexicographically, so the first-sorting entries
        // are deleted; with 8 entries the first 3 go and 5 remain. Plain files count toward the
        // five as well.
        Arrays.sort(sessions);

        int aboves = sessions.length - 5;
        for (int i = 0; i < aboves; i++) {
            Logger.logVerbose("LegacyFileSorter: delete excessive session: " + sessions[i]);
            ReproUtils.deleteRecursively(sessions[i]);
        }
    }

    private static void deleteCrashReports() {
        if (!hasLegacyCrashDir()) {
            Logger.logVerbose("LegacyFileSorter: there are no legacy crash reports.");
            return;
        }

        Logger.logVerbose("LegacyFileSorter: will delete crash reports.");
        ReproUtils.deleteRecursively(ReproUtils.getCrashReportsDir());
    }

    private static List<File> collectLegacyClips() {
        List<File> files = new ArrayList<>();

        File sessionsDir = ReproUtils.getSessionsDir();
        if (sessionsDir == null) {
            Logger.logVerbose("LegacyFileSorter: session directory doesn't exist");
            return files;
        }

        File[] sessions = sessionsDir.listFiles();
        if (sessions == null || sessions.length == 0) {
            return files;
        }

        // Same path-name order as trimLegacySessions, so clips reach the upload directory in that
        // order.
        Arrays.sort(sessions);

        for (File session : sessions) {
            if (session.isFile()) {
                // Only session directories hold clip files
                continue;
            }

            File selected = selectLegacyFile(session);
            if (selected != null) {
                files.add(selected);
            }
        }

        return files;
    }
}
