/*
 * Shows one news group in detail. A queued request fetches the group, the response is kept in
 * groupArticleDetail, and its first article is the current article. The loadDataIntoView runnable
 * then picks one of three layouts (old, F3-1 or F3-3) and renders the title, body, images and
 * video links as HTML in WebViews. Full text is shown only when the group status allows it;
 * otherwise a logged-in user may spend a remaining read, which re-requests the group with a token
 * and redraws. Clip, full-text, share and playback requests go through token or signature calls.
 * Where an auth or session error is detected, one automatic login, guarded by
 * isAutoLoginAfterApiExecuted, is tried before logging out. Recommendations and two ad slots load
 * independently, and successful group responses are also written to a content provider in the
 * background.
 */
package com.ralrorel.app.activity;

import app.download.LoginRequest;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.download.NetworkMonitor;
import app.download.NewsApiRequest;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.ui.list.ArticleRecommendAdapter;
import app.ui.list.ThumbnailListAdapter;
import app.ui.list.RecommendAdapter;

import app.dialog.ButtonClickListener;
import app.dialog.DisplayUtil;

import app.db.ActivityHelper;

import app.loader.ResultLoaderCallbacks;
import app.loader.ResultLoader;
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
import com.ralrorel.app.UserRank;

import app.config.ScreenConfig;
import app.ui.LoadingDialog;
import app.auth.ViewUtil;
import prefs.PrefsStore;
import api.LoadError;

import it.sephiroth.android.library.widget.HListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.belralin.dxviewer.views.FooterMenuListener;
import app.model.ApiResponse;
import app.model.DialogUtil;
import app.model.NewsArticle;
import app.model.PageSize;
import app.model.NewsApiResponse;
import app.model.ImageGroup;
import app.model.ImageItem;
import app.model.MovieGroup;
import com.ralrorel.app.dialog.AlertType;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;
import app.loader.ApiTaskLoader;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.ViewTreeObserver;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.data.pojo.ShareArticleUrl;
import com.ralrorel.app.data.pojo.Token;
import app.model.BodyTextItem;
import app.model.ReadCountData;
import app.util.PathBuilder;
import api.ApiException;
import result.ResultPair;
import java.io.File;
import java.util.UUID;
import app.ui.TaskQueue;
import androidx.recyclerview.widget.GridLayoutManager;
import com.ralrorel.app.R;
import com.ralrorel.app.data.UserObject;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONArray;
import app.ui.list.OnArticleClickListener;
import app.loader.ArticleLoader;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ralrorel.app.data.pojo.ArticleRecommend;
import app.model.IndexedItem;
import app.download.ClipAddRemoveTask;
import android.net.Uri;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.ralrorel.app.data.enums.TutorialScreen;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import device.DeviceUtil;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import com.ralrorel.app.data.pojo.Audio;
import com.ralrorel.app.data.pojo.Signature;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import android.os.AsyncTask;
import app.ui.DownloadListener;
import common.CommonUtil;
import date.DateUtil;
import text.StringBuilderUtil;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import app.model.ClipRegisterResponse;

/**
 * 記事詳細画面
 *
 */
public class ArticleRecommendDetailActivity extends BaseActivity
        implements FooterMenuListener, ButtonClickListener {

    /**
     * Loader IDs passed to restartLoader. The signature ID is shared by the audio and video flows,
     * so starting one of them replaces the callbacks of the other.
     */
    private static final int GET_SIGNATURE_ID = 127;
    private static final int SHARE_ARTICLE_ID = 124;
    private static final int GET_SHARE_COUNT_ID = 123;
    private static final int GET_TOKEN_SHARE_ARTICLE_ID = 125;
    /**
     * Last orientation recorded by onConfigurationChanged. It starts at 0, which is neither
     * portrait nor landscape, so the first configuration change in the F3-3 layout rebuilds the
     * thumbnail grid.
     */
    private int ORIENTATION;
    private RelativeLayout header;
    private RelativeLayout mHeaderInfo;
    private RelativeLayout menuButtonLayout;
    /**
     * The full-text buttons of the old, F3-1 and F3-3 layouts are kept in step. loadDataIntoView
     * sets all three icons, tags and visibilities together, and a click on any of them goes to
     * actionButtonShowFulltext.
     */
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
    /**
     * Navigation container used as the loading indicator. showLoadingDialog switches its
     * visibility on the UI thread.
     */
    LinearLayout linearLayout;

    private WebView wv_article_detail_title;
    private LinearLayout ln_layout_old_update;
    private ImageView imgAd;
    /**
     * Image options built in onCreate: memory and disk caching, exact scaling and placeholder
     * drawables. Both first-image preview views load with these options.
     */
    private DisplayImageOptions options;
    private ConstraintLayout cslAdImage;
    /**
     * Target of the image ad. render writes it on the ad thread, and ImageGetTask reads it when
     * the ad image is tapped. It stays null until an image creative arrives.
     */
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

    /**
     * Remaining full-text reads. It starts at 1 so the confirm dialog can open before any
     * response, and each non-cached group response replaces it with the server's remain count.
     */
    private int mRemain = 1;
    /**
     * Free shares left, taken from the share-count response. Above zero it adds the count to the
     * confirm text and makes getUrlShare send token mode.
     */
    private int countShare;
    /**
     * Font-size setting at the time the view was last drawn. onResume compares it with
     * AppConfig.counter and redraws when they differ.
     */
    private int currentSettingFontSize;
    /**
     * True when the article's group status is 0. loadDataIntoView sets it, and the HTML builders
     * read it to switch the F3-3 layout to its full-text white-text styles.
     */
    private boolean isShowFullText;
    /**
     * Publish date in yyyy-MM-dd+hh:mm form. It comes from the intent, is replaced by each
     * successful response, and a null or empty value makes startDownloadListArticleDetailData
     * return without a request.
     */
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
    /**
     * Page list passed in by the viewer. AsyncHandleDB turns the position of the article's men ID
     * in this list into a 1-based page number, and openDxViewer passes the list back to the
     * viewer.
     */
    public ArrayList<PageSize> pagesSize = new ArrayList<PageSize>();
    public NewsArticle mArticle = null;

    private HListView hlvListArticleDetailThumbnail = null;
    private ArticleRecommendAdapter mListDetailThumbnailAdapter = null;

    private ThumbnailListAdapter articleDetailThumbnailF3_3Adapter;

    /**
     * Backing list of the horizontal thumbnail adapter. setClipThumbnail clears and refills it,
     * and listImageGroup holds the group behind each URL at the same index.
     */
    private List<String> listThumnail = new ArrayList<String>();
    private List<ImageGroup> listImageGroup = new ArrayList<ImageGroup>();
    private ArrayList<ImageGroup> imageGroupListsTemp;
    /**
     * Sent to the photo screen as show_full. reDrawViewer sets it from the group status, and it is
     * turned on while a full-text request is pending.
     */
    private boolean mIsFullImage = false;
    Handler mHandler = new Handler();

    /**
     * The most recent queued group request. It is replaced on every fetch and again by the
     * cache-only retry after a failed network read.
     */
    private NewsApiRequest articleDetailXmlRequest = null;
    /**
     * Latest parsed group response. start holds the status, reason code and server message. end
     * holds the share token, the read counts and the article list, whose first entry is the
     * current article.
     */
    private NewsApiResponse groupArticleDetail = null;

    private RecommendAdapter articleRecommendListAdapter;

    /**
     * Last token response. A token-mode group download reads its target token to build the request
     * URL.
     */
    private LoginRequest requestTokenXmlRequest = null;
    private ApiResponse requestToken = null;

    /**
     * Allows one automatic login per failing flow. The first auth or session error sets it and
     * logs in again; a second error while it is set logs out; a success clears it.
     */
    private boolean isAutoLoginAfterApiExecuted = false;

    /**
     * Counter that stops the thumbnail loop in setClipThumbnail after the first ORIG image. The
     * loop resets it to 0 when it ends, so the limit of one applies per call.
     */
    private int countHList = 0;
    private final int limitHList = 1;

    /**
     * Same one-image limit for the F3-3 thumbnail loop; it is reset to 0 after each use.
     */
    private int countThumbnailList = 0;
    private final int limitThumbnailList = 1;

    /**
     * Twice the header height plus 2 dp, computed by addViewActivity. getViews subtracts it from
     * the screen height to size the body.
     */
    int totalHeight = 0;
    /**
     * Media ID of the loaded article. It is empty until the first successful response and is used
     * for the add-on check, the viewer intent and the course ID.
     */
    private String currentMediaId = "";
    /**
     * Marks that reDrawViewer has already scheduled its single delayed re-download for an owned
     * add-on article that still came back restricted.
     */
    private boolean retryFlg = false;

    /**
     * True when the current article has an image group linked to a movie that has an ORIG image.
     * It shows the play mark, and it stops taps on the first image from opening the photo screen.
     */
    private boolean isVideo = false;

    private List<String> listThumbnailF3_3 = new ArrayList<>();

    /**
     * Image groups that have a caption, collected by setArticleThumbnailF3_3 only in full-text
     * mode. loadDataLayoutF3_3 chooses the video block from these groups.
     */
    private ArrayList<ImageGroup> videoThumbnailGroupList;

    /**
     * Movie behind the F3-3 video block. openUrlWebview plays it when the F3-3 video link is
     * tapped, and it is not reset between loads.
     */
    private MovieGroup movieGroupListThumbnail_F3_3 = null;
    private ArrayList<ArticleRecommendList> articleRecommendList;
    private ScrollView scrollView;
    private boolean receiverRegistered;
    /**
     * Caption HTML and URL of the large F3-3 first image. setArticleThumbnailF3_3 takes them from
     * the head of the thumbnail list, and loadDataLayoutF3_3 appends them.
     */
    private String captionImageF3_3;
    private String urlImageF3_3;

    /**
     * After loadDataIntoView runs, exactly one of these is true. They decide which layout
     * container is visible and which loader fills it.
     */
    private boolean isLayoutOld = false, isLayoutF3_1 = false, isLayoutF3_3 = false;

    private final String URL_VIDEO_F3_1 = "https://www.news-portal.example/video-layout-f3-1/";

    protected LoadingDialog mProgressDialog;
    /**
     * Bundle keys for saved state. onSaveInstanceState and onCreate use the same literal strings.
     */
    private final String STATE_MAGAZINE_ID = "STATE_MAGAZINE_ID";
    private final String STATE_ARTICLE_ID = "STATE_ARTICLE_ID";
    private final String STATE_PAGE_NUMBER = "STATE_PAGE_NUMBER";
    private final String STATE_VIEWER_PAGE_NAME = "STATE_VIEWER_PAGE_NAME";
    private LoaderManager mLoaderManager;

    /**
     * Three text-ad slots, each made of a text view, a row layout and a divider. Slot i shows
     * textBody[i] and opens clickTextUrl[i] when tapped; render fills both arrays on the ad
     * thread.
     */
    private TextView[] textAd = new TextView[]{null, null, null};
    private LinearLayout[] layoutAd = new LinearLayout[]{null, null, null};
    private View[] borderAd = new View[]{null, null, null};

    private String[] textBody = new String[]{"", "", ""};
    private String[] clickTextUrl = new String[]{null, null, null};
    /**
     * Lets onResume skip its reload check on the first resume after onCreate.
     */
    private boolean isFirstCreate = true;

    /**
     * Passed to alerts as the dismiss action, so closing those error dialogs also closes this
     * screen.
     */
    private Runnable goBack = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Renders the current article. It is posted to mHandler after a fetch, a ruby toggle or a font
     * change, and returns at once while no article is loaded.
     */
    private Runnable loadDataIntoView = new Runnable() {
        @Override
        public void run() {
            if (getCurrentArticle() == null) {
                return;
            }
            NewsArticle currentArticle = getCurrentArticle();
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
            // Full text is allowed only when the group status parses to 0. Otherwise the layout is
            // forced back to old whatever the classification said, so restricted articles are
            // rendered in the old container.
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
                // When an add-on contract is required, every full-text button is hidden and the
                // warning text names the add-on twice through its format arguments.
                if (UserRank.isAddContractRequired()) {
                    btnShowFullText.setVisibility(View.GONE);
                    btnShowFullTextF3_1.setVisibility(View.GONE);
                    btnShowFullTextF3_3.setVisibility(View.GONE);
                    String contentLabel = PlaybackState.findAddContName(contentCode);
                    tvAddContWarning.setVisibility(View.VISIBLE);
                    tvAddContWarning.setText(getString(2131886459, contentLabel, contentLabel));
                } else {
                    // The button icon depends on login state. The same resource ID is stored as
                    // the view tag so that onResume can tell which icon is showing.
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
            // reDrawViewer must run before the layout loaders. It stores mArticle, sets the title,
            // and builds the F3-3 thumbnails, first image and caption that loadDataLayoutF3_3 then
            // reads.
            reDrawViewer();
            if (isShowFullText) {
                ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
            } else {
                // The F3-1 first-image row is hidden in full text. For restricted articles it is
                // shown only when the article has at least one image group.
                ArrayList imageGroups = currentArticle.imageGroups;
                if (imageGroups != null && imageGroups.size() > 0) {
                    ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.VISIBLE);
                } else {
                    ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
                }
            }
            // Restricted articles render only the old layout. In full text exactly one of the
            // three loaders runs, matching the layout flag set above.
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
            // The recommendation block is shown and reloaded unless the flag is "1". A null flag
            // leaves the container in whatever state it already had.
            String hideRecommendFlag = getCurrentArticle().nonRecommendFlag;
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

    /**
     * Full-text flow. A user who is not logged in is sent to login, and a rank 101 user gets a
     * no-permission alert. Otherwise, with reads left and a network, a confirm dialog leads to
     * callAPiUpdateRemain; with no reads left a message is shown. The isShowFullClick flag set on
     * confirm makes the next response compare the remaining count and skip the article-missing
     * alert that would close the screen.
     */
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

    /**
     * Wraps text in a minimal page whose div keeps line breaks (pre-wrap) and breaks long words
     * anywhere. isBold adds a b element around the text.
     */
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

    /**
     * Scales dp by densityDpi / 160 and truncates the result. At 480 dpi, 8 dp gives 480 / 160 * 8
     * = 24 px; at 420 dpi it gives 2.625 * 8 = 21 px.
     */
    private int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (metrics.densityDpi / 160f * dp);
    }

    /**
     * Measures the header and stores twice its height plus 2 dp in totalHeight; for example, a 150
     * px header gives 300 px plus the pixel size of 2 dp. It must run before getViews, which sizes
     * the body from this value.
     */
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

    /**
     * Restarts the share-count loader. On success the remaining count goes into countShare and the
     * confirm dialog opens. On error the message, taken from a LoadError when possible, is shown
     * in a plain dialog. A null result does nothing, so no dialog appears.
     */
    private void checkShareCount() {
        if (mLoaderManager == null) {
            mLoaderManager = this.getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_SHARE_COUNT_ID, null,
                new ResultLoaderCallbacks<ShareCount>() {

                    @Override
                    public ResultLoader<ShareCount> onCreate(int id, Bundle args) {
                        return new ApiLoader(ArticleRecommendDetailActivity.this.getApplicationContext(), 11);
                    }

                    @Override
                    public void onReset(ResultLoader<ShareCount> loader) {

                    }

                    @Override
                    public void onError(Exception e) {
                        String errorMessage = null;

                        if (e instanceof LoadError) {
                            errorMessage = ((LoadError) e).getErrorMessage();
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

    /**
     * Returns one map for each image group that is linked to a movie in movieGroups and has an
     * ORIG image. Each map holds the image URL, the three movie URLs and both main flags. Only the
     * first ORIG item of a group is used, an exception for one group skips that group, and a null
     * article gives an empty list. The caller only uses the size, to set isVideo.
     */
    private ArrayList<HashMap<String,String>> checkIsVideo(final NewsArticle article) {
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
                                        if (item.images.get(k).sizeType.equals("ORIG")){
                                            HashMap<String, String> hm = new HashMap<String , String>();
                                            hm.put("api_image_url",item.images.get(k).url );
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

    /**
     * Full text is allowed only when apiGroupStatus parses to 0. A null article, an unparsable
     * status or any other value gives false.
     */
    private boolean checkShowFullText(NewsArticle article) {
        if (article == null) {
            getClass().toString();
            return false;
        }
        return getGroupStatus(article) == 0;
    }

    /**
     * Clears the last-call timestamp stored for this article. reDrawViewer calls it right before
     * its delayed re-download.
     */
    private void clearTimerForLastCallAPI() {
        PrefsStore.putLong(0, articleId);
    }

    /**
     * True when at least 300000 ms (60 * 5000, five minutes) have passed since the time stored
     * under the article ID. With nothing stored, the default -1 makes the difference huge, so the
     * result is true.
     */
    private boolean checkLastCallAPIOver5Minutes() {
        long currentTime = System.currentTimeMillis();
        long lastCallTime = PrefsStore.prefs.getLong(articleId, -1);
        if (lastCallTime == -1) getClass().toString();
        return currentTime - lastCallTime >= 60 * 5000;//5 minutes
    }

    /**
     * Same as the five-minute check but with 60000 ms. A call stored 59 s ago gives false, and one
     * stored 61 s ago gives true.
     */
    private boolean checkLastCallAPIOver1Minutes() {
        long currentTime = System.currentTimeMillis();
        long lastCallTime = PrefsStore.prefs.getLong(articleId, -1);
        if (lastCallTime == -1) getClass().toString();
        return currentTime - lastCallTime >= 60 * 1000;//1 minutes
    }

    /**
     * Starts the full-text request. With a stored session cookie, the cookie is copied to
     * Accept-Cookie and a token is requested. Without one, the code auto-logs in with purpose 0
     * (full text) when auto login is enabled; otherwise it dismisses progress and logs out.
     */
    private void callAPiUpdateRemain() {

        String cook = PrefUtil.getString(AppConfig.host, null);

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


    /**
     * Automatic login used after a session error on the group download or the share token. On
     * success with a cookie, isClip true downloads the group again and false continues the share
     * flow; an empty cookie logs out. On failure, error code EARS0102 retries the download after 3
     * s, and any other code logs out.
     */
    private void doAutoLogin(final boolean isClip) {
        new AutoLoginTask().start(getApplicationContext(), getLoaderManager(), new LoginAutoListener() {

            @Override
            public void onLoginAutoSuccess() {
                String articleIds = articleId;
                String token = PrefUtil.getString(AppConfig.host, null);
                if (TextUtils.isEmpty(token)) {
                    new ActivityHelper(ArticleRecommendDetailActivity.this).logout(getApplicationContext());
                } else {
                    if(isClip){
                        startDownloadListArticleDetailData(true, false);
                    }else{
                        getTokenForShareSNS();
                    }

                }
            }

            @Override
            public void onLoginAutoFailed(Exception exception) {
                String articleIds = articleId;
                if(((ApiException)exception).errorCode.equals("EARS0102")){
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Retry the download after 3 seconds
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownloadListArticleDetailData(true, false);
                        }
                    }, 3000);
                }else{
                    new ActivityHelper(ArticleRecommendDetailActivity.this).logout(getApplicationContext());
                }
            }

        });
    }


    /**
     * Builds the content URL for the paper viewer from the shared base URL, an ID and a directory
     * section. openDxViewer passes the current media ID and the publish date converted to
     * yyyyMMdd, and sends the result as the viewer's content URL.
     */
    private String createContentUrl(String articleId, String dirSection) {
        StringBuilder fullPath = new StringBuilder();

        fullPath.append(AppConfig.shimenAppBaseUrl);

        final String sep = File.separator;
        PathBuilder.appendFour(fullPath, sep, articleId, sep, dirSection);
        PathBuilder.appendThree(fullPath, sep, dirSection, ".xml");

        return fullPath.toString();
    }


    /**
     * Wraps a body fragment in the page shell used by every layout WebView. Its classes match what
     * the builders emit: video and video-mark center a play icon over a thumbnail, image-f3-1 caps
     * images at 400 px high and image-f3-3 at 800 px, body-text keeps line breaks, and caption
     * shrinks text to 0.8em.
     */
    private String createHtmlContent(String body) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "body{word-break: break-all;}" +
                "*{margin: 0px;padding: 0px;}" +
                ".video{margin-top: 20px;\n" +
                "position: relative;\n" +
                "width: 100%;}" +
                ".video-thumbnail{width: 100%;}" +
                ".video-mark{position: absolute;\n" +
                "top: 50%;\n" +
                "left: 50%;\n" +
                "transform: translate(-50%,-50%);\n" +
                "}" +
                ".image-f3-1 img{margin-top: 20px;\n" +
                "margin-left: auto;\n" +
                "margin-right: auto;\n" +
                "max-width: 100%;\n" +
                "max-height: 400px;\n" +
                "display: block;\n" +
                "}" +
                ".image-f3-3 img{margin-top: 20px;\n" +
                "margin-left: auto;\n" +
                "margin-right: auto;\n" +
                "max-width: 100%;\n" +
                "max-height: 800px;\n" +
                "display: block;\n" +
                "object-fit: cover;\n" +
                "}" +
                ".bold-text{margin-top: 20px;\n" +
                "}" +
                ".body-text{display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}" +
                ".body-text-f3-1{margin-top: 20px;\n" +
                "display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}" +
                ".caption{font-size: 0.8em;\n" +
                "margin-top: 10px;\n" +
                "}</style>\n" +
                "</head>\n" +
                "<body>\n");
        html.append(body);
        html.append("</body>\n" +
                "</html>");
        return html.toString();
    }


    /**
     * Returns the first ORIG URL. If there is none it falls back to the first item's URL, and an
     * empty list gives an empty string.
     */
    private String getImageUrlSizeOrig(ArrayList<ImageItem> list) {
        String imageUrl = "";
        for (ImageItem imageItem : list) {
            if (imageItem.sizeType.equals("ORIG")) {
                imageUrl = imageItem.url;
                break;
            }
        }
        if (TextUtils.isEmpty(imageUrl) && list.size() > 0) {
            imageUrl = list.get(0).url;
        }
        return imageUrl;
    }


    /**
     * Random page ID for ad requests. The 36 characters of a UUID lose their four hyphens, leaving
     * 32 hex digits, which are lowercased and cut to the first 28. Each ad request gets its own
     * ID.
     */
    private String getPageId() {
        String pageId = UUID.randomUUID().toString();
        pageId = pageId.replace("-", "");
        pageId = pageId.toLowerCase();
        pageId = pageId.substring(0, 28);
        return pageId;
    }


    /**
     * Read counts are stored in end.second of the response. A null response, a null end or null
     * data returns null.
     */
    private ReadCountData getReadCountInfo(NewsApiResponse mArticleResponse) {
        if (mArticleResponse == null) {
            getClass().toString();
            return null;
        }

        ResultPair result = mArticleResponse.end;
        if (result == null) {
            getClass().toString();
            return null;
        }

        Object data = result.second;
        if (data == null) {
            getClass().toString();
            return null;
        }
        return (ReadCountData) data;
    }


    /**
     * Maximum number of reads from the read counts, or -1 when they are missing.
     */
    private int getMax(NewsApiResponse mArticleResponse) {
        if (mArticleResponse == null) {
            getClass().toString();
            return -1;
        }

        ReadCountData readCountData = getReadCountInfo(mArticleResponse);

        if (readCountData == null) {
            getClass().toString();
            return -1;
        }

        return readCountData.max;
    }


    /**
     * Parses apiGroupStatus. A null article or a null or non-numeric status gives -1, so only a
     * status that parses to 0 enables full text.
     */
    private int getGroupStatus(NewsArticle mArticle) {
        if (mArticle == null) {
            getClass().toString();
            return -1;
        }

        final String groupStatus = mArticle.apiGroupStatus;

        int groupStatusVal = -1;
        try {
            groupStatusVal = Integer.parseInt(groupStatus);

        } catch (Exception e) {
            return -1;
        }

        return groupStatusVal;
    }


    /**
     * Caption page with zero margins and word breaking; the text sits inside small, and inside b
     * when isBold is true.
     */
    private String createCaptionHtml(String caption, boolean isBold) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "*{margin: 0px;padding: 0px;}body{word-break: break-all;}div{display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}</style>\n" +
                "</head>\n" +
                "<body>\n");
        if (isBold) {
            html.append("<small><div><b>");
            html.append(caption);
            html.append("</b></div></small>");
        } else {
            html.append("<small><div>");
            html.append(caption);
            html.append("</div></small>");
        }
        html.append("</body>\n" +
                "</html>");

        return html.toString();
    }


    /**
     * Caption variant for the dark F3-3 background: the body text is white and justified.
     */
    private String createCaptionHtmlForF3_3(String caption, boolean isBold) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "*{margin: 0px;padding: 0px;}div{display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}</style>\n" +
                "</head>\n" +
                "<body style='color:#FFFFFF; text-align:justify'>\n");
        if (isBold) {
            html.append("<small><div><b>");
            html.append(caption);
            html.append("</b></div></small>");
        } else {
            html.append("<small><div>");
            html.append(caption);
            html.append("</div></small>");
        }
        html.append("</body>\n" +
                "</html>");

        return html.toString();
    }


    /**
     * Zero-margin page with a pre-wrap div. setTitle uses it for all three title WebViews.
     */
    private String createHtml(String body, boolean isBold) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<style>\n" +
                "*{margin: 0px;padding: 0px;}div{display: inline-block;\n" +
                "white-space: pre-wrap;\n" +
                "}</style>\n" +
                "</head>\n" +
                "<body>\n");
        if (isBold) {
            html.append("<div><b>");
            html.append(body);
            html.append("</b></div>");
        } else {
            html.append("<div>");
            html.append(body);
            html.append("</div>");
        }
        html.append("</body>\n" +
                "</html>");

        return html.toString();
    }


    /**
     * Builds the sub-headline block. PlaybackState.isBookmarked selects the ruby text, and
     * full-text F3-3 makes the text white. Newlines become br tags. An empty source gives an empty
     * string and a null article gives null.
     */
    private String getOtherHeader(NewsArticle mArticle) {
        if (mArticle == null) {
            getClass().toString();
            return null;
        }
        String otherHeader = "";
        if (PlaybackState.isBookmarked) {
            if (mArticle.otherHeadlineDataRuby.isEmpty()) {
                return otherHeader;
            }
        } else {
            if (mArticle.otherHeadlineData.isEmpty()) {
                return otherHeader;
            }
        }
        String otherTitleAlt = mArticle.otherHeadlineDataRuby.replace("\n", "<br>");
        String otherTitle = mArticle.otherHeadlineData.replace("\n", "<br>");

        if (PlaybackState.isBookmarked) {
            if(isLayoutF3_3 && isShowFullText){
                otherHeader = !mArticle.otherHeadlineDataRuby.isEmpty() ? ("<br><div class='other-title' style='color:#FFFFFF; font-size:" + DisplayUtil.getHeadingFontSize() + "px;'><b>" + otherTitleAlt + "</b></div><br>") : "";
            }else{
                otherHeader = !mArticle.otherHeadlineDataRuby.isEmpty() ? ("<br><div class='other-title' style='font-size:" + DisplayUtil.getHeadingFontSize() + "px;'><b>" + otherTitleAlt + "</b></div><br>") : "";
            }
        } else {
            if(isLayoutF3_3 && isShowFullText){
                otherHeader = !mArticle.otherHeadlineData.isEmpty() ? ("<br><div class='other-title' style='color:#FFFFFF; font-size:" + DisplayUtil.getHeadingFontSize() + "px;'><b>" + otherTitle + "</b></div><br>") : "";
            }else{
                otherHeader = !mArticle.otherHeadlineData.isEmpty() ? ("<br><div class='other-title' style='font-size:" + DisplayUtil.getHeadingFontSize() + "px;'><b>" + otherTitle + "</b></div><br>") : "";
            }
        }
        return otherHeader;
    }


    /**
     * Joins the body paragraphs into one HTML block. Class 01 paragraphs are bold and followed by
     * br. A paragraph after a bold one gets a newline and one br in front; any other later
     * paragraph gets two br. For example, [01 "A", 02 "B", 02 "C"] gives bold A plus br, then
     * newline, br and B, then br, br and C. The result sits in a justified div at the body font
     * size, white in F3-3. No article or no paragraphs gives null.
     */
    private SpannableStringBuilder getFullBoldText(NewsArticle mArticle) {
        SpannableStringBuilder fullBoldText = new SpannableStringBuilder("");
        if (mArticle == null) {
            getClass().toString();
            return null;
        }
        final ArrayList<BodyTextItem> bodyItems = mArticle.bodyTexts;
        if (bodyItems == null || bodyItems.size() == 0) {
            getClass().toString();
            return null;
        }
        boolean isFirst = true;
        for (BodyTextItem item : bodyItems) {
            SpannableString spannableString;
            if (PlaybackState.isBookmarked) {
                spannableString = new SpannableString(item.textDataRuby);
            } else {
                spannableString = new SpannableString(item.textData);
            }
            if (!fullBoldText.equals("") && !isFirst) {
                if (fullBoldText.toString().endsWith("</b><br>")) {
                    if (item.textClassId.equals("01")) {
                        fullBoldText.append("<b><span class='body-text'>" + spannableString + "</span></b>" + "<br>");
                    } else {
                        fullBoldText.append("\n<br><span class='body-text'>" + spannableString + "</span>");
                    }
                } else {
                    if (item.textClassId.equals("01")) {
                        fullBoldText.append("<br><br><b><span class='body-text'>" + spannableString + "</span></b>" + "<br>");
                    } else {
                        fullBoldText.append("<br><br><span class='body-text'>" + spannableString + "</span>");
                    }
                }

            } else {
                if (item.textClassId.equals("01")) {
                    fullBoldText.append("<b><span class='body-text'>" + spannableString + "</span></b>" + "<br>");
                } else {
                    fullBoldText.append("<span class='body-text'>" + spannableString + "</span>");
                }
            }

            isFirst = false;
        }
        if(isLayoutF3_3){
            fullBoldText = new SpannableStringBuilder("<div class='bold-text' style='color:#FFFFFF; text-align:justify; line-height: 1.6em; font-size:" + DisplayUtil.getBodyFontSize() + "px;'>" + fullBoldText + "</div>");
        }else{
            fullBoldText = new SpannableStringBuilder("<div class='bold-text' style='text-align:justify; line-height: 1.6em; font-size:" + DisplayUtil.getBodyFontSize() + "px;'>" + fullBoldText + "</div>");
        }
        return fullBoldText;
    }


    /**
     * Returns the joined body, or an empty builder when there are no paragraphs, so the old layout
     * still gets a div. A null article gives null.
     */
    private SpannableStringBuilder getBoldBody(NewsArticle mArticle) {
        SpannableStringBuilder boldText = new SpannableStringBuilder("");
        if (mArticle == null) {
            getClass().toString();
            return null;
        }
        if (getFullBoldText(mArticle) != null) {
            boldText.append(getFullBoldText(mArticle));
        }
        return boldText;
    }


    /**
     * Returns the first paragraph's text (ruby when bookmarked), wrapped in a white, justified div
     * in full-text F3-3. Precondition: the article has at least one body paragraph.
     */
    private String getChoimise(NewsArticle mArticle){
        if (mArticle == null) {
            getClass().toString();
            return null;
        }
        final ArrayList<BodyTextItem> bodyItems = mArticle.bodyTexts;
        BodyTextItem item = bodyItems.get(0);
        String choimiseStr;
        if (PlaybackState.isBookmarked) {
            choimiseStr = item.textDataRuby;
        } else {
            choimiseStr = item.textData;
        }
        if(isLayoutF3_3 && isShowFullText){
            choimiseStr = "<div style='color:#FFFFFF; text-align:justify'>" + choimiseStr + "</div>";
        }
        return choimiseStr;
    }



    /**
     * Picks a URL from a checkIsVideo map by the PREF_QUALITY_VIDEO setting: 1 is high, 2 is
     * medium, 3 is low, and anything else, including the unset default -1, is medium.
     */
    private String getMovieUrlOldLayoutBySetting(HashMap<String, String> signature) {
        String url = "";
        int quality = PrefUtil.getInt(-1, "PREF_QUALITY_VIDEO");
        switch (quality) {
            case 1:
                url = signature.get("movie_url_high");
                break;
            case 2:
                url = signature.get("movie_url_med");
                break;
            case 3:
                url = signature.get("movie_url_low");
                break;
            default:
                url = signature.get("movie_url_med");
                break;
        }
        return url;
    }


    /**
     * Bold title at the large heading size, using ruby text when bookmarked and white text in
     * full-text F3-3. It returns null only for a null article, which reDrawViewer checks before
     * calling setTitle.
     */
    private String getTitle(NewsArticle mArticle) {
        if (mArticle == null) {
            getClass().toString();
            return null;
        }
        return !PlaybackState.isBookmarked
                ? ((isLayoutF3_3 && isShowFullText
                ? "<div style='color:#FFFFFF; font-size:"
                : "<div style='font-size:")
                + DisplayUtil.getLargeHeadingFontSize()
                + "px;'><b>" + mArticle.titleHeadline + "</b></div>")
                : (isLayoutF3_3 && isShowFullText
                ? "<div  style='color:#FFFFFF; font-size:"
                + DisplayUtil.getLargeHeadingFontSize() + "px;'><b>"
                + mArticle.titleHeadlineRuby + "</b></div></html>"
                : "<div style='font-size:"
                + DisplayUtil.getLargeHeadingFontSize() + "px;'><b>"
                + mArticle.titleHeadlineRuby + "</b></div>");
    }


    /**
     * Clip step two. Queues a token request whose result goes to RequestTokenListener; that
     * listener registers the clip with the returned token.
     */
    private void getTokenForClip() {
        String url = AppConfig.tokenUrl;
        requestTokenXmlRequest = new LoginRequest(strMagazineID, url);
        requestTokenXmlRequest.cacheOnly = false;
        requestTokenXmlRequest.keepOnError = false;
        requestTokenXmlRequest.wrapStream = false;
        RequestTokenListener listener = new RequestTokenListener();
        requestTokenXmlRequest.addListener(listener);
        TaskQueue.instance.add(requestTokenXmlRequest, 90);
    }


    /**
     * Share step two. The token from the response is saved under TOKEN_URL, and getUrlShare is
     * asked for token mode when free shares remain (countShare > 0). A null result or an error
     * dismisses progress. An auth error gets one automatic login, and a second auth error logs
     * out.
     */
    private void getTokenForShareSNS() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_TOKEN_SHARE_ARTICLE_ID, null, new ResultLoaderCallbacks<Token>() {

            @Override
            public void onComplete(Token result) {
                if (result != null) {
                    String TokenShare = result.getBody().getResponseInfo().getToken();
                    PrefsStore.putString("TOKEN_URL", TokenShare);
                    boolean isToken = countShare > 0;
                    getUrlShare(isToken);
                } else {
                    helper.dismissProgress();
                }
            }

            @Override
            public ResultLoader<Token> onCreate(int id, Bundle args) {
                return new ApiLoader(
                        ArticleRecommendDetailActivity.this.getApplicationContext(),
                        13);
            }

            @Override
            public void onReset(ResultLoader<Token> loader) {
            }

            @Override
            public void onError(Exception e) {
                helper.dismissProgress();

                dismissProgressDialog();
                ApiException ex = e instanceof ApiException ? (ApiException) e : null;
                if (e != null) {
                    if (ex != null && ex.isAuthError()) {
                        if(!isAutoLoginAfterApiExecuted){
                            isAutoLoginAfterApiExecuted = true;
                            doAutoLogin(false);
                        }else{
                            isAutoLoginAfterApiExecuted = false;
                            getActivityHelper().logout(getApplicationContext());
                        }
                    } else {
                        String message = e instanceof LoadError
                                ? ((LoadError) e).getErrorMessage()
                                : e.getMessage();

                        AlertType alertType = AlertType.ERROR;

                        getActivityHelper().showSingleButtonAlert(alertType, message);
                    }
                }
            }
        });

    }


    /**
     * Share step three. The request info travels in the loader bundle to the task loader: mode t
     * with the saved token, or mode n without it, plus the group ID. The returned share URL opens
     * the share chooser; an error only dismisses progress.
     */
    private void getUrlShare(boolean isToken) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        String mode = isToken ? "t" : "n";
        Bundle args = new Bundle();
        HashMap<String, String> argument = new HashMap<>();
        argument.put("mode", mode);
        argument.put("groupid", getCurrentArticle().groupId);
        if (isToken) {
            argument.put("token", PrefUtil.getString("TOKEN_URL", ""));
        }
        args.putSerializable("request_info", argument);
        mLoaderManager.restartLoader(SHARE_ARTICLE_ID, args, new ResultLoaderCallbacks<ShareArticleUrl>() {
            @Override
            public void onComplete(ShareArticleUrl result) {

                String urlShare = result.getBody().getResponseInfo().getShareUrl();
                shareArticleLink(urlShare);
            }

            @Override
            public ResultLoader<ShareArticleUrl> onCreate(int id, Bundle args) {
                // The request map is read back from the bundle when the loader is created, so the
                // loader uses the arguments passed to restartLoader.
                HashMap<String, String> argument = (HashMap<String, String>) args.getSerializable("request_info");
                return new ApiTaskLoader(
                        ArticleRecommendDetailActivity.this.getApplicationContext(),
                        argument,
                        14);
            }

            @Override
            public void onReset(ResultLoader<ShareArticleUrl> loader) {
            }

            @Override
            public void onError(Exception e) {
                helper.dismissProgress();
            }
        });

    }


    /**
     * Full-text step two. Queues a token request handled by RequestTokenListenerforShowFullText,
     * which downloads the group again in token mode.
     */
    private void getTokenForShowFullTex() {
        String url = AppConfig.tokenUrl;
        requestTokenXmlRequest = new LoginRequest(strMagazineID, url);
        requestTokenXmlRequest.cacheOnly = false;
        requestTokenXmlRequest.keepOnError = false;
        requestTokenXmlRequest.wrapStream = false;
        RequestTokenListenerforShowFullText listener = new RequestTokenListenerforShowFullText();
        requestTokenXmlRequest.addListener(listener);
        TaskQueue.instance.add(requestTokenXmlRequest, 90);
    }


    /**
     * Automatic login shared by the token flows. tokenPurpose 0 resumes full text, 1 resumes clip,
     * and any other value only clears the retry flag and progress. An empty cookie after login
     * logs out unless the user is rank 101; a failed login logs out.
     */
    private void doAutoLoginForToken(final int tokenPurpose) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        new AutoLoginTask().start(this, mLoaderManager, new LoginAutoListener() {

            @Override
            public void onLoginAutoSuccess() {

                String token = PrefUtil.getString(AppConfig.host, null);
                if (!UserRank.isRank101() && TextUtils.isEmpty(token)) {
                    isAutoLoginAfterApiExecuted = false;
                    dismissProgressDialog();
                    new ActivityHelper(ArticleRecommendDetailActivity.this).logout(getApplicationContext());
                } else {
                    if(tokenPurpose == 0){
                        getTokenForShowFullTex();
                    }else if(tokenPurpose == 1){
                        getTokenForClip();
                    }else{
                        isAutoLoginAfterApiExecuted = false;
                        dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onLoginAutoFailed(Exception exception) {
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                new ActivityHelper(ArticleRecommendDetailActivity.this).logout(getApplicationContext());
            }
        });
    }


    /**
     * Automatic login for video playback. With a cookie after login, the signature request is
     * retried with the same list and position; an empty cookie or a failed login logs out.
     */
    private void doAutoLoginForSignature(final ArrayList<String> videoIdsSignature, final int position) {
        new AutoLoginTask().start(this, mLoaderManager, new LoginAutoListener() {

            @Override
            public void onLoginAutoSuccess() {
                String token = PrefUtil.getString(AppConfig.host, null);
                if (TextUtils.isEmpty(token)) {
                    dismissProgressDialog();
                    helper.logout(ArticleRecommendDetailActivity.this);
                } else {
                    startPlayMovieWithgetSignature(videoIdsSignature, position);
                }
            }

            @Override
            public void onLoginAutoFailed(Exception exception) {
                String articleIds = articleId;
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                helper.logout(ArticleRecommendDetailActivity.this);
            }
        });
    }


    /**
     * Adjusts the navigation title after the next layout pass, when ellipsizing is known.
     * Landscape forces one line and turns newlines into two spaces. Portrait uses two lines, with
     * a newline in place of the two spaces, when the text is ellipsized, and one line otherwise.
     * The listener removes itself, so it runs once per call.
     */
    private void dispNaviTitle() {
        ViewTreeObserver viewTreeObserver = mNaviTitle.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        String naviTitle = mNaviTitle.getText().toString();
                        // 横画面時は1行
                        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                            mNaviTitle.setMaxLines(1);
                            naviTitle = naviTitle.replace("\n", "  ");
                            // 2行縦画面時
                        } else {
                            if (ViewUtil.isEllipsized(mNaviTitle)) {
                                mNaviTitle.setMaxLines(2);
                                naviTitle = naviTitle.replace("  ", "\n");
                            } else {
                                mNaviTitle.setMaxLines(1);
                                naviTitle = naviTitle.replace("\n", "  ");
                            }
                        }
                        mNaviTitle.setText(naviTitle);
                        ViewTreeObserver viewTreeObserver = mNaviTitle.getViewTreeObserver();
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                });
    }


    /**
     * Binds every view field. It must run before initView, initData and setListeners, which use
     * these fields. The body area is sized to the screen height minus totalHeight, so
     * addViewActivity has to run first.
     */
    private void getViews() {
        this.imbBack = (LinearLayout) findViewById(R.id.imb_back_article_recommend);
        this.mNaviTitle = (TextView) findViewById(R.id.title_navi_article_recommend);
        this.linearLayout = (LinearLayout) findViewById(R.id.layout_navi_article_recommend);
        this.mHeaderInfo = (RelativeLayout) findViewById(R.id.rl_header_article_recommend);

        this.divider = (ImageView) findViewById(R.id.img_divider);
        this.hlvListArticleDetailThumbnail = (HListView) findViewById(R.id.gallery_article_detail);
        this.btnShowFullText = (ImageButton) findViewById(R.id.btnShowFullText_article_recommend);
        this.menuButtonLayout = (RelativeLayout) findViewById(R.id.vgMenu);
        menuButtonLayout.setPadding(10, ViewUtil.dpToPx(getApplicationContext(), 35), 10, ViewUtil.dpToPx(getApplicationContext(), 20));
        RelativeLayout bodyRelative = (RelativeLayout) findViewById(R.id.mNavi);
        bodyRelative.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getApplicationContext().getResources().getDisplayMetrics().heightPixels - totalHeight));

        //ruby
        this.ruby_group_detail = (LinearLayout) findViewById(R.id.ruby_group_detail);
        this.txtRuby = (TextView) findViewById(R.id.txt_ruby);

        this.imbRuby = (ImageButton) findViewById(R.id.imb_ruby);
        this.btnHelp = findViewById(R.id.action_help_btn);
        this.container_article_recommend = (LinearLayout) findViewById(R.id.container_article_recommend);
        this.article_recommend_title = (TextView) findViewById(R.id.article_recommend_title);
        this.rvArticleRecommend = (RecyclerView) findViewById(R.id.rv_article_recommend);
        //tvAddContWarning
        this.tvAddContWarning = (TextView) findViewById(R.id.tv_add_cont_warning);

        this.ln_layout_old_update = (LinearLayout) findViewById(R.id.ln_layout_old_update);
        this.ln_layout_F3_1 = (LinearLayout) findViewById(R.id.ln_layout_F3_1);
        this.ln_layout_F3_3 = (LinearLayout) findViewById(R.id.ln_layout_F3_3);

        // old type
        this.wv_article_detail_title = (WebView) findViewById(R.id.wv_article_detail_title);
        this.wvBodyTextArticleContent = (WebView) findViewById(R.id.wvBodyTextArticleContent);

        // new type
        // F3.1
        this.img_first_image_watch_a_little_bit_f3_1 = findViewById(R.id.img_first_image_watch_a_little_bit_f3_1);
        this.imgPlayMark_F3_1 = findViewById(R.id.img_play_mark_F3_1);
        this.ln_first_image_watch_a_little_bit_f3_1 = findViewById(R.id.ln_first_image_watch_a_little_bit_f3_1);
        this.ln_layout_F3_1_main_content = findViewById(R.id.ln_layout_F3_1_main_content);
        this.wv_article_detail_title_F3_1 = findViewById(R.id.wv_article_detail_title_F3_1);
        this.wvBodyTextF3_1 = findViewById(R.id.wvBodyTextF3_1);
        this.wv_article_F3_1 = findViewById(R.id.wv_article_F3_1);
        this.btnShowFullTextF3_1 = (ImageButton) findViewById(R.id.btnShowFullTextF3_1);

        //F3.3
        this.ln_first_image_watch_a_little_bit_f3_3 = findViewById(R.id.ln_first_image_watch_a_little_bit_f3_3);
        this.wv_article_F3_3 = findViewById(R.id.wv_article_F3_3);
        this.img_first_image_watch_a_little_bit_f3_3 = findViewById(R.id.img_first_image_watch_a_little_bit_f3_3);
        this.imgPlayMark_F3_3 = findViewById(R.id.img_play_mark_F3_3);
        this.wv_article_detail_title_F3_3 = findViewById(R.id.wv_article_detail_title_F3_3);
        this.wvBodyTextF3_3 = findViewById(R.id.wvBodyTextF3_3);
        this.rvListThumbnailF3_3 = findViewById(R.id.rv_list_thumbnail_F3_3);
        this.btnShowFullTextF3_3 = (ImageButton) findViewById(R.id.btnShowFullTextF3_3);

        this.scrollView = findViewById(R.id.scr_body);

        this.cslAdImage = findViewById(R.id.csl_img_content_article_recommend);
        this.cslAdText = findViewById(R.id.csl_text_content_article_recommend);
        this.imgAd = findViewById(R.id.img_ad_article_recommend);
        this.textAd[0] = findViewById(R.id.txt_ad1_content_article_recommend);
        this.textAd[1] = findViewById(R.id.txt_ad2_content_article_recommend);
        this.textAd[2] = findViewById(R.id.txt_ad3_content_article_recommend);
        this.layoutAd[0] = findViewById(R.id.ln_ad1_content_article_recommend);
        this.layoutAd[1] = findViewById(R.id.ln_ad2_content_article_recommend);
        this.layoutAd[2] = findViewById(R.id.ln_ad3_content_article_recommend);
        this.borderAd[0] = findViewById(R.id.divider1_content_article_recommend);
        this.borderAd[1] = findViewById(R.id.divider2_content_article_recommend);
        this.borderAd[2] = findViewById(R.id.divider3_content_article_recommend);
    }


    /**
     * Starts the first group download in drawing mode, then wires the three full-text buttons and
     * the back button. loadData must have set strMagazineID already, or the download returns
     * without queuing a request.
     */
    private void initData() {

        startDownloadListArticleDetailData(true, false);

        this.btnShowFullText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionButtonShowFulltext(view);
                    }
                }
        );

        this.btnShowFullTextF3_1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionButtonShowFulltext(view);
                    }
                }
        );

        this.btnShowFullTextF3_3.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionButtonShowFulltext(view);
                    }
                }
        );

        this.imbBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }
        );

    }


    /**
     * Attaches the horizontal thumbnail adapter to listThumnail. The three-column F3-3 grid
     * adapter is created here only when the grid view exists and is visible at this point;
     * setArticleThumbnailF3_3 and onConfigurationChanged use that adapter later.
     */
    private void initView() {

        mListDetailThumbnailAdapter = new ArticleRecommendAdapter(this, listThumnail);
        this.hlvListArticleDetailThumbnail.setAdapter(mListDetailThumbnailAdapter);
        this.hlvListArticleDetailThumbnail.mHeaderDividersEnabled = true;
        this.hlvListArticleDetailThumbnail.invalidate();
        this.hlvListArticleDetailThumbnail.mFooterDividersEnabled = true;
        this.hlvListArticleDetailThumbnail.invalidate();

        if(this.rvListThumbnailF3_3 != null && this.rvListThumbnailF3_3.getVisibility() == View.VISIBLE) {
            articleDetailThumbnailF3_3Adapter = new ThumbnailListAdapter(this, listThumbnailF3_3);
            this.rvListThumbnailF3_3.setHasFixedSize(true);
            this.rvListThumbnailF3_3.setLayoutManager(new GridLayoutManager(this, 3));
            this.rvListThumbnailF3_3.setAdapter(articleDetailThumbnailF3_3Adapter);
        }

    }


    /**
     * Video is allowed in full text, and for PAID, PREVIEW_FREE and PREVIEW_PAID users otherwise.
     * No user object, or any other user type, gives false.
     */
    private boolean isPlayVideoOK() {
        if (isShowFullText)
            return true;
        UserObject userObject = PrefUtil.getUserObject();
        if (userObject == null)
            return false;
        switch (userObject.getUserType()) {
            case PAID:
            case PREVIEW_FREE:
            case PREVIEW_PAID:
                return true;
            default:
                return false;
        }
    }


    /**
     * The session counts as lost when the status is NG with reason EARC0005 or EARC0002, or when
     * the session_cookie_exist flag is false. Rank 101 users never get a session error. Both
     * strings must be non-null.
     */
    private boolean isSessionError(String strSuccess, String strTerminalReasonCode) {

        if (UserRank.isRank101()) return false;

        if ((strSuccess.equals("NG") && (strTerminalReasonCode.equals("EARC0005") || strTerminalReasonCode.equals("EARC0002")))
                || !PrefUtil.getBoolean("session_cookie_exist")) {
            return true;
        }
        return false;
    }


    /**
     * Fetches one ad on a background thread and joins the UTF-8 body lines without separators. A
     * JSONP body of the form sdk_handler([...]) is cut down to the array inside before parsing,
     * and render shows the result. An empty body, any exception, or malformed ad data (which
     * render rethrows) hides the views of the slot served by this call. A non-null imageView means
     * the image slot; a non-null textView array means the text slots.
     */
    private void loadAd(final String urlAd, final ImageView imageView, final TextView[] textView) {
        Thread adThread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer body = new StringBuffer("");
                HttpURLConnection urlConnection = null;
                InputStream in = null;
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(urlAd).openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    in = urlConnection.getInputStream();
                    inputStreamReader = new InputStreamReader(in, "UTF-8");
                    bufferedReader = new BufferedReader(inputStreamReader);

                    String l;
                    while ((l = bufferedReader.readLine()) != null) {
                        body.append(l);
                    }

                    String resAd = body.toString();
                    if(resAd != null && !resAd.isEmpty()) {
                        // strip the JSONP callback wrapper
                        int wrapStart = resAd.indexOf("sdk_handler(");
                        int wrapEnd = resAd.lastIndexOf(")");
                        if (wrapStart >= 0 && wrapEnd > wrapStart) {
                            resAd = resAd.substring(wrapStart + "sdk_handler(".length(), wrapEnd);
                        }
                        JSONArray jsonArrayAds = new JSONArray(resAd);
                        render(jsonArrayAds, imageView, textView);
                    } else {
                        if(imageView != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setVisibility(View.GONE);
                                    cslAdImage.setVisibility(View.GONE);
                                }
                            });
                        }
                        if(textView != null) {
                            runOnUiThread(new Runnable() {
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
                    if(imageView != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setVisibility(View.GONE);
                                cslAdImage.setVisibility(View.GONE);
                            }
                        });
                    }
                    if(textView != null) {
                        runOnUiThread(new Runnable() {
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
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    urlConnection.disconnect();
                }
            }
        });
        adThread.start();
    }


    /**
     * With ads enabled, two requests are made, each with its own random page ID: the basic plan
     * fills the image slot and the standard plan fills the text slots. With ads disabled both
     * containers are hidden.
     */
    private void loadAdLayout() {
        if(AppConfig.featureEnabled) {
            cslAdImage.setVisibility(View.VISIBLE);
            cslAdText.setVisibility(View.VISIBLE);
            final String plan1 = "https://h.f1.impact-ad.jp/ad?handler_name=sdk_handler&format=jsonp_raw&section_id="
                    + AppConfig.planCodeBasic + "&pid=" + getPageId();
            loadAd(plan1, imgAd, null);
            final String plan2 = "https://h.f1.impact-ad.jp/ad?handler_name=sdk_handler&format=jsonp_raw&section_id="
                    + AppConfig.planCodeStandard + "&pid=" + getPageId();
            loadAd(plan2, null, textAd);
        } else {
            cslAdImage.setVisibility(View.GONE);
            cslAdText.setVisibility(View.GONE);
        }
    }


    /**
     * Creates a fresh list and adapter on each call, then restarts loader 11 with an ArticleLoader
     * for the current articleId. The block is hidden on error, on a null result or on an empty
     * list. Tapping an item logs analytics and opens another instance of this screen for that
     * group. It is called from onCreate and again from loadDataIntoView.
     */
    private void loadArticleRecommendList() {
        articleRecommendList = new ArrayList<>();
        articleRecommendListAdapter = new RecommendAdapter(getApplicationContext(), articleRecommendList);
        rvArticleRecommend.setHasFixedSize(true);
        rvArticleRecommend.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvArticleRecommend.setAdapter(articleRecommendListAdapter);
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(11, null, new ResultLoaderCallbacks<ArticleRecommend>() {
            @Override
            public void onComplete(ArticleRecommend result) {
                if (result == null) {
                    container_article_recommend.setVisibility(View.GONE);
                    return;
                }
                articleRecommendList.addAll(result.getBody().getResponseInfo().getArticleRecommendLists());
                articleRecommendListAdapter.notifyDataSetChanged();
                if (articleRecommendList != null && articleRecommendList.size() == 0) {
                    container_article_recommend.setVisibility(View.GONE);
                }
            }

            // articleId is read when the loader is created, so the request uses the ID current at
            // restart.
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new ArticleLoader(getApplicationContext(), articleId);
            }

            @Override
            public void onError(final Exception exception) {
                container_article_recommend.setVisibility(View.GONE);
                exception.toString();
            }

            @Override
            public void onReset(ResultLoader loader) {
            }
        });
        articleRecommendListAdapter.listener = new OnArticleClickListener() {
            @Override
            public void onClickItemArticle(List articles, int position) {
                ArticleRecommendList article = (ArticleRecommendList) articles.get(position);
                // The tapped item's publish date, in the yyyy-MM-dd+hh:mm form the group download
                // requires, replaces this screen's magazine ID and is passed on to the new screen.
                strMagazineID = ViewUtil.reformatDate(article.getPublishDateDisplay(), "yyyy-MM-dd+hh:mm");
                // Analytics
                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),
                        "グループ詳細画面_おすすめ記事タップ",
                        null,
                        ViewUtil.reformatDate(article.getPublishDateDisplay(), "yyyy-MM-dd'T'HH:mm:ssZ"),
                        null,
                        article.getTitleHeadline(),
                        null,
                        null,
                        null,
                        null);
                AnalyticsTracker.trackReproEvent("グループ詳細画面_おすすめ記事", new HashMap<String, Object>() {{
                    put("origin_media_name", mArticle.mediaName);
                    put("origin_publish_date", ViewUtil.reformatDate(mArticle.publishDate, "yyyy-MM-dd'T'hh:mm:ssZ"));
                    put("origin_men_name", mArticle.menName);
                    put("origin_group_id", articleId);
                    put("origin_group_title", mArticle.titleHeadline);
                    put("origin_category", mArticle.newsCategoryNameLv2);

                    put("group_id", article.getGroupId());
                    put("group_title", article.getTitleHeadline());
                }});
                Intent intent = new Intent(getApplicationContext(), ArticleRecommendDetailActivity.class);
                intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", article.getGroupId());
                article.getGroupId();
                intent.putExtra("ViewerMagazineID", strMagazineID);

                // Page number 0 and an empty page name open the new screen without viewer context,
                // and the shared article offset is reset.
                intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", "0");
                PlaybackState.articleOffset = 0;

                intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", "");
                startActivity(intent);
            }
        };
    }


    /**
     * Builds the F3-1 page as one HTML document in wv_article_F3_1: the title, the sub-headline,
     * then body paragraphs and image groups merged by their order values. Image groups linked to a
     * movie become a video thumbnail with a play mark and a link that openUrlWebview recognizes.
     * Each group is followed by its caption, taken from the movie when linked. The separate title
     * and body WebViews are hidden.
     */
    private void loadDataLayoutF3_1(NewsArticle mArticle) {
        ArrayList<IndexedItem> indexedItems = new ArrayList<>();
        if (mArticle != null) {
            String filterWords = PlaybackState.lastQuery;
            ArrayList<BodyTextItem> bodyTextItems = mArticle.bodyTexts;
            ArrayList<ImageGroup> imageGroupList = mArticle.imageGroups;
            ArrayList<MovieGroup> movies = mArticle.movieGroups;

            if (bodyTextItems != null) {
                bodyTextItems.size();
                for (int idxBody = 0; idxBody < bodyTextItems.size(); idxBody++) {
                    String strIndex = bodyTextItems.get(idxBody).textOrder;
                    String strText2 = PlaybackState.lastQuery;
                    // BodyText
                    if (!TextUtils.isEmpty(strIndex)) {
                        // A non-integer order throws NumberFormatException. An empty order leaves
                        // the item out of the page.
                        int position = Integer.parseInt(strIndex);
                        indexedItems.add(new IndexedItem(position, bodyTextItems.get(idxBody)));
                    }
                }
            }

            if (imageGroupList != null) {
                imageGroupList.size();
                for (int idxImag = 0; idxImag < imageGroupList.size(); idxImag++) {
                    // Image or Video Layout
                    String strIndex = imageGroupList.get(idxImag).order;
                    String filterWords1 = PlaybackState.lastQuery;
                    if (!TextUtils.isEmpty(strIndex)) {
                        int position = Integer.parseInt(strIndex);
                        indexedItems.add(new IndexedItem(position, imageGroupList.get(idxImag)));
                    }
                }
            }

            if (movies != null) {
                movies.size();
                for (int idxMovi = 0; idxMovi < movies.size(); idxMovi++) {
                    // Movie
                    String strIndex = movies.get(idxMovi).order;
                    String filterWords2 = PlaybackState.lastQuery;
                }
            }
            wv_article_detail_title_F3_1.setVisibility(View.GONE);
            wvBodyTextF3_1.setVisibility(View.GONE);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getTitle(mArticle));
            stringBuilder.append(getOtherHeader(mArticle));
            // Items are written in the order of their 1-based index
            for (int i = 1; i <= indexedItems.size(); i++) {
                // Each pass scans the whole list for index i, so an item is written only if its
                // order lies between 1 and the item count. With orders 1 and 3, only the item with
                // order 1 is written.
                for (IndexedItem item : indexedItems) {
                    if (item.index != i) {
                        continue;
                    }
                    Object full = item.payload;
                    if (full instanceof BodyTextItem) {
                        BodyTextItem bodyItem = (BodyTextItem) full;
                        String strText = PlaybackState.isBookmarked ? bodyItem.textDataRuby : bodyItem.textData;
                        WebView wv = new WebView(this);
                        wv.getSettings().setUseWideViewPort(true);
                        wv.getSettings().setLoadWithOverviewMode(true);
                        wv.setHorizontalScrollBarEnabled(false);

                        ViewGroup.MarginLayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mlp.setMargins(0, convertDpToPixel(8), 0, 0);
                        wv.setLayoutParams(mlp);
                        // Each paragraph becomes a body-text-f3-1 div at the body font size
                        // followed by br; class 01 paragraphs are bold.
                        stringBuilder.append(bodyItem.textClassId.equals("01") ? "<div class='body-text-f3-1' style='font-size:" + DisplayUtil.getBodyFontSize() + "px;'><b>" + strText + "</b></div><br>"
                                : "<div class='body-text-f3-1' style='font-size:" + DisplayUtil.getBodyFontSize() + "px;'>" + strText + "</div><br>");
                    }

                    if (full instanceof ImageGroup) {
                        ImageGroup imageGroup = (ImageGroup) full;

                        ImageView iv = new ImageView(this);
                        ViewGroup.MarginLayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mlp.setMargins(0, convertDpToPixel(20), 0, 0);
                        iv.setLayoutParams(mlp);
                        iv.setAdjustViewBounds(true);
                        String imagePath = "";
                        String strImageTagOld = "";
                        // Get Image Url by type = ORIG
                        for (int idxImage = 0; idxImage < imageGroup.images.size(); idxImage++) {
                            if (imageGroup.images.get(idxImage).sizeType.equals("ORIG")) {
                                imagePath = imageGroup.images.get(idxImage).url;
                                break;
                            }
                        }

                        if (!imagePath.isEmpty()) {
                            strImageTagOld = "<div class='image-f3-1'>"
                                    + "<img src='"
                                    + imagePath
                                    + "' alt =''/>"
                                    + "</div>";
                            stringBuilder.append(strImageTagOld);
                        }

                        String strText = PlaybackState.isBookmarked ? imageGroup.captionRuby : imageGroup.caption;

                        if (imageGroup.movieId != null && movies != null) {
                            ArrayList<RelativeLayout> layouts = new ArrayList<>();
                            final ArrayList<String> listVideoId = new ArrayList<>();
                            final ArrayList<Integer> listVideoKind = new ArrayList<>();
                            for (MovieGroup movie : movies) {
                                if (imageGroup.movieId.equals(movie.movieId)) {
                                    // The image is replaced by the video thumbnail
                                    int start = stringBuilder.indexOf(strImageTagOld);
                                    if (start != -1) {
                                        stringBuilder.delete(start, start + strImageTagOld.length());
                                    }

                                    // The link is the F3-1 video prefix, then the playable URL,
                                    // then the movie kind as the last character. openUrlWebview
                                    // splits it back apart: a trailing "0" plays through the
                                    // signature request, and anything else opens externally.
                                    stringBuilder.append("<div class='video'>"
                                            + "<a href='https://www.newsroom.example/video-layout-f3-1/" + getMovieUrlBySetting(movie) + movie.kind + "'>"
                                            + "<div class='video-thumbnail'><img src='" + getImageUrlSizeOrig(imageGroup.images) + "' alt ='' width='100%'/></div>"
                                            + "<div class='video-mark'><img src='file:///android_asset/files/play_video.png' height='70px' alt =''/></div>"
                                            + "</a>"
                                            + "</div>");

                                    strText = PlaybackState.isBookmarked ? movie.captionRuby : movie.caption;
                                    listVideoId.add(getMovieUrlBySetting(movie));
                                    listVideoKind.add(movie.kind.equals("1") ? 1 : 0);
                                }
                            }

                            for (int idxMovieLayout = 0; idxMovieLayout < layouts.size(); idxMovieLayout++) {
                                final int index = idxMovieLayout;
                                layouts.get(idxMovieLayout).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Movie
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

                        // Caption
                        if (!strText.isEmpty()) {
                            // The caption is added only when non-empty and uses the small font
                            // size.
                            stringBuilder.append("<div class='caption' style='font-size:" + DisplayUtil.getSmallFontSize() + "px;'><span>" + strText + "</span></div>");
                        }
                    }
                }
            }
            // Text zoom is pinned to 100, so text size comes only from the pixel sizes written
            // into the HTML.
            wv_article_F3_1.getSettings().setTextZoom(100);
            wv_article_F3_1.loadDataWithBaseURL(AppConfig.baseUrl, createHtmlContent(stringBuilder.toString()), "text/html", "UTF-8", null);
            // Page start shows the loading dialog, and finish or error dismisses it. Every link
            // tap is routed to openUrlWebview, and the WebView never navigates to the link itself.
            wv_article_F3_1.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    dismissProgressDialog();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showProgressDialog();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    dismissProgressDialog();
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
     * Builds the F3-3 page: title, sub-headline and joined body, then one video block and its
     * caption, then the large first image and its caption, using the fields that
     * setArticleThumbnailF3_3 prepared. The page is loaded only in full text. The containers are
     * white in full text and use the settings background otherwise, and the preview row and body
     * WebView appear only outside full text.
     */
    private void loadDataLayoutF3_3(NewsArticle mArticle) {
        if (mArticle == null) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        String filterWords = PlaybackState.lastQuery;

        // Title
        stringBuilder.append(getTitle(mArticle));
        stringBuilder.append(getOtherHeader(mArticle));
        stringBuilder.append(getBoldBody(mArticle));

        ArrayList<BodyTextItem> bodyTextItems = mArticle.bodyTexts;
        ArrayList<ImageGroup> imageGroups = mArticle.imageGroups;
        ArrayList<MovieGroup> movieGroups = mArticle.movieGroups;

        if (bodyTextItems != null) {
            bodyTextItems.size();
            for (int idxBody = 0; idxBody < bodyTextItems.size(); idxBody++) {
                String strIndex = bodyTextItems.get(idxBody).textOrder;
                String filterWords1 = PlaybackState.lastQuery;
            }
        }

        if (imageGroups != null) {
            imageGroups.size();
            for (int idxImag = 0; idxImag < imageGroups.size(); idxImag++) {
                String strIndex = imageGroups.get(idxImag).order;
                String filterWords2 = PlaybackState.lastQuery;
            }
        }
        if (movieGroups != null) {
            movieGroups.size();
            for (int idxImag = 0; idxImag < movieGroups.size(); idxImag++) {
                String strIndex = movieGroups.get(idxImag).order;
                String filterWords3 = PlaybackState.lastQuery;
            }
        }

        // Video thumbnail: the highlighted movie of several groups, else the first group
        String strImageTagOld = "";
        String strCaptionTagOld = "";
        // With several captioned groups, the group whose movie has mainMovieFlag 1 wins (the last
        // one if there are several); if none has it, the first group and its movie are used. With
        // exactly one group, its movie is used directly. If nothing matches,
        // movieGroupListThumbnail_F3_3 keeps its value from an earlier call.
        if (videoThumbnailGroupList != null)
            if (videoThumbnailGroupList.size() > 1) {
                for (int idxGroup = 0; idxGroup < videoThumbnailGroupList.size(); idxGroup++) {
                    ImageGroup group = videoThumbnailGroupList.get(idxGroup);
                    if (movieGroups == null || movieGroups.size() <= 0)
                        continue;

                    for (MovieGroup movie : movieGroups) {
                        if (group.movieId.equals(movie.movieId) && movie.mainMovieFlag.equals("1")) {
                            strImageTagOld = getImageUrlSizeOrig(group.images);
                            strCaptionTagOld = "<div style='color:#FFFFFF; text-align:justify'>"
                                    + (PlaybackState.isBookmarked ? movie.captionRuby : movie.caption)
                                    + "</div>";
                            movieGroupListThumbnail_F3_3 = movie;
                        }
                    }
                }
                if (strImageTagOld.equals("")) {
                    strImageTagOld = getImageUrlSizeOrig(videoThumbnailGroupList.get(0).images);
                    if (movieGroups != null && movieGroups.size() > 0) {
                        for (MovieGroup movie : movieGroups) {
                            if (videoThumbnailGroupList.get(0).movieId.equals(movie.movieId)) {
                                strCaptionTagOld = "<div style='color:#FFFFFF; text-align:justify'>"
                                        + (PlaybackState.isBookmarked ? movie.captionRuby : movie.caption)
                                        + "</div>";
                                movieGroupListThumbnail_F3_3 = movie;
                            }
                        }
                    }
                }
            } else if (videoThumbnailGroupList.size() == 1) {
                strImageTagOld = getImageUrlSizeOrig(videoThumbnailGroupList.get(0).images);
                if (movieGroups != null && movieGroups.size() > 0) {
                    for (MovieGroup movie : movieGroups) {
                        if (videoThumbnailGroupList.get(0).movieId.equals(movie.movieId)) {
                            strCaptionTagOld = "<div class='caption' style='color:#FFFFFF; text-align:justify'>" + (PlaybackState.isBookmarked ? movie.captionRuby : movie.caption) +
                                    "</div>";

                            movieGroupListThumbnail_F3_3 = movie;
                        }
                    }
                }
            }
        // The video block needs both an image URL and a matched movie, because tapping its link
        // plays movieGroupListThumbnail_F3_3.
        if (!TextUtils.isEmpty(strImageTagOld) && movieGroupListThumbnail_F3_3 != null) {
            stringBuilder.append("<div class='video'>"
                    + "<a href='https://www.newsroom.example/video-layout-f3-3'>"
                    + "<div class='video-thumbnail'><img src='" + strImageTagOld + "' alt ='' width='100%'/></div>"
                    + "<div class='video-mark'><img src='file:///android_asset/files/play_video.png' height='70px' alt =''/></div>"
                    + "</a>"
                    + "</div>");
        }

        if (!TextUtils.isEmpty(strCaptionTagOld)) {
            stringBuilder.append(strCaptionTagOld);
        }

        // The large first image links to a marker that openUrlWebview turns into the photo viewer
        // at position 0.
        if (!TextUtils.isEmpty(urlImageF3_3)) {
            stringBuilder.append("<div class='image-f3-3'>"
                    + "<a href='https://www.newsroom.example/first-image-layout-f3-3'>"
                    + "<img src='" + urlImageF3_3 + "' alt =''/>"
                    + "</a>"
                    + "</div>");
        }

        if (!TextUtils.isEmpty(captionImageF3_3)) {
            stringBuilder.append(captionImageF3_3);
        }

        if (isShowFullText) {
            wv_article_F3_3.getSettings().setTextZoom(100);
            wv_article_F3_3.loadDataWithBaseURL(AppConfig.baseUrl, createHtmlContent(stringBuilder.toString()), "text/html", "UTF-8", null);
        }
        ln_layout_F3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.white) : getResources().getColor(R.color.settings_background));

        wv_article_F3_3.getSettings();
        wv_article_F3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.white) : getResources().getColor(R.color.settings_background));
        wv_article_detail_title_F3_3.getSettings();
        wv_article_detail_title_F3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.white) : getResources().getColor(R.color.settings_background));
        wvBodyTextF3_3.getSettings();
        wvBodyTextF3_3.setBackgroundColor(isShowFullText ? getResources().getColor(R.color.white) : getResources().getColor(R.color.settings_background));

        ln_first_image_watch_a_little_bit_f3_3.setVisibility(isShowFullText ? View.GONE : View.VISIBLE);
        wvBodyTextF3_3.setVisibility(isShowFullText ? View.GONE : View.VISIBLE);

        // The thumbnail grid is made invisible while the page loads and visible when it finishes.
        // An error only dismisses the dialog, so the grid stays invisible.
        wv_article_F3_3.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();
                rvListThumbnailF3_3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
                rvListThumbnailF3_3.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissProgressDialog();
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
     * Old layout: the sub-headline and the joined body go into one WebView, and setTitle loads the
     * title separately. Restricted articles also come here, so this renders whatever body text the
     * response contains.
     */
    private void loadDataLayoutOld(NewsArticle mArticle) {
        if (mArticle == null) {
            return;
        }

        String bodyHtml = getOtherHeader(mArticle) + "<div>" + getBoldBody(mArticle) + "</div>";

        wvBodyTextArticleContent.setVisibility(View.VISIBLE);
        wvBodyTextArticleContent.getSettings().setTextZoom(100);
        wvBodyTextArticleContent.loadDataWithBaseURL(AppConfig.baseUrl, createHtmlContent(bodyHtml), "text/html", "UTF-8", null);
    }


    /**
     * Opens the font-size dialog. onResume redraws when AppConfig.counter no longer matches the
     * size that was drawn.
     */
    private void openChangeFontSizeDialog() {
        DisplayUtil displayUtil = new DisplayUtil(this);
        displayUtil.show();
    }


    /**
     * Routes every link tapped in the article WebViews. Internal markers start the video or photo
     * screens, and mailto links open a mail chooser. Other URLs on the API host open another
     * detail screen, a PDF viewer or the in-app web screen; anything else goes to the system
     * viewer.
     */
    private void openUrlWebview(String url)
    {
        if (url.contains("https://www.newsroom.example/video-layout-f3-1/")) {
            // The F3-1 prefix is 47 characters long, so substring(47, length - 1) is the playable
            // URL and the last character is the movie kind that loadDataLayoutF3_1 appended.
            String substringId = url.substring(47, url.length() - 1);
            String typeOfVideo  = url.substring(url.length()-1);
            if (isPlayVideoOK()) {
                ArrayList<String> listUrlsReg = new ArrayList<>();
                listUrlsReg.add(substringId);
                if (typeOfVideo.equals("0"))
                    startPlayMovieWithgetSignature(listUrlsReg, 0 );
                else
                    startWebviewForYoutube(listUrlsReg.get(0));
            }
        } else if (url.equals("https://www.newsroom.example/video-layout-f3-3")) {
            // Kind 1 opens the movie's filename externally. Other kinds start the player directly
            // with the quality-chosen URL, without the signature request used on the F3-1 path.
            if (isPlayVideoOK()) {
                if (movieGroupListThumbnail_F3_3.kind.equals("1"))
                {
                    startWebviewForYoutube(movieGroupListThumbnail_F3_3.filename);
                }
                else
                {
                    ArrayList<String> listUrls = new ArrayList<>();
                    listUrls.add(getMovieUrlBySetting(movieGroupListThumbnail_F3_3));
                    String url2 = getMovieUrlBySetting(movieGroupListThumbnail_F3_3);
                    Intent intent = new Intent(getApplicationContext(), PlayVideoActivity.class);
                    intent.putStringArrayListExtra("intent_list_url", listUrls);
                    intent.putExtra("intent_position", 0);
                    startActivity(intent);
                }
            }
        } else if (url.equals("https://www.newsroom.example/first-image-layout-f3-3")) {
            startPhotoDetailActivity(0);
        } else if (url.startsWith("mailto:")) {
            // Drops the 7-character mailto: prefix, leaving the address for EXTRA_EMAIL.
            String address = url.substring(7, url.length());
            String[] addresses = new String[]{address};
            Intent mail = new Intent(android.content.Intent.ACTION_SEND);
            mail.setData(Uri.parse("mailto:"));
            mail.setType("message/rfc822");
            mail.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
            startActivity(android.content.Intent.createChooser(mail, getString(R.string.at_mail_type)));
        } else {
            Uri urlColonValid = Uri.parse(url);
            String hostAfterReplace = urlColonValid.getHost();
            String pathAfterReplace = urlColonValid.getPath();
            String[] splitApi = pathAfterReplace != null ? pathAfterReplace.split("/") : new String[0];
            String hostApi = AppConfig.host;
            Uri urlApi = Uri.parse(hostApi.startsWith("http://") || hostApi.startsWith("https://") ? hostApi : "http://" + hostApi);
            String hostApiAfterReplace = urlApi.getHost();
            if (hostApiAfterReplace == null || hostAfterReplace == null) {
                return;
            }
            //check open on app
            if (hostAfterReplace.equals(hostApiAfterReplace) && url.contains("article") && splitApi.length >= 3) {
                Intent intent = new Intent(getApplicationContext(), ArticleRecommendDetailActivity.class);
                intent.putExtra("ViewerMagazineID", strMagazineID);
                intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", splitApi[2]);
                String valueArticleId = splitApi[2];
                startActivity(intent);
            } else if (hostAfterReplace.equals(hostApiAfterReplace)) {
                // A same-host link whose text after the last dot is .pdf (any case) goes to the
                // system viewer.
                if (url.contains(".") && (url.substring(url.lastIndexOf(".")).equalsIgnoreCase(".pdf"))) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(urlColonValid);
                    startActivity(i);
                }
                else
                {
                    Intent webViewIntent = new Intent(getApplicationContext(), WebviewGroupDetailActivity.class);
                    webViewIntent.putExtra("WEB_VIEW_GROUP_DETAIL", url);
                    startActivity(webViewIntent);
                }
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(urlColonValid);
                startActivity(i);
            }
        }
    }

    /**
     * Applies a freshly loaded article to the screen chrome. It stores the article in mArticle,
     * publishes its group ID, and sets the title, thumbnails, footer buttons, ruby toggle and
     * navigation title, then hides the loading bar. If the user owns the add-on but the article
     * still comes back restricted, the download is retried once after 3 s; a second such result
     * logs the user out, but only while requested_dialog is unset.
     */
    private void reDrawViewer() {
        final NewsArticle article = getCurrentArticle();
        if (article == null) {
            Log.e(getClass().toString(), "currentArticle = null");
            return;
        }

        mArticle = article;
        PlaybackState.currentCategoryId = article.groupId;

        // Retry the download once after a delay before giving up
        if (PlaybackState.isAddContOwned(currentMediaId) && !checkShowFullText(article)) {
            if (!retryFlg) {
                retryFlg = true;
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearTimerForLastCallAPI();
                        startDownloadListArticleDetailData(true, false);
                    }
                }, 3000);
                return;
            } else {
                showLoadingDialog(false);
                // requested_dialog is set before the logout, so repeated restricted results do not
                // log out again while it stays set.
                if (!PrefUtil.getBoolean("requested_dialog")) {
                    PrefUtil.putBoolean("requested_dialog", true);
                    ActivityHelper activityHelper = new ActivityHelper(this);
                    activityHelper.logout(getApplicationContext());
                    retryFlg = false;
                }
            }

            return;
        }
        retryFlg = false;
        // Set the title of the page
        String title = getTitle(article);
        if (title != null && title.length() > 0){
            setTitle(title);
        }
        // check show full image
        boolean isShowFull = checkShowFullText(article);
        // Thumbnails are skipped only when a full-text click is pending and the response is still
        // restricted. The click flag is cleared afterwards, ready for the next response.
        if (!isShowFullClick || isShowFull) {
            setClipThumbnail(article, isShowFull);
            if (rvListThumbnailF3_3 != null && isLayoutF3_3) {
                setArticleThumbnailF3_3(article, isShowFull);
            }
        }
        mIsFullImage = isShowFull;
        // Reset flag
        if (isShowFullClick) {
            isShowFullClick = false;
        }

        // Update the footer and ruby button states
        setStatusFooterButton(mArticle);
        setRubyButton(mArticle);
        // Hide the loading dialog
        showLoadingDialog(false);

        String summ = "";
        // The men name goes into the navigation title unless the article is digital original
        // without past-data flag 1, in which case that part is empty.
        if (!mArticle.digitalOriginalFlag.equals("1")){
            summ = mArticle.menName;
        } else {
            if (mArticle.pastDataFlag.equals("1")){
                summ = mArticle.menName;
            }
        }
        // Update title
        setNaviTitle(articleId, ViewUtil.formatMonthDay(this, mArticle), summ);
    }

    /**
     * Clip step three. Queues the add request for this group with the token; ClipRegisterListener
     * reports the outcome.
     */
    private void registerClip(String token) {
        ClipAddRemoveTask dt = new ClipAddRemoveTask(AppConfig.clipAddRemoveUrl);
        dt.groupId = articleId;
        dt.token = token;
        dt.keepOnError = false;
        dt.addListener(new ClipRegisterListener());
        TaskQueue.instance.add(dt, 101);
    }

    /**
     * Reads only the first creative group. Type image stores the click URL and downloads the
     * picture with ImageGetTask. Type text fills three slots, blanking any the response lacks, and
     * updates them on the UI thread; two creatives, for example, show slots 0 and 1 and hide slot
     * 2. Any other type hides the slot served by this call, and an empty type returns without
     * changing anything.
     */
    private void render(JSONArray creatives, ImageView imgAd, TextView[] tvAd) {
        try {
            JSONObject object = creatives.getJSONObject(0);
            String creativesType = object.getString("type");
            if (creativesType.isEmpty()) {
                return;
            }

            if (creativesType.equals("image")) {
                JSONArray photos = object.getJSONArray("creatives");
                JSONObject jsonPhoto = photos.getJSONObject(0);
                clickImageUrl = jsonPhoto.getString("image_click_url");
                String imageUrl = jsonPhoto.getString("image_url");
                new ImageGetTask(imgAd).execute(imageUrl);
            } else if (creativesType.equals("text")) {
                JSONArray textAds = object.getJSONArray("creatives");
                for (int i = 0; i < 3; i++) {
                    if (textAds.length() > i) {
                        JSONObject jsonTextAds = textAds.getJSONObject(i);
                        textBody[i] = jsonTextAds.getString("body");
                        clickTextUrl[i] = jsonTextAds.getString("image_click_url");
                    }else {
                        textBody[i] = "";
                        clickTextUrl[i] = "";
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!textBody[0].isEmpty()) {
                            borderAd[0].setVisibility(View.VISIBLE);
                            textAd[0].setText(textBody[0]);
                            layoutAd[0].setVisibility(View.VISIBLE);
                            layoutAd[0].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(clickTextUrl[0])));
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
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(clickTextUrl[1])));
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
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(clickTextUrl[2])));
                                }
                            });
                        } else {
                            borderAd[2].setVisibility(View.GONE);
                            layoutAd[2].setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                if (imgAd != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgAd.setVisibility(View.GONE);
                            cslAdImage.setVisibility(View.GONE);
                        }
                    });
                }

                if (tvAd != null) {
                    runOnUiThread(new Runnable() {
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
     * Broadcasts the action through the local broadcast manager. A null or empty action is logged
     * and dropped.
     */
    private void sendAction(String action) {
        if (action == null || action.length() == 0) {
            Log.e(getClass().toString(), "action = null");
            return;
        }
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    //set thumbnail for f3_3
    private void setArticleThumbnailF3_3(NewsArticle article, boolean isShowFullImage) {
        // Prepares the F3-3 images. In full text, captioned groups move to videoThumbnailGroupList
        // and the rest feed the grid. Rank 104 users and full-image articles list an ORIG URL per
        // group; others list only the first group's. The first URL and the first caption become
        // the large image and its caption and leave the grid list, and the grid is hidden when
        // nothing remains. Lists are copied, so the article's own list is not changed here.
        if (rvListThumbnailF3_3 == null) {
            Log.e(getClass().toString(), "rvListThumbnailF3_3 = null");
            return;
        }
        if (article == null) {
            Log.e(getClass().toString(), "article = null");
            return;
        }
        imageGroupListsTemp = new ArrayList<>(article.imageGroups);
        ArrayList<ImageGroup> imageGroupLists = new ArrayList<>(imageGroupListsTemp);
        if (imageGroupLists.size() == 0) {
            Log.e(getClass().toString(), "imageGroupList is empty");
            return;
        }
        // caption
        ArrayList<String> captions = new ArrayList<>();

        // image groups with a caption are taken out of the thumbnails list
        videoThumbnailGroupList = new ArrayList<>();
        for (int i = 0; i < imageGroupLists.size(); i++) {
            ImageGroup imageGroup = imageGroupLists.get(i);
            String caption = imageGroup.caption;
            // The caption-based split happens only in full text. Otherwise videoThumbnailGroupList
            // stays empty, and loadDataLayoutF3_3 builds no video block.
            if (caption != null && caption.length() > 0 && isShowFullText) {
                videoThumbnailGroupList.add(imageGroup);
            }
        }

        if (videoThumbnailGroupList.size() > 0) {
            for (ImageGroup imageGroup : videoThumbnailGroupList) {
                imageGroupLists.remove(imageGroup);
            }
        }
        listThumbnailF3_3.clear();
        // get images
        if (UserRank.isRank104() || isShowFullImage) {
            articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();
            for (ImageGroup imageGroup : imageGroupLists) {
                List<ImageItem> items = imageGroup.images;

                if (items == null || items.size() == 0) {
                    Log.e(getClass().toString(), "items = null");
                    continue;
                }
                boolean flag = false;
                for (ImageItem item : items) {
                    if (item.sizeType.equals("ORIG")) {
                        listThumbnailF3_3.add(item.url);
                        flag = true;
                        break;
                    }
                }
                String byImage = PlaybackState.isBookmarked ? imageGroup.captionRuby : imageGroup.caption;
                captions.add(byImage);

                if (!flag) {
                    listThumbnailF3_3.add("");
                    captions.add("");
                }
            }
        } else {
            if (imageGroupLists.size() > 0) {
                ImageGroup imageGroup = imageGroupLists.get(0);
                List<ImageItem> items = imageGroup.images;

                if (items == null || items.size() == 0) {
                    Log.e(getClass().toString(), "items = null");
                    return;
                }
                boolean flag = false;
                for (ImageItem item : items) {
                    // countThumbnailList limits this loop to the first ORIG item and is reset to 0
                    // after the loop.
                    if (countThumbnailList >= 1) break;
                    if (item.sizeType.equals("ORIG")) {
                        listThumbnailF3_3.add(item.url);
                        countThumbnailList++;
                        flag = true;
                    }
                }
                String byImage = PlaybackState.isBookmarked ? imageGroup.captionRuby : imageGroup.caption;
                captions.add(byImage);
                countThumbnailList = 0;

                if (!flag) {
                    listThumbnailF3_3.add("");
                    captions.add("");
                }
            }
        }

        // For example, URLs [a, b, c] make a the large image and leave [b, c] for the three-column
        // grid.
        if (listThumbnailF3_3.size() > 0) {
            setFirstThumbnailF3_3(listThumbnailF3_3.get(0));
            urlImageF3_3 = listThumbnailF3_3.get(0);
            listThumbnailF3_3.remove(0);
        }
        if (captions.size() > 0) {
            captionImageF3_3 = "<div class='caption' style='color:#FFFFFF; text-align:justify; font-size:"+ DisplayUtil.getSmallFontSize()+"px;'>" + captions.get(0) + "</div>";
        }
        articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();
        if (listThumbnailF3_3 == null || listThumbnailF3_3.size() == 0) {
            rvListThumbnailF3_3.setVisibility(View.GONE);
        } else
            rvListThumbnailF3_3.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the sub-headline and the given body into the F3-1 or F3-3 preview WebView, only when
     * that layout is active and full text is off. Empty input does nothing.
     */
    private void setBoldBody(SpannableStringBuilder ssbRet) {
        if (ssbRet == null || ssbRet.length() == 0) return;
        String bodyText;
        if (isLayoutF3_1 && !isShowFullText) {
            String captionF3_1 = getOtherHeader(getCurrentArticle()) + "<div>" + ssbRet.toString() + "</div>";
            bodyText = createHtmlContent(captionF3_1);
            wvBodyTextF3_1.loadDataWithBaseURL(AppConfig.baseUrl, bodyText, "text/html", "UTF-8", null);
        }
        if (isLayoutF3_3 && !isShowFullText) {
            String captionF3_3 = getOtherHeader(getCurrentArticle()) + "<div>" + ssbRet.toString() + "</div>";
            bodyText = createHtmlContent(captionF3_3);
            wvBodyTextF3_3.loadDataWithBaseURL(AppConfig.baseUrl, bodyText, "text/html", "UTF-8", null);
        }
    }


    /**
     * Fills the horizontal thumbnail strip and the first-image previews. Rank 104 users and
     * full-text articles get every group with an ORIG image, movie groups first. Others get one
     * chosen group, whose first ORIG image is also shown in both F3 preview views with a tap that
     * opens the photo screen. The strip, the divider and the previews are shown or hidden
     * depending on whether any URL was found.
     */
    private void setClipThumbnail(NewsArticle article, boolean isFreeArticle) {
        if (hlvListArticleDetailThumbnail == null) {
            return;
        }

        if (article == null) {
            return;
        }

        List<ImageGroup> tmpImageGroup = new ArrayList<>();
        ArrayList<ImageGroup> listThumbnails = article.imageGroups;

        // With no image groups, the strip and previews are hidden and the divider is shown.
        if (listThumbnails == null || listThumbnails.size() == 0) {
            hlvListArticleDetailThumbnail.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE); 
            ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
            ln_first_image_watch_a_little_bit_f3_3.setVisibility(View.GONE);
            return;
        }

        listThumnail.clear();
        listImageGroup.clear();
        if (!com.ralrorel.app.UserRank.isRank104() && !isFreeArticle) {
            boolean flagExist = false;
            if (listThumbnails.size() > 0) {
                int numberIndexMvImageType = -1;
                int numberIndexDispPosition = -1;
                int numberIndexPubStatus = -1;
                // For movie groups the scan records the first index and the last index with
                // mainImageFlag 1; for plain image groups it records only the last flagged index.
                for (int i = 0; i < listThumbnails.size(); i++) {
                    if (listThumbnails.get(i).movieId == null || listThumbnails.get(i).movieId.isEmpty()) {
                        if (listThumbnails.get(i).mainImageFlag != null && listThumbnails.get(i).mainImageFlag.equals("1")) {
                            numberIndexPubStatus = i;
                        }
                        continue;
                    }

                    if (numberIndexMvImageType == -1) {
                        numberIndexMvImageType = i;
                    }

                    if (listThumbnails.get(i).mainImageFlag != null && listThumbnails.get(i).mainImageFlag.equals("1")) {
                        numberIndexDispPosition = i;
                    }
                }

                // Only one group is shown: a flagged group with an image type first, then the
                // first group with an image type, then a flagged group, else the first one
                ImageGroup selectImageGroup;
                // For example, groups [flagged image, movie, flagged movie] pick index 2, [flagged
                // image, movie] pick index 1, and [flagged image, image] pick index 0.
                if (numberIndexDispPosition != -1) {
                    selectImageGroup = listThumbnails.get(numberIndexDispPosition);
                } else if (numberIndexMvImageType != -1) {
                    selectImageGroup = listThumbnails.get(numberIndexMvImageType);
                } else if (numberIndexPubStatus != -1) {
                    selectImageGroup = listThumbnails.get(numberIndexPubStatus);
                } else {
                    selectImageGroup = listThumbnails.get(0);
                }

                // listThumbnails is the article's own imageGroups list, so clearing it leaves the
                // article holding only the chosen group for every later reader, such as the photo
                // screen.
                listThumbnails.clear();
                listThumbnails.add(selectImageGroup);
                ArrayList<ImageItem> listImageItem = selectImageGroup.images;
                if (listImageItem == null || listImageItem.size() == 0) {
                    // A chosen group without images returns before the adapter is updated, so the
                    // strip keeps its previous state.
                    return;
                }
                for (ImageItem imageItem : listImageItem) {
                    if(countHList>=1){
                        break;
                    }
                    if (imageItem.sizeType.equals("ORIG")) {
                        listThumnail.add(imageItem.url);
                        listImageGroup.add(selectImageGroup);
                        countHList++;
                        flagExist = true;
                        ImageLoader.getInstance().displayImage(imageItem.url, img_first_image_watch_a_little_bit_f3_1, options, null);
                        // The play mark follows isVideo, and taps open the photo screen only for
                        // articles without video.
                        imgPlayMark_F3_1.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                        img_first_image_watch_a_little_bit_f3_1.setOnClickListener(new View.OnClickListener() 
                        {
                            @Override
                            public void onClick(View v) 
                            {
                                if(!isVideo)
                                {
                                    startPhotoDetailActivity(0);
                                }
                            }
                        });

                  ImageLoader.getInstance().displayImage(imageItem.url, img_first_image_watch_a_little_bit_f3_3, options, null);
                  imgPlayMark_F3_3.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                  img_first_image_watch_a_little_bit_f3_3.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) 
                      {
                            if(!isVideo)
                            {
                                startPhotoDetailActivity(0);
                            }
                      }
                  });
                }
                }
                countHList = 0;
                // With no ORIG image, an empty URL is added, so the strip stays visible with one
                // blank entry.
                if (!flagExist) {
                    listThumnail.add("");
                }
            }
        } else {
            mListDetailThumbnailAdapter.notifyDataSetChanged();
            List<String> listPathTypeMVimageURLMobile = new ArrayList<String>();
            List<String> listPathTypeMVImageURLPC = new ArrayList<String>();
            List<ImageGroup> listImageGroupMobile = new ArrayList<ImageGroup>();
            List<ImageGroup> listImageGroupPC = new ArrayList<ImageGroup>();
            for (ImageGroup imageGroup : listThumbnails) {
                ArrayList<ImageItem> listImageItem = imageGroup.images;
                // A group without images returns at once, before the strip and adapter are
                // updated.
                if (listImageItem == null || listImageItem.size() == 0) {
                    return;
                }
                String typeImageURL = "";
                boolean ok = false;
                for (ImageItem imageItem : listImageItem) {
                    if (imageItem.sizeType.equals("ORIG")) {
                        ok = true;
                        typeImageURL = imageItem.url;
                        break;
                    }
                }
                if (ok) {
                    if (imageGroup.movieId != null && !imageGroup.movieId.isEmpty()) {
                        listPathTypeMVimageURLMobile.add(typeImageURL);
                        listImageGroupMobile.add(imageGroup);
                    } else {
                        listPathTypeMVImageURLPC.add(typeImageURL);
                        listImageGroupPC.add(imageGroup);
                    }
                }
            }

            if (listPathTypeMVimageURLMobile.size() > 0) {
                listThumnail.addAll(listPathTypeMVimageURLMobile);
                listImageGroup.addAll(listImageGroupMobile);
            }

            if (listPathTypeMVImageURLPC.size() > 0) {
                listThumnail.addAll(listPathTypeMVImageURLPC);
                listImageGroup.addAll(listImageGroupPC);
            }
        }
        // The adapter gets the groups and the group status in addition to the URL list it already
        // holds.
        mListDetailThumbnailAdapter.dataList = listImageGroup;
        mListDetailThumbnailAdapter.defaultValue = article.apiGroupStatus;
        mListDetailThumbnailAdapter.notifyDataSetChanged();

        if (listThumnail != null && listThumnail.size() != 0) {
            hlvListArticleDetailThumbnail.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.VISIBLE);
            ln_first_image_watch_a_little_bit_f3_3.setVisibility(View.VISIBLE);
        } else {
            hlvListArticleDetailThumbnail.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            ln_first_image_watch_a_little_bit_f3_1.setVisibility(View.GONE);
            ln_first_image_watch_a_little_bit_f3_3.setVisibility(View.GONE);
        }
    }



    /**
     * Wires the help button, the old layout's WebView client and the ruby toggle. The ruby toggle
     * disables itself, shows progress, flips PlaybackState.rubyOn and redraws through
     * loadDataIntoView; dismissProgressDialog enables it again when the page finishes.
     */
    private void setListeners() 
    {
        btnHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TutorialHelperActivity.class);
                intent.putExtra("TUTORIAL", TutorialScreen.GROUP_DETAIL);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        wvBodyTextArticleContent.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgressDialog();

            }

            @SuppressWarnings("deprecation")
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

        imbRuby.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                setRubyButtonEnable(false);
                showProgressDialog();
                PlaybackState.rubyOn = !PlaybackState.rubyOn;
                imbRuby.setImageResource(PlaybackState.rubyOn ? R.drawable.ic_ruby_on : R.drawable.ic_ruby_off);
                txtRuby.setTextColor(PlaybackState.rubyOn ? getResources().getColor(R.color.detail_tool_text_enabled) : getResources().getColor(R.color.detail_tool_text_disabled));
                mHandler.post(loadDataIntoView);
            }
        });

    }


    /**
     * The ruby group is visible only when ServerInfoUtils.hasRuby reports ruby text. Otherwise it
     * is invisible but still takes up its space.
     */
    private void setRubyButton(NewsArticle mArticle) {

        if (mArticle == null) {
            return;
        }

        if (ServerInfoUtils.hasRuby(mArticle)) {
            ruby_group_detail.setVisibility(View.VISIBLE);
        } else {
            ruby_group_detail.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Shows the recommendation block only for full-text articles.
     */
    private void setShowHideArticleRecommendList(NewsArticle article) {
        if (checkShowFullText(article)) {
            container_article_recommend.setVisibility(View.VISIBLE);
        } else {
            container_article_recommend.setVisibility(View.GONE);
        }
    }


    /**
     * Enables, styles and wires the footer buttons for the article and the current user. It
     * returns early without a user, without the footer, or when the footer is not visible. Clip
     * and share follow group status 0 (share is also off for preview users). Read aloud appears
     * only with audio and then follows status 0. The paper button's visibility and state depend on
     * user type and article flags.
     */
    private void setStatusFooterButton(final NewsArticle mArticle) {
        final UserObject userObject = PrefUtil.getUserObject();
        if (userObject == null) {
            return;
        }

        LinearLayout footer_menu = findViewById(2131362136);
        if (footer_menu == null) {
            return;
        }
        if (footer_menu.getVisibility() != View.VISIBLE) {
            return;
        }

        LinearLayout btnFavorite = findViewById(2131362415);
        ImageView imgFavorite = findViewById(2131362221);
        TextView txtFavorite = findViewById(2131362893);

        LinearLayout btnViewPaper = findViewById(2131362487);
        ImageView imgViewPaper = findViewById(2131362249);
        TextView txtViewPaper = findViewById(2131362933);

        LinearLayout btnChangeFont = findViewById(2131362410);

        LinearLayout btnRead = findViewById(2131362463);
        ImageView imgRead = findViewById(2131362237);
        TextView txtRead = findViewById(2131362914);

        LinearLayout btnShare = findViewById(2131362478);
        ImageView imgShare = findViewById(2131362246);
        TextView txtShare = findViewById(2131362920);


        String audioFlag = mArticle.voiceFlag;
        boolean hasAudio = audioFlag != null && audioFlag.equals("1");

        String accessLevel = mArticle.apiGroupStatus;
        boolean isAccessible = accessLevel != null && accessLevel.equals("0");

        String paperAllowedFlag = mArticle.pastDataFlag;
        String hidePaperFlag = mArticle.paperPublishExpiredFlag;
        String paperRestrictedFlag = mArticle.digitalOriginalFlag;
        boolean isPaperRestricted = paperRestrictedFlag != null && paperRestrictedFlag.equals("1");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPANESE);
        String accessTypeArticle = mArticle.menId;
        boolean hasFreeStartDate = false, hasCompareFreeDate = false;
        // The free-date comparison is made only for men IDs P1 and J1, and a parse error leaves it
        // false.
        if (!accessTypeArticle.isEmpty() && (accessTypeArticle.equals("P1") || accessTypeArticle.equals("J1"))) {
            hasFreeStartDate = true;
            try {
                hasCompareFreeDate = df.parse(mArticle.publishDatetimeStart).equals(Calendar.getInstance().getTime());

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // Articles without audio keep the read button hidden but enabled
        boolean isAudioEnable = true;
        if (hasAudio) {
            isAudioEnable = isAccessible;
        }

        // Paper is hidden when the expiry flag is 1, or when the article is digital original
        // without past-data flag 1. A digital-original article with past-data flag 0 hides it;
        // with past-data flag 1 it stays visible.
        boolean isPaperVisible = !((hidePaperFlag != null && hidePaperFlag.equals("1"))
                || (isPaperRestricted && !paperAllowedFlag.equals("1")));

        // GUEST never gets paper. FREE and NON_PAID need status 0 and the free-date match, and the
        // button is hidden without the match. PAID and PREVIEW_PAID always get it. PREVIEW_FREE
        // needs status 0 and a P1 or J1 men ID, and the button is hidden otherwise. Any other type
        // hides it.
        boolean isPaperEnable;
        if (userObject.getUserType() == UserObject.Type.GUEST) {
            isPaperEnable = false;
        } else if (userObject.getUserType() == UserObject.Type.FREE || userObject.getUserType() == UserObject.Type.NON_PAID) {
            if (!isAccessible) {
                isPaperEnable = false;
            } else if (!hasCompareFreeDate) {
                isPaperEnable = false;
                isPaperVisible = false;
            } else {
                isPaperEnable = true;
            }
        } else if (userObject.getUserType() == UserObject.Type.PAID) {
            isPaperEnable = true;
        } else if (userObject.getUserType() == UserObject.Type.PREVIEW_FREE) {
            if (!isAccessible) {
                isPaperEnable = false;
            } else if (!hasFreeStartDate) {
                isPaperEnable = false;
                isPaperVisible = false;
            } else {
                isPaperEnable = true;
            }
        } else if (userObject.getUserType() == UserObject.Type.PREVIEW_PAID) {
            isPaperEnable = true;
        } else {
            isPaperEnable = false;
            isPaperVisible = false;
        }

        boolean isShareEnable;
        // Preview users cannot share; other users can share when the status is 0.
        if (userObject.getUserType() == UserObject.Type.PREVIEW_PAID || userObject.getUserType() == UserObject.Type.PREVIEW_FREE) {
            isShareEnable = false;
        } else {
            isShareEnable = isAccessible;
        }

        btnFavorite.setEnabled(isAccessible);
        imgFavorite.setImageResource(isAccessible ? 2131230907 : 2131230908);
        txtFavorite.setTextColor(isAccessible ? getResources().getColor(2131099884) : getResources().getColor(2131099885));

        btnViewPaper.setVisibility(isPaperVisible ? View.VISIBLE : View.GONE);
        btnViewPaper.setEnabled(isPaperEnable);
        imgViewPaper.setImageResource(isPaperEnable ? 2131230995 : 2131230996);
        txtViewPaper.setTextColor(isPaperEnable ? getResources().getColor(2131099884) : getResources().getColor(2131099885));

        btnRead.setVisibility(hasAudio ? View.VISIBLE : View.GONE);
        btnRead.setEnabled(isAudioEnable);
        imgRead.setImageResource(isAudioEnable ? 2131230955 : 2131230956);
        txtRead.setTextColor(isAudioEnable ? getResources().getColor(2131099884) : getResources().getColor(2131099885));

        btnShare.setEnabled(isShareEnable);
        imgShare.setImageResource(isShareEnable ? 2131230982 : 2131230983);
        txtShare.setTextColor(isShareEnable ? getResources().getColor(2131099884) : getResources().getColor(2131099885));

        // share
        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rank 101 users share without a token in mode n; other users first check their
                // free share count.
                if (com.ralrorel.app.UserRank.isRank101()) {
                    getUrlShare(false);
                } else {
                    checkShareCount();
                }
            }
        });

        // clip
        btnFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rank 101 users and login type 1 get the no-permission alert. Everyone else needs
                // a network to clip.
                if (com.ralrorel.app.UserRank.isRank101() || PrefsStore.loginType == 1) {
                    DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(2131886471), null);
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                } else {
                    if (NetworkMonitor.isOnline(ArticleRecommendDetailActivity.this)) {
                        startDownloadListArticleDetailDataForClip(articleId);
                    } else {
                        DialogUtil.showAlert(ArticleRecommendDetailActivity.this, getResources().getString(2131886752), null);
                    }
                    return;
                }
            }
        });


        // view the paper page
        btnViewPaper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewsArticle mArticle = ArticleRecommendDetailActivity.this.mArticle;
                if (mArticle != null) {
                    AnalyticsTracker.trackFirebaseEvent(ArticleRecommendDetailActivity.this,
                            "グループ詳細画面_紙面を見るボタンタップ",
                            mArticle.mediaId,
                            ViewUtil.reformatDate(mArticle.publishDate, "yyyy-MM-dd+hh:mm"),
                            mArticle.menName,
                            mArticle.titleHeadline,
                            null,
                            mArticle.newsCategoryNameLv1,
                            mArticle.newsCategoryNameLv2, null);

                    final String dateTime = ViewUtil.reformatDate(mArticle.publishDate, "yyyy-MM-dd+hh:mm");

                    // When the date is not blocked and the page-number extra is not "1", users
                    // below rank 104 get a no-permission alert. In every other case the paper
                    // viewer opens.
                    if (!PrefUtil.isDateBlocked(dateTime, "yyyyMMdd")
                            && !"1".equals(getIntent().getStringExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER"))) {
                        if (!com.ralrorel.app.UserRank.isRank104()) {
                            DialogUtil.showAlert(ArticleRecommendDetailActivity.this,
                                    "",
                                    getResources().getString(2131886469),
                                    null);
                            AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                            return;
                        }
                        openDxViewer(dateTime, articleId, pageNumber);
                    } else {
                        openDxViewer(dateTime, articleId, pageNumber);
                    }
                }
            }
        });

        //change font size
        btnChangeFont.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChangeFontSizeDialog();
            }
        });

        // read aloud
        btnRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DeviceUtil.isNetworkUnavailable()) {
                    DialogUtil.showAlert(ArticleRecommendDetailActivity.this,
                            "エラー", getResources().getString(2131886466), null);
                } else {
                    NewsArticle mArticle = ArticleRecommendDetailActivity.this.mArticle;

                    if (mArticle == null) {
                        DialogUtil.showAlert(ArticleRecommendDetailActivity.this,
                                "エラー",
                                getResources().getString(2131886797), null);
                        return;
                    }

                    // With no voice URL nothing happens, and no message is shown.
                    String audioPathList = mArticle.voiceUrl;
                    if (audioPathList == null || audioPathList.isEmpty()) {
                        return;
                    }

                    AnalyticsTracker.trackFirebaseEvent(ArticleRecommendDetailActivity.this,
                            "グループ詳細画面_音声読み上げボタンタップ",
                            mArticle.mediaId,
                            ViewUtil.reformatDate(mArticle.publishDate, "yyyy-MM-dd+hh:mm"),
                            mArticle.menName,
                            mArticle.titleHeadline,
                            null,
                            mArticle.newsCategoryNameLv1,
                            mArticle.newsCategoryNameLv2, null);

                    AnalyticsTracker.setReproStringProfile("exp_voice", "有");// プロフィールを有にする
                    startPlayAudioWithgetSignature();
                }
            }
        });
        
    }


    /**
     * Loads the same title HTML into all three title WebViews; an empty title leaves them
     * unchanged. Text zoom is pinned to 100 only for the old layout's title.
     */
    private void setTitle(String title) {
        if (title == null || title.length() == 0) {

            return;
        }
        wv_article_detail_title.getSettings().setTextZoom(100);
        wv_article_detail_title.loadDataWithBaseURL(com.ralrorel.app.AppConfig.baseUrl, createHtml(title, false), "text/html", "UTF-8", null);
        wv_article_detail_title_F3_1.loadDataWithBaseURL(com.ralrorel.app.AppConfig.baseUrl, createHtml(title, false), "text/html", "UTF-8", null);
        wv_article_detail_title_F3_3.loadDataWithBaseURL(com.ralrorel.app.AppConfig.baseUrl, createHtml(title, false), "text/html", "UTF-8", null);

    }



        /**
         * Saves the four IDs that onCreate restores. loadData then assigns the intent extras,
         * which replace the restored values, with null when an extra is absent.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            //Saving data in instance state
            outState.putString("STATE_MAGAZINE_ID", strMagazineID);
            outState.putString("STATE_ARTICLE_ID", articleId);
            outState.putString("STATE_VIEWER_PAGE_NAME", pageName);
            outState.putString("STATE_PAGE_NUMBER", pageNumber);
        }





        /**
         * Logs the share, opens the system share chooser with the link as text and the headline as
         * subject, and dismisses the progress shown by the confirm step.
         */
        private void shareArticleLink(String shareBody) {
            AnalyticsTracker.trackReproEvent("グループ詳細画面_シェア", new HashMap<String, Object>() {
                {
                    put("media_name", getCurrentArticle().mediaName);
                    put("publish_date", (ViewUtil.reformatDate(getCurrentArticle().publishDate, "yyyy-MM-dd'T'hh:mm:ssZ")));
                    put("men_name", getCurrentArticle().menName);
                    put("group_id", getCurrentArticle().groupId);
                    put("group_title", getCurrentArticle().titleHeadline);
                    put("category", getCurrentArticle().newsCategoryNameLv2);
                }
            });
            AnalyticsTracker.setReproStringProfile("exp_share", "有");

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getCurrentArticle().titleHeadline);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_by)));
            helper.dismissProgress();
        }


        /**
         * With free shares left, the message includes the count. Confirming shows progress and
         * requests the share token.
         */
        private void showDialogConfirmShare() {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            String message = (countShare > 0) ? getString(R.string.confirm_share_free, countShare) :
                    getString(R.string.confirm_share);
            builder.setMessage(message);
            builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    helper.showProgress();
                    getTokenForShareSNS();
                }
            });
            builder.setNegativeButton("キャンセル", null);
            AlertDialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }



        /**
         * Error alert whose dismissal closes the screen.
         */
        private void showErrorMessage() {
            String errorTitle = getResources().getString(R.string.info_message_title);
            String errorMessage = getString(R.string.info_message_message_initData_have_error);
            DialogUtil.showAlert(getApplicationContext(), errorTitle, errorMessage, goBack);

        }


        /**
         * Switches the loading container on the UI thread, so loader and download callbacks can
         * call it.
         */
        private void showLoadingDialog(final boolean show) {
            runOnUiThread(new Runnable() {

                public void run() {
                    int state = show ? View.VISIBLE : View.GONE;
                    linearLayout.setVisibility(state);
                }
            });
        }




        /**
         * Tells the user that no full-text reads remain; one button and no follow-up action.
         */
        private void showMessageCanNotRemain() {
            String message = getResources().getString(R.string.remain_message);
            DialogUtil.showConfirmDialog(this, message,R.string.confirm_iyada,-1,null );
        }



        /**
         * Queues the group request that GroupArticleDetailDataListener handles. isLocal true draws
         * the result through loadDataIntoView and shows no progress dialog; false shows one.
         * isTokenRequet adds mode a and the token from requestToken. Offline, a non-token request
         * is served from cache. Without a session cookie, except for rank 101 users or offline
         * cache reads, the code auto-logs in or logs out instead.
         */
        private void startDownloadListArticleDetailData(final boolean isLocal, final boolean isTokenRequet) {
            if (strMagazineID == null || strMagazineID.length() == 0) {
                getClass().toString();
                return;
            }

            // For example, groupUrl?groupid=123 for a normal read, or
            // groupUrl?groupid=123&mode=a&token=T for a full-text read.
            String groupUrl = AppConfig.groupUrl +
                    "?groupid=" + articleId +
                    (isTokenRequet ? "&mode=a" : "");

            // When the token response has no target, the URL keeps mode a but has no token.
            if (isTokenRequet && requestToken.target != null) {
                groupUrl = PathBuilder.newBuilderWith(groupUrl, "&token=").append(requestToken.target.token).toString();
            }

            if (isLocal) {

            } else {
                showProgressDialog();
            }

            boolean isForceGetFromLocal = false;
            boolean isForceGetFromServer = false;
            if (!isTokenRequet) {
                if (!NetworkMonitor.isOnline(this)) {
                    // Offline: the request is served from local data
                    isForceGetFromLocal = true;
                    // keepOnError is set here as well, and the listener treats it as offline: an
                    // offline response does not update the last-call time or the remain count.
                    isForceGetFromServer = true;
                } else {
                    checkLastCallAPIOver1Minutes();
                }
            }

            // Rank 101 users and offline cache reads may go ahead without a cookie.
            if (!UserRank.isRank101() && !isForceGetFromLocal && TextUtils.isEmpty(PrefUtil.getString(AppConfig.host,null))) {
                if (PrefsStore.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                    doAutoLogin(true);
                } else {
                    dismissProgressDialog();
                    ActivityHelper helper = new ActivityHelper(this);
                    helper.logout(getApplicationContext());
                }
                return;
            }

            // The cookie stored for the API host is copied under Accept-Cookie before the request
            // is queued.
            PrefsStore.putString("Accept-Cookie", PrefUtil.getString(AppConfig.host,null));
            articleDetailXmlRequest = new NewsApiRequest(strMagazineID, groupUrl);
            articleDetailXmlRequest.cacheOnly = isForceGetFromLocal;
            articleDetailXmlRequest.keepOnError = isForceGetFromServer;
            articleDetailXmlRequest.bundled = true;
            articleDetailXmlRequest.statusError = false;
            articleDetailXmlRequest.wrapStream = false;
            GroupArticleDetailDataListener listener = new GroupArticleDetailDataListener();
            listener.setIsDrawToViewer(isLocal);
            listener.setRequest(articleDetailXmlRequest);
            articleDetailXmlRequest.addListener(listener);

            TaskQueue.instance.add(articleDetailXmlRequest, 90);
        }


        /**
         * Clip step one. Shows progress and, with a session cookie, requests a clip token. Without
         * a cookie it auto-logs in with purpose 1, or logs out when auto login is off.
         */
        private void startDownloadListArticleDetailDataForClip(final String ctoken) {
            if (strMagazineID == null || strMagazineID.length() == 0) {
                getClass().toString();
                return;
            }

            showProgressDialog();

            String cookie = PrefUtil.getString(AppConfig.host,null);
            if (TextUtils.isEmpty(cookie)) {
              if (PrefsStore.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                    doAutoLoginForToken(1);
                } else {
                    dismissProgressDialog();
                    ActivityHelper helper = new ActivityHelper(this);
                    helper.logout(getApplicationContext());
                }
            } else {
                PrefsStore.putString("Accept-Cookie", cookie);
                getTokenForClip();
            }
        }


        /**
         * Replaces the shared playlist with this article's single voice track, which carries the
         * cookies stored for the signature URL, and opens the player at index 0.
         */
        private void startPlayAudio(NewsArticle currentArticle) {
            PlaybackState.playlistIndex = 0;
            ArrayList<Audio> playList = PlaybackState.playlist;
            playList.clear();

            Audio audio = new Audio();
            String collectorUrl = AppConfig.signatureUrl;
            audio.setUrl(currentArticle.voiceUrl);
            audio.setTitle(currentArticle.titleHeadline);
            audio.setCookies(PrefUtil.getString(collectorUrl, null));
            playList.add(audio);
            showDialogAudioPlayer(false);
        }


        /**
         * Requests a signature before audio playback. On success it plays mArticle. An auth error
         * gets one automatic login, then logout; other errors show their message.
         */
        private void startPlayAudioWithgetSignature() {
            helper.showProgress();
            if (mLoaderManager == null) {
                mLoaderManager  = getLoaderManager();
            }
            mLoaderManager.restartLoader(GET_SIGNATURE_ID, null, new ResultLoaderCallbacks<Signature>() {

                @Override
                public ResultLoader<Signature> onCreate(int id, Bundle args) {
                    return new ApiLoader(getApplicationContext(), 12);
                }

                @Override
                public void onComplete(final Signature signature) {
                    isAutoLoginAfterApiExecuted = false;

                    helper.dismissProgress();
                    startPlayAudio(mArticle);
                }

                @Override
                public void onReset(ResultLoader<Signature> loader) {

                }

                @Override
                public void onError(Exception ex) {
                    AlertType alertType = AlertType.ERROR;
                    try {
                        // An error that is not an ApiException lands in the catch below and is
                        // treated as a LoadError for its message.
                        ApiException exception = ((ApiException)ex);
                        if (exception != null) {
                            if (exception.isAuthError() == true) {
                                if (isAutoLoginAfterApiExecuted == false) {
                                    isAutoLoginAfterApiExecuted = true;
                                    doAutoLoginForSignature();
                                } else {
                                    helper.dismissProgress();
                                    isAutoLoginAfterApiExecuted = false;
                                    helper.logout(getApplicationContext());
                                }
                            } else  {

                                helper.dismissProgress();

                                String message = null;
                                if (ex instanceof LoadError) {
                                    message = ((LoadError) ex).getErrorMessage();
                                } else {
                                    message = ex.getMessage();
                                }
                                helper.showSingleButtonAlert(alertType, message);
                            }
                        } else {
                            helper.dismissProgress();
                        }
                    } catch (ClassCastException e) {
                        helper.dismissProgress();
                        String message = ((LoadError)ex).getErrorMessage();
                        helper.showSingleButtonAlert(alertType, message);

                    }



                }
            });
        }


        /**
         * Marks the video profile and opens the player with the URL list and the start index.
         */
        private void startPlayVideo(ArrayList<String> movieGroup, int position) {
            AnalyticsTracker.setReproStringProfile("exp_video", "有");

            Intent intent = new Intent(this, PlayVideoActivity.class);
            intent.putStringArrayListExtra("intent_list_url", movieGroup);
            intent.putExtra("intent_position", position);
            startActivity(intent);
        }


        /**
         * Records the current time as this article's last network fetch. It is called only for
         * non-cached responses.
         */
        private void updateTimerForLastCallAPI() {
            PrefsStore.putLong(System.currentTimeMillis(), articleId);
        }


        /**
         * After a successful clip, offers memo, marker or dismiss. Memo and marker store the clip
         * article ID in PlaybackState and open the clip screen on that tab. The three buttons are
         * given equal weight after show, because the dialog creates its buttons only when it is
         * shown.
         */
        public void clipRegisterDataDialog(String message) {

            final AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle(message);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.memo),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PlaybackState.clipArticleId = articleId;
                            Intent myclipActivity;
                            myclipActivity = new Intent(getApplicationContext(), MyClipActivity.class);
                            myclipActivity.putExtra("NEXTVIEW", "memo");
                            myclipActivity.putExtra("tutorial", true);
                            startActivity(myclipActivity);
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getResources().getString(R.string.marker),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PlaybackState.clipArticleId = articleId;
                            Intent myclipActivity;
                            myclipActivity = new Intent(getApplicationContext(), MyClipActivity.class);
                            myclipActivity.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                            myclipActivity.putExtra("NEXTVIEW", "marker");
                            myclipActivity.putExtra("tutorial", true);
                            startActivity(myclipActivity);
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.confirm_iyada), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        alertDialog.dismiss();
                    }
                    return false;
                }
            });

            alertDialog.show();

            Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button btnNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
            layoutParams.weight = 10;
            btnPositive.setLayoutParams(layoutParams);
            btnNegative.setLayoutParams(layoutParams);
            btnNeutral.setLayoutParams(layoutParams);

        }


        /**
         * Enables the ruby toggle again and closes the dialog if one is open. Clearing the field
         * lets the next showProgressDialog create a new dialog.
         */
        public void dismissProgressDialog() {
            setRubyButtonEnable(true);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }


        /**
         * The current article is the first entry of end.third. It is null while there is no
         * response or the list is empty.
         */
        public NewsArticle getCurrentArticle() {
            if (groupArticleDetail == null) {
                getClass().toString();
                return null;
            }

            ResultPair resultPair = groupArticleDetail.end;
            if (resultPair == null) {
                getClass().toString();
                return null;
            }

            ArrayList<NewsArticle> list = (ArrayList<NewsArticle>) resultPair.third;
            if (list == null || list.size() == 0) {
                getClass().toString();
                return null;
            }

            if (list.size() == 0) {
                return null;
            } else {
                return list.get(0);
            }
        }


        /**
         * Returns the article's own list, not a copy; a null article gives null.
         */
        public ArrayList<ImageGroup> getImageGroupList(NewsArticle article) {
            ArrayList<ImageGroup> list = null;
            if (article == null) {
                return null;
            }
            list = article.imageGroups;
            return list;
        }


        /**
         * Kind 1 movies use their filename. Others pick a URL by PREF_QUALITY_VIDEO: 1 is high, 2
         * is medium, 3 is low, and anything else, including the unset default -1, is medium.
         */
        public String getMovieUrlBySetting(MovieGroup movieObject) {
            String movieUrl;



            if (movieObject.kind.equals("1")) {
                movieUrl = movieObject.filename;
            } else {
                int curentSelectVideoQueality = PrefUtil.getInt(-1, "PREF_QUALITY_VIDEO");
                switch (curentSelectVideoQueality) {
                    case 1:
                        movieUrl = movieObject.urlHigh;
                        break;
                    case 2:

                        movieUrl = movieObject.urlMed;
                        break;
                    case 3:

                        movieUrl = movieObject.urlLow;
                        break;

                    default:
                        movieUrl = movieObject.urlMed;
                        break;
                }

            }

            return movieUrl;
        }


        /**
         * Reads left, set by setRemain from each non-cached response.
         */
        public int getRemain() {
            return mRemain;
        }


        /**
         * Reads the navigation extras; string extras that are absent become null. The highlight
         * flag keeps its default true unless its extra is present, and pagesSize is replaced only
         * when the extra is provided.
         */
        public void loadData(Intent intent) {
            if (intent != null) {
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


        /**
         * Confirming the move-to-login alert removes the stored auth object, turns off auto login
         * on the next start, and opens login as a new task with the back stack cleared.
         */
        @Override
        public void onButtonClick(AlertType type, boolean isOk) {
            if (isOk) {
                if (type == AlertType.ALERT_MOVE_TO_LOGIN) {
                    SharedPreferences deletePreference = PreferenceManager.getDefaultSharedPreferences(PrefsStore.context);
                    if (deletePreference != null) {
                        deletePreference.edit().remove("AUTH_OBJECT").apply();
                    }
                    PrefsStore.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
                    Intent activityLogin = new Intent(getApplicationContext(), LoginActivity.class);
                    activityLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(activityLogin);
                }
            }
        }


        /**
         * Offline, an alert is shown. Online, the clip screen is brought to the front with a
         * caller code.
         */
        @Override
        public void onClipPageTap() {
            if (!NetworkMonitor.isOnline(this)) {
                DialogUtil.showAlert(getApplicationContext(), null, getResources().getString(R.string.info_cant_open_clip_page),null);
            } else {
                Intent activityMyClip = new Intent(getApplicationContext(), MyClipActivity.class);
                activityMyClip.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activityMyClip.putExtra("jp.belralin.dxviewer.intent.extra.CALL_FROM_ACTIVITY", 41234);
                startActivity(activityMyClip);
            }
        }


        /**
         * In F3-3, an orientation change empties the grid and notifies, then refills it and
         * notifies again so every cell is rebound; the new orientation is then recorded.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            if ((getApplicationContext().getResources().getConfiguration().orientation != ORIENTATION) && isLayoutF3_3) {
                List<String> tempList = new ArrayList<>(listThumbnailF3_3);
                listThumbnailF3_3.clear();
                articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();
                listThumbnailF3_3.addAll(tempList);
                articleDetailThumbnailF3_3Adapter.notifyDataSetChanged();
                ORIENTATION = getApplicationContext().getResources().getConfiguration().orientation;
            }

        }




        /**
         * The order of the steps matters. Views are bound after the header is measured, the intent
         * is read before the first download, adapters exist before data arrives, and all three
         * layouts start hidden until loadDataIntoView picks one. The ruby toggle starts from
         * PlaybackState.isBookmarked, and the tutorial opens whenever the GROUP_DETAIL flag is
         * unset.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_article_recommend_detail);
            helper = new ActivityHelper(this);
            if (savedInstanceState != null) {
                strMagazineID = savedInstanceState.getString("STATE_MAGAZINE_ID");
                articleId = savedInstanceState.getString("STATE_ARTICLE_ID");
                pageName = savedInstanceState.getString("STATE_VIEWER_PAGE_NAME");
                pageNumber = savedInstanceState.getString("STATE_PAGE_NUMBER");

            }

            // The font setting defaults to 2 and is copied into AppConfig.counter, so onResume can
            // detect a change made elsewhere.
            currentSettingFontSize = PrefUtil.getInt(2, "SETTING_FONTSIZE");
            AppConfig.counter = currentSettingFontSize;

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.showImageOnLoading(R.drawable.default_preview);
            builder.showImageForEmptyUri(R.drawable.default_preview);
            builder.showImageOnFail(R.drawable.default_preview_error);
            options = builder.build();


            header = (RelativeLayout) findViewById(R.id.sliding_menu_header);
            addViewActivity();

            this.getViews();
            this.loadData(getIntent());
            this.initView();
            this.initData();

            // Recommendations load alongside the article. loadDataIntoView loads them again once
            // the article shows whether they are wanted.
            this.loadArticleRecommendList();

            this.setListeners();
            mAppContext = getApplicationContext();

            this.loadAdLayout();
            ln_layout_old_update.setVisibility(View.GONE);
            ln_layout_F3_1.setVisibility(View.GONE);
            ln_layout_F3_3.setVisibility(View.GONE);

        imbRuby.setImageResource(PlaybackState.isBookmarked ? R.drawable.bookmark_on : R.drawable.bookmark_off);
        txtRuby.setTextColor(PlaybackState.isBookmarked ? this.getResources().getColor(R.color.color_bookmark_on) : this.getResources().getColor(R.color.color_bookmark_off) );

            if (!PrefUtil.getBoolean("GROUP_DETAIL")) {
                Intent intent1 = new Intent(getApplicationContext(),TutorialHelperActivity.class);
                intent1.putExtra("TUTORIAL", TutorialScreen.GROUP_DETAIL);
                startActivity(intent1);
                this.overridePendingTransition(0, 0);
            }
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
        }


        @Override
        public void onResume() {
            super.onResume();
            // After the first resume, a restricted article reopens this screen and finishes the
            // current one when the user is logged in and the visible full-text button shows the
            // down icon. With no button visible, login alone decides, and a PAID user always
            // triggers the reopen. A logged-out user with the down icon, for example, does not
            // trigger it. A changed font size then redraws through updateLayout.
            if (!isFirstCreate) {
                UserObject user = PrefUtil.getUserObject();
                boolean showDialog = true;
                if (isShowFullText) {

                } else {
                    // Each visible full-text button decides from its current icon
                    if (isLayoutOld) {
                        if (btnShowFullText.getVisibility() == View.VISIBLE) {
                            showDialog = ((int) btnShowFullText.getTag() == R.drawable.moreview_about_down);
                        }
                    }
                    if (isLayoutF3_1) {
                        if (btnShowFullTextF3_1.getVisibility() == View.VISIBLE) {
                            showDialog = ((int) btnShowFullTextF3_1.getTag() == R.drawable.moreview_about_down);
                        }
                    }
                    if (isLayoutF3_3) {
                        if (btnShowFullTextF3_3.getVisibility() == View.VISIBLE) {
                            showDialog = ((int) btnShowFullTextF3_3.getTag()== R.drawable.moreview_about_down);
                        }
                    }

                    showDialog = user.getLoginFlg() && showDialog;

                    if (user.getUserType() == UserObject.Type.PAID) {
                        showDialog = true;
                    }

                    // Reopen this screen so the article is loaded again for the current user
                    if (showDialog) {
                        Intent intent = new Intent(this, ArticleRecommendDetailActivity.class);
                        intent.putExtra("ViewerMagazineID", strMagazineID);
                        intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", articleId);
                        startActivity(intent);
                        finish();
                    }
                }
            }
            isFirstCreate = false;

            if (currentSettingFontSize != AppConfig.counter) {
                updateLayout(false);
            }
        }


    /**
     * Opens the paper viewer at this article's page and finishes this screen. A null page number
     * means 1, -1 shows an alert, and a non-numeric value throws. The course ID is the media ID
     * followed by the publish date as yyyyMMdd, stored in ScreenConfig and PrefsStore. The start
     * page is remembered under media ID plus magazine ID, and any open article list is finished
     * first.
     */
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

        boolean callFromLocal = CommonUtil.isLocalPageMode();
        if(callFromLocal) {
            intent.putExtra("CALL_FROM_LOCAL_PAGE", callFromLocal);
            startActivity(intent);
        } else {
            startActivity(intent);
        }

        finish();
    }


    /**
     * Sets the navigation title once: only for the article PlaybackState marks as current, and
     * only while the title is still empty. The text is the date part, a separator string, two
     * spaces, then the men name, and dispNaviTitle then fits it to one or two lines.
     */
    public void setNaviTitle(String period, String mAGenreTitle,
                             String mATitle) {
        if (period == null) return;
        if (period.equals(PlaybackState.currentArticleId)) {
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


    /**
     * Posts to the UI thread, so the progress helpers can switch the ruby button from any thread.
     */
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


    /**
     * Broadcasts the matching search action and then opens search, through the viewer for a result
     * when a viewer instance exists and directly otherwise. The back-from-viewer case also adds
     * the caller code.
     */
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


    /**
     * Opens the photo viewer at a position among image groups that have no movie and do have an
     * ORIG image; a group with several ORIG items is added once per item. With no image groups an
     * alert is shown, and an out-of-range position does nothing. Offline, when the ORIG image is
     * in neither the memory nor the disk cache, an alert is shown instead. The memory cache is
     * cleared before the decision.
     */
    public void startPhotoDetailActivity(final int position) {
        final boolean fullScreen = mIsFullImage;
        if (groupArticleDetail == null) {
            getClass().toString();
            return;
        }

        if (groupArticleDetail.end == null) {
            getClass().toString();
            return;
        }

        final ArrayList<NewsArticle> articles = (ArrayList<NewsArticle>) groupArticleDetail.end.third;
        if (articles != null && articles.size() != 0) {

            final NewsArticle item = articles.size() != 0 ? (articles.get(0)) : null;
            if (item == null) {
                return;
            }

            final String articleKey = item.apiGroupStatus;

            final ArrayList<ImageGroup> imageGroupFulls = new ArrayList<ImageGroup>();
            if (getImageGroupList(item).size() > 0) {
                for(ImageGroup group: getImageGroupList(item)) {
                    if(group.movieId == null || group.movieId.isEmpty()) {
                        ArrayList<ImageItem> lst = group.images;
                        for(ImageItem imageItem:lst) {
                            if(imageItem.sizeType.equals("ORIG")) {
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
                if("ORIG".equals(lst.get(i).sizeType)) {
                    origUrl = lst.get(i).url;
                }
            }

            /** Check data available for Images **/
            MemoryCache imageConfig = ImageLoader.getInstance().getMemoryCache();
            if (imageConfig == null) {
                throw new IllegalStateException("ImageLoader must be init with configuration before using");
            }
            boolean notInMemory = CommonUtil.findCachedImages(origUrl, imageConfig).isEmpty();
            boolean isCached = !notInMemory;
            if (notInMemory) {
                // A disk cache entry counts only if its file exists.
                File cacheFile = ImageLoader.getInstance().getDiskCache().get(origUrl);
                if (cacheFile == null || !cacheFile.exists()) {
                    cacheFile = null;
                }
                if (cacheFile != null) {
                    isCached = cacheFile.exists();
                }
            }

            MemoryCache loaderConfig = ImageLoader.getInstance().getMemoryCache();
            if (loaderConfig == null) {
                throw new IllegalStateException("ImageLoader must be init with configuration before using");
            }
            loaderConfig.clear();
            if (!NetworkMonitor.isOnline(this)
                    && (!isCached)) {
                DialogUtil.showAlert(this,
                        this.getString(2131886769),
                        this.getString(2131886768), null);
            } else {
                //report to analytics
                AnalyticsTracker.trackFirebaseEvent(this, "\u30b0\u30eb\u30fc\u30d7\u8a73\u7d30\u63b2\u8f09\u753b\u50cf\u8868\u793a", item.mediaId,
                        ViewUtil.reformatDate(item.publishDate, "yyyy-MM-dd+hh:mm"), item.newsCategoryNameLv2, item.mediaId,
                        null, item.newsCategoryNameLv1, item.newsCategoryNameLv2, null);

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



    /**
     * Handles a queued group response. It stores the response, handles session and status errors,
     * and updates the magazine ID, media ID, remain count and share token. It then draws when
     * asked and saves the group to the database in the background. A null result leads to one
     * cache-only retry, unless this request already read from the cache.
     */
    public class GroupArticleDetailDataListener implements DownloadListener {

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
                groupArticleDetail = (NewsApiResponse) list;

                // isVideo is computed from the first article before any status check.
                if (groupArticleDetail.end != null
                        && groupArticleDetail.end.third != null
                        && ((ArrayList<NewsArticle>) groupArticleDetail.end.third).get(0) != null) {
                    isVideo = ArticleRecommendDetailActivity.this.checkIsVideo(
                            ((ArrayList<NewsArticle>) groupArticleDetail.end.third).get(0)).size() > 0;
                }

                // A session error triggers one automatic login that downloads the group again; a
                // repeated error logs out.
                if (isSessionError((String) groupArticleDetail.start.first, (String) groupArticleDetail.start.second)) {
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

                // Any status other than OK shows the server message, or a generic one when the
                // message is empty. Outside a full-text click the alert closes the screen; after a
                // click it only informs.
                if (!((String) groupArticleDetail.start.first).equalsIgnoreCase("OK")) {
                    if (!isShowFullClick) {
                        if (((String) groupArticleDetail.start.third).equalsIgnoreCase("")) {
                            String strMess = ArticleRecommendDetailActivity.this.getResources().getString(2131886797);
                            DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), "", strMess,
                                    goBack);
                        } else {
                            String mess = (String) groupArticleDetail.start.third;
                            DialogUtil.showAlert(ArticleRecommendDetailActivity.this,
                                    ArticleRecommendDetailActivity.this
                                            .getResources().getString(
                                                    2131886750),
                                    mess, goBack);
                        }
                    } else {
                        //show full click
                        if(groupArticleDetail.start.third != null && !((String) groupArticleDetail.start.third).equalsIgnoreCase("")) {
                            DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), ArticleRecommendDetailActivity
                                    .this.getResources().getString(2131886750), (String) groupArticleDetail.start.third, null);
                        } else {
                            DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), "",
                                    ArticleRecommendDetailActivity.this.getResources().getString(2131886797), null);
                        }
                    }
                    return;
                }

                ArrayList<NewsArticle> articles = (ArrayList<NewsArticle>) groupArticleDetail.end.third;
                String date = articles.get(0).publishDate;
                strMagazineID = ViewUtil.reformatDate(date,
                        "yyyy-MM-dd+hh:mm");
                currentMediaId = ((ArrayList<NewsArticle>) groupArticleDetail.end.third).get(0).mediaId;
                // Only network responses (keepOnError false) refresh the last-call time and the
                // remaining reads.
                if (!request.keepOnError) {
                    updateTimerForLastCallAPI();
                    setRemain(((ReadCountData) groupArticleDetail.end.second).remain);
                }

                PrefsStore.putString("TOKEN_URL", (String) groupArticleDetail.end.first);

                // After a full-text click, a message with the remaining count appears unless
                // remain equals max - 1. With max 5, remain 4 shows nothing and remain 3 shows the
                // count.
                if (isShowFullClick) {
                    int remain = getRemain();

                    int max = getMax(groupArticleDetail);
                    if (max - 1 != remain) {
                        String mess = String.format(ArticleRecommendDetailActivity.this.getString(
                                2131886779), remain);
                        DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), "", mess, null);
                    }
                }

                // Drawing is posted to the main handler, so the view work runs on the UI thread.
                if (isDrawToViewer) {
                    mHandler.post(loadDataIntoView);
                }

                if (request != null && !request.loadFailed) {

                    /** Start Get current menID **/
                    if (groupArticleDetail == null) {
                        return;
                    }

                    final ArrayList<NewsArticle> loadedArticles = (ArrayList<NewsArticle>) groupArticleDetail.end.third;
                    if (loadedArticles.size() > 0) {
                        menID = loadedArticles.get(0).menId;
                    }

                    // handle the DB work in the background
                    AsyncHandleDB asyncHandleDB = new AsyncHandleDB(groupArticleDetail);
                    // The database write runs on the shared thread pool, off the UI thread.
                    asyncHandleDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    showLoadingDialog(false);
                } // end if
            } else {
                // No data or a 404 shows a not-found alert that closes the screen.
                if ((request.errorMessage.equalsIgnoreCase("jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION")) || (request.errorMessage.equalsIgnoreCase("ERR_404"))) {
                    String mess = ArticleRecommendDetailActivity.this.getString(2131886463);
                    DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), ArticleRecommendDetailActivity
                                    .this.getResources().getString(2131886750),
                            mess, goBack);
                    return;
                }

                // A failed cache read ends with an alert that closes the screen. A failed network
                // read is retried once from cache, with drawing on.
                if (this.request.keepOnError) {
                    DialogUtil.showAlert(ArticleRecommendDetailActivity.this.getApplicationContext(), "", ArticleRecommendDetailActivity.this.getString(2131886463), goBack);
                } else {
                    PrefsStore.putString("Accept-Cookie", PrefUtil.getString(AppConfig.host, null));
                    String groupUrl = AppConfig.groupUrl + "?groupid=" + articleId;
                    articleDetailXmlRequest = new NewsApiRequest(strMagazineID, groupUrl);
                    articleDetailXmlRequest.cacheOnly = true;
                    articleDetailXmlRequest.keepOnError = true;

                    articleDetailXmlRequest.bundled = true;
                    articleDetailXmlRequest.wrapStream = false;

                    GroupArticleDetailDataListener threadDataListener = new GroupArticleDetailDataListener();
                    threadDataListener.setIsDrawToViewer(true);
                    threadDataListener.setRequest(articleDetailXmlRequest);
                    articleDetailXmlRequest.addListener(threadDataListener);

                    TaskQueue.instance.add(articleDetailXmlRequest, 90);
                } // end if
            }
        }

        /**
         * Any exception shows a network alert that closes the screen. The progress dialog is
         * dismissed only for requests that do not draw.
         */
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

        // Requests a signature before video playback; on success the player opens with the list
        // and position. An auth error gets one automatic login that retries with the same
        // arguments, then logout. Other errors show their message, which is taken from a LoadError
        // when the exception is not an ApiException.
        showProgressDialog();

        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }

        mLoaderManager
                .restartLoader(GET_SIGNATURE_ID, null,
                        new ResultLoaderCallbacks<Signature>() {

                            @Override
                            public ResultLoader onCreate(
                                    int id,
                                    Bundle param) {
                                return new ApiLoader(
                                        ArticleRecommendDetailActivity.this,
                                        12);
                            }

                            @Override
                            public void onComplete(Signature data) {
                                isAutoLoginAfterApiExecuted = false;
                                dismissProgressDialog();
                                startPlayVideo(dataList, position);
                            }

                            @Override
                            public void onReset(
                                    ResultLoader loader) {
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

                                            if (ex instanceof LoadError) {
                                                final LoadError apiException2 = (LoadError) ex;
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
                                    LoadError apiException = (LoadError) ex;
                                    String errorMessage = apiException.getErrorMessage();
                                    DialogUtil.showAlert(ArticleRecommendDetailActivity
                                            .this, "", errorMessage, null);
                                }
                            }
                        });
    }



    /**
     * Marks the video profile and opens the URL in an external viewer.
     */
    public void startWebviewForYoutube(String contentURL) {
        AnalyticsTracker.setReproStringProfile("exp_video", "\u6709");
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(contentURL));
        startActivity(intent);
    }


    /**
     * Records the current font setting and redraws, scrolling to the top first when called for an
     * orientation change.
     */
    public void updateLayout(boolean changeOrientation) {
        if (changeOrientation) {
            scrollView.scrollTo(0, 0);
        }

        currentSettingFontSize = AppConfig.counter;

        mHandler.post(loadDataIntoView);
    }


    /**
     * Automatic login for audio playback. With a cookie after login the audio signature request is
     * retried; an empty cookie or a failed login logs out.
     */
    private void doAutoLoginForSignature() {

        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(this, getLoaderManager(), new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                String cookie = PrefUtil.getString(AppConfig.host, null);
                if (TextUtils.isEmpty(cookie)) {
                    //logged out.
                    helper.logout(ArticleRecommendDetailActivity.this);
                } else {
                    startPlayAudioWithgetSignature();
                }
            }

            @Override
            public void onLoginAutoFailed(Exception ex) {
                String title = mArticle.titleHeadline;
                isAutoLoginAfterApiExecuted = false;
                helper.dismissProgress();
                helper.logout(ArticleRecommendDetailActivity.this);
            }
        });

    }


    /**
     * Creates at most one non-cancelable dialog; repeated calls only disable the ruby toggle.
     */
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


    /**
     * Reports the result of adding a clip. OK shows the server message, or a default text, in the
     * follow-up dialog, logs analytics and stores the returned token under TOKEN_URL. Failure
     * shows the server message, or a text chosen by code: EARS1103, UIAS0015 or any other.
     */
    public class ClipRegisterListener implements DownloadListener {

        private ClipRegisterListener() {
        }

        @Override
        public void onHavingData(Object value) {
            if (value == null) {
                dismissProgressDialog();
                DialogUtil.showAlert(getApplicationContext(), "", getResources().getString(R.string.error_cant_connect_server), null);
                return;
            }
            dismissProgressDialog();

            final ClipRegisterResponse clipRegisterData = (ClipRegisterResponse) value;
            if (clipRegisterData.status.equalsIgnoreCase("OK")) {

                if (clipRegisterData.messages != null && clipRegisterData.messages.length() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clipRegisterDataDialog(clipRegisterData.messages);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clipRegisterDataDialog(getResources().getString(R.string.title_clip_register_success));
                        }
                    });
                }
                AnalyticsTracker.trackReproEvent("グループ詳細画面_クリップ", new HashMap<String, Object>() {
                    {
                        put("media_name", getCurrentArticle().mediaId);

                        put("publish_date", ViewUtil.reformatDate(getCurrentArticle().publishDatetimeStart, "yyyy-MM-dd'T'HH:mm:ssZ"));
                        put("men_name", getCurrentArticle().menNameDisplay);
                        put("group_id", getCurrentArticle().groupId);
                        put("group_title", getCurrentArticle().titleHeadline);
                        put("category", getCurrentArticle().newsCategoryNameLv2);
                    }
                });
                AnalyticsTracker.setReproStringProfile("exp_clip", "有");
                PrefsStore.putString("TOKEN_URL", clipRegisterData.token);

            } else {
                if (clipRegisterData.messages != null && clipRegisterData.messages.length() > 0) {
                    DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", clipRegisterData.messages, null);
                } else {
                    if (clipRegisterData.code.equalsIgnoreCase("EARS1103")) {
                        DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(R.string.error_clip_share_failed), null);
                    } else if (clipRegisterData.code.equalsIgnoreCase("UIAS0015")) {
                        DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(R.string.error_clip_register_failed), null);
                    } else {
                        DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(R.string.title_clip_error_message), null);
                    }
                }
            }

        }

        @Override
        public void onException(Exception e) {
            dismissProgressDialog();
            if (e instanceof SocketTimeoutException) {
                DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(R.string.error_server_timeout), null);

            } else {
                DialogUtil.showAlert(ArticleRecommendDetailActivity.this, "", getResources().getString(R.string.error_server_timeout), null);
            }
        }
    }


    /**
     * Clip step two result. A session error gets one automatic login with purpose 1, then logout.
     * A response without a token target shows a connection error; otherwise the token registers
     * the clip. A null result or an exception clears the retry flag and shows an alert, and the
     * exception alert closes the screen.
     */
    public class RequestTokenListener implements DownloadListener {

        private RequestTokenListener() {
        }

        @Override
        public void onHavingData(Object value) {
            if (value == null) {
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                DialogUtil.showAlert(getApplicationContext(), "", getResources().getString(R.string.error_cant_connect_server), null);
                return;
            }


            requestToken = (ApiResponse) value;
            // In a token response, the status and reason code are in source.second and
            // source.third.
            if (isSessionError((String) requestToken.source.second, (String) requestToken.source.third)) {
                if (!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLoginForToken(1);
                } else {
                    dismissProgressDialog();
                    isAutoLoginAfterApiExecuted = false;
                    ActivityHelper helper = new ActivityHelper(ArticleRecommendDetailActivity.this);
                    helper.logout(getApplicationContext());
                }
            } else {
                isAutoLoginAfterApiExecuted = false;
                if (requestToken.target == null) {
                    dismissProgressDialog();
                    DialogUtil.showAlert(getApplicationContext(), "", getResources().getString(R.string.error_cant_connect_server), null);
                    return;
                }

                String token = requestToken.target.token;
                registerClip(token);
            }


        }

        @Override
        public void onException(Exception e) {
            isAutoLoginAfterApiExecuted = false;
            dismissProgressDialog();
            DialogUtil.showAlert(getApplicationContext(), "", getString(R.string.error_server_timeout), goBack);
        }
    }


    /**
     * Result of full-text step two. With a valid session the group is downloaded again in token
     * mode with drawing on. A session error gets one automatic login with purpose 0, then logout.
     */
    public class RequestTokenListenerforShowFullText implements DownloadListener {

        private RequestTokenListenerforShowFullText() {
        }

        @Override
        public void onHavingData(Object value) {
            if (value == null) {
                isAutoLoginAfterApiExecuted = false;
                dismissProgressDialog();
                DialogUtil.showAlert(getApplicationContext(), "", getResources().getString(R.string.error_cant_connect_server), null);
                return;
            }


            requestToken = (ApiResponse) value;
            if (isSessionError((String) requestToken.source.second, (String) requestToken.source.third)) {
                if (!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLoginForToken(0);
                } else {
                    dismissProgressDialog();
                    isAutoLoginAfterApiExecuted = false;
                    ActivityHelper helper = new ActivityHelper(ArticleRecommendDetailActivity.this);
                    helper.logout(getApplicationContext());
                }
            } else {
                isAutoLoginAfterApiExecuted = false;
                startDownloadListArticleDetailData(true, true);

            }


        }

        @Override
        public void onException(Exception e) {
            isAutoLoginAfterApiExecuted = false;
            dismissProgressDialog();
            DialogUtil.showAlert(getApplicationContext(), "", getString(R.string.error_server_timeout), goBack);
        }
    }


    /**
     * Downloads the image ad off the UI thread and returns null on a bad URL or a read error. With
     * a bitmap, the view opens clickImageUrl when tapped; a null bitmap hides the image ad
     * container.
     */
    public class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;

        public ImageGetTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            String strURL = strings[0];
            InputStream inputStream = null;
            Bitmap bitmap = null;

            try {
                URL url = new URL(strURL);
                inputStream = url.openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);

            } catch (MalformedURLException e) {
                return null;

            } catch (IOException e) {
                return null;

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);

            if (bitmap != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickImageUrl != null) {
                            startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(clickImageUrl)));
                        }
                    }
                });
            } else {
                cslAdImage.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Writes each article of the current response to the content provider at AppConfig.uri,
     * updating the row with the same group_id or inserting a new one.
     */
    public class AsyncHandleDB extends AsyncTask<Void, Void, Void> {
        private NewsApiResponse mGroupArticleDetail = null;

        public AsyncHandleDB(NewsApiResponse articleDetail) {
            mGroupArticleDetail = articleDetail;
        }


        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public Void doInBackground(Void... params) {

            if (groupArticleDetail.end != null) {
                ArrayList<NewsArticle> listArticle3 = (ArrayList<NewsArticle>) groupArticleDetail.end.third;
                if (listArticle3 != null && listArticle3.size() > 0) {
                    for (NewsArticle article3 : listArticle3) {
                        if (article3 != null) {

                            // Create a new map of values, where column names are the keys
                            ContentValues values = new ContentValues();

                            values.put("group_id", article3.groupId);
                            values.put("publish_date", article3.publishDate);

                            // Media ID SDG is stored as S01; other IDs are stored unchanged.
                            if (article3.mediaId.equals("SDG")) {
                                values.put("media_id", "S01");
                            } else {
                                values.put("media_id", article3.mediaId);
                            }
                            values.put("media_name", article3.mediaName);
                            values.put("men_id", article3.menId);
                            values.put("men_name", article3.menName);
                            values.put("title_headline", article3.titleHeadline);

                            values.put("magazine_id", strMagazineID);
                            values.put("page_id", strPageID);


                            values.put("other_headline_data", article3.otherHeadlineData);


                            //  カテゴリーレベル1の名前をnews_category_name_lv1に格納
                            values.put("news_category_name_lv1", article3.newsCategoryNameLv1);

                            //  カテゴリーレベル2の名前をnews_category_name_lv2に格納
                            values.put("news_category_name_lv2", article3.newsCategoryNameLv2);

                            //  デジタルオリジナルフラグをdigital_original_flagに格納
                            values.put("digital_original_flag", article3.digitalOriginalFlag);

                            //  過去データフラグをpast_data_flagに格納
                            values.put("past_data_flag", article3.pastDataFlag);

                            //  紙掲載期限切れフラグをpaper_publish_expired_flagに格納
                            values.put("paper_publish_expired_flag", article3.paperPublishExpiredFlag);

                            // Page number is the 1-based position of the article's men in pagesSize
                            pageNumber = "1";
                            // This sets the activity's pageNumber field from the background
                            // thread, and openDxViewer reads it later. With pagesSize men IDs [A,
                            // B, C] and article men B, the value is "2"; no match leaves "1".
                            if (pagesSize != null) {
                                if (pagesSize.size() > 0) {

                                    for (int pageIndex = 0; pageIndex < pagesSize.size(); pageIndex++) {

                                        if (article3.menId.equalsIgnoreCase(pagesSize.get(pageIndex).menId)) {
                                            pageNumber = String.valueOf(pageIndex + 1);
                                            break;
                                        }

                                    }
                                }
                            }
                            values.put("page_number", pageNumber);

                            // 画像のURL
                            if (article3.imageGroups != null && article3.imageGroups.size() > 0 ) {
                                ImageGroup imageGroup = article3.imageGroups.get(0);
                                if (imageGroup != null) {
                                    if (imageGroup.images.size() > 0) {
                                        ImageItem imageItem = imageGroup.images.get(0);
                                        if (imageItem != null) {
                                            if (imageItem.sizeType != null && imageItem.sizeType.toLowerCase().contains("orig")) {
                                                if (imageItem.url != null && !imageItem.url.isEmpty()) {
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
                                } else {
                                    values.put("api_image_url", "");
                                }
                            }

                            // 本文データ（テキストのみ）
                            if (article3.bodyTexts!=null && article3.bodyTexts.size() > 0) {
                                ArrayList<String> listText = new ArrayList<>();
                                ArrayList<BodyTextItem> bodyTexts = article3.bodyTexts;
                                for (BodyTextItem bodyTextItem:bodyTexts) {
                                    if (bodyTextItem.textData != null) {
                                        listText.add(bodyTextItem.textData);
                                    }
                                }
                                if (listText.size() > 0) {
                                    String strText = CommonUtil.joinTexts(listText);
                                    values.put("text_data", strText);
                                } else {
                                    values.put("text_data", "");
                                }
                            }

                            // Update the row for this group, or insert it if it does not exist yet
                            if (mAppContext != null && mAppContext.getContentResolver() != null) {
                                // The cursor is closed after the check, and a null cursor skips
                                // the write.
                                Cursor cursorCheck = mAppContext.getContentResolver().query(AppConfig.uri, null, "group_id" + " = ?", new String[]{article3.groupId}, null);

                                if (cursorCheck != null) {
                                    if (cursorCheck.getCount() > 0) {
                                        mAppContext.getContentResolver().update(AppConfig.uri, values, "group_id= ?", new String[]{article3.groupId});
                                    } else {
                                        mAppContext.getContentResolver().insert(AppConfig.uri, values);
                                    }
                                    cursorCheck.close();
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
}
