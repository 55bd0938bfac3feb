/*
 * Runs one of several unrelated jobs, chosen by the integer kind given at construction: view
 * refreshes, pager fling settling, messaging start-up, delegated background work, slot release,
 * download progress, and filling or queuing viewer thumbnails and bookmarks. The target is cast to
 * whatever type the chosen kind expects, so a mismatched pair fails with ClassCastException when
 * run, not when built. Kinds 0 to 8 have their own branches and every other value falls to the
 * product-load branch. The fling branch may post this same runner again, so one instance can run
 * several times.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.VelocityTracker;

import androidx.work.WorkerParameters;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;

import app.bookmark.ui.BookmarkAdapter;
import jp.belralin.dxviewer.views.ThumbnailAdapter;
import app.sync.ViewerCallback;
import app.ui.DownloadHistory;
import app.ui.TaskQueue;
import app.config.ScreenConfig;
import anim.SlideAnimationListener;
import app.bookmark.ui.SectionAdapter;
import app.model.Database;
import app.model.Tag;
import app.model.PageSize;
import app.download.TileDownloadTask;
import items.ItemGroup;
import items.ItemSlot;
import app.async.DispatchRunnable;
import items.SlotOwner;
import callback.NoticeListener;
import pager.FlingAction;
import pager.PagerView;
import pager.Range;
import pager.ScrollTracker;
import prefs.PrefsStore;
import request.RequestInfo;
import app.auth.ViewUtil;
import app.viewer.BitmapLoadCallback;
import app.viewer.ProductLoadCallback;
import app.viewer.ViewerFragment;
import work.ConstraintTrackingWorker;
import work.Logger;

/**
 * Runnable that performs one of several tasks, selected by {@code kind}, on {@code target}.
 */
public final class ViewTaskRunner implements Runnable {
    /**
     * Selects the branch in run(); any value outside 0 to 8 picks the product-load branch.
     */
    public final int kind;
    /**
     * Its expected type depends on kind and is not checked before the cast.
     */
    public final Object target;

    public ViewTaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Loop index for releasing slots in case 7.
        int i = 0;
        // Number of pages copied into the thumbnail list in the product-load branch.
        int count;
        switch (this.kind) {
            case 0:
                // Refreshes the thumbnail grid of the view that owns the callback.
                ThumbnailView thumbnailView = (ThumbnailView) ((ViewerCallback) this.target).owner;
                int initialPosition = ThumbnailView.initialPosition;
                thumbnailView.refreshGrid();
                return;
            case 1:
                ViewerView viewerView = ((SlideAnimationListener) this.target).viewer;
                // The reset runs only when the viewer's fragment is a ViewerFragment; otherwise
                // the viewer is left untouched.
                if (viewerView.mFragment instanceof ViewerFragment) {
                    // Clearing the animation and switching flags and the page layout, then
                    // removing every child view, leaves the viewer empty until the redraw posted
                    // below, stamped with the current time, rebuilds it.
                    viewerView.mIsAnimating = false;
                    viewerView.mIsSwitching = false;
                    viewerView.mWasSwitching = false;
                    viewerView.mPageLayout = null;
                    viewerView.removeAllViews();
                    viewerView.postRedraw(System.currentTimeMillis());
                    return;
                }
                return;
            // Kinds 2 and 3 do the same thing: the fragment behind the callback's view saves and
            // finishes.
            case 2:
                ((ViewerDataCallback) this.target).view.mFragment.saveAndFinish();
                return;
            case 3:
                ((ViewerDataCallback) this.target).view.mFragment.saveAndFinish();
                return;
            case 4:
                FlingAction flingAction = (FlingAction) this.target;
                PagerView pagerView = flingAction.view;
                int pointerId = pagerView.activePointer;
                VelocityTracker velocityTracker = pagerView.velocityTracker;
                ScrollTracker scrollTracker = flingAction.tracker;
                // Without a velocity tracker, or with no active pointer (-1), the fling is dropped
                // without settling.
                if (velocityTracker != null && pointerId != -1) {
                    // Units of 1000 give pixels per second, clamped to the pager's maximum
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, pagerView.maxVelocity);
                    // Negated so a leftward finger move is positive; for example a getXVelocity of
                    // -800 gives 800.
                    float velocity = -velocityTracker.getXVelocity(pointerId);
                    if (Math.abs(velocity) >= flingAction.view.minFlingVelocity) {
                        Range fromRange = scrollTracker.from;
                        int fromDelta = fromRange.end - fromRange.start;
                        Range toRange = scrollTracker.to;
                        int toDelta = toRange.end - toRange.start;
                        // Waits instead of settling when the scroll is unsettled, the fling has
                        // the same sign as the from range and the to range is empty; since
                        // signum(0.0f) is 0, the last test holds only when toDelta is 0. For
                        // example velocity 800 with from 0..120 and to 40..40 reposts.
                        if (!scrollTracker.isSettled() && Math.signum(velocity) == Math.signum(fromDelta) && Math.signum(0.0f) == Math.signum(toDelta)) {
                            // Re-checks after 40 ms by posting this same runner again.
                            pagerView.postDelayed(this, 40L);
                            return;
                        }
                    }
                    // A fling below the minimum velocity, or one failing the waiting test, settles
                    // at once and sets the pager's scroll state to 3.
                    flingAction.settle();
                    PagerView settledView = flingAction.view;
                    settledView.scrollState = 3;
                    settledView.getClass();
                    return;
                }
                return;
            case 5:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                // Nothing happens when Firebase Messaging auto-init is turned off.
                if (firebaseMessaging.isAutoInitEnabled()) {
                    firebaseMessaging.c.c();
                    return;
                }
                return;
            case 6:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.target;
                // The delegate worker's class name comes from the input data under WorkManager's
                // ConstraintTrackingWorker argument key.
                String className = constraintTrackingWorker.b.getInputData().getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                // TextUtils.isEmpty is true for null as well as for an empty string, so a missing
                // key also ends in failure.
                if (TextUtils.isEmpty(className)) {
                    Logger logger = Logger.get();
                    int emptyTag = ConstraintTrackingWorker.k;
                    logger.error();
                    constraintTrackingWorker.i.set(ListenableWorker.Result.failure());
                    return;
                }
                WorkerFactory workerFactory = constraintTrackingWorker.b.getWorkerFactory();
                Context context = constraintTrackingWorker.a;
                WorkerParameters workerParameters = constraintTrackingWorker.f;
                workerFactory.getClass();
                // The factory tries its own creation first and then falls back to building the
                // class by name; a null result means no worker could be made, so the job fails.
                if ((constraintTrackingWorker.j = workerFactory.createWorkerWithDefaultFallback(context, className, workerParameters)) == null) {
                    Logger missingLogger = Logger.get();
                    int missingTag = ConstraintTrackingWorker.k;
                    missingLogger.debug();
                    constraintTrackingWorker.i.set(ListenableWorker.Result.failure());
                    return;
                }
                // The work spec is looked up by this work's id string; without a stored spec there
                // are no constraints to check, so the job fails.
                WorkSpec workSpec = WorkManagerImpl.getInstance(constraintTrackingWorker.a).getWorkDatabase().workSpecDao().getWorkSpec(constraintTrackingWorker.b.getId().toString());
                if (workSpec == null) {
                    constraintTrackingWorker.i.set(ListenableWorker.Result.failure());
                    return;
                }
                Context appContext = constraintTrackingWorker.a;
                TaskExecutor resultPair = WorkManagerImpl.getInstance(appContext).getWorkTaskExecutor();
                // The tracker reports constraint changes back to the ConstraintTrackingWorker
                // passed as its callback.
                WorkConstraintsTracker constraintsTracker = new WorkConstraintsTracker(appContext, resultPair, constraintTrackingWorker);
                // Tracking only this one spec makes the check below depend on its constraints
                // alone.
                constraintsTracker.replace(Collections.singletonList(workSpec));
                // Unmet constraints give retry rather than failure, so WorkManager can run the
                // work again later.
                if (!constraintsTracker.areAllConstraintsMet(constraintTrackingWorker.b.getId().toString())) {
                    Logger unmetLogger = Logger.get();
                    int unmetTag = ConstraintTrackingWorker.k;
                    unmetLogger.debug();
                    constraintTrackingWorker.i.set(ListenableWorker.Result.retry());
                    return;
                }
                Logger startLogger = Logger.get();
                int startTag = ConstraintTrackingWorker.k;
                startLogger.debug();
                try {
                    // The delegate starts only after every check above has passed; a listener on
                    // its future runs on the background executor.
                    ListenableFuture futureHandle = constraintTrackingWorker.j.startWork();
                    DispatchRunnable futureListener = new DispatchRunnable(constraintTrackingWorker, futureHandle, 13, false);
                    futureHandle.addListener(futureListener, constraintTrackingWorker.b.getBackgroundExecutor());
                    return;
                } catch (Throwable th) {
                    Logger failLogger = Logger.get();
                    int failTag = ConstraintTrackingWorker.k;
                    failLogger.debug(th);
                    Object lock = constraintTrackingWorker.g;
                    // The result for a delegate that threw on start is chosen under the worker's
                    // lock: retry when the flag is set, failure otherwise.
                    synchronized (lock) {
                        if (constraintTrackingWorker.h) {
                            Logger.get().debug();
                            constraintTrackingWorker.i.set(ListenableWorker.Result.retry());
                        } else {
                            constraintTrackingWorker.i.set(ListenableWorker.Result.failure());
                        }
                    }
                    return;
                }
            case 7:
                ItemGroup itemGroup = (ItemGroup) this.target;
                ItemSlot[] slots = itemGroup.slots;
                int length = slots.length;
                // Each slot is released and detached in turn; an empty slot array does nothing.
                while (i < length) {
                    ItemSlot itemSlot = slots[i];
                    itemSlot.release(true);
                    SlotOwner messageHolder = itemSlot.holder;
                    if (messageHolder != null) {
                        // Only slots still attached to a holder are unregistered; clearing holder
                        // and target afterwards leaves no reference back to it.
                        messageHolder.unregister(itemSlot.listener);
                        itemSlot.holder = null;
                        itemSlot.target = null;
                    }
                    i++;
                }
                return;
            case 8:
                ViewerFragment viewerFragment = (ViewerFragment) this.target;
                DownloadHistory downloadHistory = viewerFragment.manager;
                // Without a download manager nothing is reported.
                if (downloadHistory != null) {
                    int progress = downloadHistory.getProgress();
                    int size = viewerFragment.manager.getSize();
                    ((NoticeListener) viewerFragment.cacheListener).noticeProgressDownloadCb("mediaID", "editionID", progress, size);
                    viewerFragment.manager.getProgress();
                    viewerFragment.manager.getSize();
                    // The shared screen flag is on while the download is incomplete and off once
                    // progress reaches size; for example 3 of 10 sets it true and 10 of 10 clears
                    // it.
                    if (progress < size) {
                        ScreenConfig.instance.isEnabled = true;
                        return;
                    }
                    ScreenConfig screenConfig = ScreenConfig.instance;
                    if (screenConfig.isEnabled) {
                        screenConfig.isEnabled = false;
                        return;
                    }
                    return;
                }
                return;
            default:
                ProductLoadCallback productLoadCallback = (ProductLoadCallback) this.target;
                boolean loaded = productLoadCallback.isLoaded;
                ViewerFragment fragment = productLoadCallback.fragment;
                ArrayList list = null;
                // A loaded product fills the thumbnail and bookmark lists; otherwise thumbnail
                // downloads are queued.
                if (loaded) {
                    ViewerFragment current = ViewerFragment.instance;
                    fragment.getClass();
                    fragment.cachedItems = new ArrayList();
                    // A page index of 0 means all shared pages; any other value copies only that
                    // many from the start, so 5 of 12 pages copies indices 0 to 4, and a value
                    // above the page count throws IndexOutOfBoundsException.
                    if (fragment.pageIndex == 0) {
                        count = ViewerFragment.sharedState.pages.size();
                    } else {
                        count = fragment.pageIndex;
                    }
                    for (int index = 0; index < count; index++) {
                        PageSize pageSize = ViewerFragment.sharedState.pages.get(index);
                        // Each copied page starts unselected.
                        pageSize.selected = false;
                        fragment.cachedItems.add(pageSize);
                    }
                    fragment.thumbnailList.setAdapter(new SectionAdapter(fragment, fragment.getActivity(), fragment.cachedItems));
                    String editionId = fragment.magazineId;
                    Database bookmarkDatabase = Database.getInstance(fragment.getActivity());
                    String selection = "_media_id = \"\" AND _edition_id = ?";
                    bookmarkDatabase.getClass();
                    // Bookmarks for this edition are read from the bookmarkLibs table through the
                    // shared readable database, with the edition id passed as a bound argument.
                    Cursor query = Database.readDb.query("bookmarkLibs", (String[]) null, selection, new String[]{String.valueOf(editionId)}, (String) null, (String) null, (String) null);
                    if (query != null) {
                        // With zero rows the cursor is closed and list stays null, so no bookmarks
                        // are appended.
                        if (query.getCount() == 0) {
                            query.close();
                        } else {
                            query.moveToFirst();
                            ArrayList rows = new ArrayList();
                            while (!query.isAfterLast()) {
                                Tag bookmarkEntry = new Tag();
                                // Each row becomes a Tag: _id into kind, _edition_id into value
                                // and _page_no into order; a non-numeric id or page number throws
                                // NumberFormatException.
                                bookmarkEntry.kind = Integer.parseInt(ViewUtil.getStringColumn(query, "_id"));
                                ViewUtil.getStringColumn(query, "_media_id");
                                bookmarkEntry.value = ViewUtil.getStringColumn(query, "_edition_id");
                                bookmarkEntry.order = Integer.parseInt(ViewUtil.getStringColumn(query, "_page_no"));
                                rows.add(bookmarkEntry);
                                query.moveToNext();
                            }
                            query.close();
                            list = rows;
                        }
                    }
                    ArrayList bookmarks = fragment.bookmarkEntries;
                    if (list != null) {
                        // Rows are appended to the fragment's existing entries rather than
                        // replacing them.
                        bookmarks.addAll(list);
                    }
                    fragment.bookmarkList.setAdapter(new BookmarkAdapter(fragment, fragment.getActivity(), bookmarks));
                    return;
                }
                // Setting the count to 2 before queuing makes later runs for an unloaded product
                // skip this block.
                if (fragment.pendingCount.get() != 2) {
                    fragment.pendingCount.set(2);
                    // Walks pages from last to first, so pendingRequests holds them in reverse
                    // order, and pendingCallbacks gains one RequestInfo per page.
                    int position = ViewerFragment.sharedState.pages.size() - 1;
                    while (true) {
                        list = fragment.pendingRequests;
                        if (position >= 0) {
                            list.add(ViewerFragment.sharedState.pages.get(position));
                            String label = ViewerFragment.sharedState.pages.get(position).title;
                            int pageNumber = ViewerFragment.sharedState.pages.get(position).pageNumber;
                            RequestInfo requestInfo = new RequestInfo(20);
                            fragment.pendingCallbacks.add(requestInfo);
                            position--;
                        } else {
                            // Each thumbnail path is appended to this stored server root
                            // preference to form the string given to the download task.
                            String pendingId = PrefsStore.prefs.getString("ServerRootURL", "");
                            for (int j = 0; j < list.size(); j++) {
                                PageSize pendingPage = (PageSize) list.get(j);
                                // Pages without a thumbnail URL get no download.
                                if (pendingPage.thumbnailUrl != null) {
                                    String mediaId = pendingId + pendingPage.thumbnailUrl;
                                    Object loader = TileDownloadTask.loader;
                                    TileDownloadTask bitmapLoadTask = new TileDownloadTask(null, mediaId);
                                    BitmapLoadCallback bitmapLoadCallback = new BitmapLoadCallback(fragment, pendingPage);
                                    // The callback keeps its task and is registered as the task's
                                    // listener before the task is queued.
                                    bitmapLoadCallback.task = bitmapLoadTask;
                                    bitmapLoadTask.addListener(bitmapLoadCallback);
                                    TaskQueue.instance.add(bitmapLoadTask, 90);
                                }
                            }
                            // Cleared once every download has been queued.
                            fragment.viewDestroyed.set(false);
                            return;
                        }
                    }
                }
                // Reached only when the pending count was already 2, so nothing runs.
                break;
        }
    }
}
