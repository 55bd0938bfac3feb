package com.ralrorel.app.activity;
import app.download.NetworkMonitor;
import app.download.NewsApiRequest;

import imaging.ImageConfig;
import imaging.Triple;

import app.ui.list.ArticleRecommendAdapter;

import callback.ButtonClickListener;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ApiLoader;
import app.loader.Loader2;
import app.loader.ResultLoaderCallbacks;
import android.app.LoaderManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import app.config.ScreenConfig;
import app.ui.DownloadListener2;
import app.ui.LoadingDialog;
import app.ui.TaskQueue;
import api.ApiException;
import api.ApiException2;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.data.pojo.Signature;
import com.ralrorel.app.util.AnalyticsTracker;
import common.MiscUtils;
import date.DateUtil;
import prefs.PrefsStore;
import strings.StringBuilderUtil;
import view.ViewUtil;
import java.io.File;
import java.util.ArrayList;

import jp.belralin.dxviewer.views.FooterMenuListener;

import model.ApiResponse2;
import model.Article3;
import model.DialogUtil;
import model.ImageGroup;
import model.ImageItem;
import model.PageSize;
import model.ReadCountData;

public class ArticleRecommendDetailActivity extends BaseActivity implements FooterMenuListener, ButtonClickListener {

    private int mRemain = 1;
    public String strMagazineID = null;
    public String articleId = null;

    private String currentMediaId;
    public String menID = null;

    public ArrayList<PageSize> pagesSize = new ArrayList<PageSize>();

    public Article3 mArticle = null;

    private ArticleRecommendAdapter mListDetailThumbnailAdapter = null;

    private ActivityHelper helper;

    private boolean mIsFullImage = false;

    private TextView mNaviTitle;

    private ScrollView scrollView;
    private Runnable goBack;
    private Runnable loadDataIntoView;

    private int currentSettingFontSize;

    private ImageButton imbRuby;

    private LoaderManager mLoaderManager;

    //add for API
    protected LoadingDialog mProgressDialog;
    Handler mHandler = new Handler();

    private NewsApiRequest articleDetailXmlRequest = null;
    private ApiResponse2 groupArticleDetail = null;
    private boolean isAutoLoginAfterApiExecuted = false;
    private boolean isVideo;
    private boolean isShowFullClick;

    public void openDxViewer(String fromTitle, String fromWebArticle, String fromPageNumber) {
        int pageNumber;
        if (fromPageNumber == null) {
            fromPageNumber = "1";
        }

        pageNumber = Integer.parseInt(fromPageNumber);

        if (pageNumber == -1) {
            DialogUtil.showAlert(getApplicationContext(), "", this.getResources().getString(2131886754), null);
            return;
        }

        Intent intent = new Intent(getApplicationContext(),
                CustomActivity.class);

        intent.putExtra("MEDIA_ID", currentMediaId);

        intent.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 2);
        // set magazine and article id
        intent.putExtra("ViewerMagazineID", strMagazineID);
        intent.putExtra("PUBLISH_DATE", strMagazineID);

        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", pageNumber);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.MENID", menID);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", articleId);

        String SELECT_DATE_FORMAT = "yyyy-MM-dd+hh:mm";
        String HISTORY_DATE_FORMAT = "yyyyMMdd";

        intent.putExtra("SELECT_DATE_FORMAT", SELECT_DATE_FORMAT);

        intent.putExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_ARTICLE_LIST", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ScreenConfig config = ScreenConfig.instance;

        intent.putExtra("viewer_size_of_list_page", pagesSize);
        intent.putExtra("viewer_show_article_detail_key", false);

        if(ListArticleActivity.getInstance() != null) {
            ListArticleActivity.getInstance().finish();
        }

        // set course id
        String courseId = currentMediaId + DateUtil.convertFormat(strMagazineID, SELECT_DATE_FORMAT, HISTORY_DATE_FORMAT);
        config.selectedCourseId = courseId;
        PrefsStore.setCourseId(courseId);

        String requestDate = DateUtil.convertFormat(strMagazineID, SELECT_DATE_FORMAT, HISTORY_DATE_FORMAT);
        String CONTENT_URL = createContentUrl(currentMediaId,requestDate);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.CONTENT_URL", CONTENT_URL);
        ScreenConfig.settingsMap.put(currentMediaId + strMagazineID, Integer.valueOf(fromPageNumber));

        boolean callFromLocal = MiscUtils.isLocalPageMode();
        if(callFromLocal) {
            intent.putExtra("CALL_FROM_LOCAL_PAGE", callFromLocal);
            startActivity(intent);
        } else {
            startActivity(intent);
        }

        finish();
    }

    public void setNaviTitle(String period, String mAGenreTitle,
                             String mATitle) {
        if (period == null) return;
        if (period.equals(PlaybackState.period)) {
            if (mNaviTitle.getText().length() == 0) {
                String title = "";
                if (mAGenreTitle != null && mATitle != null) {
                    title = StringBuilderUtil.create(mAGenreTitle).append(getString(2131886795))
                            .append("  ").append(mATitle).toString();
                }
                mNaviTitle.setText(title);
                dispNaviTitle();
            }
        }
    }

    public void setRemain(int remain) {
        this.mRemain = remain;
    }

    private void setFirstThumbnailF3_3(String value) {
    }

    public void setRubyButtonEnable(final Boolean isEnable) {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                imbRuby.setEnabled(isEnable);
            }
        });
    }

    @Override
    public void onTopPageTap() {
    }

    @Override
    public void onSearchPageTap() {
    }

    public void onSearchPageTap(boolean isBackFromViewer) {
        if (isBackFromViewer) {
            sendAction("com.ralrorel.app.action.SEARCH_PAGE_BACK_FROM_VIEWER_ACTION");
            Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 41234);
            if (ViewerActivity.getInstance() != null) {
                ViewerActivity.getInstance().startActivityForResult(intent, 4);
            } else {
                startActivity(intent);
            }
        } else {
            sendAction("com.ralrorel.app.action.SEARCH_PAGE_ACTION");
            Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (ViewerActivity.getInstance() != null) {
                ViewerActivity.getInstance().startActivityForResult(intent, 4);
            } else {
                startActivity(intent);
            }
        }
    }

    public void startPhotoDetailActivity(final int position) {
        final boolean fullScreen = mIsFullImage;
        if (groupArticleDetail == null) {
            getClass().toString();
            return;
        }

        if (groupArticleDetail.body == null) {
            getClass().toString();
            return;
        }

        final ArrayList<Article3> articles = (ArrayList<Article3>) groupArticleDetail.body.third;
        if (articles != null && articles.size() != 0) {

            final Article3 item = articles.size() != 0 ? (articles.get(0)) : null;
            if (item == null) {
                return;
            }

            final String articleKey = item.articleKey;

            final ArrayList<ImageGroup> imageGroupFulls = new ArrayList<ImageGroup>();
            if (getImageGroupList(item).size() > 0) {
                for(ImageGroup group: getImageGroupList(item)) {
                    if(group.linkUrl == null || group.linkUrl.isEmpty()) {
                        ArrayList<ImageItem> lst = group.images;
                        for(ImageItem i:lst) {
                            if(i.type.equals("ORIG")) {
                                imageGroupFulls.add(group);
                            }
                        }
                    }
                }
            } else {
                DialogUtil.showAlert(ArticleRecommendDetailActivity.this,
                        ArticleRecommendDetailActivity.this
                                .getString(2131886769),
                        ArticleRecommendDetailActivity.this
                                .getString(2131886748),
                        null);

                return;
            } // end if

            //check exists ORIG image
            if(position >= imageGroupFulls.size()) {
                getClass().toString();
                return;
            }
            ArrayList<ImageItem> lst = imageGroupFulls.get(position).images;
            String origUrl = "";
            for(int i = 0; i < lst.size(); i++) {
                if("ORIG".equals(lst.get(i).type)) {
                    origUrl = lst.get(i).url;
                }
            }

            /** Check data available for Images **/
            ImageConfig imageConfig = (ImageConfig) Triple.getInstance().first;
            if (imageConfig == null) {
                throw new IllegalStateException("ImageLoader must be init with configuration before using");
            }
            boolean notInMemory = MiscUtils.findCachedImages(origUrl, imageConfig.memoryCache).isEmpty();
            boolean isCached = !notInMemory;
            if (notInMemory) {
                File cacheFile = Triple.getInstance().getDiskCache().get(origUrl);
                if (cacheFile == null || !cacheFile.exists()) {
                    cacheFile = null;
                }
                if (cacheFile != null) {
                    isCached = cacheFile.exists();
                }
            }

            ImageConfig loaderConfig = (ImageConfig) Triple.getInstance().first;
            if (loaderConfig == null) {
                throw new IllegalStateException("ImageLoader must be init with configuration before using");
            }
            loaderConfig.memoryCache.clear();
            if (!NetworkMonitor.isOnline(this)
                    && (!isCached)) {
                DialogUtil.showAlert(this,
                        this.getString(2131886769),
                        this.getString(2131886768), null);
            } else {
                //report to analytics
                AnalyticsTracker.trackFirebaseEvent(this, "\u30b0\u30eb\u30fc\u30d7\u8a73\u7d30\u63b2\u8f09\u753b\u50cf\u8868\u793a", item.mediaId,
                        ViewUtil.reformatDate(item.publishDate, "yyyy-MM-dd+hh:mm"), item.category, item.headline,
                        null, item.pageLabel, item.edition, null);

                final Intent intent = new Intent(this, PhotoDetailActivity.class);

                intent.putExtra("image_group_list", imageGroupFulls);
                intent.putExtra("image_position_group_list", position);
                intent.putExtra("ARTICLE_KEY", articleKey);
                intent.putExtra("show_full", fullScreen);
                startActivity(intent);
            } // end if
        } else {
            getClass().toString();
        } // end if
    }


    public class GroupArticleDetailDataListener implements DownloadListener2 {

        private NewsApiRequest request;
        private boolean isDrawToViewer = false;

        public NewsApiRequest getRequest() {
            return request;
        }

        @Override
        public void onHavingData(Object list) {
            getClass().toString();
            boolean isOffline = request.keepOnError;
            if (list != null) {
                groupArticleDetail = (ApiResponse2) list;

                if (groupArticleDetail.body != null
                        && groupArticleDetail.body.third != null
                        && ((ArrayList<Article3>) groupArticleDetail.body.third).get(0) != null) {
                    isVideo = ArticleRecommendDetailActivity.this.checkIsVideo(
                            ((ArrayList<Article3>) groupArticleDetail.body.third).get(0)).size() > 0;
                }

                if (isSessionError((String) groupArticleDetail.result.first, (String) groupArticleDetail.result.second)) {
                    final String id = articleId;
                    if (isAutoLoginAfterApiExecuted) {
                        //logged out.
                        new ActivityHelper(ArticleRecommendDetailActivity.this).logout(ArticleRecommendDetailActivity.this.getApplicationContext());
                    } else {
                        isAutoLoginAfterApiExecuted = true;
                        doAutoLogin(true);
                    }
                    return;
                }

                if (!((String) groupArticleDetail.result.first).equalsIgnoreCase("OK")) {
                    if (!isShowFullClick) {
                        if (((String) groupArticleDetail.result.third).equalsIgnoreCase("")) {
                            String strMess = ArticleRecommendDetailActivity.this.getResources().getString(2131886797);
                            DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), "", strMess,
                                    goBack);
                        } else {
                            String mess = (String) groupArticleDetail.result.third;
                            DialogUtil.showAlert(ArticleRecommendDetailActivity.this,
                                    ArticleRecommendDetailActivity.this
                                            .getResources().getString(
                                                    2131886750),
                                    mess, goBack);
                        }
                    } else {
                        //show full click
                        if(groupArticleDetail.result.third != null && !((String) groupArticleDetail.result.third).equalsIgnoreCase("")) {
                            DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), ArticleRecommendDetailActivity
                                    .this.getResources().getString(2131886750), (String) groupArticleDetail.result.third, null);
                        } else {
                            DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), "",
                                    ArticleRecommendDetailActivity.this.getResources().getString(2131886797), null);
                        }
                    }
                    return;
                }

                ArrayList<Article3> articles = (ArrayList<Article3>) groupArticleDetail.body.third;
                String date = articles.get(0).publishDate;
                strMagazineID = ViewUtil.reformatDate(date,
                        "yyyy-MM-dd+hh:mm");
                currentMediaId = ((ArrayList<Article3>) groupArticleDetail.body.third).get(0).mediaId;
                if (!request.keepOnError) {
                    updateTimerForLastCallAPI();
                    setRemain(((ReadCountData) groupArticleDetail.body.second).remain);
                }

                PrefsStore.putString("TOKEN_URL", (String) groupArticleDetail.body.first);

                if (isShowFullClick) {
                    int remain = getRemain();

                    int max = getMax(groupArticleDetail);
                    if (max - 1 != remain) {
                        String mess = String.format(ArticleRecommendDetailActivity.this.getString(
                                2131886779), remain);
                        DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), "", mess, null);
                    }
                }

                if (isDrawToViewer) {
                    mHandler.post(loadDataIntoView);
                }

                if (request != null && !request.loadFailed) {

                    /** Start Get current menID **/
                    if (groupArticleDetail == null) {
                        return;
                    }

                    final ArrayList<Article3> articles4 = (ArrayList<Article3>) groupArticleDetail.body.third;
                    if (articles4.size() > 0) {
                        menID = articles4.get(0).menId;
                    }

                    // handle the DB work in the background
                    AsyncHandleDB asyncHandleDB = new AsyncHandleDB(groupArticleDetail);
                    asyncHandleDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    showLoadingDialog(false);
                } // end if
            } else {
                if ((request.errorMessage.equalsIgnoreCase("jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION")) || (request.errorMessage.equalsIgnoreCase("ERR_404"))) {
                    String mess = ArticleRecommendDetailActivity.this.getString(2131886463);
                    DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), ArticleRecommendDetailActivity
                                    .this.getResources().getString(2131886750),
                            mess, goBack);
                    return;
                }

                if (this.request.keepOnError) {
                    DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), "", ArticleRecommendDetailActivity.this.getString(2131886463), goBack);
                } else {
                    PrefsStore.putString("Accept-Cookie", PrefsStore.getString(AppConfig.host, null));
                    String groupUrl = AppConfig.groupUrl + "?groupid=" + articleId;
                    articleDetailXmlRequest = new NewsApiRequest(strMagazineID, groupUrl);
                    articleDetailXmlRequest.cacheOnly = true;
                    articleDetailXmlRequest.keepOnError = true;

                    articleDetailXmlRequest.bundled = true;
                    articleDetailXmlRequest.wrapStream = false;

                    GroupArticleDetailDataListener threadDataListener = new GroupArticleDetailDataListener();
                    threadDataListener.setIsDrawToViewer(true);
                    threadDataListener.setRequest(articleDetailXmlRequest);
                    articleDetailXmlRequest.setListener(threadDataListener);

                    TaskQueue.instance.add(articleDetailXmlRequest, 90);
                } // end if
            }
        }

        @Override
        public void onException(Exception e) {
            getClass().toString();
            if (!isDrawToViewer) {
                dismissProgressDialog();
            }

            DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), "", ArticleRecommendDetailActivity
                    .this.getString(2131886752), goBack);
        }

        public void setIsDrawToViewer(boolean isDraw) {
            isDrawToViewer = isDraw;
        }

        public void setRequest(NewsApiRequest request) {
            this.request = request;
        }
    }

    //start feature get signature
    public void startPlayMovieWithgetSignature(final ArrayList<String> dataList, final int position) {

        showProgressDialog();

        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }

        mLoaderManager
                .restartLoader(127, null,
                        new ResultLoaderCallbacks<Signature>() {

                            @Override
                            public Loader2 onCreate(
                                    int id,
                                    Bundle param) {
                                return new ApiLoader(
                                        ArticleRecommendDetailActivity.this,
                                        12);
                            }

                            @Override
                            public void onComplete(Signature data) {
                                dismissProgressDialog();
                                startPlayVideo(dataList, position);
                            }

                            @Override
                            public void onReset(
                                    Loader2 loader) {
                            }

                            @Override
                            public void onError(Exception ex) {
                                try {
                                    final ApiException e = (ApiException) ex;

                                    if (e != null) {
                                        if (e.isAuthError()) {
                                            if (!isAutoLoginAfterApiExecuted) {
                                                isAutoLoginAfterApiExecuted = true;
                                                doAutoLoginForSignature(dataList, position);
                                            } else {
                                                dismissProgressDialog();
                                                isAutoLoginAfterApiExecuted = false;
                                                helper.logout(ArticleRecommendDetailActivity
                                                        .this);
                                            }
                                        } else {
                                            dismissProgressDialog();

                                            String errorMessage = "";

                                            if (ex instanceof ApiException2) {
                                                final ApiException2 apiException2 = (ApiException2) ex;
                                                errorMessage = apiException2.getErrorMessage();
                                            } else {
                                                errorMessage = ex.getMessage();
                                            }

                                            DialogUtil.showAlert(ArticleRecommendDetailActivity
                                                    .this, "", errorMessage, null);
                                        }
                                    } else {
                                        dismissProgressDialog();
                                    }
                                } catch (final ClassCastException e) {
                                    dismissProgressDialog();
                                    ApiException2 apiException = (ApiException2) ex;
                                    String errorMessage = apiException.getErrorMessage();
                                    DialogUtil.showAlert(ArticleRecommendDetailActivity
                                            .this, "", errorMessage, null);
                                }
                            }
                        });
    }


    public void startWebviewForYoutube(String contentURL) {
        AnalyticsTracker.setReproStringProfile("exp_video", "\u6709");
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(contentURL));
        startActivity(intent);
    }

    public void updateLayout(boolean changeOrientation) {
        if (changeOrientation) {
            scrollView.scrollTo(0, 0);
        }

        currentSettingFontSize = AppConfig.counter;

        mHandler.post(loadDataIntoView);
    }

    private void doAutoLoginForSignature() {

        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(this, getLoaderManager(), new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                String accept = PrefsStore.getString(AppConfig.host, null);
                if (TextUtils.isEmpty(accept)) {
                    //logged out.
                    helper.logout(ArticleRecommendDetailActivity.this);
                } else {
                    startPlayAudioWithgetSignature();
                }
            }

            @Override
            public void onLoginAutoFailed(Exception ex) {
                String title = mArticle.title;
                isAutoLoginAfterApiExecuted = false;
                helper.dismissProgress();
                helper.logout(ArticleRecommendDetailActivity.this);
            }
        });

    }

    public void showProgressDialog() {
        setRubyButtonEnable(false);

        if (mProgressDialog != null) {
            return;
        }
        mProgressDialog = new LoadingDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
