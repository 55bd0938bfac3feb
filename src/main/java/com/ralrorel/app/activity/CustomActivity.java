package com.ralrorel.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.models.ItemData;
import com.ralrorel.app.util.PrefUtil;

import java.util.ArrayList;
import java.util.Map;

import app.callback.ErrorListener;
import app.config.ScreenConfig;
import app.model.ArticleArea;
import app.model.NewsResponse;
import app.listener.FunctionListener;
import app.listener.ThumbnailListener;
import app.listener.ViewModeListener;
import app.viewer.MenuListener;
import app.viewer.ViewerFragment;
import jp.belralin.dxviewer.views.ThumnailListView;
import jp.belralin.dxviewer.views.ViewerView;
import callback.ArticleListener;
import callback.LongTapCallbacks;
import callback.NoticeListener;
import callback.ZoomListener;
import callbacks.HighlightCallbacks;
import date.DateUtil;
import prefs.PrefsStore;

/**
 * Shows one edition (MEDIA_ID, PUBLISH_DATE in the SELECT_DATE_FORMAT format) in the viewer: a
 * ViewerFragment for the edition <yyyyMMdd> (the name of its XML) under the paper's folder. The article the user taps on a page opens in the
 * article detail, among the other articles of its page.
 */
public class CustomActivity extends BaseActivity implements MenuListener, HighlightCallbacks, NoticeListener, FunctionListener,
        ZoomListener, ThumbnailListener, ErrorListener, ViewModeListener, LongTapCallbacks, ArticleListener {

    public static CustomActivity instance;

    public static CustomActivity getInstance() {
        return instance;
    }

    // The edition's article list kept for the list screen when it is offline; nothing sets it yet.
    public NewsResponse dataGroupList;

    public NewsResponse getDataGroupList() {
        return dataGroupList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_custom);
        findViewById(R.id.list).setOnClickListener(view -> openListScreen());
        // the thumbnail button: the viewer's page thumbnails (ThumnailListView); the one chosen is shown
        findViewById(R.id.btnTOC).setOnClickListener(view -> startActivity(new Intent(this, ThumnailListView.class)
                .putExtra("STR_MAGAZINE_URL", ViewerFragment.instance.magazineId)));
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String date = DateUtil.convertFormat(intent.getStringExtra("PUBLISH_DATE"), intent.getStringExtra("SELECT_DATE_FORMAT"), "yyyyMMdd");
            // the viewer reads the edition's folder from ServerRootURL and its name from ScreenConfig.deviceId, as
            // MainDxActivity sets them from CONTENT_URL; the paper top's intent names only the paper and the date
            String contentUrl = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.CONTENT_URL");
            if (contentUrl == null) {
                contentUrl = AppConfig.shimenAppBaseUrl + "/" + intent.getStringExtra("MEDIA_ID") + "/" + date + "/" + date + ".xml";
            }
            ScreenConfig.deviceId = contentUrl.substring(contentUrl.lastIndexOf("/") + 1, contentUrl.lastIndexOf(".xml"));
            // the viewer reads the edition's paper from ScreenConfig.currentLanguage, as the paper top sets it
            ScreenConfig.currentLanguage = intent.getStringExtra("MEDIA_ID");
            PrefsStore.putString("ServerRootURL", contentUrl.substring(0, contentUrl.lastIndexOf("/") + 1));
            // the paper's viewer: every page of the edition, and a double tap opens an article (a page clip's viewer,
            // MenClipActivity, sets the other mode for its own)
            ViewerFragment.isFirstLaunch = true;
            ViewerFragment.isPaused = false;
            ViewerFragment.usePageSync = false;
            ViewerFragment fragment = ViewerFragment.newInstance(
                    intent.getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID"), -1,
                    intent.getIntExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", -1), false,
                    ScreenConfig.deviceId, 0,
                    intent.getIntExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", -1));
            fragment.getArguments().putString("jp.belralin.dxviewer.intent.extra.MENID", intent.getStringExtra("jp.belralin.dxviewer.intent.extra.MENID"));
            fragment.highlightListener = this;
            // the viewer tells its host of the download's progress, the page shown, the menu and the article list
            fragment.cacheListener = this;
            fragment.pageListener = this;
            fragment.sideListener = this;
            fragment.indexListener = this;
            fragment.parentListener = this;
            // and of its panels opened or closed, its errors, an article long-tapped and the title shown, as the clip viewer
            fragment.functionListener = this;
            fragment.errorListener = this;
            fragment.layoutListener = this;
            fragment.bookmarkListener = this;
            ViewerFragment.instance = fragment;
            fragment.restoreLastPage = true;
            // the double tap's middle zoom from the ExpansionRate setting (1 large, 2 medium, 3 small), as the clip
            // viewer sets it; unset, it is the medium the setting screen shows
            int expansion = PrefUtil.getInt(2, "EXPANSION_RATE");
            fragment.minScale = expansion == 1 ? 6.0f : expansion == 3 ? 2.0f : 4.0f;
            fragment.maxScale = 8.0f;
            getFragmentManager().beginTransaction().add(R.id.viewer_container, fragment).commit();
        }
    }

    /** The viewer's notice of the article tapped on a page (serviceCode, magazineId, pageNumber, pageTitle, articleId, true),
     * or highlighted where it opens: that one shows no detail unless the intent's viewer_show_article_detail_key asks
     * (the detail screens put false; the paper top's restored article names none); the viewer keeps a tapped one's title. */
    @Override
    public void noticeHighlightCb(String serviceCode, String magazineId, int pageNumber, String pageTitle, String articleId, boolean selected) {
        if (!selected || articleId == null || articleId.length() == 0 || ViewerFragment.instance.viewerView.mArticleTitle == null
                && !getIntent().getBooleanExtra("viewer_show_article_detail_key", false)) {
            return;
        }
        for (Object entry : ScreenConfig.cacheTable.entrySet()) {
            ArrayList articles = (ArrayList) ((Map.Entry) entry).getValue();
            ArrayList<ItemData> items = new ArrayList<>();
            boolean onPage = false;
            for (Object article : articles) {
                ItemData item = new ItemData();
                item.setTopicID(((ArticleArea) article).id);
                item.setPageNumber(String.valueOf(((Map.Entry) entry).getKey()));
                item.setMediaID(getIntent().getStringExtra("MEDIA_ID"));
                items.add(item);
                onPage |= articleId.equals(((ArticleArea) article).id);
            }
            if (onPage) {
                PlaybackState.articleList = items;
                PlaybackState.currentCategoryId = articleId;
                Intent intent = new Intent(this, ListArticleDetailViewPagerActivity.class);
                intent.putExtra("ViewerMediaID", getIntent().getStringExtra("MEDIA_ID"));
                intent.putExtra("ViewerMagazineID", magazineId.substring(magazineId.length() - 8));
                intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", String.valueOf(((Map.Entry) entry).getKey()));
                intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", pageTitle);
                intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", articleId);
                startActivity(intent);
                return;
            }
        }
    }

    @Override
    public void noticeProgressDownloadCb(String mediaId, String editionId, int progress, int size) {
    }

    // the title of the page shown (of the first of two), as the viewer tells it; the list opens at it
    private String pageName;

    /** The viewer's notice of the page(s) shown: one (1: number, title) or two (2: number, title of each). */
    @Override
    public void noticePageCb(String articleName, String menuId, int currentPageIndex, String articleId, String articlePage,
            String articlePageId, String articleTitle, String pageRange, String startPageNumber, Boolean isDoublePage) {
        pageName = currentPageIndex == 1 ? articlePage : articleTitle;
    }

    @Override
    public void noticeMenuStateCb(String menuState, String fullScreen, boolean displayScaleBtn) {
    }

    /** The viewer's notice that the edition's articles came: the list button may open the list. */
    @Override
    public void enableListBtn() {
        findViewById(R.id.list).setEnabled(true);
    }

    /** The list button: the edition's pages with their articles (ListArticleActivity), at the page shown. */
    private void openListScreen() {
        Intent intent = new Intent(this, ListArticleActivity.class);
        intent.putExtra("ViewerMagazineID", DateUtil.convertFormat(getIntent().getStringExtra("PUBLISH_DATE"),
                getIntent().getStringExtra("SELECT_DATE_FORMAT"), "yyyyMMdd"));
        intent.putExtra("STR_MEDIA_ID", getIntent().getStringExtra("MEDIA_ID"));
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PRODUCTIDXML", ViewerFragment.instance.viewerView.mCurrentPageList);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", pageName);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_VIEWER", true);
        // the list finds the page of the row chosen in the viewer's pages, and answers with it (17 article, 18 page)
        PlaybackState.addContIdList = ViewerFragment.instance.viewerView.mCurrentPageList.pages;
        intent.putExtra("IS_TEMP_VIEWER_LIST_REQUIRED", true);
        startActivityForResult(intent, 2);
    }

    /** The list's "view paper": the viewer turns to the page chosen, or to the chosen article's page (PAGE_NUMBER,
     * 1-based), as a bookmark turns it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 2 || resultCode != 17 && resultCode != 18) {
            return;
        }
        ViewerView viewer = ViewerFragment.instance.viewerView;
        int current = viewer.mCurrentPage.getIndex();
        int target = data.getIntExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", 1) - 1;
        if (!viewer.mIsSinglePage) {
            target = viewer.findSpreadIndex(target);
        }
        if (target != current) {
            viewer.moveToPage(target, current < target == viewer.mCurrentPageList.pageDirectionRight ? 1 : 0);
        }
    }

    /** The viewer's notice of a page thumbnail loaded in its thumbnail strip. */
    @Override
    public void callback(String magazineId, String pageId, int index, String path) {
    }

    /** The viewer's notice that its thumbnail strip is shown or hidden. */
    @Override
    public void showThumbnailView(boolean show) {
    }

    /** The viewer's notice that a panel or the thumbnail strip opened or closed. */
    @Override
    public void noticeFunctionCb(String functionName, String clickedItem, int duration, boolean fullScreen) {
    }

    /** The viewer's notice of an error code. */
    @Override
    public void noticeErrorCb(String functionName, String magazineId, String errorCode) {
    }

    @Override
    public void noticeLongTapArticleCb(String articleId, String pageNumber, String message) {
    }

    /** The viewer's notice of the page's title, which its own header shows. */
    @Override
    public void getTitle(String sectionName, String pageNumber, String pageNumberFooter, String dateLabel) {
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
