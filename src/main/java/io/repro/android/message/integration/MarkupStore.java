/*
 * Process-wide store for in-app message markup: an LRU memory cache of up to 10 MarkupData entries
 * plus two fetch executors, one for markup and one for Silver Egg recommendations. prefetch queues
 * up to four delayed, low-priority MarkupFetchTask attempts. fetchMarkupUrgent starts one or two
 * threads that enqueue HIGHEST-priority tasks, waits on a CountDownLatch for at most 1100 ms, then
 * combines markup and recommendation into a new MarkupData. Freshness is judged by comparing a
 * cached entry's updatedAt with the message's updated date. evictStale drops entries that are
 * stale or whose message is not in a given list.
 */
package io.repro.android.message.integration;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.repro.android.DebugLog;
import io.repro.android.Logger;
import io.repro.android.message.panel.InAppMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MarkupStore {

    private static MarkupStore instance;

    private final MarkupFetchTaskExecutor<MarkupData> markupQueue;

    private final MarkupFetchTaskExecutor<RecommendationInfo> silverEggQueue;

    /**
     * Keyed by message ID. It is written by fetch threads and by the prefetch worker.
     */
    private MemoryCache memoryCache;

    private MarkupStore() {
        this.markupQueue = new MarkupFetchTaskExecutor<>();
        this.silverEggQueue = new MarkupFetchTaskExecutor<>();
        this.memoryCache = new MemoryCache(10);
    }

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized MarkupStore getInstance() {
        if (instance == null) {
            instance = new MarkupStore();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public @Nullable MarkupData getCachedMarkup(InAppMessage message) {
        // Only HTML messages are looked up; other kinds always miss.
        if (message.getKind() != InAppMessage.InAppMessageKind.HTML) {
            return null;
        }
        Logger.logD("MarkupStore: Try to find cached message from the memory cache. " +
                "(ID: "+ message.getId() +")");
        MarkupData data = memoryCache.get(message.getId());
        if (data == null) {
            Logger.logD("MarkupStore: Cached data does not exist in the memory cache. " +
                    "(ID: "+ message.getId() +")");
        } else {
            Logger.logD("MarkupStore: Cached data finding was successful. (ID: "+ message.getId() +")");
        }
        return data;
    }

    /**
     * Returns cached data only if its updatedAt is not earlier than the message's updated date. A
     * missing, stale or unparsable entry yields null, so the caller downloads again.
     */
    private @Nullable MarkupData getValidCachedMarkup(InAppMessage message) {
        synchronized (this) {
            MarkupData data = this.getCachedMarkup(message);
            if (data != null) {
                if (data.isUpToDate(message)) {
                    return data;
                } else {
                    Logger.logD("MarkupStore: A cached message was found, but " +
                            "it was not up to date. Try to download the message. " +
                            "(ID: "+ message.getId() +")");
                }
            } else {
                Logger.logD("MarkupStore: The message cache data could not be found. " +
                        "Try to download the message. (ID: "+ message.getId() +")");
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public @Nullable MarkupData fetchMarkupUrgent(
            @NonNull final InAppMessage message,
            @Nullable final String cookie,
            @Nullable final String prodId,
            boolean callProcessMessage
    ) {
        // With callProcessMessage false, the cache is neither read here nor written by the markup
        // runnable, forcing a network fetch. Silver Egg panels always go to the network.
        if (callProcessMessage) {
            MarkupData data = getValidCachedMarkup(message);
            if (data != null && !SilverEggIntegration.isSilverEggPanel(message)) {
                return data;
            }
        }

        // Single-element arrays let the anonymous runnables hand their results back to this
        // thread.
        final MarkupData[] dataArray = new MarkupData[1];
        final RecommendationInfo[] recommendInfo = new RecommendationInfo[1];
        CountDownLatch latch;
        if (SilverEggIntegration.isSilverEggPanel(message)) {
            final SilverEggIntegration.SilverEggParams params = SilverEggIntegration.SilverEggParams.create()
                .setCookie(cookie)
                .setProdId(prodId);
            // Each runnable counts down exactly once, on success or failure, so await returns as
            // soon as both have finished.
            latch = new CountDownLatch(2);
            Thread markupThread = new Thread(createMarkupRunnable(message, callProcessMessage, latch, dataArray),
                    "io.repro.android.message.data.fetchMarkupUrgent.call-message-api");
            Thread silverEggThread = new Thread(createSilverEggRunnable(message, params, latch, recommendInfo),
                    "io.repro.android.message.data.fetchMarkupUrgent.call-silver-egg-api");
            markupThread.start();
            silverEggThread.start();
        } else {
            latch = new CountDownLatch(1);
            Thread t = new Thread(createMarkupRunnable(message, callProcessMessage, latch, dataArray),
                    "io.repro.android.message.data.fetchMarkupUrgent.call-message-api");
            t.start();
        }

        try {
            // Each runnable waits at most 1000 ms on its future, so 1100 ms leaves a margin. The
            // await result is ignored; whatever the arrays hold at that moment decides the
            // outcome.
            latch.await(1100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }

        if (dataArray[0] == null) {
            return null;
        }
        // For a Silver Egg panel, markup without recommendations is treated as a failure.
        if (SilverEggIntegration.isSilverEggPanel(message) && recommendInfo[0] == null) {
            return null;
        }
        // A new MarkupData is built, so the recommendation is attached to the returned object and
        // not to the instance held in the cache.
        MarkupData result = new MarkupData(dataArray[0].id, dataArray[0].updatedAt,
                dataArray[0].response, dataArray[0].html);
        result.recommendation = recommendInfo[0];
        return result;
    }

    /**
     * Reuses valid cached data, passes no Silver Egg parameters and caches the downloaded result.
     */
    public @Nullable MarkupData fetchMarkup(InAppMessage message) {
        return fetchMarkupUrgent(message, null, null, true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public MarkupData cacheMarkup(String id, MarkupData data) {
        return memoryCache.put(id, data);
    }

    public void clearQueues() {
        this.markupQueue.clearQueue();
        this.silverEggQueue.clearQueue();
    }

    /**
     * Builds the job that fetches recommendations through silverEggQueue at HIGHEST priority. It
     * stores the result in info[0] if it arrives within 1000 ms and always counts the latch down.
     */
    private Runnable createSilverEggRunnable(
            final InAppMessage message,
            final SilverEggIntegration.SilverEggParams params,
            final CountDownLatch latch,
            final RecommendationInfo[] info
    ) {
        return new Runnable() {
            @Override
            public void run() {
                TaskExecutor.TaskBody<RecommendationInfo> silverEggTask;
                Future<RecommendationInfo> future = null;
                boolean isSilverEgg = SilverEggIntegration.isSilverEggPanel(message);
                if (isSilverEgg) {
                    String url = SilverEggIntegration.buildRecommendUrl(
                        message,
                        params
                    );
                    silverEggTask = new SilverEggFetchTask(message, url);
                    future = silverEggQueue
                            .enqueue(silverEggTask, TaskExecutor.Priority.HIGHEST);
                }
                // future is set only when isSilverEgg is true, so the same condition guards get().
                if (isSilverEgg) {
                    try {
                        info[0] = future.get(1000, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException e) {
                        Logger.logW("MarkupStore: Fetching Silver Egg recommendation info timeout: "
                            + "(ID: " + message.getId() + ")", e);
                    } catch (Exception e) {
                        Logger.logW("MarkupStore: An error occurred while fetching "
                            + "Silver Egg recommendation info: (ID: "+ message.getId() +")", e);
                    }
                }
                latch.countDown();
            }
        };
    }

    /**
     * Builds the job that enqueues an attempt-0 MarkupFetchTask at HIGHEST priority, which
     * pre-empts any running prefetch. It waits up to 1000 ms, caches valid data when
     * callProcessMessage is true, and always counts the latch down.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private Runnable createMarkupRunnable(
            final InAppMessage message,
            final boolean callProcessMessage,
            final CountDownLatch latch,
            final MarkupData[] dataArray
    ) {
        return new Runnable() {
            @Override
            public void run() {
                TaskExecutor.TaskBody<MarkupData> markupTask = new MarkupFetchTask(message, TaskExecutor.Priority.HIGHEST, 0);
                Future<MarkupData> future = markupQueue
                        .enqueue(markupTask, TaskExecutor.Priority.HIGHEST);
                try {
                    dataArray[0] = future.get(1000, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    Logger.logW("MarkupStore: Fetching markup string timed out: "
                        + "(ID: " + message.getId() + ")", e);
                } catch (Exception e) {
                    Logger.logW("MarkupStore: An error occurred while fetching "
                        + "markup string: (ID: "+ message.getId() +")", e);
                }
                // MarkupFetchTask.execute skips caching for Silver Egg panels, but this path
                // caches them too when callProcessMessage is set.
                if (dataArray[0] != null && dataArray[0].isValid() && callProcessMessage) {
                    memoryCache.put(message.getId(), dataArray[0]);
                    Logger.logD("MarkupStore: Succeeded to do caching (ID: "+ message.getId() +")");
                } else if (callProcessMessage) {
                    Logger.logD("MarkupStore: Failed to do caching (ID: "+ message.getId() +")");
                }
                latch.countDown();
            }
        };
    }

    public void cancelAll() {
        // Only markupQueue is affected; silverEggQueue is left as it is.
        this.markupQueue.cancelPrecachingTasks();
    }

    public void prefetch(InAppMessage message) {
        // Non-HTML messages and Silver Egg panels are not prefetched.
        if (!message.isHtmlMessage() || SilverEggIntegration.isSilverEggPanel(message)) {
            return;
        }

        MarkupData cached = getValidCachedMarkup(message);
        if (cached != null) {
            return;
        }

        // With 4 attempts, they wait 0, 3, 10 and 30 s and then download with timeouts of 1, 1, 2
        // and 3 s. The first attempt to succeed removes the rest through cancelPrefetch.
        for (int i = 1; i <= getMaxParallel(); i++) {
            TaskExecutor.TaskBody<MarkupData> body = new MarkupFetchTask(message, TaskExecutor.Priority.LOWEST, i);
            this.markupQueue.enqueue(body, TaskExecutor.Priority.LOWEST);
        }
    }

    public void cancelPrefetch(InAppMessage message, MarkupFetchTask fetchTask) {
        markupQueue.cancelPending(message, fetchTask);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void evictStale(@NonNull List<InAppMessage> list) {
        // LruCache.snapshot returns a copy. Entries whose message in list has an updatedAt no
        // newer than the cached one are taken off the copy, and every key left is then evicted. So
        // stale entries, entries for messages absent from list and entries whose dates cannot be
        // compared are all evicted.
        Map<String, MarkupData> cached = memoryCache.snapshot();

        for (InAppMessage message : list) {
            if (cached.containsKey(message.getId())) {
                MarkupData existentData = cached.get(message.getId());
                try {
                    Date existentDate = existentData.getUpdatedAtDate();
                    if (!existentDate.before(message.getUpdatedDate())) {
                        cached.remove(message.getId());
                    }
                } catch (NullPointerException ignore) {
                    DebugLog.logError("MarkupStore: Failed to compare dates. (ID: "+ message.getId() +")");
                }
            }
        }

        for (String messageId : cached.keySet()) {
            memoryCache.evict(messageId);
        }
    }

    /**
     * Markup for one message version. id, html and updatedAt are fixed at construction, while
     * recommendation is set only by fetchMarkupUrgent.
     */
    public static class MarkupData {

        @NonNull
        private final String id;

        @NonNull
        private final String html;

        @NonNull
        private final String updatedAt;

        @Nullable
        private RecommendationInfo recommendation;

        @NonNull
        private final io.repro.android.message.integration.MarkupResponse response;

        public MarkupData(
            @NonNull String id,
            @NonNull String updatedAt,
            @NonNull io.repro.android.message.integration.MarkupResponse response,
            @NonNull String html
        ) {
            this.id = id;
            this.updatedAt = updatedAt;
            this.html = html;
            this.response = response;
        }

        /**
         * Injects the recommendation by replacing the exact stub text. For example, with the JSON
         * {"items":[...]} the stub becomes a function returning that object. HTML without that
         * exact text is returned unchanged.
         */
        public String getRenderedHtml() {
            if (recommendation != null && recommendation.getJson() != null) {
                return html.replace("function getSilverEggRecommendations() { return null; };",
                    String.format(Locale.US,
                        "function getSilverEggRecommendations() { return %s; };",
                        recommendation.getJson()
                    )
                );
            }

            return html;
        }

        public String getRecommendationJson() {
            if (recommendation == null) {
                return null;
            }
            return recommendation.getJson();
        }

        /**
         * Parses updatedAt as UTC with milliseconds and a literal Z. It returns null if the text
         * does not fit this pattern, which isUpToDate and evictStale treat as not comparable.
         */
        public Date getUpdatedAtDate() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(updatedAt);
            } catch (ParseException e) {
                return null;
            }
        }

        public boolean isValid() {
            // Requires a non-empty id, a non-null updatedAt and non-empty html before data may be
            // cached.
            return !(id == null || id.isEmpty()) && updatedAt != null && !(html == null || html.isEmpty());
        }

        public boolean isUpToDate(InAppMessage message) {
            try {
                // Equal dates count as up to date. A null date on either side throws
                // NullPointerException, which is caught and reported as false.
                return !getUpdatedAtDate().before(message.getUpdatedDate());
            } catch (NullPointerException e) {
                return false;
            }
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "Message ID: %s, updated_at: %s", id, updatedAt);
        }

        public MarkupResponse getResponse() {
            return this.response;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static class MemoryCache extends LruCache<String, MarkupData> {

        public MemoryCache(int size) {
            super(size);
        }

        public MarkupData evict(String id) {
            MarkupData data = remove(id);
            if (data != null) {
                Logger.logD("MarkupStore: Removed cached message from memory cache. " +
                        "(ID: "+ id +")");
            }
            return data;
        }
    }

    /**
     * Raw recommendation JSON text, which SilverEggFetchTask has checked for a non-empty items
     * array.
     */
    public static class RecommendationInfo {

        @NonNull
        private final String json;

        public RecommendationInfo(@NonNull String json) {
            this.json = json;
        }

        public String getJson() {
            return this.json;
        }
    }

    /**
     * Number of prefetch attempts per message: 1 on low-end devices, otherwise 4.
     */
    private int getMaxParallel() {
        return this.lowEndDevice ? 1 : 4;
    }

    public void setLowEndDevice(boolean lowEndDevice) {
        this.lowEndDevice = lowEndDevice;
    }

    /**
     * False until setLowEndDevice is called.
     */
    private boolean lowEndDevice;
}
