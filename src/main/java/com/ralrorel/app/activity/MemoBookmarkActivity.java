/*
 * Lets the user edit and save the memo of the entry in PlaybackState.sortedList whose page id
 * equals PlaybackState.sortKey. The editor starts with that entry's memo, and the save button is
 * enabled only while the trimmed text differs from it. Saving goes through
 * startDownloadRequestToken, which either requests a token with the stored cookie or runs auto
 * login first. RequestTokenListener then stores the token and calls callMemoApi, whose loader
 * sends token, page id and memo; on success the memo is written back into the shared list and the
 * screen closes. A session error triggers one auto login retry before logout, and leaving with
 * unsaved edits asks for confirmation.
 */
package com.ralrorel.app.activity;

import app.download.LoginRequest;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.BookMemoAddRemove;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.util.PrefUtil;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.DownloadListener;
import app.ui.TaskQueue;

import app.model.ApiResponse;
import app.model.DialogUtil;

import api.ApiException;
import api.LoadError;
import app.config.ScreenConfig;

/**
 * Handles clicks on the back and save buttons itself and receives alert button results through
 * ButtonClickListener.
 */
public class MemoBookmarkActivity extends BaseActivity
        implements View.OnClickListener,
        ButtonClickListener
{
    private final String TAG = MemoBookmarkActivity.class.getSimpleName();

    private EditText mEdtMemo;
    private Button mBtnSave;
    private ImageButton mBtnBack;
    private LoaderManager mLoaderManager;
    /**
     * True only while the trimmed editor text differs from isTextFirst; the back button and
     * onBackPressed use it to decide between closing and asking for confirmation.
     */
    private boolean isEdited = false;
    /**
     * Set when a session error starts an auto login, so a second session error in the same save
     * chain logs out instead of retrying again; every other outcome of the token request resets
     * it.
     */
    private boolean isAutoLoginAfterApiExecuted = false;

    private LoginRequest requestTokenXmlRequest = null;
    /**
     * Baseline memo read when the screen opens, compared against the trimmed editor text on each
     * change.
     */
    private String isTextFirst = "";

    /**
     * Loader id for the save request; restartLoader with this id replaces a loader left from an
     * earlier save instead of reusing its result.
     */
    private final int ADD_MEMO_BOOKMARK = 1122;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.w_activity_memo_bookmark);
        ScreenConfig.detectTablet(this);

        mLoaderManager = getLoaderManager();

        initView();
    }

    private void initView() {
        mBtnBack = (ImageButton) findViewById(R.id.mBtnBack);
        mBtnSave = (Button) findViewById(R.id.mBtnSave);
        mEdtMemo = (EditText) findViewById(R.id.mEdtMemo);

        mBtnBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);

        // Tablet detection happens in onCreate just before initView, so ScreenConfig.isTablet is
        // already set here.
        float size = ScreenConfig.isTablet ? 24f : 22f;
        mEdtMemo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

        Button layoutAddMemo = (Button) findViewById(R.id.layoutAddMemo);
        layoutAddMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEdtMemo.requestFocus();
                // Sets the window's soft input mode and also asks InputMethodManager directly, so
                // the keyboard opens for the focused memo field.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mEdtMemo, 0);
                }
            }
        });

        // Save starts disabled because nothing has been edited yet; the text watcher below enables
        // it.
        mBtnSave.setEnabled(false);
        mBtnSave.setTextColor(getResources().getColor(R.color.gray_aa));

        mEdtMemo.setText("");
        isTextFirst = "";
        // Stops at the first entry whose page id matches sortKey; with no match the editor and the
        // baseline both stay empty.
        for (int i = 0; i < PlaybackState.sortedList.size(); i++) {
            if (PlaybackState.sortKey.equals(PlaybackState.sortedList.get(i).getPageId())) {
                mEdtMemo.setText(PlaybackState.sortedList.get(i).getMemo());
                isTextFirst = PlaybackState.sortedList.get(i).getMemo();
                break;
            }
        }

        mEdtMemo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means whitespace-only edits do not count: with baseline "abc", typing
                // "abc " still trims to "abc", so save stays disabled and isEdited false.
                if (mEdtMemo.getText().toString().trim().equals(isTextFirst)) {
                    isEdited = false;
                    mBtnSave.setEnabled(false);
                    mBtnSave.setTextColor(getResources().getColor(R.color.gray_aa));
                } else {
                    isEdited = true;
                    mBtnSave.setEnabled(true);
                    mBtnSave.setTextColor(getResources().getColor(R.color.jss_black_3));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * On success a token request is made only if the user is Rank101 or a cookie is stored under
     * AppConfig.host; that cookie is copied to "Accept-Cookie" first. Otherwise, or on failure,
     * the retry flag is cleared and the user is logged out.
     */
    private void doAutoLogin() {
        new AutoLoginTask().start(this, mLoaderManager, new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                String cookie = PrefUtil.getString(AppConfig.host, null);
                if (UserRank.isRank101() || !TextUtils.isEmpty(cookie)) {
                    PrefUtil.putString("Accept-Cookie", cookie);
                    getToken();
                } else {
                    isAutoLoginAfterApiExecuted = false;
                    getActivityHelper().logout(MemoBookmarkActivity.this);
                }
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                isAutoLoginAfterApiExecuted = false;
                getActivityHelper().logout(MemoBookmarkActivity.this);
            }
        });
    }

    /**
     * Builds the token request for AppConfig.tokenUrl with id "S01" and the three flags off,
     * attaches RequestTokenListener and hands it to TaskQueue.instance with the argument 90.
     */
    private void getToken() {
        String url = AppConfig.tokenUrl;
        requestTokenXmlRequest = new LoginRequest("S01", url);
        requestTokenXmlRequest.cacheOnly = false;
        requestTokenXmlRequest.keepOnError = false;
        requestTokenXmlRequest.wrapStream = false;
        DownloadListener listener = new RequestTokenListener();
        requestTokenXmlRequest.addListener(listener);

        TaskQueue.instance.add(requestTokenXmlRequest, 90);
    }

    /**
     * Receives the token result and either continues to callMemoApi or ends the save with an
     * alert, an auto login retry or a logout.
     */
    public class RequestTokenListener implements DownloadListener {
        private RequestTokenListener() {}

        @Override
        public void onException(Exception e) {
            isAutoLoginAfterApiExecuted = false;
            getActivityHelper().dismissProgress();
            DialogUtil.showAlert(MemoBookmarkActivity.this, "",
                    getResources().getString(R.string.msg_003),
                    null
            );
        }

        @Override
        public void onHavingData(Object data) {
            // No data at all ends the save: progress is dismissed through runOnUiThread and a
            // generic alert is shown.
            if (data == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivityHelper().dismissProgress();
                    }
                });

                DialogUtil.showAlert(MemoBookmarkActivity.this, "",
                        getResources().getString(R.string.msg_004),
                        null
                );
                return;
            }
            ApiResponse response = (ApiResponse) data;
            // Checked before the status so session problems lead to auto login or logout rather
            // than an error alert; the first session error retries via doAutoLogin, and a repeat
            // logs out.
            if (isSessionError((String) response.source.first, (String) response.source.second)) {
                if (!isAutoLoginAfterApiExecuted) {
                    isAutoLoginAfterApiExecuted = true;
                    doAutoLogin();
                } else {
                    getActivityHelper().dismissProgress();
                    isAutoLoginAfterApiExecuted = false;
                    new ActivityHelper(MemoBookmarkActivity.this).logout(getApplicationContext());
                }
                return;
            }
            isAutoLoginAfterApiExecuted = false;
            String status = (String) response.source.first;
            // For a non-OK status, code "EARC0001" shows the server's third field when it is
            // non-empty and otherwise falls back to the generic message; any other code gets the
            // generic message.
            if (!status.equals("OK")) {
                getActivityHelper().dismissProgress();
                if (response.source.second.equals("EARC0001")) {
                    String msg_error = "";
                    if (!TextUtils.isEmpty((String) response.source.third)) {
                        msg_error = (String) response.source.third;
                    } else {
                        msg_error = getResources().getString(R.string.msg_003);
                    }
                    DialogUtil.showAlert(MemoBookmarkActivity.this, "", msg_error, null);

                } else {
                    DialogUtil.showAlert(MemoBookmarkActivity.this, "",
                            getResources().getString(R.string.msg_003), null);
                }
                return;
            }

            // The token is stored under "TOKEN_URL", the key createParams reads, so it must be
            // saved before callMemoApi builds the request.
            if (response.target != null) {
                PrefUtil.putString("TOKEN_URL", response.target.token);
                callMemoApi();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivityHelper().dismissProgress();
                    }
                });
                DialogUtil.showAlert(MemoBookmarkActivity.this, "",
                        getResources().getString(R.string.msg_004), null);
            }

        }

    }

    private void callMemoApi() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("request_info", createParams());
        // Guards against the loader manager field being unset before restarting the loader.
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }

        mLoaderManager.restartLoader(ADD_MEMO_BOOKMARK, bundle, new ResultLoaderCallbacks<BookMemoAddRemove>() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                // The task list built by createParams travels through the bundle as a Serializable
                // and is passed to ApiTaskLoader together with the value 3.
                ArrayList<HashMap<String, String>> runTasklist =
                        (ArrayList<HashMap<String, String>>) args.getSerializable("request_info");
                return new ApiTaskLoader(getApplicationContext(), runTasklist, 3);
            }

            @Override
            public void onComplete(BookMemoAddRemove result) {
                result.toString();
                // Writes the saved, trimmed text into the matching shared list entry so other
                // screens reading PlaybackState.sortedList see the new memo without a reload.
                for (int i = 0; i < PlaybackState.sortedList.size(); i++) {
                    if (PlaybackState.sortKey.equals(PlaybackState.sortedList.get(i).getPageId())) {
                        PlaybackState.sortedList.get(i).setMemo(mEdtMemo.getText().toString().trim());
                        break;
                    }
                }
                getActivityHelper().dismissProgress();
                finish();
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                ActivityHelper activityHelper = getActivityHelper();
                String errorCode = "";
                if (error instanceof ApiException) {
                    errorCode = ((ApiException) error).errorCode;
                }

                // Code "EARC0005" or a missing session cookie flag clears the cookie stored under
                // AppConfig.host, so the next save takes the auto login branch, and then logs out;
                // other errors show a single-button alert instead.
                if ("EARC0005".equals(errorCode) || !PrefUtil.getBoolean("session_cookie_exist")) {
                    PrefUtil.putString(AppConfig.host, "");
                    getActivityHelper().logout(getApplicationContext());
                } else {
                    String msg = "";
                    activityHelper.dismissProgress();
                    // A LoadError supplies its own error message; any other exception falls back
                    // to getMessage.
                    if (error instanceof LoadError) {
                        msg = ((LoadError) error).getErrorMessage();
                    } else {
                        msg = error.getMessage();
                    }

                    activityHelper.showSingleButtonAlert(AlertType.ERROR, msg);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }
        });

    }

    /**
     * Rank101 users never get a session error. For others, && binds tighter than ||, so the result
     * is true for status "NG" with code "EARC0005" or "EARC0002", or whenever the
     * "session_cookie_exist" flag is false, whatever the status. For example, status "OK" with the
     * flag false still counts as a session error.
     */
    private boolean isSessionError(String status, String code) {
        if (UserRank.isRank101()) {
            return false;
        } else {
            return status.equals("NG") && (code.equals("EARC0005") || code.equals("EARC0002")) ||
                    !PrefUtil.getBoolean("session_cookie_exist");
        }
    }

    /**
     * With no stored cookie, auto login runs only when "NEXT_START_DO_AUTO_LOGIN" is set;
     * otherwise the user is logged out. With a cookie, it is copied to "Accept-Cookie" and the
     * token is requested directly.
     */
    private void startDownloadRequestToken() {
        String cookie = PrefUtil.getString(AppConfig.host, null);
        if (TextUtils.isEmpty(cookie)) {
            if (PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN")) {
                doAutoLogin();
            } else {
                ActivityHelper activityHelper = new ActivityHelper(this);
                activityHelper.logout(getApplicationContext());
            }
        } else {
            PrefUtil.putString("Accept-Cookie", cookie);
            getToken();
        }
    }

    /**
     * Produces a one-element list holding token, page id and trimmed memo; the token is empty if
     * none has been stored under "TOKEN_URL".
     */
    private ArrayList<HashMap<String, String>> createParams() {
        String memo = mEdtMemo.getText().toString().trim();
        ArrayList<HashMap<String, String>> listTask = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", PrefUtil.getString("TOKEN_URL", ""));
        map.put("page_id", PlaybackState.sortKey);
        map.put("memo", memo);
        listTask.add(map);

        return listTask;
    }

    /**
     * The dialog cannot be cancelled by touching outside it. The positive button discards the edit
     * by finishing, and the negative button only closes the dialog.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("\u7de8\u96c6\u5185\u5bb9\u304c\u7834\u68c4\u3055\u308c\u307e\u3059\u304c\u3088\u308d\u3057\u3044\u3067\u3059\u304b\u3002");

        DialogInterface.OnClickListener negCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setNegativeButton("\u30ad\u30e3\u30f3\u30bb\u30eb", negCancelListener);

        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };
        builder.setPositiveButton("OK", posListener);

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key just closes the dialog; returning false leaves the event
                // unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.mBtnBack:
                if (isEdited) {
                    showConfirmDialog();
                } else {
                    finish();
                }
                break;
            case R.id.mBtnSave:
                // Progress is shown before the token chain starts; the later failure handlers
                // dismiss it.
                getActivityHelper().showProgress();
                startDownloadRequestToken();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same decision as the on-screen back button, so both exits protect unsaved edits.
        if (isEdited)
            showConfirmDialog();
        else
            finish();
    }

    @Override
    public void onButtonClick(AlertType type, boolean isOkButton) {
        // only OK on the alert type with ordinal 10 sends the user to login
        if (isOkButton && type.ordinal() == 10) {
            ActivityHelper activityHelper = getActivityHelper();
            activityHelper.navigateToLogin();
        }
    }
}
