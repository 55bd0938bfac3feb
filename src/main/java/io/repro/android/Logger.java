/*
 * Collects SDK log lines, tracked events, a config object and an assert flag in memory and writes
 * them out as a log file for upload. Log calls only queue work on one single-thread executor,
 * where entries are appended in call order without locks. writeLogFile builds a snapshot with
 * createLogData on that same thread and writes it as log_<date>.json into the pending upload
 * directory, where EventFlusher routes it by its log prefix.
 */
package io.repro.android;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.repro.android.util.JsonCopier;

public final class Logger {
    /**
     * One thread keeps appends, resets and snapshots in the order they were queued.
     */
    private final static ExecutorService executor = ReproUtils.createSingleThreadExecutor(
            "io.repro.android.message.data.Log");

    /**
     * Capped in appendLog at 10,000 entries plus one stop marker.
     */
    private static JSONArray logLines = new JSONArray();
    private static JSONArray events = new JSONArray();
    private static JSONObject config;
    /**
     * Starts at 4, and setLogLevel never stores 2 or less, so it always stays above 2.
     */
    private static int logLevel = 4;
    private static boolean assertFailed;

    private final static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Runs on the executor, so lines queued before reset are cleared and those queued after it
     * survive.
     */
    public static void reset() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                setConfig(null);
                setLogLines(new JSONArray());
                setAssertFailed(false);
                setEvents(new JSONArray());
            }
        });
    }

    public static boolean setAssertFailed(boolean b) {
        return assertFailed = b;
    }

    private static boolean isAssertFailed() {
        return assertFailed;
    }

    public static JSONArray setLogLines(JSONArray array) {
        return logLines = array;
    }

    public static JSONArray setEvents(JSONArray array) {
        return events = array;
    }

    /**
     * Turns the session context, an object of name to {type, value}, into an array of {name, type,
     * value} entries. A malformed entry throws, ends the loop, and the entries built before it are
     * returned.
     */
    private static JSONArray userProfileArray() {
        JSONArray array = new JSONArray();
        try {
            JSONObject profileJson = JsonCopier.normalizeObject(Session.getSessionContext());
            Iterator<String> keys = profileJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject value = profileJson.getJSONObject(key);
                JSONObject profile = new JSONObject();
                profile.put("name", key);
                profile.put("type", value.get("type"));
                profile.put("value", value.get("value"));
                array.put(profile);
            }
        } catch (JSONException e) {
            DebugLog.logError("user profile json was broken. user profile not saved properly");
        }
        return array;
    }

    public static void logDebug(String message) {
        // Null messages are dropped silently, here and in every other log method.
        if (message == null) {
            return;
        }

        appendLog("D", message, null);
    }

    public static void logDebugWithError(String message, Throwable tr) {
        if (message == null) {
            return;
        }

        appendLog("D", message, tr);
    }

    public static void logError(String message) {
        if (message == null) {
            return;
        }

        appendLog("E", message, null);
    }

    public static void logErrorWithError(String message, Throwable tr) {
        if (message == null) {
            return;
        }

        appendLog("E", message, tr);
    }

    public static void logInfo(String message) {
        if (message == null) {
            return;
        }

        appendLog("I", message, null);
    }

    public static void logVerbose(String message) {
        if (message == null) {
            return;
        }

        // Because logLevel is always above 2, this notifies the endpoints on every verbose call.
        if (logLevel > 2) {
            ReproConfig.endpoints.onLogLevelRaised();
        }
        appendLog("V", message, null);
    }

    public static void logVerboseWithError(String message, Throwable tr) {
        if (message == null) {
            return;
        }

        if (logLevel > 2) {
            ReproConfig.endpoints.onLogLevelRaised();
        }
        appendLog("V", message, tr);
    }

    public static void logWarning(String message) {
        if (message == null) {
            return;
        }

        appendLog("W", message, null);
    }

    public static void logWarningWithError(String message, Throwable tr) {
        if (message == null) {
            return;
        }

        appendLog("W", message, tr);
    }

    public static void logAssert(String message) {
        if (message == null) {
            return;
        }

        if (logLevel > 2) {
            ReproConfig.endpoints.onLogLevelRaised();
        }
        // Queued before the line itself, so the flag is already set by the time the assert line is
        // in the list.
        setAssertFailedAsync(true);
        appendLog("A", message, null);
    }

    public static void logAssertWithError(String message, Throwable tr) {
        if (message == null) {
            return;
        }

        if (logLevel > 2) {
            ReproConfig.endpoints.onLogLevelRaised();
        }
        setAssertFailedAsync(true);
        appendLog("A", message, tr);
    }

    private static void appendLog(final String logLevel, final String message, final Throwable tr) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cap trace: at 9,999 lines a message is appended normally; at exactly 10,000 a
                // verbose stop marker, still carrying this call's throwable, is appended instead;
                // from 10,001 on every message is dropped.
                if (getLogLines().length() > 10000) {
                    // Already exceeded limit
                    return;
                }

                JSONObject logLine =
                        (getLogLines().length() == 10000)
                        ? createLogEntry("V",
                                "Stop logging because the log on current session has reached " +
                                        "the MAX_LOG_LINES of rows",
                                tr)
                        : createLogEntry(logLevel, message, tr);
                getLogLines().put(logLine);
            }
        });
    }

    /**
     * Keys are d for the UTC timestamp, l for the one-letter level, m for the message and e for
     * the printed stack trace, present only when a throwable is given.
     */
    public static JSONObject createLogEntry(final String logLevel, final String message,
                                            final Throwable tr) {
        JSONObject logLine = new JSONObject();
        try {
            logLine.put("d", dateFormat.format(new Date()));
            logLine.put("l", logLevel);
            logLine.put("m", message);
            if (tr != null) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                tr.printStackTrace(printWriter);
                printWriter.flush();
                logLine.put("e", stringWriter.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logLine;
    }

    public static JSONObject setConfig(JSONObject conf) {
        return config = conf;
    }

    /**
     * Despite the name, it stores the normalized form of c as config on the executor, replacing
     * any earlier config.
     */
    public static void setLogLinesFromJson(final JSONObject c) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                setConfig(JsonCopier.normalizeObject(c));
            }
        });
    }

    /**
     * Values of 2 or less are ignored and the previous level is kept.
     */
    public static void setLogLevel(int level) {
        if (level <= 2) {
            return;
        }
        logLevel = level;
    }

    public static void addEvent(final JSONObject event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getEvents().put(JsonCopier.normalizeObject(event));
            }
        });
    }

    private static void setAssertFailedAsync(final boolean f) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                setAssertFailed(f);
            }
        });
    }

    public interface LogWriteListener {
        void onWriteComplete();
    }

    public static void writeLogFile(final LogWriteListener listener) {
        // Checked on the caller's thread; when opted out nothing is queued and the listener is
        // never called.
        if (!OptInManager.isOptedIn()) {
            logVerbose("Didn't write SDK log to file: end user opted out.");
            return;
        }

        // Directory and time are taken at call time, so the file name and created_at reflect when
        // the write was requested, not when the executor reached it.
        final File logDir = ReproUtils.getPendingUploadDir();
        final Date now = new Date();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject logData = createLogData(now);
                    File file = new File(logDir, "log_" + ReproUtils.formatCompactDate(now) + ".json");
                    ReproUtils.writeJsonToFile(logData, file, true);
                    // The listener runs on the executor thread and only after a successful write;
                    // an IOException skips it.
                    if (listener != null) {
                        listener.onWriteComplete();
                    }
                } catch (IOException e) {
                    DebugLog.logError("failed to write data to log file", e);
                }
            }
        });
    }

    /**
     * Logs and events are not cleared here, so repeated writes include earlier entries again until
     * reset runs. A JSONException stops filling and returns the keys set before it.
     */
    public static JSONObject createLogData(Date date) {
        JSONObject data = new JSONObject();
        try {
            data.put("context", JsonCopier.normalizeObject(
                    Session.buildContext(null)));
            data.put("user", userProfileArray());
            data.put("events", Logger.getEvents());
            data.put("logs", JsonCopier.normalizeArray(getLogLines()));
            // org.json drops a key put with null, so "config" is absent until a config has been
            // set.
            data.put("config", config);
            data.put("assert_failed", Logger.isAssertFailed());
            data.put("created_at", ReproUtils.formatIsoDate(date));
        } catch (JSONException e) {
            DebugLog.logError("failed to build log data.");
        }
        return data;
    }

    public interface FlushListener {
        void onFlush();
    }

    private static final java.util.List<FlushListener> flushListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void addFlushListener(FlushListener listener) {
        flushListeners.add(listener);
    }

    /**
     * Writes the log file, then hands over to the listeners added so far (each runs once).
     */
    public static void flush() {
        writeLogFile(new LogWriteListener() {
            @Override
            public void onWriteComplete() {
                for (FlushListener listener : flushListeners) {
                    flushListeners.remove(listener);
                    listener.onFlush();
                }
            }
        });
    }

    /**
     * The short names used across the package.
     */
    private static String text(Object message) {
        return message == null ? null : message.toString();
    }

    public static void verbose(String message) { logVerbose(message); }
    public static void debug(String message) { logDebug(message); }
    public static void debug(String message, Throwable tr) { logDebugWithError(message, tr); }
    public static void logD(String message) { logDebug(message); }
    public static void info(Object message) { logInfo(text(message)); }
    public static void info(String message, Throwable tr) { appendLog("I", message, tr); }
    public static void notice(String message) { logInfo(message); }
    public static void warn(String message) { logWarning(message); }
    public static void warning(String message) { logWarning(message); }
    public static void warn(String message, Throwable tr) { logWarningWithError(message, tr); }
    public static void logWarning(String message, Throwable tr) { logWarningWithError(message, tr); }
    public static void logW(String message, Throwable tr) { logWarningWithError(message, tr); }
    public static void error(Object message) { logError(text(message)); }
    public static void error(String message, Throwable tr) { logErrorWithError(message, tr); }
    public static void logError(String message, Throwable tr) { logErrorWithError(message, tr); }

    public static JSONArray getLogLines() {
        return logLines;
    }

    public static JSONArray getEvents() {
        return events;
    }
}
