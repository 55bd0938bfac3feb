/*
 * Runs the full-screen viewer for one edition. onCreate reads the edition and page identifiers
 * from the launching Intent, picks the tablet or phone layout and wires the header, footer and
 * toolbox buttons. The clip flow first queues a token request; its reply is checked for a session
 * error and then a clip registration is queued. On a session error the stored host value is
 * cleared and one automatic re-login is tried before logging out. While resumed, a Timer polls
 * DownloadHistory to keep the screen awake and drive the download bar, and onPause cancels it.
 */
package com.ralrorel.app.activity;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.clip.ClipCountTask;
import app.clip.ClipListTask;
import app.clip.ClipRegisterTask;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.data.ClipArticle.ClipRegisterData;
import com.ralrorel.app.data.ClipArticle.PageData;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.ServerInfoUtils;

import app.config.ScreenConfig;

import app.ui.ContentLoader;
import app.ui.DownloadHistory;
import app.ui.DownloadListener;
import app.ui.StringPair;
import app.ui.TaskQueue;

import events.EventBus;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import jp.belralin.dxviewer.views.ViewerBaseActivity;
import jp.belralin.dxviewer.views.DragController;
import jp.belralin.dxviewer.views.DragLayer;
import jp.belralin.dxviewer.views.DragShadowView;
import jp.belralin.dxviewer.views.FooterMenuListener;
import jp.belralin.dxviewer.views.FooterMenuView;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.model.ActivityEvent;
import app.model.ApiResponse;
import app.model.NewsApiResponse;
import app.model.DialogUtil;

import app.download.EditionDownloader;
import app.download.NetworkMonitor;

import prefs.PrefsStore;

import app.clip.view.BaseClipLayout;
import it.sephiroth.android.library.widget.HListView;

import request.RequestInfo;

import app.util.PathBuilder;

import app.listener.ThumbnailListener;

/**
 * Receives thumbnail, footer-menu and alert-button callbacks as listeners. Much of the screen
 * state is public fields that other screens can reach through getInstance.
 */
public class ViewerActivity extends ViewerBaseActivity implements ThumbnailListener, FooterMenuListener, ButtonClickListener {
    private static final String ARTICLE_ID_KEY = "ArticleId";
    private static final String CACHE_ROOT_ABSOLUTE_PATH_KEY = "ViewerActivity";
    private static final String CACHE_ROOT_FOLDER_KEY = "ViewerActivity";
    private static final String CURRENT_CACHE_ID_KEY = "CurrentCacheId";
    private static final String CURRENT_MAGAZINE_ID_KEY = "CurrentMagazineId";
    private static final String TAG = "ViewerActivity";
    /**
     * Set in onCreate on a fresh launch and cleared in onDestroy. getInstance returns it, so other
     * code sees null when no viewer is alive.
     */
    private static ViewerActivity instance;
    private ImageButton btnCloseActicle;
    private ImageButton btnCloseThumb;
    private ImageButton btnList;
    public ImageButton listButton;
    public DragController mDragController;
    private DragLayer mDragLayer;
    private ArrayList<PageData> mPageData;
    private HListView mThumbnailHorizontalListView;
    public BaseClipLayout viewer;

    /**
     * Taken from the "ViewerMagazineID" extra. The token and group-detail requests return early
     * when it is null or empty.
     */
    public String strMagazineID = null;

    /**
     * Ends up non-null after onCreate: an empty string when neither the extra nor the reading
     * history supplies a page.
     */
    public String strPageID = null;

    /**
     * Read from the launch Intent and sent as the page part of the clip registration once a token
     * reply passes the session check.
     */
    public String pageNumberFromArticle = null;

    public String articleID = null;

    /**
     * When non-empty, onCreate also stores it in PrefsStore under "ServerRootURL".
     */
    public String rootUrl = null;

    /**
     * Time of the last accepted tap for toCloseListener1. It starts at zero, so the first tap
     * always passes.
     */
    private long clickTime;
    private ImageButton showVideoButton;
    private Animation upAnimation;
    private Animation downAnimation;
    private DownloadHistory downloadHistory;
    private Timer downloadMonitoringTimer;
    /**
     * Copy of the page id taken before the reading-history lookup in onCreate can replace
     * strPageID.
     */
    public String oldPageID;

    /**
     * Shared target for openActivity, which reads this field. Any caller must assign it first.
     */
    private Intent intent;

    /**
     * Persisted under "show_menu" by showTitleBarAndMenu, so onResume can restore the bar state
     * after the screen returns.
     */
    public boolean isShowTitle = true;

    public boolean isShowToolbox = false;
    public boolean isShowLoading = false;

    public boolean isThumbShow;
    public boolean isActicleShow;
    /**
     * True while either slide animation from iniThumbSelectList runs. showThumbSelectList ignores
     * calls during that time.
     */
    public boolean isButtonPressed;

    private boolean isActivityShow;

    private ProgressBar loadingProgressBar = null;
    private LinearLayout loadingLayout = null;
    private Handler handler;
    private ScreenConfig appConfig = ScreenConfig.instance;
    /**
     * Searched one entry at a time with equals by isScrappedArticle.
     */
    public ArrayList<String> scrappedArticleIds = new ArrayList();
    /**
     * Guards the header list button against repeated taps. Besides setUpViewHeader, only the
     * animation-end listeners reset it.
     */
    private boolean isButtonClick = false;
    private ProgressDialog waitDialog;
    /**
     * Tap lock shared by the toolbox buttons. The first tap sets it, and later taps return at once
     * until setOnClickHighLightFooter(false) or returnLock clears it.
     */
    boolean isOnClickHighLightFooter = false;
    private boolean isToolBoxDragable = false;
    /**
     * Holds the nine segment bars in order once createUI has run. setProgressBar removes each bar
     * from the front when it is full.
     */
    ArrayList<ProgressBar> listProgressBar = new ArrayList();
    /**
     * Percent already shown by removed segments. It is always a multiple of 11, from 0 to 99.
     */
    int updatePercent = 0;
    private LinearLayout pageSelectLayout1;
    private LinearLayout pageSelectLayout2;
    private RelativeLayout mLayoutThumbnailView = null;
    public boolean isShowThumbnail = false;
    private ProgressBar mProgressBarThumbnail = null;
    private ProgressBar pgbDownload = null;
    /**
     * Code of the screen that launched the viewer, or -1 when the extra is missing.
     * onActivityResult may overwrite it.
     */
    private int mScreenID = -1;
    public boolean isCallFromLocalPage = false;
    boolean isFromActicleGroupList = false;
    private ClipListTask articleDetailXmlRequest = null;
    private NewsApiResponse groupArticleDetail = null;
    private ClipCountTask requestTokenXmlRequest = null;
    private ApiResponse requestToken = null;
    public boolean isSearchHighlightPress = false;
    /**
     * Alternates on each detected session error. The first error sets it and tries an auto-login;
     * the next one clears it and logs out.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    /**
     * Throttles taps to one every 3000 ms. For example, after an accepted tap at t=10000, a tap at
     * t=11500 gives a difference of 1500 and is dropped.
     */
    private View.OnClickListener toCloseListener1 = new View.OnClickListener() {
        public void onClick(View view) {
            if (System.currentTimeMillis() - clickTime < 3000)
                return;
            clickTime = System.currentTimeMillis();
            showThumbSelectList(false);
        }
    };

    /**
     * Must run after setContentView because it looks the bar up by id. The bar starts hidden with
     * a 0 to 100 range.
     */
    private void initNewProgressBar() {
        pgbDownload = findViewById(R.id.pgbDownload);
        pgbDownload.setProgress(0);
        pgbDownload.setMax(100);
        showNewProgressBar(false);
    }

    /**
     * The toolbox returns true for every touch, so taps on it never reach the page views behind
     * it.
     */
    private void setUpToolBox() {
        this.findViewById(R.id.toolbox).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.findViewById(R.id.hamburger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // A second tap that arrives while the lock is held does nothing.
                if (isOnClickHighLightFooter) {
                    getClass().toString();

                    return;
                }
                isOnClickHighLightFooter = true;
                // While a wait dialog is showing, the toolbox is not toggled. The lock is released
                // in both branches because nothing asynchronous follows.
                if (waitDialog == null || !waitDialog.isShowing()) {
                    isToolBoxDragable = false;
                    showToolbox(!isShowToolbox);
                    setOnClickHighLightFooter(false);
                } else {
                    setOnClickHighLightFooter(false);
                }
            }
        });
        this.findViewById(R.id.clip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (isOnClickHighLightFooter) {
                    getClass().toString();
                    return;
                }
                isOnClickHighLightFooter = true;
                // Offline, this ends in gotoDigitalPublic, which sees the same offline state and
                // only shows its alert.
                if (!NetworkMonitor.isOnline(ViewerActivity.this)) {
                    setOnClickHighLightFooter(false);
                    ViewerActivity.this.gotoDigitalPublic();
                    return;
                }
                // Rank-104 users whose preview flag is not 1 go through the token and registration
                // requests. Everyone else goes straight to the clip list screen.
                if (UserRank.isRank104() && PrefUtil.getUserObject().getPreviewFlg() != 1) {
                    startDownloadRequestToken();
                } else {
                    onClipPageTap();
                }
                // Released right away because the requests run on the task queue, not in this
                // handler.
                setOnClickHighLightFooter(false);
            }
        });
        this.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (isOnClickHighLightFooter) {
                    getClass().toString();
                    return;
                }
                isOnClickHighLightFooter = true;
                // With no wait dialog, openActivity(true, true) also finishes this activity, so
                // the lock is left set.
                if (waitDialog == null || !waitDialog.isShowing()) {
                    intent = new Intent(getApplicationContext(), HelpViewerActivity.class);
                    openActivity(true, true);
                } else {
                    setOnClickHighLightFooter(false);
                }
            }
        });
    }

    @Override
    public void onSearchPageTap() {
    }

    /**
     * setUpViewHeader dereferences listButton, so onCreate assigns listButton before it calls
     * this.
     */
    public void setUpView() {
        setUpViewHeader();
        setUpViewFooter();
        setUpToolBox();
    }


    public void setViewerTitleRightLandscap(String title) {
        TextView txt = (TextView) findViewById(R.id.txtViewerTitle);
        txt.setText(title);
    }

    public void setViewerTitleLeftLandscap(String title) {
        TextView txt = (TextView) findViewById(R.id.txtViewerTitle1);
        txt.setText(title);
    }

    /**
     * Reads the title from the shared ScreenConfig singleton.
     */
    public String getQuestionMessage() {
        return appConfig.title;
    }

    /**
     * The cast requires slide_up_title to load as an AnimationSet. The end listeners clear
     * isButtonClick, so taps are accepted again after a slide finishes.
     */
    public void iniThumbSelectList() {
        upAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.slide_up_title);
        upAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                isButtonPressed = true;
            }

            // When the up slide ends, the title bar and footer are shown and the toolbox is
            // closed.
            public void onAnimationEnd(Animation animation) {
                isButtonPressed = false;
                isButtonClick = false;

                showTitleBarAndMenu(true);
                showToolbox(false);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        downAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down_title);
        downAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                isButtonPressed = true;
            }

            // When the down slide ends, both panel flags are cleared, which marks the thumbnail
            // and article panels as closed.
            public void onAnimationEnd(Animation animation) {
                isButtonPressed = false;
                isThumbShow = false;
                isActicleShow = false;
                isButtonClick = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Offline, it stays on screen with an alert. Online, it posts the digital-public event and
     * finishes; finish still runs if posting throws.
     */
    public void gotoDigitalPublic() {
        if (!NetworkMonitor.isOnline(this)) {
            DialogUtil.showAlert(ViewerActivity.this, getResources().getString(R.string.ALERT_DIGITAL_PUBLIC_TITLE), getResources().getString(R.string.ALERT_DIGITAL_PUBLIC_MESSAGE), null);
            return;
        }
        try {
            EventBus.getInstance().post(ActivityEvent.kEventClickDigitalPublic);
            finish();
        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * Only finishes. onCreate uses it to leave at once when the activity is re-created from saved
     * state.
     */
    public void gotoListService() {
        finish();
    }

    // The alerts of a failed request; the request listeners call these off the UI thread.
    private void showServerErrorDialog() {
        showErrorAlert(R.string.server_error_msg);
    }

    private void showServerConnectErrorDialog() {
        showErrorAlert(R.string.error_server_timeout);
    }

    /**
     * Posts to the UI thread so the request listeners can raise alerts from their worker threads.
     */
    private void showErrorAlert(final int messageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showAlert(ViewerActivity.this, "", getResources().getString(messageId), null);
            }
        });
    }

    /**
     * After a successful login, a user below rank 104 gets the progress dialog dismissed and a
     * server error alert. If the stored host value is still empty, the user is logged out.
     * Otherwise the interrupted request is retried: the token request for a clip tap, or the
     * group-detail request for the given article id. A failed login always logs out.
     */
    private void doAutoLogin(final String paramArticleID, final String paramString2, boolean isClipButtonTap) {
        new AutoLoginTask().start(getApplicationContext(), getLoaderManager(), new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {

                if (!UserRank.isRank104()) {
                    ViewerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ViewerActivity.this == null) {
                                return;
                            }

                            ViewerActivity.this.dismissProgressDialog();
                        }
                    });

                    // Runs outside the posted Runnable because showServerErrorDialog already moves
                    // itself to the UI thread.
                    ViewerActivity.this.showServerErrorDialog();

                    return;
                }

                if (TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
                    new ActivityHelper(ViewerActivity.this).logout(ViewerActivity.this.getApplicationContext());

                    return;
                }

                if (isClipButtonTap) {
                    startDownloadRequestToken();
                } else {
                    startDownloadListArticleDetailData(paramArticleID);
                }
            }

            @Override
            public void onLoginAutoFailed(Exception paramException) {
                new ActivityHelper(ViewerActivity.this).logout(getApplicationContext());
            }
        });
    }

    /**
     * Detects a session error when both status and code are non-empty and either the status is
     * "NG" with one of the two listed codes, or the "session_cookie_exist" flag is false. For
     * example, status "OK", code "X" and no cookie flag count as an error. An empty code never
     * does, even with "NG". Returns true so callers stop their normal handling.
     */
    private boolean isSessionError(String paramString1, String errorCode, String articleId, String paramString4, boolean isClipButtonTap) {
        if (!TextUtils.isEmpty(paramString1)
                && !TextUtils.isEmpty(errorCode)
                && (paramString1.equals("NG") && (errorCode.equals("EARC0005") || errorCode.equals("EARC0002")) || !PrefUtil.getBoolean("session_cookie_exist"))) {
            // Clears the stored host value, so the next request start sees no session and takes
            // the login path.
            PrefUtil.putString(AppConfig.host, "");
            if (isAutoLoginAfterApiExecuted) {
                isAutoLoginAfterApiExecuted = false;
                new ActivityHelper(this).logout(getApplicationContext());
            } else {
                isAutoLoginAfterApiExecuted = true;
                doAutoLogin(articleId, paramString4, isClipButtonTap);
            }
            return true;
        }

        return false;
    }

    public boolean isShowLoading() {
        return isShowLoading;
    }

    public void movePage(String pageid) {
    }

    /**
     * Always applied on the UI thread. When the state already matches isShow, only the
     * thumbnail-mode title-bar update runs. Otherwise the overlay is shown or hidden and all
     * touches on it are swallowed, so the page cannot be used while loading.
     */
    public void showLoadingDialog(boolean isShow) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Runs before the equality check so the bars follow the overlay even on repeated
                // calls.
                if (isShowThumbnail) {
                    if (isShow) {
                        showTitleBarAndMenu(false);
                    } else {
                        showTitleBarAndMenu(true);
                    }
                }

                if (isShowLoading == isShow)
                    return;

                // The views are looked up once, on the first change of state.
                if (loadingProgressBar == null) {
                    loadingProgressBar = (ProgressBar) findViewById(R.id.progress_loading);
                    loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
                }

                int showflag = isShow ? View.VISIBLE : View.GONE;
                loadingProgressBar.setVisibility(showflag);
                loadingLayout.setVisibility(showflag);

                isShowLoading = isShow;

                //Block screen
                loadingLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                showTitleBarAndMenu(true);
            }
        });
    }

    /**
     * Offline, it shows a registration alert and stays. Online, it brings the clip list screen to
     * the front and passes the caller code 41234.
     */
    @Override
    public void onClipPageTap() {
        if (!NetworkMonitor.isOnline(this)) {
            DialogUtil.showAlert(ViewerActivity.this, null, getResources().getString(R.string.ALERT_NEED_REG_USE), null);
            return;
        }
        Intent intent = new Intent(this, MyClipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 41234);
        startActivity(intent);
    }

    /**
     * Computes the percent with integer math: progress 3 of size 8 gives 300 / 8 = 37. It also
     * updates the shared ScreenConfig.instance.isEnabled flag: false once progress reaches size,
     * true while a download is pending.
     */
    public void updateProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadHistory == null)
                    return;

                int progress = downloadHistory.getProgress();
                int size = downloadHistory.getSize();
                int percent = (progress * 100) / size;

                if (isShowNewProgressBar()) {
                    setNewProgressBar(percent);
                } else {
                    showNewProgressBar(false);
                }

                if (progress >= size) {
                    if (ScreenConfig.instance.isEnabled) {
                        ScreenConfig.instance.isEnabled = false;
                    }
                } else {
                    ScreenConfig.instance.isEnabled = true;
                }
            }
        });
    }

    /**
     * Fills the nine segment bars from the total percent. Starting from 0, position 30 fills and
     * removes two bars (30 / 11 = 2), sets updatePercent to (9 - 7) * 11 = 22, and gives the next
     * bar (int)(8 * 100 / 11) = 72. A later position 50 adds 28: two more bars, updatePercent 44,
     * and the next bar at 54.
     */
    public void setProgressBar(int position) {

        // Capped at 99 so at most nine whole segments (9 * 11 = 99) are removed. The remainder is
        // then zero, and no bar is read from an empty list.
        if (position == 100)
            position = 99;

        int downloadProportion = position - updatePercent;

        // The progress is split over nine bars of 11 percent each
        int numberOfObjectToDelete = downloadProportion / 11;
        // A position below updatePercent makes this negative, so no partial fill is applied.
        float remainder = downloadProportion % 11;

        if (numberOfObjectToDelete > 0) {

            for (int i = 0; i < numberOfObjectToDelete; i++) {
                listProgressBar.get(0).setProgress(100);
                listProgressBar.remove(0);
            }

        }

        updatePercent = (9 - listProgressBar.size()) * 11;

        if (remainder > 0) {
            float newProgress = (int) (remainder * 100 / 11);
            listProgressBar.get(0).setProgress((int) newProgress);
        }

    }

    // Collects the segmented download progress bars
    public void createUI() {
        // The order of adds is the fill order, because setProgressBar always works on index 0.
        listProgressBar.add((ProgressBar) findViewById(R.id.divider0));
        listProgressBar.add((ProgressBar) findViewById(R.id.divider1));
        listProgressBar.add((ProgressBar) findViewById(R.id.divider2));
        listProgressBar.add((ProgressBar) findViewById(R.id.divider3));
        listProgressBar.add((ProgressBar) findViewById(R.id.divider4));
        listProgressBar.add((ProgressBar) findViewById(R.id.divider5));
        listProgressBar.add((ProgressBar) findViewById(R.id.divider6));
        listProgressBar.add((ProgressBar) findViewById(R.id.divider7));
        listProgressBar.add((ProgressBar) findViewById(R.id.divider8));
    }

    /**
     * Reports whether the id equals any stored scrapped-article id.
     */
    private boolean isScrappedArticle(String scrappedID) {
        for (int i = 0; i < scrappedArticleIds.size(); i++) {
            if (scrappedArticleIds.get(i).equals(scrappedID))
                return true;
        }
        return false;
    }

    public ArrayList<RequestInfo> getThumbnails(String magazineId, String directory,
                                                ThumbnailListener callback) {
        return null;
    }

    public String getCurrentPage() {
        return null;
    }

    /**
     * While the thumbnail view is open, requests to hide are ignored, so the bars stay visible
     * over it. The new state is saved under "show_menu", and the download bar is shown only when a
     * download is running.
     */
    public void showTitleBarAndMenu(boolean bShow) {
        if (isShowThumbnail && !bShow)
            return;

        int visibility = bShow ? View.VISIBLE : View.GONE;
        ((RelativeLayout) findViewById(R.id.custom_bar_container)).setVisibility(visibility);


        showBottomMenu(bShow);
        isShowTitle = bShow;
        PrefsStore.putBoolean("show_menu", isShowTitle);

        if (isShowNewProgressBar()) {
            showNewProgressBar(bShow);
        } else {
            showNewProgressBar(false);
        }

    }

    public void showBottomMenu(boolean isShow) {
        if (isShow) {
            ((LinearLayout) findViewById(R.id.footerMenu)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.footerMenu)).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the state so the hamburger handler can toggle it with !isShowToolbox.
     */
    public void showToolbox(boolean isShow) {
        isShowToolbox = isShow;
        if (isShow) {
            findViewById(R.id.toolbox).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.toolbox).setVisibility(View.GONE);
        }
    }

    public void showThumbnailsList(final boolean forceScroll, final int selectedIndex) {
    }

    //use this to hide (reset title bar if possible, do not force hiding it)
    public void hideTitleAndMenu() {
        // The no-argument overload toggles, so when the bars are visible this hides them, and when
        // they are hidden it does nothing.
        if (isShowTitle) {
            this.showTitleBarAndMenu();
        }
    }

    /**
     * In "S02" mode the list button closes the viewer; onCreate gives it a close image. In other
     * modes, a rank-101 user without a custom theme gets a no-permission alert. Anyone else opens
     * the article list, and isButtonClick stays set until an animation end resets it.
     */
    private void setUpViewHeader() {
        this.listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ScreenConfig.currentLanguage.equals("S02")) {
                    if (!isButtonClick) {
                        isButtonClick = true;
                        finish();

                        isButtonClick = false;
                    }
                } else {
                    if (!isButtonClick) {
                        isButtonClick = true;

                        if (!ScreenConfig.hasCustomTheme && UserRank.isRank101()) {
                            DialogUtil.showAlert(ViewerActivity.this, "", getResources().getString(R.string.ALERT_NO_LOGIN_THUMBNAIL_MESSAGE), null);
                            AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);

                            isButtonClick = false;
                            return;
                        }
                        openListScreen(true);
                    }
                }
            }
        });
    }

    /**
     * openActivity(false, true) starts the list with request code 2 and does not finish this
     * activity. The argument is not read here.
     */
    public void openListScreen(boolean isFromTopPage) {
        intent = new Intent(this, ListArticleActivity.class);
        openActivity(false, true);
    }


    /**
     * Releases the footer lock first, does nothing while a wait dialog is showing, closes the
     * toolbox, then toggles the thumbnail view.
     */
    public void openThumbnailView() {

        setOnClickHighLightFooter(false);
        //If connecting to server, it can not touch.
        if (waitDialog != null && waitDialog.isShowing()) {
            return;
        }

        //Hide toolbox bar
        showToolbox(false);
        showThumbnailView(!isShowThumbnail);
    }

    public boolean isFromActicleGroupList() {
        return isFromActicleGroupList;
    }

    public void setFromActicleGroupList(boolean isFromActicleGroupList) {
        this.isFromActicleGroupList = isFromActicleGroupList;
    }

    /**
     * Routes footer menu callbacks, such as the clip and top-page taps, to this activity.
     */
    private void setUpViewFooter() {
        // footer view
        FooterMenuView footView = (FooterMenuView) findViewById(R.id.footerMenu);
        footView.listener = this;
    }

    /**
     * Only a confirmed move-to-login alert acts here. It clears all stored preferences, turns off
     * auto-login for the next start and starts the login screen in a cleared task.
     */
    @Override
    public void onButtonClick(AlertType type, boolean isSuccess) {
        if (isSuccess && type == AlertType.ALERT_MOVE_TO_LOGIN) {
            PrefUtil.clear();
            PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
            Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The page selectors stay hidden in either orientation
        pageSelectLayout1.setVisibility(View.GONE);
        // Both selector views are set by onConfigurationChanged, but no code here assigns them, so
        // this call needs them to have been set elsewhere.
        pageSelectLayout2.setVisibility(View.GONE);
    }

    /**
     * Both lookups need the content view to be set, so they run after setContentView. Until this
     * runs, showThumbnailView does nothing.
     */
    private void initThumbnailView() {
        mLayoutThumbnailView = (RelativeLayout) findViewById(R.id.thumbnail_scrollview_root);
        mProgressBarThumbnail = (ProgressBar) findViewById(R.id.progressBarThumbnail);
    }

    /**
     * Only the title text is applied.
     */
    private void initThumbnailData(String magazinePath, String magazineTitle) {
        ((TextView) (findViewById(R.id.btn_thumbnail_bar_title)
        )).setText(magazineTitle);
    }

    public void setViewerTitle(String hTitle) {
        TextView txt = (TextView) findViewById(R.id.txtViewerTitle);
        txt.setText(hTitle);
    }

    /**
     * Back closes an open thumbnail view first. Otherwise it goes through gotoDigitalPublic, which
     * keeps the screen open with an alert when offline. Back is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowThumbnail) {
                showThumbnailView(false);
                return true;
            }
            gotoDigitalPublic();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private View.OnClickListener onClickRelThumbnail() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showThumbnailView(false);
            }
        };
    }

    /**
     * The flag is stored before the bars are shown so later hide requests are ignored while the
     * view is open. The view is brought to the front so it covers the page.
     */
    @Override
    public void showThumbnailView(boolean isThumbnailShow) {
        if (mLayoutThumbnailView == null) {
            getClass().toString();
            return;
        }

        isShowThumbnail = isThumbnailShow;
        if (isShowThumbnail) {
            mLayoutThumbnailView.bringToFront();
            mLayoutThumbnailView.setVisibility(View.VISIBLE);
            showTitleBarAndMenu(true);
        } else {
            mLayoutThumbnailView.setVisibility(View.GONE);
        }
    }

    public void showThumbnailProgressBar(boolean isShow) {

        // Looked up on demand so this also works before initThumbnailView has run.
        if (mProgressBarThumbnail == null)
            mProgressBarThumbnail = (ProgressBar) findViewById(R.id.progressBarThumbnail);

        if (isShow) {
            mProgressBarThumbnail.bringToFront();
            mProgressBarThumbnail.setVisibility(View.VISIBLE);
        } else {
            mProgressBarThumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Refuses while the loading overlay is showing and returns false so the caller can keep its
     * selection.
     */
    public boolean moveToPageFromThumbnail(final String pageId) {

        if (isShowLoading)
            return false;

        movePage(pageId);
        return true;
    }

    public int getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Visibility is changed only when it differs, and nothing happens before the button exists.
     */
    public void showPlayButton(boolean isShow) {
        if (showVideoButton == null)
            return;
        if (isShow) {
            if (showVideoButton.getVisibility() != View.VISIBLE)
                showVideoButton.setVisibility(View.VISIBLE);
        } else if (showVideoButton.getVisibility() != View.GONE) {
            showVideoButton.setVisibility(View.GONE);
        }
    }

    public int getEndPageNum() {
        return this.appConfig.selectedIndex;
    }

    public int getStartPageNum() {
        return this.appConfig.fontSize;
    }

    /**
     * Ignored while a slide animation runs. A click marks the thumbnail list as shown.
     */
    public void showThumbSelectList(boolean isClick) {
        if (isButtonPressed)
            return;
        if (isClick) {

            isThumbShow = true;

            getScreenOrientation();
        }
    }

    @Override
    public void callback(String magazineId, String pageId, int index, String path) {
    }

    /**
     * Clip-registration callbacks. They dismiss the progress dialog on the UI thread and report
     * failures through the thread-safe alert helpers.
     */
    public class ClipRegisterListener implements DownloadListener {
        private ClipRegisterListener() {
        }

        @Override
        public void onException(final Exception paramException) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });

            // A socket timeout gets its own timeout message; every other exception gets the
            // generic server error.
            if (paramException instanceof SocketTimeoutException) {
                showServerConnectErrorDialog();

                return;
            }

            showServerErrorDialog();
        }

        @Override
        public void onHavingData(Object paramObject) {
            if (paramObject == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });

                showServerErrorDialog();

                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });

            ClipRegisterData data = (ClipRegisterData) paramObject;
            String resultStatus = data.statusClipRegister;
            String resultCode = data.codeClipRegister;

            // Log in again when the session has expired
            isSessionError(resultStatus, resultCode, null, null, true);
        }
    }

    /**
     * Group-detail callbacks. The parsed reply is kept in groupArticleDetail.
     */
    public class GroupArticleDetailDataListener implements DownloadListener {
        private GroupArticleDetailDataListener() {
        }

        @Override
        public void onException(final Exception paramException) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ViewerActivity.this == null) {
                        return;
                    }

                    dismissProgressDialog();
                }
            });

            showServerErrorDialog();
        }

        @Override
        public void onHavingData(Object paramObject) {
            if (paramObject == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewerActivity.this == null) {
                            return;
                        }

                        dismissProgressDialog();
                    }
                });

                showServerErrorDialog();

                return;
            }

            groupArticleDetail = (NewsApiResponse) paramObject;

            String resultStatus = (String) groupArticleDetail.start.first;
            String resultCode = groupArticleDetail.start != null ? (String) groupArticleDetail.start.second : null;
            String resultDetail = (String) groupArticleDetail.start.third;

            // Log in again when the session has expired
            isSessionError(resultStatus, resultCode, resultDetail, resultStatus, false);
        }
    }

    /**
     * Token callbacks. A reply without a session error moves the clip flow on to registration.
     */
    public class RequestTokenListener implements DownloadListener {

        private RequestTokenListener() {
        }

        @Override
        public void onException(final Exception paramException) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ViewerActivity.this == null) {
                        return;
                    }

                    dismissProgressDialog();
                }
            });

            showServerErrorDialog();
        }

        @Override
        public void onHavingData(Object paramObject) {
            if (paramObject == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewerActivity.this == null) {
                            return;
                        }

                        dismissProgressDialog();
                    }
                });

                showServerErrorDialog();

                return;
            }

            requestToken = (ApiResponse) paramObject;

            String resultStatus = (String) requestToken.source.first;
            String resultCode = requestToken.source != null ? (String) requestToken.source.second : null;
            String resultDetail = (String) requestToken.source.third;


            // When a session error is found, the re-login or logout has already started, so
            // registration is skipped.
            if (isSessionError(resultStatus, resultCode, resultDetail, resultStatus, true)) {
                return;
            }

            // Registers using the article id and page number taken from the launch Intent in
            // onCreate.
            registerClip(articleID, pageNumberFromArticle);
        }
    }

    /*===================== DOWNLOAD MONITORING START =====================*/

    private void startDownloadMonitoringTasks() {
        final Timer timer = new Timer();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null history is loaded on the timer thread on the first run that finds it
                // missing.
                if (downloadHistory == null)
                    downloadHistory = DownloadHistory.load();

                if (downloadHistory.getProgress() < downloadHistory.getSize() && NetworkMonitor.isOnline(ViewerActivity.this)) {
                    // Keep the screen on while downloads are in progress
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });

                    // Each new TimerTask wraps this same Runnable. Wrapping is needed because a
                    // TimerTask instance can be scheduled only once.
                    final Runnable self = this;
                    try {
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                self.run();
                            }
                        }, 10000);
                    } catch (IllegalStateException e) {
                        // The timer was cancelled when monitoring stopped
                    }
                } else {
                    // We need to cancel the timer so the task isn't rescheduled anymore
                    timer.cancel();
                    // The field is cleared only if it still holds this timer, so a newer timer
                    // started by a later onResume is kept.
                    if (downloadMonitoringTimer == timer)
                        downloadMonitoringTimer = null;

                    // Clear FLAG_KEEP_SCREEN_ON once downloading stops
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                }
            }
        };

        // Stored so stopDownloadMonitoringTasks can cancel it. A cancelled timer makes the
        // schedule call above throw IllegalStateException, which is caught.
        downloadMonitoringTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, 2000);
    }

    /**
     * Called from onPause. It also clears keep-screen-on so a paused screen can turn off.
     */
    private void stopDownloadMonitoringTasks() {
        if (downloadMonitoringTimer != null) {
            downloadMonitoringTimer.cancel();
            downloadMonitoringTimer = null;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    /*===================== DOWNLOAD MONITORING END =====================*/

    private void registerClip(String paramArticleID, String paramPageID) {
        ClipRegisterTask registerTask = new ClipRegisterTask(AppConfig.clipAddRemoveUrl);
        registerTask.token = paramArticleID;
        registerTask.memo = paramPageID;
        registerTask.wrapStream = false;
        registerTask.addListener(new ClipRegisterListener());

        TaskQueue.instance.add(registerTask, 101);
    }

    /**
     * Builds a drag shadow from a snapshot of the view and hides the view itself. It returns true
     * even when no snapshot could be made.
     */
    public boolean startDrag(View v) {
        DragController dragController = this.mDragController;
        DragLayer dragLayer = this.mDragLayer;
        dragController.dragView = v;
        v.clearFocus();
        v.setPressed(false);

        // Take a snapshot of the view through its drawing cache
        boolean willNotCache = v.willNotCacheDrawing();
        // The cache is turned on and its background zeroed so the snapshot can be built. A cache
        // made with a non-zero background is destroyed first so the rebuild uses the new one.
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        Bitmap bitmap;
        if (cacheBitmap == null) {
            bitmap = null;
        } else {
            // Copied out of the drawing cache, which is destroyed right after. The view's cache
            // settings are then restored.
            bitmap = Bitmap.createBitmap(cacheBitmap);
            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
        }

        if (bitmap != null) {
            int[] location = dragController.location;
            v.getLocationOnScreen(location);
            int screenX = location[0];
            int screenY = location[1];
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            if (dragController.inputMethodManager == null) {
                // The input method service is fetched once and kept on the controller.
                dragController.inputMethodManager = (InputMethodManager) dragController.activity.getSystemService("input_method");
            }
            dragController.inputMethodManager.hideSoftInputFromWindow(null, 0);

            float motionDownX = dragController.downX;
            float motionDownY = dragController.downY;
            // Distance from the view's screen corner to the touch-down point. For a view at (100,
            // 200) touched at (130, 250), the offset is (30, 50), so the shadow keeps that grip
            // point under the finger.
            dragController.offsetX = motionDownX - screenX;
            dragController.offsetY = motionDownY - screenY;
            dragController.dragging = true;
            dragController.dropTarget = dragLayer;
            dragController.savedView = v;

            DragShadowView dragView = new DragShadowView(dragController.activity, bitmap, (int) motionDownX - screenX, (int) motionDownY - screenY, width, height);
            dragController.dragShadow = dragView;

            int touchX = (int) dragController.downX;
            int touchY = (int) dragController.downY;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, touchX - dragView.offsetX, touchY - dragView.offsetY, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL, 768,
                    -3);
            params.gravity = 51;
            params.token = null;
            params.setTitle("DragView");
            dragView.layoutParams = params;
            dragView.windowManager.addView(dragView, params);

            bitmap.recycle();
            // The original view is hidden so only the floating shadow is seen while dragging.
            v.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * When re-created from saved state, it closes every activity and finishes, before instance is
     * set or the receiver is registered. Views are looked up only after setContentView has picked
     * the tablet or phone layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            closeAllActivities();
            gotoListService();
            return;
        }

        ViewerActivity.instance = this;
        registerAutoFinishActivityReceiver();

        Intent intent = getIntent();
        strMagazineID = intent.getStringExtra("ViewerMagazineID");
        strPageID = intent.getStringExtra("ViewerPageID");
        pageNumberFromArticle = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER");
        articleID = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID");
        mScreenID = intent.getIntExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", -1);

        // Caller code 2 restores the group-list flag from the saved "show_menu" value.
        if (mScreenID != -1 && mScreenID == 2) {
            setFromActicleGroupList(PrefsStore.prefs.getBoolean("show_menu", false));
        }

        if (intent.hasExtra("CALL_FROM_LOCAL_PAGE")) {
            isCallFromLocalPage = intent.getBooleanExtra("CALL_FROM_LOCAL_PAGE", false);
        } else {
            isCallFromLocalPage = false;
        }

        oldPageID = strPageID;

        try {
            // load() is called for its effect, and the singleton is then read. Any failure leaves
            // downloadHistory null, and the monitoring task loads it later.
            DownloadHistory.load();
            downloadHistory = DownloadHistory.instance;
            downloadHistory.removeInvalidEntries();
        } catch (Exception ignored) {}

        // With no page id, a rank-104 user outside "S02" mode resumes at the page saved in the
        // reading history for this edition. No history entry gives null, which the next step turns
        // into an empty string.
        if ((strPageID == null || strPageID.equals("")) && UserRank.isRank104()) {
            ContentLoader history = ContentLoader.loadHistory();

            if (history != null && !ScreenConfig.currentLanguage.equals("S02")) {
                int index = history.indexOfHistory(strMagazineID);

                if (index == -1) {
                    strPageID = null;
                } else {
                    strPageID = ((StringPair) ((LinkedList) history.service).get(index)).second;
                }
            }
        }

        if (strPageID == null)
            strPageID = "";

        rootUrl = intent.getStringExtra("STR_MAGAZINE_URL");

        if (rootUrl != null && !rootUrl.equals("")) {
            PrefsStore.putString("ServerRootURL", rootUrl);
        }
        if (getIntent().getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_ARTICLE_LIST", false)) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            setFromActicleGroupList(true);
        }

        if (ScreenConfig.isTablet) {
            // tablet.
            setContentView(R.layout.activity_viewer_tablet);
        } else {
            // phone.
            setContentView(R.layout.activity_viewer);
        }

        String endDate = ServerInfoUtils.getEndDate(strMagazineID);

        // When the end date is not after the text start date, the hamburger is hidden and the
        // toolbox gets a different background.
        if (!ServerInfoUtils.isAfterTextStartDate(ScreenConfig.currentLanguage, endDate)) {
            this.findViewById(R.id.hamburger).setVisibility(View.GONE);
            this.findViewById(R.id.toolbox).setBackgroundResource(R.drawable.dialog_full);
        }

        if (ScreenConfig.currentLanguage.equals("S02")) {
            ((ImageButton) this.findViewById(R.id.list)).setImageResource(R.drawable.close_temp);
            mPageData = (ArrayList<PageData>) intent.getSerializableExtra("INTENT_EXTRA_S02_PAGES");
        }

        this.initThumbnailView();
        this.initNewProgressBar();

        // Created on the main thread so the monitoring timer can post window-flag changes back to
        // it.
        handler = new Handler();
        listButton = (ImageButton) this.findViewById(R.id.list);
        btnList = (ImageButton) this.findViewById(R.id.btnTOC);
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!ScreenConfig.hasCustomTheme && UserRank.isRank101()) {
                    DialogUtil.showAlert(ViewerActivity.this, "", getResources().getString(R.string.ALERT_NO_LOGIN_THUMBNAIL_MESSAGE), null);
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                    return;
                }
                openThumbnailView();
            }
        });


        // Set to true just before showTitleBarAndMenu(false), so the stored "show_menu" value
        // starts as false.
        this.isShowTitle = true;
        this.setUpView();
        showTitleBarAndMenu(false);

        RelativeLayout screenBlock = (RelativeLayout) findViewById(R.id.custom_bar_container);
        // The header container consumes every touch so taps on it do not fall through to the page.
        screenBlock.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        View mLinearLayoutThumbbnailScroll = this.findViewById(R.id.thumbnail_scroll_layout);


        if (mLinearLayoutThumbbnailScroll != null) {
            // Thumbnail View.
            this.initThumbnailView();
        }
    }

    /**
     * Request code 1 passes results 2 and 4 up to the caller and finishes. Code 2, used by
     * openActivity, handles 17 and 18. Codes 3 and 4 handle only 17; code 4 is the search started
     * by onSearchPageTap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returning screen can replace the caller code.
        if (data != null && data.hasExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY")) {
            mScreenID = data.getIntExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", -1);
        }

        if (requestCode == 1) {
            if (resultCode == 2) {
                setResult(2, null);
                finish();
            } else if (resultCode == 4) {
                setResult(4, null);
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == 17) {
                zoomToArticle(data);
            } else if (resultCode == 18) {
                zoomToPage(data);
            }
        } else if (requestCode == 3) {
            if (resultCode == 17) {
                zoomToArticle(data);
            }
        } else if (requestCode == 4 && resultCode == 17) {
            zoomToArticle(data);
        }
    }

    /**
     * The finish-all action goes out as a global broadcast, not a local one. The top screen is
     * then brought to the front.
     */
    @Override
    public void onTopPageTap() {
        sendBroadcast(new Intent("com.appsample.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION"));
        Intent topActivityIntent = new Intent(this, TopActivity.class);
        topActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(topActivityIntent);
    }

    /**
     * Unregistering is guarded because the saved-state path in onCreate returns before the
     * receiver is registered.
     */
    @Override
    public void onDestroy() {
        ViewerActivity.instance = null;

        try {
            this.unRegisterAutoFinishActivityReceiver();
        } catch (Exception exx) {
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Starts download monitoring and restores the bar state saved under "show_menu", defaulting to
     * hidden. The progress bar is refreshed because a download may have finished while paused. The
     * play button follows the viewer's video state, or stays hidden when there is no viewer.
     */
    @Override
    public void onResume() {
        super.onResume();

        startDownloadMonitoringTasks();
        this.isShowTitle = PrefsStore.prefs.getBoolean("show_menu", false);
        PrefsStore.putBoolean("show_menu", isShowTitle);
        this.showTitleBarAndMenu(this.isShowTitle);

        // if download process have done but resume, we need to update progress
        updateProgressBar();
        showPlayButton(viewer != null ? viewer.isShowVideo() : false);

        isActivityShow = true;
    }

    /**
     * Monitoring is stopped before super.onPause so no timer run outlives the visible screen.
     */
    @Override
    public void onPause() {
        stopDownloadMonitoringTasks();

        isActivityShow = false;
        super.onPause();
    }

    /**
     * Does nothing before initNewProgressBar has found the bar.
     */
    private void showNewProgressBar(boolean isShow) {
        int visibility = (isShow) ? View.VISIBLE : View.GONE;

        if (pgbDownload == null)
            return;

        pgbDownload.setVisibility(visibility);
    }

    private void setNewProgressBar(int progress) {
        if (pgbDownload == null)
            return;

        pgbDownload.setProgress(progress);
    }

    /**
     * True only while a download is unfinished and the user is rank 104 or the edition is
     * date-blocked under the "yyyyMMdd" pattern.
     */
    private boolean isShowNewProgressBar() {
        if (downloadHistory == null)
            return false;

        return (downloadHistory.getProgress() < downloadHistory.getSize()) && (UserRank.isRank104() || PrefUtil.isDateBlocked(strMagazineID, "yyyyMMdd"));
    }

    private void zoomToArticle(Intent data) {

    }

    private void zoomToPage(Intent data) {


    }

    /**
     * Posts an ActivityEvent, adds the edition id to the shared intent and starts it with request
     * code 2. When both flags are true, this activity finishes, asks for garbage collection and
     * starts the EditionDownloader singleton.
     */
    private void openActivity(boolean willNodify, boolean isOpen) {
        EventBus.getInstance().post(new ActivityEvent(this.getClass(), null, null, null));
        this.intent.putExtra("ViewerMagazineID", strMagazineID);
        this.startActivityForResult(this.intent, 2);

        if (willNodify && isOpen) {
            this.finish();
            System.gc();

            EditionDownloader.instance.start();
        }
    }

    /**
     * The footer lock is released if there is no edition id. Otherwise the progress dialog stays
     * up until a listener or the login path dismisses it. With no stored host, the user is logged
     * out, or auto-login runs when it is enabled for the next start; a successful login calls this
     * method again.
     */
    private void startDownloadRequestToken() {
        if (strMagazineID == null || strMagazineID.length() == 0) {
            getClass().toString();
            setOnClickHighLightFooter(false);
            return;
        }

        showProgressDialog();

        if (TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
            if (!PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                new ActivityHelper(this).logout(getApplicationContext());
                return;
            }

            doAutoLogin(null, null, true);
        } else {
            String tokenUrl = AppConfig.tokenUrl;

            // Sent to the network with both cache and error-retention flags off. The reply goes to
            // RequestTokenListener.
            requestTokenXmlRequest = new ClipCountTask(strMagazineID, tokenUrl);
            requestTokenXmlRequest.cacheOnly = false;
            requestTokenXmlRequest.keepOnError = false;
            requestTokenXmlRequest.wrapStream = false;
            requestTokenXmlRequest.addListener(new RequestTokenListener());

            TaskQueue.instance.add(requestTokenXmlRequest, 90);
        }
    }

    /**
     * Same login fallback as the token request. A successful auto-login retries with the same
     * article id.
     */
    private void startDownloadListArticleDetailData(String articleID) {
        if (strMagazineID == null || strMagazineID.length() == 0) {
            getClass().toString();
            setOnClickHighLightFooter(false);
            return;
        }

        showProgressDialog();

        if (TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
            if (!PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                new ActivityHelper(this).logout(getApplicationContext());
                return;
            }

            doAutoLogin(articleID, null, false);
        } else {
            String groupArticleUrl;

            // The request URL is built from AppConfig.groupUrl, the "?groupid=" query key and the
            // article id.
            groupArticleUrl = PathBuilder.appendThree(new StringBuilder(), AppConfig.groupUrl, "?groupid=", articleID);
            this.articleDetailXmlRequest = new ClipListTask(strMagazineID, groupArticleUrl);
            this.articleDetailXmlRequest.cacheOnly = false;
            this.articleDetailXmlRequest.keepOnError = false;
            this.articleDetailXmlRequest.wrapStream = false;
            this.articleDetailXmlRequest.addListener(new GroupArticleDetailDataListener());

            TaskQueue.instance.add(this.articleDetailXmlRequest, 90);
        }
    }

    /**
     * Sends the action through LocalBroadcastManager, so only receivers in this app process get
     * it. A null or empty action is ignored.
     */
    private void sendAction(String actionName) {
        if (actionName == null || actionName.length() == 0) {
            getClass().toString();
            return;
        }

        Intent intent = new Intent(actionName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void setOnClickHighLightFooter(boolean enable) {
        this.isOnClickHighLightFooter = enable;
    }

    /**
     * Releases the footer tap lock when run, for example when posted to a Handler.
     */
    private Runnable returnLock = new Runnable() {
        @Override
        public void run() {
            setOnClickHighLightFooter(false);
        }
    };

    /**
     * The toolbox stays open while a wait dialog is showing.
     */
    private void closeToolBox() {
        if (waitDialog != null && waitDialog.isShowing())
            return;
        showToolbox(false);
    }

    /**
     * Both branches prefer the live instance so the search result returns with request code 4, and
     * onActivityResult handles result 17. Without an instance, search starts with no result; the
     * no-search-view branch then brings an existing search screen to the front.
     */
    public void onSearchPageTap(boolean isShowSearchView) {
        if (isShowSearchView) {

            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 41234);
            if (ViewerActivity.getInstance() != null) {
                ViewerActivity.getInstance().startActivityForResult(intent, 4);
            } else {
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(this, SearchActivity.class);
            if (ViewerActivity.getInstance() != null) {
                ViewerActivity.getInstance().startActivityForResult(intent, 4);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }

    }

    public static ViewerActivity getInstance() {
        return instance;
    }

    /**
     * Toggles the title bar and menu from the current isShowTitle.
     */
    public void showTitleBarAndMenu() {
        getClass().toString();
        this.showTitleBarAndMenu(!this.isShowTitle);
    }

    /**
     * Also sets the result on the parent activity when this one is embedded in it, so the caller
     * of the parent sees the same code.
     */
    public void finishWithResultCode(int resultCode) {
        this.setResult(resultCode);

        if (this.getParent() != null)
            this.getParent().setResult(resultCode);

        this.finish();
    }
}
