/*
 * Runnable that performs one of fourteen unrelated deferred tasks, chosen by kind and fed by the
 * data and target fields the constructors set. Kind 4 is the drain loop of a SequentialRunner. It
 * claims the runner by setting its state to 4 under the queue lock, then polls and runs queued
 * runnables outside that lock, and sets the state back to 1 once the queue is empty. While a task
 * runs, data holds it so toString can report it. The other kinds cover font and consumer delivery,
 * image-load dispatch, auth token refresh, touch-target enlargement, worker results, constraint
 * notification and serial queue chaining.
 */
package app.async;

import tasks.TaskFailureListener;

import authimpl.TokenRefresher;
import authimpl.UserImpl;

import transfer.ItemProcessor;

import app.ui.list.BookPageViewHolder;

import app.util2.CookieUtils;
import app.queue.WorkItem;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.TouchDelegate;
import android.view.View;

import workimpl.ConstraintTrackingWorker;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.zzew;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import fonts.FontCallbackHolder;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

import jp.belralin.dxviewer.views.SettingActivity;
import jp.belralin.dxviewer.views.WebViewActivity;
import jp.belralin.dxviewer.views.SettingClickListener;

import app.sync.TaskCallback;
import imageloader.ImageLoaderConfig;
import imageloader.LoadTask;
import imageloader.LoaderEngine;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import appcore.AppRegistry;
import authapi.AuthCallback;
import authapi.AuthUser;
import authrpc.AuthApiClient;
import authrpc.AuthRequest;
import authrpc.RefreshTokenRequest;
import sequential.SequentialRunner;
import workrunner.WorkerRunner;
import androidx.work.ListenableWorker;
import work.WorkLogger;
import com.google.common.util.concurrent.SettableFuture;
import scheduling.DelayedTracker;
import app.request.RequestBody;
import constraints.ConstraintWatcher;
import trackers.StateTracker;
import serial.SerialQueue;
import results.ResultFuture;

import app.model.DialogUtil;

public final class DispatchRunnable implements Runnable {

    // Selects which task run() performs.
    public final int kind;
    /**
     * Input for the chosen kind. For kind 4 it is overwritten with each polled runnable and
     * cleared after that runnable finishes.
     */
    public Object data;
    public final Object target;

    /**
     * Generic form used by most kinds. The meaning of data and target depends entirely on kind.
     */
    public DispatchRunnable(int kind, Object data, Object target) {
        this.kind = kind;
        this.data = data;
        this.target = target;
    }

    /**
     * RuntimeExceptions are caught inside the loop, so only an Error reaches this handler. It sets
     * the runner back to idle (1) under the queue lock before rethrowing. Without this, the state
     * would stay at 4, and every later drain would return at once without running anything.
     */
    private final void runSafely() {
        try {
            drainQueue();
        } catch (Error e) {
            synchronized (((SequentialRunner) target).queue) {
                ((SequentialRunner) target).state = 1;
            }
            throw e;
        }
    }

    /**
     * Runs queued tasks one at a time until the queue is empty. Only one drain per runner does
     * work at a time, because state 4 marks a drain in progress.
     */
    public void drainQueue() {
        boolean stillRunning = false;
        boolean interrupted = false;
        try  {
            while (true) {
                synchronized (((SequentialRunner) target).queue) {
                    // This runs only on the first pass. If another drain already holds state 4,
                    // this one leaves without touching the queue. Otherwise it claims the runner
                    // and bumps runCount.
                    if (!stillRunning) {
                        final SequentialRunner thiz = (SequentialRunner) target;
                        if (thiz.state == 4) {
                            return;
                        }
                        thiz.runCount++;
                        thiz.state = 4;
                        stillRunning = true;
                    }
                    final SequentialRunner thiz = (SequentialRunner) target;
                    // The poll happens under the same lock a submitter would take. An empty result
                    // and the switch to idle are therefore seen together.
                    data = (Runnable) thiz.queue.poll();
                    if (data == null) {
                        final SequentialRunner thiz2 = (SequentialRunner) target;
                        // The state returns to idle before the lock is released, so a task queued
                        // after this point needs a new drain.
                        thiz2.state = 1;
                        return;
                    }
                }
                // The interrupt flag is read and cleared before each task, so an interrupt raised
                // by one task does not reach the next. The finally block restores the flag once on
                // exit.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) data).run();
                } catch (RuntimeException e) {
                    SequentialRunner.log.log(
                                    Level.SEVERE,
                                     "Exception while executing runnable "+ (Runnable) data,
                                    e);
                } finally {
                    // Cleared in every case so that toString reports no running task between
                    // tasks.
                    data = null;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Kind 0 is the success counterpart of the failure callback. Data is the holder
                // and target is the loaded Typeface, and a null callback makes this a no-op.
                ResourcesCompat.FontCallback listener = (ResourcesCompat.FontCallback) ((FontCallbackHolder) data).callback;
                if (listener != null) {
                    listener.onFontRetrieved((Typeface) target);
                }
            }
            return;
            // Kind 1 passes target to the Consumer held in data.
            case 1: {
                ((Consumer) data).accept(target);
            }
            return;
            case 2: {
                // Kind 2 submits an image load task to one of two pools. Tasks whose file is
                // already in the disk cache go to the cached pool, and all others go to the main
                // pool.
                final LoaderEngine multiThreadViewer = (LoaderEngine) target;
                final ImageLoaderConfig config = (ImageLoaderConfig) multiThreadViewer.config;
                final DiskCache cache = config.diskCache;
                final LoadTask request = (LoadTask) data;
                final File file = cache.get(request.cacheKey);
                // The lookup uses the request's cacheKey. A returned File that no longer exists on
                // disk counts as not cached.
                final boolean isCached = file != null && file.exists();
                final ImageLoaderConfig imageLoadConfig =
                        (ImageLoaderConfig) multiThreadViewer.config;
                final boolean isCacheExecutorSeparated = imageLoadConfig.hasCustomExecutor;
                final int keepAliveSeconds = imageLoadConfig.keepAliveSeconds;
                final int maxPoolThreadCount = imageLoadConfig.maxPoolThreadCount;
                final int minPoolThreadCount = imageLoadConfig.minPoolThreadCount;
                // A pool the engine created itself is rebuilt with the configured min, max and
                // keep-alive values if it was shut down. For example, min 3, max 3 and keep-alive
                // 0 gives a fresh pool of those sizes. Pools supplied by the app (the custom
                // executor flags) are never recreated here.
                if (!isCacheExecutorSeparated && ((ThreadPoolExecutor) multiThreadViewer.taskExecutor).isShutdown()) {
                    multiThreadViewer.taskExecutor =
                            CookieUtils.newThreadPool(minPoolThreadCount, maxPoolThreadCount, keepAliveSeconds);
                }
                if (!imageLoadConfig.hasCustomCachedExecutor && ((ThreadPoolExecutor) multiThreadViewer.cachedTaskExecutor).isShutdown()) {
                    multiThreadViewer.cachedTaskExecutor =
                            CookieUtils.newThreadPool(minPoolThreadCount, maxPoolThreadCount, keepAliveSeconds);
                }

                if (isCached) {
                    ((ThreadPoolExecutor) multiThreadViewer.cachedTaskExecutor).execute(request);
                } else {
                    ((ThreadPoolExecutor) multiThreadViewer.taskExecutor).execute(request);
                }
            }
            return;
            case 3: {
                // Kind 3 starts a token refresh for the FirebaseAuth instance of the app named in
                // data. It only starts one when a user is signed in.
                String appName = (String) data;
                final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(AppRegistry.getInstance(appName));
                AuthUser user = firebaseAuth.f;
                if (user != null) {
                    zzew token =
                            ((UserImpl) user).tokenResponse;
                    token.zzb();
                    String accessToken = token.zzc();
                    // One callback object serves as both the result and the failure callback of
                    // the request.
                    AuthCallback fatalErrorCallbacks = new AuthCallback(firebaseAuth, 1);
                    AuthApiClient apiClient = firebaseAuth.e;
                    apiClient.getClass();
                    AuthRequest request = new RefreshTokenRequest(accessToken);
                    request.setApp(firebaseAuth.a);
                    request.setUser(user);
                    request.setResultCallback(fatalErrorCallbacks);
                    request.setFailureCallback(fatalErrorCallbacks);
                    Task refreshTask =
                            apiClient.execute(apiClient.prepare(request), request);
                    TokenRefresher.logger.v("Token refreshing started");
                    // A failure of the refresh task is reported through a listener built with this
                    // runnable.
                    refreshTask.addOnFailureListener(new TaskFailureListener(this, 10));
                }
            }
            return;
            case 4: {
                // Kind 4 drains a SequentialRunner and resets it on an Error.
                runSafely();
            }
            return;
            case 5: {
                // Kind 5 hands the WorkItem in data to the target ItemProcessor.
                final ItemProcessor currentDownload = (ItemProcessor) target;
                ItemProcessor.process(currentDownload, (WorkItem) data);
            }
            return;
            case 6: {
                // Kind 6 enlarges the checkbox's touch area by 100 px on every side. For example,
                // a hit rect of (10, 10, 50, 50) becomes (-90, -90, 150, 150). getHitRect gives
                // the rect in the parent's coordinates, so the view in data must be the checkbox's
                // parent for the delegate to line up.
                final Rect delegateArea = new Rect();
                final BookPageViewHolder holder = (BookPageViewHolder) target;
                holder.checkBox.getHitRect(delegateArea);
                delegateArea.top -= 100;
                delegateArea.left -= 100;
                delegateArea.bottom += 100;
                delegateArea.right += 100;
                TouchDelegate touchDelegate = new TouchDelegate(delegateArea, holder.checkBox);
                ((View) data).setTouchDelegate(touchDelegate);
            }
            break;
            case 7: {
                // Kind 7 reads a worker's result from the future in data. It is meant to run once
                // that future has completed, because get() blocks otherwise.
                final WorkerRunner runner = (WorkerRunner) target;
                try {
                    final SettableFuture future = (SettableFuture) data;
                    final ListenableWorker.Result workerResult = (ListenableWorker.Result) future.get();
                    // A null result is logged as an error and leaves runner.result unchanged.
                    if (workerResult == null) {
                        WorkLogger.get().logError();
                    } else {
                        String.format("%s returned a %s result.", runner.spec.workerClassName, workerResult);
                        WorkLogger.get().logDebug();
                        runner.result = workerResult;
                    }
                } catch (CancellationException e) {
                    WorkLogger.get().logInfo(e);
                } catch (InterruptedException | ExecutionException e) {
                    WorkLogger.get().logException(e);
                } finally {
                    // The runner is finished whatever the outcome, including cancellation or
                    // failure.
                    runner.finish();
                }
            }
            return;
            case 8: {
                final WorkLogger logger = WorkLogger.get();
                // Kind 8 passes the request body in data to the tracker's scheduler.
                final RequestBody requestBody = (RequestBody) data;
                logger.logDebug();
                ((DelayedTracker) target).scheduler.schedule(
                        requestBody);
            }
            break;
            case 9: {
                // Kind 9 hides the settings overlay and shows a confirm dialog. The message comes
                // from a string resource formatted with data as its argument. The dialog's button
                // action is the activity's secondClickListener.
                final TaskCallback dock = (TaskCallback) target;
                SettingActivity.setOverlayVisibility(((SettingClickListener) dock.target).activity, View.INVISIBLE);
                String message = String.format(((SettingClickListener) dock.target).activity.getText(2131886788).toString(), data);
                DialogUtil.showConfirmDialog(((SettingClickListener) dock.target).activity, message, 2131886777, 2131886745, ((SettingClickListener) dock.target).activity.secondClickListener);
            }
            break;
            case 10: {
                // Kind 10 loads the URL in data into the activity's WebView.
                final WebViewActivity webViewActivity = (WebViewActivity) target;
                String url = (String) data;
                webViewActivity.mWebView.loadUrl(url);
            }
            break;
            case 11: {
                // Kind 11 gives each watcher in data the tracker's current state and notifies its
                // listener. The state is read again for each watcher.
                final ArrayList<ConstraintWatcher> updates = (ArrayList<ConstraintWatcher>) data;
                final StateTracker state = (StateTracker) target;
                for (ConstraintWatcher constraintListener : updates) {
                    final Object constraint = state.currentState;
                    constraintListener.currentValue = constraint;
                    constraintListener.notifyListener(constraintListener.listener, constraint);
                }
            }
            break;
            case 12: {
                final Runnable runnable = (Runnable) target;
                // Kind 12 runs target and then always asks the SerialQueue in data to schedule its
                // next task, even when target throws. Without this, one failing task would stall
                // the queue.
                final SerialQueue lock = (SerialQueue) data;
                try {
                    runnable.run();
                } finally {
                    lock.scheduleNext();
                }
            }
            break;
            default: {
                // The default kind covers any value not listed above. Under the worker's lock, it
                // completes the worker's future with retry if flag h is set. Otherwise the
                // worker's future takes its outcome from the future in data.
                final ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
                synchronized (worker.g) {
                    if (worker.h) {
                        ((ConstraintTrackingWorker) target).i.complete(ListenableWorker.Result.retry());
                    } else {
                        ((ConstraintTrackingWorker) target).i.completeFrom(
                                (ResultFuture) data);
                    }
                }
            }
        }
    }

    /**
     * Only kind 4 has a custom form. It shows the running task if there is one, and otherwise the
     * runner state, where 4 = RUNNING, 3 = QUEUED, 2 = QUEUING and 1 = IDLE. Any other state
     * prints as null.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 4: {
                Runnable currentlyRunning = (Runnable) data;
                String state;
                if (currentlyRunning != null) {
                    state = "SequentialExecutorWorker{running=" + currentlyRunning + "}";
                } else {
                    state = "SequentialExecutorWorker{state=";
                    switch (((SequentialRunner) target).state) {
                        case 4:
                            state += "RUNNING";
                            break;
                        case 3:
                            state += "QUEUED";
                            break;
                        case 2:
                            state += "QUEUING";
                            break;
                        case 1:
                            state += "IDLE";
                            break;
                        default:
                            state += "null";
                    }
                    state += "}";
                }
                return state;
            }
            default:
                return super.toString();
        }
    }

    // Same as the first constructor with target and data swapped; the flag only tells the overloads apart.
    public DispatchRunnable(Object target, Object data, int kind, boolean marker) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    /**
     * Kind 3 binding. checkNotEmpty rejects a null or empty app name before any refresh can run.
     */
    public DispatchRunnable(TokenRefresher tokenRefresher,
                            String appName) {
        kind = 3;
        target = tokenRefresher;
        data = Preconditions.checkNotEmpty(appName);
    }

    /**
     * Kind 4 binding. Data starts as null and is filled only while the drain runs a task.
     */
    public DispatchRunnable(SequentialRunner runner) {
        kind = 4;
        target = runner;
    }

    /**
     * Kind 7 binding of a worker runner and its result future. The string argument is not stored.
     */
    public DispatchRunnable(WorkerRunner listenableCallbackResolver,
                            SettableFuture listenableFuture, String str) {
        kind = 7;
        target = listenableCallbackResolver;
        data = listenableFuture;
    }

}
