/*
 * Shows one article group as a page of ListArticleDetailViewPagerActivity.
 * startDownloadListArticleDetailData queues a NewsApiRequest, and GroupArticleDetailDataListener
 * keeps the response in groupArticleDetail and posts loadDataIntoView. That runnable picks the
 * old, F3_1 or F3_3 layout, fills thumbnails through reDrawViewer, renders HTML into WebViews,
 * then loads recommendations and after them the ads. Unlocking full text runs the show-full-text
 * button, a confirm dialog, a token request and a second download with mode=a.
 * isAutoLoginAfterApiExecuted lets an auth failure trigger one automatic login, and a repeated
 * failure logs out. Link taps in the WebViews are routed by openUrlWebview.
 */
package com.ralrorel.app.fragment;

import app.ui.list.ImageListAdapter;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.ui.list.ImageUrlAdapter;
import app.ui.list.OnArticleClickListener;
import app.ui.list.RecommendAdapter;
import api.ApiException;
import api.LoadError;
import common.CommonUtil;
import app.config.ScreenConfig;
import date.DateUtil;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;
import app.dialog.DisplayUtil;
import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.DisplayReadedDbHelper;
import app.db.LoginAutoListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import result.ResultPair;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.loader.ApiLoader;
import app.loader.ArticleLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;
import app.model.ApiResponse;
import app.model.NewsApiResponse;
import app.model.NewsArticle;
import app.model.BodyTextItem;
import app.model.DialogUtil;
import app.model.ImageGroup;
import app.model.ImageItem;
import app.model.IndexedItem;
import app.model.MovieGroup;
import app.model.PageSize;
import app.model.ReadCountData;
import app.download.LoginRequest;
import app.download.NetworkMonitor;
import app.download.NewsApiRequest;
import prefs.PrefsStore;
import app.ui.DownloadListener;
import app.ui.LoadingDialog;
import app.ui.TaskQueue;
import app.auth.ViewUtil;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.activity.ArticleRecommendDetailActivity;
import com.ralrorel.app.activity.CustomActivity;
import com.ralrorel.app.activity.ListArticleActivity;
import com.ralrorel.app.activity.ListArticleDetailViewPagerActivity;
import com.ralrorel.app.activity.LoginActivity;
import com.ralrorel.app.activity.MyClipActivity;
import com.ralrorel.app.activity.PhotoDetailActivity;
import com.ralrorel.app.activity.PlayVideoActivity;
import com.ralrorel.app.activity.SearchActivity;
import com.ralrorel.app.activity.ViewerActivity;
import com.ralrorel.app.activity.WebviewGroupDetailActivity;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.models.ItemData;
import com.ralrorel.app.data.pojo.ArticleRecommend;
import com.ralrorel.app.data.pojo.ArticleRecommendList;
import com.ralrorel.app.data.pojo.DisplayReaded;
import com.ralrorel.app.data.pojo.Signature;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.ServerInfoUtils;
import com.ralrorel.app.view.NotifyingScrollView;

import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jp.belralin.dxviewer.views.FooterMenuListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListArticleDetailFragment extends Fragment implements FooterMenuListener, ButtonClickListener {



    /**
     * Slots for up to three text ads. render fills them on the ad download thread, and its UI
     * runnable reads them, so index i pairs with textAd[i], layoutAd[i] and borderAd[i]. An unused
     * slot holds the empty string, and that is what hides its row.
     */
    private String[] textBody = {"", "", ""};
    private String[] clickTextUrl = {null, null, null};

    /**
     * Argument keys written by newInstance and read back by loadFragment. The article id travels
     * under "category_id". FRAGMENT_INDEX is the page position: it looks up the media id in
     * PlaybackState.articleList and gives each page its own recommendation loader id (fragment_id
     * + 100).
     */
    private static final String LIST_DETAIL_ID = "category_id";
    private static final String FRAGMENT_INDEX = "FRAGMENT_INDEX";
    /**
     * Loader id for the signature request in startPlayMovieWithgetSignature. restartLoader with
     * the same id replaces any earlier signature loader and its callbacks.
     */
    private static final int GET_SIGNATURE_ID = 126;
    /**
     * Set in onAttach. getViews, addViewActivity, convertDpToPixel and the layout builders read
     * resources and display metrics through it, so none of them may run before the fragment is
     * attached.
     */
    private Context context;
    /**
     * Both are set in onActivityCreated. AsyncHandleDB uses mAppContext for its content resolver.
     * The progress helpers cast mActivity to ListArticleDetailViewPagerActivity, and the ad
     * threads use it to post back to the UI thread, so calling those earlier meets a null.
     */
    private Context mAppContext = null;
    private Activity mActivity = null;
    /**
     * Values from the launching intent, copied in loadData. strMagazineID gates every article
     * download: startDownloadListArticleDetailData returns without a request while it is null or
     * empty. Each successful response overwrites it with the article's publish date in
     * "yyyy-MM-dd+hh:mm" form.
     */
    public String strMediaID = null;
    public String strMagazineID = null;
    public String strPageID = null;
    /**
     * The group id sent as groupid in the request URL. loadFragment replaces the intent value with
     * the fragment argument, and the id also keys the last-call timestamp in PrefsStore.
     */
    public String articleId = null;
    public String menID = null;
    public String nextId = null;
    /**
     * Overwritten by AsyncHandleDB with the 1-based page of the article's men id, or "1" when no
     * page matches.
     */
    public String pageNumber = null;
    public String pageName = null;
    public boolean isCallFromArticleList = false;
    public boolean isCallFromCategory = false;
    /**
     * Starts true and changes only when the intent carries the extra.
     */
    public boolean isCallFromHightlight = true;
    /**
     * Page list from the intent extra "viewer_size_of_list_page". AsyncHandleDB searches it by
     * menId for page_number, and openDxViewer passes it on to the viewer.
     */
    public ArrayList<PageSize> pagesSize = new ArrayList<>();

    public NewsArticle mArticle = null;

    /**
     * Horizontal thumbnail strip of the old layout. setClipThumbnail fills listThumnail with image
     * URLs and listImageGroup with the matching groups, then hands both to
     * mListDetailThumbnailAdapter.
     */
    private HListView hlvListArticleDetailThumbnail = null;
    private ImageListAdapter mListDetailThumbnailAdapter = null;
    private List<String> listThumnail = new ArrayList<>();
    private List<ImageGroup> listImageGroup = new ArrayList<>();
    /**
     * Passed to PhotoDetailActivity as "show_full". reDrawViewer sets it to whether full text is
     * shown, and the show-full-text button sets it true before the unlock flow.
     */
    private boolean mIsFullImage = false;
    /**
     * Created when the fragment object is constructed, so it uses that thread's looper. Download
     * callbacks and updateRubyText post loadDataIntoView here, so the rendering that touches views
     * runs on that looper.
     */
    Handler mHandler = new Handler();
    /**
     * The latest article request and its parsed response. getCurrentArticle,
     * startPhotoDetailActivity and getMax read groupArticleDetail, which stays null until a
     * download first returns a result.
     */
    private NewsApiRequest articleDetailXmlRequest = null;
    private NewsApiResponse groupArticleDetail = null;
    protected LoadingDialog mProgressDialog;

    /**
     * The pending token request and its response. RequestTokenListenerforShowFullText sets
     * requestToken before the full-text download reads requestToken.target.token.
     */
    private LoginRequest requestTokenXmlRequest = null;
    private ApiResponse requestToken = null;
    private LoaderManager mLoaderManager;
    /**
     * Guard for a single automatic re-login. The first auth failure sets it and starts an
     * auto-login; a second failure while it is still set logs the user out. Several success and
     * failure paths reset it to false.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    private ImageView imgThumbnail1ArticleDetail;
    private int fragment_id;
    /**
     * Request code for the LoginActivity started by actionButtonShowFulltext. onActivityResult
     * reacts only to this code together with RESULT_OK.
     */
    private static final int START_ACTIVITY_REQUEST_CODE_LOGIN = 10001;
    private RelativeLayout header;
    /**
     * Height subtracted from the screen height to size the header content block. It is still 0
     * when getViews first runs in onCreateView; addViewActivity sets it later in onActivityCreated
     * and resizes the block again.
     */
    int totalHeight = 0;
    public String currentMediaId = "";
    /**
     * Lets reDrawViewer retry the download once when the add-cont is owned but the server still
     * withholds full text. A second such result logs the user out, and a normal render resets the
     * flag.
     */
    private boolean retryFlg = false;
    /**
     * True when the group status parses to 0 (checkShowFullText). It chooses between the preview
     * and full-text rendering paths and is recalculated on every loadDataIntoView run.
     */
    private boolean isShowFullText;
    private ImageButton btnShowFullText, btnShowFullTextF3_1, btnShowFullTextF3_3;
    private ProgressBar progressBar;
    LinearLayout linearLayout;
    private WebView wv_article_detail_title, wv_article_F3_1, wv_article_F3_3, wvBodyTextArticleContent, wvCaptionVideoF3_3, wvCaptionImageF3_3, wvBodyTextF3_1, wv_article_detail_title_F3_1, wv_article_detail_title_F3_3, wvBodyTextF3_3, wv_article_other_headline_F3_1, wv_article_other_headline_F3_3, wvBodyText2, wvBodyText3, wvBodyText4;
    private ImageView img_first_image_watch_a_little_bit_f3_1, img_first_image_watch_a_little_bit_f3_3, icon_play, imgVideoThumbnailF3_3, imgPlayMark_F3_1;
    private ImageView imgPlayMark_F3_3;
    private RelativeLayout mHeaderInfo;
    private LinearLayout ln_first_image_watch_a_little_bit_f3_1, ln_layout_F3_1_main_content;
    private ImageView divider, yappa_article_detail_divider_iv_f3_3, yappa_article_detail_divider_iv_f3_1;
    private NotifyingScrollView notifyingScrollView;
    private LinearLayout ln_layout_F3_1;
    private LinearLayout ln_layout_old_update;
    private LinearLayout ln_first_image_watch_a_little_bit_f3_3, ln_layout_F3_3;
    /**
     * Last orientation seen by onConfigurationChanged. It starts at 0 and is assigned only there,
     * so the first orientation change on an F3_3 page refreshes the grid.
     */
    private int ORIENTATION;
    /**
     * Both limits are 1, so the preview paths of setClipThumbnail and setArticleThumbnailF3_3 take
     * a single ORIG URL. The matching counters are reset to 0 after each use, so the next call
     * starts fresh.
     */
    private final int limitHList = 1;
    private int countHList = 0;
    private int countThumbnailList = 0;
    private final int limitThumbnailList = 1;
    /**
     * HTML caption block for the F3_3 first image. setArticleThumbnailF3_3 builds it, and
     * loadDataLayoutF3_3 appends it after the image link.
     */
    private String captionImageF3_3;
    private TextView tvAddContWarning;

    /**
     * Loads the title HTML into the title WebView of each layout whose flag is set.
     * loadDataIntoView makes the three flags exclusive, so after a render exactly one view
     * receives it. Before the first render all flags are false and nothing loads.
     */
    private void setTitle(String title) {
        if (title == null || title.length() == 0) {
            return;
        }
        if (isLayoutOld) {
            // Text zoom 100 makes this WebView ignore the system font scale, so only the pixel
            // sizes from DisplayUtil decide the title size.
            wv_article_detail_title.getSettings().setTextZoom(100);
            // AppConfig.baseUrl as the base URL makes relative links and images in the HTML
            // resolve against it. Links tapped in this view go through the client set in
            // setListeners.
            wv_article_detail_title.loadDataWithBaseURL(AppConfig.baseUrl, createHtml(title, false), "text/html", "UTF-8", null);
        }
        if (isLayoutF3_1) {
            wv_article_detail_title_F3_1.loadDataWithBaseURL(AppConfig.baseUrl, createHtml(title, false), "text/html", "UTF-8", null);
        }
        if (isLayoutF3_3) {
            wv_article_detail_title_F3_3.loadDataWithBaseURL(AppConfig.baseUrl, createHtml(title, false), "text/html", "UTF-8", null);
        }
    }

    private TextView article_recommend_title;
    private LinearLayout container_article_recommend;
    private RecyclerView rvArticleRecommend;
    private RecommendAdapter articleRecommendListAdapter;
    /**
     * Items shown under the recommendation heading. loadArticleRecommendList replaces both the
     * list and the adapter on each call.
     */
    private ArrayList<ArticleRecommendList> articleRecommendList;

    /**
     * Grid of the F3_3 images after the first one. Its adapter exists only when initView found the
     * grid visible.
     */
    private RecyclerView rvListThumbnailF3_3;
    private ImageUrlAdapter articleDetailThumbnailF3_3Adapter;
    /**
     * Image groups that carry a movieId, collected by setArticleThumbnailF3_3 only in full-text
     * mode. loadDataLayoutF3_3 picks the video to show from this list.
     */
    private ArrayList<ImageGroup> videoThumbnailGroupList;
    /**
     * First ORIG URL of the non-video F3_3 images. It is taken out of listThumbnailF3_3, so the
     * grid shows only the remaining images.
     */
    private String urlImageF3_3;
    /**
     * Movie chosen for the F3_3 video block. openUrlWebview reads its kind, filename and URLs when
     * the video link is tapped, so the block is emitted only once this field is set.
     */
    private MovieGroup movieGroupListThumbnail_F3_3 = null;
    private ArrayList<ImageGroup> imageGroupListsTemp;
    private List<String> listThumbnailF3_3 = new ArrayList<>();
    /**
     * Starts true, so setShowHideArticleRecommendList does nothing until loadDataIntoView has read
     * the article's nonRecommendFlag.
     */
    private boolean is_non_recommend_flag = true;
    /**
     * Set in onHavingData when checkIsVideo finds at least one image group linked to a movie.
     * setClipThumbnail shows the play marks over the preview image from it.
     */
    private boolean isVideo = false;

    /**
     * Current layout. loadDataIntoView sets exactly one of these to true on each run.
     */
    private boolean isLayoutOld = false, isLayoutF3_1 = false, isLayoutF3_3 = false;
    /**
     * The prefix is 47 characters long. loadDataLayoutF3_1 builds video links as prefix + movie
     * URL + one kind character, and openUrlWebview cuts them apart again at those positions.
     */
    private final String URL_VIDEO_F3_1 = "https://www.newsapps.example/video-layout-f3-1/";
    private LinearLayout container_article_advertisement;
    private ConstraintLayout cslAdImage;
    private LinearLayout cslAdText;

    private ImageView imgAd;
    /**
     * Ad view slots, filled in onCreateView. Index i is one text ad row together with its border.
     */
    private TextView[] textAd = {null, null, null};
    private LinearLayout[] layoutAd = {null, null, null};
    private View[] borderAd = {null, null, null};

    public ListArticleDetailFragment() {
    }

    /**
     * Stores the article id and the pager position in the arguments, which loadFragment reads
     * back, including when the fragment is re-created.
     */
    public static ListArticleDetailFragment newInstance(String articleId, int fragmentIndex) {
        ListArticleDetailFragment fragment = new ListArticleDetailFragment();
        Bundle args = new Bundle();
        args.putString(LIST_DETAIL_ID, articleId);
        args.putInt(FRAGMENT_INDEX, fragmentIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after loadData in onCreateView, so an argument id replaces the intent's article id.
     * Without arguments, the intent value and fragment_id 0 remain.
     */
    public void loadFragment() {
        if (getArguments() != null) {
            String idFrag = getArguments().getString(LIST_DETAIL_ID);
            fragment_id = getArguments().getInt(FRAGMENT_INDEX, 0);
            articleId = idFrag;
        }
    }

    /**
     * Copies launch extras into the public fields, and a null intent leaves them all unchanged.
     * Absent string extras become null and absent booleans false. isCallFromHightlight and
     * pagesSize change only when their extra is present.
     */
    public void loadData(Intent intent) {
        if (intent != null) {
            strMediaID = intent.getStringExtra("ViewerMediaID");
            strMagazineID = intent.getStringExtra("ViewerMagazineID");
            pageNumber = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER");
            pageName = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME");
            articleId = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID");
            nextId = intent.getStringExtra("jp.belralin.dxviewer.intent.extra.NEXT_ID");
            if (intent.hasExtra("viewer_show_article_detail_key")) {
                isCallFromHightlight = intent.getBooleanExtra("viewer_show_article_detail_key", true);
            }
            isCallFromArticleList = intent.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_ARTICLE_LIST", false);
            isCallFromCategory = intent.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_CATEGORY", false);
            if (intent.hasExtra("viewer_size_of_list_page")) {
                pagesSize = (ArrayList<PageSize>) intent.getSerializableExtra("viewer_size_of_list_page");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = this.getActivity();
        mAppContext = this.getActivity().getApplicationContext();
        header = (RelativeLayout) getActivity().findViewById(R.id.layout_header);
        addViewActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_ACTIVITY_REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            ((ListArticleDetailViewPagerActivity) getActivity()).removeAndCreateAdapter();
        }
    }

    @Override
    public void onButtonClick(AlertType alertType, boolean isPositive) {
        if (isPositive && alertType == AlertType.ALERT_MOVE_TO_LOGIN) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(PrefsStore.context);
            if (defaultSharedPreferences != null) {
                defaultSharedPreferences.edit().remove("AUTH_OBJECT").apply();
            }
            PrefsStore.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (context.getResources().getConfiguration().orientation != ORIENTATION && isLayoutF3_3) {
            // The copy keeps the URLs while the list that was handed to the adapter is cleared.
            ArrayList<String> thumbnails = new ArrayList<>(listThumbnailF3_3);
            listThumbnailF3_3.clear();
            articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();
            listThumbnailF3_3.addAll(thumbnails);
            articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();
            ORIENTATION = context.getResources().getConfiguration().orientation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_article_detail, container, false);

        // Options for the preview images shown in setClipThumbnail. Images are cached in memory
        // and on disk and scaled EXACTLY, with the alt drawable while loading and on failure and a
        // placeholder for an empty URI.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.alt);
        builder.showImageOnFail(R.drawable.alt);
        builder.showImageForEmptyUri(R.drawable.place_holder_1_1);
        options = builder.build();
        getViews(view);
        loadData(getActivity().getIntent());
        loadFragment();
        initView();
        initData();
        setListeners();
        ln_layout_old_update.setVisibility(View.GONE);
        ln_layout_F3_1.setVisibility(View.GONE);
        ln_layout_F3_3.setVisibility(View.GONE);
        container_article_recommend.setVisibility(View.GONE);

        // The ad views are looked up here rather than in getViews; loadAdLayout, render and
        // ImageGetTask use them.
        container_article_advertisement = (LinearLayout) view.findViewById(R.id.container_article_advertisement);
        cslAdImage = (ConstraintLayout) view.findViewById(R.id.cslAdImage);
        cslAdText = (LinearLayout) view.findViewById(R.id.cslAdText);
        imgAd = (ImageView) view.findViewById(R.id.imgAd);

        textAd[0] = (TextView) view.findViewById(R.id.textAd1);
        textAd[1] = (TextView) view.findViewById(R.id.textAd2);
        textAd[2] = (TextView) view.findViewById(R.id.textAd3);

        layoutAd[0] = (LinearLayout) view.findViewById(R.id.layoutAd1);
        layoutAd[1] = (LinearLayout) view.findViewById(R.id.layoutAd2);
        layoutAd[2] = (LinearLayout) view.findViewById(R.id.layoutAd3);

        borderAd[0] = view.findViewById(R.id.bottom1);
        borderAd[1] = view.findViewById(R.id.bottom2);
        borderAd[2] = view.findViewById(R.id.bottom3);

        // INVISIBLE keeps the ad area's space in the layout until loadAdLayout makes it visible.
        container_article_advertisement.setVisibility(View.INVISIBLE);

        return view;
    }


    private DisplayImageOptions options;

    /**
     * Looks up views and sizes a few of them. It reads context and totalHeight, so onAttach must
     * already have run.
     */
    private void getViews(View view) {

        linearLayout = (LinearLayout) view.findViewById(R.id.bodyTextAndLogin);

        mHeaderInfo = (RelativeLayout) view.findViewById(R.id.layout_custom_article_detail_f1_1);
        divider = (ImageView) view.findViewById(R.id.article_detail_divider_iv);
        hlvListArticleDetailThumbnail = (HListView) view.findViewById(R.id.list_fragment_list_article);
        btnShowFullText = (ImageButton) view.findViewById(R.id.article_detail_show_full_tv);
        progressBar = (ProgressBar) view.findViewById(R.id.webView_progress);

        // Worked case: on first creation totalHeight is still 0, so on a 1920 px tall screen the
        // block is 1920 px high until addViewActivity shrinks it.
        FrameLayout.LayoutParams layoutParamHeader = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, context.getResources().getDisplayMetrics().heightPixels - totalHeight);
        RelativeLayout headerInfoContent = (RelativeLayout) view.findViewById(R.id.layout_custom_article_detail_f1_1_content);
        headerInfoContent.setLayoutParams(layoutParamHeader);
        ((LinearLayout) view.findViewById(R.id.yappa_article_detail_divider_iv_f3_1))
                .setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.dpToPx(context, 1), LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout) view.findViewById(R.id.yappa_article_detail_divider_iv_f3_3))
                .setLayoutParams(new LinearLayout.LayoutParams(ViewUtil.dpToPx(context, 1), LinearLayout.LayoutParams.MATCH_PARENT));

        container_article_recommend = (LinearLayout) view.findViewById(R.id.container_article_recommend);
        // The recommendation block stays hidden until the recommend loader reports at least one
        // item.
        container_article_recommend.setVisibility(View.GONE);
        article_recommend_title = (TextView) view.findViewById(R.id.article_recommend_title);
        tvAddContWarning = (TextView) view.findViewById(R.id.tvAddContWarning);
        rvArticleRecommend = (RecyclerView) view.findViewById(R.id.rsl_article_recommendation);

        ln_layout_old_update = (LinearLayout) view.findViewById(R.id.ln_layout_old_update);
        ln_layout_F3_1 = (LinearLayout) view.findViewById(R.id.ln_layout_F3_1);
        ln_layout_F3_3 = (LinearLayout) view.findViewById(R.id.ln_layout_F3_3);

        wv_article_detail_title = (WebView) view.findViewById(R.id.wv_article_detail_title);
        wvBodyTextArticleContent = (WebView) view.findViewById(R.id.wv_article_detail_description);

        img_first_image_watch_a_little_bit_f3_1 = (ImageView) view.findViewById(R.id.img_first_image_watch_a_little_bit_f3_1);
        imgPlayMark_F3_1 = (ImageView) view.findViewById(R.id.icon_play_1);
        ln_first_image_watch_a_little_bit_f3_1 = (LinearLayout) view.findViewById(R.id.ln_first_image_watch_a_little_bit_f3_1);
        ln_layout_F3_1_main_content = (LinearLayout) view.findViewById(R.id.ln_layout_F3_1_main_content);
        wv_article_detail_title_F3_1 = (WebView) view.findViewById(R.id.wv_article_detail_title_F3_1);
        wvBodyTextF3_1 = (WebView) view.findViewById(R.id.wvBodyTextF3_1);
        wv_article_F3_1 = (WebView) view.findViewById(R.id.wv_article_F3_1);
        btnShowFullTextF3_1 = (ImageButton) view.findViewById(R.id.btn_show_full_text_F3_1);

        ln_first_image_watch_a_little_bit_f3_3 = (LinearLayout) view.findViewById(R.id.ln_first_image_watch_a_little_bit_f3_3);
        wv_article_F3_3 = (WebView) view.findViewById(R.id.wv_article_F3_3);
        img_first_image_watch_a_little_bit_f3_3 = (ImageView) view.findViewById(R.id.img_first_image_watch_a_little_bit_f3_3);
        imgPlayMark_F3_3 = (ImageView) view.findViewById(R.id.icon_play_3);
        wv_article_detail_title_F3_3 = (WebView) view.findViewById(R.id.wv_article_detail_title_F3_3);
        wvBodyTextF3_3 = (WebView) view.findViewById(R.id.wvBodyTextF3_3);
        rvListThumbnailF3_3 = (RecyclerView) view.findViewById(R.id.rsl_list_thumbnail_layout_F3_3);
        btnShowFullTextF3_3 = (ImageButton) view.findViewById(R.id.btn_show_full_text_F3_3);
        notifyingScrollView = (NotifyingScrollView) view.findViewById(R.id.list_article_detail_scroll_view);

    }

    /**
     * totalHeight = 2 × measured header height + 2 dp. Example: a 150 px header, with 2 dp taken
     * as 6 px, gives 306; on a 1920 px screen the content block then gets 1614 px.
     */
    private void addViewActivity() {
        header.measure(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int headerHeight = header.getMeasuredHeight();
        if (ScreenConfig.isTablet) {
            totalHeight = headerHeight * 2 + ViewUtil.dpToPx(context, 2);
        } else {
            totalHeight = headerHeight * 2 + ViewUtil.dpToPx(context, 2);
        }
        // getView is non-null here because onActivityCreated runs after onCreateView has returned
        // the view.
        View headerInfoContent = getView().findViewById(R.id.layout_custom_article_detail_f1_1_content);
        headerInfoContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, context.getResources().getDisplayMetrics().heightPixels - totalHeight));
    }

    /**
     * Wraps the headline in a bold div sized by DisplayUtil.getLargeHeadingFontSize. The ruby
     * headline is used while PlaybackState.isBookmarked is set, and the text is white only for
     * F3_3 in full-text mode. Returns null for a null article.
     */
    private String getTitle(NewsArticle article) {
        if (article == null) {
            this.toString();
            return null;
        }
        String text = "";
        if (PlaybackState.isBookmarked) {
            if (isLayoutF3_3 && isShowFullText) {
                text += "<div  style='color:#FFFFFF; font-size:" + DisplayUtil.getLargeHeadingFontSize() + "px;'><b>" + article.titleHeadlineRuby + "</b></div></html>";
            } else {
                text += "<div style='font-size:" + DisplayUtil.getLargeHeadingFontSize() + "px;'><b>" + article.titleHeadlineRuby + "</b></div>";
            }
        } else {
            if (isLayoutF3_3 && isShowFullText) {
                text += "<div style='color:#FFFFFF; font-size:" + DisplayUtil.getLargeHeadingFontSize() + "px;'><b>" + article.titleHeadline + "</b></div>";
            } else {
                text += "<div style='font-size:" + DisplayUtil.getLargeHeadingFontSize() + "px;'><b>" + article.titleHeadline + "</b></div>";
            }
        }
        return text;
    }

    /**
     * Binds the thumbnail strip to listThumnail. The F3_3 grid adapter is created only if the grid
     * is visible at this point; otherwise articleDetailThumbnailF3_3Adapter stays null.
     */
    private void initView() {

        mListDetailThumbnailAdapter = new ImageListAdapter(this, listThumnail);
        hlvListArticleDetailThumbnail.setAdapter(mListDetailThumbnailAdapter);

        hlvListArticleDetailThumbnail.mHeaderDividersEnabled = true;
        hlvListArticleDetailThumbnail.invalidate();
        hlvListArticleDetailThumbnail.mFooterDividersEnabled = true;
        hlvListArticleDetailThumbnail.invalidate();

        if (rvListThumbnailF3_3 != null && rvListThumbnailF3_3.getVisibility() == View.VISIBLE) {
            articleDetailThumbnailF3_3Adapter = new ImageUrlAdapter(context, this, listThumbnailF3_3);
            rvListThumbnailF3_3.setHasFixedSize(true);
            // Three columns. setHasFixedSize tells the RecyclerView that item changes do not
            // change its own size.
            rvListThumbnailF3_3.setLayoutManager(new GridLayoutManager(context, 3));
            rvListThumbnailF3_3.setAdapter(articleDetailThumbnailF3_3Adapter);
        }
    }

    /**
     * Starts the first download in preview mode, drawing to the viewer without a full-text token.
     * All three show-full-text buttons share one handler.
     */
    private void initData() {
        startDownloadListArticleDetailData(true, false);
        btnShowFullText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionButtonShowFulltext(v);
            }
        });
        btnShowFullTextF3_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionButtonShowFulltext(v);
            }
        });
        btnShowFullTextF3_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionButtonShowFulltext(v);
            }
        });
    }

    public ArrayList<ImageGroup> getImageGroupList(NewsArticle article) {
        if (article == null) return null;
        return article.imageGroups;
    }

    /**
     * Used as the dismiss action of error dialogs. It finishes the host activity and skips the
     * call when the fragment is no longer attached.
     */
    private Runnable goBack = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    /**
     * Opens the photo viewer at position, counted among image groups without a movieId that
     * contain an ORIG image; such a group enters tmpImageList once for each ORIG item it holds.
     * Before opening, it checks whether the image is cached in memory or on disk. While offline it
     * opens the viewer only if a cached copy exists.
     */
    public void startPhotoDetailActivity(int position) {
        boolean isFullImage = mIsFullImage;
        if (this == null || groupArticleDetail == null) {
            this.toString();
            return;
        }
        ResultPair result = groupArticleDetail.end;
        if (result == null) {
            this.toString();
            return;
        }
        ArrayList<NewsArticle> lists = (ArrayList<NewsArticle>) result.third;
        if (lists == null || lists.size() == 0) {
            this.toString();
            return;
        }
        NewsArticle article = lists.size() != 0 ? lists.get(0) : null;
        if (article == null) return;
        String articleKey = article.apiGroupStatus;

        ArrayList<ImageGroup> tmpImageList = new ArrayList<ImageGroup>();

        // An article with no image groups gets the no-image alert instead of the viewer.
        if (getImageGroupList(article).size() > 0) {
            for (ImageGroup group : getImageGroupList(article)) {
                if (group.movieId == null || group.movieId.isEmpty()) {
                    for (ImageItem item : group.images) {
                        if (item.sizeType.equals("ORIG")) {
                            tmpImageList.add(group);
                        }
                    }
                }
            }
        } else {
            DialogUtil.showAlert(this.getContext(), this.getString(R.string.IMAGE_DIALOG_TITLE), this.getString(R.string.no_image_text), null);
            return;
        }

        // A position past the collected images returns quietly, without a dialog.
        if (position >= tmpImageList.size()) {
            this.toString();
            return;
        }
        ImageGroup imgGroup = tmpImageList.get(position);
        boolean hasOrig = false;
        String originURL = "";
        // With several ORIG items the last one's URL wins; with none, URL stays empty.
        for (int j = 0; j < imgGroup.images.size(); j++) {
            if ("ORIG".equals(imgGroup.images.get(j).sizeType)) {
                hasOrig = true;
                originURL = imgGroup.images.get(j).url;
            }
        }
        String URL = "";
        if (hasOrig) {
            URL = originURL;
        }

        ImageLoader pair = ImageLoader.getInstance();
        MemoryCache config = pair.getMemoryCache();

        if (config == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }

        File importImage = null;
        boolean isImageExist;

        // A memory hit counts when any cached bitmap exists for this URI, whatever its size.
        isImageExist = !MemoryCacheUtils.findCachedBitmapsForImageUri(URL, config).isEmpty();

        if (isImageExist) {
            importImage = null;
            isImageExist = true;
        } else {
            // On a memory miss the disk cache file decides, and isImageExist stays false when no
            // file is found.
            File dir = pair.getDiskCache().get(URL);
            if (dir != null && dir.exists()) {
                importImage = dir;
            }

            if (importImage != null) {
                isImageExist = importImage.exists();
            }
        }
        MemoryCache memoryCache = pair.getMemoryCache();

        if (memoryCache == null) {
            throw new IllegalStateException("ImageLoader must be init with configuration before using");
        }
        // Empties the image loader's whole memory cache, not just this URL. This happens after the
        // existence check has already been made.
        memoryCache.clear();
        // Offline with no cached copy shows the download-failed alert. Online, the viewer opens
        // whether or not the image is cached.
        if (!NetworkMonitor.isOnline(getActivity()) && !isImageExist) {
            DialogUtil.showAlert(this.getContext(), this.getString(R.string.IMAGE_DIALOG_TITLE), this.getString(R.string.dialog_disable_data_download_fail_text), null);
            return;
        }
        // Analytics event carrying the article's media id, reformatted publish date, men name,
        // headline and category names.
        AnalyticsTracker.trackFirebaseEvent(this.getContext(), "グループ詳細掲載画像表示", article.mediaId, ViewUtil.reformatDate(article.publishDate, "yyyy-MM-dd+hh:mm"), article.menName, article.titleHeadline, null, article.newsCategoryNameLv1, article.newsCategoryNameLv2, null);
        Intent imageIntent = new Intent(getActivity(), PhotoDetailActivity.class);
        // The viewer receives the filtered list, so position indexes the same list that was built
        // above.
        imageIntent.putExtra("image_group_list", tmpImageList);
        imageIntent.putExtra("image_position_group_list", position);
        imageIntent.putExtra("ARTICLE_KEY", articleKey);
        imageIntent.putExtra("show_full", isFullImage);
        startActivity(imageIntent);
    }


    private boolean isShowFullClick;

    /**
     * Returns ReadCountData.max from the response, or -1 when the response or its read-count part
     * is missing. onHavingData compares it with the remaining count.
     */
    private int getMax(NewsApiResponse response) {
        if (this == null || response == null) {
            this.toString();
            return -1;
        }
        ReadCountData data = getReadCountInfo(response);
        if (data == null) {
            this.toString();
            return -1;
        }
        return data.max;
    }

    /**
     * Builds a full HTML page for body text, with a viewport at initial scale 1. break-all lets
     * lines break between any characters, and pre-wrap keeps newlines in body visible. isBold
     * wraps the text in <b>.
     */
    private String createBodyHtml(String body, boolean isBold) {
        if (isBold) {
            return "<!DOCTYPE html>\n<html>\n<head>\n<meta name=\"viewport\" content=\"initial-scale=1.0\">\n<style>\nbody{word-break: break-all;}div{display: inline-block;\nwhite-space: pre-wrap;\n}</style>\n</head>\n<body>\n<div><b>"
                    + body + "</b></div></body>\n</html>";
        }
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta name=\"viewport\" content=\"initial-scale=1.0\">\n<style>\nbody{word-break: break-all;}div{display: inline-block;\nwhite-space: pre-wrap;\n}</style>\n</head>\n<body>\n<div>"
                + body + "</div></body>\n</html>";
    }

    /**
     * Caption page: margins and padding are removed, the text sits inside <small>, and the same
     * pre-wrap and break rules as body text apply.
     */
    private String createCaptionHtml(String caption, boolean isBold) {
        if (isBold) {
            return "<!DOCTYPE html>\n<html>\n<head>\n<style>\n*{margin: 0px;padding: 0px;}body{word-break: break-all;}div{display: inline-block;\nwhite-space: pre-wrap;\n}</style>\n</head>\n<body>\n<small><div><b>"
                    + caption + "</b></div></small></body>\n</html>";
        }
        return "<!DOCTYPE html>\n<html>\n<head>\n<style>\n*{margin: 0px;padding: 0px;}body{word-break: break-all;}div{display: inline-block;\nwhite-space: pre-wrap;\n}</style>\n</head>\n<body>\n<small><div>"
                + caption + "</div></small></body>\n</html>";
    }

    /**
     * Builds base/mediaId/date/date.xml with the platform separator, which is "/" on Android. For
     * mediaId "M1" and date "D" it gives shimenAppBaseUrl + "/M1/D/D.xml"; openDxViewer passes the
     * date as yyyyMMdd.
     */
    private String createContentUrl(String mediaId, String date) {
        String separator = File.separator;
        return AppConfig.shimenAppBaseUrl + separator + mediaId + separator + date + separator + date + ".xml";
    }

    /**
     * Like createBodyHtml but with no viewport tag and with all margins and padding removed;
     * setTitle uses it for the titles.
     */
    private String createHtml(String body, boolean isBold) {
        if (isBold) {
            return "<!DOCTYPE html>\n<html>\n<head>\n<style>\n*{margin: 0px;padding: 0px;}div{display: inline-block;\nwhite-space: pre-wrap;\n}</style>\n</head>\n<body>\n<div><b>"
                    + body + "</b></div></body>\n</html>";
        }
        return "<!DOCTYPE html>\n<html>\n<head>\n<style>\n*{margin: 0px;padding: 0px;}div{display: inline-block;\nwhite-space: pre-wrap;\n}</style>\n</head>\n<body>\n<div>"
                + body + "</div></body>\n</html>";
    }

    /**
     * Directory form of the content URL, ending with a separator, with the date reformatted to
     * "yyyy-MM-dd+hh:mm". Returns "" when either input is empty.
     */
    private String createShimenPath(String mediaId, String publishDate) {
        if (!TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(publishDate)) {
            String date = ViewUtil.reformatDate(publishDate, "yyyy-MM-dd+hh:mm");
            String separator = File.separator;
            return AppConfig.shimenAppBaseUrl + separator + mediaId + separator + date + separator;
        }
        return "";
    }

    /**
     * Page shell shared by the old, F3_1 and F3_3 builders, whose markup depends on these classes.
     * video has a centered video-mark overlay. image-f3-1 is capped at 400 px high and image-f3-3
     * at 800 px. body-text and body-text-f3-1 use pre-wrap, and caption is set at 0.8em.
     */
    private String createHtmlContent(String body) {
        String first = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "body{word-break: break-all;}" +
                "*{margin: 0px;padding: 0px;}" +
                ".video{margin-top: 20px;\n" +
                "position: relative;\n" +
                "width: 100%;" +
                "}" +
                ".video-thumbnail{width: 100%;}" +
                ".video-mark{" +
                "position: absolute;\n" +
                "top: 50%;\n" +
                "left: 50%;\n" +
                "transform: translate(-50%,-50%);\n" +
                "}" +
                ".image-f3-1 img{" +
                "margin-top: 20px;\n" +
                "margin-left: auto;\n" +
                "margin-right: auto;\n" +
                "max-width: 100%;\n" +
                "max-height: 400px;\n" +
                "display: block;\n" +
                "}" +
                ".image-f3-3 img{" +
                "margin-top: 20px;\n" +
                "margin-left: auto;\n" +
                "margin-right: auto;\n" +
                "max-width: 100%;\n" +
                "max-height: 800px;\n" +
                "display: block;\n" +
                "object-fit: cover;\n" +
                "}" +
                ".bold-text{margin-top: 20px;\n}" +
                ".body-text{" +
                "display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}" +
                ".body-text-f3-1{" +
                "margin-top: 20px;\n" +
                "display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "line-height: 170%;\n" +
                "}" +
                ".caption{" +
                "font-size: 0.8em;\n" +
                "margin-top: 10px;\n" +
                "}" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n";
        StringBuilder builder = new StringBuilder();
        builder.append(first).append(body).append("</body>\n" + "</html>");
        return builder.toString();
    }

    /**
     * Turns the body items into one HTML block. Class "01" items are bold and followed by <br>.
     * Spacing depends on the previous item: after a bold item, a bold one follows directly and a
     * plain one gets "\n<br>"; otherwise two <br> come first. Example: bold A, plain B, plain C
     * gives A<br>, then \n<br>B, then <br><br>C. Returns null when there are no items.
     */
    private SpannableStringBuilder getFullBoldText(NewsArticle article) {
        if (this == null || article == null) {
            this.toString();
            return null;
        }
        ArrayList<BodyTextItem> lists = article.bodyTexts;
        SpannableStringBuilder ssBuff = new SpannableStringBuilder("");

        if (lists != null && lists.size() != 0) {
            boolean isFirst = true;
            for (BodyTextItem item : lists) {
                SpannableString ssSeg;
                // Ruby text is used while PlaybackState.isBookmarked is set; the same flag chooses
                // the ruby fields in the title, headline and layout builders.
                if (PlaybackState.isBookmarked) {
                    ssSeg = new SpannableString(item.textDataRuby);
                } else {
                    ssSeg = new SpannableString(item.textData);
                }
                if (!ssBuff.equals("") && isFirst == false) {
                    if (ssBuff.toString().endsWith("</b><br>")) {
                        if (item.textClassId.equals("01")) {
                            ssBuff.append("<b><span class='body-text'>" + ssSeg + "</span></b><br>");
                        } else {
                            ssBuff.append("\n" + "<br>" + "<span class='body-text'>" + ssSeg + "</span>");
                        }
                    } else {
                        if (item.textClassId.equals("01")) {
                            ssBuff.append("<br><br><b><span class='body-text'>" + ssSeg + "</span></b><br>");
                        } else {
                            ssBuff.append("<br><br><span class='body-text'>" + ssSeg + "</span>");
                        }
                    }

                } else {
                    if (item.textClassId.equals("01")) {
                        ssBuff.append("<b><span class='body-text'>" + ssSeg + "</span></b><br>");
                    } else {
                        ssBuff.append("<span class='body-text'>" + ssSeg + "</span>");
                    }
                }
                // isFirst, not the buffer contents, sends the first item into the no-separator
                // branch.
                isFirst = false;
            }
        } else {
            this.toString();
            return null;
        }

        // The outer div adds justified text, 1.6em line height and the body font size; F3_3 also
        // makes the text white.
        if (isLayoutF3_3) {
            return new SpannableStringBuilder("<div class='bold-text' style='color:#FFFFFF; text-align:justify; line-height: 1.6em; font-size:" + DisplayUtil.getBodyFontSize() + "px;'>" + ssBuff + "</div>");
        } else {
            return new SpannableStringBuilder("<div class='bold-text' style='text-align:justify; line-height: 1.6em; font-size:" + DisplayUtil.getBodyFontSize() + "px;'>" + ssBuff + "</div>");
        }
    }

    /**
     * Joins the plain textData of the items with "\n", skipping null entries. Example: "a", null,
     * "b" gives "a\nb". Returns null when there are no items, and "" when every entry is null.
     */
    private String getFullText(NewsArticle article) {
        if (this == null || article == null) {
            this.toString();
            return null;
        }
        ArrayList<BodyTextItem> lists = article.bodyTexts;
        String ssBuff = "";

        if (lists != null && lists.size() != 0) {
            for (BodyTextItem item : lists) {
                final String ssSeg = item.textData;
                if (ssSeg == null) {
                    continue;
                }
                if (ssBuff.equals("")) ssBuff = ssBuff.concat(ssSeg);
                else ssBuff += "\n" + ssSeg;
            }
        } else {
            this.toString();
            return null;
        }
        return ssBuff;
    }

    /**
     * Unlike getFullBoldText, this returns an empty builder rather than null when there is no
     * body, so callers that concatenate it add nothing. Only a null article gives null.
     */
    private SpannableStringBuilder getBoldBody(NewsArticle article) {
        SpannableStringBuilder ssBuff = new SpannableStringBuilder("");
        if (this == null || article == null) {
            this.toString();
            return null;
        }
        SpannableStringBuilder tmp = getFullBoldText(article);
        if (tmp != null) {
            ssBuff.append(tmp);
        }
        return ssBuff;
    }

    /**
     * Full text is shown only for a group status of exactly 0. A missing or unparsable status
     * counts as -1, and so as preview.
     */
    private boolean checkShowFullText(NewsArticle article) {

        if (this == null || article == null) {
            this.toString();
            return false;
        }
        boolean rv = false;

        int group_status = getGroupStatus(article);
        if (group_status == 0) {
            rv = true;
        }

        return rv;
    }

    /**
     * Example: "0" gives 0, "2" gives 2, and null or "x" gives -1, because every parse failure is
     * caught.
     */
    private int getGroupStatus(NewsArticle article) {
        if (this == null || article == null) {
            this.toString();
            return -1;
        }
        int rv = -1;

        try {
            rv = Integer.parseInt(article.apiGroupStatus);
        } catch (Exception e) {
            rv = -1;
        }

        return rv;
    }

    /**
     * Quality preference 1 picks high, 2 medium and 3 low. Anything else, including the unset -1,
     * picks medium. url is one of the maps built by checkIsVideo.
     */
    private String getMovieUrlOldLayoutBySetting(HashMap<String, String> url) {
        int qua = PrefUtil.getInt(-1, "PREF_QUALITY_VIDEO");
        String t = null;
        if (qua == 1) {
            t = url.get("movie_url_high");
        } else if (qua == 2) {
            t = url.get("movie_url_med");
        } else if (qua == 3) {
            t = url.get("movie_url_low");
        } else {
            t = url.get("movie_url_med");
        }
        return t;
    }

    /**
     * Playback is allowed whenever full text is shown. In preview it needs a stored user of type
     * PREVIEW_FREE, PREVIEW_PAID or PAID.
     */
    private boolean isPlayVideoOK() {
        if (isShowFullText) {
            return true;
        }
        UserObject user = PrefUtil.getUserObject();
        if (user == null) {
            return false;
        }
        boolean ok = false;
        switch (user.getUserType()) {
            case PREVIEW_FREE:
            case PREVIEW_PAID:
            case PAID:
                ok = true;
                break;
            default:
                ok = false;
                break;
        }
        return ok;
    }

    /**
     * True when the media is outside the baitai set of PlaybackState and the user is rank 104, or
     * when the add-cont for currentMediaId is owned.
     */
    private boolean canUserShowFullContent() {
        boolean isBaitai = !PlaybackState.containsBaitai(currentMediaId) && UserRank.isRank104();
        boolean isAddCont = PlaybackState.isAddContOwned(currentMediaId);
        return isBaitai || isAddCont;
    }

    /**
     * Confirm dialog with the full-content limit message and no action; -1 is passed as the second
     * button.
     */
    private void showMessageCanNotRemain() {
        DialogUtil.showConfirmDialog(this.getContext(), this.getResources().getString(R.string.full_content_limit_dialog_msg), R.string.dialog_btn_ok, -1, null);
    }

    /**
     * The timestamp is stored in PrefsStore under the article id. Example: a stored 1,000,000 ms
     * with now at 1,030,000 ms gives 30,000 < 60,000, so the result is false. With no stored value
     * -1 is used, the difference is huge, and the result is true. A 0 written by
     * clearTimerForLastCallAPI has the same effect.
     */
    private boolean checkLastCallAPIOver1Minutes() {
        long nowTime = System.currentTimeMillis();
        long lastCallAPI = PrefsStore.prefs.getLong(this.articleId, -1L);
        if (lastCallAPI == -1) {
            this.toString();
        }
        if (nowTime - lastCallAPI < 60 * 1000) {
            return false;
        }
        return true;
    }

    /**
     * Same check with a five-minute window of 300,000 ms.
     */
    private boolean checkLastCallAPIOver5Minutes() {
        long nowTime = System.currentTimeMillis();
        long lastCallAPI = PrefsStore.prefs.getLong(this.articleId, -1L);
        if (lastCallAPI == -1) {
            this.toString();
        }
        if (nowTime - lastCallAPI < 5 * 60 * 1000) {
            return false;
        }
        return true;
    }

    /**
     * True only when nothing is stored for the article id. A stored 0 from
     * clearTimerForLastCallAPI counts as not first.
     */
    private boolean isFirstTime() {
        long lastCallAPI = PrefsStore.prefs.getLong(this.articleId, -1L);
        if (lastCallAPI == -1) {
            this.toString();
            return true;
        }
        return false;
    }

    /**
     * Sends a local broadcast carrying only the action; a null or empty action is dropped.
     */
    private void sendAction(String action) {
        if (action == null || action.length() == 0) {
            this.toString();
            return;
        }
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Every link tap in the old-layout title and body goes through openUrlWebview. Returning true
     * stops the WebView from navigating itself. Both overloads exist because older platforms call
     * the String version and newer ones the WebResourceRequest version. The body view also
     * disables the ruby button while loading and re-enables it when the page finishes.
     */
    private void setListeners() {
        wv_article_detail_title.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrlWebview(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openUrlWebview(request.getUrl().toString());
                return true;
            }
        });

        wvBodyTextArticleContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                showProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrlWebview(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openUrlWebview(request.getUrl().toString());
                return true;
            }
        });

    }

    /**
     * Routes a tapped link. The checks run in this order: the F3_1 video prefix, the F3_3 video
     * marker, the F3_3 first-image marker, mailto, and then a host comparison with AppConfig.host.
     * The two marker URLs are only links in the generated HTML.
     */
    private void openUrlWebview(String url) {
        if (url.contains(URL_VIDEO_F3_1)) {
            // the movie url follows the prefix, the last character is the video kind
            String ios_url = url.substring(47, url.length() - 1);
            String videoKind = url.substring(url.length() - 1);

            // The tap is ignored silently when isPlayVideoOK is false.
            if (isPlayVideoOK()) {
                ArrayList<String> movieUrl = new ArrayList<>();
                movieUrl.add(ios_url);

                // Kind "0" plays through the signature request; any other kind is opened with
                // ACTION_VIEW by startWebviewForYoutube.
                if (videoKind.equals("0")) {
                    startPlayMovieWithgetSignature(movieUrl, 0);
                } else {
                    startWebviewForYoutube(movieUrl.get(0));
                }
            }
        } else if (url.equals("https://www.newsapps.example/video-layout-f3-3")) {
            // Relies on movieGroupListThumbnail_F3_3, which loadDataLayoutF3_3 set when it emitted
            // this link. Kind "1" opens the filename externally. Other kinds go straight to
            // PlayVideoActivity with the quality-selected URL, without the signature step that
            // F3_1 videos take.
            if (isPlayVideoOK()) {
                if (movieGroupListThumbnail_F3_3.kind.equals("1")) {
                    startWebviewForYoutube(movieGroupListThumbnail_F3_3.filename);
                } else {
                    ArrayList<String> movieUrl = new ArrayList<>();
                    movieUrl.add(getMovieUrlBySetting(movieGroupListThumbnail_F3_3));

                    Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                    intent.putStringArrayListExtra("intent_list_url", movieUrl);
                    intent.putExtra("intent_position", 0);
                    startActivity(intent);
                }

            }
        } else if (url.equals("https://www.newsapps.example/first-image-layout-f3-3")) {
            // The F3_3 first-image link opens the photo viewer at its first entry.
            startPhotoDetailActivity(0);
        } else if (url.startsWith("mailto:")) {
            // Everything after the 7-character "mailto:" becomes the recipient, and a chooser lets
            // the user pick the app.
            String[] to = new String[]{url.substring(7, url.length())};
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setData(Uri.parse("mailto:"));
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, to);
            startActivity(Intent.createChooser(email, getString(R.string.send_mail_to)));
        } else {
            final Uri uri = Uri.parse(url);
            String urlHost = uri.getHost();
            String urlPath = uri.getPath();
            String[] segments = urlPath == null ? new String[0] : urlPath.split("/");
            String tokenUrl = AppConfig.host;
            if (!tokenUrl.startsWith("http://") && !tokenUrl.startsWith("https://")) {
                tokenUrl = "http://" + tokenUrl;
            }
            Uri tokenUri = Uri.parse(tokenUrl);
            String tokenHost = tokenUri.getHost();

            // A URL or configured host without a host part is ignored.
            if (tokenHost == null || urlHost == null) {
                //do nothing
            } else if (urlHost.equals(tokenHost) && url.contains("article") && segments.length >= 3) {
                Intent intent = new Intent(context, ArticleRecommendDetailActivity.class);
                intent.putExtra("ViewerMagazineID", strMagazineID);
                intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", segments[2]);
                startActivity(intent);
            } else if (urlHost.equals(tokenHost)) {
                // Same-host PDFs, judged by the text after the last dot, go to an external viewer.
                // Other same-host pages open in WebviewGroupDetailActivity, and foreign hosts go
                // to ACTION_VIEW.
                if (url.contains(".") && url.substring(url.lastIndexOf(".")).equalsIgnoreCase(".pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    String finalURL = url;
                    Intent intent = new Intent(context, WebviewGroupDetailActivity.class);
                    intent.putExtra("WEB_VIEW_GROUP_DETAIL", finalURL);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    /**
     * Kind "1" returns the filename unchanged. Otherwise the quality preference picks the URL as
     * in getMovieUrlOldLayoutBySetting, with medium as the default.
     */
    public String getMovieUrlBySetting(MovieGroup movieGroup) {
        String t = "";
        if (movieGroup.kind.equals("1")) {
            t = movieGroup.filename;
        } else {
            int qua = PrefUtil.getInt(-1, "PREF_QUALITY_VIDEO");
            switch (qua) {
                case 1:
                    t = movieGroup.urlHigh;
                    break;
                case 2:
                    t = movieGroup.urlMed;
                    break;
                case 3:
                    t = movieGroup.urlLow;
                    break;
                default:
                    t = movieGroup.urlMed;
            }
        }
        return t;
    }

    /**
     * Sets the video analytics profile and hands the URL to any app that handles ACTION_VIEW.
     */
    public void startWebviewForYoutube(String url) {
        AnalyticsTracker.setReproStringProfile("exp_video", "有");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Disables the ruby button and restarts the signature loader, an ApiLoader created with 12.
     * Completion starts playback of ids at index. An auth error starts one auto-login, after which
     * this method runs again; a second auth error logs out, and other errors show their message.
     */
    public void startPlayMovieWithgetSignature(final ArrayList<String> ids, final int index) {
        showProgressDialog();
        if (mLoaderManager == null) mLoaderManager = getActivity().getLoaderManager();
        mLoaderManager.restartLoader(GET_SIGNATURE_ID, null, new ResultLoaderCallbacks<Signature>() {
            @Override
            public ResultLoader<Signature> onCreate(int id, Bundle args) {
                return new ApiLoader(getActivity(), 12);
            }

            @Override
            public void onComplete(Signature array) {
                // A completed load clears the re-login guard, so a later auth error may trigger
                // auto-login again.
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                startPlayVideo(ids, index);
            }

            @Override
            public void onError(Exception e) {
                // A null error only restores the UI.
                if (e == null) {
                    dismissProgressDialog();
                    return;
                }
                try {
                    // For an error that is not an ApiException this cast throws, and the catch
                    // below reads the message as a LoadError.
                    if (((ApiException) e) != null) {
                        if (((ApiException) e).isAuthError()) {
                            if (!isAutoLoginAfterApiExecuted) {
                                isAutoLoginAfterApiExecuted = true;
                                doAutoLoginForSignature(ids, index);
                            } else {
                                // A second auth failure in a row ends the session.
                                dismissProgressDialog();
                                isAutoLoginAfterApiExecuted = false;
                                new ActivityHelper(getActivity()).logout(getActivity());
                            }
                        } else {
                            dismissProgressDialog();
                            String errorMsg;
                            if (e instanceof LoadError) {
                                errorMsg = ((LoadError) e).getErrorMessage();
                            } else {
                                errorMsg = e.getMessage();
                            }
                            DialogUtil.showAlert(getContext(), "", errorMsg, null);
                        }
                    } else {
                        dismissProgressDialog();
                    }
                } catch (ClassCastException ex) {
                    dismissProgressDialog();
                    String errorMsg = ((LoadError) e).getErrorMessage();
                    DialogUtil.showAlert(getContext(), "", errorMsg, null);
                }
            }

            @Override
            public void onReset(ResultLoader<Signature> loader) {

            }
        });

    }

    /**
     * On success it retries the signature request only when a session cookie is stored under
     * AppConfig.host; without one the user is logged out. Success leaves
     * isAutoLoginAfterApiExecuted set, so a further auth error goes to logout.
     */
    private void doAutoLoginForSignature(final ArrayList<String> ids, final int index) {
        new AutoLoginTask().start(getActivity(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                String tokenUrl = PrefUtil.getString(AppConfig.host, null);
                if (TextUtils.isEmpty(tokenUrl)) {
                    dismissProgressDialog();
                    new ActivityHelper(getActivity()).logout(getActivity());
                } else {
                    startPlayMovieWithgetSignature(ids, index);
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                new ActivityHelper(getActivity()).logout(getActivity());
            }
        });
    }

    /**
     * Opens PlayVideoActivity with the URL list and start position, after setting the video
     * analytics profile.
     */
    private void startPlayVideo(ArrayList<String> list, int position) {
        AnalyticsTracker.setReproStringProfile("exp_video", "有");
        Intent intent = new Intent(getContext(), PlayVideoActivity.class);
        intent.putStringArrayListExtra("intent_list_url", list);
        intent.putExtra("intent_position", position);
        startActivity(intent);
    }

    /**
     * Unlock flow for full text. A logged-out user goes to LoginActivity for a result, and a rank
     * 101 user gets the no-permission alert. Otherwise, with reads remaining and a connection, a
     * confirm dialog leads to callAPiUpdateRemain; with none remaining, the limit message shows.
     */
    private void actionButtonShowFulltext(View v) {
        // show full content
        if (!PrefUtil.getUserObject().getLoginFlg()) {
            String viewerImagepage = "グループ詳細画面";
            String actionStatus = "ログインボタンタップ";
            AnalyticsTracker.trackFirebaseEvent(getContext(), viewerImagepage + "_" + actionStatus, getCurrentArticle().mediaId, ViewUtil.reformatDate(getCurrentArticle().publishDate, "yyyy-MM-dd+hh:mm"), getCurrentArticle().menName, getCurrentArticle().titleHeadline, null, getCurrentArticle().newsCategoryNameLv1, getCurrentArticle().newsCategoryNameLv2, null);
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(LoginActivity.INTENT_ARGS_IS_FINISHED_AFTER_TOP, false);
            startActivityForResult(intent, START_ACTIVITY_REQUEST_CODE_LOGIN);
            return;
        }
        if (UserRank.isRank101()) {
            DialogUtil.showAlert(getContext(), "", this.getString(R.string.NO_DATA_ERROR_TEXT_101), null);
            AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
            return;
        }
        mIsFullImage = true;
        // The remaining count is held by the pager activity and updated from ReadCountData.remain
        // after each network download.
        if (((ListArticleDetailViewPagerActivity) context).getRemain() > 0) {
            if (NetworkMonitor.isOnline((ListArticleDetailViewPagerActivity) context)) {
                String viewerImagepage = "グループ詳細画面";
                String actionStatus = "全文表示ボタンタップ";
                AnalyticsTracker.trackFirebaseEvent(this.getContext(),
                        viewerImagepage + "_" + actionStatus, getCurrentArticle().mediaId, ViewUtil.reformatDate(getCurrentArticle().publishDate, "yyyy-MM-dd+hh:mm"), getCurrentArticle().menName, getCurrentArticle().titleHeadline, null, getCurrentArticle().newsCategoryNameLv1, getCurrentArticle().newsCategoryNameLv2, null);
                // Confirming sets isShowFullClick, which changes how onHavingData and reDrawViewer
                // treat the next response.
                DialogUtil.showConfirmDialog(getContext(), getResources().getString(R.string.full_content_dialog_msg), R.string.alert_btn_ok, R.string.alert_btn_cancel, new Runnable() {
                    @Override
                    public void run() {
                        isShowFullClick = true;
                        showProgressDialog();
                        callAPiUpdateRemain();
                        mIsFullImage = true;
                    }
                });
            } else {
                DialogUtil.showAlert(getContext(), "", this.getString(R.string.ERR_404view), null);
            }
        } else {
            showMessageCanNotRemain();
            mIsFullImage = false;
        }
    }

    /**
     * Without a session cookie, the user is either auto-logged in (when NEXT_START_DO_AUTO_LOGIN
     * is set), with the token request continuing from there, or logged out. With a cookie, it is
     * copied to Accept-Cookie before the token request.
     */
    private void callAPiUpdateRemain() {

        String sessionCookie = PrefUtil.getString(AppConfig.host, null);
        if (TextUtils.isEmpty(sessionCookie)) {
            // onButtonClick clears NEXT_START_DO_AUTO_LOGIN before going to login, which leads
            // this branch to log out.
            if (!PrefsStore.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                this.dismissProgressDialog();
                if (this.getActivity() != null) {
                    new ActivityHelper(this.getActivity()).logout(this.getActivity());
                }
            } else {
                doAutoLoginForToken(0);
            }
        } else {
            PrefsStore.putString("Accept-Cookie", sessionCookie);
            /// calling api
            getTokenForShowFullTex();
        }

    }

    /**
     * kind 0 continues to the token request after a successful auto-login; other kinds only
     * restore the UI. A success with no stored cookie logs out unless the user is rank 101.
     */
    private void doAutoLoginForToken(final int kind) {
        if (mLoaderManager == null) mLoaderManager = getActivity().getLoaderManager();
        new AutoLoginTask().start(getActivity(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                String tokenUrl = PrefUtil.getString(AppConfig.host, null);
                if (!UserRank.isRank101() && TextUtils.isEmpty(tokenUrl)) {
                    isAutoLoginAfterApiExecuted = false;
                    dismissProgressDialog();
                    new ActivityHelper(getActivity()).logout(getActivity());
                } else {
                    if (kind == 0) getTokenForShowFullTex();
                    else {
                        isAutoLoginAfterApiExecuted = false;
                        dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                new ActivityHelper(getActivity()).logout(getActivity());
            }
        });
    }

    /**
     * Network-only token request for the magazine, queued with 90, the same value the article
     * requests use. RequestTokenListenerforShowFullText continues with the full-text download.
     */
    private void getTokenForShowFullTex() {

        /// token url
        String tokenUrl = AppConfig.tokenUrl;
        LoginRequest request = new LoginRequest(strMagazineID, tokenUrl);
        this.requestTokenXmlRequest = request;
        this.requestTokenXmlRequest.cacheOnly = false;
        this.requestTokenXmlRequest.keepOnError = false;
        this.requestTokenXmlRequest.wrapStream = false;
        RequestTokenListenerforShowFullText listener = new RequestTokenListenerforShowFullText();
        this.requestTokenXmlRequest.addListener(listener);

        TaskQueue.instance.add(this.requestTokenXmlRequest, 90);
    }

    /**
     * Only disables the ruby button of the pager activity, so mActivity must already be set.
     */
    public void showProgressDialog() {
        ((ListArticleDetailViewPagerActivity) mActivity).setRubyButtonEnable(false);
    }

    /**
     * Re-enables the ruby button and dismisses mProgressDialog if one is held, clearing the
     * reference.
     */
    public void dismissProgressDialog() {
        ((ListArticleDetailViewPagerActivity) mActivity).setRubyButtonEnable(true);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Main render step, run on mHandler. It picks the layout and decides preview versus full text.
     * It then calls reDrawViewer, which fills the thumbnail fields that loadDataLayoutF3_3 reads,
     * and builds the HTML. Finally it shows one layout container, starts recommendations or ads,
     * and registers this page as current.
     */
    private Runnable loadDataIntoView = new Runnable() {
        @Override
        public void run() {
            if (ListArticleDetailFragment.this == null || getCurrentArticle() == null)
                return;

            NewsArticle article = getCurrentArticle();
            mArticle = article;
            // Only the page whose group id equals PlaybackState.currentCategoryId disables the
            // ruby button.
            if (mArticle.groupId.equals(PlaybackState.currentCategoryId)) showProgressDialog();

            String categoryCodeTemp = mArticle.newsCategoryId2;
            // classifyCategory returns 1 for F3_1 and 2 for F3_3; any other value means the old
            // layout.
            int layout = ServerInfoUtils.classifyCategory(mArticle.publishDateDisplay, categoryCodeTemp);

            if (layout == 1) { //  Layout F3_1
                isLayoutOld = false;
                isLayoutF3_1 = true;
                isLayoutF3_3 = false;
            } else if (layout == 2) {
                isLayoutOld = false;
                isLayoutF3_1 = false;
                isLayoutF3_3 = true;
            } else {
                isLayoutOld = true;
                isLayoutF3_1 = false;
                isLayoutF3_3 = false;
            }

            // In full text the buttons and the warning are hidden. The read record is stored only
            // while the page is visible to the user.
            if (checkShowFullText(article)) {
                isShowFullText = true;
                btnShowFullText.setVisibility(View.GONE);
                btnShowFullTextF3_1.setVisibility(View.GONE);
                btnShowFullTextF3_3.setVisibility(View.GONE);
                tvAddContWarning.setVisibility(View.GONE);
                if (getUserVisibleHint()) {
                    DisplayReadedDbHelper helper = new DisplayReadedDbHelper(getContext());
                    DisplayReaded displayReaded = new DisplayReaded(mArticle.groupId, mArticle.publishDateDisplay);
                    helper.insertDisplayReaded(displayReaded);
                }
            } else {
                // Preview falls back to the old layout here, overriding the classification above.
                isShowFullText = false;
                isLayoutF3_1 = false;
                isLayoutF3_3 = false;
                isLayoutOld = true;

                // Rank 104 users see the add-cont warning, with its name filled in twice, instead
                // of a show-full-text button.
                if (UserRank.isRank104()) {
                    btnShowFullText.setVisibility(View.GONE);
                    btnShowFullTextF3_1.setVisibility(View.GONE);
                    btnShowFullTextF3_3.setVisibility(View.GONE);
                    String addContName = PlaybackState.findAddContName(categoryCodeTemp);
                    tvAddContWarning.setVisibility(View.VISIBLE);
                    tvAddContWarning.setText(getString(R.string.addcont_warning_layout_old, addContName, addContName));
                } else {
                    UserObject userObject = PrefUtil.getUserObject();
                    // Guests who are not logged in get the btn_not_show_ruby image; other users
                    // get show_ruby.
                    if (userObject.getUserType() == UserObject.Type.GUEST && !userObject.getLoginFlg()) {
                        btnShowFullText.setImageResource(R.drawable.btn_not_show_ruby);
                        btnShowFullTextF3_1.setImageResource(R.drawable.btn_not_show_ruby);
                        btnShowFullTextF3_3.setImageResource(R.drawable.btn_not_show_ruby);
                    } else {
                        btnShowFullText.setImageResource(R.drawable.show_ruby);
                        btnShowFullTextF3_1.setImageResource(R.drawable.show_ruby);
                        btnShowFullTextF3_3.setImageResource(R.drawable.show_ruby);
                    }
                    tvAddContWarning.setVisibility(View.GONE);
                }
            }

            // Must run before the layout builders, because it sets urlImageF3_3, captionImageF3_3
            // and videoThumbnailGroupList for F3_3.
            reDrawViewer();

            // The F3_1 preview image block appears only in preview, and only when the article has
            // image groups.
            if (isShowFullText) {
                ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
            } else {
                ArrayList<ImageGroup> imageGroupLists = article.imageGroups;
                if (imageGroupLists != null && imageGroupLists.size() > 0) {
                    ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.VISIBLE);
                } else {
                    ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
                }
            }

            setShowHideArticleRecommendList(article);
            // Preview renders the old layout. In full text, the single layout flag set above
            // selects the builder.
            if (!isShowFullText) { // Layout old
                loadDataLayoutOld(article);
            } else { // show full content
                if (isLayoutF3_1) { // F3_1
                    loadDataLayoutF3_1(article);
                }
                if (isLayoutF3_3) { // F3_3
                    loadDataLayoutF3_3(article);
                }
                if (isLayoutOld) { // Layout old
                    loadDataLayoutOld(article);
                }
            }

            ln_layout_old_update.setVisibility(isLayoutOld ? View.VISIBLE : View.GONE);
            ln_layout_F3_1.setVisibility(isLayoutF3_1 ? View.VISIBLE : View.GONE);
            ln_layout_F3_3.setVisibility(isLayoutF3_3 ? View.VISIBLE : View.GONE);

            // "1" skips recommendations and goes straight to the ads. Any other value loads
            // recommendations, and their loader loads the ads when it finishes. A null flag loads
            // neither.
            if (article.nonRecommendFlag != null) {
                if (!article.nonRecommendFlag.equals("1")) {
                    is_non_recommend_flag = false;
                    article_recommend_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.getLargeFontSize());
                    loadArticleRecommendList();
                } else {
                    is_non_recommend_flag = true;
                    container_article_recommend.setVisibility(View.GONE);
                    loadAdLayout();
                }
            }

            // Registering after rendering lets the pager activity treat this page as the current
            // one.
            if (getActivity() instanceof ListArticleDetailViewPagerActivity)
                ((ListArticleDetailViewPagerActivity) getActivity()).setCurrentFragment(ListArticleDetailFragment.this, true);
        }
    };

    /**
     * Old-layout body: the other headline, a <br>, then the bold body, loaded with text zoom 100
     * into the old body view.
     */
    private void loadDataLayoutOld(NewsArticle article) {
        if (article == null) return;

        String text = "";
        text += getOtherHeader(article) + "<br>";
        text += "<div>" + getBoldBody(article) + "</div>";

        wvBodyTextArticleContent.setVisibility(View.VISIBLE);
        wvBodyTextArticleContent.getSettings().setTextZoom(100);
        wvBodyTextArticleContent.loadDataWithBaseURL(AppConfig.baseUrl, createHtmlContent(text), "text/html", "UTF-8", null);
    }

    /**
     * Called before nonRecommendFlag is read in the same render, so on a fragment's first render
     * is_non_recommend_flag is still true and this returns at once.
     */
    private void setShowHideArticleRecommendList(NewsArticle article) {
        if (is_non_recommend_flag) {
            return;
        }
        if (checkShowFullText(article)) {
            article_recommend_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.getLargeFontSize());
        } else {
            container_article_recommend.setVisibility(View.GONE);
        }
    }

    /**
     * F3_3 full-text page: title, other headline and body, then the chosen video with its caption,
     * then the first image with its caption. The HTML is loaded only in full-text mode, while the
     * background colors and the preview views are set in both modes. The WebView client hides the
     * thumbnail grid while a page loads and shows it when done.
     */
    private void loadDataLayoutF3_3(NewsArticle article) {
        if (article == null) return;
        StringBuilder sbText = new StringBuilder();
        String strQuery = PlaybackState.lastQuery == null ? "" : PlaybackState.lastQuery;
        sbText.append(getTitle(article)).append(getOtherHeader(article));

        int sizeBody = 0;
        ArrayList<BodyTextItem> bodyTextItems = article.bodyTexts;
        if (bodyTextItems != null) {
            sizeBody = bodyTextItems.size();
            for (BodyTextItem item : bodyTextItems) {
                String index = item.textOrder;
                String strQueryTemp = PlaybackState.lastQuery == null ? "" : PlaybackState.lastQuery;
            }
        }

        sbText.append(getBoldBody(article));

        int sizeImage = 0;
        ArrayList<ImageGroup> imageGroups = article.imageGroups;
        if (imageGroups != null) {
            sizeImage = imageGroups.size();
            for (ImageGroup item : imageGroups) {
                String index = item.order;
                String strQueryTemp = PlaybackState.lastQuery == null ? "" : PlaybackState.lastQuery;
            }
        }

        int sizeVideo = 0;
        ArrayList<MovieGroup> movieGroupLists = article.movieGroups;
        if (movieGroupLists != null) {
            sizeVideo = movieGroupLists.size();
            for (MovieGroup item : movieGroupLists) {
                String index = item.order;
                String strQueryTemp = PlaybackState.lastQuery == null ? "" : PlaybackState.lastQuery;
            }

        }
        String videoUrl = "";
        String captionVideo = "";
        ArrayList<MovieGroup> movieGroups = article.movieGroups;
        // With several video thumbnails, the one whose movie has mainMovieFlag "1" wins, the last
        // such if there are several. If none has it, the first thumbnail is used with its own
        // movie's caption. A single thumbnail uses its own movie directly.
        if (videoThumbnailGroupList != null) {
            if (videoThumbnailGroupList.size() > 1) {
                videoUrl = "";
                captionVideo = "";
                for (int i = 0; i < videoThumbnailGroupList.size(); i++) {
                    ImageGroup imageGroup = videoThumbnailGroupList.get(i);
                    if (movieGroups == null || movieGroups.size() <= 0) {
                        continue;
                    }
                    for (MovieGroup movieGroup : movieGroups) {

                        if (imageGroup.movieId.equals(movieGroup.movieId) && movieGroup.mainMovieFlag.equals("1")) {
                            videoUrl = getImageUrlSizeOrig(imageGroup.images);
                            if (PlaybackState.isBookmarked) {
                                captionVideo = "<div style='color:#FFFFFF; text-align:justify'>" + movieGroup.captionRuby + "</div>";
                            } else {
                                captionVideo = "<div style='color:#FFFFFF; text-align:justify'>" + movieGroup.caption + "</div>";
                            }
                            movieGroupListThumbnail_F3_3 = movieGroup;
                        }
                    }
                }
                if (videoUrl.equals("")) {
                    videoUrl = getImageUrlSizeOrig(videoThumbnailGroupList.get(0).images);
                    if (movieGroups != null && movieGroups.size() > 0) {
                        for (MovieGroup movieGroup : movieGroups) {
                            if (videoThumbnailGroupList.get(0).movieId.equals(movieGroup.movieId)) {
                                if (PlaybackState.isBookmarked) {
                                    captionVideo = "<div style='color:#FFFFFF; text-align:justify'>" + movieGroup.captionRuby + "</div>";
                                } else {
                                    captionVideo = "<div style='color:#FFFFFF; text-align:justify'>" + movieGroup.caption + "</div>";
                                }
                                movieGroupListThumbnail_F3_3 = movieGroup;
                            }
                        }
                    }
                }
            } else if (videoThumbnailGroupList.size() == 1) {
                ImageGroup imageGroup = videoThumbnailGroupList.get(0);
                videoUrl = getImageUrlSizeOrig(imageGroup.images);
                if (movieGroups != null && movieGroups.size() > 0) {
                    for (MovieGroup movieGroup : movieGroups) {
                        if (videoThumbnailGroupList.get(0).movieId.equals(movieGroup.movieId)) {
                            if (PlaybackState.isBookmarked) {
                                captionVideo = "<div class='caption' style='color:#FFFFFF; text-align:justify'>" + movieGroup.captionRuby + "</div>";
                            } else {
                                captionVideo = "<div class='caption' style='color:#FFFFFF; text-align:justify'>" + movieGroup.caption + "</div>";
                            }
                            movieGroupListThumbnail_F3_3 = movieGroup;
                        }
                    }
                }
            }
        }

        // The link target is a fixed marker that openUrlWebview intercepts. The block needs both a
        // thumbnail URL and a chosen movie.
        if (!TextUtils.isEmpty(videoUrl) && movieGroupListThumbnail_F3_3 != null) {
            sbText.append("<div class='video'><a href='" + "https://www.newsapps.example/video-layout-f3-3" + "'>" +
                    "<div class='video-thumbnail'><img src='" + videoUrl + "' alt ='' width='100%'/></div>" +
                    "<div class='video-mark'><img src='file:///android_asset/files/play_video.png' height='70px' alt =''/></div>" +
                    "</a></div>");
        }

        if (!TextUtils.isEmpty(captionVideo)) {
            sbText.append(captionVideo);
        }

        // The first image links to the marker that opens the photo viewer at position 0.
        if (!TextUtils.isEmpty(urlImageF3_3)) {
            sbText.append("<div class='image-f3-3'>" +
                    "<a href='" + "https://www.newsapps.example/first-image-layout-f3-3" + "'>" +
                    "<img src='" + urlImageF3_3 + "' alt =''/>" +
                    "</a></div>");
        }

        if (!TextUtils.isEmpty(captionImageF3_3)) {
            sbText.append(captionImageF3_3);
        }
        if (isShowFullText) {
            wv_article_F3_3.getSettings().setTextZoom(100);
            wv_article_F3_3.loadDataWithBaseURL(AppConfig.baseUrl, createHtmlContent(sbText.toString()), "text/html", "UTF-8", null);
        }
        // Full text and preview use different background colors for the container and all three
        // WebViews.
        ln_layout_F3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.layout_3_3_full_text) : getResources().getColor(R.color.background_warning));

        wv_article_F3_3.getSettings();
        wv_article_F3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.layout_3_3_full_text) : getResources().getColor(R.color.background_warning));

        wv_article_detail_title_F3_3.getSettings();
        wv_article_detail_title_F3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.layout_3_3_full_text) : getResources().getColor(R.color.background_warning));

        wvBodyTextF3_3.getSettings();
        wvBodyTextF3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.layout_3_3_full_text) : getResources().getColor(R.color.background_warning));

        // In preview the first-image block and the separate body view are shown; in full text the
        // single article WebView carries everything.
        ln_first_image_watch_a_little_bit_f3_3.setVisibility(isShowFullText ? View.GONE : View.VISIBLE);
        wvBodyTextF3_3.setVisibility(isShowFullText ? View.GONE : View.VISIBLE);


        wv_article_F3_3.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Progress toggles only for the page whose articleId equals
                // PlaybackState.currentCategoryId, so other pages in the pager leave the shared
                // button alone.
                if (PlaybackState.currentCategoryId.equals(articleId)) {
                    dismissProgressDialog();
                    progressBar.setVisibility(View.GONE);
                }
                rvListThumbnailF3_3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (PlaybackState.currentCategoryId.equals(articleId)) {
                    showProgressDialog();
                }
                rvListThumbnailF3_3.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                if (PlaybackState.currentCategoryId.equals(articleId)) {
                    dismissProgressDialog();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrlWebview(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openUrlWebview(request.getUrl().toString());
                return true;
            }
        });
    }

    /**
     * Splits the article's image groups into video thumbnails (groups with a movieId, only in full
     * text) and the rest. Rank 104 or full text collects an ORIG URL for every remaining group;
     * otherwise only the first group's first ORIG URL is taken. A group without ORIG adds an empty
     * URL and an empty caption. A group with no image items stops the method with the lists partly
     * filled.
     */
    private void setArticleThumbnailF3_3(NewsArticle article, boolean isFulltext) {
        if (this == null || rvListThumbnailF3_3 == null) {
            this.toString();
            return;
        }
        if (article == null) {
            this.toString();
            return;
        }
        imageGroupListsTemp = new ArrayList<ImageGroup>(article.imageGroups);
        ArrayList<ImageGroup> imageGroupListTemp = new ArrayList<ImageGroup>(imageGroupListsTemp);

        if (imageGroupListTemp.size() == 0) {
            this.toString();
            return;
        }
        videoThumbnailGroupList = new ArrayList<ImageGroup>();

        for (int j = 0; j < imageGroupListTemp.size(); j++) {
            ImageGroup tempGroup = imageGroupListTemp.get(j);
            // Video groups are split out only in full text; in preview they stay among the images,
            // so the preview image may come from a video group.
            if (tempGroup.movieId != null && tempGroup.movieId.length() > 0 && isShowFullText) {
                videoThumbnailGroupList.add(tempGroup);
            }
        }

        if (videoThumbnailGroupList.size() > 0) {
            for (ImageGroup group : videoThumbnailGroupList) {
                imageGroupListTemp.remove(group);
            }
        }

        ArrayList<String> captionList = new ArrayList<>();

        // This list is the adapter's data, so it is cleared before refilling.
        listThumbnailF3_3.clear();
        String imageUrl = "";
        boolean hasOrig = false;

        // Rank 104 users get every image even in preview.
        if (UserRank.isRank104() || isFulltext) {
            articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();

            for (ImageGroup group : imageGroupListTemp) {
                List<ImageItem> items = group.images;
                if (items == null || items.size() == 0) {
                    this.toString();
                    return;
                }
                hasOrig = false;
                for (ImageItem item : items) {
                    if (item.sizeType.equals("ORIG")) {
                        imageUrl = item.url;
                        listThumbnailF3_3.add(imageUrl);
                        hasOrig = true;
                    }
                }
                String caption = "";
                caption = PlaybackState.isBookmarked ? group.captionRuby : group.caption;
                captionList.add(caption);
                if (!hasOrig) {
                    listThumbnailF3_3.add("");
                    captionList.add("");
                }
            }
        } else {
            if (imageGroupListTemp.size() > 0) {
                ImageGroup group = imageGroupListTemp.get(0);
                List<ImageItem> items = group.images;
                if (items == null || items.size() == 0) {
                    this.toString();
                    return;
                }
                hasOrig = false;
                for (ImageItem item : items) {
                    if (countThumbnailList < limitThumbnailList) {
                        if (item.sizeType.equals("ORIG")) {
                            imageUrl = item.url;
                            listThumbnailF3_3.add(imageUrl);
                            countThumbnailList++;
                            hasOrig = true;
                        }
                    } else {
                        break;
                    }
                }
                String caption = "";
                caption = PlaybackState.isBookmarked ? group.captionRuby : group.caption;
                captionList.add(caption);
                countThumbnailList = 0;
                if (!hasOrig) {
                    listThumbnailF3_3.add("");
                    captionList.add("");
                }
            }
        }

        // Example: URLs u1, u2 and u3 give urlImageF3_3 = u1 and a grid of u2 and u3.
        if (listThumbnailF3_3.size() > 0) {
            setFirstThumbnailF3_3(listThumbnailF3_3.get(0));
            urlImageF3_3 = listThumbnailF3_3.get(0);
            listThumbnailF3_3.remove(0);
        }

        // Only the first caption is kept, as a small white justified block.
        if (captionList.size() > 0) {
            captionImageF3_3 = "<div class='caption' style='color:#FFFFFF; text-align:justify; font-size:"
                    + DisplayUtil.getSmallFontSize() + "px;'>"
                    + captionList.get(0)
                    + "</div>";
        }

        articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();
        // An empty remaining list hides the grid.
        if (listThumbnailF3_3 == null || listThumbnailF3_3.size() == 0) {
            rvListThumbnailF3_3.setVisibility(View.GONE);
        } else {
            rvListThumbnailF3_3.setVisibility(View.VISIBLE);
        }
    }

    private void setFirstThumbnailF3_3(String imageUrl) {
    }

    /**
     * F3_1 full-text page. Body items and image groups are placed by their numeric order. Movie
     * groups take no position of their own and appear where their image group does. Items with an
     * empty order are skipped, and a non-numeric order throws from parseInt.
     */
    private void loadDataLayoutF3_1(NewsArticle article) {
        final ArrayList<IndexedItem> indexedItems = new ArrayList<IndexedItem>();
        if (this != null && article != null) {
            int sizeBody = 0;
            String strQuery = PlaybackState.lastQuery == null ? "" : PlaybackState.lastQuery;
            ArrayList<BodyTextItem> bodyTextItems = article.bodyTexts;
            if (bodyTextItems != null) {
                sizeBody = bodyTextItems.size();
                for (BodyTextItem item : bodyTextItems) {
                    String order = item.textOrder;
                    strQuery = PlaybackState.lastQuery == null ? "" : PlaybackState.lastQuery;
                    if (TextUtils.isEmpty(order)) {
                        continue;
                    }
                    int index = Integer.parseInt(order);

                    indexedItems.add(new IndexedItem(index, item));
                }
            }

            int sizeImage = 0;
            ArrayList<ImageGroup> imageGroups = article.imageGroups;
            if (imageGroups != null) {
                sizeImage = imageGroups.size();
                for (ImageGroup item : imageGroups) {
                    String order = item.order;
                    strQuery = PlaybackState.lastQuery == null ? "" : PlaybackState.lastQuery;
                    if (TextUtils.isEmpty(order)) {
                        continue;
                    }
                    int index = Integer.parseInt(order);
                    indexedItems.add(new IndexedItem(index, item));
                }
            }

            int sizeVideo = 0;
            ArrayList<MovieGroup> movieGroups = article.movieGroups;
            if (movieGroups != null) {
                sizeVideo = movieGroups.size();
                for (MovieGroup item : movieGroups) {
                    String order = item.order;
                    strQuery = PlaybackState.lastQuery == null ? "" : PlaybackState.lastQuery;
                }
            }

            wv_article_detail_title_F3_1.setVisibility(View.GONE);
            wvBodyTextF3_1.setVisibility(View.GONE);

            final StringBuilder text = new StringBuilder();
            text.append(this.getTitle(article)).append(getOtherHeader(article));

            // Positions 1 to n, where n is the number of placed items, are emitted in turn, with
            // all items scanned for each position. Example: body "1", image "2", body "3" gives
            // text, image, text. An item appears only if its position lies in 1..n.
            for (int i = 1; i <= indexedItems.size(); i++) {
                for (IndexedItem indexedItem : indexedItems) {
                    if (indexedItem.index == i) {
                        Object item = indexedItem.payload;
                        if (item instanceof BodyTextItem) { // Body Text
                            String bodyText = "";
                            if (PlaybackState.isBookmarked) bodyText = ((BodyTextItem) item).textDataRuby;
                            else bodyText = ((BodyTextItem) item).textData;

                            WebView wvBodyText = new WebView(context);
                            wvBodyText.getSettings().setUseWideViewPort(true);
                            wvBodyText.getSettings().setLoadWithOverviewMode(true);
                            wvBodyText.setHorizontalScrollBarEnabled(false);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, convertDpToPixel(8), 0, 0);
                            wvBodyText.setLayoutParams(params);

                            // Class "01" body items are bold, and each item is followed by <br>.
                            if (((BodyTextItem) item).textClassId.equals("01")) {
                                text.append("<div class='body-text-f3-1' style='font-size:" + DisplayUtil.getBodyFontSize() + "px;'><b>" + bodyText + "</b></div>" + "<br>");
                            } else {
                                text.append("<div class='body-text-f3-1' style='font-size:" + DisplayUtil.getBodyFontSize() + "px;'>" + bodyText + "</div>" + "<br>");
                            }
                        }
                        if (item instanceof ImageGroup) { // Image Group
                            ImageGroup imageGroup = (ImageGroup) item;
                            String imageUrl = "";

                            ImageView imgBodyText = new ImageView(context);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, convertDpToPixel(8), 0, 0);
                            params.gravity = Gravity.CENTER;
                            imgBodyText.setLayoutParams(params);
                            imgBodyText.setAdjustViewBounds(true);

                            // The first ORIG item supplies the image; without one, no img is
                            // added.
                            for (int j = 0; j < imageGroup.images.size(); j++) {
                                if ("ORIG".equals(imageGroup.images.get(j).sizeType)) {
                                    imageUrl = imageGroup.images.get(j).url;
                                    break;
                                }
                            }

                            if (!imageUrl.isEmpty()) {
                                imageUrl = "<div class='image-f3-1'><img src='" + imageUrl + "' alt =''/></div>";
                                text.append(imageUrl);
                            }
                            ArrayList<MovieGroup> movieGroupList = article.movieGroups;
                            String caption = "";
                            if (PlaybackState.isBookmarked) caption = imageGroup.captionRuby;
                            else caption = imageGroup.caption;

                            // An image group linked to a movie becomes a video block. The plain
                            // image just appended is cut out again, and the link carries
                            // URL_VIDEO_F3_1 + movie URL + kind for openUrlWebview. The caption
                            // switches to the movie's caption.
                            if (imageGroup.movieId == null || movieGroupList == null) {
                                // Do nothing
                            } else {

                                ArrayList<RelativeLayout> listVideo = new ArrayList<>();
                                ArrayList<String> listVideoId = new ArrayList<>();
                                ArrayList<Integer> listVideoKind = new ArrayList<>();
                                for (MovieGroup group : movieGroupList) {
                                    if (imageGroup.movieId.equals((group.movieId))) {
                                        // imageUrl now holds the HTML snippet. When no ORIG image
                                        // was found it is "", so indexOf gives 0 and the delete
                                        // removes nothing.
                                        int indexTemp = text.indexOf(imageUrl);
                                        if (indexTemp != -1) {
                                            text.delete(indexTemp, indexTemp + imageUrl.length());
                                        }
                                        text.append("<div class='video'><a href='" + URL_VIDEO_F3_1 + getMovieUrlBySetting(group) + group.kind + "'>" +
                                                "<div class='video-thumbnail'><img src='" + getImageUrlSizeOrig(imageGroup.images) + "' alt ='' width='100%'/></div>" +
                                                "<div class='video-mark'><img src='file:///android_asset/files/play_video.png' height='70px' alt =''/></div>" +
                                                "</a></div>");

                                        if (PlaybackState.isBookmarked) caption = group.captionRuby;
                                        else caption = group.caption;

                                        listVideoId.add(getMovieUrlBySetting(group));
                                        listVideoKind.add(group.kind.equals("1") ? 1 : 0);
                                    }
                                }

                                for (int k = 0; k < listVideo.size(); k++) {
                                    final int index = k;
                                    listVideo.get(k).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isPlayVideoOK()) {
                                                if (listVideoKind.get(index) == 0) {
                                                    startPlayMovieWithgetSignature(listVideoId, index);
                                                } else {
                                                    startWebviewForYoutube(listVideoId.get(index));
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                            // The caption, from the image group or from the linked movie, follows
                            // the image or video.
                            if (!caption.isEmpty()) {
                                text.append("<div class='caption' style='font-size:" + DisplayUtil.getSmallFontSize() + "px;'><span>" + caption + "</span></div>");
                            }
                        }
                    }
                }
            }

            wv_article_F3_1.getSettings().setTextZoom(100);
            wv_article_F3_1.loadDataWithBaseURL(AppConfig.baseUrl, this.createHtmlContent(text.toString()), "text/html", "UTF-8", null);

            // Same progress handling as F3_3, limited to the current page; all links go through
            // openUrlWebview.
            wv_article_F3_1.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    if (PlaybackState.currentCategoryId.equals(articleId)) {
                        dismissProgressDialog();
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    if (PlaybackState.currentCategoryId.equals(articleId)) {
                        showProgressDialog();
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                    if (PlaybackState.currentCategoryId.equals(articleId)) {
                        dismissProgressDialog();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    openUrlWebview(url);
                    return true;
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    openUrlWebview(request.getUrl().toString());
                    return true;
                }
            });
        }
    }

    /**
     * Returns "" when the headline text chosen by isBookmarked is empty. Otherwise newlines become
     * <br> and the text is wrapped in a bold heading div, white for F3_3 in full text. Both the
     * ruby and the plain fields are read, so neither may be null.
     */
    private String getOtherHeader(NewsArticle article) {
        if (this == null || article == null) {
            this.toString();
            return null;
        }
        String header = "";
        if (PlaybackState.isBookmarked) {
            if (article.otherHeadlineDataRuby.isEmpty()) return "";
        } else {
            if (article.otherHeadlineData.isEmpty()) return "";
        }
        String htmlFilter1 = article.otherHeadlineDataRuby.replace("\n", "<br>");
        String htmlFilter2 = article.otherHeadlineData.replace("\n", "<br>");
        if (PlaybackState.isBookmarked) {
            if (isLayoutF3_3 && isShowFullText) {
                return header = "<br><div class='other-title' style='color:#FFFFFF; font-size:" + DisplayUtil.getHeadingFontSize() + "px;'><b>" + htmlFilter1 + "</b></div>";
            } else {
                return header = "<br><div class='other-title' style='font-size:" + DisplayUtil.getHeadingFontSize() + "px;'><b>" + htmlFilter1 + "</b></div>";
            }
        } else {
            if (isLayoutF3_3 && isShowFullText) {
                return header = "<br><div class='other-title' style='color:#FFFFFF; font-size:" + DisplayUtil.getHeadingFontSize() + "px;'><b>" + htmlFilter2 + "</b></div>";
            } else {
                return header = "<br><div class='other-title' style='font-size:" + DisplayUtil.getHeadingFontSize() + "px;'><b>" + htmlFilter2 + "</b></div>";
            }
        }
    }

    /**
     * Returns the first ORIG URL; if there is none, the first item's URL; "" for an empty list.
     * Example: a non-ORIG x followed by an ORIG y gives y's URL, and x alone gives x's URL.
     */
    private String getImageUrlSizeOrig(ArrayList<ImageItem> items) {
        String origUrl = "";
        for (ImageItem item : items) {
            if (item.sizeType.equals("ORIG")) {
                origUrl = item.url;
                break;
            }
        }

        if (TextUtils.isEmpty(origUrl) && items.size() > 0) {
            return items.get(0).url;
        }

        return origUrl;
    }

    /**
     * densityDpi / 160 × dp, truncated. Example: 480 dpi and 8 dp give 3 × 8 = 24 px.
     */
    private int convertDpToPixel(float dp) {
        return (int) (context.getResources().getDisplayMetrics().densityDpi / 160f * dp);
    }

    /**
     * Stores the context that getViews needs during onCreateView, which comes after attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds a fresh list and adapter, then restarts a recommend loader with id fragment_id + 100,
     * so each pager page keeps its own. Caching is disabled for this load. Both completion and
     * error end in loadAdLayout, so the ads load after the recommendations either way.
     */
    private void loadArticleRecommendList() {
        articleRecommendList = new ArrayList<>();
        articleRecommendListAdapter = new RecommendAdapter(context, articleRecommendList);
        rvArticleRecommend.setHasFixedSize(true);
        rvArticleRecommend.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvArticleRecommend.setAdapter(articleRecommendListAdapter);

        // The activity's loader manager is reused once it is stored in mLoaderManager.
        if (mLoaderManager == null) mLoaderManager = ((Activity) context).getLoaderManager();
        mLoaderManager.restartLoader((fragment_id + 100), null, new ResultLoaderCallbacks<ArticleRecommend>() {
            @Override
            public ResultLoader<ArticleRecommend> onCreate(int id, Bundle args) {
                ArticleLoader loader = new ArticleLoader(context, articleId, 0);
                loader.cacheDisabled = true;
                return loader;
            }

            @Override
            public void onComplete(ArticleRecommend r) {
                if (r == null) {
                    container_article_recommend.setVisibility(View.GONE);
                } else {
                    articleRecommendList.addAll(r.getBody().getResponseInfo().getArticleRecommendLists());
                    // An empty result hides the block. Otherwise the adapter is told about the new
                    // items and the block is shown.
                    if (articleRecommendList != null && articleRecommendList.size() == 0) {
                        container_article_recommend.setVisibility(View.GONE);
                    } else {
                        articleRecommendListAdapter.notifyDataSetChanged();
                        container_article_recommend.setVisibility(View.VISIBLE);
                    }
                }
                loadAdLayout();
            }

            @Override
            public void onError(Exception e) {
                container_article_recommend.setVisibility(View.GONE);
                e.toString();
                loadAdLayout();
            }

            @Override
            public void onReset(ResultLoader<ArticleRecommend> loader) {

            }
        });

        // A tap overwrites strMagazineID with the clicked article's reformatted publish date and
        // sends two analytics events. It then resets PlaybackState.articleOffset and opens
        // ArticleRecommendDetailActivity at page "0".
        articleRecommendListAdapter.listener = new OnArticleClickListener() {
            @Override
            public void onClickItemArticle(List<ArticleRecommendList> articles, int position) {
                ArticleRecommendList clickedArticle = articles.get(position);
                strMagazineID = ViewUtil.reformatDate(clickedArticle.getPublishDateDisplay(), "yyyy-MM-dd+hh:mm");
                // analytics
                AnalyticsTracker.trackFirebaseEvent(getContext(), "グループ詳細画面_おすすめ記事タップ", null, ViewUtil.reformatDate(clickedArticle.getPublishDateDisplay(), "yyyy-MM-dd'T'HH:mm:ssZ"), null, clickedArticle.getTitleHeadline(), null, null, null, null);
                // Reads mArticle, which loadDataIntoView sets before recommendations are loaded.
                AnalyticsTracker.trackReproEvent("グループ詳細画面_おすすめ記事", new HashMap<String, Object>() {{
                    put("origin_media_name", mArticle.mediaId);
                    put("origin_publish_date", ViewUtil.reformatDate(mArticle.publishDateDisplay, "yyyy-MM-dd'T'HH:mm:ssZ"));
                    put("origin_men_name", mArticle.menName);
                    put("origin_group_id", articleId);
                    put("origin_group_title", mArticle.titleHeadline);
                    put("origin_category", mArticle.newsCategoryNameLv2);
                    put("group_id", clickedArticle.getGroupId());
                    put("group_title", clickedArticle.getTitleHeadline());
                }});
                Intent intentRecommendDetail = new Intent(context, ArticleRecommendDetailActivity.class);
                intentRecommendDetail.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", clickedArticle.getGroupId());
                String id = articles.get(position).getGroupId();
                intentRecommendDetail.putExtra("ViewerMagazineID", strMagazineID);
                intentRecommendDetail.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", "0");
                intentRecommendDetail.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", "");
                PlaybackState.articleOffset = 0;
                startActivity(intentRecommendDetail);
            }
        };
    }

    /**
     * With the feature on, the image slot is shown, and the text block stays hidden until render
     * reveals it. Two requests go out, each with its own page id: the basic plan code for the
     * image ad and the standard plan code for the text ads.
     */
    private void loadAdLayout() {
        if (AppConfig.featureEnabled) {
            container_article_advertisement.setVisibility(View.VISIBLE);
            cslAdImage.setVisibility(View.VISIBLE);
            cslAdText.setVisibility(View.GONE);
            loadAd("https://h.f1.impact-ad.jp/ad?handler_name=sdk_handler&format=jsonp_raw&section_id=" + AppConfig.planCodeBasic + "&pid=" + this.getPageId(), imgAd, null);
            loadAd("https://h.f1.impact-ad.jp/ad?handler_name=sdk_handler&format=jsonp_raw&section_id=" + AppConfig.planCodeStandard + "&pid=" + this.getPageId(), null, textAd);
        } else {
            cslAdImage.setVisibility(View.GONE);
            cslAdText.setVisibility(View.GONE);
        }
    }

    /**
     * A UUID string has 36 characters. Removing the 4 hyphens leaves 32 hex digits, which are
     * lower-cased and cut to the first 28.
     */
    private String getPageId() {
        String id = UUID.randomUUID().toString().replace("-", "");
        id = id.toLowerCase();
        id = id.substring(0, 28);
        return id;
    }

    /**
     * Offline shows an alert. Otherwise MyClipActivity is brought to the front with
     * CALL_FROM_ACTIVITY 41234.
     */
    @Override
    public void onClipPageTap() {
        if (!NetworkMonitor.isOnline((ListArticleDetailViewPagerActivity) context)) {
            DialogUtil.showAlert(this.getContext(), null, this.getResources().getString(R.string.no_internet_error_text), null);
            return;
        }
        Intent intent = new Intent(getActivity(), MyClipActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 41234);
        startActivity(intent);
    }

    @Override
    public void onSearchPageTap() {
    }

    @Override
    public void onTopPageTap() {
    }

    /**
     * true sends the back-from-viewer broadcast and tags the intent with CALL_FROM_ACTIVITY 41234;
     * false sends the plain search action. When a ViewerActivity instance exists it starts the
     * search for result code 4; otherwise this fragment starts it.
     */
    public void onSearchPageTap(boolean time) {
        if (time) {
            sendAction("com.ralrorel.app.action.SEARCH_PAGE_BACK_FROM_VIEWER_ACTION");
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 41234);
            if (ViewerActivity.getInstance() != null) {
                ViewerActivity.getInstance().startActivityForResult(intent, 4);
            } else {
                startActivity(intent);
            }

        } else {
            sendAction("com.ralrorel.app.action.SEARCH_PAGE_ACTION");
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (ViewerActivity.getInstance() != null) {
                ViewerActivity.getInstance().startActivityForResult(intent, 4);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * A null page means 1, -1 shows page-not-found, and a non-numeric page throws. The viewer
     * opens for currentMediaId and strMagazineID. It gets the course id (media id + date as
     * yyyyMMdd) and the content URL from createContentUrl. PlaybackState.articleOffset is saved
     * under media id + magazine id. ListArticleActivity and the host activity are finished.
     */
    public void openDxViewer(String mediaId, String magazineId, String page) {
        int pageNo = Integer.parseInt(page == null ? "1" : page);
        if (pageNo == -1) {
            DialogUtil.showAlert(getContext(), "", getResources().getString(R.string.page_not_found_text), null);
            return;
        }
        Intent intent = new Intent(context, CustomActivity.class);
        intent.putExtra("MEDIA_ID", currentMediaId);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 2);
        intent.putExtra("ViewerMagazineID", strMagazineID);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", pageNo);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.MENID", menID);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", articleId);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.IS_CALL_FROM_ARTICLE_LIST", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ScreenConfig screenConfig = ScreenConfig.instance;
        intent.putExtra("viewer_size_of_list_page", pagesSize);
        intent.putExtra("viewer_show_article_detail_key", false);
        if (ListArticleActivity.getInstance() != null) {
            ListArticleActivity.getInstance().finish();
        }
        screenConfig.selectedCourseId = currentMediaId + DateUtil.convertFormat(strMagazineID, "yyyy-MM-dd+hh:mm", "yyyyMMdd");
        PrefsStore.setCourseId(screenConfig.selectedCourseId);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.CONTENT_URL",
                createContentUrl(currentMediaId, DateUtil.convertFormat(strMagazineID, "yyyy-MM-dd+hh:mm", "yyyyMMdd")));
        ScreenConfig.settingsMap.put(currentMediaId + strMagazineID, PlaybackState.articleOffset);
        // Local page mode only adds CALL_FROM_LOCAL_PAGE; both branches start the same intent.
        if (CommonUtil.isLocalPageMode()) {
            intent.putExtra("CALL_FROM_LOCAL_PAGE", true);
            context.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
        getActivity().finish();
    }

    /**
     * Re-renders by posting loadDataIntoView, which reads isBookmarked again and so switches the
     * ruby text. The scroll reset is optional.
     */
    public void updateRubyText(boolean scrollToTop) {
        if (scrollToTop) {
            notifyingScrollView.scrollTo(0, 0);
        }
        mHandler.post(loadDataIntoView);
    }

    /**
     * Returns the first article in the third slot of the response's end pair, or null before any
     * result or for an empty list.
     */
    public NewsArticle getCurrentArticle() {
        if (groupArticleDetail == null || groupArticleDetail.end == null) {
            this.toString();
            return null;
        }
        ArrayList<NewsArticle> articles = (ArrayList<NewsArticle>) groupArticleDetail.end.third;
        if (articles == null || articles.size() == 0) {
            this.toString();
            return null;
        }
        return articles.get(0);
    }

    /**
     * The read-count data sits in the second slot of the response's end pair; the result is null
     * when any level is missing.
     */
    private ReadCountData getReadCountInfo(NewsApiResponse response) {
        if (this == null || response == null) {
            this.toString();
            return null;
        }
        ResultPair result = response.end;
        if (result == null) {
            this.toString();
            return null;
        }
        ReadCountData data = (ReadCountData) result.second;
        if (data == null) {
            this.toString();
            return null;
        }
        return data;
    }

    /**
     * Stores the current time as the last-call time under the article id. onHavingData calls it
     * only for responses not flagged keepOnError.
     */
    private void updateTimerForLastCallAPI() {
        PrefsStore.putLong(System.currentTimeMillis(), articleId);
    }

    /**
     * Stores 0, which makes both time-window checks return true.
     */
    private void clearTimerForLastCallAPI() {
        PrefsStore.putLong(0, articleId);
    }

    /**
     * Download-failed alert whose dismissal finishes the activity.
     */
    private void showErrorMessage() {
        String title = getResources().getString(R.string.dialog_download_data_fail_title);
        String message = getString(R.string.ERR_404view);
        DialogUtil.showAlert(getContext(), title, message, goBack);
    }

    /**
     * Rank 101 users never count as having a session error. For others, status "NG" with code
     * EARC0005 or EARC0002 counts, and so does a missing session_cookie_exist flag, whatever the
     * status.
     */
    private boolean isSessionError(String status, String code) {
        if (UserRank.isRank101()) {
            return false;
        }
        return (status.equals("NG") && (code.equals("EARC0005") || code.equals("EARC0002"))) || !PrefUtil.getBoolean("session_cookie_exist");
    }

    /**
     * Builds and queues the article request. isEnableShowFullText adds mode=a and the token from
     * requestToken. Offline preview reads from the cache only. Without a session cookie, unless
     * the user is rank 101 or the read is cache-only, it auto-logs in or logs out instead of
     * requesting. The listener posts the render when isDrawToViewer is true.
     */
    private void startDownloadListArticleDetailData(boolean isDrawToViewer, boolean isEnableShowFullText) {
        if (strMagazineID == null || strMagazineID.length() == 0) {
            this.toString();
            return;
        }
        // Example: groupUrl + "?groupid=G1" in preview, or groupUrl + "?groupid=G1&mode=a&token=T"
        // for full text.
        String urlToFetchData = AppConfig.groupUrl + "?groupid=" + articleId + (isEnableShowFullText ? "&mode=a" : "");
        if (isEnableShowFullText && (requestToken.target != null)) {
            urlToFetchData += "&token=" + requestToken.target.token;
        }

        boolean cacheOnly = false, keepOnError = false;
        // Offline preview sets cacheOnly and keepOnError; keepOnError later tells onHavingData
        // that this was a cache read.
        if (isEnableShowFullText == false) {
            if (!NetworkMonitor.isOnline((Activity) context)) {
                cacheOnly = true;
                keepOnError = true;
            } else {
                checkLastCallAPIOver1Minutes();
            }
        }

        String sessionCookie = PrefUtil.getString(AppConfig.host, null);
        if (!UserRank.isRank101() && !cacheOnly && TextUtils.isEmpty(sessionCookie)) {

            if (PrefsStore.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                doAutoLogin(true);
            } else if (this.getActivity() != null) {
                this.dismissProgressDialog();
                new ActivityHelper(this.getActivity()).logout(this.getActivity());
            }
            return;
        }

        // The cookie is published as Accept-Cookie before queuing. It can be null for rank 101
        // users or cache-only reads.
        PrefsStore.putString("Accept-Cookie", sessionCookie);

        String requestMediaId = strMediaID;
        // Without an intent media id, the page's entry in PlaybackState.articleList supplies it
        // when fragment_id is in range.
        if (requestMediaId == null && fragment_id < PlaybackState.articleList.size()) {
            requestMediaId = ((ItemData) PlaybackState.articleList.get(fragment_id)).mediaID;
        }

        // Media id "SDG" is requested as "S01"; AsyncHandleDB stores it the same way.
        if (requestMediaId == null) {
        } else if (requestMediaId.equals("SDG")) {
            requestMediaId = "S01";
        }

        NewsApiRequest request = new NewsApiRequest(requestMediaId, strMagazineID, urlToFetchData);
        this.articleDetailXmlRequest = request;
        this.articleDetailXmlRequest.cacheOnly = cacheOnly;
        this.articleDetailXmlRequest.keepOnError = keepOnError;
        this.articleDetailXmlRequest.bundled = true;
        this.articleDetailXmlRequest.statusError = false;
        this.articleDetailXmlRequest.wrapStream = false;

        GroupArticleDetailDataListener listener = new GroupArticleDetailDataListener();
        listener.setIsDrawToViewer(isDrawToViewer);
        listener.setRequest(this.articleDetailXmlRequest);
        this.articleDetailXmlRequest.addListener(listener);

        TaskQueue.instance.add(this.articleDetailXmlRequest, 90);
    }

    /**
     * On success with a session cookie, it repeats the preview download when isClip is true;
     * without a cookie it logs out. A failure with code EARS0102 retries the download after 3
     * seconds on the main looper, and other failures log out.
     */
    private void doAutoLogin(final boolean isClip) {
        Activity activity = getActivity();
        LoaderManager man = activity.getLoaderManager();
        AutoLoginTask task = new AutoLoginTask();
        task.start(this.getActivity(), man, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                String tokenUrl = PrefUtil.getString(AppConfig.host, null);
                if (TextUtils.isEmpty(tokenUrl)) {
                    if (getActivity() != null) {
                        new ActivityHelper(getActivity()).logout(getActivity());
                    }
                } else {
                    if (isClip) {
                        startDownloadListArticleDetailData(true, false);
                    }
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                final String currentGroupID = articleId;
                ApiException exception = e instanceof ApiException ? (ApiException) e : null;
                String code = exception != null ? exception.errorCode : "";
                // This code retries only the download; there is no further auto-login, and the
                // guard is not reset.
                if (code.equals("EARS0102")) {
                    Handler handle = new Handler(Looper.getMainLooper());
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownloadListArticleDetailData(true, false);
                        }
                    }, 3 * 1000);
                    return;
                }
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                new ActivityHelper(getActivity()).logout(getActivity());
            }
        });
    }

    /**
     * If the add-cont is owned but the response still withholds full text, it clears the timer and
     * retries the download once after 3 seconds. The next such result logs out once, gated by the
     * requested_dialog preference. Otherwise it sets the title, refreshes the thumbnails and sets
     * mIsFullImage.
     */
    private void reDrawViewer() {
        NewsArticle article = getCurrentArticle();

        if (this == null || article == null) {
            this.toString();
            return;
        }
        if (PlaybackState.isAddContOwned(currentMediaId) && !checkShowFullText(getCurrentArticle())) {
            if (retryFlg == false) {
                retryFlg = true;
                Handler handle = new Handler(Looper.getMainLooper());
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearTimerForLastCallAPI();
                        startDownloadListArticleDetailData(true, false);
                    }
                }, 3 * 1000);
            } else {
                // The preference is written before logout, so the logout happens once until the
                // preference is reset.
                if (PrefUtil.getBoolean("requested_dialog") == false) {
                    PrefUtil.putBoolean("requested_dialog", true);
                    new ActivityHelper(getActivity()).logout(getActivity());
                    retryFlg = false;
                }
            }
            return;
        }

        // A normal result re-arms the single retry.
        retryFlg = false;

        String title = this.getTitle(article);
        if (title != null && title.length() > 0) {
            this.setTitle(title);
        }

        boolean show_more = checkShowFullText(article);
        // After a full-text request that did not unlock, the thumbnails from the preview stay as
        // they were.
        if (isShowFullClick && show_more == false) {
            //
        } else {
            setClipThumbnail(article, show_more);
            if (rvListThumbnailF3_3 != null) {
                if (isLayoutF3_3) setArticleThumbnailF3_3(article, show_more);
            }
        }

        this.mIsFullImage = show_more;

        // isShowFullClick lasts for one render only.
        if (isShowFullClick) isShowFullClick = false;
    }

    /**
     * Fills the thumbnail strip and the preview image views. In full text or for rank 104, it
     * takes the first ORIG URL of every group, video groups first and then images. In preview it
     * takes one group, chosen in this order: a video group with mainImageFlag "1" (the last such),
     * the first video group, an image group with mainImageFlag "1" (the last such), or else the
     * first group.
     */
    private void setClipThumbnail(NewsArticle article, boolean isShowMore) {
        if (this == null || hlvListArticleDetailThumbnail == null) {
            this.toString();
            return;
        }
        if (article == null) {
            this.toString();
            return;
        }
        ArrayList<ImageGroup> imageGroupListTemp = new ArrayList<>();
        ArrayList<ImageGroup> imageGroupLists = article.imageGroups;

        // No image groups hides the strip and both preview image blocks, and shows the divider.
        if (imageGroupLists == null || imageGroupLists.size() == 0) {
            hlvListArticleDetailThumbnail.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
            ln_first_image_watch_a_little_bit_f3_3.setVisibility(View.GONE);
            this.toString();
            return;
        }

        final ArrayList<ImageGroup> targetGroupLists = new ArrayList<>(imageGroupLists);
        listThumnail.clear();
        listImageGroup.clear();
        String imageUrl = "";
        boolean hasOrig = false;
        // Rank 104 users get the full strip even in preview.
        if (UserRank.isRank104() || isShowMore) {
            mListDetailThumbnailAdapter.notifyDataSetChanged();
            ArrayList<String> imageList = new ArrayList<>();
            ArrayList<String> videoList = new ArrayList<>();
            ArrayList<ImageGroup> tempImageList = new ArrayList<>();
            ArrayList<ImageGroup> tempVideoList = new ArrayList<>();
            for (ImageGroup group : targetGroupLists) {
                List<ImageItem> items = group.images;
                // A group with no image items stops the method before the adapter is updated.
                if (items == null || items.size() == 0) {
                    this.toString();
                    return;
                }
                hasOrig = false;
                for (ImageItem item : items) {
                    if (item.sizeType.equals("ORIG")) {
                        imageUrl = item.url;
                        hasOrig = true;
                        break;
                    }
                }
                if (hasOrig) {
                    if (group.movieId == null || group.movieId.isEmpty()) {
                        imageList.add(imageUrl);
                        tempImageList.add(group);
                    } else {
                        videoList.add(imageUrl);
                        tempVideoList.add(group);
                    }
                }
            }

            if (videoList.size() > 0) {
                this.listThumnail.addAll(videoList);
                listImageGroup.addAll(tempVideoList);
            }
            if (imageList.size() > 0) {
                this.listThumnail.addAll(imageList);
                listImageGroup.addAll(tempImageList);
            }
        } else {
            if (targetGroupLists.size() > 0) {
                hasOrig = false;
                int firstImageWithMainTextIndex = -1, firstImageWithMainIndex = -1, firstVideo = -1;
                ImageGroup group;
                for (int i = 0; i < targetGroupLists.size(); i++) {
                    if (targetGroupLists.get(i).movieId == null || targetGroupLists.get(i).movieId.isEmpty()) {
                        if (targetGroupLists.get(i).mainImageFlag != null && targetGroupLists.get(i).mainImageFlag.equals("1")) {
                            firstImageWithMainIndex = i;
                        }
                    } else {
                        if (firstVideo == -1) firstVideo = i;
                        if (targetGroupLists.get(i).mainImageFlag != null && targetGroupLists.get(i).mainImageFlag.equals("1")) {
                            firstImageWithMainTextIndex = i;
                        }
                    }
                }
                // Examples: image(main), video, video(main) picks the third; image(main), video
                // picks the video; image, image(main) picks the second.
                group = targetGroupLists.get(0);
                if (firstImageWithMainTextIndex != -1)
                    group = targetGroupLists.get(firstImageWithMainTextIndex);
                else if (firstVideo != -1) group = targetGroupLists.get(firstVideo);
                else if (firstImageWithMainIndex != -1)
                    group = targetGroupLists.get(firstImageWithMainIndex);

                targetGroupLists.clear();
                targetGroupLists.add(group);

                List<ImageItem> items = group.images;
                if (items == null || items.size() == 0) {
                    this.toString();
                    return;
                }
                hasOrig = false;
                for (ImageItem item : items) {
                    if (countHList < limitHList) {
                        if (item.sizeType.equals("ORIG")) {
                            imageUrl = item.url;
                            listThumnail.add(imageUrl);
                            listImageGroup.add(group);
                            countHList++;
                            hasOrig = true;

                            // The same first ORIG URL goes to both preview image views, and the
                            // play marks follow isVideo.
                            ImageLoader.getInstance().displayImage(imageUrl, img_first_image_watch_a_little_bit_f3_1, options, null);
                            imgPlayMark_F3_1.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                            ImageLoader.getInstance().displayImage(imageUrl, img_first_image_watch_a_little_bit_f3_3, options, null);
                            imgPlayMark_F3_3.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        break;
                    }
                }
                countHList = 0;
                if (!hasOrig) {
                    listThumnail.add("");
                }
            }
        }

        // The adapter receives the group list and the group status alongside the URL list.
        mListDetailThumbnailAdapter.pendingUrls = listImageGroup;
        mListDetailThumbnailAdapter.defaultValue = article.apiGroupStatus;
        mListDetailThumbnailAdapter.notifyDataSetChanged();

        // With at least one URL, the strip and preview blocks are shown and the divider is hidden.
        if (listThumnail == null || listThumnail.size() == 0) {
            hlvListArticleDetailThumbnail.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
            ln_first_image_watch_a_little_bit_f3_3.setVisibility(View.GONE);
        } else {
            hlvListArticleDetailThumbnail.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.VISIBLE);
            ln_first_image_watch_a_little_bit_f3_3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the result of one article request. isDrawToViewer says whether a good result posts
     * loadDataIntoView, and request lets the handler read its flags and error message.
     */
    public class GroupArticleDetailDataListener implements DownloadListener {
        private boolean isDrawToViewer = false;
        private NewsApiRequest request;

        @Override
        public void onException(Exception e) {
            this.toString();
            if (this.isDrawToViewer == false) {
                dismissProgressDialog();
            }
            DialogUtil.showAlert(getContext(), "", getString(R.string.ERR_404view), goBack);
        }

        @Override
        public void onHavingData(Object result) {
            this.toString();
            boolean keepOnError = (this.request.keepOnError);

            if (result == null) {
                String errorMessage = this.request.errorMessage;
                // A failed network read (keepOnError false) is retried as a cache-only read, and
                // that read's own failure ends in the alert. NO_DATA and ERR_404 go straight to
                // the download-failed alert.
                if (!errorMessage.equalsIgnoreCase("jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION") && !errorMessage.equalsIgnoreCase("ERR_404")) {
                    if (this.request.keepOnError) {
                        DialogUtil.showAlert(getContext(), "", getString(R.string.ERR_404lise), goBack);
                    } else {
                        String sessionCookie = PrefUtil.getString(AppConfig.host, null);
                        PrefsStore.putString("Accept-Cookie", sessionCookie);

                        String urlToFetchData = AppConfig.groupUrl + "?groupid=" + articleId;
                        articleDetailXmlRequest = new NewsApiRequest(((ItemData) PlaybackState.articleList.get(fragment_id)).mediaID, strMagazineID, urlToFetchData);
                        articleDetailXmlRequest.cacheOnly = true;
                        articleDetailXmlRequest.keepOnError = true;
                        articleDetailXmlRequest.bundled = true;
                        articleDetailXmlRequest.wrapStream = false;

                        GroupArticleDetailDataListener listener = new GroupArticleDetailDataListener();
                        listener.setIsDrawToViewer(true);
                        listener.setRequest(articleDetailXmlRequest);
                        articleDetailXmlRequest.addListener(listener);

                        TaskQueue.instance.add(articleDetailXmlRequest, 90);
                    }
                } else {
                    DialogUtil.showAlert(getContext(), getResources().getString(R.string.dialog_download_data_fail_title), getString(R.string.ERR_404lise), goBack);
                }
                return;
            }

            groupArticleDetail = (NewsApiResponse) result;
            // Runs before the status checks, so the response must already carry at least one
            // article here.
            isVideo = checkIsVideo(((ArrayList<NewsArticle>) groupArticleDetail.end.third).get(0)).size() > 0;
            // The first session error starts one auto-login that repeats the download; a second
            // one while the guard is set logs out.
            if (isSessionError((String) groupArticleDetail.start.first, (String) groupArticleDetail.start.second)) {
                final String currentGroupID = articleId;
                if (isAutoLoginAfterApiExecuted == true) {
                    if (getActivity() != null) {
                        new ActivityHelper(getActivity()).logout(getActivity());
                    }
                } else {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLogin(true);
                }
                return;
            }

            // A non-OK status shows the server message or a generic one. The dialog finishes the
            // activity only for a normal load, not after a full-text request.
            if (!((String) groupArticleDetail.start.first).equalsIgnoreCase("OK")) {
                if (isShowFullClick == false) {
                    if (((String) groupArticleDetail.start.third).equalsIgnoreCase("")) {
                        String message = getResources().getString(R.string.SERVER_ERROR);
                        DialogUtil.showAlert(getContext(), "", message, goBack);
                    } else {
                        String message = (String) groupArticleDetail.start.third;
                        DialogUtil.showAlert(getContext(), getResources().getString(R.string.dialog_download_data_fail_title), message, goBack);
                    }
                } else {
                    if (groupArticleDetail.start.third == null || ((String) groupArticleDetail.start.third).equalsIgnoreCase("")) {
                        String message = getResources().getString(R.string.SERVER_ERROR);
                        DialogUtil.showAlert(getContext(), "", message, null);
                    } else {
                        String message = (String) groupArticleDetail.start.third;
                        DialogUtil.showAlert(getContext(), getResources().getString(R.string.dialog_download_data_fail_title), message, null);
                    }
                }
                return;
            }
            // From here the first article drives shared fields: strMagazineID becomes its publish
            // date in "yyyy-MM-dd+hh:mm" form, and currentMediaId becomes its media id.
            strMagazineID = ((ArrayList<NewsArticle>) groupArticleDetail.end.third).get(0).publishDate;
            strMagazineID = ViewUtil.reformatDate(strMagazineID, "yyyy-MM-dd+hh:mm");
            currentMediaId = ((ArrayList<NewsArticle>) ((NewsApiResponse) result).end.third).get(0).mediaId;
            // Only reads not flagged keepOnError, which are the network reads, update the timer
            // and the remaining count.
            if (this.request.keepOnError == false) {
                updateTimerForLastCallAPI();
                if (getActivity() instanceof ListArticleDetailViewPagerActivity)
                    ((ListArticleDetailViewPagerActivity) getActivity()).setRemain(((ReadCountData) groupArticleDetail.end.second).remain);
            }

            // The first slot of the end pair is stored as TOKEN_URL.
            PrefsStore.putString("TOKEN_URL", (String) (groupArticleDetail.end.first));

            if (isShowFullClick == true && getActivity() != null) {
                int remain = ((ListArticleDetailViewPagerActivity) getActivity()).getRemain();
                // The remaining-count message is skipped only when remain equals max − 1. Example:
                // max 5 with remain 4 shows nothing, while remain 3 shows the message with 3.
                if (getMax(groupArticleDetail) - 1 != remain) {
                    String msg = getResources().getString(R.string.full_content_remain) + remain;
                    DialogUtil.showAlert(getContext(), "", msg, null);
                }
            }
            // The render is posted, so it runs after this callback returns, on mHandler's looper.
            if (isDrawToViewer) {
                mHandler.post(loadDataIntoView);
            }
            // A successful load also records menID and stores the articles in the background.
            if (this.request != null && !this.request.loadFailed && groupArticleDetail != null) {
                ArrayList<NewsArticle> articles = (ArrayList<NewsArticle>) groupArticleDetail.end.third;
                if (articles.size() > 0) {
                    menID = (articles).get(0).menId;
                }
                AsyncHandleDB task = new AsyncHandleDB(groupArticleDetail);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        public void setIsDrawToViewer(boolean isDrawToViewer) {
            this.isDrawToViewer = isDrawToViewer;
        }

        public NewsApiRequest getRequest() {
            return request;
        }

        public void setRequest(NewsApiRequest request) {
            this.request = request;
        }
    }

    /**
     * Handles the token response of the full-text flow. A valid token starts the full-text
     * download. A session error allows one auto-login, which requests the token again. Other
     * failures restore the UI and show an alert.
     */
    public class RequestTokenListenerforShowFullText implements DownloadListener {

        private RequestTokenListenerforShowFullText() {
        }

        @Override
        public void onException(Exception e) {
            isAutoLoginAfterApiExecuted = false;
            dismissProgressDialog();
            DialogUtil.showAlert(getContext(), "", getString(R.string.ERR_404view), goBack);
        }

        @Override
        public void onHavingData(Object result) {
            // A missing response resets the guard, restores the UI and shows an alert that does
            // not finish the activity.
            if (result == null) {
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                DialogUtil.showAlert(getContext(), "", getResources().getString(R.string.ERR_404lise), null);
                return;
            }
            // Kept in requestToken because startDownloadListArticleDetailData reads its token when
            // it builds the full-text URL.
            requestToken = (ApiResponse) result;
            if (isSessionError((String) requestToken.source.first, (String) requestToken.source.second)) {
                if (!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLoginForToken(0);
                } else {
                    dismissProgressDialog();
                    isAutoLoginAfterApiExecuted = false;
                    if (getActivity() != null) {
                        new ActivityHelper(getActivity()).logout(getActivity());
                    }
                }
                return;
            }
            // A good token clears the guard before the full-text download starts.
            isAutoLoginAfterApiExecuted = false;
            startDownloadListArticleDetailData(true, true);
        }
    }

    /**
     * Saves the metadata of each downloaded article through the content resolver at AppConfig.uri.
     * It updates the row with the same group_id or inserts a new one. It runs on the thread pool
     * and also writes the fragment's pageNumber field.
     */
    public class AsyncHandleDB extends AsyncTask<Void, Void, Void> {
        private NewsApiResponse mGroupArticleDetail;

        public AsyncHandleDB(NewsApiResponse mGroupArticleDetail) {
            this.mGroupArticleDetail = mGroupArticleDetail;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public Void doInBackground(Void... params) {
            if (mGroupArticleDetail.end != null) {
                ArrayList<NewsArticle> articles = (ArrayList<NewsArticle>) mGroupArticleDetail.end.third;
                if (articles != null && articles.size() > 0) {
                    for (NewsArticle article : articles) {
                        if (article != null) {
                            ContentValues values = new ContentValues();
                            values.put("group_id", article.groupId);
                            values.put("publish_date", article.publishDate);
                            if (article.mediaId.equals("SDG")) {
                                values.put("media_id", "S01");
                            } else {
                                values.put("media_id", article.mediaId);
                            }
                            values.put("media_name", article.mediaName);
                            values.put("men_id", article.menId);
                            values.put("men_name", article.menName);
                            values.put("title_headline", article.titleHeadline);
                            values.put("magazine_id", strMagazineID);
                            values.put("page_id", strPageID);
                            values.put("other_headline_data", article.otherHeadlineData);
                            values.put("news_category_name_lv1", article.newsCategoryNameLv1);
                            values.put("news_category_name_lv2", article.newsCategoryNameLv2);
                            values.put("digital_original_flag", article.digitalOriginalFlag);
                            values.put("past_data_flag", article.pastDataFlag);
                            values.put("paper_publish_expired_flag", article.paperPublishExpiredFlag);
                            // page_number is the 1-based position of the first pagesSize entry
                            // with the article's men id, or "1" when none matches. Example: a
                            // match at index 2 gives "3".
                            pageNumber = "1";
                            if (pagesSize != null && pagesSize.size() > 0) {
                                for (int i = 0; i < pagesSize.size(); i++) {
                                    if (article.menId.equalsIgnoreCase(pagesSize.get(i).menId)) {
                                        pageNumber = String.valueOf(i + 1);
                                        break;
                                    }
                                }

                            }
                            values.put("page_number", pageNumber);
                            ArrayList<ImageGroup> imageGroups = article.imageGroups;
                            // api_image_url comes only from the first image of the first group,
                            // and only when its size type contains "orig" in any letter case;
                            // otherwise it is "". Without image groups the key is left out.
                            if (imageGroups != null && imageGroups.size() > 0) {
                                ImageGroup imageGroup = article.imageGroups.get(0);
                                if (imageGroup != null && imageGroup.images.size() > 0) {
                                    ImageItem imageItem = imageGroup.images.get(0);
                                    if (imageItem != null) {
                                        String imageType = imageItem.sizeType;
                                        if (imageType != null && imageType.toLowerCase().contains("orig")) {
                                            String imageUrl = imageItem.url;
                                            if (imageUrl != null && !imageUrl.isEmpty()) {
                                                values.put("api_image_url", imageItem.url);
                                            } else {
                                                values.put("api_image_url", "");
                                            }
                                        } else {
                                            values.put("api_image_url", "");
                                        }
                                    } else {
                                        values.put("api_image_url", "");
                                    }
                                } else {
                                    values.put("api_image_url", "");
                                }
                            }

                            ArrayList<BodyTextItem> bodyTextItems = article.bodyTexts;
                            // Non-null text items are joined by CommonUtil.joinTexts, and items
                            // with no text give "". Without body items the key is left out.
                            if (bodyTextItems != null && bodyTextItems.size() > 0) {
                                ArrayList<String> textDatas = new ArrayList<>();
                                for (BodyTextItem item : bodyTextItems) {
                                    String text = item.textData;
                                    if (text != null) {
                                        textDatas.add(text);
                                    }
                                }
                                if (textDatas.size() > 0) {
                                    values.put("text_data", CommonUtil.joinTexts(textDatas));
                                } else {
                                    values.put("text_data", "");
                                }
                            }

                            if (mAppContext != null && mAppContext.getContentResolver() != null) {
                                // One query per article decides between update and insert, and the
                                // cursor is closed in both cases.
                                Cursor cursor = mAppContext.getContentResolver().query(AppConfig.uri, null, "group_id = ?", new String[]{article.groupId}, null);
                                if (cursor != null) {
                                    if (cursor.getCount() > 0) {
                                        mAppContext.getContentResolver().update(AppConfig.uri, values, "group_id= ?", new String[]{article.groupId});
                                    } else {
                                        mAppContext.getContentResolver().insert(AppConfig.uri, values);
                                    }
                                    cursor.close();
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


    /**
     * Downloads the image ad on a background thread and shows it. When a bitmap decodes, tapping
     * the view opens clickImageUrl. A failed download or decode gives null and hides the image ad
     * block.
     */
    public class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;

        public ImageGetTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            URL url = null;
            Bitmap image = null;
            InputStream is = null;
            try {
                url = new URL(strings[0]);
                is = url.openStream();
                image = BitmapFactory.decodeStream(is);
            } catch (MalformedURLException mue) {
                // URL変換失敗
                image = null;
            } catch (IOException ie) {
                // 読み込み失敗
                image = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        is = null;
                    }
                }
            }

            return image;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            if (bitmap != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickImageUrl != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickImageUrl)));
                        }
                    }
                });
            } else {
                cslAdImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set by render on the ad thread before ImageGetTask starts; the tap handler reads it later on
     * the UI thread.
     */
    private String clickImageUrl;

    /**
     * Fetches one ad on a new thread. It sends a GET, reads the whole body as UTF-8, removes the
     * JSONP wrapper and passes the JSON array to render. An empty body or any exception hides, on
     * the UI thread, the ad slot named by the non-null view argument.
     */
    private void loadAd(final String adUrl, final ImageView imageView, final TextView[] textView) {
        new Thread(new Runnable() {
            public void run() {

                StringBuffer sBuffer = new StringBuffer("");
                HttpURLConnection con = null;
                InputStream is = null;
                InputStreamReader isr = null;
                BufferedReader br = null;
                String line = null;

                try {
                    URL url = new URL(adUrl);

                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    con.connect();
                    is = con.getInputStream();
                    isr = new InputStreamReader(is, "UTF-8");
                    br = new BufferedReader(isr);
                    while ((line = br.readLine()) != null) {
                        sBuffer.append(line);
                    }

                    String s = sBuffer.toString();

                    if (s != null && !s.isEmpty()) {
                        // Example: 'sdk_handler([{"type":"text"}])' becomes '[{"type":"text"}]'. A
                        // body without the wrapper is parsed as it is.
                        int wrapStart = s.indexOf("sdk_handler(");
                        int wrapEnd = s.lastIndexOf(")");
                        if (wrapStart >= 0 && wrapEnd > wrapStart) {
                            s = s.substring(wrapStart + "sdk_handler(".length(), wrapEnd);
                        }

                        JSONArray jarr = new JSONArray(s);

                        render(jarr, imageView, textView);

                    } else {
                        // An empty body hides only the slot this call was made for.
                        if (imageView != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setVisibility(View.GONE);
                                    cslAdImage.setVisibility(View.GONE);
                                }
                            });
                        }
                        if (textView != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    borderAd[0].setVisibility(View.GONE);
                                    layoutAd[0].setVisibility(View.GONE);
                                    borderAd[1].setVisibility(View.GONE);
                                    layoutAd[1].setVisibility(View.GONE);
                                    borderAd[2].setVisibility(View.GONE);
                                    layoutAd[2].setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.toString();
                    if (imageView != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setVisibility(View.GONE);
                                cslAdImage.setVisibility(View.GONE);
                            }
                        });
                    }
                    if (textView != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                borderAd[0].setVisibility(View.GONE);
                                layoutAd[0].setVisibility(View.GONE);
                                borderAd[1].setVisibility(View.GONE);
                                layoutAd[1].setVisibility(View.GONE);
                                borderAd[2].setVisibility(View.GONE);
                                layoutAd[2].setVisibility(View.GONE);
                            }
                        });
                    }
                } finally {
                    if (is != null)
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (isr != null)
                        try {
                            isr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    if (br != null)
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    con.disconnect();
                }
            }
        }).start();
    }

    /**
     * Uses only the first array element. "image" takes the first creative's image_url and click
     * URL and loads the image with ImageGetTask. "text" fills up to three slots. An empty type
     * leaves the slots untouched, and any other type hides them.
     */
    private void render(JSONArray jarr, ImageView imageView, TextView[] textView) {
        try {
            JSONObject jobj = jarr.getJSONObject(0);
            String type = jobj.getString("type");

            if (type.isEmpty()) {
                return;
            }

            if (type.equals("image")) {
                // JSONArrayをパース
                JSONArray creatives = jobj.getJSONArray("creatives");
                // JSONObjectをパース
                JSONObject image_obj = creatives.getJSONObject(0);
                // The click URL is kept in a field for ImageGetTask's tap handler.
                clickImageUrl = image_obj.getString("image_click_url");
                String image_url = image_obj.getString("image_url");

                // 画像ロード用のメソッドを起動
                ImageGetTask task = new ImageGetTask(imageView);
                task.execute(image_url);
            } else if (type.equals("text")) {
                // JSONArrayをパース
                JSONArray creatives = jobj.getJSONArray("creatives");

                // Example: two creatives fill slots 0 and 1 and set slot 2 to "", which hides its
                // row below.
                for (int i = 0; i < 3; i++) {
                    if (creatives.length() > i) {
                        // JSONObjectをパース
                        JSONObject text_obj = creatives.getJSONObject(i);
                        textBody[i] = text_obj.getString("body");
                        clickTextUrl[i] = text_obj.getString("image_click_url");
                    } else {
                        textBody[i] = "";
                        clickTextUrl[i] = "";
                    }
                }
                // View changes go through runOnUiThread because render runs on the ad thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cslAdText.setVisibility(View.VISIBLE);

                        if (!textBody[0].isEmpty()) {
                            borderAd[0].setVisibility(View.VISIBLE);
                            textAd[0].setText(textBody[0]);
                            layoutAd[0].setVisibility(View.VISIBLE);
                            layoutAd[0].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each row opens its own click URL with ACTION_VIEW.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickTextUrl[0])));
                                }
                            });
                        } else {
                            borderAd[0].setVisibility(View.GONE);
                            layoutAd[0].setVisibility(View.GONE);
                        }

                        if (!textBody[1].isEmpty()) {
                            borderAd[1].setVisibility(View.VISIBLE);
                            textAd[1].setText(textBody[1]);
                            layoutAd[1].setVisibility(View.VISIBLE);
                            layoutAd[1].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickTextUrl[1])));
                                }
                            });
                        } else {
                            borderAd[1].setVisibility(View.GONE);
                            layoutAd[1].setVisibility(View.GONE);
                        }

                        if (!textBody[2].isEmpty()) {
                            borderAd[2].setVisibility(View.VISIBLE);
                            textAd[2].setText(textBody[2]);
                            layoutAd[2].setVisibility(View.VISIBLE);
                            layoutAd[2].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickTextUrl[2])));
                                }
                            });
                        } else {
                            borderAd[2].setVisibility(View.GONE);
                            layoutAd[2].setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                if (imageView != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setVisibility(View.GONE);
                            cslAdImage.setVisibility(View.GONE);
                        }
                    });
                }

                if (textView != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            borderAd[0].setVisibility(View.GONE);
                            layoutAd[0].setVisibility(View.GONE);
                            borderAd[1].setVisibility(View.GONE);
                            layoutAd[1].setVisibility(View.GONE);
                            borderAd[2].setVisibility(View.GONE);
                            layoutAd[2].setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // Malformed ad data is passed on so the caller hides the ad area
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds one entry per pair of image group and movie group with the same movieId. Each entry
     * holds the group's first ORIG image, the movie's three URLs and both flags. An exception
     * inside one group skips only that group. onHavingData only checks whether the result is
     * empty.
     */
    private ArrayList<HashMap<String, String>> checkIsVideo(NewsArticle article) {
        ArrayList<HashMap<String, String>> ls = new ArrayList<>();
        if (article != null) {
            ArrayList<ImageGroup> imageGroups = article.imageGroups;
            ArrayList<MovieGroup> movieGroups = article.movieGroups;
            for (int i = 0; i < imageGroups.size(); i++) {
                ImageGroup imageGroup = imageGroups.get(i);
                try {
                    if (imageGroup.movieId != null && movieGroups != null) {
                        for (MovieGroup movieGroup : movieGroups) {
                            if (imageGroup.movieId.equals(movieGroup.movieId)) {
                                for (int j = 0; j < imageGroup.images.size(); j++) {
                                    if (imageGroup.images.get(j).sizeType.equals("ORIG")) {
                                        HashMap<String, String> videoItem = new HashMap<>();
                                        videoItem.put("api_image_url", imageGroup.images.get(j).url);
                                        videoItem.put("movie_url_low", movieGroup.urlLow);
                                        videoItem.put("movie_url_med", movieGroup.urlMed);
                                        videoItem.put("movie_url_high", movieGroup.urlHigh);
                                        videoItem.put("main_movie_flag", movieGroup.mainMovieFlag);
                                        videoItem.put("main_image_flag", imageGroup.mainImageFlag);
                                        ls.add(videoItem);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        return ls;
    }

}
