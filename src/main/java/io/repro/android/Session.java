/*
 * Drives a tracking session through the states INACTIVE, ACTIVATING, ACTIVE and STOPPING. activate
 * leaves INACTIVE, recovers earlier sessions and loads the config. Once the in-app message list
 * arrives, startSessionAsync creates the recovery directory, flushes pending events, becomes
 * ACTIVE and starts uploads, messages and notification replay. stopSession saves and flushes an
 * active session and returns it to INACTIVE. Shared static state goes through LOCK, every state
 * change then runs Mediator.flushPendingActions, and start and cleanup run in queue order on one
 * single-thread executor.
 */
package io.repro.android;

import android.app.ActivityManager;
import android.content.Context;

import io.repro.android.eventchunk.EventChunkUploader;
import io.repro.android.eventchunk.EventChunkUploaderList;
import io.repro.android.message.InAppMessageManager;
import io.repro.android.message.event.BasicEvent;
import io.repro.android.message.integration.MarkupStore;
import io.repro.android.message.integration.MarkupTimeouts;
import io.repro.android.message.integration.SilverEggIntegration;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Session {

    /**
     * ACTIVATING is set in activate, ACTIVE after successful setup, STOPPING in
     * stopSessionIfActive, and INACTIVE in flushIfStopping. A failed config load or failed file
     * setup sends ACTIVATING back to INACTIVE.
     */
    public enum SessionState {
        INACTIVE,
        ACTIVATING,
        ACTIVE,
        STOPPING
    }

    static private Date sessionDate;
    static private UserProfile sessionStorage;
    /**
     * Single-thread executor, so a queued session start and cleanUpSession run one after the
     * other, never at once.
     */
    static private ExecutorService executor;
    /**
     * Directory of the current session's recovery files. It is null until setup and is cleared
     * again when the session is saved or setup fails.
     */
    static private File sessionDir;

    static private final Object LOCK = new Object();
    static private SessionState state;
    private static boolean trackingEnabled;

    static {
        // Runs at class load, so the profile is made for the user id configured at that moment;
        // setSessionStorage can replace it.
        sessionStorage = new UserProfile(ReproConfig.getUserId());
        executor = ReproUtils.createSingleThreadExecutor("io.repro.android.Session");
        state = SessionState.INACTIVE;
        sessionDate = new Date();
        trackingEnabled = true;
    }

    public static File getSessionDir() {
        synchronized (LOCK) {
            return sessionDir;
        }
    }

    public static void setSessionDir(File sessionDir) {
        synchronized (LOCK) {
            Session.sessionDir = sessionDir;
        }
    }

    private static void setSessionDate(Date sessionDate) {
        synchronized (LOCK) {
            Session.sessionDate = sessionDate;
        }
    }

    public static Date getSessionDate() {
        synchronized (LOCK) {
            return sessionDate;
        }
    }

    /**
     * The change is logged and stored under LOCK. Only then are pending Mediator actions flushed,
     * outside the lock, so they see the new state.
     */
    private static void setState(SessionState state) {
        Logger.logVerbose("Session state: " + state.toString());
        synchronized (LOCK) {
            Session.state = state;
        }
        Mediator.flushPendingActions();
    }

    public static SessionState getState() {
        synchronized (LOCK) {
            return state;
        }
    }

    public static void setTrackingEnabled(boolean enabled) {
        synchronized (LOCK) {
            trackingEnabled = enabled;
        }
    }

    public static boolean isTrackingEnabled() {
        synchronized (LOCK) {
            return trackingEnabled;
        }
    }

    public static String getVersionName() {
        return readVersionName();
    }

    public static void setSessionStorage(UserProfile sessionStorage) {
        synchronized (LOCK) {
            Session.sessionStorage = sessionStorage;
        }
    }

    public static UserProfile getSessionStorage() {
        synchronized (LOCK) {
            return sessionStorage;
        }
    }

    /**
     * Returns at once; the setup runs later on the session executor.
     */
    public static void startSessionWith(final JSONArray messages) {
        startSessionAsync(messages);
    }

    public static EventChunkUploader openChunkStore(File inDir) {
        return createChunkStore(inDir);
    }

    public static void stopSession() {
        stopSessionIfActive();
    }

    /**
     * Builds a new uploader for the directory, using the upload interval, server time offset and
     * config source current at the call.
     */
    private static EventChunkUploader createChunkStore(File dir) {
        return new EventChunkUploader(dir,
                ReproConfig.getDataUploadInterval(),
                ReproConfig.getServerTimeOffset(),
                ReproConfig.getConfigSource());
    }

    public static boolean isInactive() {
        return getState() == SessionState.INACTIVE;
    }

    /**
     * A null version gives an empty name and an error log. A name over 32 characters is cut to its
     * first 32, so a 40-character name keeps characters 0 to 31. Any other name is returned as
     * configured.
     */
    private static String readVersionName() {
        String appVersion = ReproConfig.getAppVersion();
        String versionName;

        if (appVersion == null) {
            versionName = "";
            Logger.logError("Empty version name : The version name must not be empty.\n" +
                    "Please confirm your build.gradle config file.");
        } else if (appVersion.length() > 32) {
            versionName = appVersion.substring(0, 32);
            Logger.logWarning("Too long version name : The version name must be shorter than 32 characters. It is trimmed to fit within 32 characters.\n" +
                    "original: '" + appVersion + "'\n" +
                    "trimmed:  '" + versionName + "'");
        } else {
            versionName = ReproConfig.getAppVersion();
        }

        return versionName;
    }

    /**
     * Same read as getSessionDate, under LOCK.
     */
    private static Date readSessionDate() {
        synchronized (LOCK) {
            return sessionDate;
        }
    }

    /**
     * Shifts the date by the config's server time offset: 1,000 ms with an offset of 500 gives
     * 1,500 ms. The argument is left unchanged.
     */
    public static Date offsetDate(Date date) {
        Date ret = new Date();
        ret.setTime(date.getTime() + ReproConfig.insightConfig.getServerTimeOffset());
        return ret;
    }

    /**
     * Builds the device and app description saved as context.json. The anonymous JSONObject
     * subclass fills itself in its initializer, so a JSONException from any put is caught below
     * and null is returned. A null sessionId makes session_id the config URL.
     */
    public static JSONObject buildContext(final String sessionId) {
        final Context context = ReproUtils.getApplication();

        JSONObject context_;
        try {
            context_ = new JSONObject() {{
                put("bundle_id", context.getApplicationInfo().packageName);
                put("idfv", DeviceId.getDeviceId());
                put("user_annotation", ReproConfig.getUserId());
                put("idfa", ReproConfig.getApiKey());
                put("production", ReproConfig.isInstalledFromStore());
                put("device", ReproConfig.deviceInfo);
                put("os", "android");
                put("platform", "android");
                put("os_version", ReproConfig.osVersion);
                put("width", ScreenInfo.getInstance().getSize().x);
                put("height", ScreenInfo.getInstance().getSize().y);
                put("sdk_version", "5.8.0");
                put("app_version", Session.getVersionName());
                put("push_token", ReproConfig.getPushRegistrationId());
                // Read on each call, so a change in the user's notification settings shows up in
                // the next context built.
                boolean pushEnabled = PushNotifier.areNotificationsEnabled2(context);
                put("push_enabled", pushEnabled);
                put("insight_id", ReproConfig.insightConfig.getInsightId());
                String sId;
                if (sessionId == null) {
                    sId = ReproConfig.insightConfig.getConfigUrl();
                } else {
                    sId = sessionId;
                }
                put("session_id", sId);
            }};
        } catch (JSONException ex) {
            DebugLog.logError(
                    "Couldn't build session context: " + ex.getLocalizedMessage());
            context_ = null;

        }

        return context_;
    }

    /**
     * Without opt-in nothing is recorded. With it, the locale, time zone and current session date
     * are stored on the profile.
     */
    private static void sendUserProfile() {
        if (OptInManager.isOptedIn()) {
            getSessionStorage().recordLocale();
            getSessionStorage().recordTimeZone();
            getSessionStorage().setLastSessionDate(readSessionDate());
        } else {
            Logger.logInfo("Didn't track user profile automatically: end user opted out.");
        }
    }

    /**
     * Creates the recovery directory named from the compact session date, then writes
     * responded_at.json and context.json. mkdir fails if the directory already exists or its
     * parent is missing, and then nothing is written. The directory is published before the
     * writes, so when a write fails the caller can still find and delete it.
     */
    private static boolean createSessionFiles() {
        final File sessionDir = new File(
                ReproUtils.getPendingRecoveryDir(), ReproUtils.formatCompactDate(sessionDate));
        boolean ok = sessionDir.mkdir();
        if (!ok) {
            Logger.logInfo("Failed to create session directory.");
            return false;
        }

        setSessionDir(sessionDir);

        // responded_at.json
        JSONObject respondedAt;
        try {
            // responded_atはサーバータイムオフセットを設定する。
            respondedAt = new JSONObject() {{
                put("responded_at", ReproConfig.insightConfig.getServerTimeOffset());
            }};
        } catch (JSONException ex) {
            DebugLog.logError("Failed to build json for responded at json", ex);
            return false;
        }
        try {
            ReproUtils.writeJsonToFile(
                    respondedAt, new File(sessionDir, "responded_at.json"), false);
        } catch (IOException ex) {
            DebugLog.logError("Failed to save json to file", ex);
            return false;
        }

        // context.json
        final JSONObject sessionContext = Session.buildContext(null);
        try {
            ReproUtils.writeJsonToFile(
                    sessionContext, new File(sessionDir, "context.json"), false);
        } catch (IOException ex) {
            DebugLog.logError("Failed to save json to file", ex);
            return false;
        }
        return true;
    }

    public static Date getServerTime() {
        return computeServerTime();
    }

    /**
     * Queued on the session executor, so it runs after any start already queued. It resets remote
     * config, stops an active session and resets crash reporting.
     */
    public static void cleanUpSession() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ReproConfig.remoteConfig.reset();
                stopSession();
                CrashReporter.resetState();
            }
        });
    }

    /**
     * Device time plus the configured offset: at 10,000 ms with an offset of -2,000 the result is
     * 8,000 ms.
     */
    private static Date computeServerTime() {
        long timestamp = new Date().getTime() + ReproConfig.getServerTimeOffset();
        return new Date(timestamp);
    }

    /**
     * The session date is set from server time first, because the directory name is derived from
     * it. If setup fails, the partial directory is deleted, pending events are dropped and the
     * state returns to INACTIVE. If it succeeds, events are flushed, the profile is tracked and
     * the state becomes ACTIVE before uploads, messages and replay start.
     */
    private static void startSessionAsync(final JSONArray messages) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                updateSessionDate(getServerTime());

                if (setUpSessionFiles()) {
                    Logger.logInfo("Succeeded to set up session recovery dir and files");
                } else {
                    DebugLog.logError("Failed to set up recovery session");
                    File dir = getSessionDir();
                    if (dir != null) {
                        ReproUtils.deleteRecursively(dir);
                        setSessionDir(null);
                    }
                    EventTracker.clearPendingEvents();
                    transitionTo(SessionState.INACTIVE);
                    return;
                }
                EventTracker.flushPendingEvents();
                trackUserProfile();
                Logger.logDebug("Start new session");

                // From here, PushNotifier.trackNotification sends opens at once instead of storing
                // them.
                transitionTo(SessionState.ACTIVE);
                if (ReproConfig.insightConfig.isInAppMessageRefetchable()) {
                    MessageListFetcher.getInstance().startPeriodicRefetch(
                            ReproConfig.getConfigSource(),
                            new MessageListFetcher.MessageListCallback() {
                                @Override
                                public void onMessageListFetched(JSONArray ary, String configSource) {
                                    // A list fetched under another config source belongs to an
                                    // earlier session and is dropped.
                                    if (!ReproConfig.getConfigSource().equals(configSource)) {
                                        Logger.logDebug("Session.start: Received a message list requested in another session.");
                                        return;
                                    }
                                    InAppMessageManager.getInstance().setMessageList(ary);
                                }
                            });
                }
                CrashReporter.startSession(getSessionDate(), ReproConfig.insightConfig.getInsightId());
                // enable silverEgg
                ReproConfig.InsightConfig.MerchantInfo merchantInfo = ReproConfig.insightConfig.getMerchantInfo();
                SilverEggIntegration.setDomain(merchantInfo.domain);
                SilverEggIntegration.setMerchantId(merchantInfo.merchantId);
                MarkupStore.getInstance().setLowEndDevice(((ActivityManager) ReproUtils.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice());
                // Uploads, and the chunk uploader registered under the session directory's name,
                // start only for opted-in users.
                if (OptInManager.isOptedIn()) {
                    ReproConfig.remoteConfig.setSilverEgg(ReproConfig.insightConfig.getMerchantInfo());
                    EventFlusher.startUploads();
                    final File currentSessionDir = getSessionDir();
                    if (currentSessionDir != null) {
                        final EventChunkUploader chunkStore =
                                openChunkStore(currentSessionDir);
                        EventChunkUploaderList.putUploader(
                                currentSessionDir.getName(), chunkStore);
                        chunkStore.startUploading();
                    } else {
                        Logger.logInfo("Session: Because of failing to get current session dir, EventChunkUploader will not run.");
                    }
                }

                MarkupTimeouts.setImageDownloadTimeout(ReproConfig.insightConfig.getImageDownloadTimeout());
                InAppMessageManager manager = InAppMessageManager.getInstance();
                manager.prepare();
                manager.setEndpoint(ReproConfig.endpoints.getHtmlMessageForwarderApiUrl());

                manager.restoreMessages(messages);

                if (Session.isTrackingEnabled()) {
                    if (OptInManager.isOptedIn()) {
                        Mediator.showInAppMessage(BasicEvent.createForegroundEvent());
                    } else {
                        Logger.logInfo("Didn't show in app message: end user opted out.");
                    }
                }
                manager.flush();
                // The launch is marked before the other checks, so it is marked even when the user
                // opted out or the install is outside the recent window. The first-launch event is
                // then not attempted in a later session.
                if (ReproUtils.isFirstLaunch()) {
                    ReproUtils.markLaunched();
                    if (ReproUtils.isRecentInstall()) {
                        if (OptInManager.isOptedIn()) {
                            EventTracker.trackFirstLaunch();
                        } else {
                            Logger.logInfo("Didn't track first launch event: end user opted out.");
                        }
                    } else {
                        Logger.logDebug("Didn't track first launch because install date is out of range.");
                    }
                }

                // Replays opens stored while no session was active. The state is already ACTIVE,
                // so new opens no longer reach the store.
                if (OptInManager.isOptedIn()) {
                    PushNotifier.restoreTrackedNotifications();
                }
            }
        });
    }

    /**
     * Acts only from INACTIVE, and setting ACTIVATING first makes repeated calls return early. On
     * a successful config load, the message fetcher is configured and the list fetched once, and
     * the session starts from that callback. A failed load drops pending events and returns to
     * INACTIVE.
     */
    public static void activate() {
        if (!isInactive()) {
            return;
        }

        setState(SessionState.ACTIVATING);
        SessionRecovery.recover();
        ReproConfig.fetchConfig(new ReproConfig.ConfigCallback() {
            @Override
            public void onConfigLoaded(boolean succeeded) {
                if (succeeded) {
                    MessageListFetcher fetcher = MessageListFetcher.getInstance();
                    fetcher.configure(
                            ReproConfig.endpoints.getInAppMessagesUrl(),
                            ReproConfig.insightConfig.getInAppRefetchInterval(),
                            DeviceId.getDeviceId(),
                            ReproUtils.isNewInstall());
                    fetcher.fetchOnce(ReproConfig.getConfigSource(),
                            new MessageListFetcher.MessageListCallback() {
                                @Override
                                public void onMessageListFetched(JSONArray ary, String configSource) {
                                    if (!ReproConfig.getConfigSource().equals(configSource)) {
                                        Logger.logDebug("Session.activate: Received a message list requested in another session.");
                                        return;
                                    }
                                    Session.startSessionWith(ary);
                                }
                            });
                } else {
                    EventTracker.clearPendingEvents();
                    transitionTo(SessionState.INACTIVE);
                }
            }
        });
    }

    public static void updateSessionDate(Date date) {
        setSessionDate(date);
    }

    public static void trackUserProfile() {
        sendUserProfile();
    }

    /**
     * Returns the profile's cloneProfile result, not the stored profile object.
     */
    public static JSONObject getSessionContext() {
        JSONObject data;
        data = getSessionStorage().cloneProfile();
        return data;
    }

    /**
     * Disables and resets in-app messages, empties the in-memory list of tracked notification ids,
     * drops stale chunk uploaders and tracks the move to background. The listener, registered
     * before Logger.flush is called, starts event uploads when that flush completes.
     */
    private static void saveSession() {
        InAppMessageManager manager = InAppMessageManager.getInstance();
        manager.setEnabled(false);
        manager.reset();
        PushNotifier.clearTrackedIds();
        EventChunkUploaderList.removeStaleUploaders();

        EventTracker.trackMoveToBackground();
        Logger.addFlushListener(new Logger.FlushListener() {
            @Override
            public void onFlush() {
                EventFlusher.startUploads();
            }
        });
        setSessionDir(null);
        Logger.flush();
    }

    /**
     * Acts only in STOPPING. The session is saved only when the config allows tracking, but the
     * state ends INACTIVE either way.
     */
    private static void flushIfStopping() {
        if (getState() != SessionState.STOPPING) {
            Logger.logDebug("Didn't flush session because it's still active");
            return;
        }

        Logger.logDebug("Flash session");
        if (ReproConfig.insightConfig.isTrackable()) {
            saveSession();
        } else {
            Logger.logError("Didn't save session info because tracking is disabled");
        }

        setState(SessionState.INACTIVE);
    }

    public static void transitionTo(SessionState toState) {
        setState(toState);
    }

    /**
     * Acts only from ACTIVE. In-app messages are stopped after the state becomes STOPPING, so
     * flushIfStopping then finds STOPPING and flushes.
     */
    private static void stopSessionIfActive() {
        if (getState() != SessionState.ACTIVE) {
            return;
        }

        Logger.logDebug("Stop session");

        setState(SessionState.STOPPING);
        InAppMessageManager.getInstance().stop();
        flushIfStopping();
    }

    public static boolean setUpSessionFiles() {
        return createSessionFiles();
    }
}
