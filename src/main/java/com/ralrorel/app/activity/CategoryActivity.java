/*
 * Runs the category top screen. On creation it starts the ServerShimen request, which can block
 * the app for maintenance or a forced update and deletes stored page directories whose entries
 * changed, and it chains a server-info load into a top-data load whose recommended categories
 * become the pager tabs. setupData always puts a first tab at index 0 and a regional tab at the
 * end. A paid user's regional tab is renamed from a regional lookup; for everyone else it is
 * blocked both in the pager listener and in the vertical tab clicks. If the session is lost during
 * loading, one automatic login is tried, and a second loss logs the user out. The selected tab
 * index lives in the shared PlaybackState so it survives recreation.
 */
package com.ralrorel.app.activity;

import app.ui.list.CategoryPagerAdapter;

import app.dialog.ButtonClickListener;
import app.dialog.AlertDialogParams;
import com.ralrorel.app.dialog.AlertType;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ApiLoader;
import app.loader.ArticleLoader;
import app.loader.CategoryTopLoader;
import app.loader.InfoLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import api.LoadError;

import app.auth.ViewUtil;

import device.DeviceUtil;

import prefs.PrefsStore;

import footer.FooterClickListener;

import app.ui.FileUtil;
import app.ui.ViewerSettings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import listener.CategoryRefreshListener;
import listener.TopCategoryListener;

import com.google.android.material.tabs.TabLayout;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.CategoryActivityModels;
import com.ralrorel.app.data.NewspaperData;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.enums.TutorialScreen;
import com.ralrorel.app.data.pojo.CategoryLv1Simple;
import com.ralrorel.app.data.pojo.CategoryLv2;
import com.ralrorel.app.data.pojo.CategoryLv2Hamburger;
import com.ralrorel.app.data.pojo.Regional;
import com.ralrorel.app.data.pojo.RegionalMen;
import com.ralrorel.app.data.pojo.Server;
import com.ralrorel.app.data.pojo.ServerShimen;
import com.ralrorel.app.data.pojo.TopData;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.ServerInfoUtils;
import com.ralrorel.app.view.CustomViewPager;
import com.ralrorel.app.view.GlobalFooter;

import io.repro.android.Repro;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CategoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        ButtonClickListener, TopCategoryListener,
        CategoryRefreshListener {

    protected String LOG_TAG = getClass().getSimpleName();

    public static final String EXTRA_REGION_TAB = "EXTRA_REGION_TAB";
    public int page = 0;

    /**
     * Static request flag: when it is true, the next setupData, or a resume that reaches the focus
     * step, selects the last (regional) tab and then clears it.
     */
    public static boolean needFocusRegionTab = false;

    TabLayout tabLayout;
    private CustomViewPager mViewPager;
    private CategoryPagerAdapter categoryAdapter;
    ImageButton imbSetting,imgHelp;
    private ImageButton imbClose;
    private Button imb_login;
    private LinearLayout ln_login_type, ln_search_menu, llNotice;
    private DrawerLayout dl_category;
    private ScrollView svLand;
    private LinearLayout mTabLayoutLand;

    private LoaderManager mLoaderManager;
    /**
     * The loader IDs must differ because restartLoader with an ID already in use replaces that
     * loader's work; getRegional uses its own ID, 1999.
     */
    private static final int LOADER_ID_CATEGORY = 1;
    private static final int LOADER_ID_SERVER = 123232;
    private static final int LOADER_ID_SERVER_SHIMEN_INFO = 3;
    private WebView webView;

    /**
     * Seeded from the static PlaybackState.contentPosition, which onPageSelected and the first
     * footer button keep in step, so a recreated activity reopens on the last tab selected.
     */
    int currentPos = PlaybackState.contentPosition;
    private boolean isBackIntent = false;
    private TextView mReloadButton;

    /**
     * Tab models in pager order: the first tab inserted by setupData, the recommended categories,
     * the fixed entry with IDs 3100 and 3101, then the regional tab. getRegional replaces the last
     * element, and the last index is the one gated for non-paid users.
     */
    private ArrayList<CategoryActivityModels> list = new ArrayList<>();

    /**
     * Sent as the title extra when the youth widget opens the filtered list; it starts empty and,
     * being public, carries whatever was assigned last.
     */
    public String youthListTitle = "";
    /**
     * When it is set, the focus step in onResume selects the first tab; onResume clears it once it
     * gets past the URL-scheme check.
     */
    public boolean needFocusTopTab = false;
    public ActivityHelper helper;
    /**
     * True only between the first failed regional request and the outcome of its single delayed
     * retry.
     */
    private boolean isRetry_getRegional = false;
    private UserObject mUserObject;

    /**
     * Static flag: once it is true, onResume returns before the URL-scheme handler and the focus
     * step, so those run only on a resume that finds it false.
     */
    public static boolean didProcessUrlScheme = false;

    /**
     * Returns true when the stored top-data time falls on a different calendar day from now. No
     * stored time (0) counts as now, so before the first successful load this returns false.
     * Example: stored at 23:50 and now 00:10 the next day gives two different midnights, so the
     * result is true; stored at 08:00 and now 20:00 on the same day gives false.
     */
    private boolean isNeedUpdateForTop() {
        Date lastTopUpdateDate;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GlobalApp.instance);
        if (prefs!= null && prefs.getLong("TopUpdateTime",0) != 0){
            lastTopUpdateDate = new Date(prefs.getLong("TopUpdateTime",0));
        } else {
            lastTopUpdateDate = new Date(System.currentTimeMillis());
        }
        Date currentDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastTopUpdateDate);
        // A GregorianCalendar built from year, month and date alone has all time fields at zero,
        // so the equals below compares whole days in the default time zone.
        lastTopUpdateDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).getTime();

        calendar.setTime(currentDate);
        currentDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).getTime();

        if (!lastTopUpdateDate.equals(currentDate)) {
            return true;
        }
        return false;
    }

    /**
     * Restarts the ServerShimen loader under LOADER_ID_SERVER_SHIMEN_INFO. Success stores the
     * storage limit, can show a blocking maintenance or forced-update dialog, and saves the new
     * server info while pruning changed page directories. Both success and error end up calling
     * addMenu.
     */
    private void doCallApiServerShimenInfo() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(LOADER_ID_SERVER_SHIMEN_INFO, null, new ResultLoaderCallbacks<ServerShimen>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                AnalyticsTracker.appendScreenPath("ServerShimenInfoApi");
                return new ApiLoader(getApplicationContext(), 10);
            }

            @Override
            public void onComplete(ServerShimen result) {
                ApiInfo.SHIMENINFO.getApiName();
                // Skipped once the activity is finishing, so no dialog is built for a closing
                // screen; addMenu at the end still runs either way.
                if (!isFinishing()) {
                    if (result != null) {
                        // The maximum storage capacity arrives as a string and is stored as an int
                        // under api_storage.
                        PrefUtil.putInt(Integer.parseInt(result.getResponseInfo().getMaxStorageCapacity()), "api_storage");
                        if (result.getResponseInfo().getMaintenance() != null) {
                            // A maintenance status of 1 shows the server's message in a dialog
                            // whose only button finishes the activity.
                            if (Integer.parseInt(result.getResponseInfo().getMaintenance().getStatus()) == 1) {
                                String message = result.getResponseInfo().getMaintenance().getMessage();
                                AlertDialog alertDialog = new AlertDialog.Builder(CategoryActivity.this).create();
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                alertDialog.setTitle("");
                                alertDialog.setMessage(message);
                                alertDialog.show();
                            }
                        }

                        if (result.getResponseInfo().getAppVersionMin() != null) {
                            String min_appVersion = result.getResponseInfo().getAppVersionMin().getAndroid();
                            // checkForceUpdate is true when the installed version is below this
                            // minimum; the dialog's button then opens the store listing for this
                            // package and closes the screen.
                            if (checkForceUpdate(min_appVersion)) {
                                String message = result.getResponseInfo().getAppVersionMin().getMessage();
                                AlertDialog alertDialog = new AlertDialog.Builder(CategoryActivity.this).create();
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("market://details?id=com.ralrorel.app"));
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                alertDialog.setTitle("");
                                alertDialog.setMessage(message);
                                alertDialog.show();
                            }
                        }


                        //xoa du lieu neu co thay doi so trang.
                        ArrayList<NewspaperData> oldNewspaperArray = ServerInfoUtils.listDownloadedNewspapers(getApplicationContext());
                        oldNewspaperArray.toString();
                        // The first map is built after loadServerInfo and the second after
                        // saveServerInfo(result), both from the same downloaded list; the order of
                        // these four calls decides which server info each map reflects.
                        ServerInfoUtils.loadServerInfo();
                        HashMap<String,String> oldHashMap = ServerInfoUtils.mapRegionalMen(oldNewspaperArray);
                        ServerInfoUtils.saveServerInfo(result);
                        HashMap<String,String> newHashMap = ServerInfoUtils.mapRegionalMen(oldNewspaperArray);
                        ArrayList<String> pageStyleDeleteArray = new ArrayList<String>();
                        Iterator<Map.Entry<String,String>> iterator = oldHashMap.entrySet().iterator();
                        // Every key whose value differs in the second map, including a key that
                        // map lacks (get returns null and equals fails), selects a directory. Only
                        // S01 papers are matched, and the first one whose publish date equals the
                        // key supplies the path. Example: media S01 with key K gives the storage
                        // directory, a separator, then S01K.
                        while(iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            String key = entry.getKey();
                            if (!entry.getValue().equals(newHashMap.get(key))) {
                                for (NewspaperData newspaperData : oldNewspaperArray) {
                                    String mediaId = newspaperData.getMediaId();
                                    String publishDate = newspaperData.getPublishDate();
                                    if (mediaId.equals("S01")) {
                                        if (publishDate.equals(key)) {
                                            String pageStylePath = DeviceUtil.getStorageDirectory(getApplicationContext()) + File.separator + mediaId + publishDate;
                                            pageStyleDeleteArray.add(pageStylePath);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Deletion runs only when at least one path was collected.
                        if (pageStyleDeleteArray.size() != 0) {
                            DeviceUtil.deleteFiles(pageStyleDeleteArray);
                        }
                    }
                }

                // Reached for a null result and for a finishing activity too, and onError also
                // calls it, so the menu is added whatever this request returns.
                addMenu();
            }

            @Override
            public void onError(Exception ex) {
                // On failure the menu is still added first; if saved server info loads, the error
                // is absorbed and no alert appears.
                addMenu();
                if (ServerInfoUtils.loadServerInfo()) return;
                ApiInfo.SERVER.getApiName();

                if (!isFinishing()) {
                    ApiInfo.SERVER.getApiName();
                }
                String errorMessage = ex instanceof LoadError ? ((LoadError) ex).getErrorMessage() : ex.getMessage();
                // The alert shows only while helper.isAlertDismissed() is false; a LoadError
                // supplies its own message, any other exception its getMessage().
                if (!helper.isAlertDismissed()) {
                    helper.showSingleButtonAlert(AlertType.ERROR,errorMessage);
                }
            }

            @Override
            public void onReset(ResultLoader<ServerShimen> loader) {
            }
        });
    }

    /**
     * Binds the drawer's login and search entries. It must run before handleUserRank, because
     * setStatusUserIsLogin toggles imb_login and ln_login_type, which are found here. Both
     * handlers start the next screen through startActivityAndFinish with false and then close the
     * drawer.
     */
    private void assignSlideMenu() {
        dl_category = (DrawerLayout) findViewById(R.id.menu_slide);
        imb_login = (Button) findViewById(R.id.imb_login);
        ln_login_type = (LinearLayout) findViewById(R.id.ln_login_type);
        ln_search_menu = (LinearLayout) findViewById(R.id.ln_search_menu);
        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), imb_login.getId(), new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(), LoginActivity.class), false);
                dl_category.closeDrawer(Gravity.START);
            }
        });
        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), ln_search_menu.getId(), new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                ActivityHelper activity = getActivityHelper();
                Intent intentSearch = new Intent(CategoryActivity.this, SearchActivity.class);
                intentSearch.putExtra("HEADER_BACK_BUTTON_DISABLE", true);
                // CLEAR_TOP reuses a search screen already in the task instead of stacking
                // another, and overridePendingTransition(0, 0) drops the switch animation.
                intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityAndFinish(intentSearch, false);
                overridePendingTransition(0, 0);
                dl_category.closeDrawer(Gravity.START);
            }
        });
    }

    /**
     * Wires the header buttons, the pager listener and the reload button, all of them views found
     * in initView, so it must run after it. The reload button starts hidden and disabled, and only
     * the loader error handlers reveal it.
     */
    private void addEvents() {
        imbSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(R.id.menu_slide);
            }
        });
        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentHelp = new Intent(getApplicationContext(), TutorialHelperActivity.class);
                // The same tutorial that onCreate opens on first launch, opened here on demand.
                intentHelp.putExtra("TUTORIAL", TutorialScreen.TOP_SCREEN_CATEGORY);
                startActivity(intentHelp);
                overridePendingTransition(0, 0);
            }
        });
        mViewPager.addOnPageChangeListener(this);
        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        mReloadButton.setVisibility(View.GONE);
        mReloadButton.setEnabled(false);
    }

    /**
     * Loads top data under LOADER_ID_CATEGORY and turns it into tabs. isAfterAutoLogin tells a
     * first session loss, which tries doAutoLogin, from a loss after that login, which logs out.
     * This keeps the two from calling each other endlessly.
     */
    private void loadTopDataInfo(final boolean isAfterAutoLogin) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(LOADER_ID_CATEGORY, null, new ResultLoaderCallbacks<TopData>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                // Hides reload while a request is in flight; onError shows it again.
                mReloadButton.setVisibility(View.GONE);
                mReloadButton.setEnabled(false);
                AnalyticsTracker.appendScreenPath("topinfoApi");
                return new CategoryTopLoader(getApplicationContext(), 1);
            }

            @Override
            public void onComplete(TopData result) {
                // The completion time is written first, even when the session check below aborts.
                // isNeedUpdateForTop reads it to decide whether onResume reloads.
                Date date = new Date(System.currentTimeMillis());
                PreferenceManager.getDefaultSharedPreferences(GlobalApp.instance)
                        .edit().putLong("TopUpdateTime", date.getTime()).apply();
                // A missing session cookie counts as an expired session even on a successful
                // response: the host preference is blanked and no tabs are built.
                if (!PrefUtil.getBoolean("session_cookie_exist")) {
                    PrefUtil.putString(AppConfig.host, "");
                    if (isAfterAutoLogin) {
                        AnalyticsTracker.appendScreenPath("topinfoApi onComplete セッション切れ発生2回目");
                        getActivityHelper().logout(getApplicationContext());
                    } else {
                        AnalyticsTracker.appendScreenPath("topinfoApi onComplete セッション切れ発生1回目");
                        doAutoLogin();
                    }
                    return;
                }
                if (result != null) {
                    // Clearing stops a reload from appending a second copy of every tab.
                    if (!list.isEmpty()) {
                        list.clear();
                    }
                    // Every link of this chain must be non-null; otherwise only the fixed
                    // 3100/3101 entry goes in before setupData adds the first and last tabs. A
                    // null result builds nothing.
                    if (result.getBody().getResponseInfo().getRecommendInfo() != null
                            && result.getBody().getResponseInfo().getRecommendInfo().getCategoryLv2List() != null
                            && result.getBody().getResponseInfo().getCategoryInfo() != null
                            && result.getBody().getResponseInfo().getCategoryInfo().getCategoryLv1SimpleList() != null) {
                        ArrayList<CategoryLv2> lv2List = result.getBody().getResponseInfo().getRecommendInfo().getCategoryLv2List();
                        List<CategoryLv1Simple> categoryLv1Simples = result.getBody().getResponseInfo().getCategoryInfo().getCategoryLv1SimpleList();
                        // Tab order follows the recommended list. For each recommended level-2 ID,
                        // every level-1 category whose own level-2 list contains that ID adds one
                        // tab, using the level-2 short name and both IDs. Example: recommended [A,
                        // B], with A under level-1 X and B under both X and Y, gives tabs A/X, B/X
                        // and B/Y; a recommended ID found under no level-1 adds nothing.
                        for (CategoryLv2 categoryLv2 : lv2List) {
                            for (CategoryLv1Simple categoryLv1Simple : categoryLv1Simples) {
                                List<CategoryLv2Hamburger> categoryLv2HamburgersList = categoryLv1Simple.getCategoryLv2List();
                                boolean isExist = false;
                                for (CategoryLv2Hamburger lv2Hamburger : categoryLv2HamburgersList) {
                                    if (categoryLv2.getCategoryId().equals(lv2Hamburger.getCategoryId())) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (isExist) {
                                    list.add(new CategoryActivityModels(categoryLv1Simple.getCategoryName(), categoryLv1Simple.getCategoryId(), categoryLv2.getCategoryNameShort(), categoryLv2.getCategoryId()));
                                }
                            }
                        }
                        // The fixed 3100/3101 entry always closes the category part, just before
                        // setupData appends the regional tab.
                        list.add(new CategoryActivityModels("デジタル特集", "3100", "デジタル特集", "3101"));
                        setupData(result);
                    } else{
                        list.add(new CategoryActivityModels("デジタル特集", "3100", "デジタル特集", "3101"));
                        setupData(result);
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                // Every failure makes reload visible, including the session branches below.
                mReloadButton.setVisibility(View.VISIBLE);
                mReloadButton.setEnabled(true);
                ActivityHelper helper = getActivityHelper();
                // An auth error or a missing cookie takes the same two-step path as onComplete:
                // blank the host, then auto-login the first time or log out after it.
                if (ActivityHelper.isAuthError(ex) || !PrefUtil.getBoolean("session_cookie_exist")) {
                    PrefUtil.putString(AppConfig.host, "");
                    if (isAfterAutoLogin) {
                        AnalyticsTracker.appendScreenPath("topinfoApi onError セッション切れ発生2回目");
                        helper.logout(getApplicationContext());
                        return;
                    }
                    AnalyticsTracker.appendScreenPath("topinfoApi onError セッション切れ発生1回目");
                    doAutoLogin();
                    return;
                }
                ex.toString();
                // Other errors dismiss progress and show a single alert.
                helper.dismissProgress();
                showClipEmptyScreen();
                String errorMessage = ex instanceof LoadError ? ((LoadError) ex).getErrorMessage() : ex.getMessage();
                if (!helper.isAlertDismissed()) {
                    helper.showSingleButtonAlert(AlertType.ERROR, errorMessage);
                }
            }

            @Override
            public void onReset(ResultLoader<TopData> loader) {
            }
        });
    }

    /**
     * Runs AutoLoginTask on the shared loader manager. A subscribed user with a stored host
     * restarts the whole chain through loadData(true), so a further session loss logs out instead
     * of retrying. A subscribed user without a host, or a failed login, is logged out. An
     * unsubscribed user gets the premium-only message and no navigation happens here.
     */
    private void doAutoLogin() {
        new AutoLoginTask().start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoFailed(Exception ex) {
                AnalyticsTracker.appendScreenPath("自動ログイン失敗");
                getActivityHelper().logout(getApplicationContext());
            }

            @Override
            public void onLoginAutoSuccess() {
                ActivityHelper activityHelper = getActivityHelper();
                if (ActivityHelper.isSubscribedUser()) {
                    if (TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
                        AnalyticsTracker.appendScreenPath("自動ログイン成功 Cookie無し");
                        getActivityHelper().logout(getApplicationContext());
                        return;
                    }
                    loadData(true);
                } else {
                    activityHelper.dismissProgress();
                    activityHelper.showMessage(getString(R.string.error_case_dialog_premium_user));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                }
            }
        });
    }

    /**
     * Fetches server info under LOADER_ID_SERVER. Only when the response carries a non-empty API
     * date-time does it store that value as api_datetime and chain into loadTopDataInfo with the
     * same flag. Called from onCreate, from onResume on a day change, and after a successful
     * auto-login.
     */
    public void loadData(final boolean isAfterAutoLogin) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(LOADER_ID_SERVER, null, new ResultLoaderCallbacks<Server>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                AnalyticsTracker.appendScreenPath("ServerInfoApi");
                return new InfoLoader(getApplicationContext());
            }

            @Override
            public void onComplete(Server result) {
                ApiInfo.SERVER.getApiName();
                Server.Body.ResponseInfo.ServerInfo serverInfo = result.getServerInfo();
                if (serverInfo != null) {
                    String apiDateTime = serverInfo.getApiDateTime();

                    if (!TextUtils.isEmpty(apiDateTime)) {
                        PrefUtil.putString("api_datetime", apiDateTime);
                        loadTopDataInfo(isAfterAutoLogin);
                    } else {
                        // A missing server info block or an empty date-time ends the chain with
                        // the server-info message, and no tabs are built.
                        helper.dismissProgress();
                        ApiInfo.SERVER.getApiName();
                        helper.showSingleButtonAlert(AlertType.MESSAGE, getResources().getString(R.string.error_case_serverinfo_2));
                    }
                } else {
                    helper.dismissProgress();
                    ApiInfo.SERVER.getApiName();
                    helper.showSingleButtonAlert(AlertType.MESSAGE, getResources().getString(R.string.error_case_serverinfo_2));
                }
            }

            @Override
            public void onError(Exception ex) {
                // A server-info failure never tries auto-login; it only offers reload and an
                // alert.
                helper.dismissProgress();
                mReloadButton.setVisibility(View.VISIBLE);
                mReloadButton.setEnabled(true);
                String errorMessage = ex instanceof LoadError ? ((LoadError) ex).getErrorMessage() : ex.getMessage();
                if (!helper.isAlertDismissed()) {
                    helper.showSingleButtonAlert(AlertType.ERROR, errorMessage);
                }
            }

            @Override
            public void onReset(ResultLoader<Server> loader) {
            }
        });
    }

    /**
     * With autoRefresh false, the tab layout takes its titles from the adapter when one is set on
     * the pager but does not rebuild them on notifyDataSetChanged, which is why getRegional writes
     * the last tab's text itself. onCreate calls this just before loadData, whose loader creation
     * hides mReloadButton.
     */
    private void initView() {
        mViewPager = findViewById(R.id.view_pager);
        imbSetting = findViewById(R.id.imb_setting);
        imgHelp = findViewById(R.id.img_help);
        imbClose = findViewById(R.id.imb_close);
        llNotice = findViewById(R.id.ll_notice);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(mViewPager, false);
        mReloadButton = (TextView) findViewById(R.id.reload_btn);
    }

    /**
     * Maps the stored user type to a rank saved under USER_RANK_KEY: free, non-paid and
     * preview-free give 102, guest gives 101, paid and preview-paid give 104, and other types give
     * -1. PrefsStore.prefs is pointed at the viewer settings file first, so the value lands there.
     * It also caches the user for assignUserRankIcon and refreshes the drawer's login views.
     */
    private void handleUserRank() {
        UserObject user = PrefUtil.getUserObject();
        mUserObject = user;
        int userRank = -1;
        switch (user.getUserType()) {
            case PREVIEW_FREE:
            case FREE:
            case NON_PAID:
                userRank = 102;
                break;
            case GUEST:
                userRank = 101;
                break;
            case PAID:
            case PREVIEW_PAID:
                userRank = 104;
                break;
            default:
                break;
        }
        PrefsStore.prefs = getApplication().getSharedPreferences(ViewerSettings.PREFS_NAME, 0);
        PrefsStore.putInt(userRank, "USER_RANK_KEY");

        assignUserRankIcon();
        setStatusUserIsLogin();
    }

    private void showClipEmptyScreen() {
    }

    private void assignUserRankIcon() {
        if (mUserObject != null) {
            if (mUserObject.getPreviewFlg() == 2) {
                switch (mUserObject.getUserType()) {
                    case FREE:
                        break;
                    case NON_PAID:
                        break;
                    case PAID:
                        break;
                    case GUEST:
                        break;
                    default:
                }
            } else {
                switch (mUserObject.getUserType()) {
                    case FREE:
                    case NON_PAID:
                        break;
                    case PAID:
                        break;
                    case GUEST:
                        break;
                    default:
                }
            }
        }
        // Cleared whether or not a user is cached, so onResume won't rerun handleUserRank until
        // the flag is set again.
        PrefUtil.putBoolean("USER_OBJECT_CHANGED", false);
    }

    /**
     * Binds the five footer buttons and colors the footer. Button one returns to the first tab;
     * the others open screens after their own network and permission checks. Buttons two, four and
     * five replace this screen through startActivityAndFinish with CLEAR_TOP, while button three
     * starts its screen on top with plain startActivity.
     */
    private void initGlobalMenu() {
        GlobalFooter footer = getActivityHelper().bindFooter(new FooterClickListener() {
            @Override
            public void onClickOne() {
                // Both positions are reset before the pager moves, because the pager calls
                // onPageSelected only when the page actually changes.
                currentPos = 0;
                PlaybackState.contentPosition = 0;
                mViewPager.setCurrentItem(currentPos);
            }
            @Override
            public void onClickTwo() {
                ActivityHelper activity = getActivityHelper();
                Intent topIntent = new Intent(CategoryActivity.this, TopActivity.class);
                topIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityAndFinish(topIntent, false);
                overridePendingTransition(0, 0);
            }
            @Override
            public void onClickThree() {
                ActivityHelper helper = getActivityHelper();
                // A stored maintenance flag of 1 blocks this screen and shows the stored text; the
                // flag defaults to 0 when absent.
                if (PrefUtil.getInt(0, "PREF_KEY_INFOXML_HR_MAINTE_FLG") == 1){
                    helper.showMessage(PrefUtil.getString("PREF_KEY_INFOXML_HR_MAINTE_MSG", ""));
                    return;
                }
                if (DeviceUtil.isNetworkUnavailable()) {
                    helper.showMessage(getResources().getString(R.string.api_server_need_wifi));
                    return;
                }
                // Paid users always pass; other users pass only while
                // PlaybackState.isSelectionMode is true, and otherwise get the premium-only
                // message.
                if (isUserPaid()) {
                    Intent intent = new Intent(CategoryActivity.this, HumanRevolutionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    if (PlaybackState.isSelectionMode) {
                        Intent intent = new Intent(CategoryActivity.this, HumanRevolutionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else {
                        helper.showMessage(getString(R.string.error_case_dialog_premium_user));
                        AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                    }
                }
            }
            @Override
            public void onClickFour() {
                ActivityHelper helper = getActivityHelper();
                if (DeviceUtil.isNetworkUnavailable()) {
                    helper.showMessage(getResources().getString(R.string.api_server_need_wifi));
                    return;
                }
                // Audio needs isAuthorizedUser, a different gate from the paid and subscribed
                // checks of the neighbouring buttons; a refusal shows the free-user message.
                if (ActivityHelper.isAuthorizedUser()) {
                    Intent audioIntent = new Intent(CategoryActivity.this, AudioDistributionActivity.class);
                    audioIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    helper.startActivityAndFinish(audioIntent, false);
                    overridePendingTransition(0, 0);
                } else {
                    helper.showMessage(getString(R.string.error_case_dialog_free_user));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                }
            }
            @Override
            public void onClickFive() {
                ActivityHelper helper = getActivityHelper();
                if (DeviceUtil.isNetworkUnavailable()) {
                    helper.showMessage(getString(2131886461));
                    return;
                }
                // My clip opens only for subscribed users, and its extra keeps the header back
                // button enabled, unlike the search screen opened from the drawer.
                if (ActivityHelper.isSubscribedUser()) {
                    Intent myClipIntent = new Intent(CategoryActivity.this, MyClipActivity.class);
                    myClipIntent.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                    myClipIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    helper.startActivityAndFinish(myClipIntent, false);
                    overridePendingTransition(0, 0);
                } else {
                    helper.showMessage(getString(R.string.error_case_dialog_free_user));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                }
            }
        });

        int blue500Color = footer.getResources().getColor(R.color.blue_500);
        footer.setBackgroundColor(blue500Color);
    }

    /**
     * Only a guest who isn't logged in sees the login button; every other user sees the login-type
     * block, which setStatusLogin fills in. Needs assignSlideMenu to have run first.
     */
    private void setStatusUserIsLogin() {
        UserObject user = PrefUtil.getUserObject();
        if (!user.getLoginFlg() && user.getUserType() == UserObject.Type.GUEST) {
            imb_login.setVisibility(View.VISIBLE);
            ln_login_type.setVisibility(View.GONE);
            return;
        }
        imb_login.setVisibility(View.GONE);
        ln_login_type.setVisibility(View.VISIBLE);
        setStatusLogin();
    }

    // Builds the vertical tab list, or only moves the selection if it already exists
    private void setUpDirectionTab(final ArrayList<CategoryActivityModels> list, int selectedIndex) {
        if (mTabLayoutLand.getChildCount() > 0) {
            for (int index = 0; index < mTabLayoutLand.getChildCount(); index++) {
                LinearLayout tabItem = (LinearLayout) mTabLayoutLand.getChildAt(index);
                View indicator = tabItem.findViewById(R.id.tab_indicator);
                // Every row's indicator is hidden first, so only the selected row's stays visible.
                indicator.setVisibility(View.INVISIBLE);
                if (index == selectedIndex) {
                    indicator.setVisibility(View.VISIBLE);
                    // Centers the chosen row: offset is half the spare height around it, so
                    // scrolling to its top minus offset places it mid-view. Example: view 600
                    // high, row 100 high with top at 900, gives offset 250 and a scroll to 650,
                    // leaving the row between 250 and 350.
                    int offset = (svLand.getHeight() - tabItem.getHeight()) / 2;
                    svLand.smoothScrollTo(0, tabItem.getTop() - offset);
                }
            }
            return;
        }
        // The first call builds one row per list entry, titled with the child category name. The
        // final row is the regional tab, with the same paid-only gate as the pager.
        for (int index = 0; index < list.size(); index++) {
            final LinearLayout tabItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_category_tab, null, false);
            TextView title = (TextView) tabItem.findViewById(R.id.tab_title);
            View indicator = tabItem.findViewById(R.id.tab_indicator);
            if (index == selectedIndex) {
                indicator.setVisibility(View.VISIBLE);
                int offset = (svLand.getHeight() - tabItem.getHeight()) / 2;
                svLand.smoothScrollTo(0, tabItem.getTop() - offset);
            }
            final int position = index;
            tabItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int offset = (svLand.getHeight() - tabItem.getHeight()) / 2;
                    svLand.smoothScrollTo(0, tabItem.getTop() - offset);
                    // Example with five tabs: a non-paid tap on row 4 moves to 3 when currentPos
                    // is 4, and stays on 1 when currentPos is 1; then the premium-only message
                    // shows.
                    if (position == list.size() - 1 && !isUserPaid()) {
                        mViewPager.setCurrentItem(currentPos == list.size() - 1 ? list.size() - 2 : currentPos);
                        getActivityHelper().showMessage(getString(R.string.error_case_dialog_premium_user));
                        AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                    } else {
                        mViewPager.setCurrentItem(position);
                        // currentPos is set here directly; PlaybackState.contentPosition follows
                        // through onPageSelected when the page changes.
                        currentPos = position;
                    }
                }
            });
            title.setText(list.get(index).getNameCategoryChild());
            mTabLayoutLand.addView(tabItem);
        }
        mTabLayoutLand.invalidate();
    }

    /**
     * Order matters: assignSlideMenu comes before handleUserRank, which toggles views found there,
     * and helper is assigned and initView runs before loadData, whose callbacks use both. The
     * ServerShimen request starts first, independently of the server-info and top-data chain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_category);
        AnalyticsTracker.screenPath = "CategoryActivity";

        doCallApiServerShimenInfo();
        mLoaderManager = getLoaderManager();


        assignSlideMenu();

        handleUserRank();
        initGlobalMenu();
        helper = getActivityHelper();
        // Progress is shown from a new thread; setupData dismisses it the same way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                helper.showProgress();
            }
        }).start();
        // Records whether the caller asked for the header back button to be disabled.
        if (getIntent() != null) {
            isBackIntent = getIntent().getBooleanExtra("HEADER_BACK_BUTTON_DISABLE",false);
        }
        initView();
        loadData(false);
        addEvents();
        loadNotice();
        // Seeds video quality with 2 when nothing is stored, with -1 as the absent marker.
        int quality = PrefUtil.getInt(-1, "PREF_QUALITY_VIDEO");
        if (quality == -1)
            PrefUtil.putInt(2, "PREF_QUALITY_VIDEO");
        // The tutorial opens on its own only while TOP_SCREEN_CATEGORY is false, with a first-time
        // analytics event.
        if (!PrefUtil.getBoolean("TOP_SCREEN_CATEGORY")) {
            AnalyticsTracker.trackReproEvent("TOP画面_操作案内_初回", null);

            Intent intentHelp = new Intent(getApplicationContext(), TutorialHelperActivity.class);
            intentHelp.putExtra("TUTORIAL", TutorialScreen.TOP_SCREEN_CATEGORY);
            startActivity(intentHelp);
            overridePendingTransition(0, 0);
        }
        // Resets the shared loading flag and the regional retry flag for this instance; onResume
        // tracks the screen view only when isLoading is false.
        PlaybackState.isLoading = false;
        isRetry_getRegional = false;
        AnalyticsTracker.setReproUserProfile("men_name");
    }

    // お知らせバナーを表示
    @SuppressLint("SetJavaScriptEnabled")
    private void loadNotice() {
        // The banner stays hidden until the probe below succeeds, and nothing loads while offline.
        llNotice.setVisibility(View.GONE);
        if (DeviceUtil.isNetworkUnavailable())return;
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // No caching, together with clearing the cache and history, makes each load fetch the
        // current announcement.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        // Both overloads hand every link in the banner to an external ACTION_VIEW intent and
        // return true, so the WebView itself never navigates away; the String form serves older
        // platform versions and the WebResourceRequest form newer ones.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                Intent intent = new Intent(Intent.ACTION_VIEW, req.getUrl());
                startActivity(intent);
                return true;
            }
        });
        webView.loadUrl(AppConfig.announceUrl);
        // A second request to the same URL runs off the main thread. Only HTTP 200 reveals the
        // banner, posted through runOnUiThread because views may be touched only on the UI thread.
        // Any other status or an IOException leaves it hidden, and finally closes the connection
        // either way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(AppConfig.announceUrl).openConnection();
                    connection.connect();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // success
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llNotice.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Completes the tab list and binds it to the pager. It inserts the first tab at index 0 and
     * appends the regional placeholder with ID -1; three recommended tabs thus give six in all.
     * One page is kept alive on each side. The start tab comes from PlaybackState, or is the last
     * index when needFocusRegionTab is set, and paid users then fetch their region name.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setupData(TopData result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                helper.dismissProgress();
            }
        }).start();

        list.add(0,new CategoryActivityModels(getString(R.string.hamburger_sub_category_name_9200), "-1",getString(R.string.hamburger_sub_category_name_9200), "-1"));

        list.add(new CategoryActivityModels(getString(R.string.tab_hokkaido_tohoku_small_name), "-1",getString(R.string.tab_hokkaido_tohoku_small_name), "-1"));

        // The headline, movie, youth and summary data from the response go to the adapter along
        // with the tab list.
        categoryAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), list, result.getBody().getResponseInfo().getHeadlineInfo(), result.getBody().getResponseInfo().getMovieInfo(), result.getBody().getResponseInfo().getYouthInfo(), result.getBody().getResponseInfo().getSummaryBoxInfo());
        mViewPager.setAdapter(categoryAdapter);
        mViewPager.setOffscreenPageLimit(1);
        currentPos = PlaybackState.contentPosition;
        if(needFocusRegionTab) {
            needFocusRegionTab = false;
            currentPos = list.size() - 1;
        }
        mViewPager.setCurrentItem(currentPos);
        if(isUserPaid())
            getRegional();
    }

    /**
     * Any returning screen, whatever its request or result code, refreshes a paid user's regional
     * tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isUserPaid()) {
            getRegional();
        }
    }

    /**
     * Fetches the user's selected region and renames the last tab. The fixed request variant is
     * used unless the user has rank 2 with a non-payment flag other than 1: rank 3 gives fixed,
     * rank 2 with flag 1 gives fixed, and rank 2 with flag 0 gives the plain list.
     */
    private void getRegional() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        UserObject user = PrefUtil.getUserObject();
        Boolean FixedFlg = false;
        if (user.getUserRank() != 2){
            FixedFlg = true;
        }
        if (user.getUserRank() == 2 && user.getNonPaymentFlg() == 1){
            FixedFlg = true;
        }
        final ApiInfo apiInfo = FixedFlg ? ApiInfo.REGIONAL_GET_LIST_FIXED : ApiInfo.REGIONAL_GET_LIST;
        mLoaderManager.restartLoader(1999, null, new ResultLoaderCallbacks<Regional>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                AnalyticsTracker.appendScreenPath("RegionalApi");
                return new ArticleLoader(getApplicationContext(), apiInfo);
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onComplete(Regional result) {
                // A success after the delayed retry records a recovered event and ends the retry
                // state.
                if(isRetry_getRegional){
                    isRetry_getRegional = false;
                    AnalyticsTracker.trackRecordEventSuccess();
                }
                // A result counts only when userSelected is non-empty and not unset; anything
                // else, including null, falls back to the default region names below.
                if (result != null
                        && !TextUtils.isEmpty(result.getBody().getResponseInfo().userSelected)
                        && !result.getBody().getResponseInfo().userSelected.equals("unset")) {
                    //import thanh cong va du lieu hop le
                    for (RegionalMen regionalMen : result.getBody().getResponseInfo().regionalMenList) {
                        // Each entry before the match writes the default name and placeholder; the
                        // match overwrites them and stops the loop, and with no match the default
                        // stays. An empty region list writes nothing and leaves the last tab as it
                        // was. The size check keeps index 0 from being replaced when the list
                        // holds one entry.
                        if (result.getBody().getResponseInfo().userSelected.equals(regionalMen.getMenName())) {
                            PrefUtil.putString("pre_save_men_name_display_use_select", regionalMen.getMenNameDisplay());
                            if(list.size() >= 2)
                                list.set(list.size()-1,new CategoryActivityModels(regionalMen.getMenNameDisplay(), regionalMen.getMenName(), regionalMen.getMenNameDisplay(), regionalMen.getMenName()));
                            break;
                        } else {
                            PrefUtil.putString("pre_save_men_name_display_use_select", getString(R.string.tab_hokkaido_tohoku_large_name));
                            if(list.size() >= 2)
                            list.set(list.size()-1,new CategoryActivityModels(getString(R.string.tab_hokkaido_tohoku_small_name), "-1", getString(R.string.tab_hokkaido_tohoku_small_name), "-1"));
                        }
                    }
                } else {
                    PrefUtil.putString("pre_save_men_name_display_use_select", getString(R.string.tab_hokkaido_tohoku_large_name));
                    if(list.size() >= 2)
                    list.set(list.size()-1,new CategoryActivityModels(getString(R.string.tab_hokkaido_tohoku_small_name), "-1", getString(R.string.tab_hokkaido_tohoku_small_name), "-1"));
                }
                // The adapter is null until setupData runs; the tab text is set by hand because
                // the tab layout is not auto-refreshed from the adapter.
                if (categoryAdapter != null) {
                    categoryAdapter.notifyDataSetChanged();
                    if(list.size() >= 2)
                        tabLayout.getTabAt(list.size() - 1).setText(list.get(list.size() - 1).getNameCategoryChild());
                }

            }

            @Override
            public void onError(final Exception ex) {
                // The first failure schedules one retry after 1000 ms on the main looper and sets
                // the flag first. If that retry also fails, the flag is cleared, the failure is
                // recorded and the error is shown.
                if (!isRetry_getRegional) {
                    AnalyticsTracker.trackRecordEventOccurred();
                    // bo lần đầu nếu error
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            isRetry_getRegional = true;
                            getRegional();
                        }
                    }, 1000);

                } else {
                    isRetry_getRegional = false;
                    AnalyticsTracker.trackRecordEventFail();
                    String errorMessage = ex instanceof LoadError ? ((LoadError) ex).getErrorMessage() : ex.getMessage();
                    if (!helper.isAlertDismissed()) {
                        helper.showSingleButtonAlert(AlertType.ERROR, errorMessage);
                    }
                }
            }

            @Override
            public void onReset(ResultLoader<Regional> loader) {

            }
        });
    }

    /**
     * Reads the user from preferences on each call; only PAID and PREVIEW_PAID return true, and
     * any other type returns false.
     */
    public boolean isUserPaid() {
        UserObject userFromPrefs = PrefUtil.getUserObject();
        switch (userFromPrefs.getUserType()) {
            case PAID:
            case PREVIEW_PAID:
                return true;
            case FREE:
                break;
            case NON_PAID:
                break;
            case GUEST:
                break;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Logs analytics for the new page, then enforces the paid-only regional tab. Positions at or
     * past the last index log as the region list, the others as category lists, and the category
     * event is skipped for position 0.
     */
    @Override
    public void onPageSelected(final int position) {
        if (position >= list.size() - 1) {
            AnalyticsTracker.trackFirebaseEvent(CategoryActivity.this, "TOP地方版グループ一覧画面", null, null, list.get(position).getNameCategoryChild(), null, null, null, null, null);
            AnalyticsTracker.trackReproEvent("TOP画面_地方版グループ一覧画面", new HashMap<String, Object>() {{
                put("region", list.get(position).getNameCategoryChild());
            }});
        } else {
            AnalyticsTracker.trackFirebaseEvent(CategoryActivity.this, "TOPおすすめカテゴリ別グループ一覧画面", null, null, null, null, null, null, list.get(position).getNameCategoryChild(), null);
            if (position != 0) {
                AnalyticsTracker.trackReproEvent("カテゴリ別グループ一覧画面", new HashMap<String, Object>() {{
                    put("category", list.get(position).getNameCategoryChild());
                }});
            }
        }
        AnalyticsTracker.setReproStringProfile("last_category", list.get(position).getNameCategoryChild());

        // A non-paid user landing on the last page is sent back without updating currentPos. That
        // setCurrentItem call fires this method again for the page it returns to, which then
        // stores that position, so only allowed pages reach PlaybackState.contentPosition.
        if (position == list.size() - 1 && !isUserPaid()) {
            mViewPager.setCurrentItem(currentPos == list.size() - 1 ? list.size() - 2 : currentPos);
            getActivityHelper().showMessage(getString(R.string.error_case_dialog_premium_user));
            AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
        } else {
            currentPos = position;
            PlaybackState.contentPosition = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Opens the screen for a tapped widget. ViewUtil.lastClickTime is a static field, so the 1000
     * ms window counts from the last tap accepted by any code that writes it. Each filtered-list
     * case sends type 1, a title, level-1 and level-2 IDs (an empty level-2 for imb_tokushu), a
     * no-menu flag and an analytics event.
     */
    @Override
    public void onClickTopCategory(int widgetId) {
        if (DeviceUtil.isNetworkUnavailable()) {
            getActivityHelper().showSingleButtonAlert(AlertType.ERROR, getResources().getString(R.string.api_server_need_wifi));
            return;
        }
        // disable cac tab 1s sau khi click
        if (SystemClock.elapsedRealtime() - ViewUtil.lastClickTime < 1000) return;
        ViewUtil.lastClickTime = SystemClock.elapsedRealtime();
        Intent intent = null;
        switch (widgetId) {
            case R.id.txt_to_video_list:
                intent = new Intent(this, VideoListActivity.class);
                break;
            case R.id.txt_to_youth_list:
                intent = new Intent(this, CategoriesFilterActivity.class);
                intent.putExtra("intent_type", 1);
                intent.putExtra("intent_title", youthListTitle);
                intent.putExtra("intent_category_1", "3200");
                intent.putExtra("intent_category_2", "3201");
                intent.putExtra("intent_use_menu", false);
                AnalyticsTracker.trackReproEvent("カテゴリ別グループ一覧画面", new HashMap<String, Object>() {{
                    put("category", getResources().getString(R.string.hamburger_category_name_3200));
                }});
                break;
            case R.id.imb_tokushu:
                intent = new Intent(this, CategoriesFilterActivity.class);
                intent.putExtra("intent_type", 1);
                intent.putExtra("intent_title", getString(R.string.hamburger_category_name_3100));
                intent.putExtra("intent_category_1", "3100");
                intent.putExtra("intent_category_2", "");
                intent.putExtra("intent_use_menu", false);
                AnalyticsTracker.trackReproEvent("カテゴリ別グループ一覧画面", new HashMap<String, Object>() {{
                    put("category", getString(R.string.hamburger_category_name_3100));
                }});
                break;
            case R.id.img_suntetsu:
                intent = new Intent(this, CategoriesFilterActivity.class);
                intent.putExtra("intent_type", 1);
                intent.putExtra("intent_title", "寸鉄");
                intent.putExtra("intent_category_1", "2100");
                intent.putExtra("intent_category_2", "2106");
                intent.putExtra("intent_use_menu", false);
                AnalyticsTracker.trackReproEvent("カテゴリ別グループ一覧画面", new HashMap<String, Object>() {{
                    put("category", "寸鉄");
                }});
                break;
            case R.id.img_my_oji:
                intent = new Intent(this, CategoriesFilterActivity.class);
                intent.putExtra("intent_type", 1);
                intent.putExtra("intent_title", "名字の言");
                intent.putExtra("intent_category_1", "2100");
                intent.putExtra("intent_category_2", "2105");
                intent.putExtra("intent_use_menu", false);
                AnalyticsTracker.trackReproEvent("カテゴリ別グループ一覧画面", new HashMap<String, Object>() {{
                    put("category", "名字の言");
                }});
                break;
            case R.id.img_chichan:
                intent = new Intent(this, CategoriesFilterActivity.class);
                intent.putExtra("intent_type", 1);
                intent.putExtra("intent_title", "ちーちゃん家");
                intent.putExtra("intent_category_1", "2600");
                intent.putExtra("intent_category_2", "2601");
                intent.putExtra("intent_use_menu", false);
                AnalyticsTracker.trackReproEvent("カテゴリ別グループ一覧画面", new HashMap<String, Object>() {{
                    put("category", "ちーちゃん家");
                }});
                break;
        }
        startActivity(intent);
    }

    /**
     * Offline shows only a message. Otherwise it sets PlaybackState.isLoading and relaunches this
     * activity as a new task that clears the old one, so loading starts over from onCreate.
     */
    @Override
    public void onRefresh() {
        if (DeviceUtil.isNetworkUnavailable()) {
            getActivityHelper().showMessage(getString(R.string.api_server_need_wifi));
            return;
        }
        PlaybackState.isLoading = true;
        Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        helper.startActivityAndFinish(intent, true);
    }

    /**
     * True when the installed version is lower than the required minimum, comparing major, minor
     * and patch in turn. Both strings must split into exactly three dot-separated parts, or the
     * result is false; an empty installed version splits into one part. Example: minimum 2.3.0
     * with installed 2.2.9 ties on major and has minor 2 < 3, so true; installed 2.3.0 equals the
     * minimum and gives false.
     */
    private boolean checkForceUpdate(String apiForceUpdateAppVersion) {
        String[] version_elements = apiForceUpdateAppVersion.split("\\.");
        String[] version_new_elements;
        String version;

        if (version_elements.length != 3)
            return false;

        version = this.getVersionName(this.getApplicationContext());
        version_new_elements = version.split("\\.");

        if (version_new_elements.length != 3)
            return false;

        int major = Integer.parseInt(version_elements[0]);
        int minor = Integer.parseInt(version_elements[1]);
        int patch = Integer.parseInt(version_elements[2]);

        int major_new = Integer.parseInt(version_new_elements[0]);
        int minor_new = Integer.parseInt(version_new_elements[1]);
        int patch_new = Integer.parseInt(version_new_elements[2]);

        if (major_new < major)
            return true;
        else if (major_new > major)
            return false;
        else if (minor_new < minor)
            return true;
        else if (minor_new > minor)
            return false;
        else if (patch_new < patch)
            return true;
        else if (patch_new > patch)
            return false;
        else
            return false;
    }

    /**
     * Returns the package's versionName, or an empty string when the package can't be found.
     */
    private static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Re-reads the stored user into the rank and login views when the screen returns from the
     * stopped state.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        handleUserRank();
    }

    /**
     * Screen-view events fire only while PlaybackState.isLoading is false; otherwise the flag is
     * just cleared. A changed user reruns handleUserRank, and a new calendar day reloads the whole
     * chain through loadData(false).
     */
    @Override
    public void onResume(){
        super.onResume();
        if (AppConfig.trialEnabled) Repro.enableInAppMessagesOnForegroundTransition(this);
        AnalyticsTracker.screenPath = "CategoryActivity";
        if (!PlaybackState.isLoading) {
            AnalyticsTracker.trackFirebaseEvent(CategoryActivity.this, "TOP画面", null, null, null, null, null, null, null, null);
            AnalyticsTracker.trackReproEvent("TOP画面", null);
        } else {
            PlaybackState.isLoading = false;
        }
        if (PrefUtil.getBoolean("USER_OBJECT_CHANGED")) {
            handleUserRank();
        }
        // Both shared ViewUtil strings are reassigned on each resume.
        ViewUtil.nullText = getString(2131886743);
        ViewUtil.defaultText = FileUtil.getDataDirectory(getApplicationContext());

        if (isNeedUpdateForTop()) {
            loadData(false);
        }

        // This call sets the flag, so only a resume that finds it false reaches the URL-scheme
        // handler and the focus step.
        if (didProcessUrlScheme) return;
        didProcessUrlScheme = true;
        startScreenFromURLScheme();

        // When no reload is due and tabs exist, pending focus requests apply here, region first
        // and then top; without either, the pager returns to currentPos. Paid users also refresh
        // the region name.
        if (!isNeedUpdateForTop() && !list.isEmpty()) {
            if(needFocusRegionTab) {
                needFocusRegionTab = false;
                currentPos = list.size() - 1;
            } else if (needFocusTopTab) {
                currentPos = 0;
            }
            mViewPager.setCurrentItem(currentPos);
            if(isUserPaid())
                getRegional();
        }
        // Reached only on a resume that passes the URL-scheme check; it clears the top-tab request
        // whether or not the focus step ran.
        needFocusTopTab = false;
    }

    /**
     * Back closes an open drawer first. Otherwise, when CURRENT_START_APP is CURRENT_TOP, it asks
     * to confirm exit; any other value goes to the start screen.
     */
    @Override
    public void onBackPressed() {
        if (isShowMenu(R.id.menu_slide)) {
            closeMenu(R.id.menu_slide);
        } else {
            if(PrefUtil.getString("CURRENT_START_APP", "").equals("CURRENT_TOP")){
                getActivityHelper().showConfirm(AlertType.CONFIRM_APP_EXIT
                        ,getString(R.string.popup_top_app_exit)
                        ,getString(R.string.finish_app));
            } else {
                getActivityHelper().navigateToStart();
            }
        }
    }

    /**
     * Only confirmed dialogs act. Exit finishes and ends the process with System.exit(0). The
     * login choice records CURRENT_TOP as the start screen before navigating, which onBackPressed
     * later reads. The limit-release message leads to its second dialog.
     */
    @Override
    public void onButtonClick(AlertType alertType, boolean confirmed) {
        if (confirmed) {
            switch (alertType) {
                case CONFIRM_APP_EXIT:
                    finish();
                    System.exit(0);
                    break;
                case ALERT_MOVE_TO_LOGIN:
                    PrefUtil.putString("CURRENT_START_APP", "CURRENT_TOP");
                    getActivityHelper().navigateToLoginClearTask();
                    finish();
                    break;
                case MESSAGE_LIMIT_RELEASE:
                    showDialogReleaseLimitSecond();
                    break;
            }
        }
    }

    /**
     * Shows the second limit-release dialog after 100 ms unless the stored day is today. Both
     * values are yyyy-MM-dd strings parsed back to dates, so only the day counts: an earlier
     * stored day or no stored day shows it, a stored today does not. The delay posts to a Handler
     * on the calling thread's looper.
     */
    private void showDialogReleaseLimitSecond() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        String showDay = PrefUtil.getString("check_box_dialog_limit_second", "");
        String currentDay = dateFormat.format(Calendar.getInstance().getTime());
        if (!TextUtils.isEmpty(showDay)) {
            Date showDateObject = null;
            Date currentDateObject = null;
            try {
                showDateObject = dateFormat.parse(showDay);
                currentDateObject = dateFormat.parse(currentDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (showDateObject.before(currentDateObject)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivityHelper().showAlert(new AlertDialogParams(AlertType.MESSAGE_LIMIT_RELEASE_SECOND,getApplicationContext().getString(R.string.message_release_limit)
                                , getApplicationContext().getString(R.string.setting_limit_second_release)));
                    }
                }, 100);
            }

        } else {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivityHelper().showAlert(new AlertDialogParams(AlertType.MESSAGE_LIMIT_RELEASE_SECOND, getApplicationContext().getString(R.string.message_release_limit), getApplicationContext().getString(R.string.setting_limit_second_release)));
                }
            }, 100);
        }
    }
}
