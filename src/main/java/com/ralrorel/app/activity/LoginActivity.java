/*
 * Collects an ID and password, checks them locally, then runs the login through a loader and
 * routes the user based on the result. onCreate removes any stored user object, saves a fresh
 * guest UserObject, wires the listeners, and reads the intent extra that decides whether success,
 * guest use and back go to CategoryActivity or just close the screen. prepareCallApiLogin
 * validates the input and shows progress, and doCallApiLogin restarts loader 99 with a
 * LoginListener. The listener's success or failure branch then dismisses progress and either shows
 * an alert or navigates. Dialog button results come back through onButtonClick, keyed by AlertType
 * ordinal.
 */
package com.ralrorel.app.activity;

import app.dialog.AlertDialogParams;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import api.LoadError;
import app.error.ErrorCode;
import app.error.ParseError;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.CompatUtil;
import app.db.LoginListener;
import app.db.LoginLoaderCallbacks;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.R;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.Login;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.AnalyticsTracker;

import app.auth.ViewUtil;

import com.ralrorel.app.AppConfig;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.config.ScreenConfig;

import app.ui.ContentLoader;

/**
 * ログイン画面
 */
public class LoginActivity extends BaseActivity implements ButtonClickListener {

    /**
     * インテントの追加情報にセットする値のキー
     * (true ならログイン後にカテゴリー画面へ進み、false なら画面を閉じる)
     */
    public static String INTENT_ARGS_IS_FINISHED_AFTER_TOP = "isFinishedAfterTop";

    private EditText mEditTxtId;
    private EditText mEditTxtPw;
    private TextView mPwReissue;
    private TextView mInquiry;
    /**
     * Auto-login toggle, preset in onCreate from ScreenConfig.isFirstLaunch; its state is written
     * back only after a successful login.
     */
    private ToggleButton toggle;
    private Button mBtnShowPw;
    /**
     * Static, so the flag is shared by every instance and outlives this screen; onCreate sets it
     * to true.
     */
    private static boolean isLogin = false;
    private LoaderManager mLoaderManager;
    /**
     * Key under which onSaveInstanceState records whether the helper's alert dialog was showing.
     */
    private final String STATE_DIALOG_LIMIT_RELEASE = "state_dialog_limit_release";
    /**
     * Snapshot of the fields taken in prepareCallApiLogin; the same values feed the loader in
     * doCallApiLogin and the credential save in onButtonClick.
     */
    private String mEditedId, mEditedPw;

    /**
     * ログイン後（またはゲスト利用時）にカテゴリー画面へ進むかどうか
     */
    private boolean isFinishedAfterTop = true;

    /**
     * Password visibility state; starts FALSE, so the password is masked until the show button is
     * tapped.
     */
    private Boolean isShow = Boolean.FALSE;

    /**
     * Looks the buttons up under the helper's content view, so it must run after setContentView,
     * as onCreate does.
     */
    private void assignButtonEvents() {

        final View contentView = getActivityHelper().getContentView();

        // ログインボタン
        ViewUtil.findViewAndSetClick(contentView, R.id.btnLogin, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logs only an event name; the remaining eight arguments are passed as null.
                AnalyticsTracker.trackFirebaseEvent(getApplicationContext(),
                        "ログイン画面_ログインボタンタップ",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);

                prepareCallApiLogin();
            }
        });

        //ゲスト　ボタン
        ViewUtil.findViewAndSetClick(contentView, R.id.btnSkip, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guest path stores a new default UserObject, the same guest state onCreate
                // starts with, before leaving.
                PrefUtil.saveUser(new UserObject()); // guest
                if (isFinishedAfterTop) {
                    getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(), CategoryActivity.class), true);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Must run before any click handler reads the fields, or mEditTxtId and mEditTxtPw are still
     * null.
     */
    private void assignEditTexts() {
        mEditTxtId = (EditText) findViewById(R.id.editTextId);
        mEditTxtPw = (EditText) findViewById(R.id.editTextPw);
    }

    /**
     * Success path of the login loader: persists the auto-login choice, reports the user to
     * analytics, then alerts or navigates.
     */
    private void onReceivedLoginResult(final Login login) {
        final String status = login.getHeadStatus();
        final ActivityHelper helper = getActivityHelper();
        // The progress shown in prepareCallApiLogin is dismissed first, so neither the alert nor
        // the next screen is covered by it.
        helper.dismissProgress();

        // 自動ログインの設定を保存する
        if (toggle.isChecked()) {
            // The preference is read on the next start; ScreenConfig.isFirstLaunch mirrors it and
            // is what onCreate uses to preset the toggle.
            PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN",true);
            ScreenConfig.isFirstLaunch = true;
        } else {
            PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN",false);
            ScreenConfig.isFirstLaunch = false;
        }


        // Rereads the user the login saved to preferences; its type decides the routing below.
        final UserObject user = PrefUtil.getUserObject();
        user.getUserType();

        AnalyticsTracker.identifyReproLoginUser();
        AnalyticsTracker.setReproUserProfile("gender");
        AnalyticsTracker.setReproUserProfile("age");
        AnalyticsTracker.setReproUserProfile("prefecture");
        AnalyticsTracker.setReproUserProfile("rank");

        // The Crashlytics user ID is set only when a saved user is logged in or is not a guest,
        // and has a "ga04" entry; a null user leaves ga04 null and skips it.
        UserObject savedUser = PrefUtil.getUserObject();
        String ga04 = savedUser != null ? savedUser.getGaHashMap().get("ga04") : null;
        if (savedUser != null && (savedUser.getLoginFlg() || savedUser.getUserType() != UserObject.Type.GUEST) && ga04 != null) {
            FirebaseCrashlytics.getInstance().setUserId(ga04);
        }

        // Non-paid users stay on this screen behind an alert. Other users either go to
        // CategoryActivity or return RESULT_OK to the caller, depending on isFinishedAfterTop.
        if (user.getUserType() == UserObject.Type.NON_PAID) {
            // 有料会員ではなかった
            helper.showSingleButtonAlert(AlertType.MESSAGE_NON_PAYMENT, getString(R.string.caution_non_paid_true));
        }else if (isFinishedAfterTop) {
            final Intent nextActivityIntent = new Intent(getApplicationContext(), CategoryActivity.class);
            // Clearing the task means back from CategoryActivity cannot return to this login
            // screen.
            nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            helper.startActivityAndFinish(nextActivityIntent, true);
        } else {
            setResult(RESULT_OK, null);
            finish();
        }

    }

    /**
     * Builds the result callback, rejects calls that lack a loader manager or credentials, and
     * otherwise restarts the login loader.
     */
    private void doCallApiLogin() {
        if (mLoaderManager == null) mLoaderManager = getLoaderManager();
        final AutoLoginTask autoLoginTask = new AutoLoginTask();
        final Context appContext = getApplicationContext();
        // Copied into finals so the anonymous listener and the loader callbacks capture fixed
        // values.
        final String id = mEditedId;
        final String pw = mEditedPw;
        final LoaderManager loaderManager = mLoaderManager;
        LoginListener callback = new LoginListener() {
            @Override
            public void onLoginSuccess(Login login) {
                onReceivedLoginResult(login);
            }

            @Override
            public void onLoginFailed(final Exception e) {
                // A LoadError supplies its own user-facing text; any other exception falls back to
                // getMessage.
                String messageToShow = "";

                // Progress is dismissed before the error dialog, mirroring the success path.
                getActivityHelper().dismissProgress();

                if (e instanceof LoadError) {
                    messageToShow = ((LoadError) e).getErrorMessage();
                } else {
                    messageToShow = e.getMessage();
                }

                //エラーメッセージダイアログを表示
                getActivityHelper().showSingleButtonAlert(AlertType.ERROR, messageToShow);
            }
        };

        //<EditText のエラーチェック>
        if (loaderManager == null) {
            // A missing loader manager or empty credentials go through the same failure callback
            // with ErrorCode.DEFAULT, so the user sees an error dialog instead of a request.
            // prepareCallApiLogin already rejects empty fields.
            callback.onLoginFailed(new ParseError(ErrorCode.DEFAULT));
        } else if(TextUtils.isEmpty(id)||TextUtils.isEmpty(pw)){
            callback.onLoginFailed(new ParseError(ErrorCode.DEFAULT));
        } else {
            final Bundle args = new Bundle();
            args.putString("userid", id);
            args.putString("password", pw);
            // restartLoader with ID 99 replaces any earlier loader under that ID, so each tap
            // sends the credentials just entered rather than reusing an old result.
            loaderManager.restartLoader(99, args,
                    new LoginLoaderCallbacks(autoLoginTask, appContext, id, pw, callback));
        }
    }

    /**
     * Every touch hides the keyboard first, then dispatches normally, so no event is consumed
     * here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // 画面をタップしたらキーボードを閉じる
        ViewUtil.hideKeyboard(this);

        return super.dispatchTouchEvent(event);
    }

    /**
     * Mirrors the guest button: goes to CategoryActivity or closes, but without the task-clearing
     * flags used after login.
     */
    @Override
    public void onBackPressed() {
        if (isFinishedAfterTop) {
            final Intent nextActivityIntent = new Intent(getApplicationContext(), CategoryActivity.class);
            getActivityHelper().startActivityAndFinish(nextActivityIntent, true);
        } else {
            finish();
        }
    }

    /**
     * Branches on AlertType ordinal positions, so reordering that enum changes which case runs;
     * negative buttons do nothing here.
     */
    @Override
    public void onButtonClick(AlertType type, boolean isOK) {
        if (isOK) {
            // Positive button が押されたら
            switch (type.ordinal()) {
                // Ordinal 3 saves the entered ID and password, then opens CategoryActivity on a
                // cleared task.
                case 3:
                    //認証済のユーザー情報を保存する
                    new CompatUtil(0);
                    CompatUtil.saveAuthObject(mEditedId, mEditedPw);
                    //カテゴリー画面　戻るボタン無効
                    final Intent nextActivityIntent = new Intent(getApplicationContext(), CategoryActivity.class);
                    nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivityHelper().startActivityAndFinish(nextActivityIntent, true);
                    break;
                // Ordinal 5 drops the stored "USER_OBJECT" entry from the default preferences and
                // closes the screen.
                case 5:
                    //保存されたユーザー情報を削除して、ログイン画面を終了
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GlobalApp.instance);
                    if (pref != null) {
                        pref.edit().remove("USER_OBJECT").apply();
                    }
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // Any stored user is removed and a fresh UserObject saved, so the screen starts as a guest
        // until a login succeeds.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GlobalApp.instance);
        if (pref != null) {
            pref.edit().remove("USER_OBJECT").apply();
        }
        PrefUtil.saveUser(new UserObject());

        toggle = (ToggleButton) findViewById(R.id.toggleButton);
        mPwReissue = (TextView) findViewById(R.id.textPwIssue);
        mInquiry = (TextView) findViewById(R.id.textInquiry);
        mBtnShowPw = (Button) findViewById(R.id.btnShowPw);

        assignEditTexts();
        // Needs the layout and the edit texts from the steps above.
        assignButtonEvents();

        mLoaderManager = getLoaderManager();

        // Clears ContentLoader's history when the login screen opens.
        ContentLoader.clearHistory();

        boolean isLogin = true;
        LoginActivity.setIsLogin(isLogin);

        PrefUtil.putString("CURRENT_START_APP", "CURRENT_TOP");

        // The limit-release dialog is considered only on first creation, when the intent flag is
        // set and an auth object is stored; a recreated activity does not reach it.
        if (getIntent().getBooleanExtra("LIMIT_RELEASE_FLG", false) && PrefUtil.getAuthObject() != null && savedInstanceState == null) {
            showDialogReleaseLimit();
        }

// 自動ログインフラグが　true　　だったらトグルをいつもオンにします。
        if (ScreenConfig.isFirstLaunch){
            toggle.setChecked(true);
        }else {
            // 自動ログインフラグが　false　　　だったらトグルをいつもオフにします。
            toggle.setChecked(false);
        }

        mPwReissue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reissue page in an external viewer and also resets the saved user to a
                // guest.
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/s/login/ForgotPassword"));
                startActivity(link);
                PrefUtil.saveUser((new UserObject()));

            }
        });
        mInquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.news.example/article/3E7973D4A530FDE52B970B88E8F0E8C1"));
                startActivity(link);
                PrefUtil.saveUser(new UserObject());

            }
        });

        mBtnShowPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between masked and plain text and swaps the button label to
                // match.
                if (isShow) {
                    mEditTxtPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mBtnShowPw.setText(R.string.caution_view_true);
                    isShow = false;
                } else {
                    mEditTxtPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mBtnShowPw.setText(R.string.caution_view_false);
                    isShow = true;
                }

                // Posted so the cursor is moved to the end after the transformation change has
                // taken effect, keeping typing at the end of the text.
                mEditTxtPw.post(new Runnable() {
                    @Override
                    public void run() {

                        mEditTxtPw.setSelection(mEditTxtPw.getText().length());
                    }
                });

            }

        });
        
        // The extra defaults to true when absent; the click and back handlers read the field only
        // when triggered, so setting it last is enough.
        if (getIntent() != null) {
            isFinishedAfterTop = getIntent().getBooleanExtra(INTENT_ARGS_IS_FINISHED_AFTER_TOP, true);
        }
    }

    // 半角英数字記号のみ許可する入力フィルター
    public class AlphanumericFilter implements InputFilter {
        //半角英数字指定
        private static final String HALF = "[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]+";

        /**
         * Private, so only code inside LoginActivity can create the filter.
         */
        private AlphanumericFilter() {}

        /**
         * Accepts an insertion only when every character falls in HALF's printable ASCII ranges;
         * otherwise returning "" drops the whole insertion. For a deletion, source is empty,
         * HALF's "+" fails, and "" leaves the deletion as is.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 半角のみ処理
            if (source.toString().matches(HALF)) {
                return source;
            }
            return "";
        }
    }

    /**
     * Logs a screen-view event on every resume, not only the first.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackFirebaseEvent(this, "ログイン画面", null, null, null, null, null, null, null, null);
    }

    // 制限解除のダイアログを表示する（チェック日が今日より前なら再表示）
    private void showDialogReleaseLimit() {
        // Both the stored and today's dates are formatted and parsed as yyyy-MM-dd, so the
        // comparison is by day and ignores the time of day.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        // An empty default means the box was never checked, which shows the dialog.
        String date = PrefUtil.getString("check_box_dialog_limit_login","");
        String todayText = sdf.format(Calendar.getInstance().getTime());
        if (TextUtils.isEmpty(date)) {
            //もし未だチェックをしてないなら、最初は表示する
            getActivityHelper().showAlert(new AlertDialogParams(AlertType.MESSAGE_LIMIT_RELEASE_LOGIN,
                    this.getApplicationContext().getString(R.string.popups_tittle_limit_release),
                    this.getApplicationContext().getString(R.string.popups_btn_positive_limit_release))
            );
        } else {
            //　日にち
            Date dateCheck = null;
            // Parsing today's formatted text back drops the time, so a stored day equal to today
            // compares as not before, and the dialog is skipped.
            Date todayDate = null;
            try {
                dateCheck = sdf.parse(date);
                todayDate = sdf.parse(todayText);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //二つの日にちを比べる、Aが　B日　前　で　trueが返して、　False は　　B日後不要の意味です

            if (dateCheck.before(todayDate)) {
                // もし履歴があるなら、次の日目次を表示しない場合は、また　表示する
                getActivityHelper().showAlert(new AlertDialogParams(AlertType.MESSAGE_LIMIT_RELEASE_LOGIN,
                        this.getApplicationContext().getString(R.string.popups_tittle_limit_release),
                        this.getApplicationContext().getString(R.string.popups_btn_positive_limit_release))
                );
            }

        }

    }


    /**
     * Records whether the helper's alert dialog is currently showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivityHelper helper = getActivityHelper();
        // ダイアログが表示中かどうか
        boolean isShow;
        if (helper.alertDialog != null && (helper.alertDialog.getDialog() != null && (helper.alertDialog.getDialog().isShowing()))) {
            isShow = true;
        } else {
            isShow = false;
        }
        outState.putBoolean(STATE_DIALOG_LIMIT_RELEASE, isShow);
    }

    // 全角文字または空白を含むかどうか
    private boolean includeDisableStr(String str) {
        // Returns true if any character is outside ASCII or half-width kana, or is whitespace. The
        // loop checks every character without stopping early, and an empty string gives false.
        boolean includesDisabled = false;
        char[] charaArray = str.toCharArray();
        for (char cr : charaArray) {
            char[] input = { cr };
            String temp = new String(input);
            if (isEmChar(temp)) {
                includesDisabled = true;
            }
            if (isHalfWidthSpace(temp)) {
                includesDisabled = true;
            }
        }
        return includesDisabled;
    }

    private boolean isEmChar(String str) {
        // Called with one character; true when that character lies outside the printable ASCII and
        // half-width katakana ranges.
        return str.matches("[^ -~｡-ﾟ]*");
    }

    private boolean isHalfWidthSpace(String str) {
        // Matches exactly one whitespace character, so tabs and newlines count as well as spaces.
        return str.matches("\\s");
    }

    public static boolean getIsLogin() {
        return isLogin;
    }

    public static void setIsLogin(boolean isLogin) {
        LoginActivity.isLogin = isLogin;
    }

    /**
     * Checks, in order, maintenance, an empty ID, an empty password and a password under 6
     * characters. The first failure shows its message and returns before progress is shown; a
     * 5-character password gives error_pw_short, while 6 characters passes.
     */
    private void prepareCallApiLogin() {
        final ActivityHelper helper = getActivityHelper();
        // ユーザーと入力したIDとパスワード認証のコード
        mEditedId = mEditTxtId.getText().toString();
        mEditedPw = mEditTxtPw.getText().toString();

        ViewUtil.hideKeyboard(this);
        if (AppConfig.isUnderMaintenance()) {
            helper.showMessage(getString(R.string.error_maintenance));
            return;
        } else if (TextUtils.isEmpty(mEditedId)) {
            helper.showMessage(getString(R.string.error_id_null));
            return;
        } else if (TextUtils.isEmpty(mEditedPw)) {
            helper.showMessage(getString(R.string.error_pw_null));
            return;
        } else if (mEditedPw.length() < 6) {
            helper.showMessage(getString(R.string.error_pw_short));
            return;
        }
        // プログレスを表示
        helper.showProgress();

        doCallApiLogin();
    }

}
