/*
 * Routes activity lifecycle signals into session start and clean-up work that runs on a shared
 * executor. onActivityStarted wraps each start in an ActivityAction, and onActivityStopped waits
 * one second before producing a StoppedAction. While the session is ACTIVATING or STOPPING,
 * actions are parked in pendingActions under lock and run only when flushPendingActions is called.
 * Otherwise they are dispatched straight to the executor. When an ActivityAction executes, it
 * calls activate, which starts a new session only if the session is inactive, the user is opted in
 * and a token is present.
 */
package io.repro.android;

import android.app.Activity;

import io.repro.android.message.MessageDisplayManager;
import io.repro.android.message.event.Event;
import io.repro.android.message.event.EventCounter;
import io.repro.android.message.integration.MarkupStore;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

final class Mediator {
    /**
     * Runs every dispatched SessionAction and, when called from an activity, activateAsync's task.
     * getExecutor exposes it so the stop timer can dispatch onto the same executor.
     */
    private static final ExecutorService executor = ReproUtils.createSingleThreadExecutor("io.repro.android.Mediator");
    /**
     * Guards every touch of pendingActions in this class, and the timer task takes it through
     * getLock() for the same list.
     */
    private static final Object lock = new Object();
    // Actions queued while the session is activating or stopping; dispatched later by flushPendingActions().
    private static final LinkedList<SessionAction> pendingActions = new LinkedList<SessionAction>();

    // Activity callbacks //////////////////////////////////////////////////////////////////////////


    public static void onActivityCreated(Activity activity) {

    }

    /**
     * INACTIVE and ACTIVE dispatch at once, and the action itself decides whether to restart.
     * ACTIVATING and STOPPING queue the action until the next flushPendingActions. For example, a
     * start that arrives during ACTIVATING runs only after that flush.
     */
    public static void onActivityStarted(Activity activity) {
        SessionAction action = new ActivityAction(activity);
        Session.SessionState state = Session.getState();
        switch (state) {
            case INACTIVE:
                SessionAction.dispatch(action, executor);
                break;
            case ACTIVATING:
                synchronized (lock) {
                    pendingActions.addLast(action);
                }
                break;
            case ACTIVE:
                SessionAction.dispatch(action, executor);
                break;
            case STOPPING:
                synchronized (lock) {
                    pendingActions.addLast(action);
                }
                break;
            default:
                break;
        }
    }

    public static void onActivityPaused(Activity activity) {

    }

    /**
     * The timer runs the task once after 1000 ms on its own thread. The task cancels its timer
     * first, so the timer thread ends after this single run.
     */
    public static void onActivityStopped(Activity activity) {
        try {
            final Timer timer = createActivityStoppedTimer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // While TaskManager reports a running task, the whole stop is skipped: queues
                    // stay, fetching continues and the session is untouched.
                    if (TaskManager.hasRunningTask()) {
                        return;
                    }

                    // These run before the state check, so markup queues are cleared and fetching
                    // stops in every state, including INACTIVE.
                    MarkupStore.getInstance().clearQueues();
                    MessageListFetcher.getInstance().stop();

                    Session.SessionState state = Session.getState();
                    switch (state) {
                        // addLast puts the stop behind actions already queued, so
                        // flushPendingActions dispatches it after them.
                        case ACTIVATING: {
                            StoppedAction action = new StoppedAction();
                            synchronized (Mediator.getLock()) {
                                Mediator.getPendingActions().addLast(action);
                            }
                            break;
                        }
                        case ACTIVE:
                            SessionAction.dispatch(new StoppedAction(), Mediator.getExecutor());
                            break;
                        case STOPPING:
                        case INACTIVE:
                        default:
                            // Do nothing.
                    }
                }
            };
            timer.schedule(timerTask, 1000);
        } catch (InternalError e) {
        }
    }

    public static void showInAppMessage(Event event) {
        showInAppMessageInActivity(event, null);
    }
    /**
     * Shows only in an ACTIVE session. A null activity falls back to the resumed one, and if that
     * is also null the call logs and returns without showing.
     */
    public static void showInAppMessageInActivity(Event event, Activity activity) {
        if (Session.getState() != Session.SessionState.ACTIVE) {
            Logger.info("didn't show in-app message because the Session is not active");
            return;
        }
        if (activity == null) {
            activity = TaskManager.getResumedActivity();
        }
        if (activity == null) {
            Logger.info("didn't show in-app message because the parent Activity was not found");
            return;
        }

        MessageDisplayManager.getInstance().show(activity, event);
    }

    public static final class ActivityAction extends SessionAction {
        final Activity activity;

        public ActivityAction(Activity activity) {
            this.activity = activity;
        }

        /**
         * Acts only when the session is inactive, so repeated starts while a session is active do
         * nothing. An opted-out user gets a log line and no session.
         */
        @Override
        public void execute() {
            if (Session.isInactive()) {
                if (OptInManager.isOptedIn()) {
                    activate();
                } else {
                    Logger.info("Didn't restart session: end user opted out.");
                }
            }
        }
    }

    public static final class StoppedAction extends SessionAction {
        private StoppedAction() {
        }

        @Override
        public void execute() {
            Session.cleanUpSession();
        }
    }

    /**
     * The private constructor means only classes nested in Mediator, here ActivityAction and
     * StoppedAction, can extend this.
     */
    public static abstract class SessionAction {
        private SessionAction() {
        }

        public abstract void execute();

        /**
         * Wraps the action in a Runnable, so execute runs on the executor's thread, never on the
         * caller's.
         */
        public static void dispatch(final SessionAction action, ExecutorService executor) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    action.execute();
                }
            });
        }
    }

    /**
     * When true, activation is queued on the executor. When false, it runs synchronously on the
     * calling thread.
     */
    public static void activateAsync(boolean calledInActivity) {
        Runnable activationTask = new Runnable() {
            @Override
            public void run() {
                activate();
            }
        };

        if (calledInActivity) {
            executor.execute(activationTask);
        } else {
            activationTask.run();
        }
    }

    private static Timer createActivityStoppedTimer() {
        return new Timer("io.repro.android.Mediator#createActivityStoppedTimer");
    }

    /**
     * Takes a snapshot and clears the list under the lock, then dispatches outside it, so
     * callbacks appending meanwhile are not blocked. Anything added after the snapshot waits for
     * the next flush.
     */
    public static void flushPendingActions() {
        LinkedList<SessionAction> actions;
        synchronized (lock) {
            actions = new LinkedList<SessionAction>(pendingActions);
            pendingActions.clear();
        }
        for (SessionAction action : actions) {
            SessionAction.dispatch(action, executor);
        }
    }

    /**
     * Returns early unless inactive. The advertising-id fetch is started but not awaited. With an
     * empty token it returns before Session.activate, so the session stays inactive and a later
     * ActivityAction can try again.
     */
    private static void activate() {
        if (!Session.isInactive()) {
            return;
        }

        if (AdvertisingIdHelper.isEnabled()) {
            AdvertisingIdHelper.fetchAdvertisingId(ReproUtils.getApplication(), new AdvertisingIdHelper.AdvertisingIdCallback() {
                @Override
                public void onResult(String id) {
                    Logger.info("AAID: " + id);
                    ReproConfig.setApiKey(id);
                }
            });
        }

        if (ReproConfig.getToken().isEmpty()) {
            Logger.info("When working on the cross platform, Unity/Cordova/Cocos2d-x, ActivityTracker is started and call Session.activate() before setting token");
            return;
        }

        EventCounter.reset();
        EventTracker.flushPendingEvents();
        Session.activate();
    }

    // Package

    static Object getLock() {
        return lock;
    }

    /**
     * Returned raw and unguarded, so callers must hold getLock() while changing it, as the stop
     * timer task does.
     */
    static LinkedList getPendingActions() {
        return pendingActions;
    }

    static ExecutorService getExecutor() {
        return executor;
    }
}
