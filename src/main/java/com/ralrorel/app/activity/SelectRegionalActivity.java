/*
 * Shows the regional list fetched from the server, marks the region the server reports as the
 * user's choice, and sends a new choice back. loadData runs the list loader, and its result goes
 * through loadListData, which rebuilds regionalMenList in display order for the adapter. Tapping
 * an item shows a blocking progress dialog and chains getToken, then setUserRegional on a shared
 * loader ID, after which loadData refreshes the list. Each step handles an auth error or a missing
 * session cookie by clearing the stored host and running doAutoLogin. That resumes the interrupted
 * step with isAfterAutoLogin set, so a second auth failure logs out instead of looping.
 */
package com.ralrorel.app.activity;

import app.ui.list.RegionalItemListener;
import app.ui.list.RegionalAdapter;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import app.db.LoginAutoListener;
import app.db.AutoLoginTask;
import app.db.ActivityHelper;

import app.loader.ApiTaskLoader;
import app.loader.ApiLoader;
import app.loader.ArticleLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import api.LoadError;

import app.ui.LoadingDialog;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.data.RegionalModels;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.Regional;
import com.ralrorel.app.data.pojo.RegionalMen;
import com.ralrorel.app.data.pojo.Token;
import com.ralrorel.app.data.pojo.UserRegional;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import header.HeaderClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectRegionalActivity extends BaseActivity implements ButtonClickListener {

    /**
     * Loader ID for the list request; the token and region-update requests both use ID 22 instead.
     */
    private static final int LOADER_ID_REGIONAL = 5;
    private LoadingDialog mProgressDialog;
    private ArrayList<RegionalModels> regionalMenList;
    private LinearLayout lnProgress;
    private RecyclerView rvRegional;
    private RegionalModels regionalSelected;
    private RegionalAdapter selectRegionalAdapter;
    /**
     * Server-reported selected region name, or "unset"; loadListData compares each entry's name
     * against it.
     */
    private String menPref = "";
    private LoaderManager mLoaderManager;
    /**
     * True only while the single automatic retry of loadData is pending or running; it decides
     * whether the next list error retries or gives up.
     */
    private boolean isRetry_loadData = false;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_regional);
        isRetry_loadData = false;
        assignTitleHeaderView();
        assignView();
        assignListen();
        assignCreate();
        // The inline loading row stays visible until a successful list load hides it; the error
        // paths do not touch it.
        lnProgress.setVisibility(View.VISIBLE);
        loadData(false);
    }

    private void assignCreate() {
        regionalMenList = new ArrayList<>();
        selectRegionalAdapter = new RegionalAdapter(this, regionalMenList, new RegionalItemListener() {
            @Override
            public void onClickItemRegional(RegionalModels regionalModel) {
                // The tapped model is kept so that, after auto-login, getToken can be retried with
                // the same region name.
                regionalSelected = regionalModel;
                // The dialog cannot be cancelled by the user; it is dismissed when setUserRegional
                // finishes or when any step in the chain fails.
                showProgressDialog();
                getToken(regionalModel.getmMenName(),false);
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvRegional.setLayoutManager(llm);
        rvRegional.setAdapter(selectRegionalAdapter);
    }

    private void assignListen() {
    }

    private void assignView() {
        rvRegional = findViewById(R.id.rvListOtherChannel);
        lnProgress = findViewById(R.id.lnProgressLoadMore);
    }

    private void assignTitleHeaderView() {
        getActivityHelper().setHeader(getString(R.string.select_region_title), new HeaderClickListener() {
            @Override
            public void onClickLeft() {
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onClickRight() {
            }
        });
    }

    private void loadData(final boolean isAfterAutoLogin) {
        // The LoaderManager is fetched lazily here and in the other request methods. doAutoLogin
        // also passes this field, and it only runs from their callbacks, so the field is already
        // set by then.
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        // restartLoader replaces any existing loader with this ID, so a retry or reload issues a
        // new request rather than returning the previous result.
        mLoaderManager.restartLoader(LOADER_ID_REGIONAL, null, new ResultLoaderCallbacks<Regional>() {
            @SuppressLint("WrongConstant")
            @Override
            public ResultLoader<Regional> onCreate(int id, Bundle args) {
                ArticleLoader loader = new ArticleLoader(getApplicationContext(), ApiInfo.REGIONAL_GET_LIST);
                loader.cacheDisabled = true;
                return loader;
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onComplete(Regional result) {
                // A success that came from the automatic retry is reported, and the flag is reset
                // so a later failure may retry once again.
                if (isRetry_loadData) {
                    isRetry_loadData = false;
                    AnalyticsTracker.trackRecordEventSuccess();
                }
                dismissProgressDialog();
                // Clearing before loadListData keeps a reload, such as the one after a region
                // update, from appending a second copy of the rows.
                if (regionalMenList != null) {
                    if (regionalMenList.size() > 0) {
                        regionalMenList.clear();
                    }
                }
                lnProgress.setVisibility(View.GONE);
                loadListData(result);
                AnalyticsTracker.setReproUserProfile("men_name");
            }

            @Override
            public void onError(Exception e) {
                // First failure retries once after a second
                if (!isRetry_loadData) {
                    AnalyticsTracker.trackRecordEventOccurred();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set inside the delayed task, so an error on this second
                            // attempt takes the else branch and gives up.
                            isRetry_loadData = true;
                            loadData(isAfterAutoLogin);
                        }
                    }, 1000);
                } else {
                    isRetry_loadData = false;
                    AnalyticsTracker.trackRecordEventFail();
                    dismissProgressDialog();
                    ActivityHelper hpl = getActivityHelper();
                    // An auth error or missing session cookie clears the stored host. It then
                    // either logs out, if auto-login already ran, or auto-logs-in with isLoad true
                    // so the list load is repeated.
                    if (hpl.isAuthError(e) || !PrefUtil.getBoolean("session_cookie_exist")) {
                        PrefUtil.putString(AppConfig.host, "");
                        if (isAfterAutoLogin) {
                            hpl.logout(getApplicationContext());
                        } else {
                            doAutoLogin(true);
                        }
                    } else {
                        // Other errors show the LoadError's own message when available, otherwise
                        // the exception message, in a one-button error alert.
                        String msg;
                        if (e instanceof LoadError) {
                            msg = ((LoadError) e).getErrorMessage();
                        } else {
                            msg = e.getMessage();
                        }
                        getActivityHelper().showSingleButtonAlert(AlertType.ERROR, msg);
                    }
                }
            }

            @Override
            public void onReset(ResultLoader<Regional> loader) {
            }
        });
    }

    private void getToken(final String menName, final boolean isAfterAutoLogin) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(22, null, new ResultLoaderCallbacks<Token>() {
            @Override
            public ResultLoader<Token> onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 13);
            }

            @Override
            public void onComplete(Token result) {
                // The token must be stored before setUserRegional runs, because that method reads
                // it back from TOKEN_URL; a null result starts nothing further.
                if (result != null) {
                    PrefUtil.putString("TOKEN_URL", result.getBody().getResponseInfo().getToken());
                    setUserRegional(menName,isAfterAutoLogin);
                }
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                ActivityHelper hpl = getActivityHelper();
                // Same handling as the list load, but here auto-login is called with isLoad false,
                // so it resumes at getToken with the remembered selection.
                if (hpl.isAuthError(e) || !PrefUtil.getBoolean("session_cookie_exist")) {
                    PrefUtil.putString(AppConfig.host, "");
                    if (isAfterAutoLogin) {
                        hpl.logout(getApplicationContext());
                    } else {
                        doAutoLogin(false);
                    }
                } else {
                    String msg;
                    if (e instanceof LoadError) {
                        msg = ((LoadError) e).getErrorMessage();
                    } else {
                        msg = e.getMessage();
                    }
                    getActivityHelper().showSingleButtonAlert(AlertType.ERROR, msg);
                }
            }

            @Override
            public void onReset(ResultLoader<Token> loader) {

            }
        });
    }

    private void setUserRegional(final String menName,final boolean isAfterAutoLogin) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        final Bundle b = new Bundle();
        // An empty string is sent when no token has been stored.
        b.putString("token", PrefUtil.getString("TOKEN_URL", ""));
        // A missing or empty name is sent as "unset", the same marker loadListData uses for no
        // selection.
        if (menName != null && !menName.isEmpty()) {
            b.putString("menname", menName);
        } else {
            b.putString("menname", "unset");
        }

        // Reusing ID 22 replaces the token loader whose callback started this call, so only one of
        // the two requests is active at a time.
        mLoaderManager.restartLoader(22, b, new ResultLoaderCallbacks<UserRegional>() {
            @Override
            public ResultLoader<UserRegional> onCreate(int id, Bundle args) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", args.getString("token"));
                params.put("menname", args.getString("menname"));
                return new ApiTaskLoader(getApplicationContext(), params, 13);
            }

            @Override
            public void onComplete(UserRegional userRegional) {
                dismissProgressDialog();
                // Reloading picks up the server's new userSelected, which moves the check mark.
                // Passing false lets that reload fall back to auto-login again if it hits an auth
                // error.
                loadData(false);
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                ActivityHelper hpl = getActivityHelper();
                // Auth failures here also resume at getToken, so the whole token-then-update chain
                // is repeated after auto-login.
                if (hpl.isAuthError(e)  || !PrefUtil.getBoolean("session_cookie_exist")) {
                    PrefUtil.putString(AppConfig.host, "");
                    if (isAfterAutoLogin) {
                        hpl.logout(getApplicationContext());
                    } else {
                        doAutoLogin(false);
                    }
                } else {
                    String msg;
                    if (e instanceof LoadError) {
                        msg = ((LoadError) e).getErrorMessage();
                    } else {
                        msg = e.getMessage();
                    }
                    getActivityHelper().showSingleButtonAlert(AlertType.ERROR, msg);
                }
            }

            @Override
            public void onReset(ResultLoader<UserRegional> loader) {

            }
        });
    }

    private void loadListData(Regional regional) {
        // A null result adds no rows at all, not even the "not selected" row.
        if (regional == null) {
            return;
        }
        //Thêm ds bản tin
        menPref = TextUtils.isEmpty(regional.getBody().getResponseInfo().userSelected) ? "unset" : regional.getBody().getResponseInfo().userSelected;
        regionalMenList.add(new RegionalModels("", getString(R.string.region_not_selected), "-2", TextUtils.isEmpty(menPref) || menPref.equals("unset")));
        if(TextUtils.isEmpty(menPref) || menPref.equals("unset")){
            // This pref holds the display label of the current choice; any match found in the loop
            // below overwrites it.
            PrefUtil.putString("pre_save_men_name_display_use_select", getString(R.string.region_not_selected));
        }

        // "-2" marks a top-level item, "-1" a group whose children follow it
        for (RegionalMen regionalMen : regional.getBody().getResponseInfo().regionalMenList) {
            // Example: entries A (parent "-2"), G (parent "-1") and B (parent "G") with menPref
            // "B" give these rows: not selected, A, G as a header, then B checked, and the stored
            // display name becomes B's. An entry whose parent is neither marker appears only under
            // its group's header, whatever its position in the source list.
            boolean itemSelected = regionalMen.getMenName().equals(menPref);
            if (regionalMen.getParentMenName().equals("-2")) {
                regionalMenList.add(new RegionalModels(regionalMen, itemSelected));
                if(itemSelected){
                    PrefUtil.putString("pre_save_men_name_display_use_select", regionalMen.getMenNameDisplay());
                }
            }
            if (regionalMen.getParentMenName().equals("-1")) {
                // Group rows are built without a selected flag. The inner loop scans the whole
                // list for this group's children, and it writes the display name for any entry
                // matching menPref, repeating that once per group.
                regionalMenList.add(new RegionalModels(regionalMen));
                for (RegionalMen subRegionalMen : regional.getBody().getResponseInfo().regionalMenList) {
                    boolean itemSubSelected = false;
                    if(subRegionalMen.getMenName().equals(menPref)){
                        itemSubSelected = true;
                        PrefUtil.putString("pre_save_men_name_display_use_select", subRegionalMen.getMenNameDisplay());
                    }
                    if (regionalMen.getMenName().equals(subRegionalMen.getParentMenName())) {
                        regionalMenList.add(new RegionalModels(subRegionalMen, itemSubSelected));
                    }
                }
            }
        }
        // The adapter is notified once, after the whole rebuild.
        selectRegionalAdapter.notifyDataSetChanged();
    }

    public void showProgressDialog() {
        // Each call creates a new dialog; dismissProgressDialog nulls the field, so extra dismiss
        // calls do nothing.
        mProgressDialog = new LoadingDialog(SelectRegionalActivity.this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * isLoad chooses what resumes after a successful auto-login: true reloads the list, false
     * requests the token again for regionalSelected. Both pass isAfterAutoLogin true, so a further
     * auth error logs out.
     */
    private void doAutoLogin(final boolean isLoad) {
        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                ActivityHelper hpl = getActivityHelper();
                // Only PAID or PREVIEW_PAID users resume the request, and even then an empty
                // stored host leads to logout.
                if (isUserPaid()) {
                    String host = PrefUtil.getString(AppConfig.host, null);
                    if (TextUtils.isEmpty(host)) {
                        getActivityHelper().logout(getApplicationContext());
                    } else {
                        if (isLoad) {
                            loadData(true);
                        }else{
                            getToken( regionalSelected.getmMenName(),true);
                        }
                    }
                } else {
                    // Other users get a message and an analytics event instead of a resumed
                    // request, and the helper's progress indicator is dismissed.
                    hpl.dismissProgress();
                    hpl.showMessage(getString(2131886471));
                    AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                // Any auto-login failure ends in logout.
                getActivityHelper().logout(getApplicationContext());
            }
        });
    }

    private boolean isUserPaid() {
        UserObject userObject = PrefUtil.getUserObject();
        // Every user type other than the two listed counts as not paid.
        switch (userObject.getUserType()) {
            case PAID:
            case PREVIEW_PAID:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onButtonClick(AlertType type, boolean isPositive) {
        // Positive answer to the alert type at ordinal 10: clear prefs and return to login
        if (isPositive && type.ordinal() == 10) {
            // Preferences are cleared first, then NEXT_START_DO_AUTO_LOGIN is written as false, so
            // the flag survives the clear.
            PrefUtil.clear();
            PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
            getActivityHelper().navigateToLoginClearTask();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the non-cancelable dialog from outliving the activity while a
        // request is still pending.
        dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An analytics event for this screen is sent on every resume, not only on first open.
        AnalyticsTracker.trackFirebaseEvent(this, "設定_地方版パーソナライズ地域設定画面", null, null, null,  null, null, null, null, null);
    }
}
