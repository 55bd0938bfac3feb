/*
 * Runs the page viewer screen. It picks a tablet or phone layout, starts a ViewerView on the
 * requested magazine and page, and wires the menu, thumbnail, bookmark and settings controls to
 * it. Arguments stored by newInstance are read back in onCreate. onCreateView combines them with
 * the intent, the saved last-page preferences and the reading history to choose the start page
 * before calling initViewer. The fragment and ViewerView reference each other, and the view's
 * mLock guards both the rotation relayout in onConfigurationChanged and the task teardown in
 * onDestroy. Listener slots hold activities that are cast to callback interfaces to report errors,
 * highlights, thumbnail toggles and function use.
 */
package app.viewer;

import app.async.TaskRunner;

import app.download.PageDownloadTask;
import app.download.EditionDownloader;
import app.download.NetworkMonitor;
import app.download.CacheTrimmer;
import app.download.ViewerRequest;
import app.download.XmlSyncTask;
import app.download.ZipDownloadTask;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.ui.BookmarkAdapter;
import app.config.ScreenConfig;
import app.model.ActivityEvent;
import app.model.ArticleListResult;
import app.model.Database;
import app.model.Tag;
import loader.DownloadCoordinator;
import events.EventBus;
import layout.LayoutUtils;
import app.listener.FunctionListener;
import callbacks.HighlightCallbacks;
import app.listener.ThumbnailListener;
import app.listener.ViewModeListener;
import prefs.PrefsStore;
import request.RequestInfo;
import app.ui2.OverlayToggleTask;
import app.ui.ContentLoader;
import app.ui.DownloadHistory;
import app.ui.StringPair;
import app.ui.CallbackDispatcher;
import app.ui.TaskQueue;
import app.auth.ViewUtil;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.BaseActivity;
import com.ralrorel.app.activity.CustomActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.belralin.dxviewer.views.ConsumeTouchListener;
import jp.belralin.dxviewer.views.DragController;
import jp.belralin.dxviewer.views.DragLayer;
import jp.belralin.dxviewer.views.PageClickListener;
import jp.belralin.dxviewer.views.PageView;
import jp.belralin.dxviewer.views.SinglePageView;
import jp.belralin.dxviewer.views.ThumbnailAdapter;
import jp.belralin.dxviewer.views.PageThumbnailAdapter;
import jp.belralin.dxviewer.views.ThumbnailHorizontalListView;
import jp.belralin.dxviewer.views.VideoControllerView;
import jp.belralin.dxviewer.views.ViewerState;
import jp.belralin.dxviewer.views.ViewerView;

/**
 * Most state is public fields. ViewerView reaches several of them through its mFragment reference,
 * for example magazineId, pageNumber, highlightListener and postOnUiThread.
 */
public final class ViewerFragment extends Fragment implements ThumbnailListener {

    public static ViewerFragment instance;
    public static boolean isFirstLaunch = true;
    public static boolean isReady = false;
    /**
     * Listener slots typed as BaseActivity; each is cast to a callback interface where it is used.
     * A null functionListener, highlightListener or errorListener skips that callback.
     */
    public BaseActivity functionListener;
    public BaseActivity parentListener;
    public BaseActivity layoutListener;
    public BaseActivity highlightListener;
    public BaseActivity sideListener;
    public BaseActivity errorListener;
    public BaseActivity pageListener;
    public BaseActivity cacheListener;
    public BaseActivity bookmarkListener;
    public BaseActivity indexListener;
    /**
     * Set in onAttach and again in onCreate; used for dialogs, UI-thread posts, window metrics and
     * finishing the screen.
     */
    public Activity activity;
    public CustomActivity customActivity;
    public static boolean isPaused;
    /** The viewer shows only the pages of ScreenConfig.instance.items (a page clip). */
    public static boolean usePageSync;

    public float lastX;
    public float lastY;

    public ProgressBar loadingBar = null;
    public LinearLayout loadingLayout = null;
    public boolean isSaving = false;

    public String articleId;
    public int lastSelectedPage;
    public String magazineId;

    /**
     * Holds whatever ScreenConfig.instance was when this fragment was constructed.
     * onSaveInstanceState copies its fields out, and onCreateView reads fontSize and isVisible to
     * decide whether to look up reading history.
     */
    public final ScreenConfig settings = ScreenConfig.instance;

    public final ArrayList items = new ArrayList<>();

    /**
     * Start page; -1 from the arguments means unset. onCreateView replaces it with 1 on the
     * default branch, and with 1 on the saved-last-page branch when the stored magazine differs.
     */
    public int pageNumber;
    /**
     * When false, the header and footer stay hidden and the toolbar buttons get no listeners. The
     * sliding panel is then positioned with customFooterHeight instead of the footer's measured
     * height.
     */
    public boolean showControls = true;
    /**
     * Copied into ViewerView.mIsSinglePageMode before each initViewer. On rotation it also makes
     * the thumbnail strip use its portrait layout in landscape.
     */
    public boolean forceLandscape = false;
    public boolean isViewCreated = false;
    public boolean isPageLoaded = false;
    public int callFromActivity;
    public boolean isZoomed = false;

    public String pageId;

    public boolean isFirstRun = true;

    public int pageIndex = 0;

    public RelativeLayout thumbnailPanel = null;
    public RelativeLayout slidingPanel = null;
    public ThumbnailHorizontalListView thumbnailStrip = null;

    public boolean isThumbnailShown = false;

    public RelativeLayout overlayLayout = null;
    public LinearLayout bottomControls = null;
    public LinearLayout topControls = null;
    public LinearLayout sideControls = null;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;

    public ImageView bookmarkIcon = null;

    /**
     * Filled by addBookmark with the Tag read back after each insert; the bookmark adapter's last
     * position is refreshed after every append.
     */
    public final ArrayList<Tag> bookmarkEntries = new ArrayList<>();

    public ArrayList cachedItems = null;

    public boolean isResumed = false;

    /**
     * Six-bit toolbar mask read in onViewCreated; 63 is binary 111111, so every button starts
     * visible.
     */
    public int visibilityMask = 63;
    /**
     * Enables the saved-last-page branch in onCreateView; this class never sets it to true.
     */
    public boolean restoreLastPage = false;
    // zoom bounds the viewer task copies to the zoom controller: the default (double-tap) zoom and the maximum
    public float minScale = 2.0f;
    public float maxScale = 4.0f;
    public static ArticleListResult sharedState;

    public ImageButton menuButton;
    public RecyclerView thumbnailList;
    public RecyclerView bookmarkList;
    public View bottomPanel;
    public View rootView;

    public DragController dragController;
    public ViewerView viewerView;
    public RelativeLayout headerLayout;
    public RelativeLayout footerLayout;

    public final AtomicInteger pendingCount = new AtomicInteger(0);
    public final AtomicBoolean viewDestroyed = new AtomicBoolean(false);
    public final ArrayList<Object> pendingCallbacks = new ArrayList<>();
    public final ArrayList<Object> pendingRequests = new ArrayList<>();

    /**
     * Pixel sizes of the viewer_inset_top and viewer_inset_bottom dimensions, read in
     * onCreateView; topInset is subtracted when the sliding panel is placed.
     */
    public int topInset;
    public int bottomInset;

    public boolean isLandscape;
    public boolean isBookmarking = false;

    /**
     * Parsed with Color.parseColor into the ViewerView background in onCreateView.
     */
    public final String backgroundColor = "#F0EFEA";
    public int themeResId = R.style.Theme_DxViewer_Dark_Translucent;
    public int secondaryThemeResId = R.style.Theme_DxViewer_Dark_Translucent_Premium;
    public boolean isRestored = false;

    public String savedMagazineId;
    public String savedPageId;

    public final HashMap<String, Object> pageStates = new HashMap<>();

    /**
     * Passed in by newInstance. When showControls is false it stands in for the footer height in
     * the sliding panel's Y position, both in onCreateView and in onResume.
     */
    public int customFooterHeight;

    public String menuId;
    public boolean openThumbnailOnStart;
    /**
     * Shared DownloadHistory, pruned with removeInvalidEntries each time a view is built.
     */
    public DownloadHistory manager;

    // Read by the viewer engine: whether an out-of-range page tells the user, and whether S02 pages
    // ignore the download queue.
    public static boolean showLimitAlert = true;
    public static boolean disableQueue;

    /**
     * Packs the start parameters into fragment arguments. Passing -1 for lastSelectedPage,
     * pageNumber or callFromActivity, or null for articleId, leaves that key out, so onCreate
     * falls back to its defaults (-1, -1, -1, null). magazineId, customFooterHeight and the
     * thumbnail flag are always stored.
     */
    public static ViewerFragment newInstance(String articleId, int lastSelectedPage, int pageNumber, boolean openThumbnailOnStart, String magazineId, int customFooterHeight, int callFromActivity) {
        final ViewerFragment fragment = new ViewerFragment();
        final Bundle args = new Bundle();
        if (articleId != null) {
            args.putString("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", articleId);
        }
        if (lastSelectedPage != -1) {
            args.putInt("jp.belralin.dxviewer.intent.extra.LAST_SELECTED_PAGE_NUMBER", lastSelectedPage);
        }
        if (pageNumber != -1) {
            args.putInt("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", pageNumber);
        }
        if (callFromActivity != -1) {
            args.putInt("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", callFromActivity);
        }
        args.putBoolean("jp.belralin.dxviewer.intent.extra.IS_OPEN_THUMBNAIL", openThumbnailOnStart);
        args.putString("ViewerMagazineID", magazineId);
        args.putInt("customFooterHeight", customFooterHeight);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets only the left and right margins and zeroes top and bottom. It does so only when the
     * view's layout params support margins; otherwise the view is left as is. onCreateView uses it
     * on screens narrower than 420 dp.
     */
    public static void setHorizontalMargins(View view, int left, int right) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layout.setMargins(left, 0, right, 0);
            view.requestLayout();
        }
    }

    /**
     * Adds a bookmark row for pageNum in editionId unless one already exists, then reads it back
     * as a Tag: kind from _id, value from _edition_id, order from _page_no. The Tag is appended to
     * bookmarkEntries, the icon switches to its on image, the newest adapter row is refreshed and
     * a dialog confirms. Nothing happens without a current page, on a duplicate, or when the
     * insert returns -1.
     */
    public final void addBookmark(int pageNum, String editionId) {
        if (viewerView.mCurrentPage != null) {
            final Activity activity = this.getActivity();
            final ContentValues values = new ContentValues();
            values.put("_media_id", "");
            values.put("_edition_id", editionId);
            values.put("_page_no", pageNum);
            // The page number is formatted straight into the WHERE text, while media and edition
            // are bound as arguments. For pageNum 12 and edition E1 the selection is "_media_id =
            // ? AND _edition_id = ? AND _page_no = 12" with arguments "" and "E1".
            final String selection = String.format("%s = ? AND %s = ? AND %s = %d", new Object[]{"_media_id", "_edition_id", "_page_no", pageNum});
            final String[] selectionArgs = new String[]{"", String.valueOf(editionId)};
            // getInstance is called before the static readDb handle is used; its return value is
            // discarded.
            Database.getInstance(activity).getClass();
            final Cursor cursor = Database.readDb.query("bookmarkLibs", null, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                // A matching row means this page is already bookmarked for the edition, so the
                // cursor is closed and nothing is inserted.
                if (cursor.getCount() != 0) {
                    cursor.close();
                    return;
                }
                cursor.close();
            }
            Database.getInstance(activity).getClass();
            // insert returns the new row id, or -1 when the insert fails; only a real id
            // continues.
            final long id = Database.writeDb.insert("bookmarkLibs", null, values);
            if (id != -1L) {
                final ArrayList entries = this.bookmarkEntries;
                final Database db = Database.getInstance(this.activity);
                final String lookup = String.format("%s = ? AND %s = ? AND %s = %d", "_media_id", "_edition_id", "_page_no", pageNum);
                db.getClass();

                // Re-queries with the same selection and arguments to obtain the row's generated
                // _id.
                final Cursor readCursor = Database.readDb.query("bookmarkLibs", null, lookup, selectionArgs, null, null, null);
                Tag readBack;
                if (readCursor != null) {
                    if (readCursor.getCount() != 0) {
                        readCursor.moveToFirst();
                        final Tag entry = new Tag();
                        final String idStr = ViewUtil.getStringColumn(readCursor, "_id");
                        entry.kind = Integer.parseInt(idStr);
                        // _media_id is read but not kept; the insert always writes an empty media
                        // id.
                        ViewUtil.getStringColumn(readCursor, "_media_id");
                        entry.value = ViewUtil.getStringColumn(readCursor, "_edition_id");
                        final String pageStr = ViewUtil.getStringColumn(readCursor, "_page_no");
                        entry.order = Integer.parseInt(pageStr);
                        readCursor.close();
                        readBack = entry;
                    } else {
                        readCursor.close();
                        readBack = null;
                    }
                } else {
                    readBack = null;
                }
                entries.add(readBack);
                this.bookmarkIcon.setImageResource(R.drawable.iconbookmarkon_n);
                if (this.bookmarkList.getAdapter() != null) {
                    final BookmarkAdapter adapter = (BookmarkAdapter) this.bookmarkList.getAdapter();
                    // The new entry was appended last, so its index is size - 1. animateNext is
                    // set on the adapter before that row is refreshed.
                    final int idx = entries.size() - 1;
                    adapter.animateNext = true;
                    adapter.notifyItemChanged(idx);
                }
                // Confirmation dialog whose single OK button only dismisses it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setMessage("しおりに追加しました")
                        .setPositiveButton("OK", null);
                final AlertDialog created = builder.create();
                created.show();
            }
        }
    }

    /**
     * Returns the activity's current Configuration orientation constant, which callers compare
     * with ORIENTATION_PORTRAIT; needs an attached activity.
     */
    public final int getOrientation() {
        return this.getActivity().getResources().getConfiguration().orientation;
    }

    /**
     * Posts an ActivityEvent with this fragment class, the magazine id and the viewer's current
     * page id, holding the bus monitor while posting. It then finishes the activity. The event is
     * posted only when the viewer exists, but the activity is always finished.
     */
    public final void saveAndFinish() {
        if (this.viewerView != null) {
            final EventBus bus = EventBus.getInstance();
            final String objData = this.magazineId;
            final String currentPageId = this.viewerView.getCurrentPageId();
            synchronized (bus) {
                bus.post(new ActivityEvent(ViewerFragment.class, objData, currentPageId, ""));
            }
        }
        this.activity.finish();
    }

    @Override
    public final void callback(String v1, String v2, int v3, String v4) {

    }

    /**
     * Starts a background thread running TaskRunner with this fragment, the magazine id, the
     * current page id and 10. The thumbnail strip is looked up first if it is not yet bound.
     * viewerView must already exist.
     */
    public final void loadThumbnailsAsync() {
        final String mediaId = this.magazineId;
        final String articleId = this.viewerView.getCurrentPageId();
        if (this.thumbnailStrip == null) {
            this.thumbnailStrip = this.rootView.findViewById(R.id.thumbnailstrip);
        }
        new Thread(new TaskRunner(this, mediaId, articleId, 10)).start();
    }

    /**
     * Slides the panel out and hides it together with the overlay. Returns false when it did so
     * and true when the panel was not visible, so the caller can tell whether anything was closed.
     */
    public final boolean hidePanel(LinearLayout panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(this.slideOutAnimation);
            panel.setVisibility(View.GONE);
            this.overlayLayout.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Maps an exception message to an error code for errorListener's noticeErrorCb, always with an
     * empty first argument and the current magazine id. The no-data message becomes ERR_002 and
     * the XML parse message ERR_003. Messages that already equal one of the listed ERR_ codes pass
     * through unchanged. A null listener, a null message or any other message sends nothing.
     */
    public final void handleError(Exception e) {
        if (this.errorListener != null) {
            if (e.getMessage() != null) {
                final String msg = e.getMessage();
                switch (msg) {
                    case "jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION":
                        ((ViewModeListener) this.errorListener).noticeErrorCb("", this.magazineId, "ERR_002");
                        return;
                    case "xml_parse_exception":
                        ((ViewModeListener) this.errorListener).noticeErrorCb("", this.magazineId, "ERR_003");
                        return;
                    case "ERR_500":
                        ((ViewModeListener) this.errorListener).noticeErrorCb("", this.magazineId, "ERR_500");
                        return;
                    case "ERR_403":
                        ((ViewModeListener) this.errorListener).noticeErrorCb("", this.magazineId, "ERR_403");
                        return;
                    case "ERR_404":
                        ((ViewModeListener) this.errorListener).noticeErrorCb("", this.magazineId, "ERR_404");
                        return;
                    case "ERR_900":
                        ((ViewModeListener) this.errorListener).noticeErrorCb("", this.magazineId, "ERR_900");
                        return;
                    case "ERR_001":
                        ((ViewModeListener) this.errorListener).noticeErrorCb("", this.magazineId, "ERR_001");
                        return;
                    case "ERR_004":
                        ((ViewModeListener) this.errorListener).noticeErrorCb("", this.magazineId, "ERR_004");
                        return;
                    case "ERR_005":
                        ((ViewModeListener) this.errorListener).noticeErrorCb("", this.magazineId, "ERR_005");
                        return;
                    case "ERR_301":
                        ((ViewModeListener) this.errorListener).noticeErrorCb("", this.magazineId, "ERR_301");
                        return;
                    case "ERR_302":
                        ((ViewModeListener) this.errorListener).noticeErrorCb("", this.magazineId, "ERR_302");
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Both caption views share one visibility; INVISIBLE rather than GONE keeps their layout space
     * while hidden.
     */
    public final void setCaptionsVisible(boolean visible) {
        final TextView textView1 = this.rootView.findViewById(R.id.left_text);
        final TextView textView2 = this.rootView.findViewById(R.id.right_text);
        if (visible) {
            textView1.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.VISIBLE);
        } else {
            textView1.setVisibility(View.INVISIBLE);
            textView2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs OverlayToggleTask with the flag via runOnUiThread, so any thread may call it. Posts
     * from other threads run in order, so of two back-to-back posts the later flag is applied
     * last.
     */
    public final void postOnUiThread(boolean visible) {
        this.activity.runOnUiThread(new OverlayToggleTask(this, visible));
    }

    /**
     * Hidden uses GONE, so the menu button gives up its space.
     */
    public final void setMenuVisible(boolean visible) {
        if (visible) {
            this.menuButton.setVisibility(View.VISIBLE);
        } else {
            this.menuButton.setVisibility(View.GONE);
        }
    }

    /**
     * The header and footer both follow the flag; when showControls is false neither is touched.
     */
    public final void setHeaderVisible(boolean visible) {
        final int vis = visible ? View.VISIBLE : View.GONE;
        if (this.showControls) {
            this.headerLayout.setVisibility(vis);
            if (visible) {
                this.footerLayout.setVisibility(View.VISIBLE);
            } else {
                this.footerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the other three control panels first. If the thumbnail panel is visible, it runs the
     * menu button's click handler (ViewerClickListener code 5). It then shows the requested panel
     * and the overlay and plays the slide-in animation.
     */
    public final void showPanel(LinearLayout panel) {
        this.sideControls.setVisibility(View.GONE);
        this.bottomControls.setVisibility(View.GONE);
        this.topControls.setVisibility(View.GONE);
        if (this.thumbnailPanel.getVisibility() == View.VISIBLE) {
            this.menuButton.performClick();
        }
        panel.setVisibility(View.VISIBLE);
        this.overlayLayout.setVisibility(View.VISIBLE);
        panel.startAnimation(this.slideInAnimation);
    }

    /**
     * Delegates to postOnUiThread, so the change is applied on the UI thread.
     */
    public final void setProgressVisible(boolean visible) {
        this.postOnUiThread(visible);
    }

    // One title for a single page, or the left and right titles of a spread.
    public final void setSingleTitleVisible(boolean single) {
        this.rootView.findViewById(R.id.viewer_title_text).setVisibility(single ? View.VISIBLE : View.GONE);
        this.rootView.findViewById(R.id.viewer_left_title_text).setVisibility(single ? View.GONE : View.VISIBLE);
        this.rootView.findViewById(R.id.viewer_right_title_text).setVisibility(single ? View.GONE : View.VISIBLE);
    }

    /**
     * The empty message and the captions are opposites: showing one hides the other. The hidden
     * message stays INVISIBLE and keeps its space.
     */
    public final void setEmptyMessageVisible(boolean visible) {
        if (visible) {
            this.rootView.findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
            this.setCaptionsVisible(false);
            return;
        }
        this.rootView.findViewById(R.id.empty_message).setVisibility(View.INVISIBLE);
        this.setCaptionsVisible(true);
    }

    /**
     * Keeps the attached activity and requires it to implement MenuListener; any other activity
     * makes attachment fail with a RuntimeException.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (activity instanceof MenuListener) {
            final MenuListener pageFragment = (MenuListener) activity;
            return;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * On rotation, reports the highlight state once if the viewer was saving, and saves or
     * restores SinglePageView's dirty values by page parity. Entering portrait records the current
     * index for the magazine. If single-page mode changes, the current page is re-laid out under
     * the viewer lock. Finally the thumbnail strip switches layout and the footer and menu button
     * are remeasured.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ViewerView v = this.viewerView;
        if (v != null) {
            // True when the new orientation is portrait (ORIENTATION_PORTRAIT is 1); below,
            // portrait is treated as single-page mode.
            final boolean oldInit = newConfig.orientation == 1;
            // mIsSaving is cleared before the callback, so the highlight report is sent once per
            // set flag.
            if (v.mIsSaving) {
                v.mIsSaving = false;
                final ViewerFragment f = v.mFragment;
                final String current = ScreenConfig.currentLanguage;
                final String id = f.magazineId;
                final int page = f.pageNumber;
                final String pageTitle = v.getCurrentPageTitle();
                final String lastPageId = v.mCurrentArticleId;
                final BaseActivity sideListener = f.highlightListener;
                if (sideListener != null) {
                    ((HighlightCallbacks) sideListener).noticeHighlightCb(current, id, page, pageTitle, lastPageId, false);
                }
            }

            // Leaving portrait copies dirtyZero into dirtyMinus for index 0 or even indices, and
            // into dirtyPlus for odd ones. For example, index 4 fills dirtyMinus and index 3 fills
            // dirtyPlus. The portrait branch further down copies the same side back.
            if (!oldInit) {
                final PageView cur = v.mCurrentPage;
                if (cur != null) {
                    final int pageNo = cur.getIndex();
                    if (pageNo == 0 || pageNo % 2 == 0) {
                        SinglePageView.dirtyMinus = SinglePageView.dirtyZero;
                    } else {
                        SinglePageView.dirtyPlus = SinglePageView.dirtyZero;
                    }
                }
            }

            // Entering portrait while the viewer can go forward stores the current index under
            // currentLanguage followed by the magazine id.
            if (oldInit && v.mCanGoNext) {
                final String key = ScreenConfig.currentLanguage + v.mMagazineId;
                ScreenConfig.settingsMap.put(key, v.getCurrentIndex());
            }

            // The relayout runs only when the page mode actually flips and the viewer can go
            // forward; a rotation that keeps the mode skips all of it.
            if (v.mIsSinglePage != oldInit && v.mCanGoNext) {
                v.mIsSinglePage = oldInit;
                final Object lock = v.mLock;
                // Held for the whole relayout. onDestroy takes the same lock, so teardown cannot
                // interleave with it.
                synchronized (lock) {
                    final ViewerState state = v.mViewState;
                    // Runs only after image initialisation has completed, with or without network.
                    // Other states skip the relayout but still run the dirty-value and
                    // sendPageView steps below.
                    if (state == ViewerState.STATE_IMAGE_INIT_COMPLETE_NOT_HAVE_INTERNET_PRODUCTXML ||
                            state == ViewerState.STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML) {
                        // A page switch still in progress is finished first, before any sizes
                        // change.
                        if (v.isTransitioning) v.finishPageSwitch();

                        // Sizes are recomputed from the measured width and height and handed to
                        // the zoom controller before the current page and zoom state are refreshed
                        // and the next visible index is searched.
                        v.updateViewSize(v.getMeasuredWidth(), v.getMeasuredHeight());
                        v.mZoomController.setPageMetrics(v.mViewRect);
                        v.mCurrentPage.getClass();
                        v.updateCurrentPage();
                        v.applyZoomState();

                        v.mHasNextPage = v.findNextVisibleIndex();
                        v.mCurrentPage.isZoomed();

                        // A zoomed page posts false. An unzoomed page posts true, then posts false
                        // again unless Wi-Fi is enabled (state 3 is WIFI_STATE_ENABLED) with
                        // connection info and an SSID. Posts run in order, so with Wi-Fi disabled
                        // the sequence is true then false, and false is applied last.
                        if (v.mCurrentPage.isZoomed()) {
                            v.mZoomController.getClass();
                            v.mFragment.postOnUiThread(false);
                        } else {
                            v.mFragment.postOnUiThread(true);
                            final NetworkMonitor mon = v.networkMonitor;
                            mon.getClass();
                            final Context ctx = NetworkMonitor.context;
                            final Context appCtx = ctx.getApplicationContext();
                            final WifiManager wm = (WifiManager) appCtx.getSystemService("wifi");
                            if (wm != null && wm.getWifiState() == 3) {
                                final WifiInfo wi = wm.getConnectionInfo();
                                if (wi == null || wi.getSSID() == null) {
                                    v.mFragment.postOnUiThread(false);
                                }
                            } else {
                                v.mFragment.postOnUiThread(false);
                            }
                        }

                        v.updateSpreadTitles();
                    }
                }

                // Entering portrait restores dirtyZero from the side saved when leaving it, chosen
                // by the same even/odd rule.
                if (oldInit) {
                    final PageView cur = v.mCurrentPage;
                    if (cur != null) {
                        final int pageNo = cur.getIndex();
                        if (pageNo == 0 || pageNo % 2 == 0) {
                            SinglePageView.dirtyZero = SinglePageView.dirtyMinus;
                        } else {
                            SinglePageView.dirtyZero = SinglePageView.dirtyPlus;
                        }
                    }
                }

                // Whenever the mode flipped, the current page's dirty flags are cleared and
                // sendPageView runs, whether or not the relayout ran.
                final PageView cur = v.mCurrentPage;
                if (cur != null) {
                    cur.clearDirtyFlags();
                }

                v.sendPageView();
            }

            // The view is always pointed at the fragment's current activity reference.
            v.mActivity = this.activity;
        }

        final ThumbnailHorizontalListView thumbView = this.thumbnailStrip;
        if (thumbView != null) {
            boolean isPortraitMode = false;
            // The strip uses its portrait layout in portrait orientation, or whenever
            // forceLandscape is set.
            if (newConfig.orientation == 1 || forceLandscape) {
                isPortraitMode = true;
            }
            thumbView.isPortrait = isPortraitMode;

            // When loadState is 2, the strip's items are rebuilt and its adapter is set again.
            if (thumbView.loadState.get() == 2) {
                thumbView.rebuildItems();
                thumbView.setAdapter(thumbView.adapter);
            }

            // Remeasured so that onResume's panel animation reads current measured heights.
            this.footerLayout.measure(-2, -2);
            this.menuButton.measure(-2, -2);
        }

    }

    /**
     * Retains the instance across configuration changes, so onCreateView can hand back the cached
     * rootView and its viewer. Arguments are copied into fields with -1, null, false or 0
     * defaults. When savedInstanceState exists, a broadcast is sent, EditionDownloader is
     * cancelled and saveAndFinish closes the screen instead of rebuilding it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        this.activity = this.getActivity();

        if (this.getArguments() != null) {
            this.articleId = this.getArguments().getString("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", null);
            this.pageNumber = this.getArguments().getInt("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", -1);
            this.lastSelectedPage = this.getArguments().getInt("jp.belralin.dxviewer.intent.extra.LAST_SELECTED_PAGE_NUMBER", -1);
            this.openThumbnailOnStart = this.getArguments().getBoolean("jp.belralin.dxviewer.intent.extra.IS_OPEN_THUMBNAIL", false);
            this.magazineId = this.getArguments().getString("ViewerMagazineID", null);
            this.customFooterHeight = this.getArguments().getInt("customFooterHeight", 0);
            this.callFromActivity = this.getArguments().getInt("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", -1);
            // Read only if the caller put this key in the arguments; newInstance never sets it.
            this.menuId = this.getArguments().getString("jp.belralin.dxviewer.intent.extra.MENID", null);
        }

        // None of the keys written by onSaveInstanceState are read back here; the screen is closed
        // instead.
        if (savedInstanceState != null) {
            this.getActivity().sendBroadcast(new Intent("com.hrupin.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION"));
            EditionDownloader.instance.cancel();
            this.saveAndFinish();
        }
    }

    /**
     * Builds the viewer screen once; any later call returns the cached rootView untouched.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView != null) {
            return this.rootView;
        }

        // Tablets use viewer_table; both layouts must provide every id looked up below.
        int tableLayout = R.layout.viewer;
        if (ScreenConfig.isTablet) {
            tableLayout = R.layout.viewer_table;
        }
        rootView = inflater.inflate(tableLayout, container, false);

        final Intent intent = this.getActivity().getIntent();
        // newInstance never sets ViewerPageID, so this is often null; null or empty falls back to
        // the reading history below.
        pageId = this.getArguments().getString("ViewerPageID");
        intent.getStringExtra("SCRAP_ID");

        // The thumbnail-on-start preference is seeded from the intent extra only while it is false
        // and on the first run; once true it keeps its value.
        if (!PrefsStore.prefs.getBoolean("jp.belralin.dxviewer.intent.extra.IS_OPEN_THUMBNAIL", false)) {
            if (this.isFirstRun) {
                final Intent intent2 = this.getActivity().getIntent();
                final boolean extra = intent2.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_OPEN_THUMBNAIL", false);
                PrefsStore.putBoolean("jp.belralin.dxviewer.intent.extra.IS_OPEN_THUMBNAIL", extra);
            }
        }

        this.manager = DownloadHistory.instance;
        this.manager.removeInvalidEntries();

        // With no page id, the reading history supplies the last page when fontSize is 0 and
        // isVisible is true. These are the fields onSaveInstanceState writes as startPageNum and
        // isUseLastRead. The entry at the magazine's history index gives its second value; with no
        // entry the id stays null and becomes empty below.
        if (pageId == null || pageId.equals("")) {
            if (settings.fontSize == 0 && settings.isVisible) {
                final ContentLoader hist = ContentLoader.loadHistory();
                if (hist != null) {
                    final int idx = hist.indexOfHistory(this.magazineId);
                    String readLast = null;
                    if (idx != -1) {
                        readLast = ((StringPair) ((LinkedList) hist.service).get(idx)).second;
                    }
                    pageId = readLast;
                }
            }
        }
        // Past this point pageId is never null.
        if (pageId == null) {
            pageId = "";
        }

        final Intent i = this.getActivity().getIntent();
        final boolean extra = i.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_ARTICLE_LIST", false);
        // Arriving from the article list plays the slide-in-from-right transition.
        if (extra) {
            this.getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }

        bottomPanel = rootView.findViewById(R.id.bottom);

        final Handler handler = new Handler();
        this.menuButton = rootView.findViewById(R.id.menu_button);
        if (!this.showControls) {
            this.menuButton.setVisibility(View.GONE);
        }

        this.headerLayout = this.rootView.findViewById(R.id.headertop2);
        this.footerLayout = this.rootView.findViewById(R.id.footer);
        this.isViewCreated = true;

        // PageClickListener gets 1 for the left arrow and 2 for the right.
        rootView.findViewById(R.id.leftarrow).setOnClickListener(new PageClickListener(1));
        rootView.findViewById(R.id.rightarrow).setOnClickListener(new PageClickListener(2));

        this.slideInAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_in_from_bottom);
        // Codes 0 and 1 tell ControllerAnimationListener whether it is attached to the slide-in or
        // the slide-out animation.
        this.slideInAnimation.setAnimationListener(new ControllerAnimationListener(this, 0));

        this.slideOutAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_out_to_bottom);
        this.slideOutAnimation.setAnimationListener(new ControllerAnimationListener(this, 1));

        this.overlayLayout = rootView.findViewById(R.id.overlay2);

        this.bottomControls = rootView.findViewById(R.id.bottomcontrols2);
        this.topControls = rootView.findViewById(R.id.topcontrols2);
        this.sideControls = rootView.findViewById(R.id.sidecontrols2);

        this.thumbnailList = this.rootView.findViewById(R.id.thumbnail_list);
        // Both lists use a vertical (orientation 1), non-reversed layout.
        this.thumbnailList.setLayoutManager(new LinearLayoutManager(this.getActivity(), 1, false));

        this.bookmarkList = this.rootView.findViewById(R.id.bookmark_list);
        this.bookmarkList.setLayoutManager(new LinearLayoutManager(this.getActivity(), 1, false));

        this.bookmarkIcon = this.rootView.findViewById(R.id.bookmark2);

        final float density = this.menuButton.getResources().getDisplayMetrics().density;
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.menuButton.getLayoutParams();
        final Activity act = this.activity;
        final WindowManager wm = act.getWindowManager();
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        final float scale = this.getResources().getDisplayMetrics().density;
        // Width in dp: 1080 px at density 3.0 is 360 dp, which is under 420. An 80 dp margin (240
        // px) then goes on the right of the bottom and top controls and on the left of the side
        // controls.
        final int dpWidth = (int) (metrics.widthPixels / scale);
        if (dpWidth < 420.0f) {
            final int m = (int) (80.0f * scale);
            setHorizontalMargins(this.bottomControls, 0, m);
            setHorizontalMargins(this.topControls, 0, m);
            setHorizontalMargins(this.sideControls, m, 0);
        }

        // ViewerClickListener gets a distinct code per control: 7 overlay, 8 thumbnail button, 9
        // highlights, 0 rotation, 1 share, 2 bookmark, 3 settings, 4 close, 5 menu, 6 thumbnail
        // panel.
        this.overlayLayout.setOnClickListener(new ViewerClickListener(this, 7));

        // Toolbar listeners, the product XML sync and the zoom switch are set up only when
        // controls are shown.
        if (this.showControls) {
            rootView.findViewById(R.id.thumbnail_button).setOnClickListener(new ViewerClickListener(this, 8));

            // The callback is marked loaded and given its task before it is registered; the task
            // is then added to TaskQueue with 100.
            XmlSyncTask task = new XmlSyncTask(this.magazineId);
            ProductLoadCallback callback = new ProductLoadCallback(this);
            callback.isLoaded = true;
            callback.task = task;
            task.addListener(callback);
            TaskQueue.instance.add(task, 100);

            rootView.findViewById(R.id.highlights_button).setOnClickListener(new ViewerClickListener(this, 9));
            rootView.findViewById(R.id.rotation_button).setOnClickListener(new ViewerClickListener(this, 0));
            rootView.findViewById(R.id.share_button).setOnClickListener(new ViewerClickListener(this, 1));
            this.bookmarkIcon.setOnClickListener(new ViewerClickListener(this, 2));
            rootView.findViewById(R.id.setting_button).setOnClickListener(new ViewerClickListener(this, 3));

            // The switch starts from the SaveZoomState preference, which defaults to false.
            final Switch sw = rootView.findViewById(R.id.switch_save_zoom);
            final boolean pinch = PrefsStore.prefs.getBoolean("SaveZoomState", false);
            sw.setChecked(pinch);

            sw.setOnCheckedChangeListener(new ZoomStateCheckListener());
            rootView.findViewById(R.id.close_button).setOnClickListener(new ViewerClickListener(this, 4));
        }

        this.menuButton.setOnClickListener(new ViewerClickListener(this, 5));
        // On tablets the drag layer gets a new DragController and registers itself as one of its
        // targets.
        if (ScreenConfig.isTablet) {
            final Activity act2 = this.getActivity();
            this.dragController = new DragController(act2);
            final DragLayer layer = rootView.findViewById(R.id.drag_layer);
            layer.dragController = this.dragController;
            layer.dragController.targets.add(layer);
            this.dragController.toolboxHolder = new RequestInfo(28);
        }
        this.setHeaderVisible(this.showControls);
        final Resources res = this.activity.getResources();
        this.topInset = (int) res.getDimension(R.dimen.viewer_inset_top);
        this.bottomInset = (int) res.getDimension(R.dimen.viewer_inset_bottom);
        this.headerLayout.setOnTouchListener(new ConsumeTouchListener(1));

        this.viewerView = rootView.findViewById(R.id.viewer_view);
        this.viewerView.setBackgroundColor(Color.parseColor(this.backgroundColor));

        // Saved-last-page branch, taken only with restoreLastPage and when callFromActivity is not
        // 1, 2 or 9. Values come from the last_page_Preferences file, each key suffixed with the
        // magazine id.
        if (this.restoreLastPage && this.callFromActivity != 1 && this.callFromActivity != 2 && this.callFromActivity != 9) {
            final SharedPreferences preferences =
                    this.activity.getSharedPreferences("last_page_Preferences", Context.MODE_PRIVATE);
            final String magazineId = preferences.getString("magazineID" + this.magazineId, "");
            final String pageId = preferences.getString("pageID" + this.magazineId, "");
            final int pageNumber = preferences.getInt("page_number_from_article" + this.magazineId, -1);
            final String articleId = preferences.getString("articleID" + this.magazineId, "");
            // A stored magazine id that differs, including the empty default when nothing was
            // saved, starts at page 1 with the fragment's own pageId. A match reopens the stored
            // page id, page number and article; the article falls back to the argument when the
            // stored one is empty.
            if (!this.magazineId.equals(magazineId)) {
                this.pageNumber = 1;
                final Activity activity3 = this.activity;
                final String id = this.magazineId;
                final String pageId2 = this.pageId;
                final boolean portrait = this.getOrientation() == Configuration.ORIENTATION_PORTRAIT;
                // Each initViewer call is preceded by wiring the activity, this fragment and the
                // single-page flag into the view.
                this.viewerView.mActivity = activity3;
                this.viewerView.mFragment = this;
                this.viewerView.mIsSinglePageMode = this.forceLandscape;
                this.viewerView.initViewer(activity3, id, pageId2, 1, this.articleId, portrait);
            } else {
                final Activity activity4 = this.activity;
                String articleId2 = "";
                if (articleId != null && !articleId.equals("")) {
                    articleId2 = articleId;
                } else {
                    articleId2 = this.articleId;
                }
                final boolean portrait = this.getOrientation() == Configuration.ORIENTATION_PORTRAIT;
                this.viewerView.mActivity = activity4;
                this.viewerView.mFragment = this;
                this.viewerView.mIsSinglePageMode = this.forceLandscape;
                this.viewerView.initViewer(activity4, magazineId, pageId, pageNumber, articleId2, portrait);
            }
        } else {
            // Default branch: an unset page number (-1) becomes 1.
            int tmpPageNumber = 1;
            if (this.pageNumber != -1) {
                tmpPageNumber = this.pageNumber;
            }
            this.pageNumber = tmpPageNumber;

            // With a menuId the viewer starts at page 0, and the menu id is stored in mSavedPageId
            // after initViewer returns.
            if (this.menuId != null) {
                final boolean portrait = this.getOrientation() == Configuration.ORIENTATION_PORTRAIT;
                this.viewerView.mActivity = this.activity;
                this.viewerView.mFragment = this;
                this.viewerView.mIsSinglePageMode = this.forceLandscape;
                this.viewerView.initViewer(this.activity, this.magazineId, this.pageId, 0, this.articleId, portrait);
                this.viewerView.mSavedPageId = this.menuId;
            } else {
                final boolean portrait = this.getOrientation() == Configuration.ORIENTATION_PORTRAIT;
                this.viewerView.mActivity = this.activity;
                this.viewerView.mFragment = this;
                this.viewerView.mIsSinglePageMode = this.forceLandscape;
                this.viewerView.initViewer(this.activity, this.magazineId, this.pageId, this.pageNumber, this.articleId, portrait);
            }
        }

        this.viewerView.mActivity = this.activity;

        // The sliding panel, footer and menu button are measured before the panel's Y is set, so
        // their heights can be subtracted.
        this.slidingPanel = rootView.findViewById(R.id.slidePanel2);
        this.slidingPanel.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.footerLayout.measure(-2, -2);
        this.menuButton.measure(-2, -2);

        // With controls, Y is adjustHeight of the screen height minus the menu button, top inset
        // and footer heights; for example 1920 - 144 - 60 - 120 = 1596 is passed in. Without
        // controls, adjustHeight takes the full screen height, and customFooterHeight, the menu
        // height and the top inset are subtracted from its result.
        if (this.showControls) {
            final View pageLayout = this.slidingPanel;
            final int height = ScreenConfig.getScreenHeight() - this.menuButton.getMeasuredHeight() - this.topInset - this.footerLayout.getMeasuredHeight();
            final float y = LayoutUtils.adjustHeight(this.activity, height);

            pageLayout.setX(0.0f);
            pageLayout.setY(y);
        } else {
            final View pageLayout = this.slidingPanel;
            final int height = ScreenConfig.getScreenHeight();
            final float y = LayoutUtils.adjustHeight(this.activity, height) - customFooterHeight - this.menuButton.getMeasuredHeight() - this.topInset;

            pageLayout.setX(0.0f);
            pageLayout.setY(y);
        }

        this.thumbnailPanel = rootView.findViewById(R.id.thumbnailPanel);
        this.thumbnailStrip = rootView.findViewById(R.id.thumbnailstrip);

        final ProgressBar progress = rootView.findViewById(R.id.loadingprogress);
        final ThumbnailHorizontalListView strip = this.thumbnailStrip;
        final Activity hostActivity = this.getActivity();
        strip.getClass();
        final NetworkMonitor monitor = new NetworkMonitor(hostActivity);

        this.thumbnailPanel.setOnClickListener(new ViewerClickListener(this, 6));

        // The shared cache table is created once and emptied each time a new view is built.
        if (ScreenConfig.cacheTable == null) {
            ScreenConfig.cacheTable = new Hashtable<>();
        } else {
            ScreenConfig.cacheTable.clear();
        }

        return rootView;
    }

    /**
     * Under the viewer lock, marks the view destroyed and cancels each of its tasks, removing each
     * from TaskQueue. It then releases memory, clears thumbnails and dirty flags, and tears down a
     * video controller page, all before the fragment is destroyed.
     */
    @Override
    public final void onDestroy() {
        final ViewerView v = this.viewerView;
        if (v != null) {
            Object lock;
            lock = v.mLock;
            synchronized (lock) {
                v.mIsDestroyed = true;

                final CallbackDispatcher downloadTask = v.mDownloadTask;
                if (downloadTask != null) {
                    downloadTask.cancel();
                    TaskQueue.instance.remove(v.mDownloadTask);
                }

                final DownloadCoordinator dm = v.mDownloadManager;
                // The coordinator's task fields are cast to their concrete types and handled as
                // CallbackDispatchers; a null task is skipped.
                final CallbackDispatcher zipTask = (ZipDownloadTask) dm.zipTask;
                if (zipTask != null) {
                    zipTask.cancel();
                    TaskQueue.instance.remove(zipTask);
                }

                final CallbackDispatcher configTask = (PageDownloadTask) dm.configTask;
                if (configTask != null) {
                    configTask.cancel();
                    TaskQueue.instance.remove(configTask);
                }

                final CallbackDispatcher viewerTask = (ViewerRequest) dm.viewerTask;
                if (viewerTask != null) {
                    viewerTask.cancel();
                    TaskQueue.instance.remove(viewerTask);
                }

                final CallbackDispatcher trimTask = (CacheTrimmer) dm.cacheTrimmer;
                if (trimTask != null) {
                    trimTask.cancel();
                    TaskQueue.instance.remove(trimTask);
                }

                v.releaseMemory();

                final ThumbnailAdapter adapter = v.mThumbnailAdapter;
                if (adapter != null) {
                    adapter.clear();
                }

                final PageView currentPage = v.mCurrentPage;
                if (currentPage != null) {
                    currentPage.clearDirtyFlags();
                }

                final RelativeLayout layout = v.mPageLayout;
                if (layout != null) {
                    // Only a VideoControllerView page needs extra teardown. Playback is stopped if
                    // running, the progress runnable is removed from its handler, and its viewer
                    // reference is dropped.
                    if (layout instanceof VideoControllerView) {
                        final VideoControllerView controller = (VideoControllerView) layout;
                        if (controller.videoView.isPlaying()) {
                            controller.videoView.stopPlayback();
                        }
                        VideoControllerView.sVisible = true;
                        controller.handler.removeCallbacks(controller.progressRunnable);
                        controller.viewerView = null;
                    }
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Atomic, so other threads can read it without locking; it is set before the superclass
        // tears the view down.
        this.viewDestroyed.set(true);
        super.onDestroyView();
    }

    /**
     * On a resume with openThumbnailOnStart set while isResumed is false, opens the thumbnail
     * panel with its slide-up animation, starts loading thumbnails and hides the control panels.
     * The viewer is resumed in every case.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (this.openThumbnailOnStart && !this.isResumed) {
            this.overlayLayout.setVisibility(View.VISIBLE);
            this.showThumbnailView(true);

            this.slidingPanel.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final ObjectAnimator anim;
            // Target Y is the adjusted screen height minus the panel height. It also subtracts the
            // footer height when controls are shown and the view was created, or
            // customFooterHeight without controls. Example: 1800 - 400 - 120 gives 1280.
            if (this.showControls) {
                if (this.isViewCreated) {
                    final View page = this.slidingPanel;
                    anim = ObjectAnimator.ofFloat(page, "y", new float[]{
                            page.getY(),
                            LayoutUtils.adjustHeight(this.activity, ScreenConfig.getScreenHeight()) -
                                    this.slidingPanel.getMeasuredHeight() -
                                    this.footerLayout.getMeasuredHeight()
                    });
                } else {
                    final View page = this.slidingPanel;
                    anim = ObjectAnimator.ofFloat(page, "y", new float[]{
                            page.getY(),
                            LayoutUtils.adjustHeight(this.activity, ScreenConfig.getScreenHeight()) -
                                    this.slidingPanel.getMeasuredHeight()
                    });
                }
            } else {
                final View page = this.slidingPanel;
                anim = ObjectAnimator.ofFloat(page, "y", new float[]{
                        page.getY(),
                        LayoutUtils.adjustHeight(this.activity, ScreenConfig.getScreenHeight()) -
                                this.slidingPanel.getMeasuredHeight() -
                                this.customFooterHeight
                });
            }
            anim.addListener(new ControllerAnimatorListener(this, 1));
            // The panel moves from its current Y over 400 ms.
            anim.setDuration(400L);
            anim.start();

            this.loadThumbnailsAsync();
            this.bottomControls.setVisibility(View.GONE);
            this.topControls.setVisibility(View.GONE);
            this.sideControls.setVisibility(View.GONE);

            // Reports function 4 as on to the function listener, if one is set.
            final BaseActivity functionListener = this.functionListener;
            if (functionListener != null) {
                final app.callback.ErrorListener listener = (app.callback.ErrorListener) functionListener;
                listener.noticeFunctionCb("", this.magazineId, 4, true);
            }
        }

        // Exceptions from onResumeViewer are caught and dropped, so resume always completes.
        try {
            this.viewerView.onResumeViewer();
        } catch (Exception ex) {
        }
    }

    /**
     * Saves the current page id and index, the magazine and article ids and a copy of the
     * ScreenConfig fields under named keys; needs viewerView. onCreate does not read these back;
     * it closes the screen when saved state exists.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("Restarted", true);
        outState.putString("MagazineID", this.magazineId);
        outState.putString("PageID", this.viewerView.getCurrentPageId());
        outState.putInt("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", this.viewerView.getCurrentIndex());

        // Both writes use the ViewerActivity key, so the second replaces the first and nullText is
        // what gets saved.
        outState.putString("ViewerActivity", ViewUtil.defaultText);
        outState.putString("ViewerActivity", ViewUtil.nullText);

        final ScreenConfig s = this.settings;
        outState.putInt("startPageNum", s.fontSize);
        outState.putBoolean("isUseLastRead", s.isVisible);
        outState.putInt("endPageNum", s.selectedIndex);
        outState.putString("questionMessage", s.title);
        outState.putString("bookmarkBackgroundColor", s.subtitle);
        outState.putString("bookmarkTextColor", s.footer);
        outState.putString("richMediaColor", s.backgroundColor);
        outState.putInt("richMediaAlpha", s.itemHeight);
        outState.putInt("richMediaTime", s.columnCount);
        outState.putInt("homeIconId", s.paddingLeft);
        outState.putInt("indexIconId", s.paddingTop);
        outState.putInt("thumbnailIconId", s.marginLeft);
        outState.putInt("bookmarkIconId", s.marginTop);
        outState.putBoolean("isOpenBookmark", s.isScrollable);
        outState.putString("CurrentMagazineId", ScreenConfig.deviceId);
        outState.putString("CurrentCacheId", s.selectedCourseId);
        outState.putString("ArticleId", this.articleId);
        super.onSaveInstanceState(outState);

    }

    @Override
    public final void onStop() {
        // Pauses the viewer and drops any exception, so the stop always reaches the superclass.
        try {
            this.viewerView.onPauseViewer();
        } catch (Exception ex) {
        }
        super.onStop();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without controls, the header and footer are hidden outright.
        if (!this.showControls) {
            this.headerLayout.setVisibility(View.GONE);
            this.footerLayout.setVisibility(View.GONE);
        } else {
            // Six-bit mask: a 0 bit hides the matching toolbar button.
            final String s = String.format("%6s", Integer.toBinaryString(this.visibilityMask)).replace(' ', '0');
            // The mask is zero-padded to six binary digits and read from the right: settings,
            // share, rotation, highlights, thumbnail, then menu. Example: 45 is 101101, which
            // hides share and thumbnail. A value above 63 gives more digits, but only the last six
            // are checked.
            for (int i = 0; i < s.length(); ++i) {
                if (s.charAt(s.length() - 1) == '0') {
                    rootView.findViewById(R.id.setting_button).setVisibility(View.GONE);
                }
                if (s.charAt(s.length() - 2) == '0') {
                    rootView.findViewById(R.id.share_button).setVisibility(View.GONE);
                }
                if (s.charAt(s.length() - 3) == '0') {
                    rootView.findViewById(R.id.rotation_button).setVisibility(View.GONE);
                }
                if (s.charAt(s.length() - 4) == '0') {
                    rootView.findViewById(R.id.highlights_button).setVisibility(View.GONE);
                }
                if (s.charAt(s.length() - 5) == '0') {
                    rootView.findViewById(R.id.thumbnail_button).setVisibility(View.GONE);
                }
                if (s.charAt(s.length() - 6) == '0') {
                    rootView.findViewById(R.id.menu_button).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Tells the parent listener first, then shows or hides the thumbnail panel and overlay and
     * records isThumbnailShown. Hiding also empties the strip's page items and refreshes its
     * adapter, so the next open starts from an empty list. Does nothing before the panel is bound.
     */
    @Override
    public final void showThumbnailView(boolean show) {
        if (this.thumbnailPanel == null) {
            return;
        }
        if (show) {
            final BaseActivity parentListener = this.parentListener;
            final ThumbnailListener listener = (ThumbnailListener) parentListener;
            listener.showThumbnailView(true);
            this.thumbnailPanel.bringToFront();
            this.thumbnailPanel.setVisibility(View.VISIBLE);
            this.overlayLayout.setVisibility(View.VISIBLE);
            this.isThumbnailShown = true;
        } else {
            final BaseActivity parentListener = this.parentListener;
            final ThumbnailListener listener = (ThumbnailListener) parentListener;
            listener.showThumbnailView(false);
            this.thumbnailPanel.setVisibility(View.GONE);
            this.overlayLayout.setVisibility(View.GONE);
            this.isThumbnailShown = false;
            if (this.thumbnailStrip != null) {
                this.thumbnailStrip.pageItems.clear();
                final PageThumbnailAdapter adapter2 = this.thumbnailStrip.adapter;
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }
        }
    }

}
