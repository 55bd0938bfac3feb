/*
 * Uploads queued JSON files from the pending upload directory one at a time on a single background
 * thread. startUploads marks the flusher running and loops: nextFile trims the directory to its 20
 * newest entries and picks one, the size check and uploadFile turn it into an UploadResult, and
 * applyResult either deletes the file or sleeps and keeps it for another attempt. The running
 * flag, guarded by lock, is the loop's stop signal; it is cleared when no file is left, on
 * opt-out, after too many retries in a row, or on an interrupted wait. retryCount carries across
 * loop passes and goes back to 0 after any outcome that is not a retry.
 */
package io.repro.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import io.repro.android.request.HttpClient;
import io.repro.android.request.Request;
import io.repro.android.network.response.HttpResponse;

public class EventFlusher {
    /**
     * Guards reads and writes of running so the upload thread and callers on other threads see
     * each other's updates.
     */
    private static final Object lock = new Object();
    /**
     * One worker thread, so files are handled strictly one after another and a queued loop never
     * overlaps another loop body.
     */
    private static final ExecutorService executor = ReproUtils.createSingleThreadExecutor(
            "io.repro.android.FileUploader");
    /**
     * Number of back-to-back NeedRetry waits for the current file; it moves between 0 and 3 and is
     * reset when a file is deleted, when the retry limit is hit, or when a wait is interrupted.
     */
    private static int retryCount = 0;
    private static boolean running;

    public static void setRunning(final boolean run) {
        storeRunning(run);
    }

    private static void storeRunning(final boolean run) {
        synchronized (lock) {
            running = run;
        }
    }

    public static boolean isRunning() {
        return readRunning();
    }

    private static boolean readRunning() {
        synchronized (lock) {
            return running;
        }
    }

    /**
     * DoNext means the file is finished with and gets deleted; NeedRetry means it stays on disk
     * and is attempted again after a wait.
     */
    public enum UploadResult {
        DoNext,
        NeedRetry,
    }

    /**
     * Returns at once if a loop is already active; otherwise the flag is set before queueing so
     * later callers see the flusher as running.
     */
    public static void startUploads() {
        if (readRunning()) {
            Logger.logVerbose("FileUploader: still running.");
            return;
        }

        storeRunning(true);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Re-checked on each pass, so setRunning(false) from another thread or from
                // applyResult ends the loop after the current file.
                while (isRunning()) {
                    File next = nextFile();
                    // No candidate file ends the loop; a later startUploads call is needed to
                    // resume.
                    if (next == null) {
                        setRunning(false);
                        return;
                    }

                    // Checked per file, so opting out mid-run stops before the next upload and
                    // leaves the remaining files on disk.
                    if (!OptInManager.isOptedIn()) {
                        Logger.logVerbose("FileUploader: end user opted out.");
                        setRunning(false);
                        return;
                    }

                    // Files that fail the size check skip the upload and are treated as DoNext,
                    // which deletes them.
                    UploadResult result = isFileValid(next)
                            ? processFile(next)
                            : UploadResult.DoNext;

                    handleResult(next, result);
                }
            }
        });
    }

    public static void handleResult(File pending, UploadResult result) {
        applyResult(pending, result);
    }

    private static void applyResult(File pending, UploadResult result) {
        // Worked example: starting from retryCount 0, three NeedRetry results in a row each sleep
        // 10 s and raise the count to 1, 2 and 3 while the same file stays in line; the fourth
        // finds 3 > 2, stops the loop and resets the count, still without deleting the file.
        switch (result) {
            case DoNext: {
                ReproUtils.deleteRecursively(pending);
                break;
            }
            case NeedRetry: {
                Logger.logVerbose("FileUploader: retry count " + retryCount);
                if (retryCount <= 2) {
                    Logger.logVerbose("FileUploader: will retry " + pending.getName());

                    // Sleeps on the upload thread itself, so nothing else is uploaded during the
                    // wait.
                    waitBeforeRetry();

                    // Do not delete.
                    return;
                }

                Logger.logVerbose("FileUploader: reached max in succession retry count.");
                // The file is kept in this case too; only the loop stops, and the next
                // startUploads tries it again.
                storeRunning(false);
                break;
            }
            default: {
                DebugLog.logError("FileUploader: got invalid result.");
                ReproUtils.deleteRecursively(pending);
                return;
            }
        }

        // Reached after a delete or after giving up, so the next file starts with a fresh retry
        // budget.
        retryCount = 0;
    }

    public static boolean isFileValid(File file) {
        return isWithinSizeLimit(file);
    }

    private static UploadResult processFile(File file) {
        return uploadFile(file);
    }

    /**
     * The count rises only after a full sleep; an interrupt instead stops the loop and clears the
     * count, so an interrupted wait uses up no retry.
     */
    private static void waitBeforeRetry() {
        try {
            Thread.sleep(10000);
            retryCount++;
        } catch (InterruptedException e) {
            Logger.logVerboseWithError("FileUploader: thread was interrupted while wait fo retry.", e);
            setRunning(false);
            retryCount = 0;
        }
    }

    private static boolean isWithinSizeLimit(File file) {
        if (file == null) {
            return false;
        } else if (file.length() > 1024 * 1024) {
            Logger.logVerbose("FileUploader: delete file because file size is over 1MB");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null both for a missing directory and for no entries, so callers never receive an
     * empty array.
     */
    private static File[] listPendingFiles() {
        File uploadDir = ReproUtils.getPendingUploadDir();
        if (uploadDir == null) {
            Logger.logVerbose("FileUploader: failed to get pending_upload for unknown reason.");
            return null;
        }

        File[] uploadFiles = uploadDir.listFiles();
        if (uploadFiles == null || uploadFiles.length == 0) {
            Logger.logVerbose("FileUploader: pending upload file was 0.");
            return null;
        }

        // Oldest files first, by last modified time
        final Map<File, Long> lastModified = new HashMap<>();
        for (File file : uploadFiles) {
            lastModified.put(file, file.lastModified());
        }
        // Ascending order: index 0 is the oldest entry and the last index the newest.
        Arrays.sort(uploadFiles, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                Long lhsModified = lastModified.get(lhs);
                Long rhsModified = lastModified.get(rhs);
                if (lhsModified != null && rhsModified != null) {
                    return lhsModified.compareTo(rhsModified);
                }
                return 0;
            }
        });

        return uploadFiles;
    }

    /**
     * Keeps the newest 20 entries by deleting from the front of the oldest-first list; with 23
     * entries the three oldest are deleted and 20 returned, and with 20 or fewer excessiveFiles is
     * zero or negative so nothing is deleted.
     */
    private static List<File> pruneOldFiles(File[] uploadFiles) {
        if (uploadFiles == null || uploadFiles.length == 0) {
            return null;
        }

        List<File> files = new ArrayList<>(Arrays.asList(uploadFiles));

        int excessiveFiles = files.size() - 20;
        for (int i = 0; i < excessiveFiles; i++) {
            File excessive = files.remove(0);
            String delFileMessage = "FileUploader: deleted excessive file";
            if (excessive != null) {
                ReproUtils.deleteRecursively(excessive);
                delFileMessage += ", file name: " + excessive.getName();
            } else {
                delFileMessage += ", but file was null.";
            }

            Logger.logVerbose(delFileMessage);
        }

        return files;
    }

    public static File nextFile() {
        return findNextFile();
    }

    /**
     * Trimming runs on every call, so the directory is cut back each time the upload loop asks for
     * a file.
     */
    private static File findNextFile() {
        File[] uploadFiles = listPendingFiles();
        if (uploadFiles == null || uploadFiles.length == 0) {
            return null;
        }

        List<File> files = pruneOldFiles(uploadFiles);
        File next = null;
        if (files == null) {
            return next;
        }

        // Walks from newest to oldest and takes the first entry whose canWrite() is false;
        // writable entries are skipped, and if every entry is writable the null result ends the
        // upload loop.
        for (int i = files.size() - 1; i >= 0; i--) {
            File file = files.get(i);
            if (!file.canWrite()) {
                next = file;
                break;
            }
        }

        return next;
    }

    /**
     * 429 and every code from 500 to 599 count as temporary; any other code, including other 4xx
     * errors, leads to the file being deleted.
     */
    private static boolean isRetryableStatus(int statusCode) {
        return statusCode == 429 || (statusCode >= 500 && statusCode < 600);
    }

    private static Request buildUploadRequest(String url, String json) {
        // The same 15 s is used for connect, read and the perform call in uploadFile.
        Integer timeout = 15000;
        return new Request.RequestBuilder(Request.HttpMethod.POST, url)
                .setSdkHeaders(sdkHeaders())
                .setContentHeaders(jsonHeaders())
                .setBody(json)
                .setConnectTimeout(timeout)
                .setReadTimeout(timeout)
                .build();
    }

    private static Map<String, String> sdkHeaders() {
        // Built per request, so the header carries the token current at that moment.
        return new HashMap<String, String>() {{
            put("X-Repro-SDK-Token", ReproConfig.getToken());
        }};
    }

    private static Map<String, String> jsonHeaders() {
        return new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }};
    }

    /**
     * A missing file yields null, which uploadFile treats as DoNext.
     */
    private static JSONObject readJson(File file) {
        try {
            return ReproUtils.readJsonObject(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            Logger.logVerboseWithError("FileUploader: failed to load json.", e);
            return null;
        }
    }

    /**
     * Routing depends only on the file name prefix, checked in this order; a name matching none
     * returns null and the file is then deleted without an upload.
     */
    private static String endpointFor(File file) {
        String name = file.getName();
        if (name.startsWith("legacy_clip")) {
            return ReproConfig.endpoints.getLegacyClipUrl();
        }
        if (name.startsWith("crash")) {
            return ReproConfig.endpoints.getCrashReportUrl();
        }
        if (name.startsWith("event_chunk")) {
            return ReproConfig.endpoints.getEventChunkUrl();
        }
        if (name.startsWith("log")) {
            return ReproConfig.endpoints.getLogUrl();
        }

        DebugLog.logError("FileUploader: unknown file name: " + name);
        return null;
    }

    /**
     * Every outcome maps to an UploadResult: a missing endpoint or unreadable JSON deletes the
     * file, transport errors, a null response and retryable status codes keep it for retry, and
     * any other status, success or not, deletes it.
     */
    private static UploadResult uploadFile(File file) {
        String url = endpointFor(file);
        if (url == null) {
            Logger.logVerbose("FileUploader: delete file because url is null: file name: " + file.getName());
            return UploadResult.DoNext;
        }

        JSONObject json = readJson(file);
        if (json == null) {
            return UploadResult.DoNext;
        }

        Logger.logVerbose("FileUploader: request url: " + url);

        Request request = buildUploadRequest(url, json.toString());
        HttpResponse response;
        try {
            response = new HttpClient().perform(request, 15000L);
        } catch (IOException | IllegalStateException e) {
            Logger.logVerboseWithError("FileUploader: get IOException or IllegalStateException error, will retry", e);
            return UploadResult.NeedRetry;
        }
        if (response == null) {
            Logger.logVerbose("FileUploader: response is null");
            return UploadResult.NeedRetry;
        }

        int statusCode = response.getStatusCode();
        if (isRetryableStatus(statusCode)) {
            Logger.logVerbose("FileUploader: failed to upload. will retry. status code: " + statusCode);
            return UploadResult.NeedRetry;
        }

        // Non-2xx codes that are not retryable only change the log text; the result is still
        // DoNext.
        String statusMessage = statusCode >= 200 && statusCode < 300
                ? "FileUploader: succeeded to upload"
                : "FileUploader: failed to upload. status code: " + statusCode;
        Logger.logVerbose(statusMessage);

        return UploadResult.DoNext;
    }
}
