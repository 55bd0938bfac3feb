/*
 * Static entry points of the analytics SDK, each handing its work to configuration, session,
 * tracking or push helpers. setup acts once per process: it stores the application, loads
 * configuration, installs crash reporting and registers an activity lifecycle listener. Tracking
 * calls pass an opt-in check before forwarding, and the profile setters write into the current
 * session storage object. The push helpers use the payload's "repro" key to spot notifications
 * that have already been handled.
 */
package io.repro.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import io.repro.android.message.event.BasicEvent;
import io.repro.android.tracking.SearchProperties;
import io.repro.android.user.UserProfileGender;

import java.util.Date;
import java.util.Map;

/**
 * The SDK's front class: the members the app calls, each handed on to the class that does the work.
 */
public final class Repro {

    /**
     * Receives URLs of in-app messages that match the OpenUrlFilter.
     */
    public interface OpenUrlCallback {
        void onOpened(Uri uri);
    }

    private Repro() {
    }

    public static synchronized void setup(Application application, String token) {
        // Bad arguments only log an error; initialized stays false, so a later valid call can
        // still set things up.
        if (application == null || token == null || token.isEmpty()) {
            Logger.error("Repro.setup: application and token must not be null or empty");
            return;
        }
        if (ActivityLifecycleListener.initialized) {
            Logger.warn("Repro.setup: already set up");
            return;
        }
        // The flag is set before the steps below, so once this line is reached, later setup calls
        // only warn, even if a step below throws.
        ActivityLifecycleListener.initialized = true;
        ReproUtils.setApplication(application);
        ReproConfig.loadConfigFile();
        AdvertisingIdHelper.loadConfig();
        OpenUrlFilter.getInstance().loadFromManifest();
        CrashReporter.install();
        ReproConfig.setToken(token);
        // Registered last, so lifecycle callbacks start only after the token and configuration are
        // in place.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
    }

    /**
     * Starts the session again with the token (after the end user opted in).
     */
    static void startWithToken(String token) {
        // The token is stored before activation starts, so the asynchronous activation sees it.
        ReproConfig.setToken(token);
        Mediator.activateAsync(true);
    }

    public static void enablePushNotification() {
        // This call only requests the token; the ID is stored later, from the callback.
        PushNotifier.fetchPushToken(new PushNotifier.TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                setPushRegistrationID(token);
            }
        });
    }

    public static void setPushRegistrationID(String registrationId) {
        ReproConfig.setPushRegistrationId(registrationId);
    }

    public static void disableInAppMessagesOnForegroundTransition() {
        // Only a session flag is changed; no message already shown is closed here.
        Session.setTrackingEnabled(false);
    }

    public static void enableInAppMessagesOnForegroundTransition(Activity activity) {
        // Turning tracking back on also offers a foreground event right away, so a message that
        // foregrounding triggers can appear in the given activity.
        Session.setTrackingEnabled(true);
        Mediator.showInAppMessageInActivity(BasicEvent.createForegroundEvent(), activity);
    }

    public static void setUserID(String userId) {
        ReproConfig.setUserId(userId);
        // The storage is replaced by a UserProfile built from the ID as ReproConfig now holds it
        // plus the previous storage, so the profile setters below write to the new object.
        Session.setSessionStorage(new UserProfile(ReproConfig.getUserId(), Session.getSessionStorage()));
    }

    public static String getDeviceID() {
        return DeviceId.getDeviceId();
    }

    public static void setUserGender(UserProfileGender gender) {
        Session.getSessionStorage().setGender(gender);
    }

    public static void setStringUserProfile(String key, String value) {
        Session.getSessionStorage().setString(key, value);
    }

    public static void setIntUserProfile(String key, int value) {
        Session.getSessionStorage().setInteger(key, value);
    }

    public static void setDateUserProfile(String key, Date value) {
        Session.getSessionStorage().setDate(key, value);
    }

    public static void track(String name, Map<String, Object> properties) {
        // When the user has opted out, the event is dropped with an info log and not queued;
        // trackSearch uses the same gate.
        if (!OptInManager.isOptedIn()) {
            Logger.info("Didn't track " + name + ": end user opted out.");
            return;
        }
        EventTracker.trackCustomEventWithProperties(name, properties);
    }

    public static void trackSearch(SearchProperties properties) {
        if (!OptInManager.isOptedIn()) {
            Logger.info("Didn't track search: end user opted out.");
            return;
        }
        EventTracker.trackSearch(properties);
    }

    /**
     * Every payload with content is the app's to handle; the SDK consumes none by itself.
     */
    public static boolean applicationShouldHandlePushNotification(Context context, Map<String, String> data) {
        // A null or empty payload gives false; the context is not used.
        return data != null && !data.isEmpty();
    }

    public static boolean isAlreadyReceivedPushNotification(Context context, Map<String, String> data) {
        // Unlike applicationShouldHandlePushNotification, this needs a non-null map; a payload
        // without "repro" counts as not received, and otherwise NotificationStore is checked
        // before PushNotifier's own record.
        String id = data.get("repro");
        return id != null && (PushNotifier.NotificationStore.isTrackedNotification(context, id) || PushNotifier.isTracked(id));
    }

    public static void markPushNotificationReceived(Context context, Map<String, String> data) {
        String id = data.get("repro");
        // Payloads without the key stay untracked, so isAlreadyReceivedPushNotification keeps
        // returning false for them.
        if (id != null) {
            PushNotifier.trackNotification(context, id);
        }
    }
}
