/*
 * Shows a region-based article list for paid users. On resume it fetches the user's selected
 * region, then either shows a prompt to pick one or builds the adapter and loads the latest
 * articles for that region. Each response's articles are appended to one list that the adapter
 * displays. The adapter's footer flag and mode drive paging into older 30-day windows through
 * getParameterLoadMore and loadData. All requests go through the host activity's LoaderManager,
 * using the parameter map that setParameterDefault rebuilds before each one, and taps open either
 * a video player or an article pager seeded through the static PlaybackState.
 */
package com.ralrorel.app.fragment;

import app.ui.list.ArticleAdapter;
import app.ui.list.CategoryClickListener;

import api.LoadError;

import app.db.ActivityHelper;

import app.loader.ArticleLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.ralrorel.app.dialog.AlertType;

import com.ralrorel.app.activity.MyClipActivity.ArticleComparator;

import listener.CategoryRefreshListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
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
import com.ralrorel.app.activity.SelectRegionalActivity;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.models.ItemData;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.ArticleGroupsList;
import com.ralrorel.app.data.pojo.Men;
import com.ralrorel.app.data.pojo.OyaMen;
import com.ralrorel.app.data.pojo.Regional;
import com.ralrorel.app.util.PrefUtil;

import date.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CategoryPersonalizedFragment extends Fragment implements CategoryClickListener {
    /**
     * Request code used when opening SelectRegionalActivity; onActivityResult does not compare
     * against it and reloads for any result.
     */
    public static final int REQUEST_CODE = 233;
    private static final String IS_LOAD_MORE_MODE = "is_load_more_mode";
    private static final String FRAGMENT_ID = "fragment_id";
    private static final String IS_RELOAD = "is_reload";
    private LoaderManager loaderManager;
    /**
     * Passed to the loader as cacheDisabled: true on a fresh fragment, false once restored from
     * saved state.
     */
    private boolean isReload = true;
    private ArticleAdapter categoryAdapter;
    private RecyclerView rvCategoryPersonalized;
    private LinearLayout llProgresWaiting;
    private SwipeRefreshLayout srlCategory;
    private CategoryRefreshListener onRefreshLayoutListener;
    private Button btnSetRegional;
    private NestedScrollView nsvSetRegional;
    private TextView txtNoData;
    private String menMame;
    private Context context;
    /**
     * Query sent by ArticleLoader, reused across requests; setParameterDefault clears and refills
     * it before each new query.
     */
    private HashMap<String, String> parameter = new HashMap<>();
    /**
     * Accumulates articles across loads and is the list handed to the adapter in init, so changes
     * here are shown after notifyDataSetChanged.
     */
    private List<Article> list = new ArrayList<>();
    private String LOG_TAG = CategoryPersonalizedFragment.class.getSimpleName();
    /**
     * Last seen region display name from preferences; null until the first onResume by a paid
     * user, which triggers the first region fetch.
     */
    private String regionName;


    /**
     * Stores only the fragment id in the arguments.
     */
    public static CategoryPersonalizedFragment newInstance(int fragmentId) {
        CategoryPersonalizedFragment categoryFragment = new CategoryPersonalizedFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(FRAGMENT_ID, fragmentId);
        categoryFragment.setArguments(arguments);
        return categoryFragment;
    }

    /**
     * Builds a CategoryFragment carrying both the id and the load-more flag.
     */
    public static CategoryFragment newInstance(int fragmentId, boolean isLoadMoreMode) {
        CategoryFragment categoryFragment = new CategoryFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(FRAGMENT_ID, fragmentId);
        arguments.putBoolean(IS_LOAD_MORE_MODE, isLoadMoreMode);
        categoryFragment.setArguments(arguments);
        return categoryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        assiginView(view);
        assiginEvents();
        // onSaveInstanceState always writes false, so a recreated fragment lets the loader use its
        // cache.
        if (savedInstanceState != null) {
            isReload = savedInstanceState.getBoolean(IS_RELOAD);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_RELOAD, false);
    }

    private void assiginEvents() {
        srlCategory.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The host activity does the actual refresh; the spinner is stopped at once
                // instead of waiting for data.
                onRefreshLayoutListener.onRefresh();
                srlCategory.setRefreshing(false);
            }
        });

        btnSetRegional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, SelectRegionalActivity.class), REQUEST_CODE);
            }
        });
    }

    private void assiginView(View view) {
        if (view != null) {
            srlCategory = view.findViewById(R.id.srlCategory);
            btnSetRegional = view.findViewById(R.id.btnSetRegional);
            nsvSetRegional = view.findViewById(R.id.nsvSetRegional);
            rvCategoryPersonalized = view.findViewById(R.id.rvCategory);
            txtNoData = view.findViewById(R.id.txtNoData);
            llProgresWaiting = view.findViewById(R.id.llProgress);
            // The progress view starts visible and is hidden only by a load result, an error, or
            // the region prompt.
            llProgresWaiting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement CategoryRefreshListener, otherwise this cast throws
        // ClassCastException on attach.
        onRefreshLayoutListener = (CategoryRefreshListener) context;
    }

    @SuppressLint("WrongConstant")
    private void init() {
        // Each call makes a new adapter over the same list; getRegional calls this on every
        // successful region lookup.
        categoryAdapter = new ArticleAdapter(list, context, false, isUserPaid());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        rvCategoryPersonalized.setLayoutManager(layoutManager);
        categoryAdapter.notifyDataSetChanged();
        rvCategoryPersonalized.setAdapter(categoryAdapter);
        // Clicks on items, images and the "more" footer come back to this fragment through the
        // listener.
        categoryAdapter.listener = this;
    }

    private boolean isUserPaid() {
        boolean isPaid = false;
        UserObject user = PrefUtil.getUserObject();
        // Only the PAID and PREVIEW_PAID user types count as paid; every other type returns false.
        switch (user.getUserType()) {
            case PAID:
            case PREVIEW_PAID:
                isPaid = true;
                break;
            default:
                break;
        }
        return isPaid;
    }

    private void loadData(final boolean isLoadMore) {
        if (loaderManager == null) {
            // Assumes the context is an Activity, since its framework LoaderManager is used.
            Activity activity = (Activity) context;
            loaderManager = activity.getLoaderManager();
        }
        // Loader id 11 is reused for every article request, so restartLoader replaces the previous
        // article load, while the region lookup uses its own id.
        int id = 11;
        loaderManager.restartLoader(id, null, new ResultLoaderCallbacks() {
            public void onComplete(final ArticleGroupsList body) {
                if (body != null && body.getBody().getResponseInfo().getArticleListInfo() != null
                        && body.getBody().getResponseInfo().getArticleListInfo().getOyaMenList() != null
                        && body.getBody().getResponseInfo().getArticleListInfo().getOyaMenList().size() > 0
                        && body.getBody().getResponseInfo().getArticleListInfo().getOyaMenList().get(0).getMen() != null) {
                    for (Men men : body.getBody().getResponseInfo().getArticleListInfo().getOyaMenList().get(0).getMen()) {
                        // Results are appended, not replaced, so a load-more adds to what is
                        // already shown.
                        list.addAll(men.getArticleList());
                    }
                    // While the footer is on and nothing has arrived yet, this asks for the next
                    // older window with the current mode and advances the mode, skipping the view
                    // updates below so the progress view stays up until data or an error arrives.
                    if (categoryAdapter.footerEnabled && list.size() == 0) {
                        int newMode = categoryAdapter.mode;
                        getParameterLoadMore(newMode);
                        categoryAdapter.mode = newMode + 1;
                        return;
                    }
                    int size = list.size();
                    // Walking backwards keeps removals from shifting indices not yet visited; an
                    // item is dropped only when its group id is empty and its display date is
                    // null.
                    for (int i = size - 1; i >= 0; i--) {
                        String groupId = list.get(i).getGroupId();
                        String publishDateDisplay = list.get(i).getPublishDateDisplay();
                        if (groupId.isEmpty() && publishDateDisplay == null) {
                            list.remove(i);
                        }
                    }
                    // The whole accumulated list is re-sorted, so items from older windows are
                    // merged into order with earlier ones.
                    Collections.sort(list, new ArticleComparator());
                    if (AppConfig.featureEnabled) {
                        // insert an empty placeholder article after every pageSize items
                        int total = list.size() / AppConfig.pageSize;
                        for (int i = 0; i < total; i++) {
                            Article article = new Article();
                            article.setGroupId("");
                            // The index counts placeholders already inserted: with pageSize 10 and
                            // 25 items, total is 2, so placeholders go at index 10 and then 21,
                            // each after ten original items.
                            list.add((AppConfig.pageSize * (i + 1)) + i, article);
                        }
                    }
                    llProgresWaiting.setVisibility(View.GONE);
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    llProgresWaiting.setVisibility(View.GONE);
                    // An empty or malformed response turns the footer off, which stops further
                    // paging.
                    categoryAdapter.footerEnabled = false;
                    categoryAdapter.notifyDataSetChanged();
                }
                // Checked after both branches, so an empty list after any load shows the no-data
                // text instead of the list.
                if (list.size() == 0) {
                    rvCategoryPersonalized.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.VISIBLE);
                } else {
                    txtNoData.setVisibility(View.GONE);
                    rvCategoryPersonalized.setVisibility(View.VISIBLE);
                }
            }

            public ResultLoader onCreate(int id, Bundle args) {
                // Only the first load asks for the latest month; load-more requests rely on the
                // date_from and date_to set by getParameterLoadMore.
                if (!isLoadMore)
                    parameter.put("date_month", "latest");
                ArticleLoader loader = new ArticleLoader(context, parameter, !isLoadMore);
                loader.cacheDisabled = isReload;
                return loader;
            }

            public void onReset(ResultLoader loader) {
            }

            @Override
            public void onComplete(Object result) {
                onComplete((ArticleGroupsList) result);
            }

            public void onError(Exception error) {
                llProgresWaiting.setVisibility(View.GONE);
                // A failed load-more keeps the list that is already shown; only a failed first
                // load switches to the no-data text.
                if (!isLoadMore) {
                    rvCategoryPersonalized.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.VISIBLE);
                }
                // Assumes the host is a CategoryActivity, which supplies the alert helper.
                ActivityHelper helper = ((CategoryActivity) context).helper;
                // LoadError carries its own message; any other exception falls back to getMessage.
                String message = error instanceof LoadError ? ((LoadError) error).getErrorMessage() : error.getMessage();
                helper.showSingleButtonAlert(AlertType.ERROR, message);
            }
        });
    }

    private void setParameterDefault() {
        // Clearing first removes keys such as date_month or date_from left from the previous
        // request.
        if (parameter.size() > 0)
            parameter.clear();
        parameter.put("mode", "r");
        parameter.put("menname", menMame);
        parameter.put("datemask", "0");
    }

    /**
     * Builds one URL per article in data order, so position indexes the same item in the player's
     * list.
     */
    public void onClickImagecategory(List<Article> data, int position) {
        ArrayList<String> listUrl = new ArrayList<>();
        for (Article i : data) {
            listUrl.add(getUrlVideo(i));
        }
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putStringArrayListExtra("intent_list_url", listUrl);
        intent.putExtra("intent_position", position);
        startActivity(intent);
    }

    /**
     * With several images, takes the movie id of the first image whose main flag is "1"; with a
     * single image, takes its movie id only if it has image sizes; otherwise returns an empty
     * string.
     */
    private String getUrlVideo(Article article) {
        String urlString = "";
        if (article.getImageList().size() > 0) {
            if (article.getImageList().size() > 1) {
                for (Article.Image image : article.getImageList()) {
                    if (image.getMainImageFlag().equals("1")) {
                        urlString = image.getMovieId();
                        break;
                    }
                }
            } else {
                if (article.getImageList().get(0).getImageSizeList().size() > 0)
                    urlString = article.getImageList().get(0).getMovieId();
            }
        }
        return urlString;
    }

    @Override
    public void onClickItemcategory(List<Article> data, int position) {
        // PlaybackState is static, shared state read by the pager, so it is reset and refilled
        // here before the activity starts.
        PlaybackState.articleList.clear();
        PlaybackState.currentCategoryId = data.get(position).getGroupId();

        String magazineId = DateUtil.convertFormat(data.get(position).getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
        Intent intent = new Intent(context, ListArticleDetailViewPagerActivity.class);
        intent.putExtra("ViewerMediaID", data.get(position).getMediaId());
        intent.putExtra("ViewerMagazineID", magazineId);
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", "0");
        PlaybackState.articleOffset = 0;
        intent.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", data.get(position).getMenNameDisplay());
        intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", data.get(position).getGroupId());
        // Every article in data is added, not only the tapped one, so the pager can page through
        // the whole list starting at the tapped group id.
        for (Article item : data) {
            ItemData itemData = new ItemData();
            itemData.setTopicID(item.getGroupId());
            itemData.setPageNumber("0");
            itemData.setMediaID(item.getMediaId());
            PlaybackState.articleList.add(itemData);
        }
        startActivity(intent);
    }

    private void getRegional() {
        if (loaderManager == null) {
            Activity activity = (Activity) context;
            loaderManager = activity.getLoaderManager();
        }

        // Separate loader id for the region lookup, so it does not replace the article loader.
        int id = 1279;
        loaderManager.restartLoader(id, null, new ResultLoaderCallbacks() {
            @SuppressLint("WrongConstant")
            public void onComplete(Regional body) {
                // A missing body, an empty selection or the value "unset" means no region has been
                // chosen, so the set-region prompt is shown instead of the list.
                if (body == null || TextUtils.isEmpty(body.getBody().getResponseInfo().userSelected) ||
                        body.getBody().getResponseInfo().userSelected.equals("unset")) {
                    llProgresWaiting.setVisibility(View.GONE);
                    nsvSetRegional.setVisibility(View.VISIBLE);
                } else {
                    // The adapter is built before loading so the load callback has an adapter to
                    // notify.
                    init();
                    menMame = body.getBody().getResponseInfo().userSelected;
                    setParameterDefault();
                    nsvSetRegional.setVisibility(View.GONE);
                    loadData(false);
                }
            }

            public ResultLoader onCreate(int id, Bundle args) {
                return new ArticleLoader(context, ApiInfo.REGIONAL_GET_LIST);
            }

            public void onReset(ResultLoader loader) {
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onComplete(Object result) {
                onComplete((Regional) result);
            }

            // Unlike the article error path, this leaves the progress view and prompt as they are
            // and only shows the alert.
            public void onError(Exception error) {
                String errorMessage = error instanceof LoadError ? ((LoadError) error).getErrorMessage() : error.getMessage();
                ((CategoryActivity) context).helper.showSingleButtonAlert(AlertType.ERROR, errorMessage);
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private void getParameterLoadMore(int mode) {
        // Window length in days for each load-more page.
        int nMaxLoadData = 30;

        // Reference date is the server time stored in preferences; if it is missing or cannot be
        // parsed, the method returns without making any request.
        String apiDatetime = PrefUtil.getString("api_datetime", "");

        Calendar getcalendar = Calendar.getInstance();
        Date today = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            today = simpleDateFormat.parse(apiDatetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (today == null)
            return;

        getcalendar.setTime(today);
        Calendar calendarDateFrom = Calendar.getInstance();
        calendarDateFrom.setTime(today);
        Calendar calendarLast1Year = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        // Start offset: with mode 1 this is -(0 + 59) - 1 = -60 days; with mode 2 it is -(30 + 59)
        // - 1 = -90 days.
        getcalendar.add(Calendar.DAY_OF_MONTH, -(((mode - 1) * nMaxLoadData) + (2 * nMaxLoadData - 1)) - 1);
        // End offset: mode 1 gives -31 days and mode 2 gives -61, so each mode covers a 30-day
        // window ending just before the previous one.
        calendarDateFrom.add(Calendar.DAY_OF_MONTH, -(mode * nMaxLoadData) - 1);
        String dateFrom = df.format(getcalendar.getTime());
        String dateTo = df.format(calendarDateFrom.getTime());

        calendarLast1Year.setTime(today);
        calendarLast1Year.add(Calendar.YEAR, -1);
        // Paging stops at one year back: the start is clamped to that date and the footer is
        // turned off so no further "more" is offered.
        if (getcalendar.compareTo(calendarLast1Year) <= 0) {
            dateFrom = df.format(calendarLast1Year.getTime());
            categoryAdapter.footerEnabled = false;
        }
        // yyyyMMdd strings compare correctly as integers; if clamping put the start after the end,
        // the window shrinks to the single end day.
        if (Integer.parseInt(dateFrom) > Integer.parseInt(dateTo))
            dateFrom = dateTo;
        setParameterDefault();
        parameter.put("date_from", dateFrom);
        parameter.put("date_to", dateTo);
        loadData(true);
    }

    @Override
    public void onClickMore(int mode) {
        getParameterLoadMore(mode);
    }

    /**
     * Free users get no region fetch or load, so the list stays empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (categoryAdapter != null)
            categoryAdapter.notifyDataSetChanged();
        if (!isUserPaid())
            return;
        String currentName = PrefUtil.getString("pre_save_men_name_display_use_select", context.getString(R.string.select_region));
        if (regionName == null) {
            regionName = currentName;
            getRegional();
        } else if (!regionName.equals(currentName)) {
            regionName = currentName;
            list.clear();
            categoryAdapter = null;
            getRegional();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity result clears the list and looks the region up again for paid
        // users.
        if (!isUserPaid())
            return;
        list.clear();
        getRegional();
    }
}
