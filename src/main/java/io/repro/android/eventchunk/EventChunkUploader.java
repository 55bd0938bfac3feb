/*
 * Runs a repeating upload loop on a single-thread executor. Each pass sleeps, checks opt-in and
 * that its session id still matches the config's, and builds and stores the context. It then lists
 * the event files, packs them into an EventChunk and POSTs it. The loop ends and clears running on
 * interruption, opt-out, session change, a null context or no event files. It also ends through
 * handleResult once a background-move chunk is settled or its retries run out. Success and client
 * errors delete the sent files, while retryable outcomes leave them for the next pass.
 */
package io.repro.android.eventchunk;

import io.repro.android.Logger;
import io.repro.android.OptInManager;
import io.repro.android.ReproConfig;
import io.repro.android.ReproUtils;
import io.repro.android.Session;
import io.repro.android.SubSdkRuntime;
import io.repro.android.message.event.EventFileUtil;
import io.repro.android.request.HttpClient;
import io.repro.android.request.Request;
import io.repro.android.network.response.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class EventChunkUploader {

    private final ExecutorService executor = ReproUtils.createSingleThreadExecutor("io.repro.android.EventChunkUploader");

    /**
     * Directory whose context.json is rewritten each pass and whose event files are listed;
     * deleted whole once a background-move chunk is settled.
     */
    private File contextFile;
    private long referenceTime;
    /**
     * Counts retries of chunks holding a background-move event; it is never reset, so it spans the
     * uploader's whole life.
     */
    private int retryCount = 0;
    /**
     * Set after a successful upload whose context carried "extras", so later contexts omit them.
     */
    private boolean extrasSent = false;
    private String sessionId;

    /**
     * Read and written only through the synchronized accessors below, so the loop thread and
     * outside callers such as EventChunkUploaderList see one value.
     */
    private boolean running = false;
    /**
     * Milliseconds passed to Thread.sleep before every upload pass.
     */
    public int interval;


    public EventChunkUploader(File contextFile, int interval, long referenceTime, String sessionId) {
        this.contextFile = contextFile;
        this.interval = interval;
        this.referenceTime = referenceTime;
        this.sessionId = sessionId;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public void startUploading() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Set on the worker thread, so isRunning can still report false just after
                // startUploading returns.
                setRunning(true);
                while (isRunning()) {
                    // sleep for uploader interval
                    try {
                        // The wait comes before the upload, so even the first chunk is sent only
                        // after one interval.
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        Logger.error("EventChunkUploader: interrupted when waiting for next upload interval", e);
                        setRunning(false);
                        return;
                    }

                    // stop uploading if user is opted out
                    if (!OptInManager.isOptedIn()) {
                        Logger.info("EventChunkUploader: user opted out.");
                        setRunning(false);
                        return;
                    }

                    // stop uploading if uploader runs on another session
                    if (!sessionId.equals(ReproConfig.getConfigSource())) {
                        Logger.info("EventChunkUploader: runs on another session." +
                                " This Uploader Session ID: " + sessionId +
                                " Config's Session ID: + " + ReproConfig.getConfigSource());
                        setRunning(false);
                        return;
                    }

                    // build context json
                    JSONObject context = Session.buildContext(sessionId);

                    // put extras
                    if (!extrasSent) {
                        // Added to each pass's freshly built context until a successful upload
                        // carrying them sets extrasSent.
                        putExtras(context);
                    }

                    // stop uploading if context json object is null
                    if (context == null) {
                        Logger.info("EventChunkUploader: context json object was null.");
                        setRunning(false);
                        return;
                    }

                    // write context to file
                    writeContextFile(context);

                    // get event files
                    File[] eventFiles = EventFileUtil.listEventFiles(contextFile);

                    // stop uploading if there are no event files
                    if (eventFiles == null || eventFiles.length == 0) {
                        // Running out of files ends the loop; another startUploading call is
                        // needed to resume.
                        Logger.info("EventChunkUploader: there are no event files, stop uploading.");
                        setRunning(false);
                        return;
                    }

                    // make event chunk
                    EventChunk eventChunk = new EventChunk(eventFiles, context, referenceTime);
                    UploadResult uploadResult;

                    // build json for upload
                    JSONObject uploadBody = eventChunk.toJson();

                    // upload event chunk
                    if (!eventChunk.hasEvents() || uploadBody == null) {
                        uploadResult = UploadResult.Failed;

                    } else {
                        uploadResult = uploadWith(uploadBody.toString());
                    }

                    // handle upload result
                    handleResult(uploadResult, eventChunk.hasMoveToBackground, uploadBody, eventFiles);

                }
                Logger.info("EventChunkUploader: finished all uploads");
            }
        });
    }

    public enum UploadResult {
        Succeeded,
        Failed,
        DoNext
    }

    /**
     * Maps the outcome to a result. Exceptions, a null response, 429, 5xx and any status outside
     * 2xx/4xx give DoNext; 2xx gives Succeeded; other 4xx give Failed. For example 503 gives
     * DoNext, 404 gives Failed and 301 gives DoNext.
     */
    private UploadResult uploadWith(String uploadBody) {
        Request request = buildRequest(uploadBody);
        HttpClient client = new HttpClient();

        Logger.info("EventChunkUploader: start uploading.");
        HttpResponse res;
        try {
            res = client.perform(request, 15000L);
        } catch (IOException | IllegalStateException e) {
            Logger.error("EventChunkUploader: get IOException or IllegalStateException error, will retry", e);
            return UploadResult.DoNext;
        }

        if (res == null) {
            Logger.info("EventChunkUploader: response is null");
            return UploadResult.DoNext;
        }

        int statusCode = res.getStatusCode();
        // Checked before the 4xx range so that 429 becomes a retry instead of Failed.
        if (isRetryableStatus(statusCode)) {
            Logger.info("EventChunkUploader: failed to upload. will retry. status code: " + statusCode);
            return UploadResult.DoNext;
        }
        if (statusCode >= 200 && statusCode < 300) {
            Logger.info("EventChunkUploader: succeeded to upload");
            return UploadResult.Succeeded;
        }
        if (statusCode >= 400 && statusCode < 500) {
            Logger.info("EventChunkUploader: failed to upload. status code: " + statusCode);
            return UploadResult.Failed;
        }
        Logger.info("returned invalid status: " + statusCode);
        return UploadResult.DoNext;
    }

    /**
     * Succeeded has no break, so after noting extras it runs the Failed branch too: both outcomes
     * delete what was sent.
     */
    private void handleResult(UploadResult result, boolean hasMoveToBackground, JSONObject uploadBody, File[] eventFiles) {
        switch (result) {
            case Succeeded:
                JSONObject context = uploadBody.optJSONObject("context");
                if (context != null) {
                    if (context.has("extras")) {
                        extrasSent = true;
                    }
                }
            // For a chunk with a background-move event the whole context directory is deleted and
            // the loop stops; otherwise only this pass's event files go and the loop continues.
            case Failed:
                if (hasMoveToBackground) {
                    setRunning(false);
                    ReproUtils.deleteRecursively(contextFile);
                    break;
                }
                // delete event files
                for (File f : eventFiles) {
                    ReproUtils.deleteRecursively(f);
                }
                break;
            case DoNext:
                // Without a background-move event, DoNext leaves the files in place for the next
                // pass, with no retry limit.
                if (!hasMoveToBackground) {
                    break;
                }
                Logger.info("EventChunkUploader: retry count " + retryCount);
                // Starting from 0, the first three background-move DoNext passes raise the count
                // to 1, 2 and 3. The fourth sees 3 > 2 and stops the loop, leaving the files on
                // disk.
                if (retryCount > 2) {
                    Logger.info("EventChunkUploader: reached max retry count.");
                    setRunning(false);
                    break;
                }
                Logger.info("EventChunkUploader: will retry");
                retryCount++;
                break;
        }
    }

    /**
     * Builds a POST to the event chunk URL with the token header, a JSON content type, and
     * 15-second connect and read timeouts.
     */
    private Request buildRequest(String body) {
        return new Request.RequestBuilder(Request.HttpMethod.POST, ReproConfig.endpoints.getEventChunkUrl())
                .setSdkHeaders(buildSdkHeaders())
                .setContentHeaders(buildContentHeaders())
                .setConnectTimeout(15000)
                .setReadTimeout(15000)
                .setBody(body)
                .build();
    }

    private Map<String, String> buildSdkHeaders() {
        return new HashMap<String, String>() {{
            // The token is read afresh for every request.
            put("X-Repro-SDK-Token", ReproConfig.getToken());
        }};
    }

    private Map<String, String> buildContentHeaders() {
        return new HashMap<String, String>() {{
            put("Content-Type", "application/json");
        }};
    }

    private void writeContextFile(JSONObject context) {
        File contextJsonFile = new File(contextFile, "context.json");
        // Only an existing file is overwritten; this method never creates context.json.
        if (!contextJsonFile.exists()) {
            Logger.info("EventChunkUploader: context json doesn't exist");
            return;
        }
        try {
            ReproUtils.writeJsonToFile(context, contextJsonFile, false);

        } catch (IOException e) {
            Logger.error("EventChunkUploader: failed write context information to file for the first time.", e);
            // One immediate second attempt; if it also fails, the error is only logged.
            try {
                ReproUtils.writeJsonToFile(context, contextJsonFile, false);

            } catch (IOException f) {
                Logger.error("EventChunkUploader: failed write context information to file for the second time.", f);
            }
        }
    }

    /**
     * Copies only the non-null values from SubSdkRuntime. With none, no "extras" key is added, so
     * extrasSent stays false and the lookup repeats every pass.
     */
    private void putExtras(JSONObject contextJson) {
        try {
            JSONObject extras = new JSONObject();

            String platform = SubSdkRuntime.getPlatform();
            if (platform != null) {
                extras.put(SubSdkRuntime.KEY_PLATFORM, platform);
            }

            String platformVersion = SubSdkRuntime.getPlatformVersion();
            if (platformVersion != null) {
                extras.put(SubSdkRuntime.KEY_PLATFORM_VERSION, platformVersion);
            }

            String bridgeVersion = SubSdkRuntime.getBridgeVersion();
            if (bridgeVersion != null) {
                extras.put(SubSdkRuntime.KEY_BRIDGE_VERSION, bridgeVersion);
            }

            String runtimeVersion = SubSdkRuntime.getRuntimeVersion();
            if (runtimeVersion != null) {
                extras.put(SubSdkRuntime.KEY_RUNTIME_VERSION, runtimeVersion);
            }

            if (extras.length() == 0) {
                return;
            }

            contextJson.put("extras", extras);

        } catch (JSONException e) {
            Logger.warn("EventChunkUploader#putExtras: Failed to put extras into the context. " + e.getMessage());
        }
    }

    private boolean isRetryableStatus(int statusCode) {
        // 429 and every status from 500 to 599 are retryable; everything else is decided in
        // uploadWith.
        return statusCode == 429 ||
            (statusCode >= 500 && statusCode < 600);
    }

}
