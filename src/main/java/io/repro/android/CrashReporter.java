/*
 * Catches uncaught exceptions from threads whose names start with the package prefix checked in
 * uncaughtException, and saves each one as a JSON crash report in the pending-upload directory.
 * install puts a handler in front of the existing default handler. startSession fills the shared
 * SessionState and switches reporting on, and resetState marks that session inactive.
 * writeCrashReport builds a CrashReport from this state and the throwable, then writes it to disk
 * only if the user has opted in. Nothing is written before the first startSession call, because
 * enabled starts false.
 */
package io.repro.android;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.json.JSONObject;


class CrashReporter {

    private static boolean enabled = false;
    /**
     * Single session record shared by every report; it is read and written only inside the
     * class-lock-synchronized static methods.
     */
    private static SessionState state = new SessionState();

    public static class SessionState {
        /**
         * Stays -1 until startSession sets a number; it is sent as insight_id.
         */
        int sessionNumber = -1;
        Date startedAt = null;
        boolean active = false;
    }

    public static class CrashReport {
        JSONObject json = new JSONObject();

        public CrashReport(Date trackedAt, SessionState info, Thread t, Throwable e) {
            // On this early return the json object stays empty, and writeToFile still saves it.
            if (trackedAt == null || info == null) {
                DebugLog.logError("need tracked_at and info for crash report");
                return;
            }

            Date date = Session.offsetDate(trackedAt);
            Date startedAt = info.startedAt != null ? Session.offsetDate(info.startedAt) : null;
            try {
                // A null throwable gives empty reason and stack_trace strings instead of a
                // failure.
                String reason = e == null ? "" : e.toString();
                String stackTrace = "";
                if (e != null) {
                    StringWriter sink = new StringWriter();
                    PrintWriter writer = new PrintWriter(sink);
                    e.printStackTrace(writer);
                    stackTrace = sink.toString();
                    writer.close();
                }

                json.put("reason", reason);
                json.put("type", "exception");
                json.put("tracked_at", ReproUtils.formatIsoDate(date));
                json.put("insight_id", info.sessionNumber);
                json.put("production", ReproConfig.isInstalledFromStore());
                json.put("os", "android");
                json.put("os_version", ReproConfig.osVersion);
                json.put("sdk_version", "5.8.0");
                json.put("idfv", DeviceId.getDeviceId());
                json.put("device", ReproConfig.deviceInfo);
                json.put("locale", ReproUtils.getLocaleString());
                json.put("thread_name", t == null ? "" : t.getName());
                json.put("thread_description", "");
                json.put("stack_trace", stackTrace);
                json.put("log_started_at", startedAt != null ? ReproUtils.formatIsoDate(startedAt) : "");
                json.put("is_session_active", info.active);
            } catch (Throwable throwable) {
                DebugLog.logError("error when creating crash report", throwable);
            }
        }

        public void writeToFile(String name) {
            // Opt-out is checked at write time, so a report built for an opted-out user is
            // dropped.
            if (!OptInManager.isOptedIn()) {
                Logger.verbose("Didn't write crash report to file: end user opted out.");
                return;
            }
            // For the name crash_X the file is crash_X.json in the pending-upload directory.
            File f = new File(ReproUtils.getPendingUploadDir(), name + ".json");
            try {
                ReproUtils.writeJsonToFile(json, f, true);
            } catch (IOException e) {
                Logger.error("Failed to write json to file", e);
            }
        }
    }

    private static CrashUncaughtHandler handler = null;
    public static class CrashUncaughtHandler implements Thread.UncaughtExceptionHandler {
        Thread.UncaughtExceptionHandler previousHandler;
        public CrashUncaughtHandler(Thread.UncaughtExceptionHandler p) {
            previousHandler = p;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Only threads named with this prefix are reported. Every crash still goes on to the
            // previous handler when one exists; that handler may end the process, so the report is
            // written first.
            if (t.getName().startsWith("io.repro")) {
                CrashReporter.reportCrash(t, e);
            }
            if (previousHandler != null) {
                previousHandler.uncaughtException(t, e);
            }
        }
    }

    public synchronized static void resetState() {
        // Leaves sessionNumber and enabled as they are; only the start time moves to now and the
        // session is marked inactive.
        state.startedAt = new Date();
        state.active = false;
    }

    public synchronized static void startSession(Date date, int number) {
        // A copy, so later changes to the caller's Date do not change the recorded start.
        state.startedAt = new Date(date.getTime());
        state.active = true;
        state.sessionNumber = number;

        enabled = true;
    }

    public static synchronized void install() {
        // Installs only once, so the handler chain is never wrapped twice.
        if (handler == null) {
            handler = new CrashUncaughtHandler(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    public static void reportCrash(Thread t, Throwable e) {
        writeCrashReport(t, e);
    }

    private static synchronized void writeCrashReport(Thread t, Throwable e) {
        // Returns silently until startSession has run at least once.
        if (!enabled) {
            return;
        }

        if (ReproUtils.getPendingUploadDir() == null) {
            DebugLog.logError("file_uploader dir should not be null.");
            return;
        }

        Date now = new Date();
        // The same timestamp becomes both the report's tracked_at and its file-name suffix.
        String name = ReproUtils.formatCompactDate(now);

        try {
            CrashReport crashReport = new CrashReport(now, state, t, e);
            Logger.info("created crash report with file name: crash_" + name);
            crashReport.writeToFile("crash_" + name);
            // The log file is written on both paths, whether building or writing the report
            // succeeded or failed.
            Logger.writeLogFile(null);
        } catch (Throwable throwable) {
            Logger.writeLogFile(null);
        }

    }
}
