/*
 * Keeps the SDK's process-wide configuration in static state: token, API key and user ID, endpoint
 * URLs and flags in Endpoints, and server-provided settings in InsightConfig. loadConfigFile reads
 * a bundled JSON asset once to fill the endpoints. fetchConfig then either applies a local JSON
 * asset named by the localConfig flag, or posts device parameters to the config URL on
 * ReproThread, and reports the outcome through ConfigCallback. Failed requests are retried up to
 * three times with growing delays, and notifyCallback resets the retry counter whatever the
 * outcome. A reported success also requires the config to mark the app as trackable.
 */
package io.repro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import io.repro.android.util.ApiClient;
import io.repro.android.remoteconfig.RemoteConfig;

public final class ReproConfig {
    private static String token = "";
    private static String apiKey = "";
    private static String userId = "";
    /**
     * Counts the retries within one fetch cycle; scheduleRetry raises it and notifyCallback sets
     * it back to 0.
     */
    private static int retryCount = 0;
    /**
     * loadConfigFile writes into this instance through its setters instead of replacing it.
     */
    public static Endpoints endpoints = new Endpoints();
    /**
     * For example, a device whose product name contains sdk reports manufacturer,model,emulator.
     */
    final static String deviceInfo = Build.MANUFACTURER + "," + Build.MODEL + (Build.PRODUCT.contains("sdk") ? ",emulator" : "");
    final static String osVersion = Build.VERSION.RELEASE;
    static InsightConfig insightConfig = new InsightConfig();
    static RemoteConfig remoteConfig = new RemoteConfig();
    /**
     * Set in loadConfigFile's finally block, so the asset is read at most once even when reading
     * fails.
     */
    private static boolean configLoaded = false;
    /**
     * A fresh instance used only to supply defaults, so a key missing from a later response resets
     * that field to its default instead of keeping the previous value.
     */
    private static final InsightConfig defaultInsightConfig = new InsightConfig();
    /**
     * Built-in values that loadConfigFile uses for every key the asset leaves out.
     */
    private static final Endpoints defaultEndpoints = new Endpoints();

    /**
     * Delay before the next retry, chosen by the number of retries already scheduled: 0 gives 3000
     * ms, 1 gives 10000 ms, 2 gives 30000 ms, and anything higher gives 60000 ms.
     */
    private static long retryDelayMillis(int count) {
        switch (count) {
            case 0:
                return 3000; // 3 sec
            case 1:
                return 10000; // 10 sec
            case 2:
                return 30000; // 30 sec
            default:
                return 60 * 1000;
        }
    }

    /**
     * Receives the final result of a fetch cycle; true means the config was applied and the app is
     * trackable.
     */
    public interface ConfigCallback {
        void onConfigLoaded(boolean success);
    }

    public static String getAppVersion() {
        // Returns the versionName, or an empty string when no application is set or the package
        // lookup fails.
        if (ReproUtils.getApplication() != null) {
            try {
                return ReproUtils.getApplication().getPackageManager()
                        .getPackageInfo(ReproUtils.getApplication().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.logError("versionName was not found");
            }
        } else {
            DebugLog.logError("Utils.getApplication() should not be null");
        }
        return "";
    }

    public static int getDataUploadInterval() {
        return insightConfig.getDataUploadInterval();
    }

    public static String getLocale() {
        if (ReproUtils.getApplication() == null) {
            DebugLog.logError("Utils.getApplication() should not be null");
            return "";
        }

        // Configuration.locale prints as language_COUNTRY, for example en_US.
        return ReproUtils.getApplication().getResources().getConfiguration().locale.toString();
    }

    public synchronized static String getApiKey() {
        return apiKey;
    }

    public static boolean isInstalledFromStore() {
        if (ReproUtils.getApplication() == null) {
            DebugLog.logError("Utils.getApplication() should not be null");
            return false;
        }

        String installerPackage = ReproUtils.getApplication().getPackageManager()
                .getInstallerPackageName(ReproUtils.getApplication().getApplicationInfo().packageName);
        // A null or empty installer name counts as not installed from a store.
        return installerPackage != null && !installerPackage.isEmpty();
    }

    public static void fetchConfig(final ConfigCallback callback) {
        Logger.info("Start configuration (retry: " + retryCount + ")");
        // A non-empty localConfig flag selects the bundled asset of that name. It is read and
        // applied on the calling thread, with no network request and no retry.
        if (!endpoints.getLocalConfig().isEmpty()) {
            try {
                JSONObject json = ReproUtils.readJsonObject(ReproUtils.getApplication().getAssets().open(endpoints.getLocalConfig()));
                if (json != null) {
                    Logger.verbose("Config: " + json.toString(4));
                }
                // A config that parses but is not trackable also reports false.
                notifyCallback(callback, applyConfigJson(json) && insightConfig.isTrackable());
            } catch (final Exception e) {
                Logger.error(e.getLocalizedMessage());
                notifyCallback(callback, false);
            }
        } else {
            // The network path runs on ReproThread, so on this branch the callback arrives
            // asynchronously.
            ReproThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The values, including the device ID and the user ID, are read each time this
                    // runnable runs, so a retry picks up changes made in between.
                    JSONObject parameters = new JSONObject(new HashMap<String, Object>() {{
                        // Whatever setToken stored last; empty by default.
                        put("token", getToken());
                        put("os", "android");
                        put("sdk_version", "5.8.0");
                        put("idfv", DeviceId.getDeviceId());
                        put("device", deviceInfo);
                        put("os_version", osVersion);
                        put("locale", getLocale());
                        put("user_annotation", getUserId());
                        put("is_first_launch", ReproUtils.isNewInstall());
                    }});

                    try {
                        Logger.verbose("Parameters: " + parameters.toString(4));
                    } catch (JSONException e) {
                        Logger.error("Invalid parameters");
                        return;
                    }

                    ApiClient.postJson(
                            endpoints.getInsightConfUrl(),
                            ApiClient.basicAuthHeader(endpoints.getUser(), endpoints.getPassword()),
                            parameters,
                            new ApiClient.ApiCallback() {
                                @Override
                                public void onSuccess(InputStream data) {
                                    try {
                                        JSONObject json = new JSONObject(ReproUtils.readStreamToString(data));
                                        Logger.verbose("Config response received.");
                                        // A response without an insight object counts as a failure
                                        // and is retried, the same as a body that is not JSON.
                                        if (parseConfig(json)) {
                                            finishConfig(callback, insightConfig.isTrackable());
                                        } else {
                                            retryConfig(callback);
                                        }
                                    } catch (JSONException e) {
                                        Logger.error("Config: couldn't parse response as json", e);
                                        retryConfig(callback);
                                    }
                                }

                                @Override
                                public void onFailure(int code, InputStream data, Throwable error) {
                                    // error is treated as unauthorized only when its class is
                                    // exactly IOException; subclasses count as ordinary failures.
                                    if (isUnauthorized(error)) {
                                        Logger.error("Config failed: Unauthorized token (" + error.getLocalizedMessage() + ")");
                                    } else {
                                        if (error != null) {
                                            Logger.error("Config failed: " + error.getLocalizedMessage(), error);
                                        } else {
                                            Logger.error("Config failed: status: " + code + ", data: " + ReproUtils.readStreamToString(data));
                                        }
                                    }

                                    // Retry only when no response body arrived and the token was not rejected
                                    if (data == null && !isUnauthorized(error)) {
                                        retryConfig(callback);
                                    } else {
                                        // A received error body or a rejected token ends the cycle
                                        // with false at once.
                                        notifyCallback(callback, false);
                                    }
                                }

                                private boolean isUnauthorized(Throwable error) {
                                    return error != null && error.getClass() == IOException.class;
                                }
                            });
                }
            });
        }
    }

    private static void scheduleRetry(final ConfigCallback callback) {
        // After the first attempt fails, retries wait 3, 10 and 30 seconds for retryCount 0, 1 and
        // 2. The fourth failed attempt in a row finds retryCount at 3, takes the else branch and
        // reports false.
        if (retryCount < 3) {
            ReproThread.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReproConfig.fetchConfig(callback);
                }
            }, ReproConfig.retryDelayMillis(retryCount));
            // Raised after the delay is chosen, so the first retry uses the 3-second delay; the
            // retried fetchConfig logs the new count.
            retryCount++;
        } else {
            Logger.error("Failed to retry configuration 3 times");
            notifyCallback(callback, false);
        }
    }

    public static void retryConfig(final ConfigCallback callback) {
        // retryCount is static, so every caller shares one retry budget per cycle.
        scheduleRetry(callback);
    }

    public synchronized static void setUserId(String userId) {
        // Null or empty IDs are rejected before anything is stored.
        if (userId == null || userId.equals("")) {
            Logger.warn("User ID cannot be null or empty");
            return;
        }

        String trimmedUserId = UserProfile.trimUserId(userId);
        Logger.debug("Set user ID: " + trimmedUserId);
        ReproConfig.userId = trimmedUserId;

        // commit writes to disk synchronously before returning; getUserId reloads the ID from this
        // file when the in-memory value is empty.
        SharedPreferences sp = ReproUtils.getApplication().getSharedPreferences("io.repro.user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("id", trimmedUserId);
        editor.commit();
    }

    public static void finishConfig(ConfigCallback callback, boolean success) {
        notifyCallback(callback, success);
    }

    private static void notifyCallback(ConfigCallback callback, boolean success) {
        // callback must not be null. The counter is reset after the callback runs, so the next
        // fetch cycle starts with all three retries.
        callback.onConfigLoaded(success);
        retryCount = 0;
    }

    public synchronized static void setToken(String token) {
        ReproConfig.token = token;
    }

    public synchronized static void setPushRegistrationId(String registrationId) {
        Context context = ReproUtils.getApplication();
        if (context == null) {
            DebugLog.logError("Failed to set push registration ID: can't get context.");
            return;
        }

        if (registrationId == null) {
            // A null ID is stored as an empty string, the same value getPushRegistrationId returns
            // when nothing was stored.
            registrationId = "";
        }

        Logger.info("Push Registration ID: " + registrationId);

        SharedPreferences sp = context.getSharedPreferences("io.repro.registration_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("id", registrationId);
        // apply writes asynchronously, unlike the commit used for the user ID.
        editor.apply();
    }

    public synchronized static void setApiKey(String apiKey) {
        ReproConfig.apiKey = apiKey;
    }

    private static boolean applyConfigJson(final JSONObject response) {
        Logger.info(response);

        try {
            JSONObject insight = response.optJSONObject("insight");
            if (insight == null) {
                DebugLog.logError("Invalid configuration: insight is empty");
                return false;
            }
            // Stored as given; a missing remote_config key stores null.
            insightConfig.setRemoteConfig(response.optJSONObject("remote_config"));

            insightConfig.setAppId(insight.optInt("app_id", defaultInsightConfig.getAppId()));
            insightConfig.setTrackable(insight.optBoolean("trackable", defaultInsightConfig.isTrackable()));
            insightConfig.setImageDownloadTimeout(insight.optInt("image_download_timeout", defaultInsightConfig.getImageDownloadTimeout()));
            insightConfig.setDataUploadInterval(insight.optInt("data_upload_interval", defaultInsightConfig.getDataUploadInterval()));
            insightConfig.setInsightId(insight.optInt("id", defaultInsightConfig.getInsightId()));
            insightConfig.setInAppMessageRefetchable(insight.optBoolean("in_app_message_refetchable", defaultInsightConfig.isInAppMessageRefetchable()));
            insightConfig.setInAppRefetchInterval(insight.optInt("in_app_message_refetch_interval", defaultInsightConfig.getInAppRefetchInterval()));
            // A missing merchant object is replaced by an empty one, so both merchant fields
            // become empty strings.
            insightConfig.setMerchantInfo(insight.optJSONObject("silver_egg") == null ? new JSONObject() : insight.optJSONObject("silver_egg"));

            long now = System.currentTimeMillis();
            // responded_at is in seconds. For example, a local time of 1,700,000,000,500 ms and
            // responded_at 1,700,000,005 give serverTime 1,700,000,005,000 and an offset of 4,500
            // ms. Without the key, local time is truncated to the second, so the offset falls
            // between -999 and 0 ms.
            long serverTime = response.optLong("responded_at", now / 1000) * 1000;
            insightConfig.setServerTimeOffset(serverTime - now);
            return true;

        } catch (final Exception e) {
            // Exceptions become a false result instead of reaching the caller.
            DebugLog.logError("Invalid configuration", e);
            return false;
        }
    }

    public static boolean parseConfig(final JSONObject response) {
        // The network path goes through this method; the local-asset path calls applyConfigJson
        // directly.
        return applyConfigJson(response);
    }

    public synchronized static String getPushRegistrationId() {
        Context context = ReproUtils.getApplication();
        if (context == null) {
            DebugLog.logError("Failed to get push registration ID: can't get context.");
            return "";
        }

        return context.getSharedPreferences("io.repro.registration_id", Context.MODE_PRIVATE).getString("id", "");
    }

    public static String getConfigSource() {
        // configUrl stays empty unless setConfigUrl is called; applyConfigJson never sets it.
        return insightConfig.getConfigUrl();
    }

    public static long getServerTimeOffset() {
        // Milliseconds to add to local time to approximate server time, computed as server time
        // minus local time.
        return insightConfig.getServerTimeOffset();
    }

    public synchronized static String getToken() {
        return token;
    }

    public synchronized static String getUserId() {
        // An empty in-memory ID is refilled from preferences; while nothing is stored there, every
        // call reads preferences again.
        if (userId.equals(""))
            userId = ReproUtils.getApplication().getSharedPreferences("io.repro.user", Context.MODE_PRIVATE).getString("id", "");
        return userId;
    }

    /**
     * Each accessor locks the instance, so a single field is read and written atomically; fields
     * set one after another, as in applyConfigJson, are not updated as a unit.
     */
    public static final class InsightConfig {
        private int appId = 0;
        private boolean trackable = false;
        private long serverTimeOffset = 0;
        private int imageDownloadTimeout = 0;
        private JSONObject remoteConfig = null;
        private int dataUploadInterval = 3000;
        private String configUrl = "";
        private int insightId = 0;
        private MerchantInfo merchantInfo = new MerchantInfo();
        private boolean inAppMessageRefetchable = true;
        /**
         * Equals 180000.
         */
        private int inAppRefetchInterval = 3 * 60 * 1000;

        public static class MerchantInfo {
            public String domain;
            public String merchantId;
        }

        public synchronized int getAppId() {
            return appId;
        }

        public synchronized void setAppId(int appId) {
            this.appId = appId;
        }

        public synchronized boolean isTrackable() {
            return trackable;
        }

        public synchronized void setTrackable(boolean trackable) {
            this.trackable = trackable;
        }

        public synchronized int getImageDownloadTimeout() {
            return imageDownloadTimeout;
        }

        public synchronized void setImageDownloadTimeout(int imageDownloadTimeout) {
            this.imageDownloadTimeout = imageDownloadTimeout;
        }

        public synchronized JSONObject getRemoteConfig() {
            return remoteConfig;
        }

        public synchronized void setRemoteConfig(JSONObject remoteConfig) {
            this.remoteConfig = remoteConfig;
        }

        public synchronized int getDataUploadInterval() {
            return dataUploadInterval;
        }

        public synchronized void setDataUploadInterval(int value) {
            // Zero or negative values fall back to 3000; for example, 0 and -5 both store 3000,
            // while 10000 is kept.
            if (value <= 0) {
                this.dataUploadInterval = 3000;
            } else {
                this.dataUploadInterval = value;
            }
        }

        public synchronized long getServerTimeOffset() {
            return serverTimeOffset;
        }

        public synchronized void setServerTimeOffset(long value) {
            serverTimeOffset = value;
        }

        public synchronized String getConfigUrl() {
            return configUrl;
        }

        public synchronized void setConfigUrl(String configUrl) {
            this.configUrl = configUrl;
        }

        public synchronized int getInsightId() {
            return insightId;
        }

        public synchronized void setInsightId(int insightId) {
            this.insightId = insightId;
        }

        public synchronized MerchantInfo getMerchantInfo() {
            return merchantInfo;
        }

        public synchronized void setMerchantInfo(JSONObject merchantInfo) {
            // Updates the existing MerchantInfo in place, so an object returned earlier by
            // getMerchantInfo sees the new values. optString gives an empty string for a missing
            // key, and the argument must not be null.
            this.merchantInfo.domain = merchantInfo.optString("domain");
            this.merchantInfo.merchantId = merchantInfo.optString("merchant_id");
        }

        public synchronized boolean isInAppMessageRefetchable() {
            return inAppMessageRefetchable;
        }

        public synchronized void setInAppMessageRefetchable(boolean inAppMessageRefetchable) {
            this.inAppMessageRefetchable = inAppMessageRefetchable;
        }

        public synchronized int getInAppRefetchInterval() {
            return inAppRefetchInterval;
        }

        public synchronized void setInAppRefetchInterval(int inAppRefetchInterval) {
            this.inAppRefetchInterval = inAppRefetchInterval;
        }
    }

    /**
     * loadConfigFile sets each of these fields, either from the asset or from a fresh default
     * instance.
     */
    public static final class Endpoints {
        private String env = "production";
        /**
         * Name of a bundled asset holding a ready config; when it is non-empty, fetchConfig uses
         * it instead of the network.
         */
        private String localConfig = "";
        private String insightConfUrl = "https://api.reproio.com/v1/insights/config";
        private String htmlMessageApiUrl = "https://api.reproio.com/v1/internal/native/message";
        private String htmlMessageForwarderApiUrl = "https://api.reproio.com/v1/internal/native/forwarder";
        private String inAppMessagesUrl = "https://api.reproio.com/v3/internal/in_app_messages";
        private String eventChunkUrl = "https://api.reproio.com/v2/internal/event-chunks";
        private String logUrl = "https://api.reproio.com/v2/internal/sdk/logs";
        private String crashReportUrl = "https://api.reproio.com/v2/internal/sdk/crash-logs";
        private String legacyClipUrl = "https://api.reproio.com/v2/internal/clips";
        private String newsFeedsUrl = "https://api.reproio.com/v1/newsfeeds";
        /**
         * Empty by default; together with the password it forms the basic auth header for the
         * config request.
         */
        private String user = "";
        private String password = "";
        private boolean inAppArchivable = true;
        private boolean shouldCrashOnSoftAssertionFailed = false;
        private boolean showVerboseLog = false;

        public synchronized String getEnv() {
            return env;
        }

        public synchronized void setEnv(String env) {
            this.env = env;
        }

        public synchronized String getLocalConfig() {
            return localConfig;
        }

        public synchronized void setLocalConfig(String localConfig) {
            this.localConfig = localConfig;
        }

        public synchronized String getInsightConfUrl() {
            return insightConfUrl;
        }

        public synchronized void setInsightConfUrl(String insightConfUrl) {
            this.insightConfUrl = insightConfUrl;
        }

        public synchronized String getHtmlMessageApiUrl() {
            return htmlMessageApiUrl;
        }

        public synchronized void setHtmlMessageApiUrl(String htmlMessageApiUrl) {
            this.htmlMessageApiUrl = htmlMessageApiUrl;
        }

        public synchronized String getHtmlMessageForwarderApiUrl() {
            return htmlMessageForwarderApiUrl;
        }

        public synchronized void setHtmlMessageForwarderApiUrl(String htmlMessageForwarderApiUrl) {
            this.htmlMessageForwarderApiUrl = htmlMessageForwarderApiUrl;
        }

        public synchronized String getInAppMessagesUrl() {
            return inAppMessagesUrl;
        }

        public synchronized void setInAppMessagesUrl(String inAppMessagesUrl) {
            this.inAppMessagesUrl = inAppMessagesUrl;
        }

        public synchronized String getEventChunkUrl() {
            return eventChunkUrl;
        }

        public synchronized void setEventChunkUrl(String eventChunkUrl) {
            this.eventChunkUrl = eventChunkUrl;
        }

        public synchronized String getLogUrl() {
            return logUrl;
        }

        public synchronized void setLogUrl(String logUrl) {
            this.logUrl = logUrl;
        }

        public synchronized String getCrashReportUrl() {
            return crashReportUrl;
        }

        public synchronized void setCrashReportUrl(String crashReportUrl) {
            this.crashReportUrl = crashReportUrl;
        }

        public synchronized String getLegacyClipUrl() {
            return legacyClipUrl;
        }

        public synchronized void setLegacyClipUrl(String legacyClipUrl) {
            this.legacyClipUrl = legacyClipUrl;
        }

        public synchronized String getNewsFeedsUrl() {
            return newsFeedsUrl;
        }

        public synchronized void setNewsFeedsUrl(String newsFeedsUrl) {
            this.newsFeedsUrl = newsFeedsUrl;
        }
        public synchronized void setUser(String user) {
            this.user = user;
        }

        public synchronized String getUser() {
            return user;
        }

        public synchronized String getPassword() {
            return password;
        }

        public synchronized void setPassword(String password) {
            this.password = password;
        }

        public synchronized boolean isInAppArchivable() {
            return inAppArchivable;
        }

        public synchronized void setInAppArchivable(boolean inAppArchivable) {
            this.inAppArchivable = inAppArchivable;
        }

        public synchronized boolean shouldCrashOnSoftAssertionFailed() {
            return shouldCrashOnSoftAssertionFailed;
        }

        public synchronized void setShouldCrashOnSoftAssertionFailed(boolean value) {
            this.shouldCrashOnSoftAssertionFailed = value;
        }

        public synchronized void setShowVerboseLog(boolean value) {
            this.showVerboseLog = value;
        }

        public synchronized boolean showVerboseLog() { return showVerboseLog; }

        /**
         * Only turns verbose logging on; setShowVerboseLog can turn it off again.
         */
        public synchronized void onLogLevelRaised() { showVerboseLog = true; }
    }

    public static void loadConfigFile() {
        if (configLoaded) {
            return;
        }

        try {
            // The asset has a top-level env name and a flags object, plus one object per
            // environment holding server URLs, user and password; for example, env staging selects
            // the staging object.
            JSONObject json = ReproUtils.readJsonObject(ReproUtils.getApplication().getAssets().open("repro.config.json"));

            String env = json.optString("env", defaultEndpoints.getEnv());
            JSONObject flags = json.optJSONObject("flags") != null ? json.optJSONObject("flags") : new JSONObject();
            // A missing section for the chosen env leaves every server URL, the user and the
            // password at their defaults.
            JSONObject config = json.optJSONObject(env) != null ? json.optJSONObject(env) : new JSONObject();
            JSONObject server = config.optJSONObject("server") != null ? config.optJSONObject("server") : new JSONObject();
            JSONObject aws = config.optJSONObject("aws") != null ? config.optJSONObject("aws") : new JSONObject();

            ReproConfig.endpoints.setEnv(env);
            ReproConfig.endpoints.setInsightConfUrl(server.optString("insightConfURL", defaultEndpoints.getInsightConfUrl()));
            ReproConfig.endpoints.setHtmlMessageApiUrl(server.optString("htmlMessageAPIURL", defaultEndpoints.getHtmlMessageApiUrl()));
            ReproConfig.endpoints.setHtmlMessageForwarderApiUrl(server.optString("htmlMessageForwarderAPIURL", defaultEndpoints.getHtmlMessageForwarderApiUrl()));
            ReproConfig.endpoints.setInAppMessagesUrl(server.optString("messageListAPIURL", defaultEndpoints.getInAppMessagesUrl()));
            ReproConfig.endpoints.setEventChunkUrl(server.optString("eventChunkURL", defaultEndpoints.getEventChunkUrl()));
            ReproConfig.endpoints.setLogUrl(server.optString("logURL", defaultEndpoints.getLogUrl()));
            ReproConfig.endpoints.setCrashReportUrl(server.optString("crashReportURL", defaultEndpoints.getCrashReportUrl()));
            ReproConfig.endpoints.setLegacyClipUrl(server.optString("legacyClipURL", defaultEndpoints.getLegacyClipUrl()));
            ReproConfig.endpoints.setNewsFeedsUrl(server.optString("newsFeedsAPIURL", defaultEndpoints.getNewsFeedsUrl()));
            ReproConfig.endpoints.setUser(config.optString("user", defaultEndpoints.getUser()));
            ReproConfig.endpoints.setPassword(config.optString("password", defaultEndpoints.getPassword()));
            ReproConfig.endpoints.setLocalConfig(flags.optString("localConfig", defaultEndpoints.getLocalConfig()));
            // Defaults to true, the same value a fresh Endpoints instance has.
            ReproConfig.endpoints.setInAppArchivable(flags.optBoolean("inAppArchivable", true));
            ReproConfig.endpoints.setShouldCrashOnSoftAssertionFailed(flags.optBoolean("shouldCrashOnSoftAssertionFailed", defaultEndpoints.shouldCrashOnSoftAssertionFailed()));
            ReproConfig.endpoints.setShowVerboseLog(flags.optBoolean("showVerboseLog", defaultEndpoints.showVerboseLog()));
        } catch (IOException ignore) {
            // avoid crashing by IOException when scanning config file.
        } finally {
            // Set even when reading fails, so a missing asset is not looked up again; exceptions
            // other than IOException still propagate, after this flag is set.
            configLoaded = true;
        }
    }
}
