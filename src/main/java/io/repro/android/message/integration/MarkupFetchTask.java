/*
 * Downloads the HTML markup for one in-app message as a TaskExecutor task and returns a
 * MarkupStore.MarkupData, or null on any failure. execute first looks in the MarkupStore memory
 * cache. It then sleeps for a delay chosen by the attempt number and checks, under lock, whether
 * cancel() has already marked the HttpClient cancelled. Next it performs a GET with a timeout
 * chosen by the attempt number and parses the JSON through MarkupResponse. On success it asks the
 * store to drop the other queued attempts for the same message, then caches the result. cancel()
 * runs on other threads and shares the lock and the httpClient field with execute.
 */
package io.repro.android.message.integration;

import android.annotation.TargetApi;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.repro.android.Logger;
import io.repro.android.message.panel.InAppMessage;
import io.repro.android.request.HttpClient;
import io.repro.android.request.Request;
import io.repro.android.network.response.HttpResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkupFetchTask implements TaskExecutor.TaskBody<MarkupStore.MarkupData> {

    /**
     * Guards the cancelled check and client swap in execute against cancel(), which is called from
     * other threads.
     */
    private final Object lock = new Object();

    @NonNull
    private final InAppMessage message;

    @Nullable
    private HttpClient httpClient;

    @NonNull
    private TaskExecutor.Priority priority;

    /**
     * Retry index: 0 is used for urgent fetches and 1 to 4 for prefetches. It selects both the
     * pre-download delay and the timeout.
     */
    private final int attempt;

    public MarkupFetchTask(@NonNull InAppMessage message, @NonNull TaskExecutor.Priority priority, int attempt) {
        this.message = message;
        this.httpClient = new HttpClient();
        this.priority = priority;
        this.attempt = attempt;
    }

    @NonNull
    public InAppMessage getMessage() {
        return message;
    }

    /**
     * Attempt 2 waits 3000 ms, 3 waits 10000 ms and 4 waits 30000 ms. Attempts 0 and 1 start at
     * once, so urgent fetches and the first prefetch pay no delay.
     */
    private int getWaitMillis(int attempt) {
        switch (attempt) {
            case 2:
                return 3000;
            case 3:
                return 10000;
            case 4:
                return 30000;
            default:
                return 0;
        }
    }

    /**
     * Attempt 3 gets 2000 ms and 4 gets 3000 ms; every other value gets 1000 ms. So the urgent
     * attempt 0 matches the 1000 ms future wait in MarkupStore.
     */
    private int getTimeoutMillis(int attempt) {
        switch (attempt) {
            case 3:
                return 2000;
            case 4:
                return 3000;
            default:
                return 1000;
        }
    }

    private void waitBeforeRetry(int attempt) throws InterruptedException {
        Thread.sleep(this.getWaitMillis(attempt));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public MarkupStore.MarkupData execute() {
        // check message cache
        MarkupStore.MarkupData cached = MarkupStore.getInstance().getCachedMarkup(message);
        // Freshness is not checked here. MarkupStore checks it before enqueueing in prefetch, and
        // in fetchMarkupUrgent when callProcessMessage is true.
        if (cached != null) {
            return cached;
        }

        try {
            int waitMillis = this.getWaitMillis(attempt);
            Logger.logD("MarkupStore: Wait " + waitMillis + " milliseconds from now. (ID: " + message.getId() + ")");
            this.waitBeforeRetry(attempt);
            Logger.logD("MarkupStore: Wait completed. (ID: " + message.getId() + ")");
        } catch (InterruptedException e) {
            Logger.logD("MarkupStore: Before-download waiting has been canceled. (ID: "+ message.getId() +")");
            this.httpClient.cancel();
            return null;
        }

        // Done under lock so cancel() cannot act between the check and the client swap. A cancel
        // that arrived during the wait ends the task here, before any network call.
        synchronized (lock) {
            if (this.httpClient.isCancelled()) {
                Logger.logD("MarkupStore: MarkupFetchTask#execute: Cancelled before calling API. " +
                    "(ID: "+ message.getId() +")");
                // reset its status
                this.httpClient = new HttpClient();
                return null;
            }
        }

        String markupBody = fetchMarkupBody();
        if (markupBody == null) {
            return null;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(markupBody);
        } catch (JSONException e) {
            Logger.logError("MarkupStore: couldn't parse response as json. " + markupBody, e);
            return null;
        }

        MarkupResponse markupResponse = MarkupResponse.parse(jsonObject);

        // Rejects both a false "success" flag and a missing or whitespace-only rendered_html, so
        // from here on the HTML is non-null.
        if (!markupResponse.success || markupResponse.result.body.isBlank()) {
            String messageLog = "MarkupStore: ";
            if (markupResponse.success)
                messageLog += "Received markup data is blank. ";
            else
                messageLog += "Response parameter 'success' is false. ";
            Logger.logError(messageLog + "(ID: " + this.message.getId() + ")");
            return null;
        }

        // Passing this task lets cancelPending spare it, because matches is true for itself. Every
        // other queued attempt for the same message ID is removed.
        MarkupStore store = MarkupStore.getInstance();
        // Try to cancel precaching when fetching data is succeeded.
        store.cancelPrefetch(message, this);

        MarkupStore.MarkupData data = new MarkupStore.MarkupData(
                this.message.getId(),
                this.message.getUpdatedAt(),
                markupResponse,
                markupResponse.result.body.renderedHtml);

        // Silver Egg panels are not cached here. Only complete data (non-empty id and html,
        // non-null updatedAt) goes into the cache.
        if (!SilverEggIntegration.isSilverEggPanel(this.message) && data.isValid()) {
            store.cacheMarkup(this.message.getId(), data);
            Logger.logD("MarkupStore: Succeeded to do caching (ID: "+ this.message.getId() +")");
        }

        return data;
    }

    /**
     * Returns the response body as text. Returns null, with a log, when the message has no content
     * URL, the request times out or fails, the response is null, the status is outside 200 to 299,
     * or the body is null or empty.
     */
    private String fetchMarkupBody() {
        String url = getMessage().getHtmlContent();
        if (url == null) {
            return null;
        }
        int timeout = getTimeoutMillis(attempt);
        HttpResponse response;
        try {
            // The same timeout value is given to the client and set as both connect and read
            // timeout on the request.
            response = httpClient.perform(buildRequest(timeout, url), timeout);
        } catch (HttpClient.TimeoutException2 e) {
            Logger.logError("MarkupStore: Timeout expired. The connection has been terminated. (ID: "+ message.getId() +")");
            return null;
        } catch (IOException | IllegalStateException e) {
            Logger.logError("MarkupStore: An error occurred while fetching a message. (ID: "
                + message.getId() +")", e);
            return null;
        }
        if (response == null) {
            Logger.logD("MarkupStore: Failed to do pre-caching because its response is empty. " +
                "(ID: "+ this.message.getId() +")");
            return null;
        }
        int status = response.getStatusCode();
        if (!(status >= 200 && status < 300)) {
            Logger.logD("MarkupStore: Failed to do pre-caching because it returns error status. " +
                    "(ID: " + this.message.getId() + ", status: " + status + ")");
            return null;
        }

        // validate byte conversion
        byte[] bytes = response.getBody();
        if (bytes == null) {
            Logger.logD("MarkupStore: Failed to do pre-caching because its response's byte is zero. "
                + "(ID: "+ this.message.getId() +")");
            return null;
        }

        // validate String conversion
        String json = new String(bytes);
        if (json.isEmpty()) {
            Logger.logD("MarkupStore: Failed to do pre-caching because its response is empty. "
                + "(ID: "+ this.message.getId() +")");
            return null;
        }

        return json;
    }

    private Request buildRequest(int timeout, String url) {
        return new Request.RequestBuilder(Request.HttpMethod.GET, url)
            .setConnectTimeout(timeout)
            .setReadTimeout(timeout)
            .build();
    }

    /**
     * Marks the current client cancelled under lock, so execute's cancelled check sees it before
     * the request starts.
     */
    @Override
    public void cancel() {
        synchronized (lock) {
            if (this.httpClient != null) {
                this.httpClient.cancel();
            }
        }
    }

    /**
     * Matches only for the same message ID, kind and updatedAt, and the same priority and attempt.
     * Each retry attempt of one message is therefore a distinct task, and a null updatedAt on this
     * message never matches.
     */
    @Override
    public boolean matches(TaskExecutor.TaskBody other) {
        if (!(other instanceof MarkupFetchTask)) {
            return false;
        }
        MarkupFetchTask another = (MarkupFetchTask) other;
        return this.message.getUpdatedAt() != null
                && another.message != null
                && this.message.getId().equals(another.message.getId())
                && this.message.getKind() == another.message.getKind()
                && this.message.getUpdatedAt().equals(another.message.getUpdatedAt())
                && this.priority == another.priority
                && this.attempt == another.attempt;
    }

    /**
     * The hash depends only on the message, so every attempt for one message hashes alike even
     * though matches tells them apart.
     */
    @Override
    public int hashCode() {
        return message.hashCode();
    }

    @Override
    public String toString() {
        return this.message.getId();
    }
}
