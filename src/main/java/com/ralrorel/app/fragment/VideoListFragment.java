/*
 * Lists articles that carry a movie, loaded through loaders on the host activity's LoaderManager,
 * with a paid-only month filter and a load-more step that steps back in 30-day windows.
 * onCreateView wires the views, fills the shared parameter map, and starts two loads: one for
 * server time, which builds the month list, and one for the first page of articles. Every article
 * load reads parameter, and every completion appends to listArticle. The month list and the
 * load-more windows are both computed from the api_datetime preference, which is refreshed from
 * the server first. Tapping an item opens either the detail pager or the video player and passes
 * the whole list.
 */
package com.ralrorel.app.fragment;

import app.ui.list.OnArticleItemClickListener;
import app.ui.list.VideoListAdapter;

import com.ralrorel.app.dialog.AlertType;

import api.LoadError;

import app.db.ActivityHelper;

import app.loader.InfoLoader;
import app.loader.ResultLoaderCallbacks;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.loader.ResultLoader;
import app.loader.ArticleLoader;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.activity.ListArticleDetailViewPagerActivity;
import com.ralrorel.app.activity.PlayVideoActivity;
import com.ralrorel.app.activity.VideoListActivity;
import com.ralrorel.app.data.DialogCheckedModels;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.models.ItemData;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.ArticleGroupsList;
import com.ralrorel.app.data.pojo.Server;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import date.DateUtil;
import com.ralrorel.app.AppConfig;
import app.filter.DateSelectListener;
import dialog.DateFilterDialogBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class VideoListFragment extends Fragment implements OnArticleItemClickListener {

    private final String ID_FRAGMENT = "id_fragmnet";
    /**
     * Read from the arguments in init. It selects movietype ("0" for 0, "1" otherwise) and is the
     * base of the three loader ids.
     */
    private int id = 0;
    private Context context;
    private Button btnVideoFilter;
    private LoaderManager loaderManager;
    /**
     * Query sent to ArticleLoader. It is cleared and rebuilt before each new query, so keys from
     * an earlier filter or window don't carry over.
     */
    private HashMap<String, String> parameter = new HashMap<>();
    /**
     * Position in listDate picked in the date dialog. 0 is the "latest" entry, and the pick only
     * takes effect when the filter button is pressed.
     */
    private int indexSelected = 0;

    //date month filter
    private HashMap<String, String> date = new HashMap<>();
    private HashMap<String, String[]> dateParameter = new HashMap<>();
    /**
     * Entries for the date dialog. It stays empty until a server datetime has been parsed.
     */
    private ArrayList<DialogCheckedModels> listDate = new ArrayList<>();

    //adapter and RecyclerView
    private RecyclerView rv_video_list;
    private VideoListAdapter videoListAdapter;

    //view
    private LinearLayout lnProgress;
    private LinearLayout lnDate;
    private TextView txtMonthYears;
    private TextView txtNoData;

    //data
    private ArrayList<Article> listArticle = new ArrayList<>();

    public VideoListFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, null);
        // Must run before init and loadData, because those use rv_video_list, lnProgress and
        // txtNoData.
        assignControls(view);
        parameter.put("date_month", "latest");
        // init sets id from the arguments before setParameterDefault reads it. Swapping these two
        // calls would always send movietype "0" on the first load.
        init();
        loadMonthYearFilter();
        setParameterDefault();
        showLoading(true);
        loadData();
        assignListener();
        return view;
    }

    private void assignControls(View view) {
        rv_video_list = view.findViewById(R.id.rvMainContent);
        lnProgress = view.findViewById(R.id.lnProgess);
        lnDate = view.findViewById(R.id.lnDate);
        txtMonthYears = view.findViewById(R.id.txtMonthYears);
        txtNoData = view.findViewById(R.id.txtNoData);
        btnVideoFilter = view.findViewById(R.id.btnFilter);
        // Runs after the lookups because it enables and styles btnVideoFilter and lnDate.
        statusView();
    }

    private void assignListener() {
        lnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog;
                DateSelectListener dialogCallback = new DateSelectListener() {
                    @Override
                    public void onClick(DialogCheckedModels model, int nIndex) {
                        // Only the label and index change here. No reload happens until
                        // btnVideoFilter is tapped.
                        txtMonthYears.setText(listDate.get(nIndex).getName());
                        indexSelected = nIndex;
                    }
                };
                dialog = new DateFilterDialogBuilder(context, listDate, isUserPaid(), dialogCallback).dialog;
                if (!dialog.isShowing()) {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.show();
                }
            }
        });

        btnVideoFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                listArticle.clear();
                txtNoData.setVisibility(View.GONE);
                if (parameter.size() > 0) {
                    parameter.clear();
                }
                setParameterDefault();
                // The bounds check falls back to "latest" when listDate is shorter than the saved
                // index, for example when it is still empty because no server datetime could be
                // parsed.
                parameter.put("date_month", indexSelected < listDate.size() ? listDate.get(indexSelected).getId() : "latest");
                // Builds a new adapter over the same listArticle, which was just cleared, so the
                // list shows empty until loadData completes.
                init();
                loadData();
            }
        });
    }

    private void statusView() {
        // Non-paid users get the filter and date picker disabled and dimmed to half opacity, so
        // they only ever see the "latest" query set in onCreateView.
        btnVideoFilter.setEnabled(isUserPaid());
        lnDate.setEnabled(isUserPaid());
        if (isUserPaid()) {
            lnDate.setAlpha(1.0F);
            btnVideoFilter.setBackgroundResource(R.drawable.background_button_selector);
        } else {
            lnDate.setAlpha(0.5F);
            btnVideoFilter.setBackgroundResource(R.drawable.background_button_unpaid);
        }
    }

    private boolean isUserPaid() {
        UserObject user = PrefUtil.getUserObject();
        // Only PAID and PREVIEW_PAID count as paid. Every other user type falls through to false.
        switch (user.getUserType()) {
            case PAID:
            case PREVIEW_PAID:
                return true;
        }
        return false;
    }

    /**
     * Stores id in the arguments under ID_FRAGMENT, where init later reads it.
     */
    public VideoListFragment newInstance(int id) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle arg = new Bundle();
        arg.putInt(ID_FRAGMENT, id);
        fragment.setArguments(arg);
        return fragment;
    }

    private void init() {
        videoListAdapter = new VideoListAdapter(getContext(), this, listArticle);
        rv_video_list.setAdapter(videoListAdapter);
        rv_video_list.setLayoutManager(new LinearLayoutManager(getContext()));
        if (getArguments() != null) {
            id = getArguments().getInt(ID_FRAGMENT);
        }
    }

    private void loadData() {
        ResultLoaderCallbacks<ArticleGroupsList> callback = new ResultLoaderCallbacks<ArticleGroupsList>() {
            @Override
            public ResultLoader onCreate(int id, @Nullable Bundle args) {
                return new ArticleLoader(getContext(), parameter);
            }

            @Override
            public void onComplete(final ArticleGroupsList result) {
                // A null result or a missing article list shows the no-data text. A list with no
                // movie articles also shows it, through the size check below.
                if (result != null && result.getBody().getResponseInfo().getArticleListInfo() != null && result.getBody().getResponseInfo().getArticleListInfo().getArticle() != null) {
                    txtNoData.setVisibility(View.GONE);
                    // only articles that carry a movie are listed
                    for (Article a : result.getBody().getResponseInfo().getArticleListInfo().getArticle()) {
                        if (a.getMovieFlag() == 1) {
                            listArticle.add(a);
                        }
                    }
                    videoListAdapter.notifyDataSetChanged();
                } else {
                    txtNoData.setVisibility(View.VISIBLE);
                }
                // Covers a non-empty response whose articles all have a movie flag other than 1,
                // which leaves listArticle empty.
                if (listArticle.size() == 0) {
                    txtNoData.setVisibility(View.VISIBLE);
                }
                showLoading(false);
            }

            @Override
            public void onError(Exception e) {
                showLoading(false);
                txtNoData.setVisibility(View.VISIBLE);

                // Assumes the host activity is a VideoListActivity. In any other host this cast
                // throws.
                ActivityHelper helper = ((VideoListActivity) context).helper;

                // Prefers the server's message from LoadError and falls back to the exception
                // message for other failures.
                String msg = e instanceof LoadError ? ((LoadError) e).getErrorMessage() : e.getMessage();
                // The alert is skipped when the helper reports a dismissed alert, which keeps
                // repeated errors from stacking dialogs.
                if (helper != null && !helper.isAlertDismissed()) {
                    helper.showSingleButtonAlert(AlertType.ERROR, msg);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {

            }
        };

        if (loaderManager == null) loaderManager = getActivity().getLoaderManager();
        // restartLoader drops an earlier loader with the same id, so each tap on the filter button
        // replaces the previous article query instead of running alongside it.
        loaderManager.restartLoader(id, null, callback);
    }

    /**
     * Unlike the filter button, this does not clear listArticle. The window's movie articles are
     * appended under those already shown.
     */
    private void getParameterLoadMore(int month) {
        if (parameter.size() > 0) {
            parameter.clear();
        }
        setParameterDefault();
        Calendar calendarFrom = Calendar.getInstance();
        Calendar calendarTo = Calendar.getInstance();

        // Read after onClickMore has just stored it. If it can't be parsed, no request is made.
        String stringDateTime = PrefUtil.getString("api_datetime", "");
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(stringDateTime);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        if (date == null) {
            return;
        }
        calendarFrom.setTime(date);
        calendarTo.setTime(date);

        // each page covers the 30 days ending 30 * month days before the server date
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Worked example for month = 1: from is 59 days and to is 30 days before the server date.
        // For month = 2 they move to 89 and 60, so consecutive pages touch but don't overlap.
        calendarFrom.add(Calendar.DATE, -(30 * (month - 1) + 59));
        calendarTo.add(Calendar.DATE, -30 * month);
        String from = sdf.format(calendarFrom.getTime());
        String to = sdf.format(calendarTo.getTime());
        parameter.put("date_from", from);
        parameter.put("date_to", to);
        loadData();
    }

    /**
     * Refreshes the server time before computing the window, so paging counts back from the
     * server's clock, not the device's. If the server info or its datetime is missing, nothing
     * loads.
     */
    public void onClickMore(final int month) {
        ResultLoaderCallbacks<Server> callback = new ResultLoaderCallbacks<Server>() {
            @Override
            public ResultLoader onCreate(int id, @Nullable Bundle bundle) {
                return new InfoLoader(context);
            }

            @Override
            public void onComplete(Server s) {
                ApiInfo.SERVER.getApiName();
                Server.Body.ResponseInfo.ServerInfo info = s.getServerInfo();
                if (info == null) {
                    ApiInfo.SERVER.getApiName();
                    return;
                }

                String apiDateTime = info.getApiDateTime();
                if (TextUtils.isEmpty(apiDateTime)) {
                    return;
                }

                PrefUtil.putString("api_datetime", apiDateTime);
                getParameterLoadMore(month);
            }

            @Override
            public void onError(Exception e) {
                ActivityHelper helper = ((VideoListActivity) context).helper;

                String msg = e instanceof LoadError ? ((LoadError) e).getErrorMessage() : e.getMessage();
                if (helper != null && !helper.isAlertDismissed()) {
                    helper.showSingleButtonAlert(AlertType.ERROR, msg);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {

            }
        };
        if (loaderManager == null) loaderManager = getActivity().getLoaderManager();
        // Offset ids keep the article, load-more and month-list loaders apart on the activity's
        // shared LoaderManager. For example, id 0 uses 0, 2 and 4, and id 1 uses 1, 3 and 5.
        loaderManager.restartLoader(id + 2, null, callback);
    }

    /**
     * Puts mode, movietype and datemask into parameter without clearing it. Callers clear first
     * when they want a fresh query.
     */
    private void setParameterDefault() {
        parameter.put("mode", "mv");
        String movieType = id == 0 ? "0" : "1";
        parameter.put("movietype", movieType);
        parameter.put("datemask", "0");
    }

    @SuppressLint("SimpleDateFormat")
    private void loadMonthYearFilter() {
        // Offline mode skips the server request and builds the months from the previously stored
        // api_datetime.
        if (AppConfig.isOffline()) {
            loadDataMonthYearFilter();
            return;
        }

        ResultLoaderCallbacks<Server> callback = new ResultLoaderCallbacks<Server>() {
            @Override
            public ResultLoader onCreate(int id, @Nullable Bundle args) {
                return new InfoLoader(context);
            }

            @Override
            public void onComplete(Server s) {
                ApiInfo.SERVER.getApiName();
                Server.Body.ResponseInfo.ServerInfo info = s.getServerInfo();
                if (info == null) {
                    ApiInfo.SERVER.getApiName();
                    return;
                }

                String apiDateTime = info.getApiDateTime();
                if (TextUtils.isEmpty(apiDateTime)) {
                    return;
                }

                PrefUtil.putString("api_datetime", apiDateTime);
                loadDataMonthYearFilter();
            }

            @Override
            public void onError(Exception e) {
                ActivityHelper helper = ((VideoListActivity) context).helper;

                String msg = e instanceof LoadError ? ((LoadError) e).getErrorMessage() : e.getMessage();
                if (helper != null && !helper.isAlertDismissed()) {
                    helper.showSingleButtonAlert(AlertType.ERROR, msg);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {

            }
        };
        if (loaderManager == null) loaderManager = getActivity().getLoaderManager();
        // Runs at the same time as the first article load, so the date dialog can open before
        // listDate is filled.
        loaderManager.restartLoader(id + 4, null, callback);
    }

    private void loadDataMonthYearFilter() {
        // Clearing first means a failed parse below leaves the dialog with no entries, not with
        // stale months.
        listDate.clear();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月");


        String stringDateTime = PrefUtil.getString("api_datetime", "");
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(stringDateTime);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        if (date == null) {
            return;
        }

        // "latest", the current month and the twelve months before it
        calendar.setTime(date);
        // Worked example: with 14 entries, index 0 is "latest", index 1 is the server's current
        // month, and index 13 is twelve months back. Each id uses the yyyyMM form sent as
        // date_month.
        listDate.add(new DialogCheckedModels("latest", getString(R.string.latest), true));
        listDate.add(new DialogCheckedModels(sdf.format(calendar.getTime()), sdf2.format(calendar.getTime()), false));
        for (int i = 0; i < 12; i++) {
            calendar.add(Calendar.MONTH, -1);
            listDate.add(new DialogCheckedModels(sdf.format(calendar.getTime()), sdf2.format(calendar.getTime()), false));
        }
    }

    private void showLoading(boolean isShow) {
        if (isShow) {
            lnProgress.setVisibility(View.VISIBLE);
        } else {
            lnProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void clickItemView(ArrayList<Article> list, int position) {
        // The publish date is converted from "yyyy-MM-dd+hh:mm" to "yyyyMMdd". It is used both for
        // the analytics event and as the magazine id extra.
        Article a = list.get(position);
        AnalyticsTracker.trackFirebaseEvent(this.context, "動画一覧画面_見出しタップ", a.getMediaId(), DateUtil.convertFormat(a.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd"), a.getMenName(), a.getTitleHeadline(), null, a.getNewsCategoryNameLv1(), a.getNewsCategoryNameLv2(), null);
        // PlaybackState is global, so it is reset and refilled before the detail activity starts
        // and reads it.
        PlaybackState.articleList.clear();
        String topicid = a.getGroupId();
        PlaybackState.currentCategoryId = topicid;
        String dateString = DateUtil.convertFormat(a.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyyMMdd");
        Intent i = new Intent(this.context, ListArticleDetailViewPagerActivity.class);
        i.putExtra("ViewerMagazineID", dateString);
        i.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", "0");
        PlaybackState.articleOffset = 0;
        i.putExtra("jp.belralin.dxviewer.intent.extra.PAGE_NAME", a.getMenNameDisplay());
        i.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", topicid);
        // hand the whole list to the detail pager
        for(Article art : list){
            ItemData itemTmp = new ItemData();
            itemTmp.setTopicID(art.getGroupId());
            itemTmp.setPageNumber("0");

            // Each list entry becomes one ItemData with page "0", in list order, so the pager
            // keeps the same order as the tapped list.
            PlaybackState.articleList.add(itemTmp);
        }
        this.startActivity(i);
    }

    public void clickItemVideo(ArrayList<Article> list, int position) {
        // Built in step with list, so position picks the same article in the player. Articles with
        // no movie id still add an empty string to keep the indexes aligned.
        ArrayList<String> listurl = new ArrayList<>();
        for (Article a : list) {
            listurl.add(getUrlVideo(a));
        }
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putStringArrayListExtra("intent_list_url", listurl);
        intent.putExtra("intent_position", position);
        startActivity(intent);
    }

    private String getUrlVideo(Article a) {
        // With several images, the movie id of the first image flagged main "1" is used. With a
        // single image, it is used only if that image has at least one size entry. Otherwise an
        // empty string is returned.
        if (a.getImageList().size() > 0) {
            if (a.getImageList().size() > 1) {
                for (Article.Image image : a.getImageList()) {
                    if (image.getMainImageFlag().equals("1")) {
                        return image.getMovieId();
                    }
                }
            } else if (a.getImageList().get(0).getImageSizeList().size() > 0) {
                return a.getImageList().get(0).getMovieId();
            }
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null only before onCreateView has run init. Afterwards each resume
        // redraws rows from the current listArticle.
        if (videoListAdapter != null) videoListAdapter.notifyDataSetChanged();
    }
}
