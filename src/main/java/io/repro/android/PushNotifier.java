/*
 * Records when push notifications are opened and fetches the device push token. An open is sent as
 * an event at once while the session is active. Otherwise it is written to shared preferences and
 * replayed with its original time by restoreTrackedNotifications when a later session starts. Ids
 * already sent this session sit in an in-memory list guarded by LOCK. Together with the stored
 * records, that list keeps one id from being tracked twice. The token is fetched through
 * reflection from whichever Firebase messaging library is present and is delivered asynchronously
 * to a TokenCallback.
 */
package io.repro.android;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class PushNotifier {

    /**
     * Ids whose open event was already sent in this session; read and written only while holding
     * LOCK.
     */
    static ArrayList<String> trackedIds = new ArrayList<String>();
    static final Object LOCK = new Object();

    static {
        // Remove every record stored under the legacy key.
        NotificationStore.clearLegacyTrackedNotifications();
    }

    /**
     * After this, only the stored records stop a repeated id.
     */
    public static void clearTrackedIds() {
        synchronized (LOCK) {
            trackedIds.clear();
        }
    }

    /**
     * Synchronized on the class, as restoreTrackedNotifications is, so a save here cannot land
     * between that method's load and its clear of the store.
     */
    public static synchronized void trackNotification(Context context, String notificationId) {
        if (context == null) {
            DebugLog.logError("Failed to track notification: Context is null");
            return;
        }

        if (notificationId == null || notificationId.equals("")) {
            Logger.logError("Notification ID cannot be null or empty");
            return;
        }

        // An id already sent this session, or already waiting in the store, is ignored, so opening
        // the same notification twice yields one event.
        if (NotificationStore.isTrackedNotification(context, notificationId) || isTracked(notificationId)) {
            return;
        }

        // In any state other than ACTIVE (inactive, activating or stopping), the open is stored
        // with the current time for a later session to replay.
        if (Session.getState() == Session.SessionState.ACTIVE) {
            EventTracker.trackPushNotificationOpened(notificationId);
            addTrackedId(notificationId);
        } else {
            NotificationStore.saveTrackedNotification(context,
                    new TrackedNotification(notificationId, new Date()));
        }
    }

    static boolean isTracked(String notificationId) {
        synchronized (LOCK) {
            return trackedIds.contains(notificationId);
        }
    }

    private static void addTrackedId(String notificationId) {
        synchronized (LOCK) {
            trackedIds.add(notificationId);
        }
    }

    /**
     * True only when the messaging class loads and has a public no-argument getToken. Any
     * Throwable during the lookup, such as a missing class or a linkage error, yields false.
     */
    private static boolean isMessagingAvailable() {
        boolean available = false;
        try {
            final Method getToken = Class.forName("com.google.firebase.messaging.FirebaseMessaging").getMethod("getToken");
            if (getToken != null) {
                available = true;
            }
        } catch (Throwable ignored) {
        }
        return available;
    }

    private static boolean isInstanceIdAvailable() {
        boolean available = false;
        try {
            Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            available = true;
        } catch (ClassNotFoundException ignored) {
        }
        return available;
    }

    /**
     * On API 23 and lower, the app-op for posting notifications is read through reflection. The op
     * number comes from the static OP_POST_NOTIFICATION field, where Field.get ignores its
     * argument. checkOpNoThrow is then asked about this app's uid and package, and only
     * MODE_ALLOWED counts as enabled. If any reflective step fails, the method reports true.
     */
    public static boolean areNotificationsEnabled2(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                        Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(ops, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Throwable e) {
                // ignored in case of failure
            }
            return true;
        }

        // Android Api level 24 or above
        return ((NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    /**
     * Called from the task's completion listener, and only after a successful fetch; failed paths
     * return without calling it.
     */
    static public interface TokenCallback {
        public void onTokenReceived(String token);
    }

    /**
     * FirebaseMessaging is preferred, and FirebaseInstanceId is tried only when it is absent. With
     * neither library, the callback is not called.
     */
    static public void fetchPushToken(final TokenCallback callback) {
        if (isMessagingAvailable()) {
            Logger.logDebug("FirebaseMessaging found");
            fetchTokenViaMessaging(callback);
        } else if (isInstanceIdAvailable()) {
            Logger.logDebug("FirebaseInstanceId found");
            fetchTokenViaInstanceId(callback);
        } else {
            Logger.logError("FirebaseMessaging & FirebaseInstanceId libraries both not found");
        }

    }

    /**
     * Gets the FirebaseInstanceId instance and starts getInstanceId(). When that task succeeds
     * with a non-null result, the token is read from the result's getToken through reflection.
     */
    private static void fetchTokenViaInstanceId(final TokenCallback callback) {
        try {
            final Class<?> instanceIdClass = Class.forName("com.google.firebase.iid.FirebaseInstanceId");
            final Object instanceId = instanceIdClass.getMethod("getInstance").invoke(null);
            if (instanceId == null) {
                Logger.logError("FirebaseInstanceId Instance is null.");
                return;
            }

            final Object instanceIdTask = instanceIdClass.getMethod("getInstanceId").invoke(instanceId);

            addOnCompleteListener(instanceIdTask, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) throws Exception {
                    if (!task.isSuccessful()) {
                        Logger.logWarning("getInstanceId failed", task.getException());
                        return;
                    }

                    Object instanceIdResult = task.getResult();
                    if (instanceIdResult == null) {
                        Logger.logWarning("InstanceIdResult is null");
                        return;
                    }

                    Logger.logInfo("Successfully acquired push token with " +
                            "FirebaseInstanceId library link legacy method");
                    callback.onTokenReceived((String) Class.forName("com.google.firebase.iid.InstanceIdResult").getMethod("getToken").invoke(instanceIdResult));
                }
            });

        } catch (ReflectiveOperationException e) {
            Logger.logError("FirebaseInstanceId not usable via reflection: " + e);
        } catch (NoSuchMethodError e) {
            Logger.logError(
                    "Method getInstanceId() not found. Using older versions of 'FirebaseInstanceId'?");
        }
    }

    /**
     * Resolves getInstance() and getToken() on FirebaseMessaging and checks that the returned
     * object is a Task from the tasks library. It then waits on that task through a proxy
     * listener. Each failure is logged and leaves the callback uncalled.
     */
    private static void fetchTokenViaMessaging(final TokenCallback callback) {
        try {
            Class<?> messagingClass = Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            Method getInstanceMethod = messagingClass.getMethod("getInstance");
            Method getTokenMethod = messagingClass.getMethod("getToken");
            Object firebaseMessagingInstance = getInstanceMethod.invoke(null);
            if (firebaseMessagingInstance == null) {
                Logger.logError("FirebaseMessaging.getInstance() was null when " +
                        "accessing via reflection.");
                return;
            }

            Object tmpTask = getTokenMethod.invoke(firebaseMessagingInstance);
            if (tmpTask == null || !Class.forName("com.google.android.gms.tasks.Task").isInstance(tmpTask)) {
                Logger.logError("FirebaseMessaging.getInstance().getToken() was not " +
                        "Task<String> when accessing via reflection.");
                return;
            }

            // the result type is checked below in the onComplete listener
            addOnCompleteListener(tmpTask, new OnCompleteListener() {
                @Override
                public void onComplete(Task task) throws Exception {
                    if (!task.isSuccessful()) {
                        Logger.logWarning("FirebaseMessaging.getInstance().getToken() task failed: " +
                                task.getException());
                        return;
                    }

                    Object result = task.getResult();
                    // isInstance is false for null, so this one check rejects both a missing token
                    // and a non-string result.
                    if (!String.class.isInstance(result)) {
                        Logger.logWarning("FirebaseMessaging.getInstance().getToken() " +
                                "result is null or not a string type");
                        return;
                    }

                    Logger.logInfo("Successfully acquired push token with " +
                            "FirebaseMessaging reflection method");
                    callback.onTokenReceived((String) result);
                }
            });

        } catch (ClassNotFoundException e) {
            Logger.logError("com.google.firebase.messaging.FirebaseMessaging not found at runtime");
        } catch (NoSuchMethodException e) {
            Logger.logError("Method not found on FirebaseMessaging reflection: " + e);
        } catch (IllegalAccessException e) {
            Logger.logError("IllegalAccessException while accessing FirebaseMessaging via reflection: " + e);
        } catch (IllegalArgumentException e) {
            Logger.logError("IllegalArgumentException while accessing FirebaseMessaging via reflection: " + e);
        } catch (InvocationTargetException e) {
            Logger.logError("InvocationTargetException while accessing FirebaseMessaging via reflection: " + e);
        } catch (Throwable e) {
            // Catch the Throwable instance as a last resort
            // to guard against unknown library internal errors.
            Logger.logError("Throwable catched while accessing FirebaseMessaging via reflection: " + e);
        }
    }

    /**
     * The push library is looked up at run time (it may not be linked in): its Task is reached
     * through this view, and its OnCompleteListener through a proxy.
     */
    private interface Task {
        /**
         * Each call looks up the method by name on the library's Task class and invokes it on the
         * wrapped object.
         */
        boolean isSuccessful() throws Exception;
        Exception getException() throws Exception;
        Object getResult() throws Exception;
    }

    /**
     * Implemented by the callers here; the proxy built in addOnCompleteListener forwards the
     * library's callback to it.
     */
    private interface OnCompleteListener {
        void onComplete(Task task) throws Exception;
    }

    /**
     * Builds a dynamic proxy implementing the library's OnCompleteListener and registers it on the
     * given task. When the task completes, the proxy wraps it in the Task view and calls the
     * listener. Missing classes or methods are thrown to the caller as
     * ReflectiveOperationException.
     */
    private static void addOnCompleteListener(final Object task, final OnCompleteListener listener) throws ReflectiveOperationException {
        final Class<?> listenerClass = Class.forName("com.google.android.gms.tasks.OnCompleteListener");
        Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object self, Method method, Object[] args) throws Throwable {
                if (!method.getName().equals("onComplete")) {
                    // Other calls are Object methods reaching the proxy: equals compares by
                    // identity, hashCode uses the identity hash, and anything else, such as
                    // toString, returns null.
                    return method.getName().equals("equals") ? self == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(self) : null;
                }
                final Object t = args[0];
                final Class<?> taskClass = Class.forName("com.google.android.gms.tasks.Task");
                // A checked exception from the listener that the library method does not declare
                // reaches the library wrapped in UndeclaredThrowableException, as Proxy requires.
                listener.onComplete(new Task() {
                    public boolean isSuccessful() throws Exception { return (Boolean) taskClass.getMethod("isSuccessful").invoke(t); }
                    public Exception getException() throws Exception { return (Exception) taskClass.getMethod("getException").invoke(t); }
                    public Object getResult() throws Exception { return taskClass.getMethod("getResult").invoke(t); }
                });
                return null;
            }
        });
        // getMethod with exactly the listener type as the parameter selects the single-argument
        // overload, not the ones that also take an Executor or Activity.
        Class.forName("com.google.android.gms.tasks.Task").getMethod("addOnCompleteListener", listenerClass).invoke(task, proxy);
    }

    /**
     * Replays stored opens: each complete record is sent with its saved time, and its id is added
     * to the in-memory list so a repeat open in this session is ignored. Records missing an id or
     * time are skipped, yet still removed by the clear. Without an application context, nothing is
     * replayed or cleared.
     */
    public static synchronized void restoreTrackedNotifications() {
        Context context = ReproUtils.getApplication();
        if (context == null) {
            Logger.logInfo("PushNotification: failed to get context");
            return;
        }

        ArrayList<TrackedNotification> notes = NotificationStore.loadTrackedNotifications(context);
        for (TrackedNotification note : notes) {
            final String id = note.getId();
            final Date trackedAt = note.getTrackedAt();
            if (id == null || id.isEmpty() || trackedAt == null) {
                Logger.logInfo("PushNotification: value is null or empty.");
                continue;
            }

            EventTracker.trackPushNotificationOpenedAt(id, trackedAt);
            addTrackedId(id);
        }
        // Runs after the loop, so if the loop exits by an exception, the store is kept.
        NotificationStore.clearTrackedNotifications(context);
    }

    /**
     * Immutable pair of a notification id and the time its open was recorded; it holds the given
     * Date object itself.
     */
    static public final class TrackedNotification {
        private final String id;
        private final Date trackedAt;

        public TrackedNotification(String id, Date trackedAt) {
            this.id = id;
            this.trackedAt = trackedAt;
        }

        public String getId() {
            return id;
        }

        public Date getTrackedAt() {
            return trackedAt;
        }
    }

    /**
     * Stores tracked id for push notifications that can not saved immediately due to Session
     * is not active.
     */
    @SuppressLint("CommitPrefEdits")
    static public class NotificationStore {

        /**
         * Records under the legacy base are only deleted, by clearLegacyTrackedNotifications; all
         * reads and writes use the V2 base.
         */
        private static final String STORE_BASE_KEY = "io.repro.android.notification.OPENED_NOTIFICATION_KEY_BASE";
        private static final String STORE_BASE_KEY_V2 = "io.repro.android.notification.OPENED_NOTIFICATION_KEY_BASE_V2";

        /**
         * For base B, B.count holds the number of slots, and B[i].id and B[i].tracked_at hold slot
         * i; index 3 gives B[3].id. Locale.US keeps the index digits ASCII on any device locale.
         */
        private static String countKey(String base) {
            return String.format(Locale.US, "%s.count", base);
        }

        private static String idKey(String base, int n) {
            return String.format(Locale.US, "%s[%d].id", base, n);
        }

        private static String trackedAtKey(String base, int n) {
            return String.format(Locale.US, "%s[%d].tracked_at", base, n);
        }

        /**
         * Reads slots 0 to count-1 and skips any slot whose id or time is empty or whose time
         * cannot be parsed. A missing count gives an empty list. An exception stops the loop and
         * returns the records read so far.
         */
        public static synchronized ArrayList<TrackedNotification> loadTrackedNotifications(Context context) {
            ArrayList<TrackedNotification> notes = new ArrayList<TrackedNotification>();

            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                int n = pref.getInt(countKey(STORE_BASE_KEY_V2), 0);
                for (int i = 0; i < n; ++i) {
                    String id = pref.getString(idKey(STORE_BASE_KEY_V2, i), "");
                    String trackedAt = pref.getString(trackedAtKey(STORE_BASE_KEY_V2, i), "");
                    if (id.isEmpty() || trackedAt.isEmpty()) {
                        continue;
                    }
                    Date date = ReproUtils.parseCompactDate(trackedAt);
                    if (date == null) {
                        continue;
                    }
                    notes.add(new TrackedNotification(id, date));
                }
            } catch (Exception ignored) {
            }

            return notes;
        }

        /**
         * Removes every record stored under the legacy key.
         */
        public static void clearLegacyTrackedNotifications() {
            // Deletes each legacy slot and then the count. Here apply writes to disk
            // asynchronously, while the other writers commit synchronously. Any exception is
            // swallowed.
            try {
                Context context = ReproUtils.getApplication();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = pref.edit();
                int n = pref.getInt(countKey(STORE_BASE_KEY), 0);
                for (int i = 0; i < n; ++i) {
                    editor.remove(idKey(STORE_BASE_KEY, i));
                    editor.remove(trackedAtKey(STORE_BASE_KEY, i));
                }
                editor.remove(countKey(STORE_BASE_KEY));
                editor.apply();
            } catch (Exception ignored) {
            }
        }

        /**
         * Removes all slots and the count key in one commit, so the store reads as empty
         * afterwards. On an exception before the commit, nothing is removed.
         */
        public static synchronized void clearTrackedNotifications(Context context) {
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = pref.edit();
                int n = pref.getInt(countKey(STORE_BASE_KEY_V2), 0);
                for (int i = 0; i < n; ++i) {
                    editor.remove(idKey(STORE_BASE_KEY_V2, i));
                    editor.remove(trackedAtKey(STORE_BASE_KEY_V2, i));
                }
                editor.remove(countKey(STORE_BASE_KEY_V2));
                editor.commit();
            } catch (Exception ignored) {
            }
        }

        /**
         * Appends in one commit: with a count of 2 the record fills slot 2 and the count becomes
         * 3. Duplicates are not checked here, since trackNotification checks first. Any failure is
         * swallowed and the record is lost.
         */
        public static synchronized void saveTrackedNotification(Context context, TrackedNotification info) {
            try {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = pref.edit();
                int n = pref.getInt(countKey(STORE_BASE_KEY_V2), 0);
                editor.putInt(countKey(STORE_BASE_KEY_V2), n + 1);
                editor.putString(idKey(STORE_BASE_KEY_V2, n), info.getId());
                editor.putString(trackedAtKey(STORE_BASE_KEY_V2, n),
                        ReproUtils.formatCompactDate(info.getTrackedAt()));
                editor.commit();
            } catch (Exception ignored) {
            }
        }

        /**
         * Loads and scans the whole list on each call. A null id throws once any record exists,
         * and the catch turns that into false.
         */
        public static synchronized boolean isTrackedNotification(Context context, String id) {
            try {
                ArrayList<TrackedNotification> notes = loadTrackedNotifications(context);
                for (TrackedNotification note : notes) {
                    if (id.equals(note.getId())) {
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }

            return false;
        }
    }
}
