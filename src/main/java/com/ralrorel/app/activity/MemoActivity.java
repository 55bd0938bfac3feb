/*
 * Lets the user edit and save the memo of the category entry selected by
 * PlaybackState.categoryIndex. The memo is loaded into a text field, and Save is enabled only
 * while the trimmed text differs from the starting memo. Leaving with unsaved edits asks for
 * confirmation first. Saving runs a chain of steps: check the stored login data, auto-login if
 * needed, fetch a token through the task queue, then send the memo through a restarted loader. On
 * success the memo is written back into PlaybackState and the screen closes. A shared flag,
 * isAutoLoginAfterApiExecuted, limits the chain to one auto-login retry when the token response
 * reports a session error.
 */
package com.ralrorel.app.activity;

import app.download.LoginRequest;

import token.TokenResponse;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import api.ApiException;
import api.LoadError;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.MemoAddRemove;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.util.PrefUtil;

import app.config.ScreenConfig;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.DownloadListener;
import app.ui.TaskQueue;

import app.model.ApiResponse;
import app.model.DialogUtil;

/**
 * Acts as the click listener for the back and save buttons, and as the ButtonClickListener that
 * receives alert button presses.
 */
public class MemoActivity extends BaseActivity implements OnClickListener, ButtonClickListener {
    private final String TAG = MemoActivity.class.getSimpleName();
    private EditText mEtMemo;
    private ImageButton mBtnBack;
    private Button mBtnSave;
    /**
     * Holds the memo as loaded at start; the text watcher compares the trimmed input against it to
     * decide whether anything was edited.
     */
    private String isTextFrist = "";
    Article item;
    private final int ADD_MEMO = 123;
    /**
     * True while the trimmed text differs from the starting memo; it decides whether leaving the
     * screen needs confirmation.
     */
    private boolean isEdited = false;
    private LoaderManager mLoaderManager;
    private static final int LOADER_ID_CLIP = 1;
    /**
     * Set just before the single auto-login retry that follows a session error. It is cleared on a
     * normal token response, on exceptions and on logout, so the next save can retry again.
     */
    private boolean isAutoLoginAfterApiExecuted = false;
    /**
     * Replaced by each getToken call; the listener attached to it drives the rest of the save.
     */
    private LoginRequest requestTokenXmlRequest = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo);
        ScreenConfig.detectTablet(this);
        // Cached here, but callMemoApi fetches it again if it is null.
        mLoaderManager = getLoaderManager();
        initView();
    }

    private void initView() {
        mBtnBack = (ImageButton) findViewById(R.id.actionbar_back);
        mBtnBack.setOnClickListener(this);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);
        mEtMemo = (EditText) findViewById(R.id.et_memo);
        // Uses 24dip on tablets and 22dip otherwise; ScreenConfig.detectTablet runs in onCreate
        // before this line reads ScreenConfig.isTablet.
        mEtMemo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenConfig.isTablet ? 24.0f : 22.0f);
        // This button moves focus into the memo field, asks the window to show the soft keyboard,
        // and shows the keyboard only when the input service is available.
        Button fuck = (Button) findViewById(R.id.btn_focus);
        fuck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mEtMemo.requestFocus();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mEtMemo, 0);
                }

            }

        });
        // Save starts disabled and grey (txt_color_1) until the text changes.
        mBtnSave.setEnabled(false);
        mBtnSave.setTextColor(getResources().getColor(R.color.txt_color_1));
        // Requires PlaybackState.categoryIndex to be a valid position in categoryList; the same
        // entry receives the new memo in onComplete.
        mEtMemo.setText(PlaybackState.categoryList.get(PlaybackState.categoryIndex).getMemo());
        isTextFrist = PlaybackState.categoryList.get(PlaybackState.categoryIndex).getMemo();
        mEtMemo.addTextChangedListener(new TextWatcher() {

            // Compares trimmed text, so with an original memo of "abc", typing "abc " trims to
            // "abc" and keeps Save disabled, while "abd" enables it with txt_color_2.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = mEtMemo.getText().toString().trim();
                if (text.equals(isTextFrist)) {
                    isEdited = false;
                    mBtnSave.setEnabled(false);
                    mBtnSave.setTextColor(getResources().getColor(R.color.txt_color_1));
                } else {
                    isEdited = true;
                    mBtnSave.setEnabled(true);
                    mBtnSave.setTextColor(getResources().getColor(R.color.txt_color_2));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Save shows the progress indicator before the token chain starts; each failure branch and the
     * successful completion dismiss it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.actionbar_back:
                if (isEdited) {
                    showConfirmDialog();
                } else {
                    finish();
                }

                break;
            case R.id.btn_save:
                getActivityHelper().showProgress();
                startDownloadRequestToken();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog cannot be cancelled by touching outside it. The negative button only closes the
     * dialog, and the positive button also finishes the activity.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MemoActivity.this);
        builder.setCancelable(false);
        builder.setMessage("編集内容が破棄されますが" +
                "よろしいですか。");
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        // The back key closes the dialog, but returning false leaves the key event unconsumed.
        builder.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Follows the same rule as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        if (isEdited) {
            showConfirmDialog();
        } else {
            finish();
        }
    }

    /**
     * The parameters are passed as a Serializable under "request_info". restartLoader with
     * ADD_MEMO replaces any earlier loader with that id, so each save sends a fresh request.
     */
    private void callMemoApi() {
        Bundle args = new Bundle();
        args.putSerializable("request_info", createParams());
        if (mLoaderManager == null)
            mLoaderManager = getLoaderManager();
        mLoaderManager.restartLoader(
                ADD_MEMO,
                args,
                new ResultLoaderCallbacks<MemoAddRemove>() {

                    @Override
                    public ResultLoader onCreate(int id, Bundle args) {
                        // Reads back the list packed by createParams and hands it to ApiTaskLoader
                        // along with the value 12.
                        ArrayList<HashMap<String, String>> param = (ArrayList<HashMap<String, String>>) args
                                .getSerializable("request_info");
                        return new ApiTaskLoader(getApplicationContext(),
                                param, 12);
                    }

                    @Override
                    public void onComplete(MemoAddRemove result) {
                        PlaybackState.categoryList.get(PlaybackState.categoryIndex)
                                .setMemo(mEtMemo.getText().toString().trim());
                        getActivityHelper().dismissProgress();
                        finish();

                    }

                    @Override
                    public void onError(Exception error) {
                        error.printStackTrace();
                        ActivityHelper helper = getActivityHelper();
                        String errorcode = null;
                        if (error instanceof ApiException) {
                            errorcode = ((ApiException) error).errorCode;
                        }
                        if ("EARC0005".equals(errorcode) ||
                                !PrefUtil.getBoolean("session_cookie_exist")) {
                            PrefUtil.putString(AppConfig.host, "");
                            getActivityHelper().logout(getApplicationContext());
                        } else {
                            helper.dismissProgress();
                            String errorMessage = "";
                            if (error instanceof LoadError) {
                                errorMessage = ((LoadError) error).getErrorMessage();
                            } else {
                                errorMessage = error.getMessage();
                            }
                            helper.showSingleButtonAlert(AlertType.ERROR, errorMessage);

                        }
                    }

                    @Override
                    public void onReset(ResultLoader loader) {
                    }
                });
    }

    /**
     * Builds a one-element list with one map holding token, groupid and memo. For example, a field
     * containing " hello " sends memo "hello". The token comes from "TOKEN_URL", which
     * RequestTokenListener stores just before callMemoApi, and falls back to "" if it is missing.
     */
    private ArrayList<HashMap<String, String>> createParams() {
        String memo = mEtMemo.getText().toString().trim();
        ArrayList<HashMap<String, String>> param = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> tokenMap = new HashMap<String, String>();
        String token = PrefUtil.getString("TOKEN_URL", "");
        tokenMap.put("token", token);
        tokenMap.put("groupid", PlaybackState.clipArticleId);
        tokenMap.put("memo", memo);
        param.add(tokenMap);
        return param;
    }


    /**
     * With no login data under AppConfig.host (null or empty), this auto-logs in when
     * "NEXT_START_DO_AUTO_LOGIN" is set and logs out otherwise. With login data present, it copies
     * the data to "Accept-Cookie" before asking for a token.
     */
    private void startDownloadRequestToken() {
        String logindata = PrefUtil.getString(AppConfig.host, null);
        if (TextUtils.isEmpty(logindata)) {
            if (PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                doAutoLogin();
            } else {
                ActivityHelper helper = new ActivityHelper(this);
                helper.logout(getApplicationContext());
            }
        } else {
            PrefUtil.putString("Accept-Cookie", logindata);
            getToken();
        }
    }

    /**
     * On success the login data is read again. A user who is not rank 101 and still has no data is
     * logged out; otherwise the data goes to "Accept-Cookie" and the token request starts. On
     * failure the retry flag is cleared and the user is logged out.
     */
    private void doAutoLogin() {
        new AutoLoginTask().start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {

            @Override
            public void onLoginAutoSuccess() {
                String logindata = PrefUtil.getString(AppConfig.host, null);
                if (!UserRank.isRank101() && TextUtils.isEmpty(logindata)) {
                    isAutoLoginAfterApiExecuted = false;
                    ActivityHelper helper = getActivityHelper();
                    helper.logout(getApplicationContext());
                } else {
                    PrefUtil.putString("Accept-Cookie", logindata);
                    getToken();
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                isAutoLoginAfterApiExecuted = false;
                ActivityHelper helper = getActivityHelper();
                helper.logout(getApplicationContext());
            }
        });
    }

    /**
     * Queues a fresh LoginRequest for AppConfig.tokenUrl, with cacheOnly, keepOnError and
     * wrapStream all off, at value 90; the listener receives the outcome.
     */
    private void getToken() {
        String url = AppConfig.tokenUrl;
        requestTokenXmlRequest = new LoginRequest(PlaybackState.requestContext, url);
        requestTokenXmlRequest.cacheOnly = false;
        requestTokenXmlRequest.keepOnError = false;
        requestTokenXmlRequest.wrapStream = false;
        RequestTokenListener listener = new RequestTokenListener();
        requestTokenXmlRequest.addListener(listener);
        TaskQueue.instance.add(requestTokenXmlRequest, 90);
    }

    /**
     * Receives the token response and either moves on to callMemoApi or ends the save with an
     * alert or a logout.
     */
    public class RequestTokenListener implements DownloadListener {
        private RequestTokenListener() {
        }

        @Override
        public void onHavingData(Object result) {
            // A null result ends the save: progress is dismissed on the UI thread and a
            // save-failed alert is shown.
            if (result == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivityHelper().dismissProgress();
                    }
                });
                DialogUtil.showAlert(MemoActivity.this, "", getResources().getString(R.string.memo_save_failed), null);
                return;
            }
            ApiResponse response = (ApiResponse) result;
            // The status is taken from source.first and the message from source.third.
            boolean errorSession = isSessionError((String) response.source.first, (String) response.source.third);
            if (errorSession) {
                // On the first session error, auto-login runs, which leads back to getToken and
                // this listener. If the retried response also reports a session error, progress is
                // dismissed and the user is logged out, so each save tries auto-login at most
                // once.
                if (!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLogin();
                } else {
                    getActivityHelper().dismissProgress();
                    isAutoLoginAfterApiExecuted = false;
                    ActivityHelper helper = new ActivityHelper(MemoActivity.this);
                    helper.logout(getApplicationContext());
                }
                return;
            }
            isAutoLoginAfterApiExecuted = false;
            String status = (String) response.source.first;
            // Any status other than "OK" ends with the server-connection error alert.
            if (!status.equals("OK")) {
                getActivityHelper().dismissProgress();
                DialogUtil.showAlert(MemoActivity.this, "", getResources().getString(R.string.msg_connect_server_error), null);
            } else {
                TokenResponse token = response.target;
                if (token == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getActivityHelper().dismissProgress();
                        }
                    });
                    DialogUtil.showAlert(MemoActivity.this, "", getResources().getString(R.string.msg_required_linked_clips), null);
                    return;
                } else {
                    // The token must be stored before callMemoApi, because createParams reads it
                    // from "TOKEN_URL".
                    PrefUtil.putString("TOKEN_URL", token.token);
                    callMemoApi();
                }
            }
        }

        @Override
        public void onException(Exception e) {
            // Clears the retry flag, so a later save can again try auto-login.
            isAutoLoginAfterApiExecuted = false;
            getActivityHelper().dismissProgress();
            DialogUtil.showAlert(MemoActivity.this, "", getResources().getString(R.string.msg_connect_server_error), null);
        }
    }

    /**
     * A rank 101 user never counts as a session error. Otherwise it is true for status "NG" with
     * message "EARC0005" or "EARC0002", or whenever "session_cookie_exist" is false. For example,
     * ("NG", "EARC0002") gives true, and ("OK", "x") with the cookie flag set gives false. The
     * status and message must be non-null, because equals is called on them.
     */
    private boolean isSessionError(String status, String message) {
        if (UserRank.isRank101())
            return false;
        return (status.equals("NG") && (message.equals("EARC0005") || message.equals("EARC0002")))
                ||
                !PrefUtil.getBoolean("session_cookie_exist");
    }

    /**
     * Only a "yes" press can open the login screen; every other press is ignored.
     */
    @Override
    public void onButtonClick(AlertType type, boolean buttonYes) {
        // only the alert type declared at ordinal 10 is handled here
        if (buttonYes && type.ordinal() == 10) {
            getActivityHelper().navigateToLogin();
        }

    }

}
