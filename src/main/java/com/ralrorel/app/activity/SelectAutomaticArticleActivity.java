/*
 * Edits three automatic article-collection conditions and a locally stored notification time, then
 * saves them to a server. Each condition has an on/off switch, a set of categories and a keyword.
 * On create, the switch states are restored from preferences. The server configuration is then
 * loaded; this rewrites those preferences, rebuilds the category choice lists and re-runs init.
 * Edits come back from picker activities through onActivityResult. Each edit sets a change flag,
 * and setChangeSettingStatus combines the flags to enable saving. Saving fetches a token, posts
 * tab-separated values for all three conditions, stores the notification settings, clears the
 * flags and reloads.
 */
package com.ralrorel.app.activity;

import api.ApiException;
import api.LoadError;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;
import app.loader.ApiLoader;
import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;
import app.ui.LoadingDialog;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;
import app.compat.ColorUtil;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrorel.app.data.SelectValueModels;
import com.ralrorel.app.data.pojo.AutoCollectConfGet;
import com.ralrorel.app.data.pojo.AutoCollectConfSet;
import com.ralrorel.app.data.pojo.CategoryLv2Settei;
import com.ralrorel.app.data.pojo.Settei;
import com.ralrorel.app.data.pojo.SetteiSet;
import com.ralrorel.app.data.pojo.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also receives dialog answers through onButtonClick, including the unsaved-changes confirmation
 * raised by the back button.
 */
public class SelectAutomaticArticleActivity extends BaseActivity implements ButtonClickListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct so each picker result reaches its own block.
     */
    private final int REQUEST_CODE_NOTICE_TIME = 122;
    private final int REQUEST_CODE_CATEGORY_CONDITION_1 = 123;
    private final int REQUEST_CODE_CATEGORY_CONDITION_2 = 124;
    private final int REQUEST_CODE_CATEGORY_CONDITION_3 = 125;

    private final int REQUEST_CODE_KEYWORD_CONDITION_1 = 126;
    private final int REQUEST_CODE_KEYWORD_CONDITION_2 = 127;
    private final int REQUEST_CODE_KEYWORD_CONDITION_3 = 128;
    /**
     * Loader ids for restartLoader. Restarting with the same id drops the earlier loader, so each
     * load or save issues a fresh request.
     */
    private final int GET_CATEGORY_SIMPLE_LIST_ID = 222;
    private final int GET_AUTO_COLLECTION_CONF_ID = 223;
    private final int SET_AUTO_COLLECTION_CONF_ID = 224;
    /**
     * Set by showProgressDialog and reset to null by dismissProgressDialog, so extra dismiss calls
     * do nothing.
     */
    private LoadingDialog mProgressDialog;

    /**
     * Taken in onCreate. The loader methods fetch it again if it is null before calling
     * restartLoader.
     */
    private LoaderManager mLoaderManager = null;
    private ImageButton header_back;
    private TextView header_save;
    private TextView header_text_title;
    private TextView txtNoticeTime;
    private TextView txtCategoryCondition1;
    private TextView txtCategoryCondition2;
    private TextView txtCategoryCondition3;
    private TextView txtKeywordCondition1;
    private TextView txtKeywordCondition2;
    private TextView txtKeywordCondition3;
    private Switch swCondition1;
    private Switch swCondition2;
    private Switch swCondition3;
    private Switch swNotice;
    private RelativeLayout select_notice_time, select_condition_category_1, select_condition_category_2, select_condition_category_3;
    /**
     * The three fixed time options built in init. Only the checked flag changes. The list goes to
     * the single-select picker, and the picker's result is merged back by index.
     */
    private ArrayList<SelectValueModels> noticeTimes;
    /**
     * Switch states read from preferences in init. Toggle listeners compare against these to
     * decide whether a switch counts as changed.
     */
    private boolean initChecked1;
    private boolean initChecked2;
    private boolean initChecked3;
    private boolean initCheckedNotice;

    /**
     * The full category choices for each condition, rebuilt from the server response with a
     * checked flag per entry. They are sent to the picker, and the returned list is merged by
     * index, so both lists must keep the same order and length.
     */
    ArrayList<SelectValueModels> condition_1_CategoryList = new ArrayList<>();
    ArrayList<SelectValueModels> condition_2_CategoryList = new ArrayList<>();
    ArrayList<SelectValueModels> condition_3_CategoryList = new ArrayList<>();
    /**
     * Holds only the categories marked selected in the last loaded response, one list per
     * condition. Each list is replaced on every successful load.
     */
    ArrayList<CategoryLv2Settei> categoryLv2SetteiListNo1, categoryLv2SetteiListNo2, categoryLv2SetteiListNo3;

    /**
     * Selected category names, each followed by the separator "、", trailing one included.
     * subCategory_Keyword drops that last character for display.
     */
    private String strCategoryNameCondition1 = "", strCategoryNameCondition2 = "", strCategoryNameCondition3 = "";
    /**
     * Selected category ids, each followed by a comma, for example "12,34,".
     * saveSettingAutoCollect removes the final comma before sending.
     */
    private String strCategoryIdCondition1 = "", strCategoryIdCondition2= "", strCategoryIdCondition3= "";
    private String strKeyword1 = "", strKeyword2 = "", strKeyword3 = "";

    /**
     * Notification time read from preferences in init, defaulting to "6:00". It is the baseline
     * that isChangeNoticeTime compares against.
     */
    private String strNoticeTime = "";
    /**
     * One flag per editable field, true when that field differs from its baseline. Server-side and
     * local fields are grouped separately, combined in setChangeSettingStatus and all cleared by
     * setDefaultSettingStatus.
     */
    private boolean isChangeSetting, isChangeCheck1, isChangeCheck2, isChangeCheck3, isChangeCategory1, isChangeCategory2, isChangeCategory3,
            isChangeKeyword1, isChangeKeyword2, isChangeKeyword3, isChangeSettingServer,
            isChangeCheckNotice, isChangeNoticeTime, isChangeSettingLocal;
    /**
     * Kept in a field so the OK handler can dismiss this same dialog before finishing the
     * activity.
     */
    private AlertDialog alertDialog;
    /**
     * One-shot retry guard shared by loading and token fetching. The first auth error sets it and
     * tries auto-login; a second consecutive auth error clears it and opens login instead of
     * looping.
     */
    private boolean isAutoLoginAfterApiExecuted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views are looked up before listeners and init touch them. init shows
        // cached switch states before loadAutoCollectionConf replaces them with server values.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_automatic_article);

        mLoaderManager = getLoaderManager();

        // Must run first; every later setup step dereferences the view fields assigned here.
        assignView();
        assignHeaderView();
        // Listeners are attached before init, so the setChecked calls in init already fire them.
        // That is why init assigns the baseline before setting each switch.
        assignListener();

        init();

        // Starts the server request; its onComplete fills the category and keyword fields and
        // calls init again.
        loadAutoCollectionConf();

    }

    private void assignHeaderView() {
        // set up header back btn
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved edits, a confirmation dialog is shown instead of leaving; the
                // user's answer comes back through onButtonClick.
                if (isChangeSetting) {
                    getActivityHelper().showConfirm(AlertType.CONFIRM_CANCEL_SAVE_SETTING_AUTO_ARTICLE_COLLECT,
                            getResources().getString(R.string.confirm_cancel_auto_collect_setting),
                            getResources().getString(R.string.button_close));
                } else {
                    onBackPressed();
                }
            }
        });

        // set up header save btn
        header_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing when nothing changed; setChangeSettingStatus also keeps the button
                // disabled in that case.
                if (isChangeSetting) {

                    // Switch states are written before the request because saveSettingAutoCollect
                    // builds the status field from these preferences, not from the switches.
                    PrefUtil.putBoolean("pref_checked_condition_3_selectAutomaticArticle", swCondition3.isChecked());
                    PrefUtil.putBoolean("pref_checked_condition_2_selectAutomaticArticle", swCondition2.isChecked());
                    PrefUtil.putBoolean("pref_checked_condition_1_selectAutomaticArticle", swCondition1.isChecked());

                    showProgressDialog();
                    // The login token is stored under the host key; an empty or missing value
                    // means no session.
                    String token = PrefUtil.getString(AppConfig.host, null);
                    if (TextUtils.isEmpty(token)) {
                        // Without a session, a stored auto-login permission decides between
                        // logging in silently and sending the user to the login screen.
                        boolean isDoAutoLogin = PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN");
                        if (isDoAutoLogin) {
                            // After auto-login this fetches a token and saves; it does not reload
                            // the configuration.
                            doAutoLogin(true, false);
                        } else {
                            dismissProgressDialog();
                            getActivityHelper().navigateToLogin();
                        }
                    } else {
                        // Copies the session token into the cookie preference before the token
                        // request is made.
                        PrefUtil.putString("Accept-Cookie", token);
                        getToken();
                    }
                }
            }
        });

        header_text_title.setText(getResources().getString(R.string.auto_collect_setting_title));

    }

    private void assignListener() {
        swCondition3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enables or greys out this condition's category row and keyword field to match
                // the switch.
                setStatusCondition3(isChecked);

                // True only while the switch differs from its loaded state, so toggling back
                // clears the flag.
                isChangeCheck3 = isChecked != initChecked3;
                setChangeSettingStatus();
            }
        });

        swCondition2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setStatusCondition2(isChecked);

                isChangeCheck2 = isChecked != initChecked2;
                setChangeSettingStatus();
            }
        });

        swCondition1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setStatusCondition1(isChecked);

                isChangeCheck1 = isChecked != initChecked1;
                setChangeSettingStatus();
            }
        });

        select_condition_category_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the multi-select picker with condition 1's current choices; the edited
                // list returns under the same extra key.
                Intent intent = new Intent(SelectAutomaticArticleActivity.this, ResultSettingArticleActivity.class);
                intent.putExtra("intent_list_checked", condition_1_CategoryList);
                intent.putExtra("intent_is_single", false);
                SelectAutomaticArticleActivity.this.startActivityForResult(intent, REQUEST_CODE_CATEGORY_CONDITION_1);
            }
        });

        select_condition_category_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SelectAutomaticArticleActivity.this, ResultSettingArticleActivity.class);
                intent.putExtra("intent_list_checked", condition_2_CategoryList);
                intent.putExtra("intent_is_single", false);
                SelectAutomaticArticleActivity.this.startActivityForResult(intent, REQUEST_CODE_CATEGORY_CONDITION_2);
            }
        });

        select_condition_category_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SelectAutomaticArticleActivity.this, ResultSettingArticleActivity.class);
                intent.putExtra("intent_list_checked", condition_3_CategoryList);
                intent.putExtra("intent_is_single", false);
                SelectAutomaticArticleActivity.this.startActivityForResult(intent, REQUEST_CODE_CATEGORY_CONDITION_3);
            }
        });

        // The notification time uses the same picker in single-select mode with the three fixed
        // options.
        select_notice_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SelectAutomaticArticleActivity.this, ResultSettingArticleActivity.class);
                intent.putExtra("intent_list_checked", noticeTimes);
                intent.putExtra("intent_is_single", true);
                SelectAutomaticArticleActivity.this.startActivityForResult(intent, REQUEST_CODE_NOTICE_TIME);
            }
        });

        txtKeywordCondition1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the keyword editor prefilled with the current keyword; the result returns
                // in the "intent_key_word" extra.
                Intent intent = new Intent(SelectAutomaticArticleActivity.this, ConditionKeywordActivity.class);
                intent.putExtra("intent_key_word", strKeyword1);
                SelectAutomaticArticleActivity.this.startActivityForResult(intent, REQUEST_CODE_KEYWORD_CONDITION_1);
            }
        });

        txtKeywordCondition2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SelectAutomaticArticleActivity.this, ConditionKeywordActivity.class);
                intent.putExtra("intent_key_word", strKeyword2);
                SelectAutomaticArticleActivity.this.startActivityForResult(intent, REQUEST_CODE_KEYWORD_CONDITION_2);
            }
        });

        txtKeywordCondition3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SelectAutomaticArticleActivity.this, ConditionKeywordActivity.class);
                intent.putExtra("intent_key_word", strKeyword3);
                SelectAutomaticArticleActivity.this.startActivityForResult(intent, REQUEST_CODE_KEYWORD_CONDITION_3);
            }
        });

        swNotice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setStatusNotice(isChecked);

                // The notification switch only sets the local-change flag; its value is saved to
                // preferences after a successful server save.
                isChangeCheckNotice =  isChecked != initCheckedNotice;
                setChangeSettingStatus();
            }
        });

    }

    private void assignView() {
        header_back = findViewById(R.id.header_back);
        header_save = findViewById(R.id.header_save);
        header_text_title = findViewById(R.id.header_text_title);

        txtNoticeTime = findViewById(R.id.txtNoticeTime);

        swCondition1 = findViewById(R.id.swCondition1);
        swCondition2 = findViewById(R.id.swCondition2);
        swCondition3 = findViewById(R.id.swCondition3);

        txtCategoryCondition1 = findViewById(R.id.txtCategoryCondition1);
        txtCategoryCondition2 = findViewById(R.id.txtCategoryCondition2);
        txtCategoryCondition3 = findViewById(R.id.txtCategoryCondition3);

        select_condition_category_1 = findViewById(R.id.select_condition_category_1);
        select_condition_category_2 = findViewById(R.id.select_condition_category_2);
        select_condition_category_3 = findViewById(R.id.select_condition_category_3);

        txtKeywordCondition1 = findViewById(R.id.txtKeywordCondition1);
        txtKeywordCondition2 = findViewById(R.id.txtKeywordCondition2);
        txtKeywordCondition3 = findViewById(R.id.txtKeywordCondition3);

        swNotice = findViewById(R.id.swNotice);
        select_notice_time = findViewById(R.id.select_notice_time);

    }

    /**
     * Runs the auto-login task. On success, isGetToken continues into getToken and saving, and
     * isLoadArticle reloads the configuration.
     */
    private void doAutoLogin(final boolean isGetToken, final boolean isLoadArticle) {
        AutoLoginTask task = new AutoLoginTask();
        task.start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {

                String TAG = LOG_TAG;

                // Even after a reported success, an empty stored token sends the user to login
                // instead of continuing.
                String token = PrefUtil.getString(AppConfig.host, null);
                if (TextUtils.isEmpty(token)) {
                    getActivityHelper().navigateToLogin();
                    return;
                }

                // Reload runs before the token request when both flags are set; no current caller
                // passes both as true.
                if (isLoadArticle) {
                    loadAutoCollectionConf();
                }

                if (isGetToken) {
                    getToken();
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {

                String TAG = LOG_TAG;

                // Any auto-login failure ends on the login screen.
                getActivityHelper().navigateToLogin();

            }
        });
    }

    /**
     * Requests a fresh request token with loader id 22. On success it stores the token under
     * "TOKEN_URL" and calls saveSettingAutoCollect, which reads it back from preferences.
     */
    private void getToken() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(22, null, new ResultLoaderCallbacks<Token>() {
            @Override
            public void onComplete(Token data) {
                if (data != null) {
                    dismissProgressDialog();
                    // The token must be stored before saveSettingAutoCollect runs, because that
                    // method takes it from preferences rather than from this result.
                    PrefUtil.putString("TOKEN_URL", data.getBody().getResponseInfo().getToken());
                    saveSettingAutoCollect();
                }
            }

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 13);
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                if (e instanceof ApiException) {
                    ApiException ex = (ApiException)e;
                    // On the first auth error, auto-login runs with isGetToken true, which calls
                    // getToken again; a second consecutive auth error goes to login.
                    if (ex.isAuthError()) {
                        if (!isAutoLoginAfterApiExecuted) {
                            isAutoLoginAfterApiExecuted = true;
                            doAutoLogin(true, false);
                        } else {
                            isAutoLoginAfterApiExecuted = false;
                            getActivityHelper().navigateToLogin();
                        }
                    } else {
                        // A LoadError's own message is preferred; other exceptions show
                        // getMessage.
                        String message;
                        if (e instanceof LoadError) {
                            message = ((LoadError) e).getErrorMessage();
                        } else {
                            message = e.getMessage();
                        }
                        getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                    }
                } else {
                    String message;
                    if (e instanceof LoadError) {
                        message = ((LoadError) e).getErrorMessage();
                    } else {
                        message = e.getMessage();
                    }
                    getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {

            }
        });

    }

    /**
     * Called from onCreate and again after each successful load, when the preferences already hold
     * the server's statuses. Each baseline is assigned before setChecked so the already-attached
     * listener sees no difference and leaves its flag false.
     */
    private void init() {
        //set Pref swCondition
        initChecked1 = PrefUtil.getBoolean("pref_checked_condition_1_selectAutomaticArticle");
        swCondition1.setChecked(initChecked1);
        setStatusCondition1(initChecked1);

        initChecked2 = PrefUtil.getBoolean("pref_checked_condition_2_selectAutomaticArticle");
        swCondition2.setChecked(initChecked2);
        setStatusCondition2(initChecked2);

        initChecked3 = PrefUtil.getBoolean("pref_checked_condition_3_selectAutomaticArticle");
        swCondition3.setChecked(initChecked3);
        setStatusCondition3(initChecked3);

        // set Pref notice
        initCheckedNotice = PrefUtil.getBoolean("pref_checked_notice_time_selectAutomaticArticle");
        swNotice.setChecked(initCheckedNotice);
        setStatusNotice(initCheckedNotice);

        // init notice time choices
        noticeTimes = new ArrayList<>();
        noticeTimes.add(new SelectValueModels("1", "6:00", false));
        noticeTimes.add(new SelectValueModels("2", "12:00", false));
        noticeTimes.add(new SelectValueModels("3", "18:00", false));

        strNoticeTime = PrefUtil.getString("pref_notice_time_selectAutomaticArticle", "6:00");

        txtNoticeTime.setText(strNoticeTime);

        // Marks the option whose name equals the saved time; if none matches, no option starts
        // checked.
        for (SelectValueModels noticeTime : noticeTimes) {
            if (noticeTime.getName().equals(strNoticeTime)) {
                noticeTime.setChecked(true);
            }
        }

        // Saving starts disabled until a listener or a picker result reports a difference.
        header_save.setEnabled(false);
        header_save.setTextColor(getResources().getColor(R.color.detail_tool_text_disabled));

    }

    /**
     * The strings are cleared before loading because onComplete appends to them with +=. Without
     * this, each reload would repeat the names and ids. A condition missing from the response
     * keeps empty values.
     */
    private void loadAutoCollectionConf() {
        strCategoryNameCondition1 = "";
        strCategoryNameCondition2 = "";
        strCategoryNameCondition3 = "";
        strCategoryIdCondition1 = "";
        strCategoryIdCondition2 = "";
        strCategoryIdCondition3 = "";
        strKeyword1 = "";
        strKeyword2 = "";
        strKeyword3 = "";

        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        // restartLoader replaces any running load with the same id, so a reload after saving
        // starts a new request.
        mLoaderManager.restartLoader(GET_AUTO_COLLECTION_CONF_ID, null, new ResultLoaderCallbacks<AutoCollectConfGet>() {
            @Override
            public void onComplete(AutoCollectConfGet data) {

                dismissProgressDialog();

                if (data != null) {

                    // Each entry describes one condition, identified by its number.
                    List<Settei> setteiList = data.getBody().getResponseInfo().getSetteiList();

                    // New lists replace the old ones, while the choice lists are cleared in place
                    // because they are the same objects handed to the pickers.
                    categoryLv2SetteiListNo1 = new ArrayList<>();
                    categoryLv2SetteiListNo2 = new ArrayList<>();
                    categoryLv2SetteiListNo3 = new ArrayList<>();

                    condition_1_CategoryList.clear();
                    condition_2_CategoryList.clear();
                    condition_3_CategoryList.clear();

                    // Entries are dispatched on their number, 1 to 3; any other number is ignored.
                    for (int i = 0; i < setteiList.size(); i++) {
                        Settei settei = setteiList.get(i);
                        if (settei.getSetteiNo() == 1) {

                            // Status 1 means enabled. It is stored in preferences, and the init
                            // call after the loop applies it to the switch and its baseline.
                            PrefUtil.putBoolean("pref_checked_condition_1_selectAutomaticArticle", settei.getStatus() == 1);

                            strKeyword1 = "";
                            // A null or empty keyword becomes "", which shows placeholder text in
                            // the hint colour.
                            if (settei.getKeyword() != null && !settei.getKeyword().isEmpty()) {
                                strKeyword1 = settei.getKeyword();
                            }
                            txtKeywordCondition1.setText(strKeyword1.length() == 0 ? "キーワードを入力" : strKeyword1);
                            txtKeywordCondition1.setTextColor(strKeyword1.length() == 0 ? ColorUtil.getColor(getApplicationContext(), R.color.condition_hint_text) :
                                    ColorUtil.getColor(getApplicationContext(), R.color.article_title_unread));

                            // Every category becomes a choice; only those with selected == 1 are
                            // checked and appended. Example: A (selected), B (not), C (selected)
                            // gives names "A、C、" and ids "idA,idC,".
                            for (CategoryLv2Settei categoryLv2Settei : settei.getCategoryLv2SetteiList()) {
                                boolean checked = false;
                                if (categoryLv2Settei.getSelected() == 1) {
                                    categoryLv2SetteiListNo1.add(categoryLv2Settei);
                                    checked = true;
                                    strCategoryNameCondition1 += categoryLv2Settei.getCategoryName() + "、";
                                    strCategoryIdCondition1 += categoryLv2Settei.getCategoryId() + ",";
                                }
                                condition_1_CategoryList.add(new SelectValueModels(categoryLv2Settei.getCategoryId(),
                                        categoryLv2Settei.getCategoryName(),
                                        checked
                                ));
                            }

                        } else if (settei.getSetteiNo() == 2) {
                            PrefUtil.putBoolean("pref_checked_condition_2_selectAutomaticArticle", settei.getStatus() == 1);

                            strKeyword2 = "";
                            if (settei.getKeyword() != null && !settei.getKeyword().isEmpty()) {
                                strKeyword2 = settei.getKeyword();
                            }

                            txtKeywordCondition2.setText(strKeyword2.length() == 0 ? "キーワードを入力" : strKeyword2);
                            txtKeywordCondition2.setTextColor(strKeyword2.length() == 0 ? ColorUtil.getColor(getApplicationContext(), R.color.condition_hint_text) :
                                    ColorUtil.getColor(getApplicationContext(), R.color.article_title_unread));

                            for (CategoryLv2Settei categoryLv2Settei : settei.getCategoryLv2SetteiList()) {
                                boolean checked = false;
                                if (categoryLv2Settei.getSelected() == 1) {
                                    categoryLv2SetteiListNo2.add(categoryLv2Settei);
                                    checked = true;
                                    strCategoryNameCondition2 += categoryLv2Settei.getCategoryName() + "、";
                                    strCategoryIdCondition2 += categoryLv2Settei.getCategoryId() + ",";
                                }
                                condition_2_CategoryList.add(new SelectValueModels(categoryLv2Settei.getCategoryId(),
                                        categoryLv2Settei.getCategoryName(),
                                        checked
                                ));
                            }
                        } else if (settei.getSetteiNo() == 3) {
                            PrefUtil.putBoolean("pref_checked_condition_3_selectAutomaticArticle", settei.getStatus() == 1);

                            strKeyword3 = "";
                            if (settei.getKeyword() != null && !settei.getKeyword().isEmpty()) {
                                strKeyword3 = settei.getKeyword();
                            }

                            txtKeywordCondition3.setText(strKeyword3.length() == 0 ? "キーワードを入力" : strKeyword3);
                            txtKeywordCondition3.setTextColor(strKeyword3.length() == 0 ? ColorUtil.getColor(getApplicationContext(), R.color.condition_hint_text) :
                                    ColorUtil.getColor(getApplicationContext(), R.color.article_title_unread));

                            for (CategoryLv2Settei categoryLv2Settei : settei.getCategoryLv2SetteiList()) {
                                boolean checked = false;
                                if (categoryLv2Settei.getSelected() == 1) {
                                    categoryLv2SetteiListNo3.add(categoryLv2Settei);
                                    checked = true;
                                    strCategoryNameCondition3 += categoryLv2Settei.getCategoryName() + "、";
                                    strCategoryIdCondition3 += categoryLv2Settei.getCategoryId() + ",";
                                }
                                condition_3_CategoryList.add(new SelectValueModels(categoryLv2Settei.getCategoryId(),
                                        categoryLv2Settei.getCategoryName(),
                                        checked
                                ));
                            }
                        }
                    }

                    // Runs after the loop so the switches and baselines reflect the statuses just
                    // stored. Because each baseline is updated before setChecked, the switch flags
                    // come out false.
                    init();
                    isChangeSetting = false;
                    // Shows the rebuilt names, or the placeholder for a condition with no
                    // selection.
                    setCategoryText();
                }
            }

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                // The progress dialog opens here, when the loader is created, and onComplete or
                // onError closes it.
                showProgressDialog();

                return new ApiLoader(getApplicationContext(), 0);
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                // An auth error retries once through auto-login with isLoadArticle true, which
                // calls this method again.
                if (e instanceof ApiException) {
                    ApiException ex = (ApiException)e;
                    if (ex != null) {
                        if (ex.isAuthError()) {
                            if (!isAutoLoginAfterApiExecuted) {
                                isAutoLoginAfterApiExecuted = true;
                                doAutoLogin(false, true);
                            } else {
                                isAutoLoginAfterApiExecuted = false;
                                getActivityHelper().navigateToLogin();
                            }
                        } else {
                            String message;
                            if (e instanceof LoadError) {
                                message = ((LoadError) e).getErrorMessage();
                            } else {
                                message = e.getMessage();
                            }
                            getActivityHelper().showSingleButtonAlert(AlertType.ERROR, message);
                        }
                    }
                } else {
                    // Any non-API failure opens a dialog that cannot be cancelled, and its OK
                    // button closes this screen.
                    String message;
                    if (e instanceof LoadError) {
                        message = ((LoadError) e).getErrorMessage();
                    } else {
                        message = e.getMessage();
                    }

                    alertDialog = new AlertDialog.Builder(SelectAutomaticArticleActivity.this).create();
                    alertDialog.setMessage(message);
                    alertDialog.setCancelable(false);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            }

            @Override
            public void onReset(ResultLoader loader) {

            }
        });
    }

    /**
     * Sends all three conditions in one request. Each field is tab-separated, and position i
     * belongs to condition i + 1. setting_no is always "1\t2\t3".
     */
    private void saveSettingAutoCollect() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        Bundle data = new Bundle();
        data.putString("token", PrefUtil.getString("TOKEN_URL", ""));
        data.putString("setting_no", "1" + "\t" + "2" + "\t" + "3");
        // replaceAll(",$", "") removes only the final comma. For example, ids "12,34,", "" and
        // "56," become "12,34\t\t56".
        data.putString("categoryid2", strCategoryIdCondition1.replaceAll(",$", "") + "\t" + strCategoryIdCondition2.replaceAll(",$", "") + "\t" + strCategoryIdCondition3.replaceAll(",$", ""));
        data.putString("keyword", strKeyword1 + "\t" + strKeyword2 + "\t"  + strKeyword3);
        // Status is "1" or "0" per condition, read from the preferences the save button just
        // wrote.
        data.putString("status",
                (PrefUtil.getBoolean("pref_checked_condition_1_selectAutomaticArticle") ? "1" : "0") + "\t" +
                (PrefUtil.getBoolean("pref_checked_condition_2_selectAutomaticArticle") ? "1" : "0") + "\t" +
                (PrefUtil.getBoolean("pref_checked_condition_3_selectAutomaticArticle") ? "1" : "0")
        );

        // The Bundle built above arrives as args in onCreate below and is copied into the request
        // parameters.
        mLoaderManager.restartLoader(SET_AUTO_COLLECTION_CONF_ID, data, new ResultLoaderCallbacks<AutoCollectConfSet>() {
            @Override
            public void onComplete(AutoCollectConfSet data) {

                // The notification switch and time are stored locally only after the server save
                // succeeds. They become the baselines on the next init.
                PrefUtil.putBoolean("pref_checked_notice_time_selectAutomaticArticle", swNotice.isChecked());
                PrefUtil.putString("pref_notice_time_selectAutomaticArticle", txtNoticeTime.getText().toString());

                // Flags are cleared before reloading, so the save button stays disabled until a
                // new edit.
                setDefaultSettingStatus();

                // A non-empty server message replaces the default success text.
                String message = getResources().getString(R.string.auto_collect_default_message);
                String serverMessage = data.getHead().getMessages();
                if (serverMessage != null && serverMessage.length() > 0) {
                    message = serverMessage;
                }
                getActivityHelper().showMessage(message);

                // Reloading refreshes the choice lists, the name and id strings, and the switch
                // baselines from the server.
                loadAutoCollectionConf();

                String token = data.getBody().getResponseInfo().getToken();

                List<SetteiSet> setteiSetList = data.getBody().getRequestInfo().getSetteiSetList();
                for (SetteiSet setteiSet : setteiSetList) {
                    int settingNo = setteiSet.getSettingNo();
                    String categoryId2 = setteiSet.getCategoryId2();
                    String keyword = setteiSet.getKeyword();
                    int status = setteiSet.getStatus();
                }
            }

            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                // Only the five request fields are copied; the callback never reads other keys
                // from args.
                HashMap<String, String> params = new HashMap<>();
                params.put("token", args.getString("token"));
                params.put("setting_no", args.getString("setting_no"));
                params.put("categoryid2", args.getString("categoryid2"));
                params.put("keyword", args.getString("keyword"));
                params.put("status", args.getString("status"));

                return new ApiTaskLoader(getApplicationContext(), params, 1);
            }

            @Override
            public void onError(Exception e) {
                // Save failures only show a message: there is no auth retry here. The progress
                // dialog was already closed in getToken before this request began.
                String message;
                if (e instanceof LoadError) {
                    message = ((LoadError) e).getErrorMessage();
                } else {
                    message = e.getMessage();
                }
                getActivityHelper().showSingleButtonAlert(AlertType.MESSAGE, message);
            }

            @Override
            public void onReset(ResultLoader loader) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Each block handles one request code and runs only for RESULT_OK with data present. A
        // cancelled picker changes nothing but still reaches the save-button update at the end.
        if (requestCode == REQUEST_CODE_NOTICE_TIME && resultCode == Activity.RESULT_OK && data != null) {

            // The returned list is merged into noticeTimes by index, so it must keep the original
            // order of the three options.
            ArrayList<SelectValueModels> valueModels = (ArrayList<SelectValueModels>) data.getSerializableExtra("intent_list_checked");
            for (int i = 0; i < valueModels.size(); i++) {
                noticeTimes.get(i).setChecked(valueModels.get(i).isChecked());
                if (noticeTimes.get(i).isChecked()) {
                    // The checked option's name is shown. The flag compares it with the time
                    // loaded in init, so choosing the saved time again clears it.
                    txtNoticeTime.setText(noticeTimes.get(i).getName());
                    isChangeNoticeTime =  !strNoticeTime.equals(noticeTimes.get(i).getName());
                }
            }
        }

        // The checked flags are merged by index, then the name and id strings are rebuilt from
        // scratch. Example: checked A and C gives "A、C、" and "idA,idC,".
        if (requestCode == REQUEST_CODE_CATEGORY_CONDITION_1 && resultCode == Activity.RESULT_OK && data != null) {

            ArrayList<SelectValueModels> checkedList = (ArrayList<SelectValueModels>) data.getSerializableExtra("intent_list_checked");

            String categoryName = "";
            String categoryIds = "";
            for (int i = 0; i < checkedList.size(); i++) {
                condition_1_CategoryList.get(i).setChecked(checkedList.get(i).isChecked());
                if (condition_1_CategoryList.get(i).isChecked()) {
                    categoryName = categoryName + condition_1_CategoryList.get(i).getName() + "、";
                    categoryIds = categoryIds + condition_1_CategoryList.get(i).getId() + ",";
                }
            }
            // Compared with the value held just before this pick, not with the loaded one.
            isChangeCategory1 =  !strCategoryNameCondition1.equals(categoryName);
            strCategoryNameCondition1 = categoryName;
            strCategoryIdCondition1 = categoryIds;
            txtCategoryCondition1.setText(subCategory_Keyword(strCategoryNameCondition1));
            txtCategoryCondition1.setTextColor(strCategoryNameCondition1.length() == 0 ? ColorUtil.getColor(this, R.color.condition_hint_text) :
                    ColorUtil.getColor(this, R.color.article_title_unread));
        }

        if (requestCode == REQUEST_CODE_CATEGORY_CONDITION_2 && resultCode == Activity.RESULT_OK && data != null) {

            ArrayList<SelectValueModels> checkedList = (ArrayList<SelectValueModels>) data.getSerializableExtra("intent_list_checked");

            String categoryName = "";
            String categoryIds = "";
            for (int i = 0; i < checkedList.size(); i++) {
                condition_2_CategoryList.get(i).setChecked(checkedList.get(i).isChecked());
                if (condition_2_CategoryList.get(i).isChecked()) {
                    categoryName = categoryName + condition_2_CategoryList.get(i).getName() + "、";
                    categoryIds = categoryIds + condition_2_CategoryList.get(i).getId() + ",";
                }
            }
            // Same merge and comparison as condition 1, against condition 2's list and strings.
            isChangeCategory2 =  !strCategoryNameCondition2.equals(categoryName);
            strCategoryNameCondition2 = categoryName;
            strCategoryIdCondition2 = categoryIds;
            txtCategoryCondition2.setText(subCategory_Keyword(strCategoryNameCondition2));
            txtCategoryCondition2.setTextColor(strCategoryNameCondition2.length() == 0 ? ColorUtil.getColor(this, R.color.condition_hint_text) :
                    ColorUtil.getColor(this, R.color.article_title_unread));
        }

        if (requestCode == REQUEST_CODE_CATEGORY_CONDITION_3 && resultCode == Activity.RESULT_OK && data != null) {

            ArrayList<SelectValueModels> checkedList = (ArrayList<SelectValueModels>) data.getSerializableExtra("intent_list_checked");

            String categoryName = "";
            String categoryIds = "";
            for (int i = 0; i < checkedList.size(); i++) {
                condition_3_CategoryList.get(i).setChecked(checkedList.get(i).isChecked());
                if (condition_3_CategoryList.get(i).isChecked()) {
                    categoryName = categoryName + condition_3_CategoryList.get(i).getName() + "、";
                    categoryIds = categoryIds + condition_3_CategoryList.get(i).getId() + ",";
                }
            }
            // Same merge and comparison as condition 1, against condition 3's list and strings.
            isChangeCategory3 = !strCategoryNameCondition3.equals(categoryName);
            strCategoryNameCondition3 = categoryName;
            strCategoryIdCondition3 = categoryIds;
            txtCategoryCondition3.setText(subCategory_Keyword(strCategoryNameCondition3));
            txtCategoryCondition3.setTextColor(strCategoryNameCondition3.length() == 0 ? ColorUtil.getColor(this, R.color.condition_hint_text) :
                    ColorUtil.getColor(this, R.color.article_title_unread));
        }

        if (requestCode == REQUEST_CODE_KEYWORD_CONDITION_1 && resultCode == Activity.RESULT_OK && data != null) {
            String keyword = data.getStringExtra("intent_key_word");
            // Compared with the keyword held before this edit; an empty result restores the
            // placeholder text and hint colour.
            isChangeKeyword1 = !strKeyword1.equals(keyword);
            strKeyword1 = keyword;
            txtKeywordCondition1.setText(strKeyword1.length() == 0 ? "キーワードを入力" : strKeyword1);
            txtKeywordCondition1.setTextColor(strKeyword1.length() == 0 ? ColorUtil.getColor(this, R.color.condition_hint_text) :
                    ColorUtil.getColor(this, R.color.article_title_unread));
        }

        if (requestCode == REQUEST_CODE_KEYWORD_CONDITION_2 && resultCode == Activity.RESULT_OK && data != null) {

            String keyword = data.getStringExtra("intent_key_word");
            isChangeKeyword2 =  !strKeyword2.equals(keyword);
            strKeyword2 = keyword;
            txtKeywordCondition2.setText(strKeyword2.length() == 0 ? "キーワードを入力" : strKeyword2);
            txtKeywordCondition2.setTextColor(strKeyword2.length() == 0 ? ColorUtil.getColor(this, R.color.condition_hint_text) :
                    ColorUtil.getColor(this, R.color.article_title_unread));
        }

        if (requestCode == REQUEST_CODE_KEYWORD_CONDITION_3 && resultCode == Activity.RESULT_OK && data != null) {
            String keyword = data.getStringExtra("intent_key_word");
            isChangeKeyword3 = ! strKeyword3.equals(keyword);
            strKeyword3 = keyword;
            txtKeywordCondition3.setText(strKeyword3.length() == 0 ? "キーワードを入力" : strKeyword3);
            txtKeywordCondition3.setTextColor(strKeyword3.length() == 0 ? ColorUtil.getColor(this, R.color.condition_hint_text) :
                    ColorUtil.getColor(this, R.color.article_title_unread));
        }

        // Runs after every result, cancelled ones included, so the save button always matches the
        // current flags.
        setChangeSettingStatus();
    }

    /**
     * Refreshes all three category labels from the strings built during loading, using the
     * placeholder for an empty selection.
     */
    private void setCategoryText() {

        txtCategoryCondition1.setText(subCategory_Keyword(strCategoryNameCondition1));
        txtCategoryCondition1.setTextColor(strCategoryNameCondition1.length() == 0 ? ColorUtil.getColor(getApplicationContext(), R.color.condition_hint_text) :
                ColorUtil.getColor(getApplicationContext(), R.color.article_title_unread));

        txtCategoryCondition2.setText(subCategory_Keyword(strCategoryNameCondition2));
        txtCategoryCondition2.setTextColor(strCategoryNameCondition2.length() == 0 ? ColorUtil.getColor(getApplicationContext(), R.color.condition_hint_text) :
                ColorUtil.getColor(getApplicationContext(), R.color.article_title_unread));

        txtCategoryCondition3.setText(subCategory_Keyword(strCategoryNameCondition3));
        txtCategoryCondition3.setTextColor(strCategoryNameCondition3.length() == 0 ? ColorUtil.getColor(getApplicationContext(), R.color.condition_hint_text) :
                ColorUtil.getColor(getApplicationContext(), R.color.article_title_unread));
    }

    /**
     * Drops the last character, which is the trailing separator; for example "A、C、" becomes "A、C".
     * An empty string becomes placeholder text.
     */
    private String subCategory_Keyword(String string) {
        if (string.length() > 0) {
            string =  string.substring(0, string.length() - 1);
        } else if (string.length() == 0) {
            string = "未設定";
        }

        return string;
    }

    private void setChangeSettingStatus() {

        // Server-side fields are the three switches, category sets and keywords; local fields are
        // the notification switch and time.
        isChangeSettingServer = isChangeCheck1 || isChangeCheck2 || isChangeCheck3 || isChangeCategory1 ||
                isChangeCategory2 || isChangeCategory3 || isChangeKeyword1 || isChangeKeyword2 || isChangeKeyword3;

        isChangeSettingLocal = isChangeCheckNotice || isChangeNoticeTime;

        isChangeSetting =  isChangeSettingServer || isChangeSettingLocal;

        // Saving is possible when either group has a change; the text colour follows the enabled
        // state.
        header_save.setTextColor(isChangeSetting ? getResources().getColor(R.color.header_save_enabled) : getResources().getColor(R.color.detail_tool_text_disabled));
        header_save.setEnabled(isChangeSetting);
    }

    /**
     * Clears every change flag and disables saving. It is used only after a successful server
     * save.
     */
    private void setDefaultSettingStatus() {
        header_save.setEnabled(false);
        header_save.setTextColor(getResources().getColor(R.color.detail_tool_text_disabled));
        isChangeSetting = false;
        isChangeCheck1 = isChangeCheck2 = isChangeCheck3 = false;
        isChangeCategory1 = isChangeCategory2 = isChangeCategory3 = false;
        isChangeKeyword1 = isChangeKeyword2 = isChangeKeyword3 = false;
        isChangeCheckNotice = isChangeNoticeTime = false;
        isChangeSettingServer = isChangeSettingLocal = false;
    }

    /**
     * Enables or greys out condition 1's category row and keyword field together; called from init
     * and from the switch listener.
     */
    private void setStatusCondition1(boolean isStatus) {
        select_condition_category_1.setEnabled(isStatus);
        select_condition_category_1.setBackgroundColor(isStatus ? getResources().getColor(R.color.condition_background_set) :getResources().getColor(R.color.condition_background_unset));

        txtKeywordCondition1.setEnabled(isStatus);
        txtKeywordCondition1.setBackgroundColor(isStatus ? getResources().getColor(R.color.condition_background_set) :getResources().getColor(R.color.condition_background_unset));
    }

    private void setStatusCondition2(boolean isStatus) {
        select_condition_category_2.setEnabled(isStatus);
        select_condition_category_2.setBackgroundColor(isStatus ? getResources().getColor(R.color.condition_background_set) :getResources().getColor(R.color.condition_background_unset));

        txtKeywordCondition2.setEnabled(isStatus);
        txtKeywordCondition2.setBackgroundColor(isStatus ? getResources().getColor(R.color.condition_background_set) :getResources().getColor(R.color.condition_background_unset));

    }

    private void setStatusCondition3(boolean isStatus) {
        select_condition_category_3.setEnabled(isStatus);
        select_condition_category_3.setBackgroundColor(isStatus ? getResources().getColor(R.color.condition_background_set) :getResources().getColor(R.color.condition_background_unset));

        txtKeywordCondition3.setEnabled(isStatus);
        txtKeywordCondition3.setBackgroundColor(isStatus ? getResources().getColor(R.color.condition_background_set) :getResources().getColor(R.color.condition_background_unset));
    }

    /**
     * Enables or greys out the notification-time row to match the notification switch.
     */
    private void setStatusNotice(boolean isStatus) {
        if (isStatus) {
            select_notice_time.setEnabled(true);
            select_notice_time.setBackgroundColor(getResources().getColor(R.color.condition_background_set));
        } else {
            select_notice_time.setEnabled(false);
            select_notice_time.setBackgroundColor(getResources().getColor(R.color.condition_background_unset));
        }

    }

    /**
     * Opens a new loading dialog that the user cannot cancel; it stays until dismissProgressDialog
     * is called.
     */
    public void showProgressDialog() {
        mProgressDialog = new LoadingDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The null check lets load and error paths call this whether or not a dialog is open.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onButtonClick(AlertType alertType, boolean isPositiveButton) {
        if (isPositiveButton) {
            // dispatch on the AlertType ordinal
            switch (alertType.ordinal()) {
                // Ordinal 16 leaves the screen through onBackPressed.
                case 16:
                    onBackPressed();
                    break;

                // Ordinal 10 clears all preferences, turns off auto-login for the next start and
                // opens login as the root of a new, cleared task.
                case 10:
                    PrefUtil.clear();
                    PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;


            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an analytics event with a fixed name each time the screen resumes.
        AnalyticsTracker.trackFirebaseEvent(this, "設定_自動記事収集条件", null, null, null, null, null, null, null, null);
    }
}
