/*
 * Runs one of many small UI, database and background jobs through a single Runnable, choosing the
 * job by the int kind fixed in the constructor and casting target to the type that job needs.
 * Callers post an instance to a Handler, a view's animation queue or an executor. The auto-scroll,
 * media seek, zoom tick and buffer polling kinds post the same instance again so they repeat until
 * a stop condition. The private helpers serve single kinds: swapLiveDataPending for 8,
 * getInvalidatedTableIds for 5 and refreshThumbnailAdapter for 28. A kind paired with a target of
 * the wrong type fails with ClassCastException only when run executes.
 */
package app.task;

import viewcompat.TransitionNames;
import androidx.core.view.ViewCompat;

import androidx.sqlite.db.SimpleSQLiteQuery;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import activity.ComponentActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.P0_2;
import drawer.ViewDragHelper;
import drawer.DrawerLayout;
import androidx.fragment.app.z_2;
import livedata.LiveData;
import viewpager.ViewPager;
import work.Worker;

import app.clip.view.ZoomModel;
import app.config.ScreenConfig;
import app.download.XmlSyncTask;
import app.model.ArticleListResult;
import app.model.Header;
import app.model.PageSize;
import app.sync.TaskCallback;
import app.sync.ViewerCallback;
import app.ui.TaskQueue;

import com.google.firebase.auth.internal.FederatedSignInActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralrorel.app.MediaPlayerService;

import actionbar.ActionMenuHost;
import actionbar.PanelCallbackHolder;

import signin.SignInState;

import drawer.DrawerEdgeState;
import drawer.DrawerLayoutParams;

import app.database.ObserverEntry;
import app.database.DatabaseConnection;
import app.database.RoomDatabaseHolder;

import sqlite.SqliteBinder;

import collection.ObserverIterator;

import messaging.IntentRequest;
import messaging.ThreadFlagHolder;

import drawable.AnimatedDrawableContainer;

import androidx.work.ListenableWorker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;

import jp.belralin.dxviewer.views.AboutAppActivity;
import jp.belralin.dxviewer.views.HelpLibraryActivity;
import jp.belralin.dxviewer.views.IndexActivity;
import jp.belralin.dxviewer.views.IndexListAdapter;
import jp.belralin.dxviewer.views.SearchItemClickListener;
import jp.belralin.dxviewer.views.SettingActivity;
import jp.belralin.dxviewer.views.SettingClickListener;
import jp.belralin.dxviewer.views.SpringScroller;
import jp.belralin.dxviewer.views.ThumbnailActivity;
import jp.belralin.dxviewer.views.ThumbnailClickListener;
import jp.belralin.dxviewer.views.ThumbnailHorizontalListView;
import jp.belralin.dxviewer.views.ThumbnailScrollListener;
import jp.belralin.dxviewer.views.ThumbnailView;
import jp.belralin.dxviewer.views.ViewerZoomController;
import jp.belralin.dxviewer.views.DoubleTapView;
import jp.belralin.dxviewer.views.PlayerClickListener;
import jp.belralin.dxviewer.views.VideoControllerView;

public final class ProgressRunnable implements Runnable {
    /**
     * Picks the branch in run and toString; kinds 0 to 28 have their own branches and any other
     * value falls to the default ThumbnailView branch.
     */
    public final int kind;
    /**
     * Shared by every kind but cast differently in each branch, so it must match the kind given at
     * construction.
     */
    public final Object target;

    public ProgressRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Reads the pending value and resets the slot to NOT_SET inside one mDataLock section, so a
     * value posted concurrently either lands before the read or opens a new pending slot instead
     * of being wiped between read and reset; setValue runs after the lock is released, so
     * observers are never called while mDataLock is held.
     */
    private final void swapLiveDataPending() {
        Object objA;
        synchronized (((LiveData) this.target).mDataLock) {
            objA = ((LiveData) this.target).mPendingData;
            ((LiveData) this.target).mPendingData = LiveData.NOT_SET;
        }
        ((LiveData) this.target).setValue(objA);
    }

    /**
     * The check and the transition to loadState 2 happen under the loadState monitor, so two calls
     * racing on a loaded list rebuild and attach the adapter only once; while loadState stays 2,
     * or before items exist, the call does nothing and the updating flag is left alone.
     */
    private final void refreshThumbnailAdapter() {
        ThumbnailHorizontalListView thumbnailHorizontalListView = (ThumbnailHorizontalListView) this.target;
        synchronized (thumbnailHorizontalListView.loadState) {
            if (thumbnailHorizontalListView.magazine != null && thumbnailHorizontalListView.loadState.get() != 2) {
                thumbnailHorizontalListView.loadState.set(2);
                thumbnailHorizontalListView.rebuildItems();
                thumbnailHorizontalListView.setAdapter(thumbnailHorizontalListView.adapter);
                thumbnailHorizontalListView.cancelled.set(false);
            }
        }
    }

    /**
     * Collects column 0 of every row marked invalidated = 1, closing the cursor in finally even if
     * iteration throws; the cleanup statement runs only when something was found, so rows with ids
     * 3 and 7 give {3, 7} plus one update, while no rows give an empty set and no write. Kind 5
     * calls this while holding the close lock, inside a transaction when write-ahead logging is
     * on.
     */
    public HashSet getInvalidatedTableIds() {
        HashSet hashSet = new HashSet();
        Cursor cursor = ((RoomDatabaseHolder) this.target).database.query(new SimpleSQLiteQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
        try {
            while (cursor.moveToNext()) {
                hashSet.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        if (!hashSet.isEmpty()) {
            ((RoomDatabaseHolder) this.target).cleanupStatement.executeUpdateDelete();
        }
        return hashSet;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Set setInvalidatedTableIds;
        // Shared by two branches: kind 3 stores the drawer's target left edge here, and kind 23
        // uses it as the loop index, which is why it must start at 0.
        int i = 0;
        switch (this.kind) {
            case 0:
                // One frame of list auto-scrolling; while animating stays true, each frame posts
                // this same instance for the next one.
                ListAutoScroller scroller = (ListAutoScroller) this.target;
                if (scroller.animating) {
                    // A pending reset restarts the ramp at the current time; stopTime -1 means no
                    // stop has been requested, so the ramp-down check below cannot end the loop
                    // yet.
                    if (scroller.needsReset) {
                        scroller.needsReset = false;
                        AppConstants ramp = scroller.rampScroller;
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        ramp.startTime = now;
                        ramp.stopTime = -1L;
                        ramp.deltaTime = now;
                        ramp.stopValue = 0.5f;
                    }
                    AppConstants currentScroller = scroller.rampScroller;
                    // Frames continue while no stop is set, or until rampDownDuration has passed
                    // after the stop time; after that, animating is cleared and the chain of posts
                    // ends.
                    if (currentScroller.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= currentScroller.stopTime + currentScroller.rampDownDuration) {
                        if (!scroller.shouldAnimate()) {
                            scroller.animating = false;
                            return;
                        }
                        // Before the first scroll, one synthetic ACTION_CANCEL (action 3) goes to
                        // the target view so it gives up the gesture in progress instead of
                        // reacting to content moving under the finger.
                        if (scroller.needsCancel) {
                            scroller.needsCancel = false;
                            View view = scroller.target;
                            long uptime = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            view.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        AppConstants ramp = scroller.rampScroller;
                        // deltaTime 0 means the ramp was never started, so no elapsed time can be
                        // measured.
                        if (ramp.deltaTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        float value = ramp.getValueAt(now);
                        long elapsed = now - ramp.deltaTime;
                        ramp.deltaTime = now;
                        // The factor 4v − 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5;
                        // with 16 ms elapsed and velocityY 2, v = 0.5 gives 32 px and v = 0.25
                        // gives 16 × 0.75 × 2 = 24 px, truncated toward zero by the int cast.
                        int deltaY = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * ramp.velocityY);
                        androidx.core.widget.ListViewCompat.scrollListBy(scroller.listView, deltaY);
                        WeakHashMap weakHashMap = TransitionNames.viewMap;
                        // Posting the same instance keeps kind and target, so the next frame comes
                        // back into this branch.
                        ViewCompat.postOnAnimation(scroller.target, this);
                        return;
                    }
                    scroller.animating = false;
                    return;
                }
                return;
            case 1:
                SignInState signInState = FederatedSignInActivity.c;
                FederatedSignInActivity federatedSignInActivity = (FederatedSignInActivity) this.target;
                federatedSignInActivity.c();
                FederatedSignInActivity.e = null;
                return;
            case 2:
                ((Runnable) this.target).run();
                return;
            case 3:
                // Slides a closed drawer partway out so its edge shows, closing the opposite
                // drawer and cancelling touches on the layout's children.
                DrawerEdgeState drawerEdgeState = (DrawerEdgeState) this.target;
                int width = drawerEdgeState.dragHelper.edgeSize;
                boolean leftEdge = drawerEdgeState.gravity == 3;
                DrawerLayout drawerLayout = drawerEdgeState.drawerLayout;
                // Gravity 3 is LEFT and 5 is RIGHT, so leftEdge chooses which drawer to move and
                // which side the peek offset is measured from.
                View drawer = leftEdge ? drawerLayout.findDrawerWithGravity(3) : drawerLayout.findDrawerWithGravity(5);
                if (leftEdge) {
                    // The left drawer's left edge goes to -width + edgeSize, so edgeSize pixels
                    // show: a 300 px drawer with a 20 px edge gives -280; the right drawer goes to
                    // layout width minus edgeSize, e.g. 1080 - 20 = 1060.
                    i = (drawer != null ? -drawer.getWidth() : 0) + width;
                } else {
                    i = drawerLayout.getWidth() - width;
                }
                if (drawer == null) {
                    return;
                }
                // Slides only when the drawer is still less open than the peek position, so an
                // already peeking or open drawer is left alone; any lock mode other than 0
                // (unlocked) also stops it.
                if ((leftEdge && drawer.getLeft() < i) || (!leftEdge && drawer.getLeft() > i)) {
                    if (drawerLayout.getDrawerLockMode(drawer) != 0) {
                        return;
                    }
                    DrawerLayoutParams drawerLayoutParams = (DrawerLayoutParams) drawer.getLayoutParams();
                    drawerEdgeState.dragHelper.smoothSlideViewTo(drawer, i, drawer.getTop());
                    drawerLayoutParams.isPeeking = true;
                    drawerLayout.invalidate();
                    // Closes the drawer on the other side so the two are never out together.
                    View otherDrawer = drawerLayout.findDrawerWithGravity(drawerEdgeState.gravity == 3 ? 5 : 3);
                    if (otherDrawer != null) {
                        drawerLayout.closeDrawer(otherDrawer);
                    }
                    // The cancel goes to every child only once; mChildrenCanceledTouch stays true
                    // so later peeks don't send it again.
                    if (!drawerLayout.mChildrenCanceledTouch) {
                        long uptime = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptime, uptime, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        int childCount = drawerLayout.getChildCount();
                        for (int childIndex = 0; childIndex < childCount; childIndex++) {
                            drawerLayout.getChildAt(childIndex).dispatchTouchEvent(cancelEvent);
                        }
                        cancelEvent.recycle();
                        drawerLayout.mChildrenCanceledTouch = true;
                        return;
                    }
                    return;
                }
                return;
            case 4:
                ((ThreadLocal) ((ThreadFlagHolder) this.target).threadFlag).set(Boolean.TRUE);
                return;
            case 5:
                // Despite the variable name, this is the read side of closeLock; holding it for
                // the whole check makes any code taking the write side wait until the check ends,
                // and every early return below still unlocks in finally.
                Lock lockWriteLock = ((RoomDatabaseHolder) this.target).database.closeLock.readLock();
                setInvalidatedTableIds = null;
                try {
                    lockWriteLock.lock();
                    if (!((RoomDatabaseHolder) this.target).ensureInitialized()) {
                        return;
                    }
                    // compareAndSet consumes the refresh request, so when several of these runs
                    // are queued only one does the work; the rest return here.
                    if (!((RoomDatabaseHolder) this.target).pendingRefresh.compareAndSet(true, false)) {
                        return;
                    }
                    // A connection already inside a transaction is left alone, and the request
                    // stays consumed.
                    if (((SQLiteDatabase) ((RoomDatabaseHolder) this.target).database.openHelper.getWritableDatabase().delegate).inTransaction()) {
                        return;
                    }
                    DatabaseConnection myWritableDatabase = ((RoomDatabaseHolder) this.target).database;
                    // With write-ahead logging, reading the invalidated ids and running the
                    // cleanup update share one non-exclusive transaction, so both commit together
                    // or not at all.
                    if (myWritableDatabase.writeAheadLoggingEnabled) {
                        SqliteBinder connection = myWritableDatabase.openHelper.getWritableDatabase();
                        connection.beginTransactionNonExclusive();
                        try {
                            setInvalidatedTableIds = getInvalidatedTableIds();
                            connection.setTransactionSuccessful();
                        } finally {
                            connection.endTransaction();
                        }
                    } else {
                        setInvalidatedTableIds = getInvalidatedTableIds();
                    }
                } catch (IllegalStateException | SQLiteException e) {
                    // a failed check leaves the ids read so far, if any
                } finally {
                    lockWriteLock.unlock();
                }
                // Observers are consulted only when at least one table id came back; a null set
                // means a bail-out or a caught exception.
                if (setInvalidatedTableIds != null && !setInvalidatedTableIds.isEmpty()) {
                    synchronized (((RoomDatabaseHolder) this.target).observerMap) {
                        ObserverIterator iterator = (ObserverIterator) ((RoomDatabaseHolder) this.target).observerMap.iterator();
                        if (iterator.hasNext()) {
                            ((ObserverEntry) ((Map.Entry) iterator.next()).getValue()).getClass();
                            throw null;
                        }
                    }
                }
                return;
            case 6:
                try {
                    // Only the IllegalStateException with exactly the after-onSaveInstanceState
                    // message is swallowed; any other state error is rethrown to the caller.
                    ComponentActivity.access$001((z_2) this.target);
                    return;
                } catch (IllegalStateException e) {
                    if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    } else {
                        throw e;
                    }
                }
            case 7:
                ((ViewDragHelper) this.target).setDragState(0);
                return;
            case 8:
                swapLiveDataPending();
                return;
            case 9:
                // Refreshes the seek position and posts this same instance again after 1000 ms;
                // nothing in this branch ends the repetition.
                MediaPlayer mediaPlayer = MediaPlayerService.mediaPlayer;
                MediaPlayerService mediaPlayerService = (MediaPlayerService) this.target;
                mediaPlayerService.updateSeekProgress();
                mediaPlayerService.handler.postDelayed(this, 1000L);
                return;
            case 10:
                ActionMenuHost actionMenuHost = (ActionMenuHost) this.target;
                Menu menuP = actionMenuHost.getMenu();
                // Only a MenuBuilder supports pausing item-change dispatch; for any other Menu the
                // rebuild runs without batching.
                MenuBuilder menuBuilder = menuP instanceof MenuBuilder ? (MenuBuilder) menuP : null;
                if (menuBuilder != null) {
                    // Item-change callbacks are held back while the menu is cleared and refilled,
                    // and finally resumes them even if a callback throws.
                    menuBuilder.stopDispatchingItemsChanged();
                }
                try {
                    menuP.clear();
                    PanelCallbackHolder windowCallback = actionMenuHost.windowCallback;
                    // If either panel callback declines, the menu is cleared again so a half-built
                    // menu is never shown.
                    if (!windowCallback.wrapped.onCreatePanelMenu(0, menuP) || !windowCallback.onPreparePanel(0, null, menuP)) {
                        menuP.clear();
                    }
                    return;
                } finally {
                    if (menuBuilder != null) {
                        menuBuilder.startDispatchingItemsChanged();
                    }
                }
            case 11:
                ViewPager viewPager = (ViewPager) this.target;
                // Scroll state 0 is idle; populate then lays out the pages around the current
                // item.
                viewPager.setScrollState(0);
                viewPager.populate();
                return;
            case 12:
                AnimatedDrawableContainer drawableContainer = (AnimatedDrawableContainer) this.target;
                // Advances the drawable's animation, then invalidateSelf requests a redraw so the
                // new frame is drawn.
                drawableContainer.animate(true);
                drawableContainer.invalidateSelf();
                return;
            case 13:
                Worker worker = (Worker) this.target;
                // Every Throwable from doWork, Errors included, goes to the future through
                // setException instead of escaping to the thread that runs this.
                try {
                    ListenableWorker.Result result = worker.doWork();
                    worker.mFuture.set(result);
                    return;
                } catch (Throwable th3) {
                    worker.mFuture.setException(th3);
                    return;
                }
            case 14:
                long jUptimeMillis3 = SystemClock.uptimeMillis();
                ZoomModel zoomModel = (ZoomModel) this.target;
                // A zoom animation tick; the next tick is posted 20 ms minus the time this tick
                // took, e.g. a 3 ms tick posts the next after 17 ms, and a tick longer than 20 ms
                // gives a negative delay, which posts it as soon as possible.
                boolean zAdvance = zoomModel.horizontalScroller.advance(jUptimeMillis3);
                ProgressRunnable progressRunnable = zoomModel.tickRunnable;
                // While the horizontal scroller still advances, the tick ends here after
                // reposting, without stepping the vertical scroller or copying positions.
                if (zAdvance) {
                    long jUptimeMillis4 = SystemClock.uptimeMillis();
                    zoomModel.handler.postDelayed(progressRunnable, 20 - (jUptimeMillis4 - jUptimeMillis3));
                    return;
                }
                SpringScroller scroller4 = zoomModel.verticalScroller;
                // If the vertical scroller advances, the tick ends with no position copy and no
                // repost.
                if (scroller4.advance(jUptimeMillis3)) {
                    return;
                }
                SpringScroller scroller3 = zoomModel.horizontalScroller;
                // Both scrollers must be settled to stop; otherwise positions are copied, the
                // frame listener is told, and another tick is posted.
                boolean settled = scroller3.isSettled() && scroller4.isSettled();
                zoomModel.offsetX = (float) scroller3.position;
                zoomModel.offsetY = (float) scroller4.position;
                ZoomModel.frameListener.onFrame(jUptimeMillis3);
                if (settled) {
                    return;
                }
                long jUptimeMillis5 = SystemClock.uptimeMillis();
                zoomModel.handler.postDelayed(progressRunnable, 20 - (jUptimeMillis5 - jUptimeMillis3));
                return;
            case 15:
                IntentRequest intentRequest = (IntentRequest) this.target;
                int length = String.valueOf(intentRequest.intent.getAction()).length() + 61;
                new StringBuilder(length);
                // Completes the waiting task with a null result.
                intentRequest.taskSource.trySetResult(null);
                return;
            case 16:
                FirebaseInstanceId firebaseInstanceId = (FirebaseInstanceId) this.target;
                if (firebaseInstanceId.h.c()) {
                    firebaseInstanceId.k();
                    return;
                }
                return;
            case 17:
                AboutAppActivity aboutAppActivity = (AboutAppActivity) this.target;
                ((ImageView) aboutAppActivity.findViewById(2131362208)).setImageResource(ScreenConfig.useAlternateImages ? 2131230822 : 2131230812);
                ((ImageView) aboutAppActivity.findViewById(2131362210)).setImageResource(ScreenConfig.useAlternateImages ? 2131230823 : 2131230813);
                ((ImageView) aboutAppActivity.findViewById(2131362211)).setImageResource(ScreenConfig.useAlternateImages ? 2131230824 : 2131230814);
                ((ImageView) aboutAppActivity.findViewById(2131362212)).setImageResource(ScreenConfig.useAlternateImages ? 2131230825 : 2131230815);
                ((ImageView) aboutAppActivity.findViewById(2131362213)).setImageResource(ScreenConfig.useAlternateImages ? 2131230826 : 2131230816);
                ((ImageView) aboutAppActivity.findViewById(2131362214)).setImageResource(ScreenConfig.useAlternateImages ? 2131230827 : 2131230817);
                ((ImageView) aboutAppActivity.findViewById(2131362215)).setImageResource(ScreenConfig.useAlternateImages ? 2131230828 : 2131230818);
                ((ImageView) aboutAppActivity.findViewById(2131362216)).setImageResource(ScreenConfig.useAlternateImages ? 2131230829 : 2131230819);
                ((ImageView) aboutAppActivity.findViewById(2131362217)).setImageResource(ScreenConfig.useAlternateImages ? 2131230830 : 2131230820);
                ((ImageView) aboutAppActivity.findViewById(2131362209)).setImageResource(ScreenConfig.useAlternateImages ? 2131230831 : 2131230821);
                return;
            case 18:
                DoubleTapView doubleTapView = (DoubleTapView) this.target;
                // Toggles the blink state once per run while lastTime is less than 1000 ms after
                // startTime; after that the view keeps its current blinkOn value. postInvalidate
                // is used because it is allowed from any thread.
                long pressDuration = doubleTapView.upTime - doubleTapView.downTime;
                if (pressDuration < 1000) {
                    if (doubleTapView.pending) {
                        doubleTapView.pending = false;
                        doubleTapView.postInvalidate();
                        return;
                    } else {
                        doubleTapView.pending = true;
                        doubleTapView.postInvalidate();
                        return;
                    }
                }
                return;
            case 19:
                VideoControllerView videoControllerView = ((PlayerClickListener) this.target).player;
                // Leaving full screen restores the saved video layout params, puts back the footer
                // margin and shows the footer (visibility 0), and drops pending handler messages 2
                // and 3.
                if (videoControllerView.fullScreen) {
                    videoControllerView.fullScreen = false;
                    videoControllerView.videoView.setLayoutParams(videoControllerView.videoParams);
                    videoControllerView.controlsParams.bottomMargin = videoControllerView.context.getResources().getDimensionPixelSize(2131165556);
                    videoControllerView.controlsLayout.setLayoutParams(videoControllerView.controlsParams);
                    videoControllerView.controlsLayout.setVisibility(View.VISIBLE);
                    Handler handler = videoControllerView.handler;
                    handler.removeMessages(2);
                    handler.removeMessages(3);
                    return;
                }
                // Entering full screen stretches the video to MATCH_PARENT (-1) in both directions
                // and hides the footer with GONE (8) and a zero margin.
                videoControllerView.fullScreen = true;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                videoControllerView.videoView.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams2 = videoControllerView.controlsParams;
                layoutParams2.bottomMargin = 0;
                videoControllerView.controlsLayout.setLayoutParams(layoutParams2);
                videoControllerView.controlsLayout.setVisibility(View.GONE);
                return;
            case 20:
                // Polls only while sVisible is false, reposting itself every 500 ms; once sVisible
                // is true the chain stops.
                if (!VideoControllerView.sVisible) {
                    VideoControllerView videoControllerView2 = (VideoControllerView) this.target;
                    videoControllerView2.bufferPercent = videoControllerView2.videoView.getBufferPercentage();
                    videoControllerView2.durationText.setText(videoControllerView2.formatTime(videoControllerView2.getDuration()));
                    // Multiplies before dividing so small percentages survive integer math: 40% of
                    // a 200000 ms duration gives 8000000 / 100 = 80000.
                    videoControllerView2.seekBar.setSecondaryProgress((videoControllerView2.bufferPercent * videoControllerView2.getDuration()) / 100);
                    videoControllerView2.handler.postDelayed(this, 500L);
                    return;
                }
                return;
            case 21:
                long jUptimeMillis6 = SystemClock.uptimeMillis();
                ViewerZoomController net = (ViewerZoomController) this.target;
                // Same tick scheme as kind 14 but for ViewerZoomController: a roughly 20 ms repost
                // while the horizontal scroller advances, and otherwise a position copy and frame
                // callback until both scrollers settle.
                boolean zAdvance2 = net.scrollerX.advance(jUptimeMillis6);
                ProgressRunnable progressRunnable2 = net.updateRunnable;
                if (zAdvance2) {
                    long jUptimeMillis7 = SystemClock.uptimeMillis();
                    net.handler.postDelayed(progressRunnable2, 20 - (jUptimeMillis7 - jUptimeMillis6));
                    return;
                }
                SpringScroller scroller6 = net.scrollerY;
                if (scroller6.advance(jUptimeMillis6)) {
                    return;
                }
                SpringScroller scroller5 = net.scrollerX;
                boolean settled2 = scroller5.isSettled() && scroller6.isSettled();
                net.panX = scroller5.position;
                net.panY = scroller6.position;
                ViewerZoomController.viewerView.postRedraw(jUptimeMillis6);
                if (settled2) {
                    return;
                }
                long jUptimeMillis8 = SystemClock.uptimeMillis();
                net.handler.postDelayed(progressRunnable2, 20 - (jUptimeMillis8 - jUptimeMillis6));
                return;
            case 22:
                HelpLibraryActivity helpLibraryActivity = (HelpLibraryActivity) this.target;
                ((ImageView) helpLibraryActivity.findViewById(2131362208)).setImageResource(ScreenConfig.useAlternateImages ? 2131231342 : 2131231328);
                ((ImageView) helpLibraryActivity.findViewById(2131362210)).setImageResource(ScreenConfig.useAlternateImages ? 2131231343 : 2131231329);
                ((ImageView) helpLibraryActivity.findViewById(2131362211)).setImageResource(ScreenConfig.useAlternateImages ? 2131231344 : 2131231330);
                ((ImageView) helpLibraryActivity.findViewById(2131362212)).setImageResource(ScreenConfig.useAlternateImages ? 2131231345 : 2131231331);
                ((ImageView) helpLibraryActivity.findViewById(2131362213)).setImageResource(ScreenConfig.useAlternateImages ? 2131231346 : 2131231332);
                ((ImageView) helpLibraryActivity.findViewById(2131362214)).setImageResource(ScreenConfig.useAlternateImages ? 2131231347 : 2131231333);
                ((ImageView) helpLibraryActivity.findViewById(2131362215)).setImageResource(ScreenConfig.useAlternateImages ? 2131231348 : 2131231334);
                ((ImageView) helpLibraryActivity.findViewById(2131362216)).setImageResource(ScreenConfig.useAlternateImages ? 2131231349 : 2131231335);
                ((ImageView) helpLibraryActivity.findViewById(2131362217)).setImageResource(ScreenConfig.useAlternateImages ? 2131231350 : 2131231336);
                ((ImageView) helpLibraryActivity.findViewById(2131362209)).setImageResource(ScreenConfig.useAlternateImages ? 2131231351 : 2131231337);
                return;
            case 23:
                // Rebuilds the index list: one header per run of equal non-blank labels, carrying
                // the 1-based position of the run's first entry, plus the matching title in a
                // parallel list.
                P0_2 searchTask = (P0_2) this.target;
                ArrayList oldHeaders = (ArrayList) searchTask.e;
                if (oldHeaders != null) {
                    oldHeaders.clear();
                }
                ArrayList headers = new ArrayList();
                ArrayList titles = (ArrayList) searchTask.f;
                titles.clear();
                if (((ArticleListResult) searchTask.d) != null) {
                    String label = "";
                    int position = 0;
                    while (i < ((ArticleListResult) searchTask.d).pages.size()) {
                        PageSize toc = (PageSize) ((ArticleListResult) searchTask.d).pages.get(i);
                        String email;
                        // Null entries, null labels and empty or whitespace-only labels still
                        // advance position but never create a header, and they leave label
                        // unchanged.
                        if (toc == null || (email = toc.email) == null || email.equals("") || toc.email.trim().length() == 0) {
                            position++;
                        } else {
                            position++;
                            String item = toc.email;
                            // a header is added only where the label changes
                            if (item.length() > 0 && label.compareTo(item) != 0) {
                                // Because label keeps the last non-blank value, labels A, A, B
                                // give headers ("1", A) and ("3", B), and A, blank, A gives only
                                // ("1", A).
                                headers.add(new Header(String.valueOf(position), item));
                                titles.add(new String(toc.title));
                            }
                            label = item;
                        }
                        i++;
                    }
                }
                // An empty result still shows one row: a header with no position and text from a
                // string resource.
                if (headers.size() == 0) {
                    headers.add(new Header(null, ((IndexActivity) searchTask.a).getApplicationContext().getString(2131886749)));
                }
                searchTask.e = headers;
                searchTask.b = new IndexListAdapter((IndexActivity) searchTask.a, (ArrayList) searchTask.e);
                // The ListView is looked up only when not cached yet; later calls reuse the stored
                // view.
                if (((ListView) searchTask.g) == null) {
                    Object activityRef = searchTask.a;
                    searchTask.g = (ListView) ((IndexActivity) activityRef).findViewById(2131363119);
                }
                ((ListView) searchTask.g).setAdapter((IndexListAdapter) searchTask.b);
                if (((ListView) searchTask.g) == null) {
                    Object activityRef2 = searchTask.a;
                    searchTask.g = (ListView) ((IndexActivity) activityRef2).findViewById(2131363119);
                }
                ((ListView) searchTask.g).setOnItemClickListener(new SearchItemClickListener(searchTask));
                return;
            case 24:
                // Visibility 0 shows the overlay; kind 25 hides it with 4 (INVISIBLE), reaching
                // the listener through the callback's target.
                SettingActivity.setOverlayVisibility(((SettingClickListener) this.target).activity, 0);
                return;
            case 25:
                SettingActivity.setOverlayVisibility(((SettingClickListener) ((TaskCallback) this.target).target).activity, 4);
                return;
            case 26:
                SettingActivity.setOverlayVisibility(((SettingClickListener) this.target).activity, 0);
                return;
            case 27:
                try {
                    // Blocks the executing thread for one second before setup; an interrupt is
                    // only printed, and setup continues.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ThumbnailActivity thumbnailActivity = (ThumbnailActivity) this.target;
                ThumbnailView thumbnailView = thumbnailActivity.thumbnailView;
                String magazineId = thumbnailActivity.magazineId;
                String pageId = thumbnailActivity.pageId;
                int orientation = thumbnailActivity.getResources().getConfiguration().orientation;
                if (thumbnailView.activity == null) {
                    thumbnailView.activity = thumbnailActivity;
                }
                // The view is reset for a new load: filter cleared, loading set, and ids copied
                // from the activity before the sync task is queued.
                thumbnailView.magazineId = magazineId;
                thumbnailView.selectedKey = pageId;
                thumbnailView.currentDate = "";
                thumbnailView.showDateHeader = true;
                XmlSyncTask xmlSyncTask = new XmlSyncTask(thumbnailView.magazineId);
                // The callback and the task point at each other, so the task's result comes back
                // to this ThumbnailView through the callback.
                ViewerCallback viewerCallback = new ViewerCallback(thumbnailView, 4);
                viewerCallback.request = xmlSyncTask;
                xmlSyncTask.addListener(viewerCallback);
                TaskQueue taskQueue = TaskQueue.instance;
                taskQueue.add(xmlSyncTask, 100);
                if (thumbnailActivity.thumbnailView != null) {
                    // Installs the scroll listener, turns the scrolling cache off, and connects
                    // both buttons to ThumbnailClickListener with modes 0 and 1.
                    thumbnailActivity.thumbnailView.setOnScrollListener(new ThumbnailScrollListener(thumbnailActivity));
                    thumbnailActivity.thumbnailView.setScrollingCacheEnabled(false);
                    thumbnailActivity.backButton.setOnClickListener(new ThumbnailClickListener(thumbnailActivity, 0));
                    thumbnailActivity.bottomBar.setOnClickListener(new ThumbnailClickListener(thumbnailActivity, 1));
                    return;
                }
                return;
            case 28:
                refreshThumbnailAdapter();
                return;
            default:
                ThumbnailView thumbnailView2 = (ThumbnailView) this.target;
                thumbnailView2.getFirstVisiblePosition();
                thumbnailView2.getLastVisiblePosition();
                thumbnailView2.getClass();
                return;
        }
    }

    @Override
    public String toString() {
        // Kind 2 only wraps another Runnable, so its text comes from the wrapped task; every other
        // kind uses the default Object text.
        switch (this.kind) {
            case 2:
                return ((Runnable) this.target).toString();
            default:
                return super.toString();
        }
    }
}
