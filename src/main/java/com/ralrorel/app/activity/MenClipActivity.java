/*
 * Shows newspaper pages for one or two media IDs on a publish date, and can print the page on
 * screen. onCreate reads the intent in initData and queues an XmlSyncTask for the first media ID.
 * The results arrive in onHavingData, which collects the matching sections into the shared
 * ScreenConfig.items list and then calls showDxView to attach a ViewerFragment. With two media
 * IDs, onHavingData first chains a second download through MODE, then points the shared course,
 * language and ServerRootURL back at the first ID before showing the viewer. Much of the state
 * lives in static fields of ScreenConfig, PrefsStore and ViewerFragment, so onDestroy resets the
 * ones this screen changed.
 */
package com.ralrorel.app.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.PathBuilder;
import app.auth.ViewUtil;
import prefs.PrefsStore;
import androidx.print.PrintHelper;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;
import app.config.ScreenConfig;
import app.download.CacheTrimmer;
import app.download.XmlSyncTask;
import app.ui.ContentLoader;
import app.ui.DownloadHistory;
import app.ui.DownloadListener;
import app.ui.ViewerSettings;
import app.ui.TaskQueue;
import app.ui.WorkerPool;
import app.viewer.ViewerFragment;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.ServerInfoUtils;
import date.DateUtil;
import jp.belralin.dxviewer.views.DoublePageView;
import jp.belralin.dxviewer.views.FooterMenuListener;
import jp.belralin.dxviewer.views.ViewerView;
import request.RequestInfo;
import callback.ArticleListener;
import app.callback.ErrorListener;
import app.listener.FunctionListener;
import callbacks.HighlightCallbacks;
import callback.HighlightListener;
import callback.LimitListener;
import callback.LongTapCallbacks;
import callback.NoticeListener;
import app.listener.ThumbnailListener;
import app.listener.ViewModeListener;
import callback.ZoomListener;
import app.model.ArticleListResult;
import app.model.PageSize;
import app.section.SectionRef;
import app.viewer.MenuListener;

/**
 * Implements many viewer listener interfaces because showDxView registers this activity for every
 * listener slot on the ViewerFragment. The callbacks that act are onHavingData, getTitle and
 * noticeMenuStateCb.
 */
public class MenClipActivity extends BaseActivity implements MenuListener, HighlightCallbacks, NoticeListener, HighlightListener,
        ThumbnailListener, LimitListener, LongTapCallbacks,
        FunctionListener, ZoomListener, FooterMenuListener, ArticleListener, ErrorListener, ViewModeListener, View.OnClickListener,
        ButtonClickListener, DownloadListener {

    /**
     * The shared ScreenConfig singleton. Its items list is cleared in initData and onDestroy and
     * filled in onHavingData.
     */
    private ScreenConfig appConfig;
    private ViewerView viewer;
    private ImageButton imbBack;
    private ImageButton imbHelp;
    private LinearLayout lnPrint;
    private LinearLayout ln_title_portrait;
    private TextView txt_edition_name_portrait;
    private TextView txt_section_name_portrait;
    private LinearLayout ln_title_landscape;
    private TextView txt_edition_name_landscape;
    private TextView txt_section_page_left;
    private TextView txt_section_page_right;
    private ViewerFragment mDxViewer;
    private String editionID;
    private ArrayList<PageSize> pages;
    /**
     * These length-2 arrays are replaced by the split results in initData, so their real length
     * follows the number of commas in the intent extras. A mediaID length of exactly 2 selects the
     * two-download path.
     */
    private String[] menName = new String[2];
    private String[] menID = new String[2];
    private String[] mediaID = new String[2];
    private String PUBLISH_DATE;
    private String urlRoot;
    /**
     * Set to 1 while the first media ID downloads and to 2 for the second. onHavingData reads it
     * to tell the two results apart.
     */
    private int MODE = 0;
    /**
     * Holds the most recently queued task so onDestroy can cancel it.
     */
    private XmlSyncTask syncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.men_clip_layout);

        appConfig = ScreenConfig.instance;
        // Views must be looked up before assignListen attaches handlers to them. initData then
        // starts the download, whose callback later needs those views.
        assignView();
        assignListen();

        initData();

        // The ViewerView is built on the application context, and mActivity gives it a reference
        // back to this activity.
        viewer = new ViewerView(getApplicationContext());
        viewer.mActivity = this;
    }

    private void assignView() {
        imbBack = findViewById(R.id.imb_back_men_clip);
        imbHelp = findViewById(R.id.imb_help_men_clip);
        lnPrint = findViewById(R.id.ln_print_men_clip);
        ln_title_portrait = findViewById(R.id.ln_title_portrait_mode);
        txt_edition_name_portrait = findViewById(R.id.txt_edition_name_portrait_mode);
        txt_section_name_portrait = findViewById(R.id.txt_section_name_portrait_mode);
        ln_title_landscape = findViewById(R.id.ln_title_landscape_mode);
        txt_edition_name_landscape = findViewById(R.id.txt_edition_name_landscape_mode);
        txt_section_page_left = findViewById(R.id.txt_section_page_left_landscape_mode);
        txt_section_page_right = findViewById(R.id.txt_section_page_right_landscape_mode);
    }

    private void assignListen() {
        imbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenClipActivity.this.finish();
            }
        });

        imbHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Printing needs mDxViewer, which exists only after showDxView has run, so a tap before
        // the data arrives does nothing.
        lnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDxViewer != null) {
                    Bitmap bitmap = null;
                    List<Bitmap> bitmaps = null;
                    // On a single page, the current page's index selects its entry in mPages. Its
                    // tiles[2] array is stitched into one bitmap as a 4x4 grid.
                    if (mDxViewer.viewerView.mIsSinglePage) {
                        int index = mDxViewer.viewerView.mCurrentPage.getIndex();
                        bitmaps = Arrays.asList(mDxViewer.viewerView.mPages[index].tiles[2]);
                        bitmap = combineImagesIntoOne(bitmaps);
                    } else {
                        // In double-page mode the left page is always stitched. The right page is
                        // appended beside it only when the current page isSelected(). If either
                        // half is null, bitmap becomes null and nothing prints.
                        bitmaps = Arrays.asList(((DoublePageView) mDxViewer.viewerView.mCurrentPage).leftPage.tiles[2]);
                        bitmap = combineImagesIntoOne(bitmaps);
                        if (mDxViewer.viewerView.mCurrentPage.isSelected()) {
                            List<Bitmap> rightBitmaps = Arrays.asList(((DoublePageView) mDxViewer.viewerView.mCurrentPage).rightPage.tiles[2]);
                            Bitmap rightBitmap = combineImagesIntoOne(rightBitmaps);
                            if (bitmap != null && rightBitmap != null)
                                bitmap = combineLandscapeImagesIntoOne(bitmap, rightBitmap);
                            else
                                bitmap = null;
                        }
                    }
                    if (bitmap != null) {
                        // SCALE_MODE_FIT scales the whole image to fit the paper without cropping.
                        // The app name is used as the print job name.
                        PrintHelper photoPrinter = new PrintHelper(MenClipActivity.this);
                        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        photoPrinter.printBitmap(getString(R.string.app_name), bitmap);
                    }
                }
            }
        });
    }

    private void initData() {
        // Clears sections left in the shared list, so sections from an earlier screen are not
        // shown again.
        appConfig.items.clear();
        if (!TextUtils.isEmpty(ScreenConfig.deviceId))
            editionID = ScreenConfig.deviceId;

        if (getIntent() != null) {
            // Both extras are comma-separated lists; for example "A,B" yields the two-element
            // array {"A","B"}. ScreenConfig.languageCodes then shares the same mediaID array
            // object.
            menID = getIntent().getStringExtra("STR_MEN_ID").split(",");
            mediaID = getIntent().getStringExtra("STR_MEDIA_ID").split(",");
            PUBLISH_DATE = getIntent().getStringExtra("PUBLISH_DATE");
            ScreenConfig.languageCodes = mediaID;
        }

        // The first URL is always built from mediaID[0]. startDownloadProductIDTwo rebuilds
        // urlRoot for the second ID.
        urlRoot = createClipURL(mediaID[0], PUBLISH_DATE);
        startDownloadProductIDOne();
    }

    /**
     * Prepares the shared configuration for mediaID[0] and queues its XML sync. urlRoot must
     * contain editionID + ".xml", because indexOf returns -1 otherwise and substring then throws.
     * The stored ServerRootURL is everything before that match.
     */
    public void startDownloadProductIDOne() {
        MODE = 1;
        ScreenConfig.currentLanguage = mediaID[0];
        PrefsStore.putString("ServerRootURL", urlRoot.substring(0, urlRoot.indexOf(editionID + ".xml")));
        appConfig.selectedCourseId = mediaID[0] + editionID;
        // Any exception during setup returns before a task is queued, so onHavingData is never
        // called and no viewer appears.
        try {
            Context context = this.getApplicationContext();
            WorkerPool.instance.start();
            PrefsStore.setCourseId(ScreenConfig.instance.selectedCourseId);
            // The assignment inside the argument sets ViewerSettings.PREFS_NAME and opens that
            // preferences file in the same step. Mode 0 is Context.MODE_PRIVATE.
            PrefsStore.prefs = context.getSharedPreferences(ViewerSettings.PREFS_NAME = context.getString(R.string.global_preference_name), 0);
            ContentLoader.DEFAULT.init(context);
            DownloadHistory.load();
        } catch (Exception unused) {
            return;
        }
        // maxMemory() is in bytes. The threshold is 50331648 (48 MiB) on tablets and 33554432 (32
        // MiB) otherwise, so a 64 MiB heap passes on either device.
        ViewUtil.hasEnoughMemory = (ScreenConfig.isTablet ? 50331648L : 33554432L) <= Runtime.getRuntime().maxMemory();
        // The task is kept in syncTask for cancellation, keeps running on errors, and reports back
        // to this activity's onHavingData.
        XmlSyncTask task = syncTask = new XmlSyncTask(editionID);
        task.keepOnError = true;
        task.addListener(this);
        TaskQueue.instance.add(task, 100);
    }

    /**
     * Called from onHavingData when the first result arrives with MODE 1. It repeats the first
     * setup with mediaID[1], so the second result arrives with MODE 2.
     */
    public void startDownloadProductIDTwo() {
        MODE = 2;
        urlRoot = createClipURL(mediaID[1], PUBLISH_DATE);
        ScreenConfig.currentLanguage = mediaID[1];
        PrefsStore.putString("ServerRootURL", urlRoot.substring(0, urlRoot.indexOf(editionID + ".xml")));
        appConfig.selectedCourseId = mediaID[1] + editionID;
        try {
            Context context = this.getApplicationContext();
            WorkerPool.instance.start();
            PrefsStore.setCourseId(ScreenConfig.instance.selectedCourseId);
            PrefsStore.prefs = context.getSharedPreferences(ViewerSettings.PREFS_NAME = context.getString(R.string.global_preference_name), 0);
            ContentLoader.DEFAULT.init(context);
            DownloadHistory.load();
        } catch (Exception unused) {
            return;
        }
        ViewUtil.hasEnoughMemory = (ScreenConfig.isTablet ? 50331648L : 33554432L) <= Runtime.getRuntime().maxMemory();
        XmlSyncTask task = syncTask = new XmlSyncTask(editionID);
        task.keepOnError = true;
        task.addListener(this);
        TaskQueue.instance.add(task, 100);
    }

    /**
     * Builds a URL of the form base[/hd]/mediaId/yyyyMMdd/yyyyMMdd.xml. It returns "" when either
     * argument is empty, and that check runs after the ServerInfoUtils call.
     */
    private String createClipURL(String mediaId, String date) {
        boolean isEnableDateHD = ServerInfoUtils.isBeforeEnableDate(mediaId, date, "yyyy-MM-dd+hh:mm");
        if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(date)) return "";
        String convertDate = DateUtil.convertFormat(date, "yyyy-MM-dd+hh:mm", "yyyyMMdd");
        StringBuilder urlPath = new StringBuilder();
        urlPath.append(AppConfig.shimenAppBaseUrl);
        // The "hd" segment is added only when SETTING_SHIMEN_QUALITY is 2 and ServerInfoUtils
        // reports HD for this media ID and date. The setting defaults to 1 when unset.
        if (PrefUtil.getInt(1, "SETTING_SHIMEN_QUALITY") == 2 && isEnableDateHD) {
            urlPath.append(File.separator).append("hd");
        }
        String separator = File.separator;
        PathBuilder.appendFour(urlPath, separator, mediaId, separator, convertDate);
        urlPath.append(separator).append(convertDate).append(".xml");
        return urlPath.toString();
    }

    /**
     * Configures a new ViewerFragment and swaps it into fragment_men_clip. The header height
     * passed in is half the screen height.
     */
    private void showDxView() {
        int headerHeightDP = ScreenConfig.getScreenHeight() / 2;
        mDxViewer = ViewerFragment.newInstance(null, -1, -1, false, editionID, headerHeightDP, -1);
        mDxViewer.activity = this;
        mDxViewer.showControls = false;
        mDxViewer.isLandscape = true;
        // UNSPECIFIED lets the system pick the orientation, so the viewer can switch between its
        // portrait and landscape titles.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        ViewerFragment.isFirstLaunch = false;
        ViewerFragment.isPaused = true;
        ViewerFragment.usePageSync = true;
        mDxViewer.restoreLastPage = true;

        mDxViewer.visibilityMask = 63;
        CacheTrimmer.maxCacheMb = 1024;

        // Maps EXPANSION_RATE to the minimum zoom: 3→2.0, 2→4.0, 1→6.0, and any other value,
        // including the default -1, gives 1.0. The maximum zoom stays at 8.0.
        float max = 1.0f;
        int expansion = PrefUtil.getInt(-1, "EXPANSION_RATE");
        if (expansion == 3) {
            max = 2.0f;
        } else if (expansion == 2) {
            max = 4.0f;
        } else if (expansion == 1) {
            max = 6.0f;
        }
        mDxViewer.minScale = max;
        mDxViewer.maxScale = 8.0f;

        // Every listener slot points at this activity, which is why it implements so many
        // interfaces.
        mDxViewer.pageIndex = 0;
        mDxViewer.pageListener = this;
        mDxViewer.cacheListener = this;
        mDxViewer.highlightListener = this;
        mDxViewer.layoutListener = this;
        mDxViewer.sideListener = this;
        mDxViewer.functionListener = this;
        mDxViewer.errorListener = this;
        mDxViewer.bookmarkListener = this;
        mDxViewer.indexListener = this;
        mDxViewer.parentListener = this;

        // The static instance lets other code reach this viewer without a reference to the
        // activity.
        ViewerFragment.instance = mDxViewer;
        mDxViewer.secondaryThemeResId = R.string.dx_viewer_label_secondary;
        mDxViewer.themeResId = R.string.dx_viewer_label_primary;
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws once state
        // is saved. That matters because the download callback can arrive after the activity has
        // been backgrounded.
        getFragmentManager().beginTransaction().replace(R.id.fragment_men_clip, mDxViewer).commitAllowingStateLoss();
    }

    @Override
    public void onHavingData(Object result) {
        // Receives each finished XmlSyncTask result, and the result must be an ArticleListResult.
        ArticleListResult data = (ArticleListResult) result;
        ArrayList<PageSize> items = data.pages;
        if (mediaID.length == 2) {
            // Marks the shared configuration offline for the two-ID case. onDestroy resets the
            // flag.
            ScreenConfig.isOffline = true;
            if (MODE == 1) {
                // The second download is queued before this first result is scanned. Every page
                // whose menId equals menID[0] becomes a section, and normalStyle ends up as the
                // last match.
                startDownloadProductIDTwo();
                for (PageSize item : items) {
                    if (menID[0].equals(item.menId)) {
                        SectionRef section = new SectionRef();
                        section.menId = item.menId;
                        appConfig.items.add(section);
                        ScreenConfig.normalStyle = item;
                    }
                }
            } else {
                // The second result is matched against menID[1], and highlightStyle keeps the last
                // matching page.
                for (PageSize item : items) {
                    if (menID[1].equals(item.menId)) {
                        SectionRef section = new SectionRef();
                        section.menId = item.menId;
                        appConfig.items.add(section);
                        ScreenConfig.highlightStyle = item;
                    }
                }
                // Switches the stored root, course and language back to the first ID.
                // String.replace swaps every occurrence, so with mediaID {"A","B"} a stored root
                // "base/B/x/" becomes "base/A/x/".
                String rootURL = urlRoot;
                rootURL = PrefsStore.prefs.getString("ServerRootURL", rootURL);
                rootURL = rootURL.replace(mediaID[1], mediaID[0]);
                appConfig.selectedCourseId = mediaID[0] + editionID;
                ScreenConfig.currentLanguage =  mediaID[0];
                PrefsStore.putString("ServerRootURL", rootURL);
                showDxView();
            }
        } else {
            // With one media ID, sections follow the order of menID, and every page matching an ID
            // adds one entry. A repeated ID in the extra therefore adds its pages twice.
            for (String id : menID) {
                for (PageSize item : items) {
                    if (id.equals(item.menId)) {
                        SectionRef section = new SectionRef();
                        section.menId = item.menId;
                        appConfig.items.add(section);
                    }
                }
            }
            showDxView();
        }

    }

    public ArrayList<RequestInfo> getThumbnails(String sectionId, String articleId, ThumbnailListener listener) {
        return null;
    }

    public void showThumbnailsList(boolean isShow, int page) {

    }

    @Override
    public void getTitle(String sectionName, String pageNumber, String pageNumberFooter, String dateLabel) {
        // Media IDs S06, S07 and SDB use the month-only label pattern "M月号"; all others use month
        // and day, "M月d日付".
        boolean isSunday = false;
        if (mediaID[0].equals("S06") || mediaID[0].equals("S07") || mediaID[0].equals("SDB")) {
            isSunday = true;
        }
        dateLabel = DateUtil.convertFormat(dateLabel, "yyyy-MM-dd+hh:mm",  isSunday ? "M月号" : "M月d日付");
        // A non-empty section name selects the portrait title with date and section name. An empty
        // name selects the landscape title with the left and right page numbers.
        if (!sectionName.equals("")) {
            ln_title_portrait.setVisibility(View.VISIBLE);
            ln_title_landscape.setVisibility(View.GONE);
            txt_edition_name_portrait.setText(dateLabel);
            txt_section_name_portrait.setText(sectionName);
        } else {
            ln_title_portrait.setVisibility(View.GONE);
            ln_title_landscape.setVisibility(View.VISIBLE);
            txt_edition_name_landscape.setText(dateLabel);
            txt_section_page_left.setText(pageNumber);
            txt_section_page_right.setText(pageNumberFooter);
        }
    }

    @Override
    public void onTopPageTap() {

    }

    public void noticeArticleListCb(boolean open) {

    }

    @Override
    public void noticeHighlightCb(String articleId, String startPage, int startY, String endPage, String endY, boolean isDelete) {

    }

    @Override
    public void noticeLongTapArticleCb(String articleId, String pageNumber, String message) {

    }

    @Override
    public void noticeFunctionCb(String functionName, String clickedItem, int duration, boolean fullScreen) {

    }

    @Override
    public void noticePageCb(String articleName, String menuId, int currentPageIndex, String articleId, String articlePage,
                             String articlePageId, String articleTitle, String pageRange,
                             String startPageNumber, Boolean isDoublePage) {

    }

    @Override
    public void noticeMenuStateCb(String menuState, String fullScreen, boolean displayScaleBtn) {
        // The header and footer are shown or hidden together, following displayScaleBtn.
        findViewById(R.id.view_header_men_clip).setVisibility(displayScaleBtn ? View.VISIBLE : View.GONE);
        findViewById(R.id.ln_footer_men_clip).setVisibility(displayScaleBtn ? View.VISIBLE : View.GONE);
    }

    @Override
    public void noticeProgressDownloadCb(String s, String s1, int i, int i1) {

    }

    @Override
    public void enableListBtn() {

    }

    public void disableListBtn() {

    }

    @Override
    public void noticeErrorCb(String s, String s1, String s2) {

    }

    @Override
    public void onException(Exception e) {

    }

    public void setZoom() {

    }

    @Override
    public void callback(String s, String s1, int i, String s2) {

    }

    @Override
    public void onButtonClick(AlertType alertType, boolean b) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a sync that may still be pending so it cannot call back into a destroyed
        // activity. It then clears the shared items and static flags this screen set, so other
        // screens do not inherit them.
        if (syncTask != null) syncTask.cancel();
        appConfig.items.clear();
        ScreenConfig.isOffline = false;
        ViewerFragment.usePageSync = false;
    }

    public void setMaxCacheSize(int i) {

    }

    @Override
    public void onClipPageTap() {

    }

    public void setRichMedia(String s, float v, float v1, int i) {

    }

    public void setRichMedia(String s, String s1, float v, float v1, int i) {

    }

    public void setLimit(int i, LimitListener limitListener) {

    }

    public void noticeViewLimitedCallback(boolean b, String[] strings) {

    }

    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onSearchPageTap() {

    }

    public void onSearchPageTap(boolean b) {

    }

    @Override
    public void showThumbnailView(boolean b) {

    }

    public void setNoticeCallback(FunctionListener functionListener, NoticeListener noticeListener, HighlightCallbacks highlightCallbacks, LongTapCallbacks longTapCallbacks, HighlightListener highlightListener, ErrorListener errorListener, ViewModeListener viewModeListener) {

    }

    public void setHighlight(boolean b) {

    }

    public void setDefault(boolean b) {

    }

    public void setMenClip(boolean b) {

    }

    public void setDefaultFunction(int i) {

    }

    public void setRotation(boolean b) {

    }

    public void setBlink(boolean b) {

    }

    public void setZoom(Float minScale, Float maxScale) {

    }

    public void setBackgroundColorShimen(String s) {

    }

    public void setKeepLastpage(boolean b) {

    }

    public void setSinglePageForRotation() {

    }

    public void showThumbnailProgressBar(boolean b) {

    }

    public void setMessageUpdateRevision(int i) {

    }

    public void setTitleUpdateRevision(int i) {

    }

    /**
     * Draws up to 16 tiles into a canvas four tiles wide and four high, sized from the first tile.
     * Tile i goes to row i / 4 and column i % 4; for example, with 256x256 tiles, i = 5 lands at
     * left 256, top 256 on a 1024x1024 bitmap. It returns null for an empty list or a null first
     * tile. Later null tiles are skipped and leave transparent gaps.
     */
    private Bitmap combineImagesIntoOne(List<Bitmap> bitmapList) {
        if (bitmapList == null || bitmapList.size() <= 0 || bitmapList.get(0) == null) return null;

        // Tiles are laid out in a 4x4 grid, each the size of the first tile
        Bitmap combinedImage = Bitmap.createBitmap(bitmapList.get(0).getWidth() * 4, bitmapList.get(0).getHeight() * 4, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedImage);

        int left = 0;

        for (int i = 0; i < bitmapList.size(); i++) {
            if (bitmapList.get(i) != null) {
                int top = i / 4 * bitmapList.get(i).getHeight();

                left = i % 4 * bitmapList.get(i).getWidth();
                canvas.drawBitmap(bitmapList.get(i), left, top, null);
            }
        }

        return combinedImage;
    }

    /**
     * Places bitmap2 to the right of bitmap1; for example, two 1024-wide images give a 2048-wide
     * result. The height comes from bitmap1, so any taller part of bitmap2 is clipped. Both
     * arguments must be non-null, which the print handler checks before calling.
     */
    private Bitmap combineLandscapeImagesIntoOne(Bitmap bitmap1, Bitmap bitmap2) {
        int totalWidth = bitmap1.getWidth() + bitmap2.getWidth();

        Bitmap combinedBitmap = Bitmap.createBitmap(totalWidth, bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);

        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0, null);

        return combinedBitmap;
    }
}
