/*
 * Lets the user choose which pages of one dated edition to open, then sends the choice to the
 * viewer. onCreate reads the media ID, date and date format from the intent. settingStatus stores
 * a server root URL, and a ServerXmlRequest is queued for the edition XML. onHavingData builds one
 * PageData per page, reapplies saved checks, fills the list, marks cached pages and asks the
 * regional API to pre-check one page. If the XML is missing or no page is cached, isCacheNotExist
 * switches to true once and the URL and request are rebuilt on the standard-quality path.
 * moveToViewer passes checked or cached pages to the viewer intent.
 */
package com.ralrorel.app.activity;

import app.ui.list.PageListAdapter;
import api.ApiException;
import api.LoadError;
import file.cache.CacheStore;
import app.config.ScreenConfig;
import date.DateUtil;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;
import app.download.ServerXmlRequest;
import header.HeaderClickListener;
import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.IntentFactory;
import app.db.LoginAutoListener;
import listener.CheckedCountListener;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;
import app.loader.ShimenLoader;
import app.model.EditionSummary;
import app.model.PageSummary;
import app.util.PathBuilder;
import prefs.PrefsStore;
import app.section.SectionRef;
import text.StringBuilderUtil;
import app.ui.ContentLoader;
import app.ui.DownloadHistory;
import app.ui.DownloadListener;
import app.ui.ViewerSettings;
import app.ui.WorkerPool;
import app.ui.TaskQueue;
import app.auth.ViewUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.data.models.PageData;
import com.ralrorel.app.data.pojo.ShimenRegional;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.view.GlobalHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Receives the edition XML result through DownloadListener and alert dialog answers through
 * ButtonClickListener.
 */
public class SelectAreaActivity extends BaseActivity implements DownloadListener, ButtonClickListener {

    /**
     * Bundle Key
     */
    private static final String BUNDLE_KEY_PAGE_DATA = "PageData";
    /**
     * These state keys are read back in onRestoreInstanceState, where saved checks are used only
     * if the saved date equals the current one.
     */
    private static final String BUNDLE_KEY_SELECTED_DATE = "SelectedDate";

    /**
     * These intent extra keys are shared by the static startActivity launcher, which writes them,
     * and onCreate, which reads them.
     */
    private static final String ARG_MEDIA_ID = "mediaId";
    private static final String ARG_SELECTED_DATE = "selectedDate";
    private static final String ARG_SELECTED_DATE_FORMAT = "selectedDateFormat";
    private static final String ARG_START_FROM_URL_SCHEME = "startFromUrlScheme";

    private GlobalHeader mHeader;

    private String mMediaId;
    private String mSelectedDate;
    private String mSelectedDateFormat;

    /**
     * The handler is bound to the thread that constructs the activity, which is the main thread.
     * onHavingData relies on this to move work onto the UI thread.
     */
    private Handler mHandler  = new Handler();
    private ListView mListView;
    private PageListAdapter mAdapter;
    private EditionSummary mProductIDXMLData;
    private ArrayList<PageData> mPageDataList;
    /**
     * Checks saved before a recreate are held here until the page list arrives, so onHavingData
     * can copy them onto the new PageData objects.
     */
    private ArrayList<PageData> mRestoredPageDataList;
    /**
     * Shared singleton: moveToViewer sets items for media S02, and onDestroy clears them.
     */
    private ScreenConfig appConfig = ScreenConfig.instance;

    /**
     * While false, URLs follow the quality settings; once true, the standard no-cache URL is used.
     * It is set true at most once, so a failed or empty result triggers only one refetch.
     */
    private boolean isCacheNotExist = false;
    /**
     * Alternates so that the first auth error starts an auto login and the next one logs out.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    private boolean isStartFromUrlScheme = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_area_activity);


        Context appContext = this.getApplicationContext();
        // PrefsStore.prefs must be assigned before settingStatus writes ServerRootURL and before
        // checkCache reads it.
        WorkerPool.instance.start();
        ViewerSettings.PREFS_NAME = appContext.getString(R.string.usercode_prefs);
        PrefsStore.prefs = appContext.getSharedPreferences(ViewerSettings.PREFS_NAME, 0);
        ContentLoader.DEFAULT.init(appContext);
        DownloadHistory.load();

        /*
         * get extra data
         */
        mMediaId = getIntent().getStringExtra(ARG_MEDIA_ID);
        mSelectedDate = getIntent().getStringExtra(ARG_SELECTED_DATE);
        mSelectedDateFormat = getIntent().getStringExtra(ARG_SELECTED_DATE_FORMAT);
        isStartFromUrlScheme = getIntent().getBooleanExtra(ARG_START_FROM_URL_SCHEME, false);

        /*
         * assign view
         */
        mListView = findViewById(R.id.list_area_name);
        // Passing false leaves the header's third icon visible and enabled.
        assignGlobalHeader(false);

        assignCheckSelectButtons();

        // settingStatus stores ServerRootURL, which checkCache later joins with each page's
        // xmlLocation to build cache keys.
        settingStatus();
        /*
         * ダウンロードを開始する
         */
        startDownloadProductID();
        // The download button starts disabled and half transparent until a page is checked.
        setButtonStatus(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After returning from the viewer, pages downloaded there are marked cached.
        // checkCacheBack only ever sets isCached to true and never triggers a refetch.
        checkCacheBack();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appConfig.items.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_KEY_SELECTED_DATE, mSelectedDate);
        // If the edition XML has not arrived yet, mPageDataList is null and null is saved.
        outState.putSerializable(BUNDLE_KEY_PAGE_DATA, mPageDataList);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String selectedDate = savedInstanceState.getString(BUNDLE_KEY_SELECTED_DATE);
        // If the page list already exists, saved checks are copied now; otherwise onHavingData
        // applies mRestoredPageDataList later. Pages are matched by menID, and with duplicate IDs
        // the last matching saved entry wins.
        if (mSelectedDate.equals(selectedDate)) {
            ArrayList<PageData> pageData = (ArrayList<PageData>) savedInstanceState.getSerializable(BUNDLE_KEY_PAGE_DATA);
            mRestoredPageDataList = pageData;
            if (mPageDataList != null) {
                for (PageData pageData1 : mPageDataList) {
                    for (PageData pageData2 : pageData) {
                        if (pageData1.menID.equals(pageData2.menID)) {
                            pageData1.isChecked = pageData2.isChecked;
                        }
                    }
                }
            }
        }
    }

    /**
     * 人面指定API発行
     */
    private void getShimenRegional() {
        // Only rank-104 or premium users get the regional pre-selection; for everyone else the
        // list stays as built.
        if ((!UserRank.isRank104()) && (!UserRank.isPremiumRank())) return;
        // restartLoader with ID 11 drops any earlier loader for that ID, so each call sends a
        // fresh request, including the retry after auto login.
        getLoaderManager().restartLoader(11, null, new ResultLoaderCallbacks<ShimenRegional>() {

            @Override
            public ResultLoader onCreate(int loaderId, Bundle args){
                String formatDate = DateUtil.convertFormat(mSelectedDate, mSelectedDateFormat, "yyyyMMdd");
                return new ShimenLoader(getApplicationContext(), formatDate);
            }

            @Override
            public void onComplete(ShimenRegional data) {
                // Checks the first page whose menID equals the response's parent men name, and
                // only when the request date in the response equals the selected date in yyyyMMdd
                // form; break stops at that first match. The adapter is refreshed even when data
                // is null.
                if (data != null) {
                    // select item change
                    String selectedDay = com.ralrorel.app.PlaybackState.lastQuery;
                    for (int i = 0; i < mPageDataList.size(); ++i) {
                        String requestDate = DateUtil.convertFormat(mSelectedDate, mSelectedDateFormat, "yyyyMMdd");
                        PageData itemData = mPageDataList.get(i);
                        boolean matchedPrefecture = itemData.menID.equals(data.getBody().getResponseInfo().getMen().getParentMenName());
                        if (matchedPrefecture && requestDate.equals(data.getBody().getRequestInfo().getDate())) {
                            mPageDataList.get(i).isChecked = true;
                            selectedDay = com.ralrorel.app.PlaybackState.lastQuery;
                            break;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                // Errors that are not ApiException leave apiException null, so they take the alert
                // branch below.
                ApiException apiException = e instanceof ApiException ? (ApiException) e : null;
                if (e != null) {
                    if (apiException != null && apiException.isAuthError()) {
                        // On the first auth error, auto login runs, and on success it calls
                        // getShimenRegional again. If the retry also fails with an auth error, the
                        // flag resets and the user is logged out.
                        if (!isAutoLoginAfterApiExecuted) {
                            isAutoLoginAfterApiExecuted = true;
                            doAutoLogin();
                        } else {
                            isAutoLoginAfterApiExecuted = false;
                            ActivityHelper mActiveHelp = getActivityHelper();
                            mActiveHelp.logout(getApplicationContext());
                        }
                    } else {
                        // LoadError supplies its own message; any other exception falls back to
                        // getMessage.
                        String message = (e instanceof LoadError) ? ((LoadError) e).getErrorMessage() : e.getMessage();

                        ActivityHelper mActiveHelp = getActivityHelper();
                        mActiveHelp.showSingleButtonAlert(AlertType.ERROR, message);
                    }
                }
            }

            @Override
            public void onReset(ResultLoader loader) {

            }
        });
    }

    /**
     * The date is converted to yyyyMMdd for the request. This activity is the listener, so the
     * result arrives in onHavingData. The request is queued on the shared TaskQueue with the value
     * 100.
     */
    public void startDownloadProductID() {
        String formatDate = DateUtil.convertFormat(mSelectedDate, mSelectedDateFormat, "yyyyMMdd");
        ServerXmlRequest serverXmlRequest = new ServerXmlRequest(formatDate);
        serverXmlRequest.keepOnError = true;
        serverXmlRequest.addListener(this);
        TaskQueue.instance.add(serverXmlRequest, 100);
    }

    private void assignCheckSelectButtons() {
        View contentView = getActivityHelper().getContentView();
        ViewUtil.findViewAndSetClick(contentView, R.id.button_check_all, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter != null) {
                    PageListAdapter pageListAdapter = mAdapter;
                    // Marks every page in the adapter checked and enables the download button
                    // directly, without waiting for the checked-count callback.
                    for (Iterator iterator = pageListAdapter.pages.iterator(); iterator.hasNext(); ) {
                        PageData pageData = (PageData) iterator.next();
                        pageData.isChecked = true;
                    }

                    pageListAdapter.notifyDataSetChanged();
                    setButtonStatus(true);
                }
            }

        });
        ViewUtil.findViewAndSetClick(contentView, R.id.button_uncheck_all, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapter != null) {
                    PageListAdapter pageListAdapter = mAdapter;
                    for (Iterator iterator = pageListAdapter.pages.iterator(); iterator.hasNext(); ) {
                        PageData pageData = (PageData) iterator.next();
                        pageData.isChecked = false;
                    }

                    pageListAdapter.notifyDataSetChanged();
                    setButtonStatus(false);
                }
            }
        });
        ViewUtil.findViewAndSetClick(contentView, R.id.button_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToViewer(mMediaId, mSelectedDate, mSelectedDateFormat);
            }
        });
    }

    private void moveToViewer(String mediaId, String selectedDate, String selectedDateFormat) {
        // Launches from a URL scheme pass the real date format to isDateBlocked; other launches
        // pass null.
        if (isStartFromUrlScheme) {
            ScreenConfig.hasCustomTheme = PrefUtil.isDateBlocked(selectedDate, selectedDateFormat);
        } else {
            ScreenConfig.hasCustomTheme = PrefUtil.isDateBlocked(selectedDate, null);
        }

        // The course ID is the media ID followed by the yyyyMMdd date; for example, S02 plus an
        // eight-digit date gives S02 and then those eight digits.
        PrefsStore.setCourseId(ScreenConfig.instance.selectedCourseId = StringBuilderUtil.create(mediaId).append(DateUtil.convertFormat(selectedDate, selectedDateFormat, "yyyyMMdd")).toString());
        String contentUrl;
        // Chooses the URL variant the same way settingStatus does, so the viewer gets the URL
        // whose root was stored.
        if (!isCacheNotExist) {
            contentUrl = createContentUrl(mediaId, DateUtil.convertFormat(selectedDate, selectedDateFormat, "yyyyMMdd"));
        } else {

            contentUrl = createContentUrlNotExistCache(mediaId, DateUtil.convertFormat(selectedDate, selectedDateFormat, "yyyyMMdd"));
        }

        // create intent
        Intent intent = IntentFactory.getInstance(getApplicationContext()).createCustomIntent(mediaId, selectedDate, selectedDateFormat);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.CONTENT_URL", contentUrl);

        // set selected id
        PageListAdapter pageListAdapter = mAdapter;
        ArrayList arrayList = new ArrayList<PageData>();
        ScreenConfig.downloadQueue.clear();
        // downloadQueue holds 1-based positions of pages that are checked or already cached. For
        // example, selected indexes 0 and 2 give 1 and 3. Cached pages are included even when
        // unchecked.
        for (int i = 0; i < pageListAdapter.pages.size(); ++i) {
            PageData pageData = (PageData) pageListAdapter.pages.get(i);
            if (pageData.isChecked || pageData.isCached) {
                arrayList.add(pageData);
                ScreenConfig.downloadQueue.add(i + 1);
            }
        }
        // Only media S02 receives the selected page list as an extra and a SectionRef per selected
        // menID in appConfig.items; the cached and checked values read here are not stored in the
        // refs.
        if (mMediaId.equals("S02")) {
            intent.putExtra("INTENT_EXTRA_S02_PAGES", arrayList);
            ArrayList<SectionRef> sdates = new ArrayList<SectionRef>();
            for (int i = 0; i < arrayList.size(); ++i) {
                SectionRef ref = new SectionRef();
                ref.menId = ((PageData) arrayList.get(i)).menID;
                boolean cached = ((PageData) arrayList.get(i)).isCached;
                boolean checked = ((PageData) arrayList.get(i)).isChecked;
                sdates.add(ref);
            }
            appConfig.items = sdates;
        }
        startActivity(intent);
    }

    private void assignGlobalHeader(boolean flag) {
        // The header title uses the pattern M月d日付, built from the selected date.
        String formatHeader = DateUtil.convertFormat(mSelectedDate, mSelectedDateFormat, "M月d日付");
        ActivityHelper activityHelper = getActivityHelper();
        HeaderClickListener headerClickListener = new HeaderClickListener() {
            @Override
            public void onClickLeft() {
                finish();
            }

            @Override
            public void onClickRight() {

            }
        };
        Activity activity = activityHelper.getActivity();
        GlobalHeader globalHeader = null;
        if (activity != null) {
            // The header is looked up by the ID button_back and cast to GlobalHeader; mHeader
            // stays null when the activity or view is missing.
            GlobalHeader foundHeader = (GlobalHeader) activity.findViewById(R.id.button_back);
            if (foundHeader != null) {
                foundHeader.titleView.setText(formatHeader);
                foundHeader.listener = headerClickListener;
                globalHeader = foundHeader;
            }
        }
        mHeader = globalHeader;
        // true hides and disables the third icon, and false shows and enables it; both branches
        // set the same settings image.
        if (flag) {
            mHeader.thirdIcon.setVisibility(View.INVISIBLE);
            mHeader.thirdIcon.setEnabled(false);
            mHeader.thirdIcon.setImageResource(R.drawable.icon_setting);
        } else {
            mHeader.thirdIcon.setVisibility(View.VISIBLE);
            mHeader.thirdIcon.setEnabled(true);
            mHeader.thirdIcon.setImageResource(R.drawable.icon_setting);
        }
    }

    /**
     * Takes the file name between the last slash and .xml from the content URL, stores it in
     * ScreenConfig.deviceId, and stores everything before that name as ServerRootURL. For a URL
     * ending in /abc.xml, deviceId is abc and the root ends with the slash before abc.xml.
     */
    private void settingStatus() {
        String formatDate = DateUtil.convertFormat(mSelectedDate, mSelectedDateFormat, "yyyyMMdd");
        String createUrl = null;
        if (isCacheNotExist) {
            createUrl = createContentUrlNotExistCache(mMediaId, DateUtil.convertFormat(mSelectedDate, mSelectedDateFormat, "yyyyMMdd"));
        } else {
            createUrl = createContentUrl(mMediaId, DateUtil.convertFormat(mSelectedDate, mSelectedDateFormat, "yyyyMMdd"));
        }
        if (createUrl != null) {
            int firstIndex = createUrl.lastIndexOf("/") + 1;
            int lastIndex = createUrl.lastIndexOf(".xml");
            // Without .xml in the URL, lastIndex is -1 and formatDate keeps the converted selected
            // date.
            if (!(firstIndex == -1 || lastIndex == -1)) {
                formatDate = createUrl.substring(firstIndex, lastIndex);
            }
            if (formatDate != null) {
                ScreenConfig.deviceId = formatDate;
                // indexOf finds the first occurrence of deviceId plus .xml, and the root is cut
                // there.
                String baseUrl = createUrl.substring(0, createUrl.indexOf(ScreenConfig.deviceId.concat(".xml")));
                PrefsStore.putString("ServerRootURL", baseUrl);
            }
        }
    }

    /**
     * Builds the base URL, an optional hd segment, the media ID and date via PathBuilder, then a
     * final separator and the date with .xml. It records the quality used under
     * PREF_KEY_SHIMEN_QUALITY_DATA_SEIKYO, 1 for standard and 2 for HD.
     */
    private String createContentUrl(String mediaId, String formatDate) {
        // check date request is after enable date
        boolean afterEnableDate = com.ralrorel.app.util.ServerInfoUtils.isBeforeEnableDate(mediaId, formatDate, "yyyyMMdd");
        StringBuilder sb = new StringBuilder();
        sb.append(com.ralrorel.app.AppConfig.shimenAppBaseUrl);

        // get user quality setting
        int qualitySetting = PrefUtil.getInt(1, "SETTING_SHIMEN_QUALITY");
        // Global setting 2 adds hd only when isBeforeEnableDate returns true. Setting 1 defers to
        // the per-file value stored under mediaId/date. Any other value adds no segment and
        // records nothing.
        if (qualitySetting != 1) {
            if (qualitySetting == 2) {
                // user setting HD
                if (!afterEnableDate) {
                    // get Standard quality
                    PrefUtil.putInt(1, "PREF_KEY_SHIMEN_QUALITY_DATA_SEIKYO");

                } else {
                    // get HD quality
                    sb.append(File.separator);
                    sb.append("hd");
                    PrefUtil.putInt(2, "PREF_KEY_SHIMEN_QUALITY_DATA_SEIKYO");

                }
            }
        } else if (PrefUtil.getInt(1, mediaId + "/" + formatDate) == 2) {
            // quality selected for this file is HD
            sb.append(File.separator);
            // The per-file key is the media ID and the yyyyMMdd date joined by a slash; a stored 2
            // selects HD.
            sb.append("hd");
            PrefUtil.putInt(2, "PREF_KEY_SHIMEN_QUALITY_DATA_SEIKYO");
        } else {
            // get standard quality
            PrefUtil.putInt(1, "PREF_KEY_SHIMEN_QUALITY_DATA_SEIKYO");
        }
        String separator = File.separator;
        // File.separator is / on Android, so the result is a valid URL path.
        PathBuilder.appendFour(sb, separator, mediaId, separator, formatDate);
        return sb.append(separator).append(formatDate).append(".xml").toString();
    }

    /**
     * Always builds the standard-quality URL with no hd segment and records quality 1, whatever
     * the user setting.
     */
    private String createContentUrlNotExistCache(String mediaId, String formatDate) {
        com.ralrorel.app.util.ServerInfoUtils.isBeforeEnableDate(mediaId, formatDate, "yyyyMMdd");

        StringBuilder sb = new StringBuilder();
        sb.append(com.ralrorel.app.AppConfig.shimenAppBaseUrl);

        PrefUtil.putInt(1, "PREF_KEY_SHIMEN_QUALITY_DATA_SEIKYO");


        String separator = File.separator;
        PathBuilder.appendFour(sb, separator, mediaId, separator, formatDate);
        return sb.append(separator).append(formatDate).append(".xml").toString();
    }

    /**
     * Static launcher that packs the four extras read in onCreate.
     */
    public static void startActivity(Context context, String mediaId, String selectedDate,
                                     String selectedDateFormat, boolean startFromUrlScheme) {
        Intent intent = new Intent(context, SelectAreaActivity.class);
        intent.putExtra(ARG_MEDIA_ID, mediaId);
        intent.putExtra(ARG_SELECTED_DATE, selectedDate);
        intent.putExtra(ARG_SELECTED_DATE_FORMAT, selectedDateFormat);
        intent.putExtra(ARG_START_FROM_URL_SCHEME, startFromUrlScheme);
        context.startActivity(intent);
    }

    /**
     * Download errors do nothing here.
     */
    @Override
    public void onException(Exception e) {
    }

    /**
     * ダウンロードが完了した時に呼び出されるメソッド
     */
    @Override
    public void onHavingData(Object data) {
        // The download may finish on a worker thread; the call re-posts itself to the main-thread
        // handler and returns, so the rest runs only on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> onHavingData(data));
            return;
        }
        if (data != null) {
            // have serverXml
            mProductIDXMLData = (EditionSummary) data;
            String formatDate = DateUtil.convertFormat(mSelectedDate, mSelectedDateFormat, "yyyyMMdd");
            String baseUrl = PrefsStore.prefs.getString("ServerRootURL", "");
            // One PageData per page, in the same order, so index i matches between
            // mProductIDXMLData.pages and mPageDataList; checkCache relies on this alignment.
            mPageDataList = new ArrayList<PageData>();
            for (int i = 0; i < mProductIDXMLData.pages.size(); ++i) {
                PageSummary pageSummary = (PageSummary) mProductIDXMLData.pages.get(i);
                PageData pageData = new PageData();
                pageData.menID = pageSummary.menId;
                mPageDataList.add(pageData);
            }
            // Reapplies checks saved before a recreate and enables the download button if any page
            // is checked.
            if (mRestoredPageDataList != null) {
                for (PageData pageData1 : mPageDataList) {
                    for (PageData pageData2 : mRestoredPageDataList) {
                        if (pageData1.menID.equals(pageData2.menID)) {
                            pageData1.isChecked = pageData2.isChecked;
                            if (pageData1.isChecked) {
                                setButtonStatus(true);
                            }
                        }
                    }
                }
            }
            // The adapter is created in a posted runnable, after this call returns, so it shares
            // the PageData objects that checkCache marks first.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter = new PageListAdapter(SelectAreaActivity.this, mProductIDXMLData.pages, mPageDataList, new CheckedCountListener() {
                        @Override
                        public void onCheckedCount(int count) {
                            if (count > 0) {
                                setButtonStatus(true);
                            } else {
                                setButtonStatus(false);
                            }
                        }
                    });
                    int count = mPageDataList.size();
                    if (mListView != null && mListView.getVisibility() == View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                    }
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            });
            // check cache and calling api 人面地域指定
            checkCache();
            // on the main thread, after the adapter has been set
            mHandler.post(this::getShimenRegional);

        } else {
            // no serverXml
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListView != null && mListView.getVisibility() == View.VISIBLE) {
                        mListView.setVisibility(View.GONE);
                    }
                }
            });
            // With no edition XML, the list is hidden. The first time, the activity switches to
            // the no-cache URL and downloads again; if that also fails, the list stays hidden.
            if (!isCacheNotExist) {
                isCacheNotExist = true;
                settingStatus();
                startDownloadProductID();
            }
        }
    }

    /**
     * Marks a page cached when CacheStore holds the date and ServerRootURL plus the page's
     * xmlLocation. If no page is cached, or either list is empty, it switches once to the no-cache
     * path and refetches. The local isCacheNotExist shadows the field, which is read through this.
     */
    private void checkCache() {
        if (mPageDataList != null) {
            boolean isCacheNotExist = true;
            String formatDate = DateUtil.convertFormat(mSelectedDate, mSelectedDateFormat, "yyyyMMdd");
            String baseUrl = PrefsStore.prefs.getString("ServerRootURL", "");
            CacheStore instance = CacheStore.instance;
            for (int i = 0; i < mProductIDXMLData.pages.size(); ++i) {
                PageSummary pageData = (PageSummary) mProductIDXMLData.pages.get(i);
                if (CacheStore.isCached(formatDate, StringBuilderUtil.create(baseUrl).append(pageData.xmlLocation).toString())) {
                    mPageDataList.get(i).isCached = true;
                    isCacheNotExist = false;
                }
            }
            if ((isCacheNotExist || mProductIDXMLData.pages.size() == 0 || mPageDataList.size() == 0) && !this.isCacheNotExist) {
                this.isCacheNotExist = true;
                settingStatus();
                startDownloadProductID();
            }
        }
    }

    /**
     * Same cache check as checkCache, but it only sets flags and never falls back or refetches.
     */
    private void checkCacheBack() {
        if (mPageDataList != null) {
            String formatDate = DateUtil.convertFormat(mSelectedDate, mSelectedDateFormat, "yyyyMMdd");
            String baseUrl = PrefsStore.prefs.getString("ServerRootURL", "");
            CacheStore instance = CacheStore.instance;
            for (int i = 0; i < mProductIDXMLData.pages.size(); ++i) {
                PageSummary pageData = (PageSummary) mProductIDXMLData.pages.get(i);
                if (CacheStore.isCached(formatDate, StringBuilderUtil.create(baseUrl).append(pageData.xmlLocation).toString())) {
                    mPageDataList.get(i).isCached = true;
                }
            }
        }
    }

    /**
     * Only OK on ALERT_MOVE_TO_LOGIN acts: it clears prefs, turns off auto login for the next
     * start, and opens LoginActivity in a new, cleared task.
     */
    @Override
    public void onButtonClick(AlertType alertType, boolean isOk) {
        if (isOk && alertType == AlertType.ALERT_MOVE_TO_LOGIN) {
            // move to login
            PrefUtil.clear();
            PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * 自動ログインを実施
     */
    private void doAutoLogin() {
        // Logs out if auto login fails, or if it succeeds but no value is stored under the host
        // key. Otherwise it retries the regional request while isAutoLoginAfterApiExecuted stays
        // true, so another auth error logs out.
        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(getApplicationContext(), getLoaderManager(), new LoginAutoListener() {
            @Override
            public void onLoginAutoFailed(Exception e) {
                ActivityHelper mActiveHelp = new ActivityHelper(SelectAreaActivity.this);
                mActiveHelp.logout(getApplicationContext());
            }

            @Override
            public void onLoginAutoSuccess() {

                if (TextUtils.isEmpty(PrefUtil.getString(com.ralrorel.app.AppConfig.host, null))) {
                    ActivityHelper mActiveHelp = new ActivityHelper(SelectAreaActivity.this);
                    mActiveHelp.logout(getApplicationContext());
                    return;
                } else {
                    getShimenRegional();
                }
            }
        });
    }

    /**
     * Enabled shows the button at full opacity; disabled shows it at half opacity.
     */
    private void setButtonStatus(boolean isChecked) {
        ImageButton imageButton = findViewById(R.id.button_download);
        imageButton.setEnabled(isChecked);
        if (isChecked) {
            imageButton.setAlpha(1f);
        } else {
            imageButton.setAlpha(0.5f);
        }
    }
}
