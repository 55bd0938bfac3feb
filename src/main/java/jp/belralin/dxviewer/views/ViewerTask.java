/*
 * Runnable that performs one viewer action chosen by an integer code, posted against a ViewerView
 * whose fields it reads and writes directly. run() sends the code to a private step or an inline
 * block. The largest step, initViewer, builds every page, groups pages into wide and regular
 * spreads, restores the last position and moves the view state to an init-complete state. Most
 * state-changing steps hold viewer.mLock so they don't interleave with other tasks touching
 * mViewState or the page arrays. Later steps depend on earlier ones: page switching uses the
 * mPages and mSpreads that initViewer created, and updateState only preloads once init is
 * complete.
 */
package jp.belralin.dxviewer.views;

import android.app.AlertDialog;
import android.content.Intent;

import app.listener.FunctionListener;
import callbacks.HighlightCallbacks;
import callback.ZoomListener;
import app.config.ScreenConfig;
import app.download.ArticleDownloader;
import events.EventBus;
import app.model.ActivityEvent;
import app.model.PageSize;
import prefs.PrefsStore;
import app.ui.TaskQueue;
import app.viewer.ViewerFragment;

import java.util.ArrayList;
import java.util.Objects;

public final class ViewerTask implements Runnable {
    public final ViewerView viewer;
    /**
     * Code selecting which branch run() executes; it is fixed at construction, so each posted task
     * performs exactly one action.
     */
    public final int action;

    public ViewerTask(ViewerView viewerview, int actionId)
    {
        action = actionId;
        viewer = viewerview;
    }

    private void initViewer()
    {
        // Only the two image-init states build the pages here; any other state is handed to
        // ViewerView.showPageLoadError and this method ends.
        if (viewer.mViewState != ViewerState.STATE_INIT_IMAGE_NOT_HAVE_INTERNET_PFODUCTXML
                && viewer.mViewState != ViewerState.STATE_INIT_IMAGE_WITH_INTERNET_PRODUCTXML)
        {
            ViewerView.showPageLoadError(viewer);
            return;
        }
        // A viewer destroyed before this task ran is left alone rather than rebuilt.
        if (viewer.mIsDestroyed)
            return;
        viewer.mHighlightHelper = new ViewerGestureHandler(viewer.mActivity, viewer);
        viewer.mZoomController = new ViewerZoomController(viewer, viewer);
        // The scale bounds are static on ViewerZoomController, so copying them here sets the
        // limits for every zoom controller, not just this one.
        ViewerZoomController.defaultZoom = viewer.mFragment.minScale;
        ViewerZoomController.maxZoom = viewer.mFragment.maxScale;
        // The gesture handler and the view share one zoom controller instance.
        viewer.mHighlightHelper.zoomController = viewer.mZoomController;
        viewer.applyZoomState();
        viewer.mPages = new SinglePageView[viewer.mCurrentPageList.pages.size()];
        viewer.tileStates = new int[viewer.mCurrentPageList.pages.size()][][];
        // Keeps the unmodified root URL; each iteration starts from it or from the previous
        // iteration's value and writes the per-page result back into viewer.mServerRootUrl.
        String originalUrl = viewer.mServerRootUrl;
        for (int i = 0; i < viewer.mCurrentPageList.pages.size(); i++)
        {
            PageSize pagesize = viewer.mCurrentPageList.pages.get(i);
            // While syncing, a page whose locale matches the primary style gets S01 replaced with
            // S02 in the root URL; any other page goes back to the original URL.
            if (ScreenConfig.isSyncing && pagesize.locale.equals(ScreenConfig.primaryStyle.locale))
                viewer.mServerRootUrl = viewer.mServerRootUrl.replace("S01", "S02");
            else
                viewer.mServerRootUrl = originalUrl;
            // Offline, the first two pages swap the language codes in opposite directions (page 0
            // takes code 0, page 1 takes code 1) on top of the syncing result, and later pages
            // reset to the original URL.
            if (ScreenConfig.isOffline)
                if (i == 0)
                    viewer.mServerRootUrl = viewer.mServerRootUrl.replace(ScreenConfig.languageCodes[1], ScreenConfig.languageCodes[0]);
                else
                if (i == 1)
                    viewer.mServerRootUrl = viewer.mServerRootUrl.replace(ScreenConfig.languageCodes[0], ScreenConfig.languageCodes[1]);
                else
                    viewer.mServerRootUrl = originalUrl;
            // Each page receives the root URL computed for it in this iteration.
            viewer.mPages[i] = new SinglePageView(viewer.mServerRootUrl, pagesize, viewer.mPageSet, i, viewer.mMagazineId, viewer, viewer, viewer.mCurrentPageList.pageWidth, viewer.mCurrentPageList.pageHeight, viewer);
            viewer.mPages[i].getClass();
            // Per-page flag arrays: slot 0 holds one int, slot 2 holds 16, and slot 1 is left
            // null.
            viewer.tileStates[i] = new int[3][];
            viewer.tileStates[i][0] = new int[1];
            viewer.tileStates[i][2] = new int[16];
        }

        int spreadCount;
        if (viewer.mCurrentPageList.starred)
        {
            // With a starred list the first spread pairs the first page with the last one, and the
            // pages between are paired after it. Example n=6: 6/2 + 6%2 = 3 spreads: {0,5}, {1,2},
            // {3,4}.
            spreadCount = viewer.mCurrentPageList.pages.size() / 2 + viewer.mCurrentPageList.pages.size() % 2;
            viewer.mSpreadsWide = new DoublePageView[spreadCount];
            viewer.mSpreadsWide[0] = new DoublePageView(0);
            viewer.mSpreadsWide[0].leftPage = viewer.mPages[0];
            viewer.mSpreadsWide[0].rightPage = viewer.mPages[viewer.mCurrentPageList.pages.size() - 1];
        } else
        {
            // Without a star the first spread shows page 0 alone and later spreads pair from page
            // 1. Example n=6: 2+1+1 = 4 spreads: {0}, {1,2}, {3,4}, {5}.
            spreadCount = (viewer.mCurrentPageList.pages.size() - 1) / 2 + 1 + (viewer.mCurrentPageList.pages.size() - 1) % 2;
            viewer.mSpreadsWide = new DoublePageView[spreadCount];
            viewer.mSpreadsWide[0] = new DoublePageView(0);
            viewer.mSpreadsWide[0].leftPage = viewer.mPages[0];
        }
        // Spread k normally holds pages 2k-1 and 2k; the right page stays null when 2k runs past
        // the last page.
        for (int k = 1; k < spreadCount; k++)
        {
            viewer.mSpreadsWide[k] = new DoublePageView(k);
            // Archived lists swap the pair, so page 2k is on the left and 2k-1 on the right; a
            // final unpaired page still goes on the left.
            if (!viewer.mCurrentPageList.archived)
            {
                viewer.mSpreadsWide[k].leftPage = viewer.mPages[k * 2 - 1];
                if (k * 2 < viewer.mPages.length)
                    viewer.mSpreadsWide[k].rightPage = viewer.mPages[k * 2];
            } else
            if (k * 2 < viewer.mPages.length)
            {
                viewer.mSpreadsWide[k].leftPage = viewer.mPages[k * 2];
                viewer.mSpreadsWide[k].rightPage = viewer.mPages[k * 2 - 1];
            } else
            {
                viewer.mSpreadsWide[k].leftPage = viewer.mPages[k * 2 - 1];
            }
        }

        // Builds the ordered list for buildSpreads: every page in order, then a null placeholder
        // inserted at position 1, giving [p0, null, p1, ..., pn-1] with size n+1.
        ArrayList orderedPages = new ArrayList();
        boolean isStarred;
        if (viewer.mCurrentPageList.starred)
            isStarred = true;
        else
            isStarred = false;
        if (isStarred)
        {
            for (int i = 0; i < viewer.mCurrentPageList.pages.size(); i++)
                orderedPages.add(viewer.mPages[i]);

        } else
        {
            orderedPages.add(viewer.mPages[0]);
            for (int i = 1; i < viewer.mCurrentPageList.pages.size(); i++)
                orderedPages.add(viewer.mPages[i]);

        }
        if (viewer.mCurrentPageList.starred)
            isStarred = true;
        else
            isStarred = false;
        if (isStarred)
            orderedPages.add(1, null);
        else
            orderedPages.add(1, null);

        viewer.mFragment.getClass();
        // While the fragment is paused, a single spread is built by hand from the list instead of
        // calling buildSpreads.
        if (ViewerFragment.isPaused)
        {
            viewer.mSpreads = new DoublePageView[1];
            viewer.mSpreads[0] = new DoublePageView(0);
            // half is (size+1)/2, and only a half of 1 or 2 assigns pages. Example size 3 [p0,
            // null, p1]: half is 2, p0 goes right, then the null and p1 each overwrite left,
            // ending with left p1 and right p0.
            int half = (orderedPages.size() + 1) / 2;
            int index = 0;
            while (index < orderedPages.size()) 
            {
                if (half == 1 && viewer.mSpreads[0].leftPage == null)
                    viewer.mSpreads[0].leftPage = (SinglePageView)orderedPages.get(index);
                if (half == 2 && viewer.mSpreads[0].rightPage == null)
                    viewer.mSpreads[0].rightPage = (SinglePageView)orderedPages.get(index);
                else
                if (half == 2)
                    viewer.mSpreads[0].leftPage = (SinglePageView)orderedPages.get(index);
                index++;
            }
        } else
        {
            viewer.buildSpreads(orderedPages);
        }
        // Positioning and the first display run under the viewer lock, so other tasks see
        // mCurrentPage and the state together.
        synchronized (viewer.mLock)
        {
            viewer.restoreLastPosition();
            // An error dialog is shown only when the network checker reports a state other than 1
            // or 2 and the current page isn't ready; otherwise the page is displayed.
            if (viewer.networkMonitor.getNetworkType() != 2 && viewer.networkMonitor.getNetworkType() != 1 && !viewer.mCurrentPage.isReady())
            {
                viewer.showErrorDialog(viewer.mFragment.getActivity().getResources().getString(2131886750), viewer.mFragment.getActivity().getResources().getString(2131886767));
            }
            else
            {
                viewer.mShowControls = false;
                EventBus.getInstance().clear();
                viewer.mCurrentPage.invalidate();
                viewer.mCurrentPage.release();
                viewer.updateSpreadTitles();
                // Single-page mode saves progress and reports the page to the page listener as a
                // 1-based number with its label; spread mode reports the spread containing the
                // current page index instead.
                if (viewer.mIsSinglePage || viewer.mIsSinglePageMode)
                {
                    viewer.savePageProgress(viewer.mCurrentPage.getIndex());
                    if (viewer.mFragment.pageListener != null)
                        ((FunctionListener)viewer.mFragment.pageListener).noticePageCb(ScreenConfig.currentLanguage, viewer.mMagazineId, 1, String.valueOf(viewer.mCurrentPage.getIndex() + 1), viewer.getPageInfo(viewer.mCurrentPage.getIndex()).title, "", "", "", "", viewer.mFragment.isBookmarking);
                } else
                {
                    viewer.notifyPageChange(viewer.mSpreads[viewer.findSpreadIndex(viewer.mCurrentPage.getIndex())]);
                }
            }
        }
        // Touch handling, view size and zoom metrics are set only after the pages exist; the zoom
        // controller receives mViewRect right after updateViewSize runs.
        viewer.setOnTouchListener(viewer.mHighlightHelper);
        viewer.updateViewSize(viewer.getWidth(), viewer.getHeight());
        viewer.mZoomController.setPageMetrics(viewer.mViewRect);
        if (viewer.mCurrentPage != null && viewer.mCurrentPage.isReady())
            viewer.mFragment.postOnUiThread(false);
        if (!viewer.mFragment.isFirstRun)
        {
            viewer.mFragment.isFirstRun = false;
            viewer.updateMenuState();
        }
        // A pending settings message is handled 250 ms later through mCheckRunnable, only when
        // notices are enabled and allowed and the message is non-empty.
        if (viewer.mNoticeEnabled && viewer.mNoticeAllowed && viewer.mFragment.settings.message != null && !viewer.mFragment.settings.message.equals(""))
            viewer.mHandler.postDelayed(viewer.mCheckRunnable, 250L);
        // The complete state keeps the with-internet or without-internet flavour of the init
        // state, which updateState and awaitState test for.
        if (viewer.mViewState == ViewerState.STATE_INIT_IMAGE_NOT_HAVE_INTERNET_PFODUCTXML)
            viewer.mViewState = ViewerState.STATE_IMAGE_INIT_COMPLETE_NOT_HAVE_INTERNET_PRODUCTXML;
        else
            viewer.mViewState = ViewerState.STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML;
    }

    private void updateState()
    {
        // If mIsReady is set, this run only clears it and skips the work once.
        if (viewer.mIsReady)
        {
            viewer.mIsReady = false;
            return;
        }
        int i;
        synchronized (viewer.mLock)
        {
            Objects.toString(viewer.mViewState);
            Objects.toString(viewer.mViewState);
            boolean loading = viewer.mIsLoading;
            Objects.toString(viewer.mFullPageList);

            // For view-state ordinals 6 and 7, a product download starts unless one is already
            // loading or the full page list already exists.
            switch (viewer.mViewState.ordinal())
            {
            case 6: /* '\006' */
            case 7: /* '\007' */
                if (!viewer.mIsLoading && viewer.mFullPageList == null)
                    viewer.startProductDownload(false);
                break;
            default:
                break;
            }
            // Nearby pages are preloaded only once initViewer has reached a complete state,
            // because mPages is created there.
            if (viewer.mViewState == ViewerState.STATE_IMAGE_INIT_COMPLETE_NOT_HAVE_INTERNET_PRODUCTXML || viewer.mViewState == ViewerState.STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML)
            {
                for (i = 0; i < viewer.mPages.length; i++)
                    viewer.mPages[i].getClass();

                viewer.preloadNearbyPages();
            }
        }
    }

    private void awaitState()
    {
        synchronized (viewer.mLock)
        {
            if (viewer.mViewState == ViewerState.STATE_IMAGE_INIT_COMPLETE_NOT_HAVE_INTERNET_PRODUCTXML)
                return;
            if (viewer.mViewState == ViewerState.STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML)
                return;
        }
        return;
    }

    private void scheduleDelete()
    {
        // Under the lock, it persists the configured key and value, posts to the UI thread, marks
        // the state as deleting and queues a new ArticleDownloader for this magazine whose
        // callback is mPageRunnable.
        synchronized (viewer.mLock)
        {
            PrefsStore.putString(ScreenConfig.storeKey, ScreenConfig.storeValue);
            viewer.mFragment.postOnUiThread(true);
            viewer.mViewState = ViewerState.STATE_DELETING;
            viewer.mMagazineTask = new ArticleDownloader(viewer.mMagazineId);
            viewer.mMagazineTask.callback = viewer.mPageRunnable;
            viewer.mMagazineTask.owner = viewer.mTouchHandler;
            TaskQueue.instance.add(viewer.mMagazineTask, 100);
        }
    }

    private void waitForLock()
    {
        synchronized (viewer.mLock)
        {
            viewer.mFragment.getClass();
        }
    }

    public final void run()
    {
        // Each listed action returns from its own case; only an unlisted action code falls through
        // to the check after the switch.
        switch (action)
        {
        case 14: // '\016'
            viewer.showMessage(2131886783, 0, true);
            return;

        case 0: // '\0'
            updateState();
            return;

        case 7: // '\007'
            initViewer();
            return;

        case 1: // '\001'
            awaitState();
            return;

        case 21: // '\025'
            waitForLock();
            return;

        case 13: // '\r'
            scheduleDelete();
            return;
        case 2: // '\002'
        {
            // return to the previously recorded screen unless it is a viewer itself
            ActivityEvent event = EventBus.getInstance().popPrevious();
            if (event != null)
            {
                Class activityClass = event.activityClass;
                if (!activityClass.getSimpleName().equals("ViewerActivity"))
                {
                    Intent intent = new Intent(viewer.mActivity, activityClass);
                    intent.putExtra("ViewerMagazineID", event.magazineId);
                    intent.putExtra("ViewerPageID", event.pageId);
                    intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", event.articleId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    viewer.mActivity.startActivity(intent);
                }
            }
            // The viewer activity finishes in every case, whether or not a previous screen was
            // started.
            viewer.mCloseHandler = null;
            viewer.mActivity.finish();
            return;

        }

        case 8: // '\b'
            viewer.mIsLoadingDialog = false;
            viewer.mFragment.postOnUiThread(false);
            // Action 8 jumps to the fragment's last selected page, which is stored 1-based, so it
            // is shifted to the 0-based savedPageIndex; with no pending page the viewer closes
            // instead.
            if (viewer.mFragment.lastSelectedPage != -1)
                viewer.savedPageIndex = viewer.mFragment.lastSelectedPage - 1;
            if (viewer.savedPageIndex != -1)
            {
                // The old page is refreshed before it is replaced, and in spread mode
                // resumeAfterScroll runs first; then the pending page, or the spread containing
                // it, becomes current and is displayed.
                viewer.mCurrentPage.invalidate();
                if (!viewer.mIsSinglePage && !viewer.mIsSinglePageMode)
                {
                    viewer.resumeAfterScroll();
                    viewer.mIsFirstDraw = true;
                }
                if (viewer.mIsSinglePage || viewer.mIsSinglePageMode)
                    viewer.mCurrentPage = viewer.mPages[viewer.savedPageIndex];
                else
                    viewer.mCurrentPage = viewer.mSpreads[viewer.findSpreadIndex(viewer.savedPageIndex)];
                viewer.mCurrentPage.invalidate();
                viewer.mCurrentPage.release();
                // Setting mIsFirstDraw lets action 4 finish the switch on its next run, updating
                // titles and clearing savedPageIndex.
                viewer.mIsFirstDraw = true;
            } else
            {
                ViewerView.returnToCaller(viewer);
            }
            viewer.mFragment.getClass();
            return;
        // Same switch as action 8, but it uses savedPageIndex as already set, without reading
        // lastSelectedPage.
        case 19: // '\023'
            viewer.mIsLoadingDialog = false;
            viewer.mFragment.postOnUiThread(false);
            if (viewer.savedPageIndex != -1)
            {
                viewer.mCurrentPage.invalidate();
                if (!viewer.mIsSinglePage && !viewer.mIsSinglePageMode)
                {
                    viewer.resumeAfterScroll();
                    viewer.mIsFirstDraw = true;
                }
                if (viewer.mIsSinglePage || viewer.mIsSinglePageMode)
                    viewer.mCurrentPage = viewer.mPages[viewer.savedPageIndex];
                else
                    viewer.mCurrentPage = viewer.mSpreads[viewer.findSpreadIndex(viewer.savedPageIndex)];
                viewer.mCurrentPage.invalidate();
                viewer.mCurrentPage.release();
                viewer.mIsFirstDraw = true;
            } else
            {
                ViewerView.returnToCaller(viewer);
            }
            viewer.mFragment.getClass();
            return;
        // Same steps as action 8.
        case 10: // '\n'
            viewer.mIsLoadingDialog = false;
            viewer.mFragment.postOnUiThread(false);
            if (viewer.mFragment.lastSelectedPage != -1)
                viewer.savedPageIndex = viewer.mFragment.lastSelectedPage - 1;
            if (viewer.savedPageIndex != -1)
            {
                viewer.mCurrentPage.invalidate();
                if (!viewer.mIsSinglePage && !viewer.mIsSinglePageMode)
                {
                    viewer.resumeAfterScroll();
                    viewer.mIsFirstDraw = true;
                }
                if (viewer.mIsSinglePage || viewer.mIsSinglePageMode)
                    viewer.mCurrentPage = viewer.mPages[viewer.savedPageIndex];
                else
                    viewer.mCurrentPage = viewer.mSpreads[viewer.findSpreadIndex(viewer.savedPageIndex)];
                viewer.mCurrentPage.invalidate();
                viewer.mCurrentPage.release();
                viewer.mIsFirstDraw = true;
            } else
            {
                ViewerView.returnToCaller(viewer);
            }
            viewer.mFragment.getClass();
            return;

        case 9: // '\t'
            if (viewer.savedPageIndex != -1)
            {
                viewer.mCurrentPage.invalidate();
                // Action 9 uses a spread only in double-page mode with a starred list, otherwise
                // the single page; mCanGoNext is set either way, and with no pending page the
                // viewer advances instead.
                if (!viewer.mIsSinglePage && !viewer.mIsSinglePageMode && viewer.mCurrentPageList.starred)
                    viewer.mCurrentPage = viewer.mSpreads[viewer.findSpreadIndex(viewer.savedPageIndex)];
                else
                    viewer.mCurrentPage = viewer.mPages[viewer.savedPageIndex];
                viewer.mCurrentPage.invalidate();
                viewer.mCurrentPage.release();
                viewer.mIsFirstDraw = true;
                viewer.mCanGoNext = true;
                return;
            } else
            {
                viewer.mCanGoNext = true;
                viewer.openThumbnailList();
                return;
            }
        case 20: // '\024'
            if (viewer.savedPageIndex != -1)
            {
                // The transition direction is the opposite of mSlideDirection: 0 gives 1, anything
                // else gives 0. Clearing savedPageIndex afterwards stops the same transition from
                // running again; with no pending page, mRetryListener is posted.
                if (viewer.mSlideDirection == 0)
                    viewer.startPageTransition(viewer.savedPageIndex, 1, false);
                else
                    viewer.startPageTransition(viewer.savedPageIndex, 0, false);
                viewer.savedPageIndex = -1;
                return;
            } else
            {
                viewer.post(viewer.mRetryListener);
                return;
            }
        case 16: // '\020'
            viewer.mFragment.saveAndFinish();
            return;

        case 15: // '\017'
            ViewerView.returnToCaller(viewer);
            return;

        case 3: // '\003'
            // Gathers the language, magazine, page number, title and last page id, and reports
            // them to the highlight listener with true if one is set.
            viewer.updateMenuState();
            viewer.mFragment.getClass();
            ViewerFragment viewerfragment = viewer.mFragment;
            String language = ScreenConfig.currentLanguage;
            String magazineId = viewerfragment.magazineId;
            int pageNumber = viewerfragment.pageNumber;
            String pageTitle = viewer.getCurrentPageTitle();
            String lastPageId = viewer.mCurrentArticleId;
            if (viewerfragment.highlightListener != null)
                ((HighlightCallbacks)viewerfragment.highlightListener).noticeHighlightCb(language, magazineId, pageNumber, pageTitle, lastPageId, true);
            return;

        case 17: // '\021'
            viewer.mFragment.postOnUiThread(false);
            return;

        case 4: // '\004'
            // On the first draw after a switch, titles update and the pending page is cleared; if
            // this runs with no first draw pending, the viewer closes.
            if (viewer.mIsFirstDraw)
            {
                viewer.updateSpreadTitles();
                viewer.mFragment.postOnUiThread(false);
                viewer.mIsFirstDraw = false;
                viewer.savedPageIndex = -1;
                return;
            } else
            {
                ViewerView.returnToCaller(viewer);
                return;
            }
        case 18: // '\022'
            viewer.mFragment.postOnUiThread(false);
            return;
        case 6: // '\006'
            // A non-cancellable dialog shows the settings message; both buttons use
            // ErrorDialogClickListener, told apart by index 0 for positive and 1 for negative.
            AlertDialog.Builder builder = new AlertDialog.Builder(viewer.mActivity);
            builder.setCancelable(false);
            builder.setMessage(viewer.mFragment.settings.message);
            builder.setPositiveButton(2131886777, new ErrorDialogClickListener(this, 0));
            builder.setNegativeButton(2131886745, new ErrorDialogClickListener(this, 1));
            builder.show();
            return;
        case 5: // '\005'
            // Refreshes the menu, hides it, then triggers the menu button as if it were tapped.
            viewer.updateMenuState();
            viewer.mFragment.setMenuVisible(false);
            viewer.mFragment.menuButton.performClick();
            return;

        case 11: // '\013'
            viewer.mSwitchListener.run();
            return;

        case 12: // '\f'
            ((ZoomListener)viewer.mFragment.indexListener).enableListBtn();
            return;
        }
        // Reached only for an unlisted action: under the lock, a viewer that finished with cached
        // product data starts the package download.
        synchronized (viewer.mLock)
        {
            if (viewer.mViewState == ViewerState.STATE_FINISH_HAVING_PRODUCT_DATA_FROM_CACHE)
            {
                viewer.mFragment.getClass();
                viewer.startPackageDownload();
            }
        }
    }
}
