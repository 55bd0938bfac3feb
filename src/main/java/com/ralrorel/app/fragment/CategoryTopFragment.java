/*
 * Shows a category's top screen: a headline article list, a featured video card, a summary box
 * list, image thumbnails and two ad areas. onViewCreated fills all of them after addViews binds
 * the widgets and addEvents wires the clicks. Headlines come from the data given to newInstance
 * or, for free users, from a loader restarted on the host activity. Article and video taps fill
 * the shared PlaybackState list before starting the detail viewer, and summary taps open a browser
 * or an in-app web view. Ads are fetched on a plain thread as a JSONP-wrapped JSON array, parsed
 * by render and drawn on the UI thread; a slot whose fetch or parse fails is hidden.
 */
package com.ralrorel.app.fragment;

import transition.TransitionNames;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import app.callback.ObjectPool;

import app.ui.list.ArticleAdapter;
import app.ui.list.CategoryClickListener;
import app.ui.list.ImageSummaryClickListener;
import app.ui.list.SummaryBoxAdapter;

import api.LoadError;

import app.db.ActivityHelper;

import com.ralrorel.app.dialog.AlertType;

import app.loader.ArticleLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import listener.CategoryRefreshListener;
import listener.TopCategoryListener;

import app.model.DialogUtil;

import date.DateUtil;

import network.NetworkUtil;

import app.auth.ViewUtil;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.nostra13.universalimageloader.core.assist.FailReason;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.activity.CategoryActivity;
import com.ralrorel.app.activity.ListArticleDetailViewPagerActivity;
import com.ralrorel.app.activity.PlayVideoActivity;
import com.ralrorel.app.activity.WebviewGroupDetailActivity;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.models.ItemData;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.ArticleGroupsList;
import com.ralrorel.app.data.pojo.SummaryBox;
import com.ralrorel.app.data.pojo.TopData;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click target for its own buttons, for rows of the article adapter and for summary
 * box images, with each role routed through the matching callback below.
 */
public class CategoryTopFragment extends Fragment implements View.OnClickListener, CategoryClickListener, ImageSummaryClickListener {
    /**
     * Bundle key under which newInstance stores the category id.
     */
    public static final String CATEGORY_ID = "category_id";
    /**
     * Saved-state key; onSaveInstanceState always writes false under it, so a recreated fragment
     * reads false in onCreate.
     */
    private static final String IS_RELOAD = "is_reload";
    /**
     * These data fields are set directly by newInstance, not through the arguments bundle, so they
     * hold values only on the instance that factory built. loadArticle, loadDataVideo and
     * loadSummaryBox each treat null as nothing to show.
     */
    public TopData.HeadlineInfo headlineInfo;
    public Article movieInfo;
    public TopData.YouthInfo youthInfo;
    public TopData.SummaryBoxInfo summaryBoxInfo;
    private ArticleAdapter categoryAdapter;
    private SummaryBoxAdapter summaryBoxAdapter;
    private LoaderManager mLoaderManager;
    /**
     * Query parameters shared with the ArticleLoader by reference; fetchArticle rewrites them
     * before each restart.
     */
    private HashMap<String, String> parameterArticle = new HashMap<>();
    private Context context;
    private String LOG_TAG = CategoryTopFragment.class.getSimpleName();
    /**
     * Article list last bound to the headline adapter, taken from either the loader result or
     * headlineInfo.
     */
    private List<Article> list;
    /**
     * True on first creation and false after a restore. fetchArticle copies it into the loader's
     * cacheDisabled flag, so only a fresh fragment bypasses the cache.
     */
    private boolean isReload = true;
    private ImageView imgBtnMyoji;
    private ImageView imgBtnSuntetsu;
    private ImageView imgBtnChichan;
    private ImageView imgAd;
    private ImageView imgVideoThumb;
    private TextView txtVideoPublishDate;
    private TextView txtVideoTitle;
    private TextView txtToYouthList;
    private TextView txtToHeartCoreList;
    private TextView txtToVideoList;
    private TextView txtToTvSeriesList;
    private TextView txtYouthTitle;
    private TextView txtYouthCaption;
    private View view;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout srlCategory;
    /**
     * Host callbacks assigned in onAttach; they stay null until the fragment is attached.
     */
    private CategoryRefreshListener onRefreshLayoutListener;
    private ImageView imgBtnGivingThumb;
    private ConstraintLayout cs_category_video;
    private RecyclerView summaryBoxRecyclerView;
    private ConstraintLayout cslAdImage;
    private LinearLayout cslAdText;
    /**
     * The three text ad slots are parallel arrays indexed 0 to 2: textAd holds the text view,
     * layoutAd the clickable row and borderAd its divider. render and loadAd always toggle a row
     * and its border together.
     */
    private TextView[] textAd = {null, null, null};
    private LinearLayout[] layoutAd = {null, null, null};
    private View[] borderAd = {null, null, null};
    /**
     * Click target of the image ad. render writes it on the ad thread, and the ad image's tap
     * handler reads it.
     */
    private String clickImageUrl;
    /**
     * Body and link for each text slot. render fills them on the background thread and the UI
     * runnable it posts reads them; an empty body hides that slot.
     */
    private String[] textBody = {"", "", ""};
    private String[] clickTextUrl = {null, null, null};
    private TopCategoryListener topListener;
    /**
     * Display options shared by loadImage and loadImageUrl, built once per instance in the
     * constructor.
     */
    final DisplayImageOptions options;

    /**
     * Builds the shared display options. Bitmaps are cached in memory and on disk, follow EXIF
     * orientation and decode as RGB_565, two bytes per pixel instead of four. The target view is
     * cleared before each load, so a reused view never shows an earlier picture.
     */
    public CategoryTopFragment() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading(true);
        builder.displayer(new ObjectPool(12));
        options = builder.build();
    }

    /**
     * Passes the category id through the arguments bundle and the preloaded data through plain
     * fields; any of the four data objects may be null.
     */
    public static CategoryTopFragment newInstance(int categoryId, TopData.HeadlineInfo headlineInfo, Article movieInfo, TopData.YouthInfo youthInfo, TopData.SummaryBoxInfo summaryBoxInfo) {
        CategoryTopFragment fragment = new CategoryTopFragment();
        fragment.headlineInfo = headlineInfo;
        fragment.movieInfo = movieInfo;
        fragment.youthInfo = youthInfo;
        fragment.summaryBoxInfo = summaryBoxInfo;
        Bundle args = new Bundle();
        args.putInt(CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Must run after addViews, since every view it touches is bound there.
     */
    private void addEvents() {
        imgBtnMyoji.setOnClickListener(this);
        imgBtnSuntetsu.setOnClickListener(this);
        imgBtnChichan.setOnClickListener(this);
        // A pull hands the reload to the host activity and clears the spinner at once, so the
        // indicator does not wait for the host's reload to finish.
        srlCategory.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshLayoutListener.onRefresh();
                srlCategory.setRefreshing(false);
            }
        });
        txtToYouthList.setOnClickListener(this);
        txtToVideoList.setOnClickListener(this);
    }

    /**
     * Binds every widget from the inflated layout, and each later step in onViewCreated depends on
     * these references. The ad arrays are filled slot by slot, so index i of textAd, layoutAd and
     * borderAd belongs to the same row.
     */
    private void addViews(View view) {
        recyclerView = view.findViewById(R.id.category_article_list);
        TransitionNames.apply(recyclerView);
        imgBtnMyoji = view.findViewById(R.id.img_my_oji);
        imgBtnSuntetsu = view.findViewById(R.id.img_suntetsu);
        imgBtnChichan = view.findViewById(R.id.img_chichan);
        imgBtnGivingThumb = view.findViewById(R.id.img_giving_thumb);

        summaryBoxRecyclerView = view.findViewById(R.id.category_summary_box_rv);
        TransitionNames.apply(summaryBoxRecyclerView);

        cslAdImage = view.findViewById(R.id.cslAdImage);
        cslAdText = view.findViewById(R.id.cslAdText);
        cs_category_video = view.findViewById(R.id.cs_category_video);
        txtVideoPublishDate = view.findViewById(R.id.txt_video_publish_date);
        txtVideoTitle = view.findViewById(R.id.txt_video_title);
        imgVideoThumb = view.findViewById(R.id.img_video_thumb);

        srlCategory = (SwipeRefreshLayout) view.findViewById(R.id.srlCategory);
        txtToVideoList = view.findViewById(R.id.txt_to_video_list);
        txtToYouthList = view.findViewById(R.id.txt_to_youth_list);

        imgAd = view.findViewById(R.id.img_ad);
        textAd[0] = view.findViewById(R.id.txtAd1);
        textAd[1] = view.findViewById(R.id.txtAd2);
        textAd[2] = view.findViewById(R.id.txtAd3);
        layoutAd[0] = view.findViewById(R.id.lnlTxtAd1);
        layoutAd[1] = view.findViewById(R.id.lnlTxtAd2);
        layoutAd[2] = view.findViewById(R.id.lnlTxtAd3);
        borderAd[0] = view.findViewById(R.id.bordTxtAd1);
        borderAd[1] = view.findViewById(R.id.bordTxtAd2);
        borderAd[2] = view.findViewById(R.id.bordTxtAd3);
    }

    /**
     * Requests the headline list through the host's loader manager. The parameter map is rebuilt
     * with mode and datemask on each call, so keys from an earlier call never reach the new
     * request. restartLoader with id 89 discards any loader already under that id and builds a new
     * one via onCreate, so repeated calls always start a fresh load instead of reusing a finished
     * result.
     */
    private void fetchArticle() {
        if (parameterArticle.size() > 0) {
            parameterArticle.clear();
        }
        parameterArticle.put("mode", "h");
        parameterArticle.put("datemask", "0");
        // The loader manager is taken lazily from the host, which requires the context to be a
        // CategoryActivity.
        if (mLoaderManager == null) {
            mLoaderManager = ((CategoryActivity) context).getLoaderManager();
        }
        mLoaderManager.restartLoader(89, null, new ResultLoaderCallbacks<ArticleGroupsList>() {
            @Override
            public ResultLoader onCreate(int i, Bundle bundle) {
                // The loader gets the map itself, so the values just put are the ones it uses.
                // cacheDisabled follows isReload, which is true on first creation.
                ArticleLoader loader = new ArticleLoader(context, parameterArticle, true);
                loader.cacheDisabled = isReload;
                return loader;
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onComplete(ArticleGroupsList articleGroupsList) {
                // Binds only a non-empty list. A null result, missing list info or an empty
                // article list leaves any previous adapter in place.
                if (articleGroupsList != null && articleGroupsList.getBody().getResponseInfo().getArticleListInfo() != null
                        && articleGroupsList.getBody().getResponseInfo().getArticleListInfo().getArticle() != null
                        && articleGroupsList.getBody().getResponseInfo().getArticleListInfo().getArticle().size() > 0) {
                    list = new ArrayList<>();
                    list = articleGroupsList.getBody().getResponseInfo().getArticleListInfo().getArticle();
                    categoryAdapter = new ArticleAdapter(list, context, true, false);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    categoryAdapter.notifyDataSetChanged();
                    recyclerView.setAdapter(categoryAdapter);
                    // Rows report taps back to this fragment, which handles them in
                    // onClickItemcategory.
                    categoryAdapter.listener = CategoryTopFragment.this;
                }
            }

            @Override
            public void onError(Exception e) {
                // Prefers the message carried by a LoadError and falls back to the exception
                // message. The alert is skipped when the helper reports it as already dismissed.
                ActivityHelper helper = ((CategoryActivity) context).helper;
                String errMsg = (e instanceof LoadError) ? ((LoadError) e).getErrorMessage() : e.getMessage();
                if (!helper.isAlertDismissed())
                    helper.showSingleButtonAlert(AlertType.ERROR, errMsg);
            }

            @Override
            public void onReset(ResultLoader loader2) {

            }
        });
    }

    /**
     * Free users always fetch headlines over the loader. Every other user type reuses the
     * headlineInfo given to newInstance and shows no list if it is null or empty.
     */
    private void loadArticle() {
        if (PrefUtil.getUserObject().getUserType() == UserObject.Type.FREE) {
            fetchArticle();
        } else {
            if (headlineInfo != null && headlineInfo.getArticleListInfo() != null && headlineInfo.getArticleListInfo().getArticle() != null
                    && headlineInfo.getArticleListInfo().getArticle().size() > 0) {
                list = new ArrayList<>();
                list = headlineInfo.getArticleListInfo().getArticle();
                categoryAdapter = new ArticleAdapter(list, context, true, false);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                categoryAdapter.notifyDataSetChanged();
                recyclerView.setAdapter(categoryAdapter);
                categoryAdapter.listener = CategoryTopFragment.this;
            }
        }
    }

    /**
     * Shows the video card only when the article has a display date, at least one image, a group
     * id and a publish date. If any of them is missing, the card is set to GONE so it takes no
     * space.
     */
    private void loadDataVideo() {
        if (movieInfo != null && movieInfo.getPublishDateDisplay() != null
                && movieInfo.getImageList() != null && movieInfo.getImageList().size() > 0
                && movieInfo.getGroupId() != null && movieInfo.getPublishDate() != null) {
            cs_category_video.setVisibility(View.VISIBLE);
            // Captured by the click listener below, so the tap uses the article shown here.
            Article article = movieInfo;
            String date = DateUtil.formatDisplayDate(movieInfo.getPublishDateDisplay());
            txtVideoPublishDate.setText(date);
            txtVideoTitle.setText(movieInfo.getTitleHeadline());
            // The thumbnail URL comes from getUrlImage, and the condition above guarantees that it
            // gets a non-empty image list.
            loadImage(getUrlImage(movieInfo), imgVideoThumb);

            cs_category_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the shared playback list to this single article before opening the
                    // viewer, so the viewer cannot page into a list left by an earlier tap.
                    PlaybackState.articleList.clear();
                    PlaybackState.currentCategoryId = article.getGroupId();
                    // The magazine id is the publish date converted from the "yyyy-MM-dd+hh:mm"
                    // pattern to eight digits of year, month and day.
                    String magazineID = DateUtil.convertFormat(article.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
                    Intent intent = new Intent(context, ListArticleDetailViewPagerActivity.class);
                    intent.putExtra("ViewerMagazineID", magazineID);
                    String pageNumber = "0";
                    intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", pageNumber);
                    PlaybackState.articleOffset = 0;
                    intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", article.getMenNameDisplay());
                    intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", article.getGroupId());
                    ItemData itemData = new ItemData();
                    itemData.setTopicID(article.getGroupId());
                    itemData.setPageNumber(pageNumber);
                    itemData.setMediaID(article.getMediaId());
                    PlaybackState.articleList.add(itemData);
                    startActivity(intent);
                }
            });
        } else {
            cs_category_video.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the "M" size URL. With several images it takes the first image flagged "1" that has an
     * "M" size, moving past a flagged image that lacks one; with exactly one image the flag is
     * ignored. It returns null when the image list is null and "" when nothing matches, so two
     * images with neither flagged "1" give "".
     */
    private String getUrlImage(Article itemArticle) {
        if (itemArticle.getImageList() == null) {
            return null;
        }
        if (itemArticle.getImageList().size() > 0) {
            if (itemArticle.getImageList().size() > 1) {
                for (Article.Image image : itemArticle.getImageList()) {
                    if (image.getMainImageFlag().equals("1")) {
                        for (Article.Image.ImageSize imageSize : image.getImageSizeList()) {
                            if (imageSize.getImageSizeId().equals("M")) {
                                return imageSize.getApiImageUrl().trim();
                            }
                        }
                    } else {
                        continue;
                    }
                }
            } else if (itemArticle.getImageList().get(0).getImageSizeList() != null &&
                    itemArticle.getImageList().get(0).getImageSizeList().size() > 0) {
                for (Article.Image.ImageSize imageSize : itemArticle.getImageList().get(0).getImageSizeList()) {
                    // Null entries in the single-image size list are skipped here, unlike in the
                    // multi-image branch.
                    if (imageSize != null && imageSize.getImageSizeId().equals("M")) {
                        return imageSize.getApiImageUrl().trim();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Mirrors getUrlImage for the movie id. With several images it returns the movie id of the
     * first image flagged "1"; with one image it returns that image's movie id only if its size
     * list is non-empty; otherwise it returns "". It does not test the image list for null.
     */
    private String getUrlVideo(Article itemArticle) {
        if (itemArticle.getImageList().size() > 0) {
            if (itemArticle.getImageList().size() > 1) {
                for (Article.Image image : itemArticle.getImageList()) {
                    if (image.getMainImageFlag().equals("1")) {
                        return image.getMovieId();
                    } else {
                        continue;
                    }
                }
            } else if (itemArticle.getImageList().get(0).getImageSizeList().size() > 0) {
                return itemArticle.getImageList().get(0).getMovieId();
            }
        }
        return "";
    }

    /**
     * Binds the summary box list only when it is non-empty, and gives the adapter a reference to
     * this fragment.
     */
    private void loadSummaryBox() {
        if (summaryBoxInfo != null && summaryBoxInfo.getSummaryBoxList() != null
                && summaryBoxInfo.getSummaryBoxList().size() > 0) {
            ArrayList<SummaryBox> list = summaryBoxInfo.getSummaryBoxList();
            summaryBoxAdapter = new SummaryBoxAdapter(context, list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            summaryBoxRecyclerView.setLayoutManager(layoutManager);
            summaryBoxAdapter.notifyDataSetChanged();
            summaryBoxRecyclerView.setAdapter(summaryBoxAdapter);
            summaryBoxAdapter.fragment = this;
        }
    }

    /**
     * Keeps the host as the context and as both listeners. The casts throw ClassCastException if
     * the host does not implement TopCategoryListener and CategoryRefreshListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.topListener = (TopCategoryListener) context;
        this.context = context;
        onRefreshLayoutListener = (CategoryRefreshListener) context;
    }

    /**
     * Forwards the clicked view's id to the host, which decides what each button wired in
     * addEvents does.
     */
    @Override
    public void onClick(View v) {
        this.topListener.onClickTopCategory(v.getId());
    }

    /**
     * Opens the article viewer at the tapped row. PlaybackState.articleList is cleared and
     * refilled with one entry per article in the whole list, in list order and each with page "0",
     * so the viewer can page through every headline while the extras name the tapped one. For a
     * tap at position 2 of five articles, five entries are added and ARTICLE_ID holds the third
     * article's group id.
     */
    @Override
    public void onClickItemcategory(List<Article> list, int position) {
        PlaybackState.articleList.clear();
        PlaybackState.currentCategoryId = list.get(position).getGroupId();
        String magazineID = DateUtil.convertFormat(list.get(position).getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
        Intent intent = new Intent(context, ListArticleDetailViewPagerActivity.class);
        intent.putExtra("ViewerMagazineID", magazineID);
        String pageNumber = "0";
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", pageNumber);
        PlaybackState.articleOffset = 0;
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", list.get(position).getMenNameDisplay());
        intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", list.get(position).getGroupId());
        for (Article a : list) {
            ItemData itemData = new ItemData();
            itemData.setTopicID(a.getGroupId());
            itemData.setPageNumber(pageNumber);
            itemData.setMediaID(a.getMediaId());
            PlaybackState.articleList.add(itemData);
        }
        startActivity(intent);
    }

    @Override
    public void onClickImageSummary(String url, String summaryTitle) {
        // The offline check comes first, so no tracking event is sent and no screen opens without
        // a connection.
        if (NetworkUtil.isOffline()) {
            String msg = getResources().getString(R.string.msg_offline);
            DialogUtil.showAlert(getActivity(), "エラー", msg, null);
            return;
        }

        if (url == null || url.length() == 0) {
            String msg = getResources().getString(R.string.invalid_url);
            DialogUtil.showAlert(getActivity(), "エラー", msg, null);
        } else {
            // Debounce shared through ViewUtil.lastClickTime. A tap within 1000 ms of the last
            // recorded one is dropped, and only taps that pass update the time. After a recorded
            // tap, a tap 400 ms later is ignored and one 1200 ms later goes through.
            if (SystemClock.elapsedRealtime() - ViewUtil.lastClickTime < 1000) {
                return;
            }
            ViewUtil.lastClickTime = SystemClock.elapsedRealtime();

            // The tracking event carries the tapped summary title under the matome_title key.
            AnalyticsTracker.trackReproEvent("まとめBOXタップ", new HashMap<String, Object>() {
                {
                    put("matome_title", summaryTitle);
                }
            });

            if (url.startsWith("browser:")) {
                String newUrl = url.substring(8);  // get url truncate: browser:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                startActivity(intent);
            } else if (url.contains(".news-portal.example") || url.contains(AppConfig.host)) {
                Intent intent = new Intent(context, WebviewGroupDetailActivity.class);
                intent.putExtra("link_web_view", url);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClickMore(int cateId) {

    }

    /**
     * Builds the video URL list in the same order as the articles and adds "" where no movie id is
     * found. Each index therefore still matches its article, and the position sent to the player
     * points at the tapped one.
     */
    public void onClickImagecategory(List<Article> list, int position) {
        ArrayList<String> listUrl = new ArrayList<>();
        for (Article value : list) {
            String url = getUrlVideo(value);
            listUrl.add(url);
        }
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putStringArrayListExtra("intent_list_url", listUrl);
        intent.putExtra("intent_position", position);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the reload flag. On first creation savedInstanceState is null and isReload keeps
     * its default of true.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isReload = savedInstanceState.getBoolean(IS_RELOAD);
        }
    }

    /**
     * Sets up the shared ImageLoader before inflating, so it is ready when onViewCreated calls
     * loadImage. Cached bitmaps are capped at 480x800, the memory cache at 2 MiB (2,097,152 bytes)
     * and the disk cache at 50 MiB (52,428,800 bytes). Denying multiple sizes keeps one decoded
     * size per URL in memory.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.memoryCacheExtraOptions(480, 800);
        builder.diskCacheExtraOptions(480, 800, null);
        builder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        builder.diskCacheSize(50 * 1024 * 1024);
        builder.writeDebugLogs();
        builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        builder.imageDecoder(new BaseImageDecoder(true));
        // Loader threads run two steps below normal thread priority.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        builder.denyCacheImageMultipleSizesInMemory();
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
        return inflater.inflate(R.layout.fragment_category_top, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_RELOAD, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        addViews(view);
        addEvents();
        loadArticle();

        loadImage(AppConfig.wagatomoImageUrl, imgBtnGivingThumb);
        loadDataVideo();
        loadSummaryBox();
        loadAdLayout();
    }

    /**
     * When the ad feature is on, this sends two independent requests. The first fills only the
     * image slot and the second only the text slots, which is why each call passes null for the
     * other target. When the feature is off, both ad areas are set to GONE.
     */
    private void loadAdLayout() {
        if (AppConfig.featureEnabled) {
            cslAdImage.setVisibility(View.VISIBLE);
            cslAdText.setVisibility(View.VISIBLE);
            // The section id comes from AppConfig and differs between the two requests; pid is a
            // fresh random id from getPageId for each request.
            String url1 = "https://h.f1.impact-ad.jp/ad?handler_name=sdk_handler&format=jsonp_raw&section_id=" + AppConfig.planCodeBasic + "&pid=" + getPageId();
            loadAd(url1, imgAd, null);
            String url2 = "https://h.f1.impact-ad.jp/ad?handler_name=sdk_handler&format=jsonp_raw&section_id=" + AppConfig.planCodeStandard + "&pid=" + getPageId();
            loadAd(url2, null, textAd);
        } else {
            cslAdImage.setVisibility(View.GONE);
            cslAdText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the ad request on a new thread, because Android forbids network access on the main
     * thread. Response lines are joined without separators, unwrapped from the JSONP callback and
     * parsed as a JSON array for render. An empty body or any exception, including one thrown by
     * render, hides the area of whichever target is non-null. Every view change goes through
     * runOnUiThread on the host activity.
     */
    private void loadAd(String mURL, ImageView imageAd, TextView[] textAd) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer buffer = new StringBuffer("");
                try {
                    URL url = new URL(mURL);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    try {
                        urlConnection.setRequestMethod("GET");
                        urlConnection.connect();

                        BufferedReader br;

                        InputStream inputStream = urlConnection.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                        br = new BufferedReader(inputStreamReader);
                        try {
                            String line = "";
                            while ((line = br.readLine()) != null) {
                                buffer.append(line);
                            }
                        } finally {
                            // Closing the reader also closes the underlying stream, and the outer
                            // finally disconnects even when reading fails.
                            br.close();
                        }
                    } finally {
                        urlConnection.disconnect();
                    }

                    String body = buffer.toString();
                    if (body != null && !body.isEmpty()) {
                        // strip the JSONP callback wrapper
                        int wrapStart = body.indexOf("sdk_handler(");
                        int wrapEnd = body.lastIndexOf(")");
                        // Unwraps only when both markers are found in order. For a body
                        // sdk_handler([...]), the marker starts at 0 and is 12 characters long, so
                        // substring(12, index of the last ")") leaves [...]. A body without the
                        // wrapper is parsed unchanged.
                        if (wrapStart >= 0 && wrapEnd > wrapStart) {
                            body = body.substring(wrapStart + "sdk_handler(".length(), wrapEnd);
                        }
                        // A body that is not a JSON array throws JSONException here, and the catch
                        // below turns that into hiding the ad area.
                        JSONArray jsonArray = new JSONArray(body);
                        render(jsonArray, imageAd, textAd);
                    } else {
                        // Only the target given to this call is hidden: the image request hides
                        // the image container and the text request hides all three rows and their
                        // borders.
                        if (imageAd != null) {
                            ((CategoryActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageAd.setVisibility(View.GONE);
                                    cslAdImage.setVisibility(View.GONE);
                                }
                            });
                        }
                        if (textAd != null) {
                            ((CategoryActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    borderAd[0].setVisibility(View.GONE);
                                    layoutAd[0].setVisibility(View.GONE);
                                    borderAd[1].setVisibility(View.GONE);
                                    layoutAd[1].setVisibility(View.GONE);
                                    borderAd[2].setVisibility(View.GONE);
                                    layoutAd[2].setVisibility(View.GONE);}
                            });
                        }
                    }
                } catch (Exception e) {
                    String err = e.toString();
                    if (imageAd != null) {
                        ((CategoryActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageAd.setVisibility(View.GONE);
                                cslAdImage.setVisibility(View.GONE);
                            }
                        });
                    }
                    if (textAd != null) {
                        ((CategoryActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                borderAd[0].setVisibility(View.GONE);
                                layoutAd[0].setVisibility(View.GONE);
                                borderAd[1].setVisibility(View.GONE);
                                layoutAd[1].setVisibility(View.GONE);
                                borderAd[2].setVisibility(View.GONE);
                                layoutAd[2].setVisibility(View.GONE);}
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Runs on the ad thread and reads only the first array element. Type "image" stores the click
     * URL and downloads the picture with ImageGetTask. Type "text" fills up to three slots and
     * posts their display to the UI thread. Any other type hides the area of the non-null target,
     * while an empty type returns without changing visibility.
     */
    private void render(JSONArray jsonArray, ImageView imageAd, TextView[] textAd) {
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            String type = jsonObject.getString("type");
            if (type.isEmpty()) {
                return;
            }
            int i;
            if (type.equals("image")) {
                JSONArray creativeJsonArray = jsonObject.getJSONArray("creatives");
                JSONObject jsonData = creativeJsonArray.getJSONObject(0);
                clickImageUrl = jsonData.getString("image_click_url");
                String imageUrl = jsonData.getString("image_url");
                // The picture is fetched by a separate task, and the image container stays as it
                // is until that task finishes and hides it on failure.
                new ImageGetTask(imageAd).execute(imageUrl);
            } else if (type.equals("text")) {
                JSONArray jsonArrayText = jsonObject.getJSONArray("creatives");
                // All three slots are always written, so fewer creatives clear the rest. With two
                // creatives, slots 0 and 1 get a body and link and slot 2 gets "", so it is hidden
                // below; creatives after the third are ignored.
                for (i = 0; i < 3; i++) {
                    if (jsonArrayText.length() > i) {
                        JSONObject jsonText = jsonArrayText.getJSONObject(i);
                        textBody[i] = jsonText.getString("body");
                        clickTextUrl[i] = jsonText.getString("image_click_url");
                    } else {
                        textBody[i] = "";
                        clickTextUrl[i] = "";
                    }
                }
                ((CategoryActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each slot is either shown with its border and a click listener that
                        // opens its link externally, or hidden with its border when its body is
                        // empty.
                        if (!textBody[0].isEmpty()) {
                            borderAd[0].setVisibility(View.VISIBLE);
                            CategoryTopFragment.this.textAd[0].setText(textBody[0]);
                            layoutAd[0].setVisibility(View.VISIBLE);
                            layoutAd[0].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickTextUrl[0]));
                                    startActivity(intent);
                                }
                            });
                        } else {
                            borderAd[0].setVisibility(View.GONE);
                            layoutAd[0].setVisibility(View.GONE);
                        }
                        if (!textBody[1].isEmpty()) {
                            borderAd[1].setVisibility(View.VISIBLE);
                            CategoryTopFragment.this.textAd[1].setText(textBody[1]);
                            layoutAd[1].setVisibility(View.VISIBLE);
                            layoutAd[1].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickTextUrl[1]));
                                    startActivity(intent);
                                }
                            });
                        } else {
                            borderAd[1].setVisibility(View.GONE);
                            layoutAd[1].setVisibility(View.GONE);
                        }
                        if (!textBody[2].isEmpty()) {
                            borderAd[2].setVisibility(View.VISIBLE);
                            CategoryTopFragment.this.textAd[2].setText(textBody[2]);
                            layoutAd[2].setVisibility(View.VISIBLE);
                            layoutAd[2].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickTextUrl[2]));
                                    startActivity(intent);
                                }
                            });
                        } else {
                            borderAd[2].setVisibility(View.GONE);
                            layoutAd[2].setVisibility(View.GONE);
                        }
                    }
                });

            } else {
                // An unknown type hides whichever area this request serves, just as a failed fetch
                // does.
                if (imageAd != null) {
                    ((CategoryActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageAd.setVisibility(View.GONE);
                            cslAdImage.setVisibility(View.GONE);
                        }
                    });
                }
                if (textAd != null) {
                    ((CategoryActivity) context).runOnUiThread(new Runnable() {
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
     * Downloads one ad image off the main thread, shows it in the given view, and makes a tap open
     * clickImageUrl.
     */
    public class ImageGetTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;

        public ImageGetTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap b;
            try {
                URL url = new URL(params[0]);
                InputStream in = url.openStream();
                try {
                    b = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                b = null;
            }
            return b;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
            if (bitmap != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickImageUrl != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickImageUrl));
                            startActivity(intent);
                        }
                    }
                });
            } else {
                cslAdImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a 28-character id for ad requests. A random UUID's 32 hex digits, with dashes removed
     * and lowercased, are cut to the first 28.
     */
    private String getPageId() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        uuid = uuid.toLowerCase();
        uuid = uuid.substring(0, 28);
        return uuid;
    }

    /**
     * Only for the giving thumbnail URL, the cached copy is evicted from disk before display, so
     * that image is downloaded again on each call. If loading fails, the target view itself is
     * hidden.
     */
    private void loadImage(String url, ImageView imageMyoji) {
        if (url.equals(AppConfig.wagatomoImageUrl)) {
            // remove from cache with url
            DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
            // Also deletes any file the disk cache still maps to the URL after the removal call.
            File imageFile = ImageLoader.getInstance().getDiskCache().get(url);
            if (imageFile != null && imageFile.exists()) {
                imageFile.delete();
            }
        }

        ImageLoader.getInstance().displayImage(url, imageMyoji, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Works like loadImage but always evicts the cache and controls a container's visibility:
     * shown when a bitmap arrives, hidden on failure, on a null bitmap or on cancellation.
     */
    private void loadImageUrl(String url, ImageView imageMyoji, final ConstraintLayout csl) {
        // remove from cache with url
        DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
        File imageFile = ImageLoader.getInstance().getDiskCache().get(url);
        if (imageFile != null && imageFile.exists()) {
            imageFile.delete();
        }

        ImageLoader.getInstance().displayImage(url, imageMyoji, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                csl.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    csl.setVisibility(View.GONE);
                } else {
                    csl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                csl.setVisibility(View.GONE);
            }
        });
    }
}
