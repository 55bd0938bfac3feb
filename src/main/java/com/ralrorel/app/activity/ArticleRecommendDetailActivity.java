package com.ralrorel.app.activity;

import app.download.LoginRequest;
import app.download.NetworkMonitor;
import app.download.NewsApiRequest;

import image.DisplayOptions;

import app.ui.list.ArticleRecommendAdapter;
import app.ui.list.ImageListAdapter2;
import app.ui.list.RecommendAdapter;

import app.dialog.ButtonClickListener;
import app.dialog.DisplayUtil;

import app.db.ActivityHelper;

import app.loader.ResultLoaderCallbacks;
import app.loader.Loader2;
import app.loader.ApiLoader;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.ralrorel.app.data.pojo.ArticleRecommendList;
import com.ralrorel.app.data.pojo.ShareCount;
import com.ralrorel.app.util.ServerInfoUtils;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.ContentCodes;
import com.ralrorel.app.UserRank;

import app.config.ScreenConfig;
import app.ui.LoadingDialog;
import app.auth.ViewUtil;
import prefs.PrefsStore;
import api.ApiException2;

import it.sephiroth.android.library.widget.HListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.belralin.dxviewer.views.FooterMenuListener;
import app.model.ApiResponse;
import app.model.DialogUtil;
import app.model.Article3;
import app.model.PageSize;
import app.model.ApiResponse2;
import app.model.ImageGroup;
import app.model.ImageItem;
import app.model.MovieGroup;

/**
 * 記事詳細画面
 *
 */
public class ArticleRecommendDetailActivity extends BaseActivity
        implements FooterMenuListener, ButtonClickListener {

    private static final int GET_SIGNATURE_ID = 127;
    private static final int SHARE_ARTICLE_ID = 124;
    private static final int GET_SHARE_COUNT_ID = 123;
    private static final int GET_TOKEN_SHARE_ARTICLE_ID = 125;
    private int ORIENTATION;
    private RelativeLayout header;
    private RelativeLayout mHeaderInfo;
    private RelativeLayout menuButtonLayout;
    private ImageButton btnShowFullText;
    private ImageButton btnClose;
    private ImageButton btnHelp;
    private ImageButton imbRuby;
    private LinearLayout imbBack;
    private LinearLayout ruby_group_detail;
    private TextView txtRuby;
    private TextView mNaviTitle;
    private WebView wvBodyText2;
    private WebView wvBodyText3;
    private WebView wvBodyText4;
    private WebView wvBodyTextArticleContent;
    private ImageView imgThumbnail1ArticleDetail;
    private ImageView icon_play;
    private ImageView divider;
    private TextView article_recommend_title;

    private LinearLayout container_article_recommend;
    private RecyclerView rvArticleRecommend;
    LinearLayout linearLayout;

    private WebView wv_article_detail_title;
    private LinearLayout ln_layout_old_update;
    private ImageView imgAd;
    private DisplayOptions options;
    private ConstraintLayout cslAdImage;
    private String clickImageUrl;

    private WebView wvBodyTextF3_1;
    private WebView wv_article_F3_1;
    private WebView wv_article_detail_title_F3_1;
    private ImageButton btnShowFullTextF3_1;
    private ImageView img_first_image_watch_a_little_bit_f3_1;
    private LinearLayout ln_first_image_watch_a_little_bit_f3_1;
    private LinearLayout ln_layout_F3_1;
    private LinearLayout ln_layout_F3_1_main_content;
    private TextView tvAddContWarning;
    private WebView wvBodyTextF3_3;
    private WebView wvCaptionImageF3_3;
    private LinearLayout ln_layout_F3_3;
    private WebView wvCaptionVideoF3_3;
    private ImageButton btnShowFullTextF3_3;
    private ImageView imgVideoThumbnailF3_3;
    private WebView wv_article_detail_title_F3_3;
    private WebView wv_article_F3_3;
    private ImageView img_first_image_watch_a_little_bit_f3_3;
    private LinearLayout ln_first_image_watch_a_little_bit_f3_3;
    private ImageView yappa_article_detail_divider_iv_f3_3;
    private RecyclerView rvListThumbnailF3_3;
    private ImageView yappa_article_detail_divider_iv_f3_1;
    private ImageView imgPlayMark_F3_3;
    private LinearLayout cslAdText;
    private ImageView imgPlayMark_F3_1;
    private WebView wv_article_other_headline_F3_3;
    private WebView wv_article_other_headline_F3_1;

    private Context mAppContext = null;
    private ActivityHelper helper;

    private int mRemain = 1;
    private int countShare;
    private int currentSettingFontSize;
    private boolean isShowFullText;
    public String strMagazineID = null;
    public String strPageID = null;
    public String articleId = null;
    public String menID = null;
    public String nextId = null;
    public String pageNumber = null;
    public String pageName = null;
    public boolean isCallFromArticleList = false;
    public boolean isCallFromCategory = false;
    public boolean isCallFromHightlight = true;
    public ArrayList<PageSize> pagesSize = new ArrayList<PageSize>();
    public Article3 mArticle = null;

    private HListView hlvListArticleDetailThumbnail = null;
    private ArticleRecommendAdapter mListDetailThumbnailAdapter = null;

    private ImageListAdapter2 articleDetailThumbnailF3_3Adapter;

    private List<String> listThumnail = new ArrayList<String>();
    private List<ImageGroup> listImageGroup = new ArrayList<ImageGroup>();
    private ArrayList<ImageGroup> imageGroupListsTemp;
    private boolean mIsFullImage = false;
    Handler mHandler = new Handler();

    private NewsApiRequest articleDetailXmlRequest = null;
    private ApiResponse2 groupArticleDetail = null;

    private RecommendAdapter articleRecommendListAdapter;

    private LoginRequest requestTokenXmlRequest = null;
    private ApiResponse requestToken = null;

    private boolean isAutoLoginAfterApiExecuted = false;

    private int countHList = 0;
    private final int limitHList = 1;

    private int countThumbnailList = 0;
    private final int limitThumbnailList = 1;

    int totalHeight = 0;
    private String currentMediaId = "";
    private boolean retryFlg = false;

    private boolean isVideo = false;

    private List<String> listThumbnailF3_3 = new ArrayList<>();

    private ArrayList<ImageGroup> videoThumbnailGroupList;

    private MovieGroup movieGroupListThumbnail_F3_3 = null;
    private ArrayList<ArticleRecommendList> articleRecommendList;
    private ScrollView scrollView;
    private boolean receiverRegistered;
    private String captionImageF3_3;
    private String urlImageF3_3;

    private boolean isLayoutOld = false, isLayoutF3_1 = false, isLayoutF3_3 = false;

    private final String URL_VIDEO_F3_1 = "https://www.news-portal.example/video-layout-f3-1/";

    protected LoadingDialog mProgressDialog;
    private final String STATE_MAGAZINE_ID = "STATE_MAGAZINE_ID";
    private final String STATE_ARTICLE_ID = "STATE_ARTICLE_ID";
    private final String STATE_PAGE_NUMBER = "STATE_PAGE_NUMBER";
    private final String STATE_VIEWER_PAGE_NAME = "STATE_VIEWER_PAGE_NAME";
    private LoaderManager mLoaderManager;

    private TextView[] textAd = new TextView[]{null, null, null};
    private LinearLayout[] layoutAd = new LinearLayout[]{null, null, null};
    private View[] borderAd = new View[]{null, null, null};

    private String[] textBody = new String[]{"", "", ""};
    private String[] clickTextUrl = new String[]{null, null, null};
    private boolean isFirstCreate = true;

    private Runnable goBack = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private Runnable loadDataIntoView = new Runnable() {
        @Override
        public void run() {
            if (getCurrentArticle() == null) {
                return;
            }
            Article3 currentArticle = getCurrentArticle();
            String contentCode = currentArticle.newsCategoryId2;
            // 1: F3-1 layout, 2: F3-3 layout, otherwise the old layout
            int layoutType = ServerInfoUtils.classifyCategory(currentArticle.publishDateDisplay, contentCode);
            if (layoutType == 1) {
                isLayoutOld = false;
                isLayoutF3_1 = true;
                isLayoutF3_3 = false;
            } else if (layoutType == 2) {
                isLayoutOld = false;
                isLayoutF3_1 = false;
                isLayoutF3_3 = true;
            } else {
                isLayoutOld = true;
                isLayoutF3_1 = false;
                isLayoutF3_3 = false;
            }
            if (checkShowFullText(currentArticle)) {
                isShowFullText = true;
                btnShowFullText.setVisibility(View.GONE);
                btnShowFullTextF3_1.setVisibility(View.GONE);
                btnShowFullTextF3_3.setVisibility(View.GONE);
                tvAddContWarning.setVisibility(View.GONE);
            } else {
                isShowFullText = false;
                isLayoutOld = true;
                isLayoutF3_1 = false;
                isLayoutF3_3 = false;
                if (UserRank.isAddContractRequired()) {
                    btnShowFullText.setVisibility(View.GONE);
                    btnShowFullTextF3_1.setVisibility(View.GONE);
                    btnShowFullTextF3_3.setVisibility(View.GONE);
                    String contentLabel = ContentCodes.getLabel(contentCode);
                    tvAddContWarning.setVisibility(View.VISIBLE);
                    tvAddContWarning.setText(getString(2131886459, contentLabel, contentLabel));
                } else {
                    if (!PrefUtil.getUserObject().getLoginFlg()) {
                        btnShowFullText.setImageResource(2131230940);
                        btnShowFullTextF3_1.setImageResource(2131230940);
                        btnShowFullTextF3_3.setImageResource(2131230940);
                        btnShowFullText.setTag(Integer.valueOf(2131230940));
                        btnShowFullTextF3_1.setTag(Integer.valueOf(2131230940));
                        btnShowFullTextF3_3.setTag(Integer.valueOf(2131230940));
                    } else {
                        btnShowFullText.setImageResource(2131231077);
                        btnShowFullTextF3_1.setImageResource(2131231077);
                        btnShowFullTextF3_3.setImageResource(2131231077);
                        btnShowFullText.setTag(Integer.valueOf(2131231077));
                        btnShowFullTextF3_1.setTag(Integer.valueOf(2131231077));
                        btnShowFullTextF3_3.setTag(Integer.valueOf(2131231077));
                    }
                    tvAddContWarning.setVisibility(View.GONE);
                }
            }
            reDrawViewer();
            if (isShowFullText) {
                ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
            } else {
                ArrayList imageGroups = currentArticle.imageGroups;
                if (imageGroups != null && imageGroups.size() > 0) {
                    ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.VISIBLE);
                } else {
                    ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
                }
            }
            if (!isShowFullText) {
                loadDataLayoutOld(currentArticle);
            } else {
                if (isLayoutF3_1) {
                    loadDataLayoutF3_1(currentArticle);
                }
                if (isLayoutF3_3) {
                    loadDataLayoutF3_3(currentArticle);
                }
                if (isLayoutOld) {
                    loadDataLayoutOld(currentArticle);
                }
            }
            ln_layout_old_update.setVisibility(isLayoutOld ? View.VISIBLE : View.GONE);
            ln_layout_F3_1.setVisibility(isLayoutF3_1 ? View.VISIBLE : View.GONE);
            ln_layout_F3_3.setVisibility(isLayoutF3_3 ? View.VISIBLE : View.GONE);
            String hideRecommendFlag = getCurrentArticle().hideRecommendFlag;
            if (hideRecommendFlag != null) {
                if (!hideRecommendFlag.equals("1")) {
                    container_article_recommend.setVisibility(View.VISIBLE);
                    article_recommend_title.setTextSize(1, DisplayUtil.getLargeFontSize());
                    loadArticleRecommendList();
                } else {
                    container_article_recommend.setVisibility(View.GONE);
                }
            }
        }
    };

    private boolean isShowFullClick = false;

    private void actionButtonShowFulltext(View v) {
        if (!PrefUtil.getUserObject().getLoginFlg()) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra(LoginActivity.INTENT_ARGS_IS_FINISHED_AFTER_TOP, false);
            startActivity(intent);

        } else {
            if (UserRank.isRank101()) {
                DialogUtil.showAlert(this, "", getString(2131886470), null);

                AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
            } else {
                getCurrentArticle();
                mIsFullImage = true;
                getMax(groupArticleDetail);

                if (getRemain() > 0) {
                    if (NetworkMonitor.isOnline(ArticleRecommendDetailActivity.this)) {
                        DialogUtil.showConfirmDialog(ArticleRecommendDetailActivity.this,
                                getResources().getString(2131886766),
                                2131886777, 2131886745,
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        isShowFullClick = true;
                                        showProgressDialog();
                                        callAPiUpdateRemain();
                                        mIsFullImage = true;
                                    }
                                });
                    } else {
                        DialogUtil.showAlert(getApplicationContext(), "",
                                getString(2131886752), null);
                    }
                } else {
                    showMessageCanNotRemain();
                    mIsFullImage = false;
                }
            }
        }
    }

    private String createBodyHtml(String bodyText, boolean isBold) {
        return !isBold ? "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta name=\"viewport\" content=\"initial-scale=1.0\">\n" +
                "<style>\n" +
                "body{word-break: break-all;}div{display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div>" +
                bodyText +
                "</div></body>\n" +
                "</html>" : "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta name=\"viewport\" content=\"initial-scale=1.0\">\n" +
                "<style>\n" +
                "body{word-break: break-all;}div{display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div><b>" +
                bodyText +
                "</b></div></body>\n" +
                "</html>";
    }

    private int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.densityDpi / 160 * (int) dp;
    }

    private void addViewActivity() {
        header.measure(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int heightBase = header.getMeasuredHeight();

        if (ScreenConfig.isTablet) {
            totalHeight = heightBase * 2 + (ViewUtil.dpToPx(getApplicationContext(), 2));
        } else {
            totalHeight = heightBase * 2 + (ViewUtil.dpToPx(getApplicationContext(), 2));
        }
    }

    private void checkShareCount() {
        if (mLoaderManager == null) {
            mLoaderManager = this.getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_SHARE_COUNT_ID, null,
                new ResultLoaderCallbacks<ShareCount>() {

                    @Override
                    public Loader2<ShareCount> onCreate(int id, Bundle args) {
                        return new ApiLoader(ArticleRecommendDetailActivity.this.getApplicationContext(), 11);
                    }

                    @Override
                    public void onReset(Loader2<ShareCount> loader) {

                    }

                    @Override
                    public void onError(Exception e) {
                        String errorMessage = null;

                        if (e instanceof ApiException2) {
                            errorMessage = ((ApiException2) e).getErrorMessage();
                        } else {
                            errorMessage = e.getMessage();
                        }

                        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ArticleRecommendDetailActivity.this);
                        dlgBuilder.setMessage(errorMessage);
                        dlgBuilder.setPositiveButton(getString(2131886524), null);

                        AlertDialog dlg = dlgBuilder.create();
                        dlg.show();
                    }

                    @Override
                    public void onComplete(ShareCount result) {
                        if (result != null) {
                            countShare = result.getBody().getResponseInfo().getRemainShareCount();
                            Integer remain = result.getBody().getResponseInfo().getRemainShareCount();
                            int shareMax = countShare;
                            showDialogConfirmShare();
                        }
                    }
                });
    }

    private ArrayList<HashMap<String,String>> checkIsVideo(final Article3 article) {
        ArrayList<HashMap<String,String>> lstVideoThumbnail = new ArrayList<HashMap<String,String>>();
        if (article != null){
            ArrayList imageGroupList = article.imageGroups;
            ArrayList<MovieGroup> videoThumbnailGroupList = article.movieGroups;
            for (int i=0; i< imageGroupList.size();i++){
                ImageGroup item = (ImageGroup)imageGroupList.get(i);
                try {
                    if (item.movieId != null && item != null && videoThumbnailGroupList!= null) {
                        for (MovieGroup movie : videoThumbnailGroupList) {
                            if (item.movieId.equals(movie.movieId)) {
                                if (item != null){
                                    for (int k=0;k<item.images.size();k++){
                                        if (((ImageItem) item.images.get(k)).sizeType.equals("ORIG")){
                                            HashMap<String, String> hm = new HashMap<String , String>();
                                            hm.put("api_image_url",((ImageItem) item.images.get(k)).url );
                                            hm.put("movie_url_low",movie.urlLow);
                                            hm.put("movie_url_med",movie.urlMed );
                                            hm.put("movie_url_high",movie.urlHigh );
                                            hm.put("main_movie_flag",movie.mainMovieFlag);
                                            hm.put("main_image_flag",item.mainImageFlag);
                                            lstVideoThumbnail.add(hm);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e){

                }
            }
        }
        return lstVideoThumbnail;
    }

    private boolean checkShowFullText(Article3 article) {
        if (article == null) {
            getClass().toString();
            return false;
        }
        return getGroupStatus(article) == 0;
    }

    private void clearTimerForLastCallAPI() {
        PrefsStore.putLong(0, articleId);
    }

    private boolean checkLastCallAPIOver5Minutes() {
        long currentTime = System.currentTimeMillis();
        long lastCallTime = PrefsStore.prefs.getLong(articleId, -1);
        if (lastCallTime == -1) getClass().toString();
        return currentTime - lastCallTime >= 60 * 5000;//5 minutes
    }

    private boolean checkLastCallAPIOver1Minutes() {
        long currentTime = System.currentTimeMillis();
        long lastCallTime = PrefsStore.prefs.getLong(articleId, -1);
        if (lastCallTime == -1) getClass().toString();
        return currentTime - lastCallTime >= 60 * 1000;//1 minutes
    }

    private void callAPiUpdateRemain() {

        String cook = PrefsStore.getString(AppConfig.host, null);

        if(TextUtils.isEmpty(cook)){

            if (PrefsStore.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                doAutoLoginForToken(0);
            } else {
                dismissProgressDialog();
                ActivityHelper activityHelper = new ActivityHelper(ArticleRecommendDetailActivity.this);
                activityHelper.logout(getApplicationContext());
            }
        }else{

            PrefsStore.putString("Accept-Cookie",cook);

            getTokenForShowFullTex();
        }
    }


}
