/*
 * Runs one of several unrelated jobs, picked by kind: values 0 through 9 each have their own
 * branch and every other value takes the default branch. The three Object fields are untyped slots
 * that each branch casts to the types it expects, so a caller must pair each kind with matching
 * arguments or the cast throws ClassCastException. The two constructors differ only in the order
 * in which they take the slots. Branches 1, 2 and 3 block the thread that runs them, by sleeping
 * or by waiting on a future, while the others act at once.
 */
package app.async;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import workimpl.WorkDatabase;
import workimpl.ConstraintProxy;
import androidx.work.impl.utils.PackageManagerHelper;
import workimpl.ConstraintProxyUpdateReceiver;

import results.ResultFuture;
import app.logging.LogHolder;
import app.messaging.IntentHandler;
import app.observers.DataObserver;
import app.queue.WorkItem;
import app.request.RequestBody;
import app.retry.RetryScheduler;
import app.tracking.PendingRequests;
import app.viewer.ViewerFragment;
import app.widgets.PressAction;
import app.widgets.TouchView;
import app.work.StatusListener;
import app.work.TaskSession;
import app.work.WorkRequest;

import androidx.core.util.Consumer;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import jp.belralin.dxviewer.views.ThumnailListView;

public final class TaskRunner implements Runnable {

    /**
     * Fixed at construction, so running the same instance again repeats the same job.
     */
    public final int kind;

    public final Object primary;

    public final Object secondary;

    /**
     * Its type depends on the branch, for example the Handler in case 0, the broadcast's
     * PendingResult in case 4 and the TaskCompletionSource in case 9.
     */
    public final Object holder;

    /**
     * Takes the holder first, whereas the five-argument constructor takes it third.
     */
    public TaskRunner(final Object holder, final Object primary, final Object secondary, final int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Object res = null;
                try {
                    // Only Exception is caught, so an Error thrown by the Callable escapes run and
                    // nothing is posted.
                    res = ((Callable) this.primary).call();
                } catch (final Exception err) {
                    // A failed call delivers a null result.
                }

                // The result, possibly null, is wrapped with the Consumer in a DispatchRunnable of
                // kind 1 and posted, so that runnable runs on the Handler's looper thread rather
                // than on the thread that did the call.
                final DispatchRunnable dispatchRun = new DispatchRunnable(
                        1,
                        (Consumer) this.secondary,
                        res
                );

                ((Handler) this.holder).post(dispatchRun);
                break;
            }
            case 1: {
                final RetryScheduler scheduler = (RetryScheduler) this.holder;
                final WorkItem item = (WorkItem) this.primary;
                final TaskCompletionSource taskSrc = (TaskCompletionSource) this.secondary;

                // The item is scheduled first, and the scheduler's attempt counter is then reset
                // to zero before the wait is computed.
                scheduler.schedule(item, taskSrc);

                ((AtomicInteger) scheduler.state.attempts).set(0);
                // Base wait in milliseconds is one minute divided by initialDelay, for example
                // 60000 / 2 = 30000. Because this is double arithmetic, an initialDelay of 0
                // yields Infinity instead of throwing.
                final double ws_base_wait_time_ms = 60000.0 / scheduler.initialDelay;

                // Grows by factor raised to the attempt count and is capped at one hour (3,600,000
                // ms). With base 30000, factor 2 and 3 attempts the wait is 30000 × 8 = 240000 ms;
                // an infinite base is cut down to the cap.
                final double ws_wait_time_ms = Math.min(
                        60.0 * 60 * 1000,
                        ws_base_wait_time_ms * Math.pow(scheduler.factor, scheduler.attempts())
                );

                final String ws_wait_time_s = String.format(
                        Locale.US,
                        "%.2f",
                        ws_wait_time_ms / 1000.0
                );

                final String itemName = item.tag;
                try {

                    // Blocks the running thread for the whole computed wait, and the cast
                    // truncates any fractional milliseconds.
                    Thread.sleep((long) ws_wait_time_ms);
                } catch (final InterruptedException error) {
                    // Restores the interrupt flag that sleep cleared, so code further up the stack
                    // can still see the interruption.
                    Thread.currentThread().interrupt();
                }
                break;
            }
            case 2: {
                boolean success = true;
                try {
                    // Blocks until the future finishes, then hands its Boolean to the listener
                    // together with the secondary string.
                    success = (Boolean) ((ResultFuture) this.holder).get();
                } catch (final InterruptedException | ExecutionException err) {
                    // A failed wait reports success.
                }
                ((StatusListener) this.primary).onResult(
                        (String) this.secondary,
                        success
                );
                break;
            }

            case 3: {
                final ResultFuture taskSrc = (ResultFuture) this.secondary;
                final TaskSession session = (TaskSession) this.holder;
                try {
                    final ResultFuture failed = (ResultFuture) this.primary;
                    // Waits on the earlier future first; if it failed, get throws and the catch
                    // below fails this future with that error instead of loading.
                    failed.get();
                    final LogHolder logger = LogHolder.getInstance();
                    final int logTag = TaskSession.logTag;
                    final String configName = session.config.name;
                    logger.flush();
                    // The loaded value is stored in session.lastResult before complete runs, so
                    // anything reacting to completion already sees it cached.
                    taskSrc.complete(session.lastResult = session.source.load());
                } catch (final Throwable err) {
                    // Catching Throwable means an error from load or from the earlier wait still
                    // completes the future, as a failure, instead of escaping run.
                    taskSrc.fail(err);
                }
                break;
            }

            case 4: {
                final Context context = (Context)this.secondary;
                final Intent intent = (Intent)this.primary;
                try{
                    // Each extra defaults to false, so a flag missing from the intent disables its
                    // matching proxy component.
                    final boolean flagBatteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    final boolean flagBatteryChanging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    final boolean flagStorageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    final boolean flagNetworkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);

                    final LogHolder logger = LogHolder.getInstance();
                    final int receiverTag = ConstraintProxyUpdateReceiver.a;
                    logger.flush();

                    // Each proxy component is enabled or disabled to match its flag, one call per
                    // constraint.
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxy.BatteryNotLowProxy.class, flagBatteryNotLow);
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxy.BatteryChargingProxy.class, flagBatteryChanging);
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxy.StorageNotLowProxy.class, flagStorageNotLow);
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxy.NetworkStateProxy.class, flagNetworkState);
                } finally {
                    ((BroadcastReceiver.PendingResult)this.holder).finish();
                }
                break;
            }
            case 5: {
                final ThumnailListView self = ((ThumnailListView) this.holder);

                boolean lndscape = false;

                // Landscape is used when the state forces it or reports orientation value 1.
                if (self.magazineState.forceLandscape || (self.magazineState.getOrientation() == 1)) {
                    lndscape = true;
                }

                self.thumbnailList.loadMagazine(
                        self.magazineState,
                        ((ThumnailListView) this.holder),
                        (String) this.primary,
                        (String) this.secondary,
                        lndscape
                );
                break;
            }

            case 6: {

                final PendingRequests requests = (PendingRequests) this.holder;

                // Looks up the request body through the database's n().l() using the secondary
                // string as the key.
                final RequestBody found = ((WorkDatabase) this.primary).n().l(
                        (String) this.secondary
                );

                if (found != null) {

                    // Only a body that exists and reports ready is recorded; otherwise nothing
                    // changes and the listener is not called.
                    if (found.isReady()) {

                        // Both collections are updated and the listener notified while holding the
                        // lock, so the map and the pending list change together with respect to
                        // other code that synchronizes on the same lock.
                        synchronized (((PendingRequests) this.holder).lock) {

                            ((PendingRequests) this.holder).byKey.put((String) this.secondary, found);
                            ((PendingRequests) this.holder).pending.add(found);

                            requests.listener.onChanged(requests.pending);

                        }
                    }
                }
                break;

            }

            case 7: {
                final WorkRequest request = (WorkRequest) this.primary;
                final DataObserver observer = (DataObserver) this.holder;
                // Registers the observer under the secondary string as key in the request's
                // observer registry.
                request.observers.register((String) this.secondary, observer);

                break;
            }

            case 8: {
                final TouchView view = (TouchView) this.holder;
                // Clears the pending press and sets the active pointer to -1, which ends the
                // current touch sequence before deciding on a click.
                view.pendingPress = null;
                view.activePointer = -1;

                ((View) this.primary).setPressed(false);
                view.setPressed(false);

                // A scroll or long press during the gesture, or a non-clickable view, suppresses
                // the press action; the pressed states are cleared in every case.
                if (!view.scrolling && !view.longPressed && view.clickable) {
                    ((PressAction) this.secondary).run();
                }
                break;
            }

            case 9: {

                final IntentHandler service = (IntentHandler) this.primary;
                final Intent task = (Intent) this.secondary;
                @SuppressWarnings("unchecked")
                final TaskCompletionSource<Void> taskRes = (TaskCompletionSource)this.holder;

                try {
                    service.handle(task);
                } finally {
                    // Completes the task with a null result even when handle throws, so waiters
                    // are released; the exception still leaves run.
                    taskRes.setResult(null);
                }

                break;
            }

            default: {
                boolean lndscape = false;

                // Landscape is used when the fragment reports orientation value 1 or the viewer is
                // in single-page mode.
                if (((ViewerFragment) this.holder).getOrientation() == 1 || ((ViewerFragment) this.holder).viewerView.mIsSinglePageMode) {
                    lndscape = true;
                }

                ((ViewerFragment) this.holder).thumbnailStrip.loadMagazine(
                        ((ViewerFragment) this.holder),
                        ((ViewerFragment) this.holder).getActivity(),
                        (String) this.primary,
                        (String) this.secondary,
                        lndscape
                );
            }
        }
    }

    // The flag only selects this argument order.
    public TaskRunner(final Object primary, final Object secondary, final Object holder, final int kind, final boolean primaryFirst) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.holder = holder;
    }
}
