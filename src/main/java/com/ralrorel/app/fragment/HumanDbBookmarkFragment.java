/*
 * Shows the host activity's bookmarked pages as a list, narrows them by book, star state and
 * volume, and lets the user star, check or open rows. setData takes the activity's list into
 * mTotalBookPageInfoList, sortList copies that into mViewBookPageInfoList and filters the copy,
 * and setupData binds a new BookPageAdapter to the view list. A star change saves pageId, star and
 * position in fields. startDownloadRequestToken, RequestTokenListener and checkStar then run in
 * that order to fetch a token and send the update, and doAutoLogin retries once on a session
 * error. Every failure along that chain calls toggleStar on the adapter for the saved position.
 */
package com.ralrorel.app.fragment;

import token.TokenResponse;

import app.ui.list.BookPageAdapter;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ResultLoaderCallbacks;
import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import listener.CheckedCountListener;
import listener.StarUpdateListener;
import listener.ItemClickedListener;

import app.clip.ClipCountTask;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.HumanDbBookmarkActivity;
import com.ralrorel.app.activity.HumanDbPageDetailActivity;
import com.ralrorel.app.activity.LoginActivity;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.data.pojo.HumanDbList;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.util.PrefUtil;

import api.LoadError;

import network.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.TaskQueue;
import app.ui.DownloadListener;

import app.model.ApiResponse;
import app.model.DialogUtil;

/**
 * The host must be a HumanDbBookmarkActivity, because most methods cast getActivity() to it to
 * read the list, the sort, filter and list types, and to switch the delete button.
 */
public class HumanDbBookmarkFragment extends ListFragment implements ButtonClickListener {
    private static final String ARG_BOOK_ID = "book_id";
    protected String LOG_TAG = getClass().getSimpleName();
    private static final int LOADER_UPDATE_STAR = 1;
    private static final int FILTER_TYPE_ALL = 0;
    private static final int FILTER_TYPE_VOLUME = 1;
    private static final int SORT_TYPE_ALL = 0;
    private static final int SORT_TYPE_ONLY_STAR = 1;
    private String mBookId;
    /**
     * Row index saved by the star listener. Every later toggleStar call in the token and update
     * chain uses it, so a second star tap before the chain ends replaces it.
     */
    private int position;
    private TextView tvEmpty;
    SwipeRefreshLayout swipeContainer;
    /**
     * Pages of the activity's list that belong to mBookId, or all of them when it is "-1", before
     * star and volume filtering.
     */
    private List<BookPageInfo> mTotalBookPageInfoList;
    /**
     * Rows actually shown. The adapter, the checked-item getters and the detail screen all read
     * this list, and sortList replaces it with a new list each time.
     */
    private List<BookPageInfo> mViewBookPageInfoList;
    /**
     * List style read from the activity; only types 0 and 1 allow pull-to-refresh.
     */
    private int typeView = 0;
    /**
     * Page id and star value of the last star change, read by checkStar once the token has
     * arrived.
     */
    private String pageId;
    private int star;
    /**
     * Set when a session error has already triggered one auto-login, so a second session error
     * logs out instead of looping.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    /**
     * One-shot request, set through setIsRefresh, to run sortList(true) in the next
     * onActivityCreated.
     */
    private boolean mIsRefresh = false;

    /**
     * Sends the star update for the saved pageId and star, with the token that onHavingData stored
     * under TOKEN_URL, through loader LOADER_UPDATE_STAR. restartLoader drops any earlier loader
     * with that id, so each call starts a new request.
     */
    private void checkStar() {
        android.app.LoaderManager loaderManager = getActivity().getLoaderManager();
        String urlToken = PrefUtil.getString("TOKEN_URL", "");
        Bundle args = new Bundle();
        HashMap<String, String> requestInfo = new HashMap<>();
        requestInfo.put("page_id", pageId);
        requestInfo.put("star", String.valueOf(star));
        requestInfo.put("token", urlToken);
        // The map travels in the Bundle as a Serializable, and onCreate reads it back to build the
        // loader.
        args.putSerializable("request_info", requestInfo);
        loaderManager.restartLoader(LOADER_UPDATE_STAR, args, new ResultLoaderCallbacks<HumanDbList>() {
            @Override
            public ResultLoader<HumanDbList> onCreate(int id, Bundle args) {
                args.toString();
                HashMap<String, String> requestInfo = (HashMap<String, String>) args.getSerializable("request_info");
                return new ApiTaskLoader(getContext(), requestInfo, 7);
            }

            @Override
            public void onComplete(HumanDbList result) {
                result.toString();
            }

            @Override
            public void onError(Exception exception) {
                exception.toString();
                String errorMessage = "";
                // A LoadError carries its own message text; other exceptions fall back to
                // getMessage.
                if (exception instanceof LoadError) {
                    errorMessage = ((LoadError) exception).getErrorMessage();
                } else {
                    errorMessage = exception.getMessage();
                }
                ((BookPageAdapter) getListAdapter()).toggleStar(position);
                ((HumanDbBookmarkActivity)getActivity()).showErrorMessage(errorMessage);
            }

            @Override
            public void onReset(ResultLoader<HumanDbList> loader2) {
                loader2.toString();
            }
        });
    }
    /**
     * Runs the auto-login task. On success with a usable token it re-enters
     * startDownloadRequestToken; otherwise it clears the retry flag, logs out and calls toggleStar
     * for the saved row.
     */
    private void doAutoLogin() {

        new AutoLoginTask().start(getActivity(), getActivity().getLoaderManager(), new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                String currentToken = PrefUtil.getString(AppConfig.host, null);

                // A rank-101 user goes on even without a token. The token is stored as
                // Accept-Cookie before the retry, as startDownloadRequestToken also does.
                if (UserRank.isRank101() || !TextUtils.isEmpty(currentToken)) {
                    PrefUtil.putString("Accept-Cookie", currentToken);
                    // request token again
                    startDownloadRequestToken();
                } else {
                    isAutoLoginAfterApiExecuted = false;
                    new ActivityHelper(getActivity()).logout(getActivity());
                    // runOnUiThread makes the adapter call run on the UI thread, whatever thread
                    // delivers this callback.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ((BookPageAdapter) getListAdapter()).toggleStar(position);
                        }
                    });
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                isAutoLoginAfterApiExecuted = false;
                new ActivityHelper(getActivity()).logout(getActivity());
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((BookPageAdapter) getListAdapter()).toggleStar(position);
                    }
                });
            }
       });
    }

    /**
     * With FILTER_TYPE_VOLUME it removes, in place, rows whose volume id differs from
     * PlaybackState.searchFilterB; any other filter type leaves the list untouched. It then
     * enables the delete button only if rows remain and at least one shown row is checked.
     */
    private void filterList(List<BookPageInfo> pageInfoList) {
        int filterType = ((HumanDbBookmarkActivity) getActivity()).getFilterType();
        switch (filterType) {
            case FILTER_TYPE_ALL:

                break;

            case FILTER_TYPE_VOLUME:
                for (int i = 0; i < pageInfoList.size(); i++) {
                    BookPageInfo pageInfo = pageInfoList.get(i);
                    if(!pageInfo.getVolumeId().equals(PlaybackState.searchFilterB)) {
                        pageInfoList.remove(pageInfo);
                        // Stepping back keeps the row that slid into index i from being skipped.
                        // With [A, B, C] where A and B fail, removing A at i=0 moves B to 0, and i
                        // returns to 0 so B is tested next.
                        i--;
                    }
                }
                break;
        }
        ((HumanDbBookmarkActivity) getActivity()).setDeleteButtonEnable(pageInfoList.size() > 0 && getCheckedIdsList().size() > 0);
    }

    /**
     * Treats the token response as a session error when the code is NG with one of two message
     * codes, or when the session_cookie_exist flag is false. Users of rank 101 never get a session
     * error.
     */
    private boolean isSessionError(String code, String message) {
        if (UserRank.isRank101()) {
            return false;
        }
        return (code.equals("NG") && (message.equals("EARC0005") || message.equals("EARC0002"))) || !PrefUtil.getBoolean("session_cookie_exist");
    }
    public static HumanDbBookmarkFragment newInstance(String bookId) {
        HumanDbBookmarkFragment fragment = new HumanDbBookmarkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOK_ID, bookId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * After a 1000 ms delay it asks the activity to reload. The null check skips the call if the
     * fragment has been detached by then.
     */
    private void refreshContent() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((HumanDbBookmarkActivity) getActivity() != null) {
                    ((HumanDbBookmarkActivity) getActivity()).pullToRefreshList();
                }
            }
        }, 1000);
    }

    /**
     * Takes the activity's list, or an empty one if it is null, and keeps only pages of mBookId
     * unless that is "-1". It then rebuilds the visible list without touching any views. For book
     * b2 and pages of books b1, b2, b2, mTotalBookPageInfoList gets the two b2 pages.
     */
    private void setData() {
        List<BookPageInfo> bookPageInfoList = ((HumanDbBookmarkActivity) getActivity()).getBookPageInfoList();
        List<BookPageInfo> result = new ArrayList<>();
        if (null == bookPageInfoList) {
            bookPageInfoList = new ArrayList<>();
        }

        if (mBookId.equals("-1")) {
            mTotalBookPageInfoList = bookPageInfoList;
        } else {
            for (BookPageInfo pageInfo : bookPageInfoList) {
                if (pageInfo.getBookId().equals(mBookId)) {
                    result.add(pageInfo);
                }
            }
            mTotalBookPageInfoList = result;
        }
        sortList(false);
    }

    /**
     * An empty total list means nothing is loaded. A non-empty one means the star or volume filter
     * hid every row, so the two cases get different texts.
     */
    private void setTvEmptyText() {
        if (mTotalBookPageInfoList.size() == 0) {
            tvEmpty.setText(R.string.empty_view_bookmark_unloaded_list);
        } else {
            tvEmpty.setText(R.string.empty_view_bookmark_none_checked);
        }
    }

    /**
     * Builds a new adapter over the current mViewBookPageInfoList on each call, so it must run
     * after that list is rebuilt. It also wires row clicks, star changes, scrolling and
     * pull-to-refresh.
     */
    private void setupData() {
        final BookPageAdapter myBookmarkListAdapter = new BookPageAdapter(getActivity(),
                mViewBookPageInfoList,
                new CheckedCountListener() {
                    @Override
                    public void onCheckedCount(int count) {
                        // The delete button follows the adapter's checked count: it is enabled for
                        // a count of 1 or more.
                        if (count > 0) {
                            ((HumanDbBookmarkActivity) getActivity()).setDeleteButtonEnable(true);
                        } else {
                            ((HumanDbBookmarkActivity) getActivity()).setDeleteButtonEnable(false);
                        }
                    }
                },
                typeView);

        myBookmarkListAdapter.pageListener = new ItemClickedListener() {
            @Override
            public void onClicked(View view, int position) {
                Intent i = new Intent(getActivity(), HumanDbPageDetailActivity.class);
                // The detail screen reads the shown order from PlaybackState, so a copy of the
                // visible list and the tapped position are saved before the screen is started.
                PlaybackState.sortedList = new ArrayList<>(mViewBookPageInfoList);
                PlaybackState.selectedPosition = position;

                i.putExtra("IS_FROM_SEARCH_LIST_RESULT", false);
                i.putExtra("IS_FROM_BOOKMARK_LIST", true);
                i.putExtra("PAGE_ID", PlaybackState.sortedList.get(position).getPageId());
                startActivity(i);
                PlaybackState.sortedList.size();
                PlaybackState.sortedList.get(position).getPageId();
            }
        };

        myBookmarkListAdapter.starListener = new StarUpdateListener() {
            @Override
            public void onStarUpdated(BookPageInfo pageInfo, int position) {
                // The page, star and position go into fields because the token request and the
                // update run later, through callbacks that read them.
                pageId = pageInfo.getPageId();
                star = pageInfo.getStar();
                HumanDbBookmarkFragment.this.position = position;
                // When offline nothing is sent: an alert shows and toggleStar is called for the
                // row.
                if (NetworkUtil.isOffline()) {
                    DialogUtil.showAlert(
                            getActivity(),
                            "\u30a8\u30e9\u30fc",
                            getResources().getString(R.string.internet_connection_is_not_available_message),
                            null);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            myBookmarkListAdapter.toggleStar(position);
                        }
                    });
                } else {
                    startDownloadRequestToken();
                }
            }

            @Override
            public void onStarUpdated(Article pageInfo, int position) {

            }
        };
        setListAdapter(myBookmarkListAdapter);
        // For types 0 and 1, pull-to-refresh is enabled only while the first row sits flush at the
        // top of the list; other list types keep it off.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View v = getListView().getChildAt(0);

                // With no child views there is nothing to measure, so the current swipe state is
                // kept.
                if (v == null) {

                } else if (typeView == 0
                    || typeView == 1) {
                    swipeContainer.setEnabled(getListView().getFirstVisiblePosition() == 0
                        && v.getTop() == 0);
                } else {
                    swipeContainer.setEnabled(false);
                }
            }
        });

        // Sets the swipe state before any scroll, using the same type rule.
        if (typeView == 0
            || typeView == 1) {
            swipeContainer.setEnabled(true);
        } else {
            swipeContainer.setEnabled(false);
        }

        swipeContainer.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once; the reload itself runs later through refreshContent,
                // after its delay.
                swipeContainer.setRefreshing(false);
                refreshContent();
            }
        });
    }

    /**
     * Rebuilds mViewBookPageInfoList as a fresh copy of the total list, drops unstarred rows when
     * the sort type is SORT_TYPE_ONLY_STAR, then applies filterList. With isSetupData true and the
     * views created, it also switches between the list and the empty text.
     */
    private void sortList(boolean isSetupData) {
        int sortType = ((HumanDbBookmarkActivity)getActivity()).getSortType();
        switch (sortType) {
            case SORT_TYPE_ALL:
                mViewBookPageInfoList = new ArrayList<>();
                mViewBookPageInfoList.addAll(mTotalBookPageInfoList);
                filterList(mViewBookPageInfoList);
                break;
            case SORT_TYPE_ONLY_STAR:
                mViewBookPageInfoList = new ArrayList<>();
                mViewBookPageInfoList.addAll(mTotalBookPageInfoList);
                // Uses the same step-back removal as filterList: for stars [0, 0, 2] both zeros go
                // and [2] remains.
                for (int i = 0; i < mViewBookPageInfoList.size(); i ++) {
                    if (mViewBookPageInfoList.get(i).getStar() == 0) {
                        mViewBookPageInfoList.remove(i);
                        i--;
                    }
                }
                filterList(mViewBookPageInfoList);
                break;
        }
        if (isSetupData && tvEmpty != null) {
            if (mViewBookPageInfoList == null || mViewBookPageInfoList.size() == 0) {
                getListView().setVisibility(View.GONE);
                setTvEmptyText();
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                getListView().setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
                // setData rebuilds from the activity's current list through sortList(false), which
                // goes no deeper, and setupData then binds a new adapter to the result.
                setData();
                setupData();
            }
        }
        ((HumanDbBookmarkActivity)getActivity()).setDeleteButtonEnable(mViewBookPageInfoList.size() > 0 && getCheckedIdsList().size() > 0);
    }

    /**
     * Fetches a fresh token before a star update. With no token under AppConfig.host it either
     * auto-logs in, when NEXT_START_DO_AUTO_LOGIN is set, or logs out and calls toggleStar. With a
     * token it stores that as Accept-Cookie and queues a ClipCountTask whose result goes to
     * RequestTokenListener.
     */
    private void startDownloadRequestToken() {

        String currentToken = PrefUtil.getString(AppConfig.host, null);

        if(TextUtils.isEmpty(currentToken)) {
            if(PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                doAutoLogin();
            } else {
                new ActivityHelper(getActivity()).logout(getActivity());
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((BookPageAdapter) getListAdapter()).toggleStar(position);
                    }
                });
            }
        } else {
            String urlRequestToken = AppConfig.tokenUrl;
            PrefUtil.putString("Accept-Cookie", currentToken);
            ClipCountTask requestTokenTask = new ClipCountTask("S01", urlRequestToken);
            requestTokenTask.cacheOnly = false;
            requestTokenTask.keepOnError = false;
            requestTokenTask.wrapStream = false;
            requestTokenTask.addListener(new RequestTokenListener());
            // The task runs through the shared TaskQueue, so its result arrives later in
            // RequestTokenListener and not here.
            TaskQueue.instance.add(requestTokenTask, 90);
        }
    }

    /**
     * Only rows in the visible list count, so checked rows hidden by the star or volume filter are
     * left out. Before the first sortList it returns an empty list.
     */
    public ArrayList<BookPageInfo> getCheckedBookmarkList() {
        ArrayList<BookPageInfo> checkedList = new ArrayList<>();
        if (mViewBookPageInfoList != null) {
            for (BookPageInfo articleInfo : mViewBookPageInfoList) {
                if (articleInfo.isChecked) {
                    checkedList.add(articleInfo);
                }
            }
        }
        return checkedList;
    }

    /**
     * Follows the same rule as getCheckedBookmarkList but returns page ids. sortList and
     * filterList use its size to enable the delete button.
     */
    public ArrayList<String> getCheckedIdsList() {
        ArrayList<String> checkedIdsList = new ArrayList<>();
        if (mViewBookPageInfoList != null) {
            for (BookPageInfo articleInfo : mViewBookPageInfoList) {
                if (articleInfo.isChecked) {
                    checkedIdsList.add(articleInfo.getPageId());
                }
            }
        }
        return checkedIdsList;
    }

    public int getTypeView() {
        return typeView;
    }

    /**
     * Redraws the rows only while the fragment is visible.
     */
    public void notifyDataSetChanged() {
        if (isVisible()) {
            ((BookPageAdapter) getListView().getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setData();
        typeView = ((HumanDbBookmarkActivity) getActivity()).getListType();
        if (mIsRefresh) {
            mIsRefresh = false;
            sortList(true);
        }
        setupData();
    }

    /**
     * Checks or unchecks every visible row, leaves filtered-out rows as they were, and redraws.
     */
    public void onAllCheckedChange(boolean checked) {
        if (mViewBookPageInfoList != null) {
            for (BookPageInfo bookPageInfo : mViewBookPageInfoList) {
                bookPageInfo.isChecked = checked;
            }
            ((BookPageAdapter) getListView().getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onButtonClick(AlertType type, boolean isPositive) {
        if (isPositive && type == AlertType.ALERT_MOVE_TO_LOGIN) {
            // The auto-login flag is written after clear so the wipe does not remove it. The login
            // screen then starts in a new task, with the old back stack cleared.
            PrefUtil.clear();
            PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
            Intent loginActivityIntent;
            loginActivityIntent = new Intent(getActivity(), LoginActivity.class);
            loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginActivityIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mBookId stays null, and setData calls equals on it, so instances need
        // to come from newInstance.
        if (getArguments() != null) {
            mBookId = getArguments().getString(ARG_BOOK_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_bookmark_list, container, false);

        // Both views are kept for setupData, sortList and setTypeView, which run after this
        // method.
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_article_list_item);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows each time the fragment resumes.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds and redisplays the list only while the fragment is visible; otherwise the call does
     * nothing.
     */
    public void refreshList() {
        if (isVisible()) {
            sortList(true);
        }
    }

    /**
     * Reloads from the activity's list (setData already runs sortList(false), and it runs once
     * more here) and binds a new adapter.
     */
    public void searchList() {
        setData();
        sortList(false);
        setupData();
    }

    public void setIsRefresh(boolean isRefresh) {
        mIsRefresh = isRefresh;
    }

    /**
     * A type change made while the fragment is hidden is ignored, so typeView keeps its old value.
     */
    public void setTypeView(int TypeView) {
        if (isVisible()) {
            typeView = TypeView;

            if (typeView == 0
                || typeView == 1) {
                swipeContainer.setEnabled(true);
            } else {
                swipeContainer.setEnabled(false);
            }
        }
    }

    /**
     * Handles the token request result. Null, non-OK or empty responses show an alert and call
     * toggleStar. A session error triggers one auto-login, and a second session error logs out. A
     * good token is stored under TOKEN_URL, and checkStar sends the update.
     */
    public class RequestTokenListener implements DownloadListener {

        private RequestTokenListener() {
        }

        @Override
        public void onException(Exception exception) {
            // Clearing the flag lets the next star change try auto-login again.
            isAutoLoginAfterApiExecuted = false;
            DialogUtil.showAlert(getActivity(),
                    "",
                    getResources().getString(R.string.msg_err_unavailable),
                    null);

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ((BookPageAdapter) getListAdapter()).toggleStar(position);
                }
            });

        }

        /**
         * Called with the result of the token request.
         *
         * @param result object that needs to be processed.
         */
        @Override
        public void onHavingData(Object result) {
            if(result == null) {
                DialogUtil.showAlert(getActivity(),
                        "",
                        getResources().getString(R.string.msg_err_unavailable),
                        null);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((BookPageAdapter) getListAdapter()).toggleStar(position);
                    }
                });
                return;
            }

            final ApiResponse response = (ApiResponse)result;
            String code = (String) response.source.first;
            String message = (String) response.source.second;

            // Trace: the first session error sets the flag and auto-logs in, which calls
            // startDownloadRequestToken again. If that response is again a session error, the flag
            // is already true, so the row is toggled and the user is logged out.
            if(isSessionError(code, message)) {
                if(!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLogin();
                } else {
                    isAutoLoginAfterApiExecuted = false;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ((BookPageAdapter) getListAdapter()).toggleStar(position);
                        }
                    });
                    new ActivityHelper(getActivity()).logout(getActivity());
                }
            } else {
                isAutoLoginAfterApiExecuted = false;
                if (!response.source.first.equals("OK")) {
                    DialogUtil.showAlert(getActivity(),
                            "",
                            getResources().getString(R.string.msg_err_unavailable),
                            null);

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ((BookPageAdapter) getListAdapter()).toggleStar(position);
                        }
                    });
                } else if (response.target == null) {
                    DialogUtil.showAlert(getActivity(),
                            "",
                            getResources().getString(R.string.msg_err_unavailable),
                            null);

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            ((BookPageAdapter) getListAdapter()).toggleStar(position);
                        }
                    });
                } else {
                    // DO STAR
                    final TokenResponse tokenResponse = response.target;
                    // checkStar reads this pref, so it must be written first.
                    PrefUtil.putString("TOKEN_URL", tokenResponse.token);

                    // Call api update star
                    checkStar();
                }
            }
        }
    }
}
