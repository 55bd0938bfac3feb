/*
 * Shows the user's page-view history as a list grouped by view date. onCreate binds the views,
 * warns when the device is offline, and finishes the screen when the launch intent has no extras.
 * It then starts a loader whose result becomes date headers and per-date rows for a
 * SectionAdapter, with an empty-state message when no row was added. On failure, the server
 * message is shown when the error is not an authentication error and the session-cookie flag is
 * set. Otherwise the stored value for the host is cleared and one automatic login is tried:
 * success reloads the list and failure logs out.
 */
package com.ralrorel.app.activity;

import app.ui.list.SectionAdapter;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ApiLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import android.app.LoaderManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.data.SectionHeaderData;
import com.ralrorel.app.data.SectionRowData;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.data.pojo.HumanDbMypageviewHistory;
import api.LoadError;
import network.NetworkUtil;
import app.ui.LoadingDialog;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HumanDbMypageViewHistoryActivity extends BaseActivity implements
        ButtonClickListener {
    private ActivityHelper helper;
    /*Loader ID*/
    private static final int GET_MYHISTORY_LOADER_ID        = 18;
    /**
     * Holds every entry of the last response, including entries that were later skipped because of
     * an unparseable date.
     */
    public  ArrayList<BookPageInfo> pageInfo;
    private TextView txt_header_title;
    private ListView sectionListView;
    private TextView tvEmpty;
    /**
     * Kept parallel with rowList: index i of rowList holds the rows shown under header i. Both
     * lists are rebuilt from scratch on each result.
     */
    private List<SectionHeaderData> sectionList;
    private List<List<SectionRowData>> rowList;
    private boolean isTitleBtnDisable;

    private LinearLayout ln_header_back;

    private LoaderManager mLoaderManager;
    /**
     * Null means no dialog is showing. showProgressDialog and dismissProgressDialog keep this
     * true.
     */
    private LoadingDialog    mProgressDialog = null;

    private void assignView() {
        ln_header_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initView() {
        ln_header_back = (LinearLayout) findViewById(R.id.ln_header_back);
        txt_header_title = (TextView) findViewById(R.id.txt_header_title);
        tvEmpty = (TextView) findViewById(R.id.txtNoData);
    }

    /**
     * This only shows an alert. The history load started later in onCreate still runs.
     */
    private void loadList() {
        ActivityHelper helper = getActivityHelper();
        if (NetworkUtil.isOffline()) {
            helper.showSingleButtonAlert(AlertType.ERROR, getString(R.string.ErrorNetwork));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup view
        setContentView(R.layout.activity_human_db_bookmark);

        sectionListView=(ListView) findViewById(R.id.sectionListView);

        initView();
        // setup list
        loadList();
        // assign event
        assignView();

        loadIntentData();

        loadHumanDbMyHistory(false);

    }


    /**
     * isAfterDoAutoLogin is true only for the reload after an automatic login. A second auth
     * failure then logs out instead of trying to log in again, which bounds the retry to one
     * attempt.
     */
    private void loadHumanDbMyHistory(final boolean isAfterDoAutoLogin) {
        helper = getActivityHelper();
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(GET_MYHISTORY_LOADER_ID, null, new ResultLoaderCallbacks() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                // The dialog appears as the loader is created. Every completion path below
                // dismisses it, except the reload path, which keeps it showing.
                showProgressDialog();
                return new ApiLoader(getApplicationContext(), 2);
            }

            @Override
            public void onComplete(Object data) {
                onComplete((HumanDbMypageviewHistory) data);
            }

            public void onComplete(HumanDbMypageviewHistory data) {
                sectionList = new ArrayList<>();
                rowList = new ArrayList<>();
                // The body and its response info are dereferenced without null checks, so the
                // result must contain both.
                pageInfo = data.getBody().getResponseInfo().getBookPageInfoList();
                ArrayList<BookPageInfo> historyList = new ArrayList<>();

                for( BookPageInfo history : pageInfo ){

                    // Joins book, volume and chapter names with spaces and adds the page number
                    // with its suffix, for example name, volume, chapter and 12 give one title
                    // line ending in 12 followed by the suffix.
                    String bookName = history.getBookName() +" "+
                            history.getVolumeName() +" "+
                            history.getChapterName() +" "+
                            history.getPageNumber()+"ページ";
                    String viewContent = history.getExtractedTextSp();
                    String date = history.getViewDate();

                    DateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPANESE);
                    Date myDate = null;
                    try {
                        myDate = sourceFormat.parse(date);
                        // Reformats to yyyy/M/d without leading zeros. Two views on the same day
                        // therefore produce the same text and share a header, while the time of
                        // day is dropped.
                        date =	android.text.format.DateFormat.format("yyyy/M/d", myDate).toString();

                    } catch (ParseException e) {
                        e.printStackTrace();
                        // An entry whose date fails to parse gets no row and is not added to
                        // historyList.
                        continue;
                    }

                    int sectionPosition = 0;
                    int listPosition = 0;

                    SectionHeaderData header = new SectionHeaderData( date );

                    // Chek if header is already there
                    boolean headerExists = false;
                    // Linear search by header text. A date already seen reuses its section index,
                    // so entries need not arrive sorted by day.
                    for (int j = 0; j < sectionList.size(); j++) {
                        if(header.sectionTxt.equals( sectionList.get(j).sectionTxt )) {
                            sectionPosition = j;
                            headerExists = true;
                            break;
                        }
                    }

                    // A new header also gets a new empty row list, so the two lists stay parallel.
                    if( headerExists == false ){
                        sectionList.add( header );
                        sectionPosition = sectionList.size() - 1;
                        rowList.add( new ArrayList<SectionRowData>() );
                    }

                    // Using the current size as the index makes the add below an append, so rows
                    // within a day keep the response order.
                    listPosition = rowList.get(sectionPosition).size();

                    if(viewContent == null){
                        viewContent = "";
                    }

                    rowList.get( sectionPosition ).add( listPosition, new SectionRowData(bookName, viewContent, history.getPageId()) );
                    historyList.add(history);
                }

                SectionAdapter sectionAdapter = new SectionAdapter(HumanDbMypageViewHistoryActivity.this, sectionList, rowList);
                sectionListView.setAdapter(sectionAdapter);

                // Holds the kept entries in response order, which is not regrouped by section.
                sectionAdapter.rowCache = historyList;

                // Shows the no-history text when no entry produced a section, including an empty
                // response.
                setTvEmptyText();
                dismissProgressDialog();
            }

            @Override
            public void onReset(ResultLoader loader) {
                dismissProgressDialog();
            }

            @Override
            public void onError(Exception ex) {
                ActivityHelper activityHelper = getActivityHelper();
                // The error is shown only when it is not an authentication error and the
                // session-cookie flag is set. Anything else is treated as an expired session.
                if (!ActivityHelper.isAuthError(ex) && PrefUtil.getBoolean("session_cookie_exist")) {
                    dismissProgressDialog();
                    String errMsg = (ex instanceof LoadError) ? ((LoadError) ex).getErrorMessage() : ex.getMessage();
                    if (HumanDbMypageViewHistoryActivity.this.getActivityHelper() != null && !HumanDbMypageViewHistoryActivity.this.getActivityHelper().isAlertDismissed()) {
                        HumanDbMypageViewHistoryActivity.this.getActivityHelper().showSingleButtonAlert(AlertType.ERROR, errMsg);
                    }
                } else {
                    // Clears the value stored under the host key. After an automatic login,
                    // doAutoLogin checks this same key for a cookie.
                    PrefUtil.putString(AppConfig.host, "");
                    // If an automatic login already happened, the session cannot be recovered, so
                    // the user is logged out.
                    if (isAfterDoAutoLogin) {
                        // session cookie auto login error
                        dismissProgressDialog();

                        activityHelper.logout(getApplicationContext());
                    } else {
                        // normal error
                        doAutoLogin();
                    }
                }
            }
        });
    }

    private void doAutoLogin() {
        new AutoLoginTask().start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                ActivityHelper helper = getActivityHelper();
                UserObject user = PrefUtil.getUserObject();
                if (user != null) {
                    // Only PAID and PREVIEW_PAID users retry the load. Every other type, and a
                    // missing user, sees the unauthorized message instead.
                    switch (user.getUserType()) {
                        case PAID:
                        case PREVIEW_PAID:
                            //check on cookie is empty or not
                            String cookie = PrefUtil.getString(AppConfig.host, null);
                            // An empty value under the host key after a login means no usable
                            // session, so the user is logged out instead of reloading.
                            if (TextUtils.isEmpty(cookie)) {
                                dismissProgressDialog();
                                helper.logout(getApplicationContext());
                            } else {
                                // No new progress dialog appears, because showProgressDialog does
                                // nothing while the current one is still set.
                                loadHumanDbMyHistory(true);
                            }
                            break;

                        default:
                            dismissProgressDialog();
                            helper.showMessage(getString(R.string.ErrorAccountUnauthorized));
                            AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                            break;
                    }
                } else {
                    dismissProgressDialog();
                    helper.showMessage(getString(R.string.ErrorAccountUnauthorized));

                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                }
            }

            @Override
            public void onLoginAutoFailed(Exception ex) {
                dismissProgressDialog();
                getActivityHelper().logout(getApplicationContext());
            }
        });
    }

    @Override
    public void onButtonClick(AlertType alertType, boolean isPositiveButton) {
        // Any positive button refreshes the empty-state text. Only ALERT_MOVE_TO_LOGIN takes
        // further action.
        if (isPositiveButton) {
            setTvEmptyText();
            switch (alertType) {
                case ALERT_MOVE_TO_LOGIN:
                    PrefUtil.clear();
                    // The flag is written after the clear, so it survives the wipe when the login
                    // screen opens.
                    PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
                    getActivityHelper().navigateToLoginClearTask();
                    break;

                default:
                    break;
            }
        }
    }


    private void setTvEmptyText() {
        if (sectionList == null || sectionList.size() == 0) {
            tvEmpty.setText(R.string.txtHumanDbNoHistory);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    private void loadIntentData() {

        Bundle data = getIntent().getExtras();

        // No extras ends the screen. onCreate still goes on to start the history load afterwards.
        if (data == null) {

            finish();
            return;
        }


    }

    public void showProgressDialog() {
        // The null check means repeated calls never stack dialogs. Being non-cancelable, the
        // dialog blocks input until it is dismissed.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Resetting to null lets the next showProgressDialog create a fresh dialog.
            mProgressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackFirebaseEvent(HumanDbMypageViewHistoryActivity.this, "閲覧履歴画面",null, null, null, null, null, null, null, null);

        AnalyticsTracker.trackReproEvent("人間革命検索閲覧履歴一覧画面",null);
    }
}
