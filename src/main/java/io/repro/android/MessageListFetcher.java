/*
 * Fetches the in-app message list over HTTP GET from a configured URL, either once or repeatedly
 * at a fixed interval, on a single-thread executor owned by the singleton. configure stores the
 * URL, interval and identity inputs, and creates a new executor if the old one was shut down.
 * fetchOnce and startPeriodicRefetch queue tasks that check identity, call requestMessageList and
 * hand the callback either the "in_app_messages" array or null, together with the traceId. stop
 * shuts the executor down, which ends the periodic loop. After that, fetching needs configure
 * again before it can resume.
 */
package io.repro.android;

import android.net.Uri;
import android.os.Build;

import io.repro.android.request.HttpClient;
import io.repro.android.request.Request;
import io.repro.android.network.response.HttpResponse;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListFetcher {
    private static final MessageListFetcher instance = new MessageListFetcher();
    private final HttpClient httpClient = new HttpClient();
    /**
     * stop shuts this down, and the periodic loop polls it to decide when to end. configure
     * replaces it only when it is shut down or terminated.
     */
    private ExecutorService executor = ReproUtils.createSingleThreadExecutor("io.repro.android.message_list_fetcher");;
    private String destUrl;
    private int intervalMillis;
    private boolean isFirstLaunch;
    private String userAnnotation;
    /**
     * Set under the instance lock when a loop starts and cleared by the loop thread when it exits.
     * It keeps a second periodic loop from starting.
     */
    private volatile boolean running = false;

    /**
     * Stores settings only and starts no fetch. A live executor is kept, so a running loop picks
     * up the new interval and URL on its next round.
     */
    public void configure(String destUrl, int intervalMillis, String userAnnotation, boolean isFirstLaunch) {
        synchronized (this) {
            this.destUrl = destUrl;
            this.intervalMillis = intervalMillis;
            if (executor.isShutdown() || executor.isTerminated()) {
                executor = ReproUtils.createSingleThreadExecutor("io.repro.android.message_list_fetcher");;
            }
            this.isFirstLaunch = isFirstLaunch;
            this.userAnnotation = userAnnotation;
        }
    }

    public void fetchOnce(final String traceId, final MessageListCallback callback) {
        synchronized (this) {
            if (executor.isShutdown() || executor.isTerminated()) {
                // In this case the callback runs synchronously on the caller's thread, with a null
                // list, while the instance lock is held.
                callback.onMessageListFetched(null, traceId);
                Logger.debug("MessageListFetcher#fetchOnce: The Executor has already been shut down.");
                return;
            }

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The callback gets null both when identity is missing and when the request
                    // fails.
                    if (checkIdentityMissing()) {
                        Logger.debug("MessageListFetcher#fetchOnce: The Message List API was not called because the UserAnnotation and IDFV could not be obtained.");
                        callback.onMessageListFetched(null, traceId);
                        return;
                    }
                    JSONArray messageList = requestMessageList();
                    String resultString;
                    if (messageList == null) {
                        resultString = "Failed to fetch a message list.";
                    } else {
                        resultString = "Succeeded to fetch a message list.";
                    }
                    Logger.debug(resultString);
                    callback.onMessageListFetched(messageList, traceId);
                }
            };

            executor.execute(task);
        }
    }

    /**
     * Only one loop may run. A call made while it runs logs and returns, and its callback and
     * traceId are ignored.
     */
    public void startPeriodicRefetch(final String traceId, final MessageListCallback callback) {
        synchronized (this) {
            if (executor.isShutdown() || executor.isTerminated()) {
                Logger.debug("MessageListFetcher#start: The Executor has already been shut down.");
                return;
            }

            if (running) {
                Logger.debug("MessageListFetcher#start: The refetcher is already running");
                return;
            }

            running = true;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    String resultString;
                    // Sleeps before each fetch, so with intervalMillis 60000 the first request
                    // goes out 60 s after start. The loop ends on shutdown, on an interrupted
                    // sleep or when canFetch fails. Missing identity skips only the current round.
                    while (!executor.isTerminated() && !executor.isShutdown()) {
                        try {
                            sleepForInterval();
                        } catch (InterruptedException e) {
                            resultString = "MessageListFetcher#start: The sleep process has been interrupted.";
                            Logger.debug(resultString);
                            break;
                        }
                        if (!canFetch()) {
                            break;
                        }

                        if (checkIdentityMissing()) {
                            resultString = "MessageListFetcher#start: The refetching task was skipped because the UserAnnotation and IDFV could not be obtained.";
                            Logger.debug(resultString);
                            continue;
                        }
                        JSONArray messageList = requestMessageList();

                        if (messageList == null) {
                            resultString = "Failed to fetch a message list.";
                        } else {
                            resultString = "Succeeded to fetch a message list.";
                        }
                        Logger.debug(resultString);
                        callback.onMessageListFetched(messageList, traceId);
                    }
                    // Reached after any break or after the loop condition fails, so a later
                    // startPeriodicRefetch can start a new loop.
                    running = false;
                    Logger.debug("MessageListFetcher#start: Periodic refetch was interrupted.");
                }
            };

            executor.execute(task);
        }
    }

    public static MessageListFetcher getInstance() {
        return instance;
    }

    /**
     * shutdown rejects new tasks and lets the current one finish, but a sleeping loop would
     * outlast the 1000 ms wait. shutdownNow then interrupts it, so the sleep throws and the loop
     * exits.
     */
    public synchronized void stop() {
        this.executor.shutdown();
        try {
            if (!this.executor.awaitTermination(1000, TimeUnit.MILLISECONDS)) {
                this.executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            this.executor.shutdownNow();
        }
    }

    /**
     * On first launch only userAnnotation counts. Later either userAnnotation or ReproConfig's
     * user id is enough. For example, isFirstLaunch false, annotation null and user id "u1" gives
     * not missing.
     */
    private boolean isIdentityMissing() {
        String userId = ReproConfig.getUserId();
        return isFirstLaunch ? !isIdentityAvailable(userAnnotation) :
                !(isIdentityAvailable(userAnnotation) || isIdentityAvailable(userId))
                ;
    }

    // Private methods

    private MessageListFetcher() {}

    private void sleepForInterval() throws InterruptedException {
        Thread.sleep(getIntervalMillis());
    }

    private int getIntervalMillis() {
        return this.intervalMillis;
    }

    private boolean canFetch() {
        return OptInManager.isOptedIn() && Session.getState() == Session.SessionState.ACTIVE;
    }

    /**
     * A null or empty destUrl is reported and yields null. The request carries 3000 ms connect and
     * read timeouts, and perform gets 6100 ms as its own argument. An IOException or
     * IllegalStateException yields null without a log line.
     */
    private JSONArray requestMessageList() {
        if (destUrl == null || destUrl.isEmpty()) {
            ErrorReporter.report("Failed to fetch a message list: no dest url");
            return null;
        }

        String url = buildUrl(destUrl);
        Request request = buildRequest(3000, 3000, url);

        HttpResponse response;
        try {
            final long connectTimeoutMillis = 6100;
            response = httpClient.perform(request, connectTimeoutMillis);
        } catch (IOException | IllegalStateException exception) {
            return null;
        }

        JSONArray messageList = parseResponse(response);
        if (messageList == null) {
            return null;
        }

        Logger.debug("Received a message list. " + extractMessageIds(messageList));
        return messageList;
    }

    /**
     * Yields null for a null response, a status outside 200–299 (for example 304), a null or empty
     * body, invalid JSON, or JSON lacking an "in_app_messages" array, because getJSONArray throws
     * JSONException. The body is decoded with the platform default charset.
     */
    private JSONArray parseResponse(HttpResponse response) {
        if (response == null) {
            Logger.warn("Failed to fetch a message list because its response is empty.");
            return null;
        }

        int status = response.getStatusCode();
        if (status < 200 || status >= 300) {
            Logger.warn("Failed to fetch a message list because it returns error status. (" + status + ")");
            return null;
        }

        byte[] byteArray = response.getBody();
        if (byteArray == null) {
            Logger.warn("Failed to fetch a message list because its response's byte is zero.");
            return null;
        }
        String body = new String(byteArray);
        if (body.isEmpty()) {
            Logger.warn("Failed to fetch a message list because its response is empty.");
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            return json.getJSONArray("in_app_messages");
        } catch (JSONException e) {
            Logger.warn("Failed to fetch a message list because the response is invalid JSON string.");
            return null;
        }
    }

    private boolean checkIdentityMissing() {
        return isIdentityMissing();
    }

    /**
     * Appends these parameters after any query already present in destUrl. Uri.Builder encodes
     * each value.
     */
    private String buildUrl(String url) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();

        final String deviceId = DeviceId.getDeviceId();
        builder.appendQueryParameter("idfv", deviceId);

        builder.appendQueryParameter("os", "android");
        builder.appendQueryParameter("os_version", Build.VERSION.RELEASE);
        builder.appendQueryParameter("sdk_version", "5.8.0");
        builder.appendQueryParameter("token", ReproConfig.getToken());
        builder.appendQueryParameter("user_annotation", ReproConfig.getUserId());
        builder.appendQueryParameter("is_first_launch", String.valueOf(isFirstLaunch));

        uri = builder.build();
        return uri.toString();
    }

    private Request buildRequest(int connectTimeoutMillis, int readTimeoutMillis, String url) {
        Request request = new Request.RequestBuilder(Request.HttpMethod.GET, url)
                .setConnectTimeout(connectTimeoutMillis)
                .setReadTimeout(readTimeoutMillis)
                .build();
        return request;
    }

    /**
     * Builds a summary for the debug log only. It stops at the first entry lacking "id" or
     * "variant_group_id". For example, with three messages where the second lacks "id", the output
     * holds only the first entry.
     */
    private String extractMessageIds(JSONArray messageList) {
        JSONArray messageIDs = new JSONArray();
        for (int i = 0; i < messageList.length(); i++) {
            JSONObject messageAndVariantID = new JSONObject();
            try {
                messageAndVariantID.put("id", messageList.getJSONObject(i).getString("id"));
                messageAndVariantID.put("variant_group_id", messageList.getJSONObject(i).getString("variant_group_id"));
            } catch (JSONException e) {
                Logger.debug("Received an invalid message list.");
                break;
            }
            messageIDs.put(messageAndVariantID);
        }
        return messageIDs.toString();
    }

    /**
     * @return Must not be null nor empty to return true. Otherwise returns false.
     */
    private static boolean isIdentityAvailable(String identity) {
        return identity != null && !identity.isEmpty();
    }

    /**
     * Invoked on the executor thread, except in fetchOnce's shut-down case, where it runs on the
     * caller's thread.
     */
    public interface MessageListCallback {
        void onMessageListFetched(JSONArray messageList, String traceId);
    }
}
