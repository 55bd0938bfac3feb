/*
 * Receives Android activity lifecycle callbacks, logs each one by the activity's local class name,
 * and reports start, resume, pause and stop to TaskManager. Each of those four events reaches
 * Mediator only when TaskManager returns true for it. Every callback first rejects a null activity
 * with an error log and returns. Start and resume are skipped entirely, TaskManager included, when
 * the activity's intent carries the PREVENT_SESSION_START extra set to true, while pause and stop
 * are always reported.
 */
package io.repro.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

@TargetApi(14)
final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /* Constants */

    private static final String PREVENT_SESSION_START = "___repro_prevent_session_start___";

    /* Static */

    static boolean initialized;

    /* Methods */

    public ActivityLifecycleListener() {}

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity == null) {
            DebugLog.logError("activity should not be null");
            return;
        }
        Logger.debug("Activity Created: " + activity.getLocalClassName());
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == null) {
            DebugLog.logError("activity should not be null");
            return;
        }
        Logger.debug("Activity Destroyed: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == null) {
            DebugLog.logError("activity should not be null");
            return;
        }
        Logger.debug("Activity Paused: " + activity.getLocalClassName());

        // Mediator hears about the pause only when TaskManager reports true for this activity.
        if (TaskManager.onActivityPaused(activity)) Mediator.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            DebugLog.logError("activity should not be null");
            return;
        }
        Logger.debug("Activity Resumed: " + activity.getLocalClassName());
        // getIntent is checked for null first, so a missing intent or a missing extra both count
        // as false and the session logic runs.
        boolean preventSessionStart =
                (activity.getIntent() != null &&
                activity.getIntent().getBooleanExtra(PREVENT_SESSION_START, false));
        // Short-circuit order matters: when the flag is set, TaskManager.onActivityResumed is not
        // called at all, so its bookkeeping never sees this resume.
        if (!preventSessionStart && TaskManager.onActivityResumed(activity)) {
            Mediator.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == null) {
            DebugLog.logError("activity should not be null");
            return;
        }
        Logger.debug("Activity SaveInstanceState: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == null) {
            DebugLog.logError("activity should not be null");
            return;
        }
        Logger.debug("Activity Started: " + activity.getLocalClassName());

        boolean preventSessionStart =
                (activity.getIntent() != null &&
                activity.getIntent().getBooleanExtra(PREVENT_SESSION_START, false));
        // A started activity goes to Mediator.onActivityCreated, while a resumed one goes to
        // Mediator.onActivityStarted; in both cases TaskManager's result decides.
        if (!preventSessionStart && TaskManager.onActivityStarted(activity)) {
            Mediator.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            DebugLog.logError("activity should not be null");
            return;
        }
        Logger.debug("Activity Stopped: " + activity.getLocalClassName());

        // Stop is forwarded regardless of the prevent-session extra, unlike start and resume.
        if (TaskManager.onActivityStopped(activity)) Mediator.onActivityStopped(activity);
    }

}
