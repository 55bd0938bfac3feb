/*
 * Fetches Silver Egg recommendation JSON from a prebuilt URL as a TaskExecutor task and returns a
 * MarkupStore.RecommendationInfo, or null. execute first checks, under lock, whether cancel() has
 * already marked the client cancelled. It then does a GET with fixed 1000 ms timeouts and accepts
 * only status 200 with a non-empty body. The body is kept only if it parses as a JSON object with
 * a non-empty items array. The raw body string, not a parsed object, is what is stored and later
 * spliced into the markup.
 */
package io.repro.android.message.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.repro.android.Logger;
import io.repro.android.message.panel.InAppMessage;
import io.repro.android.request.HttpClient;
import io.repro.android.request.Request;
import io.repro.android.network.response.HttpResponse;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SilverEggFetchTask implements TaskExecutor.TaskBody<MarkupStore.RecommendationInfo> {

    /**
     * Shared by execute's cancelled check and cancel(), which runs on other threads.
     */
    private final Object lock = new Object();

    @NonNull
    private String url;

    @NonNull
    private final InAppMessage message;

    @Nullable
    private HttpClient httpClient;

    public SilverEggFetchTask(@NonNull InAppMessage message, @NonNull String url) {
        this.message = message;
        this.url = url;
        this.httpClient = new HttpClient();
    }

    @Override
    public MarkupStore.RecommendationInfo execute() {

        // The lock keeps cancel() from acting between the check and the client swap. A task
        // cancelled before it started ends here without a request, and its cancelled client is
        // replaced so this object no longer reports cancelled.
        synchronized (lock) {
            if (this.httpClient.isCancelled()) {
                Logger.logD("MarkupStore: MarkupFetchTask#execute: Cancelled before calling API. " +
                        "(ID: "+ message.getId() +")");
                // reset its status
                this.httpClient = new HttpClient();
                return null;
            }
        }

        String body = this.fetchBody();
        if (!isValidResponse(body)) {
            return null;
        } else {
            return new MarkupStore.RecommendationInfo(body);
        }
    }

    /**
     * Returns the body text, or null on timeout, I/O or state error, a null response, a status
     * other than exactly 200, a null body or empty text. Unlike MarkupFetchTask, other 2xx codes
     * are rejected.
     */
    private String fetchBody() {
        HttpResponse response;
        try {
            // This 1000 ms limit equals the request's own timeouts and the 1000 ms future wait in
            // MarkupStore.
            response = this.httpClient.perform(buildRequest(), 1000);
        } catch (HttpClient.TimeoutException2 e) {
            Logger.logError("SilverEggFetchTask: Timeout expired. The connection has been terminated." +
                    " (ID: "+ this.message.getId() +")");
            return null;
        } catch (IOException | IllegalStateException e) {
            Logger.logError("SilverEggFetchTask: An error occurred while fetching " +
                    "a message. (ID: " + message.getId() +")", e);
            return null;
        }

        if (response == null) {
            Logger.logError("SilverEggFetchTask: Received an empty response. " +
                    "(ID: "+ this.message.getId() +")");
            return null;
        }

        if (response.getStatusCode() != 200) {
            Logger.logError("SilverEggFetchTask: Received a message with an error status (" +
                    response.getStatusCode() + "). (ID: "+ this.message.getId() +")");
            return null;
        }

        byte[] bytes = response.getBody();
        if (bytes == null) {
            Logger.logError("SilverEggFetchTask: Response's byte is zero. " +
                    "(ID: "+ this.message.getId() +")");
            return null;
        }

        // Decoded with the platform default charset.
        String json = new String(bytes);
        if (json.isEmpty()) {
            Logger.logError("SilverEggFetchTask: Received empty response. " +
                    "(ID: "+ this.message.getId() +")");
            return null;
        }

        return json;
    }

    private Request buildRequest() {
        return new Request.RequestBuilder(Request.HttpMethod.GET, this.url)
            .setConnectTimeout(1000)
            .setReadTimeout(1000)
            .build();
    }

    /**
     * Requires a JSON object whose items value is a non-empty array. {"items":[]} is rejected, and
     * so is {"items":"x"}, because optJSONArray yields null for a non-array.
     */
    private boolean isValidResponse(String recommend) {
        if (recommend == null || recommend.isEmpty()) {
            return false;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(recommend);
        } catch (JSONException e) {
            Logger.logError("SilverEggFetchTask: Received an invalid JSON string. " +
                    "(ID:" + this.message.getId() + ")");
            return false;
        }

        JSONArray items = jsonObject.optJSONArray("items");

        if (items == null || items.length() == 0) {
            Logger.logError("SilverEggFetchTask: Received empty recommendation info. " +
                    "(ID:" + this.message.getId() + ")");
            return false;
        }

        return true;
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            if (this.httpClient != null) {
                this.httpClient.cancel();
            }
        }
    }

    /**
     * Requires a non-null updatedAt on both tasks and compares message ID, kind and updatedAt
     * only. The URL is not compared, so tasks with different URLs for one message version match.
     */
    @Override
    public boolean matches(TaskExecutor.TaskBody other) {
        if (!(other instanceof SilverEggFetchTask)) {
            return false;
        }
        SilverEggFetchTask another = (SilverEggFetchTask) other;
        return this.message.getUpdatedAt() != null
                && another.message.getUpdatedAt() != null
                && this.message.getId().equals(another.message.getId())
                && this.message.getKind() == another.message.getKind()
                && this.message.getUpdatedAt().equals(another.message.getUpdatedAt());
    }

    /**
     * The hash depends only on the message, consistent with matches ignoring the URL.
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
