/*
 * Displays a paged publication as single pages or two-page spreads, building its page and spread
 * views from a page list and reporting page changes, titles and bookmarks to listeners held by the
 * owning ViewerFragment. initViewer needs mFragment to be set first; it queues the product
 * download on TaskQueue and attaches ViewerDataCallback listeners to the download coordinator.
 * Navigation writes a target into the shared mPageRunnable and posts it. startPageTransition arms
 * a 250 ms slide that onDraw animates until finishPageSwitch moves mNextPage into mCurrentPage.
 * Tile results come back through onPageLoaded and onPageLoadFailed, which record them in
 * tileStates and call preloadNearbyPages to request the next tile, and most of this shared state
 * is read and written under mLock.
 */
package jp.belralin.dxviewer.views;

import app.db.ActivityHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bookmark.ui.SectionAdapter;
import anim.SlideAnimationListener;
import app.config.ScreenConfig;
import app.ui.CallbackDispatcher;
import app.ui.ContentLoader;
import app.ui.DownloadHistory;
import app.ui.FileUtil;
import app.ui.StringPair;
import app.ui.TaskQueue;
import messages.MessageHolder;
import callback.ArticleListener;
import app.listener.FunctionListener;
import callbacks.HighlightCallbacks;
import callback.LimitListener;
import app.listener.FunctionListener;
import loader.DownloadCoordinator;
import app.model.ArticleArea;
import app.model.ArticleListResult;
import app.model.Tag;
import app.model.DialogUtil;
import app.model.HitResult;
import app.model.ArticleInfo;
import app.model.PageSize;
import app.model.ArticleList;
import model.ViewerEvent;
import app.download.CacheTrimmer;
import app.download.ClipPageSync;
import app.download.PageDownloadTask;
import app.download.EditionDownloader;
import app.download.ArticleDownloader;
import app.download.NetworkMonitor;
import app.download.PageSyncTask;
import app.download.XmlSyncTask;
import app.download.ZipDownloadTask;
import prefs.PrefsStore;
import app.text.TextUtil;
import app.auth.ViewUtil;
import app.viewer.ViewerFragment;

import com.ralrorel.app.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

public class ViewerView extends LinearLayout implements DragMarker, ViewerMarker, ReaderMarker, LimitListener
{
  public static String sCurrentMagazineId;
  public static final String datePattern = "yyyy-MM-dd";
  /**
   * Shared by every ViewerView; flag 2 is Paint.FILTER_BITMAP_FLAG. drawSlideAnimation lowers its
   * alpha to fade the outgoing page, so drawCurrentPage sets the alpha back to 255 before each
   * normal frame.
   */
  public static final Paint sPaint = new Paint(2);
  public ArticleDownloader mMagazineTask;
  public String mPendingArticleId;
  public String mMessage;
  public String mServerRootUrl;
  public ActivityHelper mActivityHelper;
  public NetworkMonitor networkMonitor;
  /**
   * Gesture helper whose zoomLocked flag is raised by startPageTransition and lowered again by
   * finishPageSwitch; handleHighlight also uses its zoomToFit to frame a found article.
   */
  public ViewerGestureHandler mHighlightHelper;
  /**
   * Holds scale and panX/panY, where 0.5 is centred; computeVisibleRect turns them into mRect and
   * mRectF, and a panX above 0.5 makes the page getters pick the right half of a selected spread.
   */
  public ViewerZoomController mZoomController;
  public ArticleList mProductData;
  /**
   * Load state per tile, indexed [page index][level][row * 2^level + col]: 0 not yet requested, 1
   * failed, 2 loaded. preloadNearbyPages only requests tiles in state 0, and releasePages sets the
   * table to null.
   */
  public int[][][] tileStates;
  /**
   * Every single-page view in list order; tileStates and preloadNearbyPages use the same page
   * index, and single-page navigation moves over positions in this array.
   */
  public SinglePageView[] mPages;
  /**
   * Spread table that findPageIndex searches when pages are looked up by number, and that
   * isOutOfRange edits when a page limit cuts a spread short.
   */
  public DoublePageView[] mSpreadsWide;
  /**
   * Spreads made by buildSpreads; in two-page mode every navigation index, findSpreadIndex result
   * and visible-page search refers to a position in this array.
   */
  public DoublePageView[] mSpreads;
  /**
   * Window of the running slide: startPageTransition sets the end 250 ms after the start, and
   * onDraw ends the transition once the clock passes mAnimEndTime.
   */
  public long mAnimEndTime;
  public long mAnimStartTime;
  /**
   * Page or spread on screen; mNextPage is the one a running transition moves to, and
   * finishPageSwitch makes it current.
   */
  public PageView mCurrentPage;
  public PageView mNextPage;
  public RelativeLayout mPageLayout;
  /**
   * Compared with the direction opposite a navigation request while a media layout is showing;
   * when they match, navigatePage stays on the current index instead of advancing.
   */
  public int mMediaSide;
  /**
   * Created in initViewer on the calling thread's looper; moveToPage and moveToPageAnimated post
   * to it, so they need initViewer to have run first.
   */
  public Handler mHandler;
  public int mCallFrom;
  public ViewerFragment mFragment;
  public Activity mActivity;
  /**
   * Pages of the edition in reading order, indexed by the page index of each SinglePageView;
   * trimPageList can make it the same object as mFullPageList, so edits through either name show
   * in both.
   */
  public ArticleListResult mCurrentPageList;
  public String mMagazineId;
  public ArticleListResult mFullPageList;
  public String mPageId;
  public ArticleInfo mPageSet;
  /**
   * While false, onPauseViewer records the magazine and page in the reading history and resets an
   * attached video player.
   */
  public boolean mShowControls = true;
  public boolean mRedownload = true;
  /**
   * While true, refreshView leaves the progress indicator up; onPageLoaded sets it after falling
   * back to a saved page.
   */
  public boolean mIsFirstDraw = false;
  public boolean mIsReady = false;
  /**
   * True once drawCurrentPage has attached mPageLayout as a child, so it is added only once;
   * navigatePage checks it to take that layout down before moving on.
   */
  public boolean mIsAnimating = false;
  /**
   * Asks for the media layout in place of page drawing: drawCurrentPage attaches mPageLayout, and
   * finishPageSwitch then keeps the current page instead of taking mNextPage.
   */
  public boolean mIsSwitching = false;
  /**
   * Copy of mIsAnimating taken when a transition starts; while it is set, onDraw skips the slide
   * animation and only schedules redraws.
   */
  public boolean mWasSwitching = false;
  public boolean mIsFirstTime = true;
  public final boolean mIsPhone;
  public boolean mNeedsRedraw;
  public boolean mIsSaving;
  public boolean mCanGoNext;
  /**
   * Raised by isOutOfRange and consumed by postRedraw, which shows the page-limit alert once and
   * clears it.
   */
  public boolean mIsOutOfRange;
  public boolean mSpreadComplete;
  /**
   * The two titles of a spread cut short by the page limit, captured by isOutOfRange.
   */
  public final String[] mSpreadArray;
  public int mTouchPage;
  public int mSavedPage;
  public String mSavedPageId;
  public int mPageNumber;
  public String mCurrentArticleId;
  public boolean mIsSinglePage;
  public final DownloadHistory mPageFactory;
  public boolean mIsDestroyed;
  /**
   * Page size, view size and their aspect ratio, filled by updateViewSize and handed to the zoom
   * controller.
   */
  public final ZoomState mViewRect;
  /**
   * On-screen destination of the page image; mRect is the matching source rectangle in page
   * pixels, and computeVisibleRect rewrites both on every frame.
   */
  public final RectF mRectF;
  public final Rect mRect;
  /**
   * Index of the page shown before the running transition, or -1 once a page has settled;
   * onPageLoaded and showMessage use it to fall back, and onPageChanged clears it.
   */
  public int savedPageIndex;
  public boolean isTransitioning;
  /**
   * Direction of the last transition: 0 slides the outgoing page to the left, any other value to
   * the right.
   */
  public int mSlideDirection;
  /**
   * Monitor for page arrays, tile states and transition flags; Java monitors are reentrant, so
   * finishPageSwitch can take it again while onDraw holds it.
   */
  public final Object mLock;
  /**
   * The page getters derive values from the page views only in the two IMAGE_INIT_COMPLETE states,
   * and before that return the requested mPageId or mPageNumber.
   */
  public ViewerState mViewState;
  /**
   * Set by initViewer when the fragment carries a positive page limit; it enables the limit
   * fallback at the end of findPageIndex.
   */
  public boolean hasPageLimit;
  /**
   * Set by trimPageList when mPageId names a page that is not in the current list.
   */
  public boolean pageNotFound;
  public boolean mIsLoadingDialog;
  public PageLoader mLoadingHelper;
  public DownloadCoordinator mDownloadManager;
  /**
   * Prebuilt ViewerTask actions, each bound to this view with a fixed code; they are posted, run
   * directly, handed to NetworkMonitor or given to dialogs as button listeners.
   */
  public final ViewerTask mSpreadListener;
  public XmlSyncTask mDownloadTask;
  public ViewerDataCallback mDownloadListener;
  public boolean mIsLoading;
  public final MessageHolder mTouchHandler;
  public final ViewerTask mErrorListener;
  public final ViewerTask mDialogListener;
  public final ViewerTask mRetryListener;
  public final ViewerTask mRefreshListener;
  public final ViewerTask mReloadListener;
  public boolean mMenuVisible;
  public boolean mPendingMenu;
  public final boolean mDrawEnabled;
  /**
   * One shared runnable: moveToPage writes position, offset and smooth into it before posting, so
   * two posts before it runs both use the values written last.
   */
  public final ViewerUpdateRunnable mPageRunnable;
  public final ViewerTask mLoadListener;
  public final ViewerTask mNextListener;
  public final ViewerTask mPrevListener;
  public final ViewerTask mSwitchListener;
  /**
   * Set by onPageLoaded when the incoming page's first tile arrives during a transition while that
   * page does not yet show it; finishPageSwitch then takes its dialog path instead of swapping
   * pages.
   */
  public boolean mPendingLoad;
  /**
   * Together with mPendingWarning, picks which dialog finishPageSwitch shows on its pending-load
   * path; all pending flags are cleared there.
   */
  public boolean mPendingError;
  public boolean mPendingWarning;
  /**
   * Page index whose first tile loaded while the current page was not showing it, or -1;
   * finishPageSwitch clears it once the current page shows that index.
   */
  public int mPendingPageIndex;
  /**
   * Page index of the incoming page's first tile, checked against mNextPage through isPageVisible;
   * -1 when nothing is pending.
   */
  public int mPendingSpreadIndex;
  public boolean mPendingFlag;
  public ThumnailListView mThumbnailList;
  public final ViewerTask mCheckRunnable;
  public boolean mIsSinglePageMode;
  public boolean mNoticeEnabled;
  public boolean mNoticeAllowed;
  public Object mCloseHandler;
  public int mHasNextPage;
  public String mArticleTitle;
  public ThumbnailAdapter mThumbnailAdapter;

  /**
   * Both constructors set the same defaults and must be kept in step; -1 marks no saved page, page
   * number or pending index. setWillNotDraw(false) is needed because a LinearLayout skips onDraw
   * by default, and onDraw drives all page drawing here.
   */
  public ViewerView(Context context) {
    super(context);
    this.mIsPhone = false;
    this.mNeedsRedraw = true;
    this.mIsSaving = false;
    this.mCanGoNext = true;
    this.mIsOutOfRange = false;
    this.mSpreadComplete = true;
    this.mSpreadArray = new String[2];
    this.mTouchPage = 0;
    this.mSavedPage = -1;
    this.mSavedPageId = null;
    this.mPageNumber = -1;
    this.mCurrentArticleId = null;
    this.mIsSinglePage = false;
    // Loaded once per view; showDownloadDialog reads its size and progress.
    this.mPageFactory = DownloadHistory.load();
    this.mIsDestroyed = false;
    this.mViewRect = new ZoomState();
    this.mRectF = new RectF();
    this.mRect = new Rect();
    this.savedPageIndex = -1;
    this.isTransitioning = false;
    this.mSlideDirection = 0;
    this.mLock = new Object();
    this.mViewState = ViewerState.STATE_INIT;
    this.hasPageLimit = false;
    this.pageNotFound = false;
    this.mIsLoadingDialog = false;
    this.mLoadingHelper = null;
    this.mDownloadManager = null;
    this.mSpreadListener = new ViewerTask(this, 7);
    this.mDownloadTask = null;
    this.mDownloadListener = null;
    this.mIsLoading = false;
    this.mTouchHandler = new MessageHolder(this);
    this.mErrorListener = new ViewerTask(this, 13);
    this.mDialogListener = new ViewerTask(this, 14);
    this.mRetryListener = new ViewerTask(this, 15);
    this.mRefreshListener = new ViewerTask(this, 21);
    this.mReloadListener = new ViewerTask(this, 22);
    this.mMenuVisible = true;
    this.mPendingMenu = false;
    this.mDrawEnabled = true;
    this.mPageRunnable = new ViewerUpdateRunnable(this);
    this.mLoadListener = new ViewerTask(this, 20);
    this.mNextListener = new ViewerTask(this, 0);
    this.mPrevListener = new ViewerTask(this, 1);
    this.mSwitchListener = new ViewerTask(this, 2);
    this.mPendingLoad = false;
    this.mPendingError = false;
    this.mPendingWarning = false;
    this.mPendingPageIndex = -1;
    this.mPendingSpreadIndex = -1;
    this.mPendingFlag = false;
    this.mThumbnailList = null;
    this.mCheckRunnable = new ViewerTask(this, 6);
    this.mIsSinglePageMode = false;
    this.setDrawingCacheEnabled(true);
    this.setWillNotDraw(false);
  }

  /**
   * Used when the view is inflated from a layout; it repeats the defaults of the other constructor
   * line for line.
   */
  public ViewerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mIsPhone = false;
    this.mNeedsRedraw = true;
    this.mIsSaving = false;
    this.mCanGoNext = true;
    this.mIsOutOfRange = false;
    this.mSpreadComplete = true;
    this.mSpreadArray = new String[2];
    this.mTouchPage = 0;
    this.mSavedPage = -1;
    this.mSavedPageId = null;
    this.mPageNumber = -1;
    this.mCurrentArticleId = null;
    this.mIsSinglePage = false;
    this.mPageFactory = DownloadHistory.load();
    this.mIsDestroyed = false;
    this.mViewRect = new ZoomState();
    this.mRectF = new RectF();
    this.mRect = new Rect();
    this.savedPageIndex = -1;
    this.isTransitioning = false;
    this.mSlideDirection = 0;
    this.mLock = new Object();
    this.mViewState = ViewerState.STATE_INIT;
    this.hasPageLimit = false;
    this.pageNotFound = false;
    this.mIsLoadingDialog = false;
    this.mLoadingHelper = null;
    this.mDownloadManager = null;
    this.mSpreadListener = new ViewerTask(this, 7);
    this.mDownloadTask = null;
    this.mDownloadListener = null;
    this.mIsLoading = false;
    this.mTouchHandler = new MessageHolder(this);
    this.mErrorListener = new ViewerTask(this, 13);
    this.mDialogListener = new ViewerTask(this, 14);
    this.mRetryListener = new ViewerTask(this, 15);
    this.mRefreshListener = new ViewerTask(this, 21);
    this.mReloadListener = new ViewerTask(this, 22);
    this.mMenuVisible = true;
    this.mPendingMenu = false;
    this.mDrawEnabled = true;
    this.mPageRunnable = new ViewerUpdateRunnable(this);
    this.mLoadListener = new ViewerTask(this, 20);
    this.mNextListener = new ViewerTask(this, 0);
    this.mPrevListener = new ViewerTask(this, 1);
    this.mSwitchListener = new ViewerTask(this, 2);
    this.mPendingLoad = false;
    this.mPendingError = false;
    this.mPendingWarning = false;
    this.mPendingPageIndex = -1;
    this.mPendingSpreadIndex = -1;
    this.mPendingFlag = false;
    this.mThumbnailList = null;
    this.mCheckRunnable = new ViewerTask(this, 6);
    this.mIsSinglePageMode = false;
    this.setDrawingCacheEnabled(true);
    this.setWillNotDraw(false);
  }

  /**
   * Shows a fixed message with force set, so showMessage skips its saved-page branch and
   * mRetryListener handles the dialog.
   */
  public static void showPageLoadError(ViewerView view) {
    view.getClass();
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    for (int index = 0; index < stackTrace.length; index++) {
      stackTrace[index].toString();
    }
    view.showMessage(2131886793, 2131886750, true);
  }

  /**
   * Leaves the viewer according to the CALL_FROM_ACTIVITY extra: 1 opens the sign-out target, 2
   * the push target, 3 the thumbnail list and 5 SettingActivity.
   */
  public static void returnToCaller(ViewerView view) {
    int callFrom = view.mActivity.getIntent().getIntExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 0);
    if (callFrom != 1) {
      if (callFrom != 2) {
        if (callFrom != 3) {
          if (callFrom != 5) {
            // Any other value, including the default 0, runs mSwitchListener at once on this
            // thread instead of starting an activity.
            view.mSwitchListener.run();
          } else {
            // The settings and push branches pass the same extras; PAGE_NUMBER comes from the
            // fragment but is added only while a page is on screen.
            Intent intent = new Intent(view.mActivity.getApplicationContext(), SettingActivity.class);
            intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", view.mFragment.articleId);
            intent.putExtra("ViewerMagazineID", view.mMagazineId);
            intent.putExtra("jp.belralin.dxviewer.intent.extra.IS_BACK_FROM_VIEW", true);
            if (view.mCurrentPage != null) {
              intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", view.mFragment.pageNumber);
            }
            intent.putExtra("ViewerPageID", view.mFragment.pageId);
            ScreenConfig.instance.getClass();
            view.mActivity.startActivity(intent);
            // Each branch that opens another screen finishes this activity and, when the device is
            // not a tablet, starts EditionDownloader again.
            view.mActivity.finish();
            if (!ScreenConfig.isTablet) {
              EditionDownloader.instance.start();
            }
          }
        } else {
          view.openThumbnailList();
        }
      } else {
        Intent intent = new Intent(view.mActivity.getApplicationContext(), PrefsStore.pushTargetActivity);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", view.mFragment.articleId);
        intent.putExtra("ViewerMagazineID", view.mMagazineId);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.IS_BACK_FROM_VIEW", true);
        if (view.mCurrentPage != null) {
          intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", view.mFragment.pageNumber);
        }
        intent.putExtra("ViewerPageID", view.mFragment.pageId);
        ScreenConfig.instance.getClass();
        view.mActivity.startActivity(intent);
        view.mActivity.finish();
        if (!ScreenConfig.isTablet) {
          EditionDownloader.instance.start();
        }
      }
    } else {
      // FLAG_ACTIVITY_FORWARD_RESULT passes any result the caller expects on to the new activity,
      // and the page number the caller had selected goes back with it, -1 when it sent none.
      Intent intent = new Intent(view.mActivity, PrefsStore.signOutTargetActivity);
      intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER",
          view.mActivity.getIntent().getIntExtra("jp.belralin.dxviewer.intent.extra.LAST_SELECTED_PAGE_NUMBER", -1));
      intent.putExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_VIEWER", true);
      intent.putExtra("ViewerMagazineID", view.mFragment.magazineId);
      intent.putExtra("ViewerPageID", view.mFragment.pageId);
      intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
      intent.putExtra("jp.belralin.dxviewer.intent.extra.IS_BACK_FROM_VIEW", true);
      ScreenConfig.instance.getClass();
      view.mActivity.startActivity(intent);
      view.mActivity.finish();
      if (!ScreenConfig.isTablet) {
        EditionDownloader.instance.start();
      }
    }
  }

  /**
   * Index is a zero-based position in mCurrentPageList.pages; ArrayList.get throws
   * IndexOutOfBoundsException for a position outside the list, and nothing here checks it.
   */
  public final PageSize getPageInfo(int index) {
    return this.mCurrentPageList.pages.get(index);
  }

  /**
   * Searches backwards from index - 1 for a spread or page with a search result and returns its
   * position, or -1 when none exists; index is a spread position in two-page mode and a page
   * position otherwise.
   */
  public final int findPrevVisiblePage(int index) {
    if (!mIsSinglePage && !mIsSinglePageMode) {
      for (int curLastIndex = index - 1; curLastIndex >= 0; curLastIndex--) {
        DoublePageView[] localSpreads = this.mSpreads;
        // The null and length checks make a missing or shorter spread table skip that position;
        // the single-page loop has no such guard, so mPages must have at least index entries.
        if (localSpreads != null && localSpreads.length > curLastIndex && localSpreads[curLastIndex].hasSearchResult()) {
          return curLastIndex;
        }
      }
    } else {
      for (int curLastIndex = index - 1; curLastIndex >= 0; curLastIndex--) {
        if (mPages[curLastIndex].hasSearchResult()) {
          return curLastIndex;
        }
      }
    }

    return -1;
  }

  /**
   * Hides the controls and clears mMenuVisible; showControls undoes it and onSingleTap toggles
   * between the two.
   */
  public final void updateMenuState() {
    ViewerFragment fragment = mFragment;
    // With header controls, isViewCreated tracks whether the header is showing, so the header is
    // hidden only when it was shown; without them the side listener is told the menu closed.
    if (fragment.showControls) {
      if (fragment.isViewCreated) {
        fragment.setHeaderVisible(false);
        fragment.isViewCreated = false;
        fragment.isFirstRun = false;
      }
    } else {
      fragment.isViewCreated = false;
      ((FunctionListener) fragment.sideListener).noticeMenuStateCb("", null, false);
      mFragment.setMenuVisible(false);
    }

    mMenuVisible = false;
  }

  /**
   * Resolves the page to open into a zero-based page index, or a spread index when byNumber is
   * set. The checks run in order: the last selected page, the requested page number, the id, the
   * page limit, and finally 0.
   */
  public final int findPageIndex(String pageId, boolean byNumber) {
    if (pageId == null || pageId.equals("")) {
      int initialPage = mFragment.lastSelectedPage;
      // With no id and a last selected page inside the list, a requested number up to that page
      // wins, else the last selected page is used. Example: lastSelectedPage 5 and mPageNumber 3
      // give 2; mPageNumber 7 gives 4.
      if (initialPage > 0 && initialPage <= mCurrentPageList.pages.size()) {
        int pageNumber = mPageNumber;
        int limitPage = mFragment.lastSelectedPage;
        if (pageNumber > 0 && pageNumber <= limitPage) {
          pageNumber--;
          // mPageNumber is one-based and used only once: it is reset to -1 after it resolves, so
          // later calls fall through to the id.
          mPageNumber = -1;
          return pageNumber;
        }
        limitPage--;
        return limitPage;
      }
    }

    // A requested page number within 1..size wins over the id; for example mPageNumber 4 returns
    // index 3 and clears the request.
    int pageNumber = mPageNumber;
    if (pageNumber > 0 && pageNumber <= mCurrentPageList.pages.size()) {
      int result = mPageNumber - 1;
      mPageNumber = -1;
      return result;
    }

    // Id lookup returns the first page whose id equals pageId, so with duplicate ids only the
    // earliest page is reached.
    if (!byNumber) {
      int index = 0;
      for (PageSize item : mCurrentPageList.pages) {
        if (item.id.equals(pageId)) {
          return index;
        }
        index++;
      }
    } else {
      // In number mode pageId must hold an integer compared with each half's pageIndex;
      // Integer.valueOf throws NumberFormatException otherwise, and mSpreadsWide must not be null.
      DoublePageView[] spreads = this.mSpreadsWide;
      for (int index = 0; index < spreads.length; index++) {
        DoublePageView spread = spreads[index];
        SinglePageView leftPage = spread.leftPage;
        SinglePageView rightPage = spread.rightPage;
        if (leftPage != null) {
          int number = Integer.valueOf(pageId);
          if (leftPage.pageIndex == number) {
            return spreads[index].index;
          }
        }
        if (rightPage != null) {
          int number = Integer.valueOf(pageId);
          if (rightPage.pageIndex == number) {
            return spreads[index].index;
          }
        }
      }
    }

    // An id that matched nothing falls back to the last page inside the limit; for example a limit
    // of 10 with 12 pages gives index 9. With fewer pages than the limit it returns 0.
    if (hasPageLimit && pageId != null && !pageId.equals("")) {
      int size = mCurrentPageList.pages.size();
      int limit = mFragment.pageIndex;
      if (size >= limit) {
        limit--;
        return limit;
      }
    }

    return 0;
  }

  /**
   * Sets up one viewing session: helpers, ids, handler and preferences, then the download
   * coordinator and the product download. It reads mFragment straight away, so the fragment must
   * be attached first.
   */
  public final void initViewer(Activity activity, String magazineId, String pageId, int pageNumber, String articleId, boolean singlePage) {
    this.mActivityHelper = new ActivityHelper(activity);
    this.networkMonitor = new NetworkMonitor(activity);
    this.mIsSinglePage = singlePage;
    this.mMagazineId = magazineId;
    this.mPageId = pageId;
    ViewerFragment fragment = mFragment;
    // A positive page limit turns on the limit fallback; hasPageLimit is only ever set here, never
    // cleared.
    if (fragment.pageIndex > 0) {
      this.hasPageLimit = true;
    }

    fragment.setProgressVisible(true);
    this.mIsLoadingDialog = false;
    // Bound to the looper of the thread that calls initViewer; posted moves run on that thread.
    this.mHandler = new Handler();
    this.mPageNumber = pageNumber;
    this.mPendingArticleId = articleId;
    this.mCurrentArticleId = articleId;
    this.mServerRootUrl = PrefsStore.prefs.getString("ServerRootURL", "");
    // The first-run flag is kept per magazine by appending the id to the key; drawCurrentPage
    // writes it back as false.
    String firstTimeKey = "is_start_first_time" + magazineId;
    this.mIsFirstTime = PrefsStore.prefs.getBoolean(firstTimeKey, true);
    DownloadCoordinator coordinator = new DownloadCoordinator();
    this.mDownloadManager = coordinator;
    // Codes 2 and 0 are the listeners attached to the zip and configuration downloads that
    // startZipDownload and startPackageDownload queue later.
    coordinator.zipListener = new ViewerDataCallback(this, 2);
    coordinator.configListener = new ViewerDataCallback(this, 0);
    new ViewerDataCallback(this, 3);
    synchronized (mLock) {
      // The rest of setup runs under mLock, so the getters and tile callbacks that take the same
      // lock wait until it is done.
      this.mRedownload = activity.getIntent().getBooleanExtra("jp.belralin.dxviewer.intent.extra.REDOWNLOAD_PRODUCT_XML", true);
      // When no unzip flag and no download history are stored, a leftover extracted directory is
      // removed; a failure is only printed, so setup still continues.
      if (!PrefsStore.prefs.getBoolean("Unzip", false) && PrefsStore.prefs.getString("DownloadHistory", null) == null) {
        try {
          String extractDir = ViewUtil.nullText;
          if (extractDir != null && new File(ViewUtil.defaultText + "/" + extractDir).exists()) {
            FileUtil.deleteDirectory(ViewUtil.nullText);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // startProductDownload returns at once for a destroyed view; otherwise it queues the product
      // list task at priority 100.
      this.startProductDownload(true);
      ViewerFragment viewerFragment = mFragment;
      // Fragment arguments take precedence over the activity intent for the caller code.
      if (viewerFragment != null && viewerFragment.getArguments() != null) {
        this.mCallFrom = mFragment.getArguments().getInt("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 0);
      } else {
        this.mCallFrom = activity.getIntent().getIntExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 0);
      }

      // A cache trim is queued only for caller 4 on network type 1 or 2 and an incomplete download
      // history. Progress 0 always counts as incomplete, so size 0 with progress 0 queues it,
      // while progress 30 of 30 does not.
      if (this.mCallFrom == 4 && (networkMonitor.getNetworkType() == 2 || networkMonitor.getNetworkType() == 1)) {
        int progress = DownloadHistory.load().getProgress();
        int size = DownloadHistory.load().getSize();
        if (progress == 0 || progress < size) {
          DownloadCoordinator manager = this.mDownloadManager;
          manager.getClass();
          CacheTrimmer trimmer = new CacheTrimmer();
          manager.cacheTrimmer = trimmer;
          TaskQueue.instance.add(trimmer, 100);
        }
      }
    }
  }

  /**
   * Keeps only the first fragment.pageIndex pages of one list and points the other field at the
   * same object, then recomputes pageNotFound against the result.
   */
  public final void trimPageList(boolean useFullList) {
    ArrayList list = new ArrayList<>();
    if (!useFullList) {
      // Trimming happens only when the list is longer than the limit; a limit of 0 collects
      // nothing, so the list stays whole. Example: 12 pages and a limit of 8 leave the first 8.
      if (this.mCurrentPageList.pages.size() > mFragment.pageIndex) {
        int count = 0;
        for (PageSize item : this.mCurrentPageList.pages) {
          if (count >= mFragment.pageIndex) {
            break;
          }
          count++;
          list.add(item);
        }

        if (list.size() > 0) {
          this.mCurrentPageList.pages.clear();
          for (int index = 0; index < list.size(); index++) {
            this.mCurrentPageList.pages.add((PageSize) list.get(index));
          }
          // After a trim both fields refer to one list, so later changes through either name show
          // in the other.
          this.mFullPageList = this.mCurrentPageList;
        }
      }
    } else if (this.mFullPageList.pages.size() > mFragment.pageIndex) {
      int count = 0;
      for (PageSize item : this.mFullPageList.pages) {
        if (count >= mFragment.pageIndex) {
          break;
        }
        count++;
        list.add(item);
      }

      if (list.size() > 0) {
        this.mFullPageList.pages.clear();
        for (int index = 0; index < list.size(); index++) {
          this.mFullPageList.pages.add((PageSize) list.get(index));
        }
        this.mCurrentPageList = this.mFullPageList;
      }
    }

    // pageNotFound ends true only when a non-empty mPageId is missing from the current, possibly
    // trimmed, list.
    String pageId = this.mPageId;
    this.pageNotFound = false;
    if (pageId != null && !pageId.equals("")) {
      Iterator iterator = this.mCurrentPageList.pages.iterator();
      // The do-while moves forward until an id matches; running out of pages sets pageNotFound and
      // returns.
      do {
        if (!iterator.hasNext()) {
          this.pageNotFound = true;
          return;
        }
      } while (!((PageSize) iterator.next()).id.equals(pageId));
      this.pageNotFound = false;
      return;
    }
    this.pageNotFound = false;
  }

  /**
   * Moves one step for direction 0 or 1 and returns true; any other value returns false and
   * changes nothing. Which way a direction moves depends on reading direction, as worked out in
   * computeTargetPage.
   */
  public final boolean navigatePage(int direction) {
    int index = this.mCurrentPage.getIndex();
    // opposite maps 0 to 1 and any other value to 0.
    int opposite = direction == 0 ? 1 : 0;
    if (direction == 0 || direction == 1) {
      // While a media layout is attached, it slides out, any playing video stops and the layout is
      // hidden before the move.
      if (this.mIsAnimating) {
        Animation animation = AnimationUtils.loadAnimation(this.mActivity, direction == 0 ? 2130772009 : 2130772016);
        animation.setAnimationListener(new SlideAnimationListener(this, 2));
        this.mPageLayout.startAnimation(animation);
        RelativeLayout layout = this.mPageLayout;
        if (layout instanceof VideoControllerView) {
          VideoControllerView player = (VideoControllerView) layout;
          if (player.videoView.isPlaying()) {
            player.videoView.stopPlayback();
          }
          // Marks the player hidden, stops its progress updates and detaches it from this view.
          VideoControllerView.sVisible = true;
          player.handler.removeCallbacks(player.progressRunnable);
          player.viewerView = null;
        }

        this.mPageLayout.setVisibility(View.GONE);
        this.mIsSwitching = false;
        // A media side equal to the opposite direction keeps the current index, so only the media
        // layout is dismissed; otherwise the view moves on to the neighbouring page.
        this.moveToPage(this.mMediaSide != opposite ? this.computeTargetPage(index, direction) : index, direction);
      } else {
        int current = this.getCurrentIndex();
        if (current == -1) {
          current = index + 1;
        }

        ArticleListResult pageList = this.mCurrentPageList;
        if (pageList != null && pageList.pages.size() != 0) {
          int size = this.mCurrentPageList.pages.size();
          ArticleListResult currentList = this.mCurrentPageList;
          if (currentList.pageDirectionRight) {
            if (direction == 0) {
              if (current == 1) {
                int lastPage = this.mCurrentPageList.pages.get(size - 1).pageNumber;
              }
            } else {
              int lastPage = currentList.pages.get(size - 1).pageNumber;
            }
          } else if (direction == 1) {
            if (current == 1) {
              int lastPage = this.mCurrentPageList.pages.get(size - 1).pageNumber;
            }
          } else {
            int lastPage = currentList.pages.get(size - 1).pageNumber;
          }
        }

        // Clears the switching request so the next transition draws pages rather than the media
        // layout, then posts the move.
        this.mIsSwitching = false;
        this.moveToPage(this.computeTargetPage(index, direction), direction);
      }
      return true;
    }
    return false;
  }

  /**
   * Validates the target against the page limit, then posts mPageRunnable with smooth set to
   * false; the move itself happens later on mHandler's thread.
   */
  public final void moveToPage(int position, int direction) {
    // isOutOfRange also updates mIsOutOfRange, mSpreadComplete and sometimes mSpreadsWide, so it
    // is not a pure check.
    if (!this.isOutOfRange(position)) {
      ViewerUpdateRunnable runnable = this.mPageRunnable;
      runnable.position = position;
      runnable.offset = direction;
      runnable.smooth = false;
      this.mHandler.post(runnable);
    } else if (ViewerFragment.showLimitAlert) {
      Context context = this.mThumbnailList;
      DialogUtil.showAlert(context, "", context.getResources().getString(2131886471), null);
    }
  }

  /**
   * Picks direction 0 when the target lies before the current index and 1 otherwise; for example,
   * from index 5 to index 2 it uses 0. findPageIndex may consume mPageNumber on the way.
   */
  public final void moveToPageById(String pageId, boolean byNumber) {
    int index = this.findPageIndex(pageId, byNumber);
    this.moveToPage(index, this.mCurrentPage.getIndex() > index ? 0 : 1);
  }

  /**
   * Same as moveToPage but posts with smooth set to true.
   */
  public final void moveToPageAnimated(int position, int direction) {
    if (!this.isOutOfRange(position)) {
      ViewerUpdateRunnable runnable = this.mPageRunnable;
      runnable.position = position;
      runnable.offset = direction;
      runnable.smooth = true;
      this.mHandler.post(runnable);
    } else if (ViewerFragment.showLimitAlert) {
      Context context = this.mThumbnailList;
      DialogUtil.showAlert(context, "", context.getResources().getString(2131886471), null);
    }
  }

  /**
   * After an interrupted transition, slides back to the saved page in the reverse direction: with
   * savedPageIndex 4 and mSlideDirection 0 it calls startPageTransition(4, 1, false). With no
   * saved page it posts mRetryListener.
   */
  public final void resumeAfterScroll() {
    int saved = this.savedPageIndex;
    if (saved != -1) {
      if (this.mSlideDirection == 0) {
        this.startPageTransition(saved, 1, false);
      } else {
        this.startPageTransition(saved, 0, false);
      }
      return;
    }
    this.post(this.mRetryListener);
  }

  /**
   * Returns the next spread or page position and wraps to 0 past the end or when the array is
   * missing; with 10 spreads, index 9 gives 0.
   */
  public final int findNextPageIndex(int index) {
    if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
      DoublePageView[] spreads = this.mSpreads;
      if (spreads != null) {
        int next = index + 1;
        if (next < spreads.length) {
          return next;
        }
      }
    } else {
      SinglePageView[] pages = this.mPages;
      if (pages != null) {
        int next = index + 1;
        if (next < pages.length) {
          return next;
        }
      }
    }

    return 0;
  }

  /**
   * Called as each tile arrives: it marks the tile loaded, decides whether it belongs to the
   * current or the incoming page, and either records a pending index, falls back to a saved page,
   * or requests the next tile.
   */
  public final void onPageLoaded(SinglePageView page, int level, int row, int col) {
    synchronized (this.mLock) {
      // Tiles at a level form a 2^level by 2^level grid stored row by row; level 2, row 1, col 3
      // is slot 1 * 4 + 3 = 7.
      this.tileStates[page.pageIndex][level][row * (1 << level) + col] = 2;
      PageView current = this.mCurrentPage;
      int nextContains = 0;
      boolean currentVisible;
      int currentContains;
      // A tile counts for a page when that page is the tile's single page or either half of its
      // spread; isPageVisible is asked about the index held in mPendingPageIndex.
      if (current != null) {
        if (current instanceof SinglePageView) {
          if (page == current) {
            currentContains = 1;
          } else {
            currentContains = 0;
          }
        } else {
          DoublePageView spread = (DoublePageView) current;
          if (spread.leftPage == page || spread.rightPage == page) {
            currentContains = 1;
          } else {
            currentContains = 0;
          }
        }
        currentVisible = current.isPageVisible(this.mPendingPageIndex);
      } else {
        currentVisible = false;
        currentContains = 0;
      }

      PageView next = this.mNextPage;
      boolean nextVisible;
      if (next != null) {
        if (next instanceof SinglePageView) {
          if (page == next) {
            nextContains = 1;
          }
        } else {
          DoublePageView spread = (DoublePageView) next;
          if (spread.leftPage == page || spread.rightPage == page) {
            nextContains = 1;
          }
        }
        nextVisible = next.isPageVisible(this.mPendingSpreadIndex);
      } else {
        nextVisible = false;
      }

      // Outside a transition, a first-level tile for the current page that it does not yet show is
      // recorded in mPendingPageIndex instead of pulling more tiles.
      if (!this.isTransitioning) {
        if (currentContains != 0 && !currentVisible && level == 0) {
          int saved = this.savedPageIndex;
          this.mPendingPageIndex = page.pageIndex;
          // If a transition left a saved page, the view drops back to it, through findSpreadIndex
          // when pages are shifted into spreads, and sets mIsFirstDraw.
          if (saved != -1) {
            this.mCurrentPage.invalidate();
            if (!this.mIsSinglePage && !this.mIsSinglePageMode && this.mCurrentPageList.pageShift) {
              this.mCurrentPage = this.mSpreads[this.findSpreadIndex(this.savedPageIndex)];
            } else {
              this.mCurrentPage = this.mPages[this.savedPageIndex];
            }
            this.mCurrentPage.invalidate();
            this.mCurrentPage.release();
            this.mIsFirstDraw = true;
          }
          // While a loading dialog is up it stops here; in either case this branch requests no
          // further tiles.
          if (this.mIsLoadingDialog) {
            return;
          }
        } else {
          // Any other completed tile pulls the next request, so loading moves on one tile per
          // completion.
          this.preloadNearbyPages();
        }
      } else if (nextContains != 0 && !this.mPendingLoad && !nextVisible && level == 0) {
        this.mPendingSpreadIndex = page.pageIndex;
        this.mPendingLoad = true;
      }
      return;
    }
  }

  /**
   * Marks the tile failed, runs the fragment's failure task on the UI thread and keeps preloading;
   * once the view is destroyed the whole call does nothing.
   */
  public final void onPageLoadFailed(SinglePageView page, int level, int row, int col) {
    synchronized (mLock) {
      if (!mIsDestroyed) {
        // State 1 keeps preloadNearbyPages, which only requests state 0, from asking for this tile
        // again.
        tileStates[page.pageIndex][level][row * (1 << level) + col] = 1;
        ViewerFragment fragment = mFragment;
        fragment.getActivity().runOnUiThread(new ViewTaskRunner(fragment, 8));
        preloadNearbyPages();
        return;
      }
    }
  }

  /**
   * Refreshes the display when a page finishes preparing, but only outside a transition and only
   * when that page belongs to what is on screen.
   */
  public final void onPageReady(SinglePageView page) {
    int pageIndex = page.pageIndex;
    synchronized (mLock) {
      if (!mIsDestroyed) {
        if (!isTransitioning) {
          if (!mIsSinglePage && !mIsSinglePageMode) {
            DoublePageView spread = mSpreads[findSpreadIndex(page.pageIndex)];
            // A full spread refreshes once both halves are ready, whichever half arrived last.
            if (spread == mCurrentPage) {
              SinglePageView leftPage = spread.leftPage;
              if (leftPage != null && leftPage.isReady()) {
                SinglePageView rightPage = spread.rightPage;
                if (rightPage != null && rightPage.isReady()) {
                  refreshView();
                  return;
                }
              }
            }
            // A spread with only a left page refreshes when that page is ready; a spread whose
            // left half is missing is not refreshed from here.
            if (spread == mCurrentPage) {
              SinglePageView leftPage = spread.leftPage;
              if (leftPage != null && leftPage.isReady() && spread.rightPage == null) {
                refreshView();
              }
            }
          } else if (mCurrentPage == page) {
            refreshView();
          }
        }
        return;
      }
    }
  }

  /**
   * Recomputes the page metrics for the current size and pushes mViewRect to the zoom controller
   * again, which also covers a zero size where updateViewSize leaves the metrics unchanged; the
   * progress indicator is hidden unless mIsFirstDraw is set.
   */
  public final void refreshView() {
    this.updateViewSize(this.getWidth(), this.getHeight());
    if (!this.mIsFirstDraw) {
      mFragment.setProgressVisible(false);
    }
    mZoomController.setPageMetrics(this.mViewRect);
  }

  /**
   * Finds what lies under a touch on the current page and records the touched page in mTouchPage.
   * Types 0 and 1 return straight away; other hits are checked against the cached article areas of
   * the page.
   */
  public final HitResult hitTestPage(float x, float y) {
    PageView current = mCurrentPage;
    if (current != null) {
      boolean landscape = ScreenConfig.isLandscape;
      Rect rect = this.mRect;
      RectF rectF = this.mRectF;
      HitResult result = current.getLinkAt(rect, rectF, x, y);
      int type = result.type;
      if (type == 0) {
        mTouchPage = result.pageIndex;
        return result;
      }
      if (type == 1) {
        mTouchPage = result.pageIndex;
        return result;
      }
      // result.text must not be null; a non-empty text becomes the current article id for the area
      // check below.
      if (!result.text.equalsIgnoreCase("")) {
        mCurrentArticleId = result.text;
      }

      int pageNumber = getCurrentPageNumber();
      // A fallback hit checks the neighbouring page, wrapping at the ends: right-to-left steps
      // back so page 1 becomes the last page, and otherwise page 20 of 20 becomes 1.
      if (result.fallback) {
        ArticleListResult pageList = this.mCurrentPageList;
        if (pageList.pageDirectionRight) {
          if (pageNumber == 1) {
            pageNumber = pageList.pages.size();
          } else {
            pageNumber--;
          }
        } else if (pageNumber == pageList.pages.size()) {
          pageNumber = 1;
        } else {
          pageNumber++;
        }
      }

      // Only pages with cached article areas are hit-tested again: if any area belongs to the
      // current article the test repeats with an extra argument of 0, otherwise the result becomes
      // type 4. Pages without cached areas return null.
      if (ScreenConfig.cacheTable.size() > 0 && ScreenConfig.cacheTable.containsKey(pageNumber)) {
        ArrayList list = (ArrayList) ScreenConfig.cacheTable.get(pageNumber);
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
          if (((ArticleArea) list.get(i)).id.equalsIgnoreCase(mCurrentArticleId)) {
            count++;
          }
        }

        if (count != 0) {
          result = mCurrentPage.getLinkAt(mRect, rectF, x, y, 0);
        } else {
          result.type = 4;
        }
        mTouchPage = result.pageIndex;
        return result;
      }
      return null;
    }
    // Without a current page only the magazine id is recorded in ScreenConfig.lastMagazineId.
    boolean landscape = ScreenConfig.isLandscape;
    ScreenConfig.lastMagazineId = mMagazineId;
    return null;
  }

  /**
   * Hands mNextListener and mPrevListener to the network monitor before registering it, marks the
   * view ready and resumes a video that has a pending seek position.
   */
  public final void onResumeViewer() {
    NetworkMonitor monitor = this.networkMonitor;
    if (monitor != null) {
      monitor.listener = this.mNextListener;
      monitor.callback = this.mPrevListener;
      monitor.register();
    }

    this.mIsReady = true;
    RelativeLayout layout = this.mPageLayout;
    if (layout != null && layout instanceof VideoControllerView) {
      VideoControllerView player = (VideoControllerView) layout;
      VideoControllerView.sVisible = false;
      if (player.pendingSeek != -1) {
        player.videoView.requestFocus();
        player.videoView.resume();
      }
    }
  }

  public final void handleEvent(ViewerEvent event) {
    event.getClass();
    throw null;
  }

  /**
   * Unregisters network updates; getClass dereferences networkMonitor, so this needs initViewer to
   * have run first.
   */
  public final void onPauseViewer() {
    this.networkMonitor.getClass();
    NetworkMonitor.unregister();
    if (!this.mShowControls) {
      ContentLoader loader = ContentLoader.loadHistory();
      if (loader != null) {
        String magazineId = this.mMagazineId;
        String pageId = this.getCurrentPageId();
        StringPair entry = new StringPair(magazineId, pageId);
        // The magazine's existing entry is removed before the new one goes to the front, so each
        // magazine has at most one entry and the newest is first.
        int position = loader.indexOfHistory(magazineId);
        LinkedList history = (LinkedList) loader.service;
        if (position != -1) {
          history.remove(position);
        }

        history.addFirst(entry);
        loader.saveHistory();
        loader.saveHistory();
      }

      // A paused video player keeps its controls enabled, is marked unprepared and hidden, and
      // stops its progress updates.
      RelativeLayout layout = this.mPageLayout;
      if (layout != null && layout instanceof VideoControllerView) {
        VideoControllerView player = (VideoControllerView) layout;
        player.setControlsEnabled(true);
        player.prepared = false;
        VideoControllerView.sVisible = true;
        player.handler.removeCallbacks(player.progressRunnable);
      }
    }
  }

  /**
   * Draws one frame of the outgoing page sliding out and fading as progress goes from 0 to 1, then
   * schedules the next frame.
   */
  public final void drawSlideAnimation(Canvas canvas, float progress) {
    int toLeft = this.mSlideDirection == 0 ? 1 : 0;
    int offset = (int) (this.getWidth() * progress);
    RectF target = new RectF();
    // Works on a copy of mRectF so the shifted rectangle does not disturb the one
    // computeVisibleRect produces.
    RectF source = this.mRectF;
    float left = source.left;
    target.left = left;
    target.top = source.top;
    float right = source.right;
    target.right = right;
    target.bottom = source.bottom;
    if (toLeft != 0) {
      float shift = offset;
      target.left = left - shift;
      target.right = right - shift;
    } else {
      float shift = offset;
      target.left = left + shift;
      target.right = right + shift;
    }

    // Alpha falls linearly: with width 1080 and progress 0.5 the page is shifted 540 pixels and
    // drawn at alpha 255 - 127 = 128.
    int alpha = 255 - (int) (progress * 255.0F);
    Paint paint = sPaint;
    paint.setAlpha(alpha);
    this.mCurrentPage.draw(canvas, target, this.mRect, paint, 0.0F, 0.0F, 0);
    // invalidate together with postRedraw keeps frames coming until onDraw sees the end time pass.
    this.invalidate();
    this.postRedraw(System.currentTimeMillis());
  }

  /**
   * Prepares a slide to position target: it clears pending state, remembers the outgoing page,
   * chooses mNextPage, stores and reports the new position, then starts a 250 ms animation. In
   * two-page mode target is a spread position.
   */
  public final void startPageTransition(int target, int direction, boolean byPageOrder) {
    this.mPendingLoad = false;
    this.mPendingPageIndex = -1;
    this.mPendingSpreadIndex = -1;
    PageView current = this.mCurrentPage;
    if (current != null) {
      // savedPageIndex lets onPageLoaded and showMessage return to this page if the new one fails
      // to appear.
      this.savedPageIndex = current.getIndex();
    }

    if (this.mIsSwitching) {
      this.mPendingMenu = this.mMenuVisible;
      this.mPendingFlag = this.mFragment.menuButton.getVisibility() == 0;
      throw null;
    }

    // The media state is copied into mWasSwitching so onDraw skips the slide when a media layout
    // was showing.
    this.mWasSwitching = this.mIsAnimating;
    this.mIsAnimating = false;
    // The previous stored position is kept in mSavedPage so finishPageSwitch can restore it if the
    // new page never shows.
    Integer stored = (Integer) ScreenConfig.settingsMap.get(ScreenConfig.currentLanguage + this.mMagazineId);
    this.mSavedPage = stored != null ? stored.intValue() : -1;
    if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
      // Spread positions are stored as an approximate page number, target * 2 + 1; for example
      // spread 3 is stored as 7 and spread 0 as 1.
      ScreenConfig.settingsMap.put(ScreenConfig.currentLanguage + this.mMagazineId, target + 1 > 0 ? target * 2 + 1 : 0);
      DoublePageView spread = this.mSpreads[target];
      this.mNextPage = spread;
      this.notifyPageChange(spread);
    } else {
      // With the "S02" language and byPageOrder set, target is matched against
      // ScreenConfig.pageOrder entries minus one, and mNextPage becomes the page at the matching
      // position; if nothing matches, mNextPage keeps its previous value.
      if (ScreenConfig.currentLanguage.equals("S02")) {
        if (byPageOrder) {
          int index = 0;
          while (true) {
            ArrayList pageOrder = ScreenConfig.pageOrder;
            if (index >= pageOrder.size()) {
              break;
            }
            if (((Integer) pageOrder.get(index)).intValue() - 1 == target) {
              this.mNextPage = this.mPages[index];
              break;
            }
            index++;
          }
        } else {
          this.mNextPage = this.mPages[target];
        }
      } else {
        this.mNextPage = this.mPages[target];
      }

      // In single-page mode the stored value is the one-based index, and the listener receives the
      // same number and the page title.
      ScreenConfig.settingsMap.put(ScreenConfig.currentLanguage + this.mMagazineId, this.mNextPage.getIndex() + 1);
      this.savePageProgress(this.mNextPage.getIndex());
      BaseActivity listener = mFragment.pageListener;
      if (listener != null) {
        ((FunctionListener) listener).noticePageCb(ScreenConfig.currentLanguage, this.mMagazineId, 1,
            String.valueOf(this.mNextPage.getIndex() + 1), this.getPageInfo(this.mNextPage.getIndex()).title,
            "", "", "", "", mFragment.isBookmarking);
      }
    }

    this.mNextPage.release();
    if (this.mPendingFlag) {
      this.mPendingFlag = false;
      this.mFragment.setMenuVisible(true);
    }

    if (this.mWasSwitching && this.mPendingMenu) {
      this.mPendingMenu = false;
      this.showControls();
    }

    // isTransitioning routes onDraw into the animation path and makes onPageLoaded treat tiles as
    // belonging to the incoming page.
    this.isTransitioning = true;
    this.mSlideDirection = direction;
    ViewerGestureHandler gestureHandler = this.mHighlightHelper;
    gestureHandler.viewer.mCurrentPage.clearDirtyFlags();
    gestureHandler.zoomLocked = true;
    this.computeVisibleRect();
    // The start and end times share one clock reading; onDraw computes progress as elapsed time
    // divided by 250.
    this.mAnimEndTime = (this.mAnimStartTime = System.currentTimeMillis()) + 250L;
    this.postRedraw(System.currentTimeMillis());
  }

  /**
   * Releases every page view, including both halves of each spread, then drops the arrays and
   * tileStates; releaseMemory calls it under mLock. The mPages loop expects no null entries.
   */
  public final void releasePages() {
    SinglePageView[] pages = this.mPages;
    int index = 0;
    if (pages != null) {
      int length = pages.length;
      for (int i = 0; i < length; i++) {
        this.mPages[i].release2();
        this.mPages[i] = null;
      }
      this.mPages = null;
    }

    DoublePageView[] spreadsWide = this.mSpreadsWide;
    if (spreadsWide != null) {
      int length = spreadsWide.length;
      for (int i = 0; i < length; i++) {
        DoublePageView spread = this.mSpreadsWide[i];
        if (spread.leftPage != null) {
          spread.leftPage.release2();
        }
        if (spread.rightPage != null) {
          spread.rightPage.release2();
        }
        this.mSpreadsWide[i] = null;
      }
      this.mSpreadsWide = null;
    }

    DoublePageView[] spreads = this.mSpreads;
    if (spreads != null) {
      int length = spreads.length;
      for (; index < length; index++) {
        DoublePageView spread = this.mSpreads[index];
        if (spread.leftPage != null) {
          spread.leftPage.release2();
        }
        if (spread.rightPage != null) {
          spread.rightPage.release2();
        }
        this.mSpreads[index] = null;
      }
      this.mSpreads = null;
    }

    this.tileStates = null;
  }

  /**
   * Resets the zoom after a page change unless mIsSaving is set. With SaveZoomState on the scale
   * is kept, otherwise it returns to 1 and centre.
   */
  public final void applyZoomState() {
    boolean saveZoom = PrefsStore.prefs.getBoolean("SaveZoomState", false);
    if (this.mIsSaving) {
      return;
    }
    if (saveZoom) {
      ViewerZoomController controller = this.mZoomController;
      float scale = (float) controller.scale;
      // Pending controller updates are removed first so an earlier animation cannot overwrite the
      // new values.
      controller.handler.removeCallbacks(controller.updateRunnable);
      // Keeping the zoom sets both pans to 0.5 / scale; a scale of 2 gives 0.25.
      controller.panY = controller.panX = 0.5F / scale;
      controller.scale = scale;
      // Clamping and bounds updates need page metrics, so before the first updateViewSize only the
      // raw values change.
      if (controller.pageMetrics != null) {
        controller.clampScale();
        controller.updateBounds();
      }
    } else {
      ViewerZoomController controller = this.mZoomController;
      controller.handler.removeCallbacks(controller.updateRunnable);
      controller.panY = controller.panX = 0.5F;
      controller.scale = 1.0F;
      if (controller.pageMetrics != null) {
        controller.clampScale();
        controller.updateBounds();
      }
    }
  }

  /**
   * Chooses the page to show first. A non-empty mSavedPageId is looked up by menId and a match
   * sets mPageNumber to its one-based position; no match leaves mPageNumber as it was.
   */
  public final void restoreLastPosition() {
    String savedId = this.mSavedPageId;
    if (savedId != null) {
      int page;
      if (savedId != "") {
        int index = 0;
        while (true) {
          if (index >= this.mCurrentPageList.pages.size()) {
            page = this.mPageNumber;
            break;
          }
          if (this.mCurrentPageList.pages.get(index).menId.equals(savedId)) {
            page = index + 1;
            break;
          }
          index++;
        }
      } else {
        page = this.mPageNumber;
      }
      this.mPageNumber = page;
    }

    // findPageIndex then resolves the page with mPageNumber first, for example 7 leads to index 6,
    // unless its empty-id branch applies; in two-page mode the spread holding that page becomes
    // current.
    int pageIndex = this.findPageIndex(this.mPageId, false);
    if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
      this.mCurrentPage = this.mSpreads[this.findSpreadIndex(pageIndex)];
    } else {
      this.mCurrentPage = this.mPages[pageIndex];
    }
  }

  /**
   * Records that page index is now shown: it updates the page counter and the thumbnail strip
   * selection, saves the last page per magazine and sets the bookmark icon.
   */
  public final void savePageProgress(int index) {
    int bookmarkIndex = 0;
    int size = this.mCurrentPageList.pages.size();
    String counter;
    if (size > 0) {
      PageSize info = this.getPageInfo(index);
      int pageNumber;
      if (info != null) {
        pageNumber = info.pageNumber;
      } else {
        pageNumber = 0;
      }
      // The counter uses the page's own page number over the list size, for example "3/24"; an
      // empty list or a page number of 0 leaves the counter text unchanged.
      if (pageNumber > 0) {
        counter = String.format("%d/%d", Integer.valueOf(pageNumber), Integer.valueOf(size));
      } else {
        counter = null;
      }
    } else {
      counter = null;
    }

    if (counter != null && !counter.equals("")) {
      ((TextView) this.mFragment.rootView.findViewById(2131363157)).setText(counter);
    }

    ViewerFragment fragment = this.mFragment;
    // the page strip's adapter comes with the edition XML the fragment loads for its controls (none without them;
    // on another worker, it may come after the first page)
    if (fragment.thumbnailPanel != null && fragment.thumbnailList.getAdapter() != null) {
      SectionAdapter adapter = (SectionAdapter) fragment.thumbnailList.getAdapter();
      ArrayList items = adapter.items;
      // The selection moves only when index fits inside the strip's items, so a strip shorter than
      // the page list is not touched.
      if (index < items.size()) {
        ((PageSize) items.get(adapter.selectedIndex)).selected = false;
        ((PageSize) items.get(index)).selected = true;
        adapter.selectedIndex = index;
        adapter.notifyDataSetChanged();
      }
    }

    PageSize info = this.getPageInfo(index);
    ViewerFragment viewer = this.mFragment;
    String magazineId = this.mMagazineId;
    String pageId = info.id;
    int pageNumber = info.pageNumber;
    String articleId = this.mPendingArticleId;
    // Keys carry the magazine id, so each magazine keeps its own last page, page number and
    // article id.
    SharedPreferences.Editor editor = viewer.activity.getSharedPreferences("last_page_Preferences", Context.MODE_PRIVATE).edit();
    editor.putString("magazineID" + magazineId, magazineId);
    editor.putString("pageID" + magazineId, pageId);
    editor.putInt("page_number_from_article" + magazineId, pageNumber);
    editor.putString("articleID" + magazineId, articleId);
    // commit writes synchronously, so the values are on disk before this call returns.
    editor.commit();

    ViewerFragment bookmarkOwner = this.mFragment;
    int pageNo = index + 1;
    // The icon is reset first and switched only when a bookmark's order equals the one-based page
    // number index + 1.
    bookmarkOwner.bookmarkIcon.setImageResource(2131231194);
    while (true) {
      ArrayList bookmarks = bookmarkOwner.bookmarkEntries;
      if (bookmarkIndex >= bookmarks.size()) {
        return;
      }
      if (((Tag) bookmarks.get(bookmarkIndex)).order == pageNo) {
        break;
      }
      bookmarkIndex++;
    }
    bookmarkOwner.bookmarkIcon.setImageResource(2131231193);
  }

  /**
   * Uses panX to pick one half of the current spread: 0.5 or more takes the half getPageLayer
   * returns for true. In two-page mode the spread holding that half then becomes current again
   * when findSpreadIndex gives a position inside mSpreads.
   */
  public final void updateCurrentPage() {
    double panX = this.mZoomController.panX;
    this.mCurrentPage.setVisible(panX >= 0.5);
    SinglePageView layer = this.mCurrentPage.getPageLayer(panX >= 0.5);
    this.mCurrentPage = layer;
    if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
      DoublePageView[] spreads = this.mSpreads;
      if (spreads != null && spreads.length > this.findSpreadIndex(layer.pageIndex)) {
        this.mCurrentPage = this.mSpreads[this.findSpreadIndex(this.mCurrentPage.getIndex())];
      }
    }
    this.mCurrentPage.release();
  }

  /**
   * Shows a non-empty page title and passes it to the bookmark listener; the single-title view
   * becomes visible even when the title is empty.
   */
  public final void updatePageTitle(int index) {
    String title = this.getPageInfo(index).title;
    if (title != null && !title.equals("")) {
      ((TextView) this.mFragment.rootView.findViewById(2131363158)).setText(title);
      BaseActivity listener = this.mFragment.bookmarkListener;
      if (listener != null) {
        ((ArticleListener) listener).getTitle(title, "", "", this.mCurrentPageList.name);
      }
    }

    this.mFragment.setSingleTitleVisible(true);
  }

  /**
   * Opens the thumbnail list at the page id the viewer was started with, forwarding any pending
   * result, and finishes this activity.
   */
  public final void openThumbnailList() {
    String oldPageId = mActivity.getIntent().getStringExtra("jp.belralin.dxviewer.intent.extra.OLD_PAGE_ID");

    Intent intent = new Intent(mActivity, ThumbnailActivity.class);
    intent.putExtra("ViewerMagazineID", mFragment.magazineId);
    intent.putExtra("ViewerPageID", oldPageId);
    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    intent.putExtra("jp.belralin.dxviewer.intent.extra.IS_BACK_FROM_VIEW", true);
    ScreenConfig.instance.getClass();
    mActivity.startActivity(intent);
    mActivity.finish();

    if (!ScreenConfig.isTablet) {
      EditionDownloader.instance.start();
    }
  }

  /**
   * Two titles are shown for a full spread and one for a half spread; an empty spread clears all
   * four text views and shows the single-title view.
   */
  public final void updateSpreadTitles() {
    PageView currentLayer = mCurrentPage;

    if (currentLayer instanceof DoublePageView) {
      DoublePageView spread = (DoublePageView) currentLayer;

      SinglePageView leftPage = spread.leftPage;
      SinglePageView rightPage = spread.rightPage;

      if (leftPage != null && rightPage != null) {
        String leftTitle = getPageInfo(leftPage.pageIndex).title;
        String rightTitle = getPageInfo(rightPage.pageIndex).title;

        if (leftTitle != null && rightTitle != null) {
          ((TextView) mFragment.rootView.findViewById(2131363159)).setText(leftTitle);
          ((TextView) mFragment.rootView.findViewById(2131363160)).setText(rightTitle);

          BaseActivity listener = mFragment.bookmarkListener;
          if (listener != null) {
            ((ArticleListener) listener).getTitle("", leftTitle, rightTitle, mCurrentPageList.name);
          }
        }

        // The single-title view is hidden for any full spread, even when a title is missing and
        // the texts are left as they were.
        mFragment.setSingleTitleVisible(false);
      }
      else if (leftPage != null) {
        updatePageTitle(leftPage.pageIndex);
      }
      else if (rightPage != null) {
        updatePageTitle(rightPage.pageIndex);
      }
      else {
        ((TextView) mFragment.rootView.findViewById(2131363158)).setText("");
        ((TextView) mFragment.rootView.findViewById(2131363159)).setText("");
        ((TextView) mFragment.rootView.findViewById(2131363160)).setText("");
        ((TextView) mFragment.rootView.findViewById(2131363157)).setText("");
        mFragment.setSingleTitleVisible(true);
      }
    } else {
      updatePageTitle(currentLayer.getIndex());
    }
  }

  /**
   * Maps zoom state to the part of the page that is visible (mRect, in page pixels) and where it
   * lands on screen (mRectF); the page size is read from getHeight() horizontally and
   * getPageCount() vertically.
   */
  public final void computeVisibleRect() {
    int width = this.getWidth();
    int height = this.getHeight();
    int pageWidth = this.mCurrentPage.getHeight();
    int pageHeight = this.mCurrentPage.getPageCount();

    ViewerZoomController controller = mZoomController;
    float aspectRatio = controller.pageMetrics.rotation;
    double panX = controller.panX;
    double panY = controller.panY;
    double scale = controller.scale;
    double aspectDouble = aspectRatio;

    // Example: a 1000x800 view, a 2000x1000 page, ratio 1.6 and scale 1 give hScale = min(1, 1.6)
    // * 1000/2000 = 0.5 and vScale = min(1, 0.625) * 800/1000 = 0.5.
    double hScale = Math.min(scale, scale * aspectDouble) * width / pageWidth;
    double zoom = mZoomController.scale;
    double vScale = Math.min(zoom, zoom / aspectDouble) * height / pageHeight;

    // Continuing the example with a centred pan: left 0, right 2000, top 500 - 800 = -300 and
    // bottom 1600 - 300 = 1300.
    int left = (int) (panX * pageWidth - width / (hScale * 2.0));
    Rect rect = mRect;
    rect.left = left;
    int top = rect.top = (int) (pageHeight * panY - height / (2.0 * vScale));
    rect.right = (int) (width / hScale + left);
    rect.bottom = (int) (height / vScale + top);

    RectF dest = mRectF;
    // The destination starts as this view's bounds within its parent, from getLeft() and getTop(),
    // not at 0,0.
    dest.left = this.getLeft();
    dest.top = this.getTop();
    dest.right = this.getRight();
    float bottom = dest.bottom = this.getBottom();

    // Parts of the source outside the page are cut off and the destination shrinks by the same
    // amount in screen pixels; in the example, top and bottom each lose 300 * 0.5 = 150, so the
    // page is drawn with 150-pixel bands.
    int rectLeft = rect.left;
    if (rectLeft < 0) {
      dest.left = (float) (-rectLeft * hScale + dest.left);
      rect.left = 0;
    }

    int rectRight = rect.right;
    if (rectRight > pageWidth) {
      dest.right = (float) (dest.right - (rectRight - pageWidth) * hScale);
      rect.right = pageWidth;
    }

    int rectTop = rect.top;
    if (rectTop < 0) {
      dest.top = (float) (-rectTop * vScale + dest.top);
      rect.top = 0;
    }

    int rectBottom = rect.bottom;
    if (rectBottom > pageHeight) {
      dest.bottom = (float) (bottom - (rectBottom - pageHeight) * vScale);
      rect.bottom = pageHeight;
    }
  }

  /**
   * Shows at most one error dialog, since mIsLoadingDialog is set here and not cleared; the
   * dismiss task code depends on the caller, and caller 3 also clears mCanGoNext.
   */
  public final void showErrorDialog(String title, String message) {
    if (this.mIsLoadingDialog) {
      return;
    }
    this.mIsLoadingDialog = true;
    int callFrom = this.mActivity.getIntent().getIntExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 0);
    switch (callFrom) {
    case 1:
      DialogUtil.showAlert(this.mActivity, title, message, new ViewerTask(this, 8));
      return;
    case 2:
      DialogUtil.showAlert(this.mActivity, title, message, new ViewerTask(this, 10));
      return;
    case 3:
      this.mCanGoNext = false;
      DialogUtil.showAlert(this.mActivity, title, message, new ViewerTask(this, 9));
      return;
    default:
      DialogUtil.showAlert(this.mActivity, title, message, new ViewerTask(this, 11));
    }
  }

  /**
   * Reports a spread to the page listener, type 2 with both one-based numbers and titles or type 1
   * for a half spread, then saves progress for one of its pages.
   */
  public final void notifyPageChange(DoublePageView spread) {
    SinglePageView leftPage = spread.leftPage;
    SinglePageView rightPage;
    int pageIndex;
    if (leftPage != null && (rightPage = spread.rightPage) != null) {
      // Right-to-left spreads report the right page first. For spreads paired by buildSpreads, the
      // saved page is the later one of the pair in either direction: indices 4 and 5 save 5.
      if (this.mCurrentPageList.pageDirectionRight) {
        BaseActivity listener = this.mFragment.pageListener;
        if (listener != null) {
          ((FunctionListener) listener).noticePageCb(ScreenConfig.currentLanguage, this.mMagazineId, 2, "", "",
              String.valueOf(rightPage.pageIndex + 1), this.getPageInfo(spread.rightPage.pageIndex).title,
              String.valueOf(spread.leftPage.pageIndex + 1), this.getPageInfo(spread.leftPage.pageIndex).title,
              this.mFragment.isBookmarking);
        }
        pageIndex = spread.leftPage.pageIndex;
      } else {
        BaseActivity listener = this.mFragment.pageListener;
        if (listener != null) {
          ((FunctionListener) listener).noticePageCb(ScreenConfig.currentLanguage, this.mMagazineId, 2, "", "",
              String.valueOf(leftPage.pageIndex + 1), this.getPageInfo(spread.leftPage.pageIndex).title,
              String.valueOf(spread.rightPage.pageIndex + 1), this.getPageInfo(spread.rightPage.pageIndex).title,
              this.mFragment.isBookmarking);
        }
        pageIndex = spread.rightPage.pageIndex;
      }
    } else if (leftPage != null) {
      BaseActivity listener = this.mFragment.pageListener;
      if (listener != null) {
        ((FunctionListener) listener).noticePageCb(ScreenConfig.currentLanguage, this.mMagazineId, 1,
            String.valueOf(leftPage.pageIndex + 1), this.getPageInfo(spread.leftPage.pageIndex).title,
            "", "", "", "", this.mFragment.isBookmarking);
      }
      pageIndex = spread.leftPage.pageIndex;
    } else {
      SinglePageView right = spread.rightPage;
      if (right != null) {
        BaseActivity listener = this.mFragment.pageListener;
        if (listener != null) {
          ((FunctionListener) listener).noticePageCb(ScreenConfig.currentLanguage, this.mMagazineId, 1,
              String.valueOf(right.pageIndex + 1), this.getPageInfo(spread.rightPage.pageIndex).title,
              "", "", "", "", this.mFragment.isBookmarking);
        }
        pageIndex = spread.rightPage.pageIndex;
      } else {
        pageIndex = 0;
      }
    }

    // An empty spread saves page index 0.
    this.savePageProgress(pageIndex);
  }

  /**
   * Shows a message dialog. Unless forced, a saved page from a transition sends the dialog to
   * mLoadListener and primes mPageRunnable with that page and offset 0 without posting it;
   * otherwise mRetryListener gets the dialog.
   */
  public final void showMessage(int messageRes, int titleRes, boolean force) {
    if (!force) {
      int saved = this.savedPageIndex;
      if (saved != -1) {
        ViewerUpdateRunnable runnable = this.mPageRunnable;
        runnable.position = saved;
        runnable.offset = 0;
        ViewerTask listener = this.mLoadListener;
        // A title resource of 0 shows a plain alert with the message string and an empty title.
        if (titleRes != 0) {
          DialogUtil.showResourceDialog(this.mActivity, titleRes, messageRes, listener);
          return;
        }
        Context context = this.mActivity;
        DialogUtil.showAlert(context, "", context.getResources().getString(messageRes), listener);
        return;
      }
    }
    ViewerTask listener = this.mRetryListener;
    if (titleRes != 0) {
      DialogUtil.showResourceDialog(this.mActivity, titleRes, messageRes, listener);
    } else {
      Context context = this.mActivity;
      DialogUtil.showAlert(context, "", context.getResources().getString(messageRes), listener);
    }
  }

  /**
   * Called once the incoming page is current. A ready page clears the saved index and resets
   * titles, metrics and zoom; otherwise a pending first-level tile leads to an error message.
   */
  public final void onPageChanged() {
    if (this.mCurrentPage.isReady()) {
      this.savedPageIndex = -1;
      this.updateSpreadTitles();
      mFragment.setProgressVisible(false);
      this.updateViewSize(this.getWidth(), this.getHeight());
      mZoomController.setPageMetrics(this.mViewRect);
      this.applyZoomState();
    } else if (this.mPendingPageIndex >= 0) {
      this.mPendingPageIndex = -1;
      this.mPendingLoad = false;
      this.mPendingSpreadIndex = -1;
      // The message is forced only when there is no saved page; otherwise showMessage can offer
      // the saved page.
      if (this.savedPageIndex == -1) {
        this.showMessage(2131886767, 2131886750, true);
      } else {
        this.showMessage(2131886767, 2131886750, false);
      }
    }
  }

  /**
   * Shows the menu and header, or tells the side listener the menu opened when the fragment has no
   * header controls, then sets mMenuVisible.
   */
  public final void showControls() {
    mFragment.setMenuVisible(true);
    ViewerFragment fragment = mFragment;
    boolean showControls = fragment.showControls;
    if (showControls) {
      if (!fragment.isViewCreated) {
        fragment.isViewCreated = true;
        fragment.setHeaderVisible(true);
      }
    } else {
      // In this branch showControls is false, so shown and isViewCreated both become true.
      boolean shown = fragment.isViewCreated = !showControls;
      ((FunctionListener) fragment.sideListener).noticeMenuStateCb("", null, shown);
    }

    mMenuVisible = true;
  }

  /**
   * Toggles the controls on each tap based on mMenuVisible.
   */
  public final void onSingleTap() {
    if (this.mMenuVisible) {
      this.updateMenuState();
    } else {
      this.showControls();
    }
  }

  /**
   * Checks a target against fragment.pageIndex, where 0 means no limit, and stores the answer in
   * mIsOutOfRange for postRedraw. In two-page mode it can also cut the target spread down to the
   * pages inside the limit.
   */
  public final boolean isOutOfRange(int target) {
    int limit = mFragment.pageIndex;
    if (limit == 0) {
      mIsOutOfRange = false;
    } else if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
      // A spread position becomes an approximate page index: target 5 gives (5 - 1) * 2 + 1 = 9,
      // inside a limit of 10, while target 6 gives 11, outside.
      mIsOutOfRange = (target > 0 ? (target - 1) * 2 + 1 : 0) > limit - 1;
      if (this.mCurrentPage.isDoublePage()) {
        DoublePageView current = (DoublePageView) this.mCurrentPage;
        if (!this.mIsOutOfRange) {
          if (current.isSelected()) {
            // When the chosen half of a selected current spread sits at index limit - 2, the
            // target wide spread loses its right half, its right page moving to the left slot
            // first for right-to-left reading, and mSpreadComplete becomes false.
            int lastIndex = current.getPageLayer(!this.mCurrentPageList.pageDirectionRight).pageIndex;
            limit -= 2;
            if (lastIndex == limit) {
              this.mSpreadComplete = false;
              DoublePageView spread = this.mSpreadsWide[target];
              if (spread.isSelected()) {
                int leftIndex = current.leftPage.pageIndex;
                int rightIndex = current.rightPage.pageIndex;
                String leftTitle = this.getPageInfo(leftIndex).title;
                String[] titles = this.mSpreadArray;
                titles[0] = leftTitle;
                titles[1] = this.getPageInfo(rightIndex).title;
                if (this.mCurrentPageList.pageDirectionRight) {
                  spread.leftPage = spread.rightPage;
                }
              }
              spread.rightPage = null;
            }
          }
        } else {
          // An out-of-range move from a selected spread keeps its two titles in mSpreadArray.
          this.mSpreadComplete = false;
          if (current.isSelected()) {
            int leftIndex = current.leftPage.pageIndex;
            int rightIndex = current.rightPage.pageIndex;
            String leftTitle = this.getPageInfo(leftIndex).title;
            String[] titles = this.mSpreadArray;
            titles[0] = leftTitle;
            titles[1] = this.getPageInfo(rightIndex).title;
          }
        }
      }
    } else {
      // Single pages are out of range from index limit onward: with a limit of 10, index 9 is
      // allowed and 10 is not.
      this.mIsOutOfRange = target > limit - 1;
      this.mSpreadComplete = true;
    }

    return this.mIsOutOfRange;
  }

  /**
   * Queues the configuration download for the first page's XML; it returns at once for a destroyed
   * view.
   */
  public final void startPackageDownload() {
    Objects.toString(this.mViewState);
    System.currentTimeMillis();
    if (this.mIsDestroyed) {
      return;
    }

    ArrayList items = this.mCurrentPageList.pages;
    // An empty list gets ScreenConfig.defaultPage so that index 0 always exists below.
    if (items == null || items.size() == 0) {
      this.mCurrentPageList.pages.add(ScreenConfig.defaultPage);
    }

    String url = this.mServerRootUrl + this.mCurrentPageList.pages.get(0).xmlLocation;
    // With altServerEnabled and the default page first, "S01" in the server root is replaced by
    // "S02"; otherwise the plain root is used.
    String requestUrl = ScreenConfig.altServerEnabled
        && this.mCurrentPageList.pages.get(0).id.equals(ScreenConfig.defaultPage.id)
        ? this.mServerRootUrl.replace("S01", "S02") + this.mCurrentPageList.pages.get(0).xmlLocation : url;
    DownloadCoordinator manager = this.mDownloadManager;
    String magazineId = this.mMagazineId;
    manager.getClass();
    CallbackDispatcher task = new PageDownloadTask(magazineId, requestUrl);
    manager.configTask = task;
    ViewerDataCallback listener = (ViewerDataCallback) manager.configListener;
    if (listener != null) {
      task.addListener(listener);
    }
    // The task replaces manager.configTask and is given the configuration listener set in
    // initViewer when that listener is not null.
    TaskQueue.instance.add((PageDownloadTask) manager.configTask, 100);
  }

  /**
   * Chooses between a plain dialog and a confirmation dialog that also offers mReloadListener,
   * based on how far the stored download history has got.
   */
  public final void showDownloadDialog() {
    this.mRefreshListener.getClass();
    DownloadHistory history = this.mPageFactory;
    int size = history.getSize();
    int progress = history.getProgress();
    // percent = floor(progress / (size / 100)); for example size 200 and progress 150 give 75.
    int percent = (int) Math.floor((double) progress / ((double) size / 100.0D));
    ViewerTask listener = this.mErrorListener;
    // The confirmation appears at 99 or 100 percent, or when progress equals size or size - 1;
    // progress 199 of 200 gives 99 and so confirms. --size changes size only when the earlier
    // tests pass.
    if (percent != 100 && progress != size && percent != 99 && progress != --size) {
      Activity activity = this.mActivity;
      ViewerFragment fragment = this.mFragment;
      DialogUtil.showResourceDialog(activity, fragment.themeResId, fragment.secondaryThemeResId, listener);
    } else {
      Activity activity = this.mActivity;
      ViewerFragment fragment = this.mFragment;
      DialogUtil.showConfirmDialog(activity, fragment.themeResId, fragment.secondaryThemeResId, listener, this.mReloadListener);
    }
  }

  /**
   * Queues the product list download unless the view is destroyed; autoRun false makes the task
   * stop on errors.
   */
  public final void startProductDownload(boolean autoRun) {
    System.currentTimeMillis();
    Objects.toString(this.mViewState);
    if (this.mIsDestroyed) {
      return;
    }

    this.mIsLoading = true;
    mFragment.getClass();
    // ViewerFragment.usePageSync selects PageSyncTask; otherwise the "S02" language uses
    // ClipPageSync and every other language uses XmlSyncTask.
    if (ViewerFragment.usePageSync) {
      this.mDownloadTask = new PageSyncTask(this.mMagazineId);
    } else if (!ScreenConfig.currentLanguage.equals("S02")) {
      this.mDownloadTask = new XmlSyncTask(this.mMagazineId);
    } else {
      this.mDownloadTask = new ClipPageSync(this.mMagazineId);
    }

    if (!autoRun) {
      this.mDownloadTask.keepOnError = false;
    }

    // Each call makes a new listener and replaces the field; a task queued earlier keeps its own
    // listener.
    ViewerDataCallback listener = this.mDownloadListener = new ViewerDataCallback(this, 1);
    this.mDownloadTask.addListener(listener);
    TaskQueue.instance.add(this.mDownloadTask, 100);
  }

  /**
   * Runs once per pending article id: the id is cleared whether or not its text is found, so a
   * failed search is not repeated on each frame.
   */
  public final void handleHighlight() {
    String articleId = this.mPendingArticleId;
    if (articleId != null && !articleId.equals("")) {
      PageView current = this.mCurrentPage;
      RectF rectF = this.mRectF;
      String target = this.mPendingArticleId;
      HitResult result = current.findText(this.mRect, rectF, 0, target);
      if (result.type == 2) {
        ViewerGestureHandler gestureHandler = this.mHighlightHelper;
        RectF bounds = result.bounds;
        RectF targetBounds = result.targetBounds;
        targetBounds.centerX();
        result.targetBounds.centerY();
        gestureHandler.zoomToFit(bounds, targetBounds);
        // After zooming to the found text, a follow-up task runs 200 ms later on a new Handler
        // bound to the drawing thread's looper.
        new Handler().postDelayed(new ViewerTask(this, 3), 200L);
      }

      this.mPendingArticleId = null;
    }
  }

  /**
   * Queues the edition zip download at priority 90, with the URL built by TextUtil.append from the
   * server root, the magazine id and ".zip"; an exception while queuing is caught here and not
   * passed on.
   */
  public final void startZipDownload() {
    String url = TextUtil.append(new StringBuilder().append(this.mServerRootUrl), this.mMagazineId, ".zip");
    DownloadCoordinator manager = this.mDownloadManager;
    String magazineId = this.mMagazineId;
    manager.getClass();
    try {
      CallbackDispatcher task = new ZipDownloadTask(magazineId, url);
      manager.zipTask = task;
      ViewerDataCallback listener = (ViewerDataCallback) manager.zipListener;
      if (listener != null) {
        task.addListener(listener);
      }
      TaskQueue.instance.add((ZipDownloadTask) manager.zipTask, 90);
    } catch (Exception e) {
    }
  }

  /**
   * Releases pages under mLock, then asks for finalization and garbage collection outside the lock
   * so drawing and tile callbacks are not held up meanwhile.
   */
  public final void releaseMemory() {
    synchronized (this.mLock) {
      this.releasePages();
    }

    System.runFinalization();
    System.gc();
  }

  /**
   * Schedules the next frame about 25 ms after frameTime; if frameTime was 10 ms ago the delay is
   * 15 ms, and a negative delay invalidates as soon as possible.
   */
  public final void postRedraw(long frameTime) {
    this.postInvalidateDelayed(25L - (System.currentTimeMillis() - frameTime));
    // A pending out-of-range flag shows the page-limit alert once and is then cleared.
    if (this.mIsOutOfRange) {
      if (!this.mSpreadComplete) {
        String[] titles = this.mSpreadArray;
        String leftTitle = titles[0];
        String rightTitle = titles[1];
      }

      DialogUtil.showAlert(this.getContext(), "", this.getResources().getString(2131886471), null);
      this.mIsOutOfRange = false;
    }
  }

  /**
   * Pairs pages into spreads, ceil(n / 2) of them, so 7 pages make 4 spreads with only a left page
   * in the last one. mSpreads is replaced, and each spread's index equals its position.
   */
  public final DoublePageView[] buildSpreads(ArrayList pageList) {
    int spreadCount = (pageList.size() + 1) / 2;
    this.mSpreads = new DoublePageView[spreadCount];

    for (int i = 0; i < spreadCount; i++) {
      mSpreads[i] = new DoublePageView(i);
      // Left-to-right pairs put the even position on the left; a single non-null page of a pair
      // always goes to leftPage.
      if (!mCurrentPageList.pageDirectionRight) {
        int first = i * 2;
        int second = first + 1;
        if (second < pageList.size()) {
          if (pageList.get(first) != null && pageList.get(second) != null) {
            mSpreads[i].rightPage = (SinglePageView) pageList.get(second);
            mSpreads[i].leftPage = (SinglePageView) pageList.get(first);
          } else if (pageList.get(first) != null) {
            mSpreads[i].leftPage = (SinglePageView) pageList.get(first);
          } else if (pageList.get(second) != null) {
            mSpreads[i].leftPage = (SinglePageView) pageList.get(second);
          }
        } else if (pageList.get(first) != null) {
          mSpreads[i].leftPage = (SinglePageView) pageList.get(first);
        }
      } else {
        // Right-to-left pairs swap the sides, so the later page of each pair is on the left.
        int first = i * 2;
        int second = first + 1;
        if (second < pageList.size()) {
          if (pageList.get(first) != null && pageList.get(second) != null) {
            mSpreads[i].leftPage = (SinglePageView) pageList.get(second);
            mSpreads[i].rightPage = (SinglePageView) pageList.get(first);
          } else if (pageList.get(first) != null) {
            mSpreads[i].leftPage = (SinglePageView) pageList.get(first);
          } else if (pageList.get(second) != null) {
            mSpreads[i].leftPage = (SinglePageView) pageList.get(second);
            // drop the empty slot and rebuild so later pages pair up again
            if (i != 0) {
              pageList.remove(first);
              // The caller's list is shortened and the whole table rebuilt; each pass drops one
              // entry, so the recursion ends. Example: [p0, p1, null, p3, p4, p5] becomes (p1|p0),
              // (p4|p3), (p5).
              return buildSpreads(pageList);
            }
          }
        } else if (pageList.get(first) != null) {
          mSpreads[i].leftPage = (SinglePageView) pageList.get(first);
        }
      }
    }

    return mSpreads;
  }

  /**
   * Ends a transition when onDraw sees the time run out: it unlocks and resets the zoom, then
   * either handles a pending first-level load through dialogs or makes mNextPage current.
   */
  public final void finishPageSwitch()
  {
    synchronized (mLock) {
      // mIsSaving is consumed here: the highlight listener is told once, with false, about the
      // page now showing.
      if (mIsSaving) {
        mIsSaving = false;
        ViewerFragment viewer = mFragment;
        String serviceCode = ScreenConfig.currentLanguage;
        String magazineId = viewer.magazineId;
        int pageNumber = viewer.pageNumber;
        String pageTitle = getCurrentPageTitle();
        String articleId = mCurrentArticleId;
        BaseActivity listener = viewer.highlightListener;
        if (listener != null) {
          ((HighlightCallbacks) listener).noticeHighlightCb(serviceCode, magazineId, pageNumber, pageTitle, articleId, false);
        }
      }
      mFragment.setProgressVisible(true);

      isTransitioning = false;
      mWasSwitching = false;
      mHighlightHelper.zoomLocked = false;
      applyZoomState();

      // The pending page index is dropped once the current page shows it.
      if (mCurrentPage.isPageVisible(mPendingPageIndex)) {
        mPendingPageIndex = -1;
      }

      // On this path mCurrentPage stays as it was and mNextPage is not taken; the dialogs decide
      // what happens next.
      if (mPendingLoad) {
        updateSpreadTitles();
        updateViewSize(getWidth(), getHeight());
        mZoomController.setPageMetrics(mViewRect);
        applyZoomState();

        if (mPendingError) {
          DialogUtil.showResourceDialog(mActivity, 2131886803, 2131886802, new ViewerTask(this, 17));
        }
        else if (mPendingWarning) {
          DialogUtil.showResourceDialog(mActivity, 2131886750, 2131886771, new ViewerTask(this, 18));
        }
        else {
          // With a dialog already up it returns at once and leaves mPendingLoad and the other
          // pending fields set.
          if (mIsLoadingDialog) {
            return;
          }
          mIsLoadingDialog = true;

          DialogUtil.showResourceDialog(mActivity, 2131886750, 2131886771, new ViewerTask(this, 19));

          // The position stored by startPageTransition is replaced with the earlier one saved in
          // mSavedPage.
          ScreenConfig.settingsMap.put(ScreenConfig.currentLanguage + mMagazineId, mSavedPage);
        }

        mPendingLoad = false;
        mPendingError = false;
        mPendingWarning = false;
        mPendingSpreadIndex = -1;
        return;
      }

      // The current page is invalidated when no media layout is involved and the page is changing.
      if (!mIsAnimating && !mIsSwitching && (mNextPage == null || mCurrentPage.getIndex() != mNextPage.getIndex())) {
        mCurrentPage.invalidate();
      }

      // While a media layout is requested, the current page stays and only the progress indicator
      // is hidden.
      if (mIsSwitching) {
        mFragment.setProgressVisible(false);
      }
      else {
        mCurrentPage = mNextPage;
        mNextPage = null;
        updateSpreadTitles();
        onPageChanged();
      }

      // mNeedsRedraw makes the next drawCurrentPage call sendPageView once for the new page.
      mNeedsRedraw = true;
      mFragment.items.clear();
      return;
    }
  }

  /**
   * Requests at most one tile per call: first the current page or both halves of the current
   * spread, then every page in list order, each at levels 0 and 2 in row order. A tile counts only
   * when its state is 0 and tryRequestTile returns true.
   */
  public final void preloadNearbyPages()
  {
    PageView currentPage = mCurrentPage;

    if (currentPage != null && currentPage instanceof DoublePageView) {
      DoublePageView spread = (DoublePageView) currentPage;

      if (spread.leftPage != null) {
        int pageIdx = spread.leftPage.pageIndex;

        for (int level = 0; level < 3; level++) {
          // Level 1 is never requested; level 0 is one tile and level 2 is sixteen.
          if (level != 1) {
            for (int row = 0; row < (1 << level); row++) {
              for (int col = 0; col < (1 << level); col++) {
                if (tileStates[pageIdx][level][row * (1 << level) + col] == 0 && mPages[pageIdx].tryRequestTile(level, row, col)) {
                  return;
                }
              }
            }
          }
        }
      }

      if (spread.rightPage != null) {
        int pageIdx = spread.rightPage.pageIndex;

        for (int level = 0; level < 3; level++) {
          if (level != 1) {
            for (int row = 0; row < (1 << level); row++) {
              for (int col = 0; col < (1 << level); col++) {
                if (tileStates[pageIdx][level][row * (1 << level) + col] == 0 && mPages[pageIdx].tryRequestTile(level, row, col)) {
                  return;
                }
              }
            }
          }
        }
      }
    } else if (currentPage != null) {
      int pageIdx = currentPage.getIndex();

      for (int level = 0; level < 3; level++) {
        if (level != 1) {
          for (int row = 0; row < (1 << level); row++) {
            for (int col = 0; col < (1 << level); col++) {
              if (tileStates[pageIdx][level][row * (1 << level) + col] == 0 && mPages[pageIdx].tryRequestTile(level, row, col)) {
                return;
              }
            }
          }
        }
      }
    }

    // When no tile is left to request, a PageLoader starts from index 0; it is created only once,
    // since mLoadingHelper stays set.
    if (tileStates != null) {
      for (int i = 0; i < mCurrentPageList.pages.size(); i++) {
        for (int level = 0; level < 3; level++) {
          if (level != 1) {
            for (int row = 0; row < (1 << level); row++) {
              for (int col = 0; col < (1 << level); col++) {
                if (tileStates[i][level][row * (1 << level) + col] == 0 && mPages[i].tryRequestTile(level, row, col)) {
                  return;
                }
              }
            }
          }
        }
      }

      if (mLoadingHelper == null) {
        PageLoader loader = new PageLoader(this);
        mLoadingHelper = loader;
        loader.playing = true;
        loader.index = 0;
        loader.loadPage();
      }
    }
  }

  public final void sendPageView()
  {
    PageView current = mCurrentPage;
    if (current != null) {
      if (current instanceof DoublePageView) {
        DoublePageView spread = (DoublePageView) current;

        SinglePageView leftPage = spread.leftPage;
        SinglePageView rightPage = spread.rightPage;

        if (leftPage != null && rightPage != null) {
          int leftIndex = leftPage.pageIndex;
          String pageTitle1 = getPageInfo(leftIndex).title;
          int rightIndex = rightPage.pageIndex;
          String pageTitle2 = getPageInfo(rightIndex).title;
          if (pageTitle1 != null && !pageTitle1.equals("") && pageTitle2 != null && !pageTitle2.equals("")) {
            PageSize page1 = getPageInfo(leftIndex);
            String articleTitle1 = mCurrentPageList.name;
            int pageNum1 = page1.pageNumber;
            PageSize page2 = getPageInfo(rightIndex);
            String articleTitle2 = mCurrentPageList.name;
            int pageNum2 = page2.pageNumber;
            return;
          }
        }

        if (rightPage != null) {
          int rightIndex = rightPage.pageIndex;
          String pageTitle1 = getPageInfo(rightIndex).title;
          if (pageTitle1 != null && !pageTitle1.equals("")) {
            PageSize page1 = getPageInfo(rightIndex);
            String articleTitle1 = mCurrentPageList.name;
            int pageNum1 = page1.pageNumber;
            return;
          }
        }

        if (leftPage != null) {
          int leftIndex = leftPage.pageIndex;
          String pageTitle1 = getPageInfo(leftIndex).title;
          if (pageTitle1 != null && !pageTitle1.equals("")) {
            PageSize page1 = getPageInfo(leftIndex);
            String articleTitle1 = mCurrentPageList.name;
            int pageNum1 = page1.pageNumber;
            return;
          }
        }
      } else {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());

        // A set pushStartFlg is cleared with a synchronous commit while the first single page is
        // drawn after it was set.
        if (prefs.getBoolean("pushStartFlg", false)) {
          PageSize page = mCurrentPageList.pages.get(mCurrentPage.getIndex());
          String title = mCurrentPageList.name;
          int num = page.pageNumber;

          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("pushStartFlg", false);
          editor.commit();
        } else {
          PageSize page = mCurrentPageList.pages.get(mCurrentPage.getIndex());
          String title = mCurrentPageList.name;
          int num = page.pageNumber;
        }
      }
    }
  }

  /**
   * Draws a normal frame: it recomputes the visible rectangles, then either attaches the media
   * layout or draws the current page and keeps the redraw loop running.
   */
  public final void drawCurrentPage(Canvas canvas)
  {
    if (mZoomController != null) {
      computeVisibleRect();
      Paint paint = sPaint;
      // The shared paint may still carry the fade alpha from drawSlideAnimation.
      paint.setAlpha(255);

      if (mIsSwitching) {
        // The canvas is cleared and mPageLayout added only on the first switching frame;
        // mIsAnimating blocks a second addView.
        if (!mIsAnimating && mPageLayout != null) {
          canvas.drawColor(0, PorterDuff.Mode.CLEAR);
          addView(mPageLayout);
          mIsAnimating = true;
        }
      } else {
        PageView currentPage = mCurrentPage;
        RectF rectF = mRectF;
        float width = getWidth();
        float height = getHeight();

        currentPage.draw(canvas, rectF, mRect, paint, width, height, 0);

        // invalidate here makes drawing continuous, so onDraw runs again right after each frame.
        invalidate();

        // Work that should happen once per page change, such as sendPageView and the first-run
        // flag, hangs off mNeedsRedraw.
        if (mNeedsRedraw) {
          mNeedsRedraw = false;

          if (getCurrentIndex() == 1 && mIsPhone && mIsFirstTime) {
            mIsFirstTime = false;
            PrefsStore.putBoolean("is_start_first_time" + mMagazineId, false);
          }

          sendPageView();
        }
      }
    }
  }

  /**
   * Stores view and page size and their aspect ratio in mViewRect and passes it to the zoom
   * controller; a zero size, as before layout, or no current page leaves the metrics unchanged.
   */
  public final void updateViewSize(int viewWidth, int viewHeight) {
    if (viewWidth != 0 && viewHeight != 0) {
      PageView current = mCurrentPage;
      if (current != null) {
        float width = viewWidth;
        float height = viewHeight;
        float pageWidth = current.getHeight();
        float pageHeight = mCurrentPage.getPageCount();

        ZoomState metrics = mViewRect;
        metrics.offsetX = width;
        metrics.offsetY = height;
        metrics.scaleX = pageWidth;
        metrics.scaleY = pageHeight;
        // The ratio is page aspect over view aspect: a 2000x1000 page in a 1000x800 view gives 2 /
        // 1.25 = 1.6, which computeVisibleRect later reads as pageMetrics.rotation.
        metrics.rotation = pageWidth / pageHeight / (width / height);

        mZoomController.setPageMetrics(metrics);
      }
    }
  }

  /**
   * Finds the next search hit in the slide direction as seen on screen. Direction 0 searches
   * backwards for left-to-right reading and forwards for right-to-left, and any other direction is
   * mirrored.
   */
  public final int findNextVisibleIndex() {
    int index = this.mCurrentPage.getIndex();
    int curLastIndex;
    if (this.mSlideDirection == 0) {
      if (!this.mCurrentPageList.pageDirectionRight) {
        curLastIndex = this.findPrevVisiblePage(index);
      } else {
        curLastIndex = this.findNextVisiblePage(index);
      }
    } else if (!this.mCurrentPageList.pageDirectionRight) {
      curLastIndex = this.findNextVisiblePage(index);
    } else {
      curLastIndex = this.findPrevVisiblePage(index);
    }

    // With no hit that way, it searches the other way, so -1 means no page has a search result at
    // all.
    if (curLastIndex == -1) {
      if (this.mSlideDirection == 0) {
        curLastIndex = !this.mCurrentPageList.pageDirectionRight ? this.findNextVisiblePage(index) : this.findPrevVisiblePage(index);
      } else if (!this.mCurrentPageList.pageDirectionRight) {
        curLastIndex = this.findPrevVisiblePage(index);
      } else {
        curLastIndex = this.findNextVisiblePage(index);
      }
    }

    return curLastIndex;
  }

  /**
   * Once images are set up, returns the printed page number of the current page, the left half for
   * spreads; before that it returns the requested one-based mPageNumber, -1 when none was given.
   */
  public final int getCurrentPageNumber() {
    int pageNumber;
    synchronized (this.mLock) {
      ViewerState state = this.mViewState;
      if (state == ViewerState.STATE_IMAGE_INIT_COMPLETE_NOT_HAVE_INTERNET_PRODUCTXML
          || state == ViewerState.STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML) {
        if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
          PageView current = this.mCurrentPage;
          if (current instanceof DoublePageView) {
            return this.mCurrentPageList.pages.get(((DoublePageView) current).leftPage.pageIndex).pageNumber;
          }
          return this.mCurrentPageList.pages.get(((SinglePageView) current).pageIndex).pageNumber;
        }
        return this.mCurrentPageList.pages.get(this.mCurrentPage.getIndex()).pageNumber;
      }
      pageNumber = this.mPageNumber;
    }
    return pageNumber;
  }

  /**
   * Each frame either advances the transition or draws the current page; nothing is drawn until
   * the current page is ready or a media switch is under way.
   */
  @Override
  public final void onDraw(Canvas canvas) {
    if (!this.mDrawEnabled) {
      return;
    }
    long now = System.currentTimeMillis();
    // Progress is elapsed time over 250 ms, so it passes 1 before finishPageSwitch takes over.
    float progress = (System.currentTimeMillis() - this.mAnimStartTime) / 250.0F;
    synchronized (this.mLock) {
      PageView current = this.mCurrentPage;
      // && binds tighter than ||, so switching or animating draws even without a ready page.
      if (current != null && current.isReady() || (this.mIsSwitching || this.mIsAnimating)) {
        if (this.isTransitioning) {
          if (this.mZoomController != null) {
            // Once the end time has passed, the first frame after it finishes the switch instead
            // of drawing.
            if (now > this.mAnimEndTime) {
              this.finishPageSwitch();
            } else if (!this.mWasSwitching) {
              this.drawSlideAnimation(canvas, progress);
            } else {
              this.postRedraw(System.currentTimeMillis());
            }
          }
        } else {
          this.drawCurrentPage(canvas);
          // A pending highlight is handled after drawing, once the page has search results to look
          // in.
          if (this.mPendingArticleId != null && this.mCurrentPage.hasSearchResult()) {
            this.handleHighlight();
          }
        }
      }
    }
  }

  /**
   * After a layout change, such as a rotation, page metrics are recomputed, but only once images
   * are set up; earlier layouts leave mViewRect as it was.
   */
  @Override
  public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    synchronized (this.mLock) {
      ViewerState state = this.mViewState;
      if (state == ViewerState.STATE_IMAGE_INIT_COMPLETE_NOT_HAVE_INTERNET_PRODUCTXML
          || state == ViewerState.STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML) {
        this.updateViewSize(right - left, bottom - top);
        this.mZoomController.setPageMetrics(this.mViewRect);
        return;
      }
    }
  }

  /**
   * Returns the requested mPageId before images are set up, and afterwards the id from
   * getCurrentPageInfo, which is the right half when panned past the middle of a selected spread.
   */
  public final String getCurrentPageId() {
    String pageId;
    synchronized (this.mLock) {
      pageId = "";
      ViewerState state = this.mViewState;
      if (state != ViewerState.STATE_IMAGE_INIT_COMPLETE_NOT_HAVE_INTERNET_PRODUCTXML
          && state != ViewerState.STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML) {
        pageId = this.mPageId;
      } else {
        PageSize info = this.getCurrentPageInfo();
        if (info != null) {
          pageId = info.id;
        }
      }
    }
    return pageId;
  }

  /**
   * In two-page mode the selection alone picks the half, not the pan; the cast assumes the current
   * page is a spread.
   */
  public final String getSpreadPageId() {
    String pageId;
    synchronized (this.mLock) {
      ViewerState state = this.mViewState;
      if (state == ViewerState.STATE_IMAGE_INIT_COMPLETE_NOT_HAVE_INTERNET_PRODUCTXML
          || state == ViewerState.STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML) {
        if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
          if (this.mCurrentPage.isSelected()) {
            return this.mCurrentPageList.pages.get(((DoublePageView) this.mCurrentPage).rightPage.pageIndex).id;
          }
          return this.mCurrentPageList.pages.get(((DoublePageView) this.mCurrentPage).leftPage.pageIndex).id;
        }
        return this.mCurrentPageList.pages.get(this.mCurrentPage.getIndex()).id;
      }
      pageId = this.mPageId;
    }
    return pageId;
  }

  /**
   * Returns null before images are set up; for spreads it gives the left half's title.
   */
  public final String getCurrentPageTitle() {
    synchronized (this.mLock) {
      ViewerState state = this.mViewState;
      if (state == ViewerState.STATE_IMAGE_INIT_COMPLETE_NOT_HAVE_INTERNET_PRODUCTXML
          || state == ViewerState.STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML) {
        if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
          PageView current = this.mCurrentPage;
          if (current instanceof DoublePageView) {
            return this.mCurrentPageList.pages.get(((DoublePageView) current).leftPage.pageIndex).title;
          }
          return this.mCurrentPageList.pages.get(((SinglePageView) current).pageIndex).title;
        }
        return this.mCurrentPageList.pages.get(this.mCurrentPage.getIndex()).title;
      }
    }
    return null;
  }

  /**
   * The result differs by mode: two-page mode returns a zero-based page index, with the right half
   * when panned past the middle of a selected spread, while single-page mode returns the printed
   * page number. Before images are set up it returns mPageNumber.
   */
  public final int getCurrentIndex() {
    int pageNumber;
    synchronized (this.mLock) {
      ViewerState state = this.mViewState;
      if (state == ViewerState.STATE_IMAGE_INIT_COMPLETE_NOT_HAVE_INTERNET_PRODUCTXML
          || state == ViewerState.STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML) {
        if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
          if (this.mZoomController.panX > 0.5 && this.mCurrentPage.isSelected()) {
            return ((DoublePageView) this.mCurrentPage).rightPage.pageIndex;
          }
          PageView current = this.mCurrentPage;
          if (current instanceof DoublePageView) {
            return ((DoublePageView) current).leftPage.pageIndex;
          }
          return ((SinglePageView) current).pageIndex;
        }
        return this.mCurrentPageList.pages.get(this.mCurrentPage.getIndex()).pageNumber;
      }
      pageNumber = this.mPageNumber;
    }
    return pageNumber;
  }

  /**
   * Picks the same half as getCurrentIndex but always returns list data; it neither locks nor
   * checks the view state.
   */
  public final PageSize getCurrentPageInfo() {
    int pageIndex;
    if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
      if (this.mZoomController.panX > 0.5 && this.mCurrentPage.isSelected()) {
        pageIndex = ((DoublePageView) this.mCurrentPage).rightPage.pageIndex;
      } else {
        PageView current = this.mCurrentPage;
        pageIndex = current instanceof DoublePageView ? ((DoublePageView) current).leftPage.pageIndex : current.getIndex();
      }
    } else {
      pageIndex = this.mCurrentPage.getIndex();
    }

    return this.getPageInfo(pageIndex);
  }

  /**
   * Maps a page index to the index of the spread that holds it. No match and no spreads both
   * return 0, the same as the first spread; for left-to-right spreads (p0|p1), (p2|p3), page 3
   * gives 1.
   */
  public final int findSpreadIndex(int pageIndex) {
    DoublePageView[] spreads = this.mSpreads;
    if (spreads != null && spreads.length > 0) {
      int index = 0;
      while (true) {
        DoublePageView[] current = this.mSpreads;
        if (index >= current.length) {
          return 0;
        }
        DoublePageView spread = current[index];
        SinglePageView leftPage = spread.leftPage;
        int spreadIndex = spread.index;
        if (leftPage != null && leftPage.pageIndex == pageIndex) {
          return spreadIndex;
        }
        SinglePageView rightPage = spread.rightPage;
        if (rightPage != null && rightPage.pageIndex == pageIndex) {
          return spreadIndex;
        }
        index++;
      }
    }
    return 0;
  }

  /**
   * Returns the live page list, not a copy, so a caller's changes affect the viewer; an empty or
   * missing list yields a new empty list.
   */
  public final ArrayList getPageList() {
    ArrayList list = new ArrayList<>();
    ArticleListResult pageList = this.mCurrentPageList;
    return pageList != null && pageList.pages.size() > 0 ? this.mCurrentPageList.pages : list;
  }

  /**
   * A full spread gives "rightId,leftId" in that order whatever the reading direction; an empty
   * spread or no current page gives null.
   */
  public final String getCurrentPageName() {
    PageView current = this.mCurrentPage;
    if (current instanceof DoublePageView) {
      DoublePageView spread = (DoublePageView) current;
      SinglePageView leftPage = spread.leftPage;
      SinglePageView rightPage = spread.rightPage;
      if (leftPage != null && rightPage != null) {
        return this.mCurrentPageList.pages.get(rightPage.pageIndex).id + ","
            + this.mCurrentPageList.pages.get(leftPage.pageIndex).id;
      }
      if (leftPage != null) {
        return this.mCurrentPageList.pages.get(leftPage.pageIndex).id;
      }
      if (rightPage != null) {
        return this.mCurrentPageList.pages.get(rightPage.pageIndex).id;
      }
      return null;
    }
    if (current == null) {
      return null;
    }
    return this.mCurrentPageList.pages.get(current.getIndex()).id;
  }

  /**
   * No bounds check: an index outside a non-empty table throws ArrayIndexOutOfBoundsException.
   */
  public final DoublePageView getSpread(int index) {
    DoublePageView[] spreads = this.mSpreads;
    return spreads != null && spreads.length > 0 ? spreads[index] : null;
  }

  /**
   * Searches forwards from index + 1 for a spread or page with a search result and returns -1 when
   * none exists.
   */
  public final int findNextVisiblePage(int index) {
    if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
      int length = this.mSpreads.length;
      while (++index < length) {
        if (this.mSpreads[index].hasSearchResult()) {
          return index;
        }
      }
    } else {
      int length = this.mPages.length;
      while (++index < length) {
        if (this.mPages[index].hasSearchResult()) {
          return index;
        }
      }
    }
    return -1;
  }

  /**
   * Turns a navigation direction into a target position. Right-to-left reading moves forward for
   * direction 1 and back for 0, and left-to-right reading is mirrored; forward wraps to 0 through
   * findNextPageIndex.
   */
  public final int computeTargetPage(int index, int direction) {
    int target;
    if (this.mCurrentPageList.pageDirectionRight) {
      if (direction != 0) {
        return this.findNextPageIndex(index);
      }
      target = index - 1;
      if (target >= 0) {
        return target;
      }
      if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
        target = this.mSpreads.length;
      } else {
        target = this.mPages.length;
      }
    } else {
      if (direction == 0) {
        return this.findNextPageIndex(index);
      }
      target = index - 1;
      if (target >= 0) {
        return target;
      }
      if (!this.mIsSinglePage && !this.mIsSinglePageMode) {
        target = this.mSpreads.length;
      } else {
        target = this.mPages.length;
      }
    }
    // Moving back from position 0 wraps to the last one: with 12 pages in single-page mode, index
    // 0 gives 11.
    target--;
    return target;
  }
}
