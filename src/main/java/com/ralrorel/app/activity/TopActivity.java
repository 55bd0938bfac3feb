/*
 * Runs the edition chooser screen: a pager with one page per media, filled from a local
 * content-provider table and refreshed from the server. When online and a refresh is due,
 * prepareCallApiBaitai starts a chained fetch: server info, then limit-release dates, then the
 * media list. Each of these loaders retries once after one second, then continues, shows an error,
 * or falls back to auto-login or logout; onReceivedMediaInfo then rewrites the table and rebinds
 * the pager. A separate edition-info request, started in onCreate, drives the maintenance and
 * forced-update dialogs and deletes downloads whose regional value changed. Opening an edition
 * passes user-type checks before moveToViewer builds the viewer intent, and a token response can
 * make LoadServerInfo queue a background download worker. Static fields here and in PlaybackState
 * carry the page index, the first-load flag and the URL-scheme request across instances.
 */
package com.ralrorel.app.activity;

import app.download.LoginRequest;

import token.TokenResponse;

import app.ui.list.BaitaiPagerAdapter;

import app.dialog.ButtonClickListener;
import app.dialog.AlertDialogParams;
import com.ralrorel.app.dialog.AlertType;

import app.db.LoginAutoListener;
import app.db.AutoLoginTask;

import app.loader.InfoLoader;
import app.loader.ApiLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import listener.CategoryRefreshListener;

import com.google.android.material.tabs.TabLayout;
import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.NewspaperData;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.enums.RequestCode;
import com.ralrorel.app.data.enums.TutorialScreen;
import com.ralrorel.app.data.pojo.AddContSimple;
import com.ralrorel.app.data.pojo.Baitai;
import com.ralrorel.app.data.pojo.LimitRelease;
import com.ralrorel.app.data.pojo.Server;
import com.ralrorel.app.data.pojo.ServerShimen;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.service.DownloadWorker;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.ServerInfoUtils;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.view.GlobalFooter;
import com.ralrorel.app.view.VerticalViewPager;

import date.DateUtil;


import pager.PageChangeListener;

import footer.FooterClickListener;


import io.repro.android.Repro;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.ui.DownloadHistory;
import app.ui.DownloadListener;
import app.ui.ViewerSettings;
import app.ui.TaskQueue;
import app.ui.ContentLoader;
import app.ui.FileUtil;
import app.ui.WorkerPool;

import app.db.ActivityHelper;
import app.db.CompatUtil;
import app.db.ContentTable;
import app.db.IntentFactory;
import helper.ServerInfoStore;

import app.config.ScreenConfig;

import prefs.PrefsStore;

import text.StringBuilderUtil;

import app.auth.ViewUtil;

import app.util.PathBuilder;

import app.model.ApiResponse;

import api.LoadError;

import androidx.work.OneTimeWorkRequest;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.work.Data;

import androidx.work.WorkManager;

/**
 * Implements ButtonClickListener for alert answers (onButtonClick), PageChangeListener for pager
 * moves (onPageSelected) and CategoryRefreshListener for onRefresh. The user object is cached in
 * mUserObject and reread by checkUserRank and onResume, so permission checks use the latest stored
 * user type.
 */
public class TopActivity extends BaseActivity
        implements ButtonClickListener, PageChangeListener, CategoryRefreshListener {
    protected String LOG_TAG = getClass().getSimpleName();
    /**
     * Loader ids must stay distinct: restartLoader with one id replaces only the request under
     * that id, so each API call in the chain can restart itself for a retry without cancelling the
     * others.
     */
    private static final int LOADER_ID_SERVER_SHIMEN_INFO = 3;
    private static final int LOADER_ID_TOP_IMAGE = 2;
    private static final int LOADER_ID_SERVER_INFO = 5;
    private static final int LOADER_ID_API_MEDIA = 1;
    private static final int LOADER_ID_API_LimitRelease = 6;

    /**
     * Read by showViewerFromURLScheme, which clears needFocusContent before acting, so a pending
     * request opens the viewer at most once; mediaId names the media and selectedDate is handled
     * in yyyyMMdd form there.
     */
    public static boolean needFocusContent;
    public static String mediaId;
    public static String selectedDate;
    /**
     * Static, so it outlives this activity instance: onResume sets it on its first pass, and every
     * later resume in the same process skips URL-scheme handling.
     */
    public static boolean didProcessUrlScheme;

    // ============================================================
    // フィールド - データ系
    // ============================================================
    private LoaderManager mLoaderManager;
    private LoaderManager mLoaderManager2;
    /**
     * Cached user whose type drives every permission check here (isMoveViewerOK,
     * prepareCallApiBaitai, doCallApiMediaInfo); it is refreshed by checkUserRank and by onResume
     * when USER_OBJECT_CHANGED is set.
     */
    private UserObject mUserObject;
    private int mCurrentS01SpinnerPosition = 0;
    private boolean isMoveFromLocalPage = false;
    /**
     * One flag per API call. False means the next error schedules a single retry after 1000 ms;
     * true means that retry already ran and the next error is final. Success and the final error
     * both reset the flag to false, so the following call again gets one retry.
     */
    private boolean isRetry_doCallApiServerShimenInfo = false;
    private boolean isRetry_doCallApiServerInfo = false;
    private boolean isRetry_doCallApiLimitRelease = false;
    private boolean isRetry_doCallApiMediaInfo = false;
    /**
     * Set to "0" for PAID users in RequestTokenListener before LoadServerInfo runs;
     * LoadServerInfo.onPostExecute queues a download only when the value is "0".
     */
    String pushMode;
    /**
     * Push time in yyyy/MM/dd HH:mm:ss form. RequestTokenListener overwrites it before starting
     * LoadServerInfo, which compares it to the hour with the server time.
     */
    private String push_datetime = AppConfig.updateDateText;
    /**
     * Set once a session error in the token response has triggered doAutoLogin. Nothing in this
     * class clears it, so later session errors on the same instance return without another
     * attempt.
     */
    private boolean isRetryExpire = false;

    // ============================================================
    // フィールド - ビュー系
    // ============================================================
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private VerticalViewPager mVerticalViewPager;
    private LinearLayout mTabLayoutLand;
    private DrawerLayout dl_top;
    private ImageButton btnTopMenu;
    private ImageButton btnTopHelp;
    private Button imb_login;
    private LinearLayout ln_login_type, ln_search_menu;
    private ImageButton imbClose;
    private LinearLayout llNotice;
    private WebView webView;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Intent extras read in onCreate: when EXTRA_IS_FROM_NOTIFICATION is true, the viewer opens at
     * once for the media id and a yyyyMMdd publish date, without the user-type checks of
     * showViewer.
     */
    public static final String EXTRA_MIDIA_ID = "EXTRA_MIDIA_ID";
    public static final String EXTRA_PUBLISH_DATE = "EXTRA_PUBLISH_DATE";
    public static final String EXTRA_IS_FROM_NOTIFICATION = "EXTRA_IS_FROM_NOTIFICATION";
    // ============================================================
    // ライフサイクル
    // ============================================================
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context applicationContext = getApplicationContext();
        // Process-wide setup runs before any view work: the worker pool, shared preferences opened
        // under the prefs_name string, the content loader and the download history. The same
        // string is stored in ViewerSettings.PREFS_NAME so checkUserRank can reopen that file.
        WorkerPool.instance.start();
        PrefsStore.prefs = applicationContext.getSharedPreferences(
                ViewerSettings.PREFS_NAME = applicationContext.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        ContentLoader.DEFAULT.init(applicationContext);
        DownloadHistory.load();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float x = displayMetrics.xdpi;
        float y = displayMetrics.ydpi;
        float widthPixels = displayMetrics.widthPixels;
        float heightPixels = displayMetrics.heightPixels;
        float widthInch = widthPixels / x;
        float heightInch = heightPixels / y;
        Math.sqrt(heightInch * heightInch + widthInch * widthInch);
        overridePendingTransition(0, 0);       // アニメーションの指定（これは無効に）
        // The layout must be in place before assignViews and the pager lookups below, because
        // every findViewById in them searches this content view.
        setContentView(R.layout.activity_top);
        // Edition info is requested independently of the media chain started by
        // prepareCallApiBaitai. Its callbacks show the maintenance and forced-update dialogs,
        // prune regional downloads and call addMenu.
        doCallApiServerShimenInfo();
        mUserObject = PrefUtil.getUserObject();
        mLoaderManager = getLoaderManager();
        assignViews();
        assignEvents();
        // Portrait pairs the TabLayout with a horizontal ViewPager. Landscape uses a
        // VerticalViewPager whose tabs are the LinearLayout rebuilt by setUpDirectionTab. Both are
        // looked up by R.id.pager, so the orientation's layout decides which view type is found.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            mTabLayout.setupWithViewPager(mViewPager);
            mViewPager = (ViewPager) findViewById(R.id.pager);
            mViewPager.setAdapter(new BaitaiPagerAdapter(getSupportFragmentManager()));
            mViewPager.addOnPageChangeListener(this);
        } else {
            mTabLayoutLand = (LinearLayout) findViewById(R.id.tabLayoutLand);
            mVerticalViewPager = (VerticalViewPager) findViewById(R.id.pager);
            mVerticalViewPager.setAdapter(new BaitaiPagerAdapter(getSupportFragmentManager()));
            mVerticalViewPager.addOnPageChangeListener(this);
            // Landscape keeps every page alive, and with touchEnabled false the page changes only
            // through the side tabs or setCurrentItem.
            mVerticalViewPager.setOffscreenPageLimit(mVerticalViewPager.getAdapter().getCount());
            mVerticalViewPager.touchEnabled = false;
        }
        // Loads the media list: either the online fetch chain or the local table, depending on
        // connectivity and PlaybackState.isFirstPage. checkUserRank must follow assignViews
        // because it toggles the login views in the drawer.
        prepareCallApiBaitai(false);
        checkUserRank();
        // 状態復元
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mViewPager.setCurrentItem(PlaybackState.pageIndex);
        } else {
            mVerticalViewPager.setCurrentItem(PlaybackState.pageIndex);
        }
        // ---  notice表示
        loadNotice();
        initView();
        // The edition tutorial opens while the CHOOSE_SHIMEN preference is false, and it is
        // recorded as an analytics event first.
        if (!PrefUtil.getBoolean("CHOOSE_SHIMEN")) {
            Intent intent = new Intent(TopActivity.this, TutorialHelperActivity.class);
            intent.putExtra("TUTORIAL", TutorialScreen.CHOOSE_SHIMEN);
            AnalyticsTracker.trackReproEvent("\u7d19\u9762\u753b\u9762_\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb", null);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        // Arriving from a notification opens the viewer directly through moveToViewer with a
        // yyyyMMdd date, so showViewer's permission dialog is not consulted.
        if (getIntent().getBooleanExtra(EXTRA_IS_FROM_NOTIFICATION, false)) {
            String mediaId = getIntent().getStringExtra(EXTRA_MIDIA_ID);
            String publishDate = getIntent().getStringExtra(EXTRA_PUBLISH_DATE);
            moveToViewer(getIntent().getStringExtra(EXTRA_MIDIA_ID), getIntent().getStringExtra(EXTRA_PUBLISH_DATE), "yyyyMMdd");

        }
        // Clears all retry flags after the first requests have been started in this method.
        isRetry_doCallApiServerShimenInfo = false;
        isRetry_doCallApiServerInfo = false;
        isRetry_doCallApiLimitRelease = false;
        isRetry_doCallApiMediaInfo = false;
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Rereads the user on every return to this screen, so the stored USER_RANK_KEY and the
        // drawer's login views follow logins or logouts done elsewhere.
        checkUserRank();
    }

    @Override
    public void onDestroy() {
        // Pairs with initLocalBroadcastReceiver, registered via initView in onCreate; nulling the
        // field keeps a second onDestroy from unregistering twice.
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In-app messages on foreground transition are enabled only when AppConfig.trialEnabled is
        // set.
        if (AppConfig.trialEnabled) {
            Repro.enableInAppMessagesOnForegroundTransition(this);
        }
        // A new calendar day since the last successful media fetch forces a refetch: isFirstPage
        // true sends prepareCallApiBaitai down the online path.
        if (isNeedUpdateForShimenTop()) {
            PlaybackState.isFirstPage = true;
        }
        if (PlaybackState.isFirstPage) {
            prepareCallApiBaitai(false);
        }
        File file = AppConfig.getViewerDir(getApplicationContext());
        if (file != null) {
            AppConfig.getDirectorySize(file);
        }
        // USER_OBJECT_CHANGED asks for the cached user to be reloaded; assignUserRankIcon clears
        // the flag, so the reload runs once per change.
        if (PrefUtil.getBoolean("USER_OBJECT_CHANGED")) {
            mUserObject = PrefUtil.getUserObject();
            assignUserRankIcon();
            checkUserRank();
        }
        // Shared ViewUtil texts are refreshed from the prefs_name string and the app's data
        // directory on each resume.
        ViewUtil.nullText = getString(R.string.prefs_name);
        ViewUtil.defaultText = FileUtil.getDataDirectory(getApplicationContext());
        AnalyticsTracker.trackFirebaseEvent(this, "\u7d19\u9762\u9078\u629e\u753b\u9762", null, null, null, null, null, null, null, null);
        // The analytics event carries the media id of the current page, and it is sent only when
        // the local table holds at least one media.
        if (getMediaListFromStorage().size() != 0) {
            AnalyticsTracker.trackReproEvent("\u7d19\u9762\u753b\u9762", new HashMap<String, Object>() {{
                put("media_name", getMediaListFromStorage().get(PlaybackState.pageIndex).getMediaId());
            }});
        }

        // URL-scheme handling runs once per process. When online with a fetch pending,
        // onReceivedMediaInfo calls showViewerFromURLScheme after the new list is stored;
        // otherwise the stored list is used right away.
        if (didProcessUrlScheme) return;
        didProcessUrlScheme = true;
        startScreenFromURLScheme();
        if (!AppConfig.isOnline() || !PlaybackState.isFirstPage) {
            showViewerFromURLScheme(getMediaListFromStorage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any RESULT_OK from a launched activity, whatever its request code, sends the user to
        // login.
        if (resultCode == Activity.RESULT_OK) {
            RequestCode.SettingDoLogout.getCode();
            getActivityHelper().navigateToLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it asks to confirm exit when this screen is
        // the chosen start screen (CURRENT_START_APP equals CURRENT_VIEW_SHIMEN), and goes to the
        // start screen in every other case.
        if (isShowMenu(R.id.dl_top)) {
            closeMenu(R.id.dl_top);
        } else
            if (PrefUtil.getString("CURRENT_START_APP", "").equals("CURRENT_VIEW_SHIMEN")) {
                getActivityHelper().showConfirm(AlertType.CONFIRM_APP_EXIT, getString(R.string.exit_app), getString(R.string.yes));
            } else {
                getActivityHelper().navigateToStart();
            }
    }

    @Override
    public void onRefresh() {
        // Offline refresh only shows a message. Online, isFirstPage is set before restarting, so
        // the fresh instance, started in a cleared task, takes the online fetch path in onCreate.
        if (AppConfig.isOffline()) {
            getActivityHelper().showMessage(getString(R.string.connect_net));
            return;
        }
        PlaybackState.isFirstPage = true;
        Intent intent = new Intent(getApplicationContext(), TopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Gate before the viewer. Dates that PrefUtil.isDateBlocked accepts, and S01 reached from the
     * local page (divLocal), skip the user-type check. Otherwise isMoveViewerOK decides. On
     * refusal, the message names the add-on when mediaId is a known add-on, or asks for a paid
     * account when it is not, and an analytics event is recorded in both cases. Dates arrive in
     * yyyy-MM-dd+hh:mm form.
     */
    public void showViewer(String mediaId, String publishDate, boolean divLocal) {
        if (PrefUtil.isDateBlocked(publishDate, null) || (mediaId.equals("S01") && divLocal)) {
            isMoveFromLocalPage = false;
            moveToViewer(mediaId, publishDate, "yyyy-MM-dd+hh:mm");
        } else {
            if (isMoveViewerOK(mediaId)) {
                isMoveFromLocalPage = false;
                moveToViewer(mediaId, publishDate, "yyyy-MM-dd+hh:mm");
                return;
            }

            // show message
            if (PlaybackState.containsBaitai(mediaId)) {

                // Display name from the first add-on entry whose id matches; it stays empty when
                // no entry matches.
                String baitaiName = "";
                for (AddContSimple baitai : PlaybackState.addContSimpleList) {
                    if (baitai.getBaitaiId().equals(mediaId)) {
                        baitaiName = baitai.getAddContName();
                        break;
                    }
                }
                getActivityHelper().showMessage(getString(R.string.not_purchase_baitai, baitaiName, baitaiName));

            } else {
                getActivityHelper().showMessage(getString(R.string.request_start_paid_user_viewer));
            }
            AnalyticsTracker.trackReproEvent("\u5229\u7528\u6a29\u9650\u306a\u3057\u30c0\u30a4\u30a2\u30ed\u30b0", null);
        }
    }

    /**
     * The result depends only on the user type: true for PAID and PREVIEW_PAID, false for the
     * other listed types and for any type the switch does not name.
     */
    private boolean isMoveViewerRegionOK(boolean isDateBlocked) {
        switch (mUserObject.getUserType()) {
            case GUEST: {
                return false;
            }
            case FREE: {
                return false;
            }
            case NON_PAID:
                return false;
            case PAID: {
                return true;
            }
            case PREVIEW_FREE: {
                return false;
            }
            case PREVIEW_PAID: {
                return true;
            }
        }
        return false;
    }

    /**
     * Rank 101 users never count as a session error. Others do when status is NG with code
     * EARC0005 or EARC0002, or whenever session_cookie_exist is false, whatever the status. For
     * example, status OK with the flag unset still returns true.
     */
    private boolean isSessionError(String status, String code) {
        if (UserRank.isRank101()) {
            return false;
        }
        if ((status.equals("NG") && (code.equals("EARC0005") || code.equals("EARC0002"))) || !PrefUtil.getBoolean("session_cookie_exist")) {
            return true;
        }
        return false;
    }

    /**
     * Maps the user type to the stored USER_RANK_KEY: GUEST 101; FREE, NON_PAID and PREVIEW_FREE
     * 102; PAID and PREVIEW_PAID 104; any other type -1. Then it updates the drawer's login views.
     */
    private void checkUserRank() {
        int USER_RANK_KEY;
        mUserObject = PrefUtil.getUserObject();
        switch (mUserObject.getUserType()) {
            case GUEST:
                USER_RANK_KEY = 101;
                break;

            case FREE:
            case NON_PAID:
            case PREVIEW_FREE:
                USER_RANK_KEY = 102;
                break;

            case PAID:
            case PREVIEW_PAID:
                USER_RANK_KEY = 104;
                break;
            default:
                USER_RANK_KEY = -1;
        }
        // Reopens the preference file named in onCreate before writing, so the rank lands in the
        // same file PrefsStore reads elsewhere.
        PrefsStore.prefs = getApplication().getSharedPreferences(ViewerSettings.PREFS_NAME, Context.MODE_PRIVATE);
        PrefsStore.putInt(USER_RANK_KEY, "USER_RANK_KEY");
        setStatusUserIsLogin();
    }


    /**
     * Per-media permission. GUEST, FREE and NON_PAID are refused. PREVIEW_FREE may open only S01,
     * and PREVIEW_PAID may open anything. PAID is refused only for an add-on media it does not
     * own.
     */
    private boolean isMoveViewerOK(String mediaId) {
        switch (mUserObject.getUserType()) {
            case GUEST: {
                return false;
            }
            case FREE:
            case NON_PAID: {
                return false;
            }

            case PAID: {
                // For a PAID user: a media id that is not an add-on gives true; an owned add-on
                // gives true; an add-on not owned gives false.
                if (!PlaybackState.containsBaitai(mediaId) || PlaybackState.isAddContOwned(mediaId)) {
                    return true;
                }
                return false;
            }
            case PREVIEW_FREE: {
                if (mediaId.equals("S01")) {
                    return true;
                }
                return false;
            }
            case PREVIEW_PAID: {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs on LoadServerInfo's background thread. It joins every response line with a trailing
     * newline. Any exception is printed and whatever was read so far is returned, which is an
     * empty string when the connection itself fails.
     */
    private String readContentURL(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            URL feedUrl = new URL(url);
            URLConnection urlConnection = feedUrl.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                sb.append(inputLine + "\n");
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Builds the viewer content URL from AppConfig.shimenAppBaseUrl. The hd segment is added only
     * when the quality setting is 2 and ServerInfoUtils.isBeforeEnableDate accepts the media and
     * yyyyMMdd date. The media id, date and the date-named .xml file are then appended through
     * PathBuilder in the order given.
     */
    private String createContentUrl(String mediaId, String publishDate) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppConfig.shimenAppBaseUrl);
        String separator = File.separator;
        if (PrefUtil.getInt(1, "SETTING_SHIMEN_QUALITY") == 2 && ServerInfoUtils.isBeforeEnableDate(mediaId, publishDate, "yyyyMMdd")) {
            builder.append(separator).append("hd");
        }
        PathBuilder.appendFour(builder, separator, mediaId, separator, publishDate);
        return PathBuilder.appendThree(builder, separator, publishDate, ".xml");
    }

    /**
     * Auto-login that leads to a token request rather than a media reload. On success it continues
     * only for rank 101 users or when a cookie is stored under AppConfig.host, copying that cookie
     * to Accept-Cookie before getToken. Failure is ignored.
     */
    private void doAutoLogin2() {
        AutoLoginTask task = new AutoLoginTask();
        task.start(getApplicationContext(), mLoaderManager2, new LoginAutoListener() {

            @Override
            public void onLoginAutoSuccess() {
                String cookie = PrefUtil.getString(AppConfig.host, null);
                if (UserRank.isRank101() || !TextUtils.isEmpty(cookie)) {
                    PrefUtil.putString("Accept-Cookie", cookie);
                    getToken();
                    return;
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
            }
        });
    }

    /**
     * Queues a token request for S01 at AppConfig.tokenUrl on TaskQueue with the value 90. The
     * answer arrives in RequestTokenListener, which may start LoadServerInfo.
     */
    private void getToken() {
        String url = AppConfig.tokenUrl;
        LoginRequest request = new LoginRequest("S01", url);
        request.cacheOnly = false;
        request.keepOnError = false;
        request.wrapStream = false;
        request.addListener(new RequestTokenListener());
        TaskQueue.instance.add(request, 90);
    }


    /**
     * Auto-login used by the media chain. The loader manager is fetched lazily because this can
     * run from callbacks before onCreate has set it.
     */
    private void doAutoLogin() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        AutoLoginTask task = new AutoLoginTask();
        task.start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {

            @Override
            public void onLoginAutoSuccess() {
                String cookie = PrefUtil.getString(AppConfig.host, null);
                // A non-guest user without a cookie after login cannot make authenticated calls,
                // so it logs out instead of reloading.
                if (mUserObject.getUserType() != UserObject.Type.GUEST && TextUtils.isEmpty(cookie)) {
                    getActivityHelper().logout(getApplicationContext());
                    return;
                }
                // Passing true marks the chain as post-login, so a later session failure in
                // doCallApiMediaInfo logs out rather than calling doAutoLogin again, which keeps
                // login attempts from looping.
                prepareCallApiBaitai(true);
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                getActivityHelper().logout(getApplicationContext());
            }
        });
    }

    /**
     * Second step of the fetch chain, after server info. Success or final failure both continue to
     * doCallApiMediaInfo with the same isAfterAutoLogin value, so the media list loads even when
     * the limit-release dates do not.
     */
    private void doCallApiLimitRelease(boolean isAfterAutoLogin) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(LOADER_ID_API_LimitRelease, null, new ResultLoaderCallbacks<LimitRelease>() {

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 8);
            }

            @Override
            public void onError(Exception e) {
                // First error: record the event and retry after 1000 ms with the flag set. If the
                // retry also fails, the else branch runs. Trace: error, retry at +1 s, error
                // again, flag reset to false, and stored dates are cleared.
                if (!isRetry_doCallApiLimitRelease) {
                    AnalyticsTracker.trackRecordEventOccurred();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isRetry_doCallApiLimitRelease = true;
                            doCallApiLimitRelease(isAfterAutoLogin);
                        }
                    }, 1000);
                } else {
                    isRetry_doCallApiLimitRelease = false;
                    AnalyticsTracker.trackRecordEventFail();
                    // Clearing the stored dates on final failure keeps stale limit-release dates
                    // from applying. The error alert is shown only when isAlertDismissed reports
                    // false.
                    PrefUtil.clearLimitReleaseDates();
                    String message = e instanceof LoadError ?
                            ((LoadError) e).getErrorMessage() : e.getMessage();
                    if (!getActivityHelper().isAlertDismissed()) {
                        getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                    }
                    doCallApiMediaInfo(isAfterAutoLogin);
                }
            }

            @Override
            public void onComplete(LimitRelease limitrelease) {
                if (isRetry_doCallApiLimitRelease) {
                    isRetry_doCallApiLimitRelease = false;
                    AnalyticsTracker.trackRecordEventSuccess();
                }
                // Saves the dates before requesting the media list; onReceivedLimitRelease needs
                // api_datetime, which doCallApiServerInfo stored one step earlier.
                onReceivedLimitRelease(limitrelease);
                doCallApiMediaInfo(isAfterAutoLogin);
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

        });
    }

    /**
     * Last step of the fetch chain. On success it records the fetch time and hands the list to
     * onReceivedMediaInfo; a session or auth failure falls back to auto-login or logout, depending
     * on isAfterAutoLogin.
     */
    private void doCallApiMediaInfo(final boolean isAfterAutoLogin) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(LOADER_ID_API_MEDIA, null, new ResultLoaderCallbacks<Baitai>() {

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 9);
            }

            @Override
            public void onError(Exception e) {
                if (!isRetry_doCallApiMediaInfo) {
                    AnalyticsTracker.trackRecordEventOccurred();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isRetry_doCallApiMediaInfo = true;
                            doCallApiMediaInfo(isAfterAutoLogin);
                        }
                    }, 1000);
                } else {
                    isRetry_doCallApiMediaInfo = false;
                    AnalyticsTracker.trackRecordEventFail();
                    ActivityHelper helper = getActivityHelper();
                    // A plain failure (not an auth error, and the user is a guest or still has the
                    // session flag) only dismisses progress and shows the error. Any other failure
                    // clears the cookie under AppConfig.host, then logs out if this chain already
                    // follows an auto-login, and otherwise tries auto-login once.
                    if (!ActivityHelper.isAuthError(e)
                            && (mUserObject.getUserType() == UserObject.Type.GUEST
                            || PrefUtil.getBoolean("session_cookie_exist"))) {
                        helper.dismissProgress();
                        String message = e instanceof LoadError ? ((LoadError) e).getErrorMessage() : e.getMessage();
                        if (!helper.isAlertDismissed()) {
                            helper.showSingleButtonAlert(AlertType.ERROR, message);
                        }
                    } else {
                        PrefUtil.putString(AppConfig.host, "");
                        if (isAfterAutoLogin) {
                            helper.logout(getApplicationContext());
                        } else {
                            doAutoLogin();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Baitai result) {
                if (isRetry_doCallApiMediaInfo) {
                    isRetry_doCallApiMediaInfo = false;
                    AnalyticsTracker.trackRecordEventSuccess();
                }

                Date currentDate = new Date(System.currentTimeMillis());
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GlobalApp.instance);
                // The fetch time saved here is what isNeedUpdateForShimenTop compares by calendar
                // day on later resumes.
                prefs.edit().putLong("ShimenTopUpdateTime", currentDate.getTime()).apply();
                String beforeDay;

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                ArrayList<Baitai.Body.ResponseInfo.Media> mediaList = new ArrayList<>(result.getMediaList());
                int max = mediaList.size();
                beforeDay = max > 0 ? DateUtil.getLatestDate(mediaList.get(0).getPublishDateList()) : null;
                for (int i = 1; i < max; i++) {
                    String tempMax = DateUtil.getLatestDate(mediaList.get(i).getPublishDateList());
                    try {
                        Date date_max = dateFormat.parse(tempMax);
                        Date date_beforeDay = dateFormat.parse(beforeDay);
                        if (date_max.getTime() > date_beforeDay.getTime()) {
                            beforeDay = tempMax;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                getGlobalApp();
                UserObject.Type newUserType = mUserObject.getUserType();
                // Despite its name, true means a non-guest user whose session_cookie_exist flag is
                // unset; that case gets the same cookie reset and login fallback as an auth error.
                boolean sessionCookieExist = newUserType
                        != UserObject.Type.GUEST && !PrefUtil.getBoolean("session_cookie_exist");
                if (sessionCookieExist) {
                    PrefUtil.putString(AppConfig.host, "");
                    if (isAfterAutoLogin) {
                        getActivityHelper().logout(getApplicationContext());
                    } else {
                        doAutoLogin();
                    }
                } else {
                    // Only a valid session stores the list, and clearing isFirstPage afterwards
                    // makes later prepareCallApiBaitai calls read the local table instead of
                    // refetching.
                    onReceivedMediaInfo(result);
                    PlaybackState.isFirstPage = false;
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

        });
    }

    /**
     * First step of the fetch chain, started by prepareCallApiBaitai. Success or final failure
     * both continue to doCallApiLimitRelease while the activity is not finishing.
     */
    private void doCallApiServerInfo(final boolean isAfterAutoLogin) {
        // サーバ情報取得
        mLoaderManager.restartLoader(LOADER_ID_SERVER_INFO, null, new ResultLoaderCallbacks<Server>() {

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new InfoLoader(getApplicationContext());
            }

            @Override
            public void onError(Exception e) {
                if (!isRetry_doCallApiServerInfo) {
                    AnalyticsTracker.trackRecordEventOccurred();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isRetry_doCallApiServerInfo = true;
                            doCallApiServerInfo(isAfterAutoLogin);
                        }
                    }, 1000);
                } else {
                    // Final failure skips saving server info but still moves on to limit-release
                    // dates.
                    isRetry_doCallApiServerInfo = false;
                    AnalyticsTracker.trackRecordEventFail();
                    ApiInfo info = ApiInfo.SERVER;
                    info.getApiName();
                    if (!isFinishing()) {
                        info.getApiName();
                        doCallApiLimitRelease(isAfterAutoLogin);
                    }
                }
            }

            @Override
            public void onComplete(Server result) {
                if (isRetry_doCallApiServerInfo) {
                    isRetry_doCallApiServerInfo = false;
                    AnalyticsTracker.trackRecordEventSuccess();
                }

                ApiInfo info = ApiInfo.SERVER;
                info.getApiName();
                if (!isFinishing()) {
                    Server.Body.ResponseInfo.ServerInfo serverInfo = result.getServerInfo();
                    if (serverInfo != null) {

                        // api_datetime and the ServerInfoStore record are written only when the
                        // server gives a non-empty time; onReceivedLimitRelease later depends on
                        // api_datetime being present.
                        String apiDateTime = serverInfo.getApiDateTime();
                        if (!TextUtils.isEmpty(apiDateTime)) {
                            PrefUtil.putString("api_datetime", apiDateTime);
                            ServerInfoStore serverInfoDb = new ServerInfoStore(getApplicationContext());
                            serverInfoDb.save(result);
                        }
                    } else {
                        info.getApiName();
                    }
                    doCallApiLimitRelease(isAfterAutoLogin);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

        });
    }


    /**
     * Finds the header buttons and the notice area, then wires the title bar, footer and drawer.
     * assignEvents relies on the fields set here and in assignHamburgerMenu.
     */
    private void assignViews() {
        btnTopMenu = (ImageButton) findViewById(R.id.btn_top_menu);
        btnTopHelp = (ImageButton) findViewById(R.id.btn_top_help);
        imbClose = (ImageButton) findViewById(R.id.imb_close);
        llNotice = (LinearLayout) findViewById(R.id.ll_notice);
        assignTitleContents();
        assignGlobalMenu();
        assignHamburgerMenu();
    }

    private void assignEvents() {
        // Opening the drawer records three analytics events first; dl_top comes from
        // assignHamburgerMenu.
        btnTopMenu.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "\u30cf\u30f3\u30d0\u30fc\u30ac\u30fc\u30e1\u30cb\u30e5\u30fc", null, null, null, null, null, null, null, null);
                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(), "\u30cf\u30f3\u30d0\u30fc\u30ac\u30fc\u30e1\u30cb\u30e5\u30fc_\u30cf\u30f3\u30d0\u30fc\u30ac\u30fc\u30e1\u30cb\u30e5\u30fc\u30bf\u30c3\u30d7", null, null, null, null, null, null, null, null);
                AnalyticsTracker.trackHeaderMenuScreen();
                dl_top.openDrawer(GravityCompat.START);
            }
        });


        // The help button reopens the same tutorial that onCreate shows on first use.
        btnTopHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dataDir = AppConfig.dataDir;
                Intent intent = new Intent(TopActivity.this, TutorialHelperActivity.class);
                intent.putExtra("TUTORIAL", TutorialScreen.CHOOSE_SHIMEN);
                AnalyticsTracker.trackReproEvent("\u7d19\u9762\u753b\u9762_\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb", null);
                startActivity(intent);
                overridePendingTransition(0, 0);
                return;
            }
        });

    }

    /**
     * Binds footer actions. Item one opens categories; three, four and five check maintenance,
     * connectivity and user permissions before navigating; item two is disabled with the
     * colorBottomMenu2 background and has an empty handler.
     */
    private void assignGlobalMenu() {
        GlobalFooter footer = getActivityHelper().bindFooter(new FooterClickListener() {
            @Override
            public void onClickOne() {
                ActivityHelper activityHelper = getActivityHelper();
                Intent intent = new Intent(TopActivity.this, CategoryActivity.class);
                intent.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityHelper.startActivityAndFinish(intent, false);
                overridePendingTransition(0, 0);
            }

            @Override
            public void onClickTwo() {


            }

            @Override
            public void onClickThree() {
                ActivityHelper activityHelper = getActivityHelper();
                // A maintenance flag of 1 stored from server data blocks this item and shows the
                // stored maintenance message instead.
                if (PrefUtil.getInt(0, "PREF_KEY_INFOXML_HR_MAINTE_FLG") == 1) {
                    activityHelper.showMessage(PrefUtil.getString("PREF_KEY_INFOXML_HR_MAINTE_MSG", ""));
                    return;
                } else if (AppConfig.isOffline()) {
                    activityHelper.showMessage(getResources().getString(R.string.connect_net));
                    return;
                } else {
                    // Rank 104 users, or any user while PlaybackState.isSelectionMode is set, may
                    // open this screen; others get a paid-user message and an analytics event.
                    if (UserRank.isRank104()) {
                        Intent intent = new Intent(TopActivity.this, HumanRevolutionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else {
                        if (PlaybackState.isSelectionMode) {
                            Intent intent = new Intent(TopActivity.this, HumanRevolutionActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        } else {
                            activityHelper.showMessage(getString(R.string.request_start_paid_user_human_revolution));
                            AnalyticsTracker.trackReproEvent("\u5229\u7528\u6a29\u9650\u306a\u3057\u30c0\u30a4\u30a2\u30ed\u30b0", null);
                        }
                    }
                }
            }

            @Override
            public void onClickFour() {
                ActivityHelper activityHelper = getActivityHelper();
                if (AppConfig.isOffline()) {
                    activityHelper.showMessage(getResources().getString(R.string.connect_net));
                } else {
                    if (ActivityHelper.isAuthorizedUser()) {
                        Intent intent = new Intent(TopActivity.this, AudioDistributionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activityHelper.startActivityAndFinish(intent, false);
                        overridePendingTransition(0, 0);
                    } else {
                        activityHelper.showMessage(getString(R.string.request_start_paid_user));
                        AnalyticsTracker.trackReproEvent("\u5229\u7528\u6a29\u9650\u306a\u3057\u30c0\u30a4\u30a2\u30ed\u30b0", null);
                    }
                }
            }

            @Override
            public void onClickFive() {
                ActivityHelper activityHelper = getActivityHelper();
                if (AppConfig.isOffline()) {
                    activityHelper.showMessage(getString(R.string.connect_net_clip));
                } else {
                    if (ActivityHelper.isSubscribedUser()) {
                        Intent intent = new Intent(TopActivity.this, MyClipActivity.class);
                        intent.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activityHelper.startActivityAndFinish(intent, false);
                        overridePendingTransition(0, 0);
                    } else {
                        activityHelper.showMessage(getString(R.string.request_start_paid_user));
                        AnalyticsTracker.trackReproEvent("\u5229\u7528\u6a29\u9650\u306a\u3057\u30c0\u30a4\u30a2\u30ed\u30b0", null);
                    }
                }
            }

        });
        footer.itemTwo.setEnabled(false);
        footer.itemTwo.setBackgroundColor(footer.getResources().getColor(R.color.colorBottomMenu2));
    }

    /**
     * Drawer views. The login button replaces this screen with LoginActivity, and the search entry
     * replaces it with SearchActivity; both close the drawer after starting the new screen.
     */
    private void assignHamburgerMenu() {
        dl_top = (DrawerLayout) findViewById(R.id.dl_top);
        imb_login = (Button) findViewById(R.id.imb_login);
        ln_login_type = (LinearLayout) findViewById(R.id.ln_login_type);
        ln_search_menu = (LinearLayout) findViewById(R.id.ln_search_menu);
        imb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(), LoginActivity.class), false);
                dl_top.closeDrawer(GravityCompat.START);

            }
        });
        ln_search_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper activityHelper = getActivityHelper();
                Intent intent = new Intent(TopActivity.this, SearchActivity.class);
                intent.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityHelper.startActivityAndFinish(intent, false);
                overridePendingTransition(0, 0);
                dl_top.closeDrawer(GravityCompat.START);

            }
        });


    }

    /**
     * Shows the second limit-release alert when the check_box_dialog_limit_second date is empty or
     * earlier than today, both read as yyyy-MM-dd. The alert is posted 100 ms later so it appears
     * after the current UI work.
     */
    private void showDialogReleaseLimitSecond() {
        DateFormat jaFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        String sharePrPre = PrefUtil.getString("check_box_dialog_limit_second", "");
        Calendar calendar = Calendar.getInstance();
        String currentDateStrForm = jaFormat.format(calendar.getTime());
        boolean checkBoxStatus = TextUtils.isEmpty(sharePrPre);
        // Compares whole days: a stored date equal to today suppresses the alert, and any earlier
        // day shows it again.
        if (!checkBoxStatus) {
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = jaFormat.parse(sharePrPre);
                date2 = jaFormat.parse(currentDateStrForm);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date1.before(date2)) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getActivityHelper().showAlert(new AlertDialogParams(AlertType.MESSAGE_LIMIT_RELEASE_SECOND,
                                getApplicationContext().getString(R.string.title_limited_material),
                                getApplicationContext().getString(R.string.message_limit_release_shimen_second)));
                    }
                }, 100);
            }
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getActivityHelper().showAlert(new AlertDialogParams(AlertType.MESSAGE_LIMIT_RELEASE_SECOND,
                            getApplicationContext().getString(R.string.title_limited_material),
                            getApplicationContext().getString(R.string.message_limit_release_shimen_second)));
                }
            }, 100);
        }
    }
    /**
     * Receives in-app broadcasts for four actions and starts the matching screen.
     * FLAG_ACTIVITY_NEW_TASK is set because the receiver starts activities from the given context
     * rather than from this activity. onDestroy unregisters it.
     */
    public void initLocalBroadcastReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralrorel.app.action.TOP_PAGE_ACTION");
        intentFilter.addAction("com.ralrorel.app.action.SEARCH_PAGE_ACTION");
        intentFilter.addAction("com.ralrorel.app.action.SEARCH_PAGE_BACK_FROM_VIEWER_ACTION");
        intentFilter.addAction("com.ralrorel.app.action.CLIP_PAGE_ACTION");
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // Broadcasts without an action, or arriving when getActivityHelper returns
                    // null, are ignored.
                    if (!(action == null || action.length() == 0) && getActivityHelper() != null) {
                        if (action.equals("com.ralrorel.app.action.TOP_PAGE_ACTION")) {
                            Intent intent_Shimenn = new Intent(context.getApplicationContext(), TopActivity.class);
                            intent_Shimenn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent_Shimenn);
                        } else if (action.equals("com.ralrorel.app.action.SEARCH_PAGE_ACTION")) {
                            Intent intent_Search = new Intent(context.getApplicationContext(), SearchActivity.class);
                            intent_Search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent_Search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent_Search);
                        } else if (action.equals("com.ralrorel.app.action.SEARCH_PAGE_BACK_FROM_VIEWER_ACTION")) {
                            Intent intent_search_viewer = new Intent(context.getApplicationContext(), SearchActivity.class);
                            intent_search_viewer.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 41234);
                            intent_search_viewer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent_search_viewer);
                        } else if (action.equals("com.ralrorel.app.action.CLIP_PAGE_ACTION")) {
                            Intent intent_clip = new Intent(context.getApplicationContext(), MyClipActivity.class);
                            intent_clip.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent_clip.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 41234);
                            context.startActivity(intent_clip);
                        }
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void initView() {
        initLocalBroadcastReceiver();
    }

    private void assignTitleContents() {
        // The title menu button opens the same drawer as btn_top_menu.
        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), R.id.btnMenu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(R.id.dl_top);
                return;
            }
        });

        // Reload forces the online path by setting isFirstPage, unless the device is offline.
        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), R.id.btn_main_top_menu_reload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.isOffline()) {
                    getActivityHelper().showMessage(getString(R.string.connect_net));
                } else {
                    PlaybackState.isFirstPage = true;
                    prepareCallApiBaitai(false);
                }
            }
        });
        assignUserRankIcon();
    }

    private void assignUserRankIcon() {
        if (mUserObject != null) {
            if (mUserObject.getPreviewFlg() == 2) {
                switch (mUserObject.getUserType()) {
                    case GUEST: {
                        break;
                    }
                    case FREE: {
                        break;
                    }
                    case PAID: {
                        break;
                    }
                    case PREVIEW_FREE: {
                        break;
                    }
                    case PREVIEW_PAID: {
                        break;
                    }
                }
            } else {
                switch (mUserObject.getUserType()) {
                    case GUEST: {
                        break;
                    }
                    case FREE: {
                        break;
                    }
                    case NON_PAID: {
                        break;
                    }
                    case PAID: {
                        break;
                    }
                    case PREVIEW_FREE: {
                        break;
                    }
                    case PREVIEW_PAID: {
                        break;
                    }
                }
            }
        }
        // Clearing the flag after the icon update ends onResume's reload for this change.
        PrefUtil.putBoolean("USER_OBJECT_CHANGED", false);
    }

    private void createTabLayout() {
    }

    /**
     * The notice area starts hidden and stays hidden offline. Online, the web view loads the
     * announcement page without cache and sends every link tap to an external ACTION_VIEW intent;
     * both override variants return true so no link opens inside the view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadNotice() {
        llNotice.setVisibility(View.GONE);
        if (AppConfig.isOffline()) {
        } else {
            webView = (WebView) findViewById(R.id.wv_notice);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    startActivity(intent);
                    return true;
                }
            });
            webView.loadUrl(AppConfig.announceUrl);
            // Show the notice area only when the notice page is reachable
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs on its own thread because Android forbids network calls on the main
                    // thread; only the visibility change goes back through runOnUiThread. A
                    // non-200 status or any IO error leaves the notice hidden.
                    try {
                        URL url = new URL(AppConfig.announceUrl);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        try {
                            connection.connect();
                            if (connection.getResponseCode() == 200) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        llNotice.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } finally {
                            connection.disconnect();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * Requests a token when a cookie is stored under AppConfig.host, copying it to Accept-Cookie
     * first. Without a cookie, it runs doAutoLogin2 only when NEXT_START_DO_AUTO_LOGIN is set, and
     * otherwise does nothing.
     */
    private void startDownloadRequestToken() {
        String cookie = PrefUtil.getString(AppConfig.host, null);
        if (TextUtils.isEmpty(cookie)) {
            boolean AUTOLOGINFlag = PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN");
            if (AUTOLOGINFlag) {
                doAutoLogin2();
            }
            return;
        } else {
            PrefUtil.putString("Accept-Cookie", cookie);
            getToken();
        }
    }

    /**
     * Returns true when the installed version is lower than the required one. Both must have
     * exactly three dot-separated parts, or the result is false. Parts are compared in order:
     * required 2.3.1 against installed 2.2.9 gives true at the middle part, and 2.3.1 against
     * 2.3.1 gives false. A non-numeric part makes Integer.parseInt throw.
     */
    private boolean checkForceUpdate(String mAppVer) {
        String[] mAppVerArr = mAppVer.split("\\.");
        if (mAppVerArr.length != 3) {
            return false;
        }

        // アプリバージョン
        getVersionName(getApplicationContext());
        String versionName = getVersionName(getApplicationContext());

        String[] currentVersionArr = versionName.split("\\.");
        if (currentVersionArr.length != 3) {
            return false;
        }

        // マーケットバージョン
        int mainApp = Integer.parseInt(mAppVerArr[0]);
        int subApp = Integer.parseInt(mAppVerArr[1]);
        int updateApp = Integer.parseInt(mAppVerArr[2]);

        // アプリバージョン
        int mainOld = Integer.parseInt(currentVersionArr[0]);
        int subOld = Integer.parseInt(currentVersionArr[1]);
        int updateOld = Integer.parseInt(currentVersionArr[2]);

        if (mainOld < mainApp) {
            return true;
        }
        if (mainOld > mainApp) {
            return false;
        }
        if (subOld < subApp) {
            return true;
        }
        if (subOld > subApp) {
            return false;
        }
        if (updateOld >= updateApp) {
            return false;
        }
        return true;
    }

    /**
     * Returns the installed versionName, or an empty string when the package is not found; an
     * empty string splits into one part, so checkForceUpdate then returns false.
     */
    private static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * First limit-release alert, shown immediately. With no stored check_box_dialog_limit date it
     * is always shown; with an earlier date it is shown only when isAlertDismissed reports true.
     */
    private void showDialogReleaseLimit() {
        DateFormat jaFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        String sharePrPre = PrefUtil.getString("check_box_dialog_limit", "");
        Calendar calendar = Calendar.getInstance();
        String currentDateStrForm = jaFormat.format(calendar.getTime());

        boolean checkBoxStatus = TextUtils.isEmpty(sharePrPre);
        if (!checkBoxStatus) {
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = jaFormat.parse(sharePrPre);
                date2 = jaFormat.parse(currentDateStrForm);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date1.before(date2)) {
                if (getActivityHelper().isAlertDismissed()) {
                    getActivityHelper().showAlert(new AlertDialogParams(AlertType.MESSAGE_LIMIT_RELEASE,
                            getApplicationContext().getString(R.string.title_limited_material),
                            getApplicationContext().getString(R.string.message_limit_release_shimen)));
                }
            }
        } else {
            getActivityHelper().showAlert(new AlertDialogParams(AlertType.MESSAGE_LIMIT_RELEASE,
                    getApplicationContext().getString(R.string.title_limited_material),
                    getApplicationContext().getString(R.string.message_limit_release_shimen)));
        }
    }

    /**
     * Edition info request started from onCreate, with the same one-retry rule as the chain
     * loaders. Its results feed the app-wide storage limit, the maintenance and forced-update
     * dialogs, regional download cleanup and addMenu.
     */
    private void doCallApiServerShimenInfo() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(LOADER_ID_SERVER_SHIMEN_INFO, null, new ResultLoaderCallbacks<ServerShimen>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 10);
            }

            @Override
            public void onError(Exception e) {
                if (!isRetry_doCallApiServerShimenInfo) {
                    AnalyticsTracker.trackRecordEventOccurred();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isRetry_doCallApiServerShimenInfo = true;
                            doCallApiServerShimenInfo();
                        }
                    }, 1000);
                } else {
                    isRetry_doCallApiServerShimenInfo = false;
                    AnalyticsTracker.trackRecordEventFail();
                    addMenu();
                    // After the final failure the menu is still built. The error alert is skipped
                    // when ServerInfoUtils.loadServerInfo returns true.
                    if (ServerInfoUtils.loadServerInfo()) {
                        return;
                    }


                    ApiInfo info = ApiInfo.SERVER;
                    info.getApiName();
                    if (!isFinishing()) {
                        info.getApiName();
                    }

                    String message = e instanceof LoadError ?
                            ((LoadError) e).getErrorMessage() : e.getMessage();
                    ActivityHelper helper = getActivityHelper();
                    if (!helper.isAlertDismissed()) {
                        helper.showSingleButtonAlert(AlertType.ERROR, message);
                    }
                }
            }

            @Override
            public void onComplete(ServerShimen result) {
                if (isRetry_doCallApiServerShimenInfo) {
                    isRetry_doCallApiServerShimenInfo = false;
                    AnalyticsTracker.trackRecordEventSuccess();
                }
                ApiInfo.SHIMENINFO.getApiName();
                if (!isFinishing() && result != null) {
                    // The maximum storage capacity arrives as text and is stored as an int under
                    // api_storage; Integer.parseInt throws if it is not numeric.
                    PrefUtil.putInt(Integer.parseInt(result.getResponseInfo().getMaxStorageCapacity()), "api_storage");
                    // Maintenance status 1 shows a dialog whose OK finishes this activity; no
                    // maintenance element means no dialog.
                    if ((result.getResponseInfo().getMaintenance() != null) && Integer.parseInt(result.getResponseInfo().getMaintenance().getStatus()) == 1) {
                        String errorMessage = result.getResponseInfo().getMaintenance().getMessage();
                        AlertDialog alertDialog = new AlertDialog.Builder(TopActivity.this).create();
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TopActivity.this.finish();
                            }
                        });
                        alertDialog.setTitle("");
                        alertDialog.setMessage(errorMessage);
                        alertDialog.show();
                    }

                    // When the installed version is below the Android minimum, the dialog's OK
                    // opens the app's store page through a market URI and finishes this activity.
                    if (result.getResponseInfo().getAppVersionMin() != null) {
                        String view_models = result.getResponseInfo().getAppVersionMin().getAndroid();
                        boolean ForceUpdate = checkForceUpdate(view_models);
                        if (ForceUpdate == true) {
                            String errorMessage = result.getResponseInfo().getAppVersionMin().getMessage();
                            AlertDialog alertDialog = new AlertDialog.Builder(TopActivity.this).create();
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.ralrorel.app"));
                                    TopActivity.this.startActivity(intent);
                                    TopActivity.this.finish();
                                }
                            });
                            alertDialog.setTitle("");
                            alertDialog.setMessage(errorMessage);
                            alertDialog.show();
                        }
                    }

                    // 地域面が変わったダウンロード済みの紙面を削除する
                    ArrayList<NewspaperData> oldnewsPaperList = ServerInfoUtils.listDownloadedNewspapers(getApplicationContext());
                    // Both maps are built from the same downloaded list, one before and one after
                    // saveServerInfo(result). A date whose mapped value differs between them marks
                    // the S01 download for that date, at the data path plus separator plus media
                    // id and date joined, for deletion.
                    String oldNewsPaper = oldnewsPaperList.toString();
                    ServerInfoUtils.loadServerInfo();
                    HashMap<String, String> oldHashDownLoadedNewspaperRegionalMen = ServerInfoUtils.mapRegionalMen(oldnewsPaperList);
                    ServerInfoUtils.saveServerInfo(result);
                    HashMap<String, String> currentHashMapRegionalMen = ServerInfoUtils.mapRegionalMen(oldnewsPaperList);
                    ArrayList<String> deleteDownLoadedNewpaperPath = new ArrayList<>();
                    for (Map.Entry<String, String> entry : oldHashDownLoadedNewspaperRegionalMen.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        String newspaperRegionalMan = currentHashMapRegionalMen.get(key);
                        if (!value.equals(newspaperRegionalMan)) {

                            for (NewspaperData data : oldnewsPaperList) {
                                String mediaId = data.getMediaId();
                                String publishDate = data.getPublishDate();
                                if (mediaId.equals("S01") && publishDate.equals(key)) {
                                    String path = AppConfig.getDataPath(getApplicationContext()) + File.separator + mediaId + publishDate;
                                    deleteDownLoadedNewpaperPath.add(path);
                                    break;
                                }
                            }
                        }
                    }
                    if (deleteDownLoadedNewpaperPath.size() != 0) {
                        AppConfig.deleteFiles(deleteDownLoadedNewpaperPath);
                    }
                }
                // Runs after both success paths, including a null result or a finishing activity,
                // so the menu is built whenever the call completes.
                addMenu();
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

        });
    }

    /**
     * True when the media table already has a row for this media id and publish date;
     * storeOnStorageDB uses it to choose update or insert.
     */
    private boolean hasStorageSameMediaRecord(String media_id, String die) {
        Cursor cursor = getContentResolver().query(ContentTable.MEDIA_INFO_LIST.contentUri, null, "media_id = ? AND publish_date = ?", new String[]{media_id, die}, null);
        boolean hasSame = cursor.getCount() > 0;
        cursor.close();
        return hasSame;
    }

    /**
     * Groups the table's rows into one Media per run of equal media_id, keeping row order for
     * dates. Rows (S01,d1), (S01,d2), (S02,d3) give S01 with [d1,d2] and S02 with [d3]. Rows of
     * one media that are not adjacent produce separate entries. An empty table returns an empty
     * list.
     */
    private ArrayList<Baitai.Body.ResponseInfo.Media> getMediaListFromStorage() {
        Cursor mediaInfoCursor = getContentResolver().query(ContentTable.MEDIA_INFO_LIST.contentUri,
                new String[]{"media_id", "media_name", "publish_date"},
                null, null, null);
        ArrayList<String> empList = new ArrayList<>();
        ArrayList<Baitai.Body.ResponseInfo.Media> results = new ArrayList<>();
        Baitai.Body.ResponseInfo.Media media = null;
        String oldMediaId = null;
        if (mediaInfoCursor.getCount() > 0) {
            mediaInfoCursor.moveToFirst();
            do {
                String valueDate = mediaInfoCursor.getString(mediaInfoCursor.getColumnIndex("publish_date"));
                String media_id = mediaInfoCursor.getString(mediaInfoCursor.getColumnIndex("media_id"));
                String media_name = mediaInfoCursor.getString(mediaInfoCursor.getColumnIndex("media_name"));
                // The first row seeds the first Media; the else branch below then adds its date,
                // because its id equals oldMediaId.
                if (oldMediaId == null) {
                    media = new Baitai.Body.ResponseInfo.Media();
                    media.setMediaId(media_id);
                    media.setMediaName(media_name);
                    oldMediaId = media_id;
                }
                // A new id closes the previous Media with its collected dates and starts the next
                // one with this row's date.
                if (!media_id.equals(oldMediaId)) {
                    media.setPublishDateList(empList);
                    results.add(media);
                    empList = new ArrayList<>();
                    media = new Baitai.Body.ResponseInfo.Media();
                    media.setMediaId(media_id);
                    media.setMediaName(media_name);
                    empList.add(valueDate);
                    oldMediaId = media_id;
                    continue;
                } else {
                    empList.add(valueDate);
                }
            } while (mediaInfoCursor.moveToNext());
            // The last group is added after the loop, since no later id change closes it.
            media.setPublishDateList(empList);
            results.add(media);
        }
        mediaInfoCursor.close();
        return results;
    }

    private void clearOnStorageDB() {
        getContentResolver().delete(ContentTable.MEDIA_INFO_LIST.contentUri, null, null);
    }

    /**
     * Writes one row per publish date, updating an existing media/date row and inserting
     * otherwise, so repeated dates do not duplicate rows.
     */
    private void storeOnStorageDB(Baitai.Body.ResponseInfo.Media media) {
        int dateLength = media.getPublishDateList().size();
        for (int i = 0; i < dateLength; i++) {
            ContentValues values = new ContentValues();
            values.put("media_id", media.getMediaId());
            values.put("media_name", media.getMediaName());
            values.put("publish_date", media.getPublishDateList().get(i));
            if (hasStorageSameMediaRecord(media.getMediaId(), media.getPublishDateList().get(i))) {
                if (getContentResolver() != null) {
                    getContentResolver().update(ContentTable.MEDIA_INFO_LIST.contentUri, values, "media_id = ? AND publish_date = ?",
                            new String[]{media.getMediaId(), media.getPublishDateList().get(i)});
                }
            } else {
                if (getContentResolver() != null) {
                    getContentResolver().insert(ContentTable.MEDIA_INFO_LIST.contentUri, values);
                }
            }
        }
    }

    /**
     * Needs api_datetime saved by a successful server-info call; without it, or with a null body,
     * stored dates are left unchanged. A non-empty list replaces the saved dates, and an empty
     * list clears them.
     */
    private void onReceivedLimitRelease(LimitRelease body) {
        if (null == body) {
            return;
        }
        String api_datetime = PrefUtil.getString("api_datetime", null);
        if (api_datetime == null) {
            return;
        }
        ArrayList<LimitRelease.Body.ResponseInfo.Limitrelease> limitRelease = body.getLimitReleaseList();
        ArrayList<String> ListLimitRelesase = new ArrayList<>();
        for (LimitRelease.Body.ResponseInfo.Limitrelease date : limitRelease) {
            String item = date.getPublishDate();
            ListLimitRelesase.add(item);
        }
        if (ListLimitRelesase.size() > 0) {
            PrefUtil.saveLimitReleaseDates(ListLimitRelesase);
        } else {
            PrefUtil.clearLimitReleaseDates();
        }
    }

    /**
     * Replaces the whole media table with the response, then rebinds the pager from the table
     * rather than from the response, so pages follow the stored row grouping.
     */
    private void onReceivedMediaInfo(Baitai result) {
        getActivityHelper().dismissProgress();
        getMediaListFromStorage();
        if (result == null) {
            return;
        }
        clearOnStorageDB();
        ArrayList<Baitai.Body.ResponseInfo.Media> resultMediaList = result.getMediaList();
        for (Baitai.Body.ResponseInfo.Media media : resultMediaList) {
            storeOnStorageDB(media);
        }
        // An empty response leaves the pager as it was, and shows a connection error only when the
        // table holds no media.
        if (resultMediaList.size() == 0) {

            if (getMediaListFromStorage().isEmpty()) {
                getActivityHelper().showMessage(getString(R.string.alert_connect_error));
            }
            return;
        }

        ArrayList<Baitai.Body.ResponseInfo.Media> mediaList = getMediaListFromStorage();
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && mTabLayout != null) {
            mTabLayout.setupWithViewPager(mViewPager);
            ((BaitaiPagerAdapter) mViewPager.getAdapter()).setMedia(mediaList);
            mViewPager.getAdapter().notifyDataSetChanged();
            mViewPager.setOffscreenPageLimit(mediaList.size());
            // Posting the page restore lets the adapter apply its new data before setCurrentItem
            // runs.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(PlaybackState.pageIndex);
                }
            });

        } else {
            ((BaitaiPagerAdapter) mVerticalViewPager.getAdapter()).setMedia(mediaList);
            mVerticalViewPager.getAdapter().notifyDataSetChanged();
            mVerticalViewPager.setOffscreenPageLimit(mediaList.size());
            setUpDirectionTab(mediaList, PlaybackState.pageIndex);
        }
        // A pending URL-scheme request is checked against the fresh list; onResume defers this
        // call to here when a fetch is pending.
        showViewerFromURLScheme(mediaList);
    }

    /**
     * Online with isFirstPage set, it checks the login state and then starts the fetch chain at
     * doCallApiServerInfo behind a progress indicator. A non-guest without a cookie gets
     * auto-login if NEXT_START_DO_AUTO_LOGIN is set, and logout otherwise. In every other case the
     * pager is filled from the local table.
     */
    private void prepareCallApiBaitai(final boolean isAfterAutoLogin) {
        final ActivityHelper helper = getActivityHelper();
        if (AppConfig.isOnline() && PlaybackState.isFirstPage) {
            String cookie = PrefUtil.getString(AppConfig.host, null);
            if (mUserObject.getUserType() != UserObject.Type.GUEST && TextUtils.isEmpty(cookie)) {
                boolean AUTOLOGINFlag = PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN");
                if (AUTOLOGINFlag) {
                    doAutoLogin();
                } else {
                    getActivityHelper().logout(getApplicationContext());
                }
                return;
            }
            helper.showProgress();
            doCallApiServerInfo(isAfterAutoLogin);
        } else {
            ArrayList<Baitai.Body.ResponseInfo.Media> mediaList = getMediaListFromStorage();
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                mTabLayout.setupWithViewPager(mViewPager);
                ((BaitaiPagerAdapter) mViewPager.getAdapter()).setMedia(mediaList);
                mViewPager.getAdapter().notifyDataSetChanged();
                mViewPager.setOffscreenPageLimit(mediaList.size());
            } else {
                ((BaitaiPagerAdapter) mVerticalViewPager.getAdapter()).setMedia(mediaList);
                mVerticalViewPager.getAdapter().notifyDataSetChanged();
                mVerticalViewPager.setOffscreenPageLimit(mediaList.size());
                setUpDirectionTab(mediaList, PlaybackState.pageIndex);
            }
            // Checks whether any stored media has at least one publish date; with none, a
            // condition message is posted after 100 ms, rechecking isAlertDismissed when it runs.
            boolean hasDate = false;
            for (Baitai.Body.ResponseInfo.Media media : mediaList) {
                if (media.getPublishDateList().size() > 0) {
                    hasDate = true;
                    break;
                }
            }
            if (!hasDate) {
                if (!helper.isAlertDismissed()) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!helper.isAlertDismissed()) {
                                helper.showMessage(getString(R.string.manual_condition_error));
                            }
                        }
                    }, 100);
                }
            }
            helper.dismissProgress();
        }
    }

    /**
     * Variant for URL-scheme opening: PAID and PREVIEW_PAID are allowed, PREVIEW_FREE only when
     * the caller says the media is S01, and every other type is refused.
     */
    private boolean isMoveViewerOK(boolean isPreviewDateS01) {
        switch (mUserObject.getUserType()) {
            case PAID: {
                return true;
            }
            case PREVIEW_FREE: {
                return isPreviewDateS01;
            }
            case PREVIEW_PAID: {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the last fetch time saved by doCallApiMediaInfo falls on a different calendar day
     * than now. With no saved time, now is used, so the result is false. Example: last fetch
     * 23:50, now 00:10 the next day, so the dates differ and the result is true.
     */
    private boolean isNeedUpdateForShimenTop() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GlobalApp.instance);
        Date lastUpdate = sharedPreferences != null
                && sharedPreferences.getLong("ShimenTopUpdateTime", 0L) != 0L
                ? new Date(sharedPreferences.getLong("ShimenTopUpdateTime", 0L))
                : new Date(System.currentTimeMillis());
        Date now = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastUpdate);
        Date lastUpdateDay = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).getTime();
        calendar.setTime(now);
        return !lastUpdateDay.equals(new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).getTime());
    }

    /**
     * A guest who is not logged in sees the login button; anyone else sees the login-type panel,
     * filled by setStatusLogin.
     */
    private void setStatusUserIsLogin() {
        UserObject userObject = PrefUtil.getUserObject();
        if (!userObject.getLoginFlg() && userObject.getUserType() == UserObject.Type.GUEST) {
            imb_login.setVisibility(View.VISIBLE);
            ln_login_type.setVisibility(View.GONE);
        } else {
            imb_login.setVisibility(View.GONE);
            ln_login_type.setVisibility(View.VISIBLE);
            setStatusLogin();
        }
    }

    /**
     * Rebuilds the landscape tab strip: one inflated tab per media, labelled with its name, with
     * the indicator view shown only at position. A tab tap moves the vertical pager to its index.
     */
    private void setUpDirectionTab(ArrayList<Baitai.Body.ResponseInfo.Media> mediaList, int position) {
        mTabLayoutLand.removeAllViews();
        for (int i = 0; i < mediaList.size(); i++) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.layout_direction_tab, null, false);
            TextView tab = (TextView) linearLayout.findViewById(R.id.tab_direction);
            View view = linearLayout.findViewById(R.id.view);
            if (i == position) {
                view.setVisibility(View.VISIBLE);
            }
            final int finalI = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVerticalViewPager.setCurrentItem(finalI);
                }
            });
            Baitai.Body.ResponseInfo.Media media = mediaList.get(i);
            tab.setText(media.getMediaName());
            mTabLayoutLand.addView(linearLayout);
        }

        mVerticalViewPager.setCurrentItem(position);
    }

    /**
     * Consumes a pending URL-scheme request once. Blocked dates, or users allowed by
     * isMoveViewerOK, open the requested date directly. Otherwise only S01 opens, and only when
     * selectedDate equals the first stored date of that media; anything else is dropped silently.
     */
    private void showViewerFromURLScheme(ArrayList<Baitai.Body.ResponseInfo.Media> mediaList) {
        if (needFocusContent) {
            needFocusContent = !needFocusContent;
            if (PrefUtil.isDateBlocked(selectedDate, "yyyyMMdd")
                    || isMoveViewerOK(mediaId.equals("S01"))) {
                moveToViewer2(mediaId, selectedDate, "yyyyMMdd");
                return;
            } else {
                String lastestDate = null;
                ArrayList<String> dateList = null;
                for (int i = 0; i < mediaList.size(); i++) {
                    Baitai.Body.ResponseInfo.Media object = mediaList.get(i);
                    if (object.getMediaId().equals(mediaId)) {
                        dateList = object.getPublishDateList();
                        break;
                    }
                }
                if (dateList != null && dateList.size() > 0) {
                    // The first date in the media's list is treated as the latest; it is converted
                    // from yyyy-MM-dd+hh:mm to yyyyMMdd so it compares with selectedDate.
                    lastestDate = DateUtil.convertFormat(dateList.get(0), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
                }
                if (lastestDate == null) {
                    return;
                }
                boolean equal = selectedDate.equals(lastestDate);
                if (mediaId.equals("S01") && equal) {
                    moveToViewer2(mediaId, selectedDate, "yyyyMMdd");
                }
            }
        }
    }

    /**
     * Stores the viewer's shared settings, including a course id made of the media id followed by
     * the date in yyyyMMdd, before starting a screen. S02 goes to area selection with false; other
     * media start the viewer, marked CALL_FROM_LOCAL_PAGE when isMoveFromLocalPage is set.
     */
    private void moveToViewer(String mediaId, String publishDate, String dateFormat) {
        boolean isLandscape = ScreenConfig.isLandscape;
        ScreenConfig.hasCustomTheme = PrefUtil.isDateBlocked(publishDate, null);
        PrefsStore.setCourseId(ScreenConfig.instance.selectedCourseId = StringBuilderUtil
                .create(mediaId).append(DateUtil.convertFormat(publishDate, dateFormat, "yyyyMMdd"))
                .toString());
        ScreenConfig.currentLanguage = mediaId;
        if (mediaId.equals("S02")) {
            // 地域選択画面への遷移
            SelectAreaActivity.startActivity(this, mediaId, publishDate, dateFormat, false);
        } else {
            if (isMoveFromLocalPage) {
                Intent intent = viewerIntent(mediaId, publishDate, dateFormat);
                intent.putExtra("CALL_FROM_LOCAL_PAGE", true);
                startActivity(intent);
            } else {
                Intent intent = viewerIntent(mediaId, publishDate, dateFormat);
                startActivity(intent);
            }
        }
    }

    /**
     * URL-scheme variant of moveToViewer: the blocked-date check uses the given format, area
     * selection receives true, and the local-page extra is never added.
     */
    private void moveToViewer2(String mediaId, String publishDate, String dateFormat) {
        boolean isLandscape = ScreenConfig.isLandscape;
        ScreenConfig.hasCustomTheme = PrefUtil.isDateBlocked(publishDate, dateFormat);
        PrefsStore.setCourseId(ScreenConfig.instance.selectedCourseId = StringBuilderUtil
                .create(mediaId).append(DateUtil.convertFormat(publishDate, dateFormat, "yyyyMMdd"))
                .toString());
        ScreenConfig.currentLanguage = mediaId;

        if (mediaId.equals("S02")) {
            // 地域選択画面への遷移
            SelectAreaActivity.startActivity(this, mediaId, publishDate, dateFormat, true);
        } else {
            startActivity(viewerIntent(mediaId, publishDate, dateFormat));
        }
    }

    /** The viewer's intent for the date, with the edition's URL at the paper quality chosen (createContentUrl). */
    private Intent viewerIntent(String mediaId, String publishDate, String dateFormat) {
        // The date is converted to yyyyMMdd before createContentUrl, whatever format the caller
        // passed.
        return IntentFactory.getInstance(getApplicationContext()).createCustomIntent(mediaId, publishDate, dateFormat)
                .putExtra("jp.belralin.dxviewer.intent.extra.CONTENT_URL", createContentUrl(mediaId, DateUtil.convertFormat(publishDate, dateFormat, "yyyyMMdd")));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Records an analytics event only when the page actually changes from the stored index, then
     * saves the index for restores. In landscape the tab strip is rebuilt so its indicator follows
     * the page.
     */
    @Override
    public void onPageSelected(final int position) {
        if (position != PlaybackState.pageIndex) {
            AnalyticsTracker.trackReproEvent("\u7d19\u9762\u753b\u9762", new HashMap<String, Object>() {{
                put("media_name", getMediaListFromStorage().get(position).getMediaId());
            }});
        }
        PlaybackState.pageIndex = position;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpDirectionTab(getMediaListFromStorage(), position);
        }
    }

    /**
     * Dispatch depends on AlertType's declaration order, so reordering that enum changes which
     * alert reloads the list, opens login, or finishes and exits the process. Negative answers do
     * nothing.
     */
    @Override
    public void onButtonClick(AlertType type, boolean isPositive) {
        if (isPositive) {
            // dispatch on the alert type's position in its enum
            switch (type.ordinal()) {
                case 7: {
                    prepareCallApiBaitai(false);
                    break;
                }
                case 10: {
                    getActivityHelper().navigateToLogin();
                    break;
                }
                case 5: {
                    finish();
                    System.exit(0);
                    break;
                }
            }
        }
    }

    /**
     * Handles the token response from getToken. Session errors trigger one auto-login per activity
     * instance, and other non-OK statuses are dropped. A good token is saved under TOKEN_URL, and
     * may start a background-download check for PAID users.
     */
    public class RequestTokenListener implements DownloadListener {

        private RequestTokenListener() {
        }

        @Override
        public void onHavingData(final Object object) {
            // A null payload is ignored.
            if (object == null) return;

            ApiResponse result = (ApiResponse) object;
            if (isSessionError((String) result.source.first, (String) result.source.second)) {
                if (!isRetryExpire) {
                    isRetryExpire = true;
                    doAutoLogin();
                }
                return;
            }

            if (!((String) result.source.first).equals("OK")) {
                Object status = result.source.first;
                return;
            }

            TokenResponse tokenResponse = result.target;
            if (tokenResponse == null) return;

            PrefUtil.putString("TOKEN_URL", tokenResponse.token);
            UserObject userObject = PrefUtil.getUserObject();
            // For PAID users pushMode becomes "0", and LoadServerInfo starts only when
            // AppConfig.updateDateText is set and at least one of the four BACKGROUND_DOWNLOAD
            // media preferences is enabled; that text is copied into push_datetime first.
            if (userObject.getUserType() == UserObject.Type.PAID) {
                pushMode = "0";
                String currentSystemDatetime = AppConfig.updateDateText;
                if ("0".equals(pushMode)) {
                    if (currentSystemDatetime == null)
                        return;
                    if (PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S01") || PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S04") || PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S06") || PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S07")) {
                        push_datetime = currentSystemDatetime;
                        new LoadServerInfo().execute(new String[]{ApiInfo.SERVER.getUrl()});
                    }
                }
            }

        }


        /**
         * Exceptions from the token request are dropped without effect.
         */
        @Override
        public void onException(Exception objectException) {

            objectException.toString();
        }

    }

    /**
     * Fetches server XML in the background via readContentURL, then on the main thread decides
     * whether to queue DownloadWorker for the edition tied to the server update time.
     */
    public class LoadServerInfo extends AsyncTask<String, Void, String> {

        private LoadServerInfo() {
        }

        @Override
        public String doInBackground(String... params) {
            return readContentURL(params[0]);
        }


        @Override
        public void onPostExecute(String xmlString) {
            super.onPostExecute(xmlString);
            final Server rootPOJO;
            // The response text is read back as UTF-8 bytes and parsed into a Server object
            // through CompatUtil.readXml.
            ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(xmlString.getBytes(Charset.forName("UTF-8")));
            CompatUtil compat = new CompatUtil(1);
            rootPOJO = (Server) CompatUtil.readXml(Server.class, xmlInputStream);

            String api_datetime_server = AppConfig.updateDateIso;
            String push_datetime_n = push_datetime;

            SimpleDateFormat api = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPANESE);
            SimpleDateFormat update = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPANESE);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.JAPANESE);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH", Locale.JAPANESE);
            SimpleDateFormat dateFormatDownload = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);

            try {
                Date dateApiServer = api.parse(api_datetime_server);
                Date dateUpdate = update.parse(push_datetime_n);
                // Proceeds only when the server time and the push time fall in the same hour,
                // compared as yyyyMMddHH; minutes and seconds are ignored.
                if (dateFormat.format(dateApiServer).equals(dateFormat.format(dateUpdate))) {
                    if (!pushMode.equals("1")) {
                        if (pushMode.equals("0")) {
                            int time = 0;
                            long push_datetime_0 = dateUpdate.getTime();
                            String hour = timeFormat.format(push_datetime_0);
                            String[] time_0 = hour.split(":");
                            time = Integer.valueOf(time_0[0]);
                            // The chosen download slot is a preference key, defaulting to
                            // BACKGROUND_DOWNLOAD_TIME_5. Each key maps to a time string resource,
                            // and an unknown key falls back to the time_6 string.
                            String backgoundTime_pre = PrefUtil.getString("BACKGROUND_DOWNLOAD_TIME", "BACKGROUND_DOWNLOAD_TIME_5");
                            String backGroundDownLoadTime = "";
                            switch (backgoundTime_pre) {
                                case "BACKGROUND_DOWNLOAD_TIME_5":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_5);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_6":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_6);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_7":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_7);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_8":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_8);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_9":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_9);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_10":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_10);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_11":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_11);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_12":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_12);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_13":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_13);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_14":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_14);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_15":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_15);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_16":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_16);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_17":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_17);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_18":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_18);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_19":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_19);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_20":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_20);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_21":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_21);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_22":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_22);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_23":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_23);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_24":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_24);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_25":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_25);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_26":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_26);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_27":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_27);
                                    break;
                                case "BACKGROUND_DOWNLOAD_TIME_28":
                                    backGroundDownLoadTime = getString(R.string.backGround_time_28);
                                    break;
                                default:
                                    backGroundDownLoadTime = getString(R.string.backGround_time_6);
                            }
                            String[] background_Time = backGroundDownLoadTime.split(":");
                            String Hour = background_Time[0];
                            // The hour before the colon is taken modulo 24, so a slot string
                            // starting 25 gives 1 and matches a push hour of 1.
                            int backgroundTime = Integer.valueOf(Hour) % 24;
                            // The worker is queued only when the push hour equals the chosen slot
                            // hour.
                            if (time == backgroundTime) {

                                // 0〜4時の配信は前日付の紙面として扱う
                                if (time >= 0 && time <= 4) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(dateApiServer);
                                    calendar.add(Calendar.DATE, -1);
                                    dateApiServer = calendar.getTime();

                                }

                                // The publish date handed to the worker is the possibly shifted
                                // server date in yyyy-MM-dd form.
                                String date_download = dateFormatDownload.format(dateApiServer);

                                // A one-time WorkManager job runs DownloadWorker with
                                // EXTRA_DATA_PUBLISH_DATE as its only input.
                                OneTimeWorkRequest.Builder localBuilder = new OneTimeWorkRequest.Builder(DownloadWorker.class);
                                HashMap<String, Object> values = new HashMap<>();
                                values.put("EXTRA_DATA_PUBLISH_DATE", date_download.toString());

                                Data localData = new Data(values);
                                Data.toByteArrayInternal(localData);
                                localBuilder.setInputData(localData);

                                WorkManager.getInstance(getApplicationContext()).enqueue(localBuilder.build());

                            }

                        }

                    }

                }
            } catch (ParseException e) {
                // A server or push time that fails to parse is printed, and no download is queued.
                e.printStackTrace();
            }
        }
    }
}
