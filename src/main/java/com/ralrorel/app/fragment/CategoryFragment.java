/*
 * Shows a scrolling list of articles for one parent/child category pair, loads them through a
 * platform LoaderManager and adds older date windows on demand. The host activity provides the
 * loader manager, the alert helper and the pull-to-refresh listener. A shared query map is filled
 * by setParameterDefault for the first load and rewritten by getParameterLoadMore for each older
 * window; the loader reads that map when loadArticle restarts it. Results are appended to a list
 * shared with the adapter, then cleaned, sometimes sorted and padded with blank rows before the
 * adapter is refreshed. A failed load is retried once after one second, and item or image clicks
 * hand the list to the viewer or video screens.
 */
package com.ralrorel.app.fragment;

import com.ralrorel.app.dialog.AlertType;

import api.LoadError;

import app.loader.ArticleLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import app.ui.list.ArticleAdapter;
import app.ui.list.CategoryClickListener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import listener.CategoryRefreshListener;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.activity.CategoryActivity;
import com.ralrorel.app.activity.ListArticleDetailViewPagerActivity;
import com.ralrorel.app.activity.PlayVideoActivity;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.models.ItemData;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.ArticleGroupsList;
import com.ralrorel.app.data.pojo.CategoryLv1;
import com.ralrorel.app.data.pojo.CategoryLv2;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import date.DateUtil;

import com.ralrorel.app.activity.MyClipActivity.ArticleComparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * A simple {@link Fragment} subclass.
 */
public class CategoryFragment extends Fragment implements CategoryClickListener {
    /**
     * Bundle keys for the factory arguments and for the saved reload flag.
     */
    private static final String FRAGMENT_ID = "fragment_id";
    private static final String CATEGORY_ID_PARENT = "category_id_parent";
    private static final String CATEGORY_ID_CHILD = "category_id_child";
    private static final String IS_LOAD_MORE_MODE = "is_load_more_mode";
    private static final String IS_RELOAD = "is_reload";


    private RecyclerView recyclerView;
    /**
     * Same list instance the adapter renders. Each successful load appends to it, so load-more
     * results follow the rows already shown. It is cleared only in onViewCreated.
     */
    private List<Article> list = new ArrayList<>();

    private TextView txtNoDataFilter;
    private Context context;

    private ArticleAdapter categoryAdapter;
    private CategoryRefreshListener onRefreshLayoutListener;
    private SwipeRefreshLayout srlCategory;

    private LinearLayout llProgresWaiting;
    /**
     * Query sent by ArticleLoader. It is read when the loader is created, so it must be filled
     * before each loadArticle call.
     */
    private HashMap<String, String> parameter = new HashMap<>();
    private LoaderManager mLoaderManager;

    private String LOG_TAG = getClass().getSimpleName();

    /**
     * Passed to the loader as cacheDisabled. It is true on first creation and false after a
     * restore, because onSaveInstanceState always writes false.
     */
    private boolean isReload = true;
    /**
     * Set only for the single delayed retry after a failure, so onComplete and onError can tell a
     * retry from a first attempt.
     */
    private boolean isRetry = false;

    /**
     * Stores the ids in the arguments bundle, which the fragment reads back for its query, loader
     * id and plan checks.
     */
    public static CategoryFragment newInstance(int fragmentId, String categoryIdParent, String categoryIdChild) {
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle arg = new Bundle();
        arg.putInt(FRAGMENT_ID, fragmentId);
        arg.putString(CATEGORY_ID_PARENT, categoryIdParent);
        arg.putString(CATEGORY_ID_CHILD, categoryIdChild);
        categoryFragment.setArguments(arg);
        return categoryFragment;
    }

    /**
     * Same as the three-argument factory, but it also stores the load-more flag in the arguments.
     */
    public static CategoryFragment newInstance(int fragmentId, String categoryIdParent, String categoryIdChild, boolean isLoadMoreMode) {
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle arg = new Bundle();
        arg.putInt(FRAGMENT_ID, fragmentId);
        arg.putString(CATEGORY_ID_PARENT, categoryIdParent);
        arg.putString(CATEGORY_ID_CHILD, categoryIdChild);
        arg.putBoolean(IS_LOAD_MORE_MODE, isLoadMoreMode);
        categoryFragment.setArguments(arg);
        return categoryFragment;
    }

    public CategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Without saved state, isReload keeps its default of true, so the first load bypasses the
     * cache.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isReload = savedInstanceState.getBoolean(IS_RELOAD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    /**
     * The order matters. Views are found first because init needs recyclerView. The adapter exists
     * before loadArticle, whose callbacks use it. The query is built before the loader reads it.
     * Clearing the list drops rows kept by this instance from an earlier view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        addViews(view);
        list.clear();
        init();
        setParameterDefault();
        addEvents();

        isRetry = false;
        loadArticle(false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // NOTE: 画面回転時に再キャッシュ無効化を防ぐ
        outState.putBoolean(IS_RELOAD, false);
    }

    /**
     * Builds the first query. Child id 3101 sends only categoryid1. For a plan-enabled child with
     * a parsable api_datetime it sends a date_from/date_to window; otherwise it sends
     * date_month=latest.
     */
    private void setParameterDefault() {
        if (parameter.size() > 0) {
            parameter.clear();
        }
        parameter.put("mode", "c");
        parameter.put("datemask", "0");
        if (getArguments().getString(CATEGORY_ID_CHILD).equals("3101")) {
            parameter.put("categoryid1", getArguments() != null ? getArguments().getString(CATEGORY_ID_PARENT) : "");
        } else {
            parameter.put("categoryid1", getArguments() != null ? getArguments().getString(CATEGORY_ID_PARENT) : "");
            parameter.put("categoryid2", getArguments() != null ? getArguments().getString(CATEGORY_ID_CHILD) : "");
        }


        if (getArguments() != null && AppConfig.isPlanEnabled(getArguments().getString(CATEGORY_ID_CHILD), isUserPaid())) {
            Calendar calendarFrom = Calendar.getInstance();
            Calendar calendarTo = Calendar.getInstance();

            // An empty or malformed stored value makes parse throw, so apiDate stays null and the
            // query falls back to latest.
            String apiDateTime = PrefUtil.getString("api_datetime", "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            Date apiDate = null;
            try {
                apiDate = sdf.parse(apiDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (apiDate != null) {
                String categoryId2 = getArguments().getString(CATEGORY_ID_CHILD);
                // A period of zero falls back to the short period. Example: with period 7 the
                // window runs from the api date minus 7 days to the api date.
                int period = AppConfig.periodDays.get(categoryId2);
                if (period == 0) period = AppConfig.shortPeriodDays;

                calendarFrom.setTime(apiDate);
                calendarTo.setTime(apiDate);

                // Dates are formatted in Tokyo time, so near midnight the day sent can differ from
                // the device's local day.
                SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
                d.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

                calendarFrom.add(Calendar.DATE, -period);

                String dateTo = d.format(calendarTo.getTime());
                String dateFrom = d.format(calendarFrom.getTime());
                parameter.put("date_from", dateFrom);
                parameter.put("date_to", dateTo);
            } else {
                parameter.put("date_month", "latest");
            }
        } else {
            parameter.put("date_month", "latest");
        }
    }

    /**
     * A pull delegates to the host listener and stops the spinner at once; the fragment does not
     * reload by itself.
     */
    private void addEvents() {
        srlCategory.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshLayoutListener.onRefresh();
                CategoryFragment.this.srlCategory.setRefreshing(false);
            }
        });
    }

    /**
     * Wires the adapter to the shared list. The section label comes from yearPeriodFlags for
     * plan-enabled children that have an entry, else the short-period label. The adapter's
     * listener is set to this fragment so its clicks come back here.
     */
    @SuppressLint("WrongConstant")
    private void init() {
        categoryAdapter = new ArticleAdapter(list, context, false, isUserPaid());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        if (getArguments() != null && AppConfig.isPlanEnabled(getArguments().getString(CATEGORY_ID_CHILD), isUserPaid())) {
            String category2Id = getArguments().getString(CATEGORY_ID_CHILD);
            String sectionId = (String) AppConfig.yearPeriodFlags.get(category2Id);

            categoryAdapter.sectionId = sectionId != null ? sectionId : AppConfig.labelShortPeriod;
        } else {
            categoryAdapter.sectionId = AppConfig.labelShortPeriod;
        }

        categoryAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(categoryAdapter);
        categoryAdapter.listener = this;
    }

    /**
     * The progress panel stays visible until a load completes or its retry fails.
     */
    private void addViews(View view) {
        if (view != null) {
            recyclerView = view.findViewById(R.id.recycler_category);
            txtNoDataFilter = view.findViewById(R.id.txt_no_data_filter);
            srlCategory = view.findViewById(R.id.srlCategory);

            llProgresWaiting = view.findViewById(R.id.ll_progress_bar);
            llProgresWaiting.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The cast throws ClassCastException unless the host implements CategoryRefreshListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        onRefreshLayoutListener = (CategoryRefreshListener) context;
    }

    /**
     * Uses the fragment id as the loader id, so restarting replaces only this fragment's loader.
     * isLoadMore is inverted for ArticleLoader and decides whether a final failure hides the list.
     */
    private void loadArticle(final boolean isLoadMore) {
        int fragmentId = getArguments() != null ? getArguments().getInt(FRAGMENT_ID, 0) : 0;
        if (mLoaderManager == null) {
            mLoaderManager = ((CategoryActivity) context).getLoaderManager();
        }

        mLoaderManager.restartLoader(fragmentId, null, new ResultLoaderCallbacks<ArticleGroupsList>() {

            @Override
            public void onComplete(ArticleGroupsList data) {
                // A success that follows the one retry is reported as a recovered event.
                if (isRetry) {
                    isRetry = false;
                    AnalyticsTracker.trackRecordEventSuccess();
                }

                // Only the first level-1 category is used. Articles from each of its level-2
                // groups are appended in response order.
                if (data != null && data.getBody().getResponseInfo().getArticleListInfo() != null
                        && data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List() != null
                        && data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().size() > 0
                        && data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryLv2List() != null
                        && data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryLv2List().size() > 0) {
                    for (int i = 0; i < data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryLv2List().size(); i++) {
                        list.addAll(data.getBody().getResponseInfo().getArticleListInfo().getCategoryLv1List().get(0).getCategoryLv2List().get(i).getArticleList());
                    }

                    // 0件の場合は次の期間を読み込む。
                    if (categoryAdapter.footerEnabled && list.size() == 0) {
                        // The current mode is used for this request and then advanced, so the next
                        // empty result asks for the window after it. The return skips the progress
                        // and empty-state updates until a load yields rows.
                        int mode = categoryAdapter.mode;
                        getParameterLoadMore(mode);
                        categoryAdapter.mode = mode + 1;
                        return;
                    }

                    //Kiem tra khi api tra ve trong gia tri groupId va publishDateDisplay null
                    for (int i = list.size() - 1; i >= 0; i--) {
                        // The loop walks backward so that removing an entry does not shift indices
                        // still to be visited.
                        String groupId = list.get(i).getGroupId();
                        String publishDateDisplay = list.get(i).getPublishDateDisplay();
                        if (groupId.isEmpty() && publishDateDisplay == null) {
                            list.remove(i);
                        }
                    }

                    // categoryid2 is absent only for child 3101, so sorting happens only for that
                    // child under parent 3100 or 3200.
                    if (parameter.get("categoryid2") == null && (
                            parameter.get("categoryid1").equals("3100") ||
                                    parameter.get("categoryid1").equals("3200"))) {
                        Collections.sort(list, new ArticleComparator());
                    }

                    // pageSize件ごとに空の記事を挿入する
                    if (AppConfig.featureEnabled) {
                        // The index adds i to make up for the blanks already inserted. Example:
                        // pageSize 10 and 25 articles give totalPage 2, so blanks go in at index
                        // 10, then at 21, each after ten real rows.
                        int totalPage = list.size() / AppConfig.pageSize;
                        for (int i = 0; i < totalPage; i++) {
                            Article article = new Article();
                            article.setGroupId("");
                            list.add((AppConfig.pageSize * (i + 1)) + i, article);
                        }
                    }

                    llProgresWaiting.setVisibility(View.GONE);
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    llProgresWaiting.setVisibility(View.GONE);

                    // No usable data, so the footer is turned off and no further more-loading is
                    // offered.
                    categoryAdapter.footerEnabled = false;
                    categoryAdapter.notifyDataSetChanged();
                }

                // Shows the no-data text in place of the list whenever the shared list is empty
                // after this load.
                if (list.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    txtNoDataFilter.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    txtNoDataFilter.setVisibility(View.GONE);
                }
            }

            // The first failure logs an event and restarts the same load one second later on the
            // main thread, using the query map as it is then. A second failure gives up.
            @Override
            public void onError(Exception e) {
                if (!isRetry) {
                    AnalyticsTracker.trackRecordEventOccurred();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            isRetry = true;
                            loadArticle(isLoadMore);
                        }
                    }, 1000);
                } else {
                    isRetry = false;
                    AnalyticsTracker.trackRecordEventFail();

                    llProgresWaiting.setVisibility(View.GONE);
                    // On a load-more failure the rows already shown stay visible; only an initial
                    // load swaps to the no-data text.
                    if (!isLoadMore) {
                        recyclerView.setVisibility(View.GONE);
                        txtNoDataFilter.setVisibility(View.VISIBLE);
                    }

                    // LoadError supplies its own message for the alert; any other exception shows
                    // getMessage.
                    String errorMessage = (e instanceof LoadError) ?
                            ((LoadError) e).getErrorMessage() : e.getMessage();
                    ((CategoryActivity) context).helper.showSingleButtonAlert(AlertType.ERROR, errorMessage);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }

            // Builds the loader from the current query map. Cache use is governed by isReload.
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                ArticleLoader articleLoader = new ArticleLoader(context, parameter, !isLoadMore);
                articleLoader.cacheDisabled = isReload;
                return articleLoader;
            }
        });
    }

    /**
     * Replaces the shared playback list with one entry per article, in list order, so the viewer
     * can page through all of them. The clicked article's publish date is reformatted to yyyyMMdd
     * and passed as the magazine id.
     */
    @Override
    public void onClickItemcategory(List<Article> article, int position) {
        PlaybackState.articleList.clear();

        PlaybackState.currentCategoryId = article.get(position).getGroupId();

        String dateDisplay = DateUtil.convertFormat(article.get(position).getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");



        Intent intent = new Intent(context, ListArticleDetailViewPagerActivity.class);
        intent.putExtra("ViewerMediaID", article.get(position).getMediaId());
        intent.putExtra("ViewerMagazineID", dateDisplay);

        int page = 0;
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", "" + page);
        PlaybackState.articleOffset = 0;

        String name = article.get(position).getMenNameDisplay();
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", name);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", article.get(position).getGroupId());

        for (Article articleItem : article) {
            ItemData itemData = new ItemData();
            itemData.setTopicID(articleItem.getGroupId());
            itemData.setPageNumber("0");
            itemData.setMediaID(articleItem.getMediaId());
            PlaybackState.articleList.add(itemData);
        }

        startActivity(intent);
    }

    /**
     * Builds one movie id per article, using an empty string when none is found, so the clicked
     * position still points at the right entry in the URL list.
     */
    public void onClickImagecategory(List<Article> article, int position) {
        ArrayList<String> listUrl = new ArrayList<>();
        for (Article video : article
        ) {
            listUrl.add(getUrlVideo(video));
        }

        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putStringArrayListExtra("intent_list_url", listUrl);
        intent.putExtra("intent_position", position);
        startActivity(intent);
    }

    /**
     * The adapter passes the window number it wants loaded next.
     */
    @Override
    public void onClickMore(int mode) {
        getParameterLoadMore(mode);

    }

    /**
     * Builds the query for an older window and loads it. With period P and mode m, from is the api
     * date minus P(m+1) days and to is the api date minus Pm+1 days. Example: P=7 gives windows of
     * minus 14 to minus 8 for m=1 and minus 21 to minus 15 for m=2, just before the first window
     * of minus 7 to 0.
     */
    @SuppressLint("SimpleDateFormat")
    private void getParameterLoadMore(int mode) {
        // 仕様は、有料プランのトップから、閲覧可能期間分ずつ画面のmoreを使って過去分を遡る形で読込可能とする。

        int loadmorePeriod = AppConfig.shortPeriodDays;
        if (getArguments() != null && AppConfig.isPlanEnabled(getArguments().getString(CATEGORY_ID_CHILD), isUserPaid())) {
            String categoryId2 = getArguments().getString(CATEGORY_ID_CHILD);
            int period = AppConfig.periodDays.get(categoryId2);
            loadmorePeriod = period == 0 ? AppConfig.shortPeriodDays : period;
        }

        Calendar currentCalendar = Calendar.getInstance();
        Calendar currentCalendarWithPeriod = Calendar.getInstance();
        Calendar currentLoadingCalendar = Calendar.getInstance();

        String apiDateTime = PrefUtil.getString("api_datetime", "");

        Date apiDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        try {
            apiDate = sdf.parse(apiDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Without a parsable api date nothing is loaded, and the adapter's mode and footer stay as
        // they were.
        if (apiDate == null) return;

        currentCalendar.setTime(apiDate);
        currentCalendarWithPeriod.setTime(apiDate);

        SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
        d.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        // modeごとに閲覧可能期間分だけ遡る
        currentCalendar.add(Calendar.DATE, -((loadmorePeriod * 2 - 1) + ((mode - 1) * loadmorePeriod)) - 1);
        currentCalendarWithPeriod.add(Calendar.DATE, -(loadmorePeriod * mode) - 1);

        String dateFrom = d.format(currentCalendar.getTime());
        String dateTo = d.format(currentCalendarWithPeriod.getTime());


        // Sets the earliest date that may be requested: a fixed day for planCode2202, otherwise
        // one year before the api date. Once from reaches it, from is clamped to it and the footer
        // is turned off, so this is the last window.
        if (getArguments().getString(CATEGORY_ID_CHILD).equals(AppConfig.planCode2202)) {
            currentLoadingCalendar.set(2018, Calendar.OCTOBER, 3);
        } else {
            currentLoadingCalendar.setTime(apiDate);
            currentLoadingCalendar.add(Calendar.YEAR, -1);
        }

        if (currentCalendar.compareTo(currentLoadingCalendar) <= 0) {
            dateFrom = d.format(currentLoadingCalendar.getTime());
            categoryAdapter.footerEnabled = false;
        }

        // Fixed-width yyyyMMdd strings compare correctly as integers. If clamping moved from past
        // to, the range shrinks to the single day to.
        if (Integer.parseInt(dateFrom) > Integer.parseInt(dateTo)) {
            dateFrom = dateTo;
        }

        // Rebuilds the query from scratch, so date_month from the default query is not sent
        // alongside the explicit range.
        if (parameter.size() > 0) {
            parameter.clear();
        }
        if (getArguments().getString(CATEGORY_ID_CHILD).equals("3101")) {
            parameter.put("mode", "c");
            parameter.put("categoryid1", getArguments() != null ? getArguments().getString(CATEGORY_ID_PARENT) : "");
        } else {
            parameter.put("mode", "c");
            parameter.put("categoryid1", getArguments() != null ? getArguments().getString(CATEGORY_ID_PARENT) : "");
            parameter.put("categoryid2", getArguments() != null ? getArguments().getString(CATEGORY_ID_CHILD) : "");
        }

        parameter.put("date_from", dateFrom);
        parameter.put("date_to", dateTo);
        parameter.put("datemask", "0");

        // Loads in load-more mode; the results are appended to the rows already shown.
        loadArticle(true);
    }

    /**
     * Only PAID and PREVIEW_PAID count as paid; any other user type is treated as free.
     */
    private boolean isUserPaid() {
        UserObject mUser = PrefUtil.getUserObject();
        switch (mUser.getUserType()) {
            case PAID:
            case PREVIEW_PAID: {
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * With several images it returns the movie id of the first one flagged main. With exactly one
     * image it returns that image's movie id only if the image has at least one size entry.
     * Otherwise it returns an empty string.
     */
    private String getUrlVideo(Article article) {
        if (article.getImageList().size() > 0) {
            if (article.getImageList().size() > 1) {
                for (Article.Image image : article.getImageList()) {
                    if (image.getMainImageFlag().equals("1")) {
                        return image.getMovieId();
                    }
                }
            } else {
                if (article.getImageList().get(0).getImageSizeList().size() > 0) {
                    return article.getImageList().get(0).getMovieId();
                }
            }

            return "";
        }
        return "";
    }

    /**
     * The adapter exists only after onViewCreated; refreshing here redraws the rows when the
     * fragment comes back into view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (categoryAdapter != null)
            categoryAdapter.notifyDataSetChanged();
    }
}
