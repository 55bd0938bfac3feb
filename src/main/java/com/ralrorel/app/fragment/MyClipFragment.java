/*
 * Shows one tab of clipped articles in a list and lets the user page through them, check them for
 * deletion and toggle their star. doCallApiClipList restarts a per-tab loader whose result is
 * appended to mViewArticleList. That same list instance is shared with the ArticleListAdapter, the
 * host MyClipActivity and PlaybackState. setupListView and updateUI build the adapter, a scroll
 * listener that requests the next page, and a swipe-to-refresh handler. A star tap stores the
 * group id, star value and row in fields and then runs startDownloadRequestToken,
 * RequestTokenListener, checkStar, with doAutoLogin on session errors. Each failure along that
 * chain toggles the star back at the stored row.
 */
package com.ralrorel.app.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.download.LoginRequest;

import token.TokenResponse;

import app.ui.list.ArticleListAdapter;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ClipListLoader;
import app.loader.LoginStarLoader;
import app.loader.ResultLoaderCallbacks;
import app.loader.ResultLoader;

import listener.CheckedCountListener;
import listener.ItemClickedListener;
import listener.StarUpdateListener;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.activity.LoginActivity;
import com.ralrorel.app.activity.MyClipActivity;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.data.pojo.Clip;
import com.ralrorel.app.data.pojo.Star;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.ServerInfoUtils;

import date.DateUtil;

import com.ralrorel.app.AppConfig;

import api.LoadError;

import app.model.ApiResponse;
import app.model.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.TaskQueue;
import app.ui.DownloadListener;

/**
 * Every path casts getActivity() to MyClipActivity, so the fragment works only inside that
 * activity. ButtonClickListener delivers alert button results to onButtonClick.
 */
public class MyClipFragment extends ListFragment implements ButtonClickListener {

    protected String LOG_TAG = this.getClass().getSimpleName();
    private Context mContext;
    private LoaderManager mLoaderManager;
    /**
     * Category sent with every clip-list request; it is also passed to hideCategoryTab when a
     * delete leaves this tab empty.
     */
    private String mCategoryId;
    private String mMediaId;
    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_MEDIA_ID = "media_id";
    private static final String TAB_INDEX_CLIP = "tab_index_clip";
    private static final String ARG_SORT_TYPE = "sort_type";
    private static final String ARG_FILTER_TYPE = "filter_type";
    private static final int SORT_TYPE_ALL = 0;
    private static final int SORT_TYPE_ONLY_STAR = 1;
    private static final int FILTER_TYPE_ALL = 0;
    private static final int FILTER_TYPE_BEFORE_1_WEEK = 1;
    private static final int FILTER_TYPE_BEFORE_1_MONTH = 2;
    private static final int FILTER_TYPE_BEFORE_3_MONTHS = 3;
    private static final int FILTER_TYPE_BEFORE_6_MONTHS = 4;
    private static final int FILTER_TYPE_BEFORE_1_YEAR = 5;
    /**
     * Set from the tab index in onCreate, so each tab fragment restarts only its own list loader;
     * for example, tab 2 uses loader id 2.
     */
    private int LOADER_ID_CLIP;
    /**
     * onCreate adds the tab index to 999, so tab 2 gets 1001, giving each tab a star loader id
     * separate from the small list-loader ids.
     */
    private int LOADER_UPDATE_STAR = 999;
    /**
     * Compared with the activity's selected tab, so only the selected tab pushes its list and
     * paging into the activity or shows the error popup.
     */
    private int mTabIndexClip;

    private Clip mClip;
    private String mToken;
    private Clip.Body.ResponseInfo.PageInfo mPageInfo;

    /**
     * Layout mode read from the activity; values 0 and 1 allow swipe-to-refresh and any other
     * value disables it. oldTypeView records the mode the current adapter was built with, and
     * updateUI rebuilds the adapter when the two differ.
     */
    private int typeView = 0;
    private int oldTypeView = -1;
    /**
     * The one list instance backing the adapter; each response is appended, so pages accumulate
     * until clearData empties it.
     */
    private ArrayList<Article> mViewArticleList = new ArrayList<>();

    /**
     * Three states: null means no result has arrived since the last request was issued, false
     * means the last request succeeded, true means it failed. onActivityCreated and updateUI
     * branch on this.
     */
    private Boolean isApiNG;

    private ArrayList<Article> mTotalArticleList;

    private View progressBar;
    /**
     * Set when the loader is created, so a recreated view restores visibility instead of
     * requesting page 1 again.
     */
    private boolean calledAPI;

    /**
     * Last load error, read later by showErrorPopup.
     */
    private Exception mException;
    private ActivityHelper mHelper;

    SwipeRefreshLayout swipeContainer;

    /**
     * group_id, star and position are captured at a star tap and read later by checkStar and every
     * rollback runnable, because the token and login steps finish asynchronously. A new tap
     * overwrites them.
     */
    private String group_id;
    private int star;

    /**
     * Allows at most one auto-login retry per session-error chain. A second session error right
     * after the retry logs the user out instead.
     */
    private boolean isAutoLoginAfterApiExecuted = false;

    private int position;

    private TextView tvEmpty;


    /**
     * Factory that stores the category and tab index as arguments, so they survive fragment
     * recreation and are read back in onCreate.
     */
    public static MyClipFragment newInstance(String categoryId, int tabIndexClip) {
        MyClipFragment fragment = new MyClipFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY_ID, categoryId);
        bundle.putInt(TAB_INDEX_CLIP, tabIndexClip);
        fragment.setArguments(bundle);
        return fragment;
    }

    public MyClipFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCategoryId = getArguments().getString(ARG_CATEGORY_ID);
            mTabIndexClip = getArguments().getInt(TAB_INDEX_CLIP);
            // The tab index doubles as the list loader id.
            LOADER_ID_CLIP = getArguments().getInt(TAB_INDEX_CLIP);
            LOADER_UPDATE_STAR = LOADER_UPDATE_STAR + LOADER_ID_CLIP;

            // The context is only taken here when arguments exist; setVariables can also supply
            // it.
            mContext = getActivity();
        }
    }




    /**
     * Page number echoed by the last response, starting at 1. The scroll listener stops requesting
     * more once it reaches mMaxPage.
     */
    private int mPage = 1;
    private int mMaxPage;
    private static final int ARTICLE_DELETED_API_GROUP_STATUS_CODE = 9;
    private static final String PAGE = "page";
    /**
     * Only inflates and looks up views; the list itself is populated in onActivityCreated once the
     * host activity is available.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        swipeContainer = view.findViewById(R.id.swipe_container);
        tvEmpty = view.findViewById(R.id.tv_my_clip_empty);

        // Uses the activity's framework LoaderManager, so tab loaders are kept apart only by their
        // ids.
        mLoaderManager = getActivity().getLoaderManager();

        return view;
    }

    /**
     * Lets the host inject the context and loader manager, overriding those captured in onCreate
     * and onCreateView.
     */
    public void setVariables(Context context, LoaderManager loaderManager) {
        mContext = context;
        mLoaderManager = loaderManager;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity's helper shows and dismisses progress and alerts for every request made
        // here.
        mHelper = ((MyClipActivity) getActivity()).helper;

        typeView = ((MyClipActivity) getActivity()).getListType();
        setupListView();


        // First creation issues the page request. The progress indicator is posted to a Handler so
        // it runs after the current lifecycle callback, and only when this tab is the one the user
        // sees.
        if(!calledAPI) {
            if(getUserVisibleHint()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mHelper.showProgress();
                    }
                });
            }

            // Marks the request as in flight so updateUI can tell a pending load from a finished
            // one.
            isApiNG = null;
            String keyword = ((MyClipActivity) getActivity()).getKeywords();
            doCallApiClipList(String.valueOf(mPage), mCategoryId, keyword,false, false);
        } else if (isApiNG != null) {
            if (tvEmpty != null) {
                if (mViewArticleList == null || mViewArticleList.size() == 0) {
                    getListView().setVisibility(View.GONE);
                    setTvEmptyText();
                    tvEmpty.setVisibility(View.VISIBLE);
                }else{
                    getListView().setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Uses myclip_empty only when filter and sort are both "all" and there is no keyword (null or
     * ""). Any active filter, sort or search gets no_data_mes instead.
     */
    private void setTvEmptyText() {
        if (((MyClipActivity) getActivity()).getFilterType() == FILTER_TYPE_ALL
                && ((MyClipActivity) getActivity()).getSortType() == SORT_TYPE_ALL
                && (((MyClipActivity) getActivity()).getKeywords() == null
                    || (((MyClipActivity) getActivity()).getKeywords() != null
                            && (((MyClipActivity) getActivity()).getKeywords().equals(""))))) {
            tvEmpty.setText(R.string.myclip_empty);
        } else {
            tvEmpty.setText(R.string.no_data_mes);
        }
    }


    /**
     * Empties the shared list in place, so the adapter, activity and PlaybackState all see the
     * cleared list.
     */
    public void clearData() {
        mViewArticleList.clear();
    }

    /**
     * Restarting the tab's loader replaces any request still running for this tab. When
     * isClipDelete is true and the result is empty, the category tab is hidden instead of showing
     * the empty text.
     */
    public void doCallApiClipList(String page, final String categoryId, String keyword, final boolean isSearch, final boolean isClipDelete) {
        final Bundle bundle = new Bundle();
        // The keyword is URL-encoded before it goes into the bundle, so the loader receives it
        // already encoded.
        keyword = MyClipActivity.urlEncode(keyword, "UTF-8");
        bundle.putString("keyword", keyword);
        // Falls back to the activity's loader manager if neither onCreateView nor setVariables has
        // set it yet.
        if (mLoaderManager == null) {
            mLoaderManager = getActivity().getLoaderManager();
        }
        mLoaderManager.restartLoader(LOADER_ID_CLIP, bundle, new ResultLoaderCallbacks<Clip>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                String keyword = args.getString("keyword");
                // The keyword is read first, because the bundle is cleared before the loader is
                // built.
                args.clear();
                String startIndex;
                String endIndex;
                // PlaybackState uses -1 for an unset bound, which is sent as "0"; for example,
                // startIndex 5 and endIndex -1 become "5" and "0".
                if (PlaybackState.startIndex != -1) {
                    startIndex = String.valueOf(PlaybackState.startIndex);
                } else {
                    startIndex = "0";
                }

                if (PlaybackState.endIndex != -1) {
                    endIndex = String.valueOf(PlaybackState.endIndex);
                } else {
                    endIndex = "0";
                }


                // Set as the loader is created rather than when it completes, so a view recreated
                // mid-request does not start a second first-page load.
                calledAPI = true;
                return new ClipListLoader(mContext, categoryId, page, keyword, startIndex, endIndex, true);
            }

            @Override
            public void onComplete(Clip data) {
                if (mHelper != null) mHelper.dismissProgress();
                isApiNG = false;
                mClip = data;
                mToken = mClip.getToken();
                mPageInfo = mClip.getPageInfo();
                // Page and max page come from the response, not from the requested page;
                // requesting page 3 moves mPage to whatever the server reports.
                mPage = mClip.getPageInfo().getPage();
                mMaxPage = mClip.getPageInfo().getMaxPage();


                // Appends rather than replaces, which is what makes infinite scroll accumulate
                // pages.
                mViewArticleList.addAll(mClip.getArticleList());

                // Only the selected tab mirrors its list and paging into the activity, so
                // background tabs finishing later do not overwrite it.
                if (((MyClipActivity)getActivity()) != null && ((MyClipActivity) getActivity()).getSelectedTab() == (mTabIndexClip)) {
                    ((MyClipActivity) getActivity()).setArticleList(mViewArticleList);
                    ((MyClipActivity) getActivity()).setCurrentPage(mPage);
                    ((MyClipActivity) getActivity()).setMaxPage(mMaxPage);
                }

                // The empty-text toggling runs only while the fragment is visible.
                if(isVisible()) {
                    if (tvEmpty != null) {
                        if (mViewArticleList == null || mViewArticleList.size() == 0) {
                            if (isClipDelete) {
                                ((MyClipActivity) getActivity()).hideCategoryTab(categoryId);
                            } else {
                                getListView().setVisibility(View.GONE);
                                setTvEmptyText();
                                tvEmpty.setVisibility(View.VISIBLE);
                            }

                        } else {
                            getListView().setVisibility(View.VISIBLE);
                            tvEmpty.setVisibility(View.GONE);
                        }
                    }
                }

                // Creates the adapter on the first result. On later results it notifies the
                // existing adapter, which also removes the loading footer.
                setupListView();
            }

            @Override
            public void onError(Exception error) {
                if (mHelper != null) mHelper.dismissProgress();
                isApiNG = true;
                mException = error;

                if (((MyClipActivity)getActivity()) != null && ((MyClipActivity) getActivity()).getSelectedTab() == (mTabIndexClip)) {
                    showErrorPopup();
                }
                if(isVisible()) {
                    if (tvEmpty != null) {
                        if (mViewArticleList == null || mViewArticleList.size() == 0) {
                            getListView().setVisibility(View.GONE);
                            setTvEmptyText();
                            tvEmpty.setVisibility(View.VISIBLE);
                        } else {
                            getListView().setVisibility(View.VISIBLE);
                            tvEmpty.setVisibility(View.GONE);
                        }
                    }
                }


                // Removes the paging footer and refreshes the list even on failure, so a later
                // scroll can request the page again.
                notifyDataSetChanged();
            }

            @Override
            public void onReset(ResultLoader<Clip> loader) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Returns while detached. On the first call it builds the adapter over mViewArticleList; on
     * later calls it only notifies the adapter. The scroll and refresh listeners are replaced on
     * every call.
     */
    private void setupListView() {
        if (!isAdded()) return;
        if (getListView().getAdapter() == null) {
            oldTypeView = typeView;
            // Enables the activity's delete button whenever at least one row is checked.
            final ArticleListAdapter myClipListAdapter = new ArticleListAdapter(getActivity(), mViewArticleList, new CheckedCountListener() {
                @Override
                public void onCheckedCount(int count) {
                    if (count > 0) {
                        ((MyClipActivity) getActivity()).setDeleteButtonEnable(true);
                    } else {
                        ((MyClipActivity) getActivity()).setDeleteButtonEnable(false);
                    }
                }
            }, typeView);
            // The item is read through the ListView's adapter, which wraps the ArticleListAdapter
            // once a footer exists. The whole list and the tapped index are stored in
            // PlaybackState before navigating.
            myClipListAdapter.onItemListener = new ItemClickedListener() {
                @Override
                public void onClicked(View view, int position) {
                    Article article = (Article) getListView().getAdapter().getItem(position);
                    PlaybackState.categoryList = mViewArticleList;
                    PlaybackState.categoryIndex = position;
                    if(view.getId() == R.id.tv_clip_highlight) {
                        ((MyClipActivity)(getActivity())).goToClipHighlight(article);
                    } else {
                        // Articles failing the start-date check, or whose group status equals
                        // ARTICLE_DELETED_API_GROUP_STATUS_CODE, ignore the tap.
                        if (!ServerInfoUtils.isAfterTextStartDate(article.getMediaId(), article.getPublishDate())
                                || article.getApiGroupStatus() == ARTICLE_DELETED_API_GROUP_STATUS_CODE) {
                            return;
                        }
                        ((MyClipActivity)(getActivity())).goToClipArticleDetail(article);
                    }
                }
            };
            myClipListAdapter.onStarListener = new StarUpdateListener() {
                @Override
                public void onStarUpdated(final Article article, int position1) {
                    // Stores the tapped row's data in fields because checkStar and the rollback
                    // runnables run after asynchronous steps.
                    group_id = article.getGroupId();
                    star = article.getStar();
                    position = position1;

                    // Only a star value of 1 sends the analytics event; the publish date is
                    // reformatted to yyyyMMdd for it.
                    if (star == 1) {
                        AnalyticsTracker.trackReproEvent("クリップ一覧画面_スタータップ",
                                new HashMap<String, Object>() {
                                    {
                                        put("media_name", article.getMediaId());
                                        put("publish_date", DateUtil.convertFormat(article.getPublishDateDisplay(), "yyyy-MM-dd'T'hh:mm:ssZ","yyyyMMdd"));
                                        put("group_id", article.getGroupId());
                                        put("group_title", article.getTitleHeadline());
                                        put("category", article.getNewsCategoryNameLv2());
                                    }
                                });
                    }
                    // When offline, no request is made: an alert is shown and the star at the
                    // stored row is toggled back on the UI thread.
                    if(AppConfig.isOffline()) {
                        DialogUtil.showAlert(getActivity(),
                                "エラー",
                                getResources().getString(R.string.invalid_term_of_validity_mes),null);
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                myClipListAdapter.toggleStarAt(position);
                            }
                        });
                    } else {
                        // Online taps start the request-token chain, which ends in checkStar or in
                        // a rollback.
                        startDownloadRequestToken();
                    }
                }

                @Override
                public void onStarUpdated(BookPageInfo bookPageInfo, int position) {

                }
            };
            setListAdapter(myClipListAdapter);
        } else {
            notifyDataSetChanged();
        }

        // Next-page loading needs all of these: a downward scroll (first visible row increased),
        // scrolling not idle, pages left, the last row in view, and no footer yet. The footer acts
        // as the in-flight guard; for example, with 20 rows, first visible 15 and 5 visible, 15+5
        // equals 20, so the footer is added and page mPage+1 is requested.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            int mLastFirstVisibleItem;
            private int mScrollState;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (getListView().getChildAt(0) != null) {
                    if(typeView == 0 || typeView == 1) {
                        // Pull-to-refresh is enabled only when row 0 is first and its top edge
                        // sits at 0, so a pull inside the list scrolls instead of refreshing.
                        swipeContainer.setEnabled(getListView().getFirstVisiblePosition() == 0 && getListView().getChildAt(0).getTop() == 0);
                    } else {
                        swipeContainer.setEnabled(false);
                    }


                    if ((firstVisibleItem > mLastFirstVisibleItem) && (mScrollState != SCROLL_STATE_IDLE)) {


                        if ((MyClipActivity)getActivity() != null && totalItemCount > 0 && mPage < mMaxPage) {
                            int footer = getListView().getFooterViewsCount(); //this is 0 if nothing has been added, 1 or more if something has been added.


                            if ((firstVisibleItem + visibleItemCount == totalItemCount) && getListView().getFooterViewsCount() == 0) {
                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                progressBar = inflater.inflate(R.layout.progressbar, null, false);
                                getListView().addFooterView(progressBar);

                                // Requests the page after the last one received; mPage moves only
                                // when the response arrives.
                                int page = mPage + 1;
                                String keyword = ((MyClipActivity)getActivity()).getKeywords();
                                doCallApiClipList(String.valueOf(page), mCategoryId, keyword,false, false);

                            }
                        }
                    }
                    // Updated on every scroll callback with a child present, so direction is
                    // judged against the previous callback.
                    mLastFirstVisibleItem = firstVisibleItem;
                }
            }
        });

        // Initial swipe state follows the layout mode until the first scroll callback refines it.
        if(typeView == 0 || typeView == 1) {
            swipeContainer.setEnabled(true);
        } else {
            swipeContainer.setEnabled(false);
        }

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });
    }

    /**
     * Waits 1000 ms, asks the activity to reload, then stops the spinner. The activity check
     * covers the fragment detaching during the delay.
     */
    private void refreshContent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((MyClipActivity)getActivity() != null){
                    ((MyClipActivity) getActivity()).pullToRefreshList();
                }
                swipeContainer.setRefreshing(false);


            }
        }, 1000);
    }

    /**
     * Does nothing while the fragment is not visible.
     */
    public void refreshList() {
        if(isVisible()) {
            sortList(true);
        }
    }

    /**
     * With isRefresh true it toggles between list and empty text and rebuilds the list when data
     * exists. The delete button is always re-evaluated: enabled only with a non-empty list and at
     * least one checked row.
     */
    private void sortList(boolean isRefresh) {
        ((MyClipActivity)getActivity()).getSortType();

        if(isRefresh) {
            if (tvEmpty != null) {
                if (mViewArticleList == null || mViewArticleList.size() == 0) {
                    getListView().setVisibility(View.GONE);
                    setTvEmptyText();
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    getListView().setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                    setupListView();
                }
            }
        }

        ((MyClipActivity)getActivity()).setDeleteButtonEnable(mViewArticleList.size() > 0 && getCheckedIdsList().size() > 0);
    }

    private void setListData() {}

    /**
     * Removes articles in place for which checkClipDate returns true with 7, 30, 90, 180 or 365
     * days, per filter constant. The i-- after a removal keeps the index on the element that
     * shifted down; removing at i=2 moves the old index 3 into slot 2, and the loop re-checks slot
     * 2.
     */
    private void filterList(ArrayList<Article> viewArticleList) {
        int filterType = ((MyClipActivity) getActivity()).getFilterType();
        switch (filterType) {
            case FILTER_TYPE_ALL:

                break;
            case FILTER_TYPE_BEFORE_1_WEEK:
                for (int i = 0; i < viewArticleList.size(); i++) {
                    Article clipItem = viewArticleList.get(i);
                    if (((MyClipActivity) getActivity()).checkClipDate(clipItem.getSaveDate(), 7)) {
                        viewArticleList.remove(clipItem);
                        i--;
                    }
                }
                break;
            case FILTER_TYPE_BEFORE_1_MONTH:
                for (int i = 0; i < viewArticleList.size(); i++) {
                    Article clipItem = viewArticleList.get(i);
                    if (((MyClipActivity) getActivity()).checkClipDate(clipItem.getSaveDate(), 30)) {
                        viewArticleList.remove(clipItem);
                        i--;
                    }
                }
                break;
            case FILTER_TYPE_BEFORE_3_MONTHS:
                for (int i = 0; i < viewArticleList.size(); i++) {
                    Article clipItem = viewArticleList.get(i);
                    if (((MyClipActivity) getActivity()).checkClipDate(clipItem.getSaveDate(), 90)) {
                        viewArticleList.remove(clipItem);
                        i--;
                    }
                }
                break;
            case FILTER_TYPE_BEFORE_6_MONTHS:
                for (int i = 0; i < viewArticleList.size(); i++) {
                    Article clipItem = viewArticleList.get(i);
                    if (((MyClipActivity) getActivity()).checkClipDate(clipItem.getSaveDate(), 180)) {
                        viewArticleList.remove(clipItem);
                        i--;
                    }
                }
                break;
            case FILTER_TYPE_BEFORE_1_YEAR:
                for (int i = 0; i < viewArticleList.size(); i++) {
                    Article clipItem = viewArticleList.get(i);
                    if (((MyClipActivity) getActivity()).checkClipDate(clipItem.getSaveDate(), 365)) {
                        viewArticleList.remove(clipItem);
                        i--;
                    }
                }
                break;
        }

        ((MyClipActivity)getActivity()).setDeleteButtonEnable(viewArticleList.size() > 0 && getCheckedIdsList().size() > 0);
    }

    public String getToken() {
        return mToken;
    }

    public Clip.Body.ResponseInfo.PageInfo getPageInfo() {
        return mPageInfo;
    }

    public Clip getClip() {
        return mClip;
    }

    public ArrayList<Article> getViewArticleList() {
        return mViewArticleList;
    }

    /**
     * Sets every row's check flag. The ListView wraps the adapter in HeaderViewListAdapter once a
     * footer is added, so that wrapper is unwrapped before notifying.
     */
    public void onAllCheckedChange(boolean checked) {
        if(mViewArticleList != null) {
            for(Article article : mViewArticleList) {
                article.isChecked = checked;
            }
            if (getListView().getAdapter() instanceof HeaderViewListAdapter) {
                ((ArticleListAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            } else {
                ((ArticleListAdapter) getListView().getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a new list on each call, holding the rows whose isChecked flag is set, in display
     * order.
     */
    public ArrayList<Article> getCheckedArticleList() {
        ArrayList<Article> checkedArticle = new ArrayList<>();

        if(mViewArticleList != null) {
            for(Article article : mViewArticleList) {
                if(article.isChecked) {
                    checkedArticle.add(article);
                }
            }
        }
        return checkedArticle;
    }


    /**
     * Only OK on ALERT_MOVE_TO_LOGIN acts. It clears preferences, turns off auto-login for the
     * next start, and opens LoginActivity in a fresh task, which clears the back stack.
     */
    @Override
    public void onButtonClick(AlertType type, boolean isOK) {
        if (isOK) {
            if (type == AlertType.ALERT_MOVE_TO_LOGIN) {
                PrefUtil.clear();
                PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
                Intent i = new Intent(getActivity(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
    }

    public int getMaxPage() {
        return mMaxPage;
    }

    public int getPage() {
        return mPage;
    }

    public Context getmContext() {
        return mContext;
    }

    public LoaderManager getmLoaderManager() {
        return mLoaderManager;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    /**
     * Group ids of checked rows in display order. The delete-button checks use its size.
     */
    public ArrayList<String> getCheckedIdsList() {
        ArrayList<String> checkIdsList = new ArrayList<>();

        if(mViewArticleList != null) {
            for(Article article : mViewArticleList) {
                if(article.isChecked) {
                    checkIdsList.add(article.getGroupId());
                }
            }
        }
        return checkIdsList;
    }

    /**
     * The new mode is stored only while visible, so a call on a hidden tab leaves typeView
     * unchanged.
     */
    public void setTypeView(int typeView) {
        if (isVisible()){
            this.typeView = typeView;
            if(typeView == 0 || typeView == 1) {
                swipeContainer.setEnabled(true);
            } else {
                swipeContainer.setEnabled(false);
            }
        }
    }

    /**
     * While a footer exists the ListView holds the wrapped adapter, so the footer is removed and
     * the wrapper unwrapped. The select buttons are enabled only for a non-empty list, and nothing
     * happens while the fragment is not visible.
     */
    public void notifyDataSetChanged() {
        if(isVisible()) {
            if (getListView().getFooterViewsCount() > 0) {
                getListView().removeFooterView(progressBar);
                ((ArticleListAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            } else {
                ((ArticleListAdapter) getListAdapter()).notifyDataSetChanged();
            }
            ((MyClipActivity) getActivity()).setSelectButtonsEnable(mViewArticleList.size() > 0);
        }
    }

    /**
     * Shows the activity's empty screen and then an alert. A LoadError supplies its own error
     * message; any other exception uses getMessage.
     */
    public void showErrorPopup() {
        if ((MyClipActivity)getActivity() != null) {
            ((MyClipActivity) getActivity()).showClipEmptyScreen();
            String message;

            if (mException instanceof LoadError) {
                LoadError apiExceptionLoader = (LoadError) mException;
                message = apiExceptionLoader.getErrorMessage();
            } else {
                message = mException.getMessage();
            }

            mHelper.showSingleButtonAlert(AlertType.ERROR, message);
        }
    }

    /**
     * An empty stored host means there is no session: the code auto-logs in if the flag allows,
     * otherwise it logs out and reverts the star. With a host, the host is saved as the cookie
     * value and a token request goes to TaskQueue with RequestTokenListener attached.
     */
    private void startDownloadRequestToken() {
        String host = PrefUtil.getString(AppConfig.host, null);
        if (TextUtils.isEmpty(host)) {
            if (PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                doAutoLogin();
            } else {
                new ActivityHelper(getActivity()).logout(getActivity());
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((ArticleListAdapter) getListAdapter()).toggleStarAt(position);
                    }
                });
            }
        } else {
            String requestTokenUrl = AppConfig.tokenUrl;
            PrefUtil.putString("Accept-Cookie", host);
            LoginRequest request = new LoginRequest("S01", requestTokenUrl);
            request.cacheOnly = false;
            request.keepOnError = false;
            request.wrapStream = false;
            request.addListener(new RequestTokenListener());
            TaskQueue.instance.add(request, 90);
        }
    }

    /**
     * Handles the token response. A null result, a non-OK status or a missing token shows the
     * error_screen_500 alert and reverts the star. A session error gets one auto-login retry.
     * Success stores the token and calls checkStar.
     */
    public class RequestTokenListener implements DownloadListener {

        private RequestTokenListener() {}

        @Override
        public void onException(Exception ex) {
            // The retry flag is reset on failure so the next star tap may auto-login again.
            isAutoLoginAfterApiExecuted = false;
            String title = "";
            String message = getResources().getString(R.string.error_screen_500);
            DialogUtil.showAlert(getActivity(),
                    title,
                    message,null);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((ArticleListAdapter) getListAdapter()).toggleStarAt(position);
                }
            });
        }

        @Override
        public void onHavingData(Object o) {
            if (o == null) {
                String title = "";
                String message = getResources().getString(R.string.error_screen_500);
                DialogUtil.showAlert(getActivity(),
                        title,
                        message,null);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((ArticleListAdapter) getListAdapter()).toggleStarAt(position);
                    }
                });
                return;
            }

            ApiResponse response = (ApiResponse) o;

            // The session check runs before the OK check, so an NG session code triggers login
            // handling rather than the generic error alert.
            if (isSessionError((String) response.source.first, (String) response.source.second)) {
                // First session error: auto-login, which repeats startDownloadRequestToken. A
                // second in a row: revert the star and log out.
                if (!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLogin();
                } else {
                    isAutoLoginAfterApiExecuted = false;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ((ArticleListAdapter) getListAdapter()).toggleStarAt(position);
                        }
                    });
                    new ActivityHelper(getActivity()).logout(getActivity());
                }
                return;
            }

            // Any non-session response ends the retry chain.
            isAutoLoginAfterApiExecuted = false;

            if (!response.source.first.equals("OK")) {
                String title = "";
                String message = getResources().getString(R.string.error_screen_500);
                DialogUtil.showAlert(getActivity(),
                        title,
                        message,null);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((ArticleListAdapter) getListAdapter()).toggleStarAt(position);
                    }
                });
                return;
            }


            TokenResponse tokenResponse = response.target;

            if (tokenResponse == null) {
                String title = "";
                String message = getResources().getString(R.string.error_screen_500);
                DialogUtil.showAlert(getActivity(),
                        title,
                        message,null);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((ArticleListAdapter) getListAdapter()).toggleStarAt(position);
                    }
                });
                return;
            }

            // Saved token that checkStar later reads and sends with the star update.
            PrefUtil.putString("TOKEN_URL", tokenResponse.token);
            checkStar();
        }
    }

    /**
     * Users for which isRank101 returns true never count as having a session error. For others it
     * is status "NG" with code EARC0005 or EARC0002, or the session_cookie_exist preference being
     * false.
     */
    private boolean isSessionError(String status, String code) {
        if (UserRank.isRank101()) {
            return false;
        }
        return (status.equals("NG") && (code.equals("EARC0005") || code.equals("EARC0002")))
                || !PrefUtil.getBoolean("session_cookie_exist");
    }

    /**
     * On success, a user without rank 101 and with no stored host is logged out and the star
     * reverted. Otherwise the cookie is stored and the token request is retried, which can loop
     * back through RequestTokenListener once more.
     */
    private void doAutoLogin() {
        new AutoLoginTask().start(getActivity(), getActivity().getLoaderManager(), new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                String host = PrefUtil.getString(AppConfig.host, null);
                boolean hasRank = UserRank.isRank101();
                if (!hasRank && TextUtils.isEmpty(host)) {
                    isAutoLoginAfterApiExecuted = false;
                    new ActivityHelper(getActivity()).logout(getActivity());
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ((ArticleListAdapter) getListAdapter()).toggleStarAt(position);
                        }
                    });
                    return;
                }
                PrefUtil.putString("Accept-Cookie", host);
                startDownloadRequestToken();
            }

            @Override
            public void onLoginAutoFailed(Exception ex) {
                isAutoLoginAfterApiExecuted = false;
                // Login failure always logs out and undoes the star at the stored row.
                new ActivityHelper(getActivity()).logout(getActivity());

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((ArticleListAdapter) getListAdapter()).toggleStarAt(position);
                    }
                });
            }
        });
    }

    /**
     * Sends the stored group id, star and token ("" if none) through the star loader; the
     * tab-specific id restarts any pending update for this tab. Only onError changes the UI, by
     * reverting the star at the stored row.
     */
    private void checkStar() {
        LoaderManager loaderManager = getActivity().getLoaderManager();
        Bundle bundle = new Bundle();
        bundle.putString("group_id", group_id);
        bundle.putInt("star", star);
        bundle.putString("token", PrefUtil.getString("TOKEN_URL", ""));

        loaderManager.restartLoader(LOADER_UPDATE_STAR, bundle, new ResultLoaderCallbacks<Star>() {
            @Override
            public void onComplete(Star data) {
                data.toString();
            }

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                args.toString();
                // Parameter keys sent to the server are groupid, star and token, built from the
                // bundle rather than from the fields.
                HashMap<String, String> params = new HashMap<>();
                params.put("groupid", args.getString("group_id"));
                params.put("star", String.valueOf(args.getInt("star")));
                params.put("token", args.getString("token"));
                return new LoginStarLoader(getContext(), params, 1);
            }

            @Override
            public void onError(Exception error) {
                error.toString();
                ((ArticleListAdapter) getListAdapter()).toggleStarAt(position);
            }

            @Override
            public void onReset(ResultLoader<Star> loader) {
                loader.toString();
            }
        });

    }

    /**
     * Rebuilds the adapter only when the layout mode changed since the last build, then
     * re-registers the scroll and refresh listeners and the delete-button state. Finally it
     * retries a failed load that left the list empty, or shows progress while a request is
     * pending.
     */
    public void updateUI() {
        if (!isAdded()) return;
        if (typeView != oldTypeView) {
            oldTypeView = typeView;
            // Same adapter wiring as in setupListView; both copies must change together.
            final ArticleListAdapter myClipListAdapter = new ArticleListAdapter(getActivity(), mViewArticleList, new CheckedCountListener() {
                @Override
                public void onCheckedCount(int count) {
                    if (count > 0) {
                        ((MyClipActivity) getActivity()).setDeleteButtonEnable(true);
                    } else {
                        ((MyClipActivity) getActivity()).setDeleteButtonEnable(false);
                    }
                }
            }, typeView);
            myClipListAdapter.onItemListener = new ItemClickedListener() {
                @Override
                public void onClicked(View view, int position) {
                    Article article = (Article) getListView().getAdapter().getItem(position);
                    PlaybackState.categoryList = mViewArticleList;
                    PlaybackState.categoryIndex = position;
                    if(view.getId() == R.id.tv_clip_highlight) {
                        ((MyClipActivity)(getActivity())).goToClipHighlight(article);
                    } else {
                        if (!ServerInfoUtils.isAfterTextStartDate(article.getMediaId(), article.getPublishDate())
                                || article.getApiGroupStatus() == ARTICLE_DELETED_API_GROUP_STATUS_CODE) {
                            return;
                        }
                        ((MyClipActivity)(getActivity())).goToClipArticleDetail(article);
                    }
                }
            };
            myClipListAdapter.onStarListener = new StarUpdateListener() {
                @Override
                public void onStarUpdated(final Article article, int position1) {
                    group_id = article.getGroupId();
                    star = article.getStar();
                    position = position1;

                    if (star == 1) {
                        AnalyticsTracker.trackReproEvent("クリップ一覧画面_スタータップ",
                                new HashMap<String, Object>() {
                                    {
                                        put("media_name", article.getMediaId());
                                        put("publish_date", DateUtil.convertFormat(article.getPublishDateDisplay(), "yyyy-MM-dd'T'hh:mm:ssZ","yyyyMMdd"));
                                        put("group_id", article.getGroupId());
                                        put("group_title", article.getTitleHeadline());
                                        put("category", article.getNewsCategoryNameLv2());
                                    }
                                });
                    }
                    // When offline, an alert is shown and the star at the stored row is toggled
                    // back on the UI thread; no request is sent.
                    if(AppConfig.isOffline()) {
                        DialogUtil.showAlert(getActivity(),
                                "エラー",
                                getResources().getString(R.string.invalid_term_of_validity_mes),null);
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                myClipListAdapter.toggleStarAt(position);
                            }
                        });
                    } else {
                        startDownloadRequestToken();
                    }
                }

                @Override
                public void onStarUpdated(BookPageInfo bookPageInfo, int position) {

                }
            };
            setListAdapter(myClipListAdapter);

        }

        // Same paging rule as in setupListView: a downward, non-idle scroll with the last row
        // visible, pages left and no footer requests page mPage+1.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            int mLastFirstVisibleItem;
            private int mScrollState;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (getListView().getChildAt(0) != null) {
                    if(typeView == 0 || typeView == 1) {
                        swipeContainer.setEnabled(getListView().getFirstVisiblePosition() == 0 && getListView().getChildAt(0).getTop() == 0);
                    } else {
                        swipeContainer.setEnabled(false);
                    }


                    if ((firstVisibleItem > mLastFirstVisibleItem) && (mScrollState != SCROLL_STATE_IDLE)) {


                        if ((MyClipActivity)getActivity() != null && totalItemCount > 0 && mPage < mMaxPage) {
                            int footer = getListView().getFooterViewsCount(); //this is 0 if nothing has been added, 1 or more if something has been added.


                            if ((firstVisibleItem + visibleItemCount == totalItemCount) && getListView().getFooterViewsCount() == 0) {
                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                progressBar = inflater.inflate(R.layout.progressbar, null, false);
                                getListView().addFooterView(progressBar);

                                int page = mPage + 1;
                                String keyword = ((MyClipActivity)getActivity()).getKeywords();
                                doCallApiClipList(String.valueOf(page), mCategoryId, keyword,false, false);

                            }
                        }
                    }
                    mLastFirstVisibleItem = firstVisibleItem;
                }
            }
        });

        if(typeView == 0 || typeView == 1) {
            swipeContainer.setEnabled(true);
        } else {
            swipeContainer.setEnabled(false);
        }

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });


        ((MyClipActivity)getActivity()).setDeleteButtonEnable(mViewArticleList.size() > 0 && getCheckedIdsList().size() > 0);

        if (isApiNG != null) {
            // The last request failed and nothing is shown: load again
            if (isApiNG && mViewArticleList.isEmpty()) {
                // Shows the list instead of the empty text while the retry runs.
                getListView().setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mHelper.showProgress();
                    }
                });

                // Marks the retry as in flight, so calls before its result reach the progress
                // branch.
                isApiNG = null;
                String keyword = ((MyClipActivity) getActivity()).getKeywords();
                doCallApiClipList(String.valueOf(mPage), mCategoryId, keyword,false, false);
            }
        } else {
            // null means no result has arrived since the last request was issued, so only the
            // progress indicator is shown and no second request is made.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mHelper.showProgress();
                }
            });
        }
    }
}
