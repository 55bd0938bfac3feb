/*
 * Settings screen that fills each row's summary text from saved preferences, enables or greys out
 * rows by the stored user type, and opens a sub-screen for each row. Sub-screens started for a
 * result return to onActivityResult, which rebuilds only the matching summary from preferences.
 * Logout is a chain: the confirm dialog answers through onButtonClick, prepareCallApiLogout either
 * skips the network when offline or runs the logout loader, and every path ends in
 * onReceivedLogoutResult. That method wipes preferences, caches, the category table and shared
 * static state, then restarts at CategoryActivity on a cleared task.
 */
package com.ralrorel.app.activity;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import android.app.LoaderManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.MediaPlayerService;
import com.ralrorel.app.R;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.caches.MyClipCache;
import com.ralrorel.app.data.enums.ExpansionRate;
import com.ralrorel.app.data.enums.RequestCode;
import com.ralrorel.app.data.enums.WebViewType;
import com.ralrorel.app.data.pojo.Logout;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import app.db.CategoryDbHelper;
import app.ui.DownloadEntry;
import app.ui.DownloadHistory;
import header.HeaderClickListener;
import app.config.ScreenConfig;
import app.auth.ViewUtil;

import java.util.HashMap;
import java.util.LinkedList;

public class SettingActivity extends BaseActivity implements ButtonClickListener {

    /**
     * Loader id for the logout call; restartLoader drops any loader already under this id, so a
     * second confirmed logout starts a fresh request instead of reusing the old result.
     */
    private static final int LOADER_ID_LOGOUT = 4;

    /**
     * Fetched in onCreate and fetched again in doCallApiLogout if it is still null there.
     */
    private LoaderManager mLoaderManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        mLoaderManager = getLoaderManager();

        // Summary texts and click listeners are set up first; the permission block below only
        // changes enabled state and colours on top of them.
        assignTitleHeaderView();
        assignClickEvent();
        setExpansionRate();
        setStarApp();
        setTextSettingArea();
        setTextSettingQualityVideo();
        setTextSettingQualityShimen();

        // Feature gating by user type: PAID turns on all five flags, PREVIEW_PAID only shimen
        // quality and region, and a null user or any other type leaves all of them false.
        // Magnification, video quality and cached-data rows are never gated here.
        UserObject user = PrefUtil.getUserObject();
        boolean canUseSetting = false;
        boolean canUseSettingShimen = false;
        boolean canUseSettingBackGroundDL = false;
        boolean canUseSelectRegion = false;
        boolean canUseAutomaticArticle = false;

        if (user != null) {
            if (user.getUserType() == UserObject.Type.PAID) {
                canUseSetting = true;
                canUseSettingShimen = true;
                canUseSettingBackGroundDL = true;
                canUseSelectRegion = true;
                canUseAutomaticArticle = true;
            }

            // Kept as a separate check rather than an else, but a user has one type at a time, so
            // the two branches never both apply.
            if (user.getUserType() == UserObject.Type.PREVIEW_PAID) {
                canUseSettingShimen = true;
                canUseSelectRegion = true;
            }
        }

        // Android does not deliver clicks to the OnClickListener of a disabled view, so these
        // calls are what actually block the sub-screens; the colour changes below are only visual.
        findViewById(R.id.lnSetQualityShimen).setEnabled(canUseSettingShimen);
        findViewById(R.id.lnSetStartApp).setEnabled(canUseSetting);
        findViewById(R.id.lnAutomaticArticle).setEnabled(canUseAutomaticArticle);
        findViewById(R.id.lnBackgroundDownloadSetting).setEnabled(canUseSettingBackGroundDL);
        findViewById(R.id.lnSettingArea).setEnabled(canUseSelectRegion);

        TextView tvLogOut = (TextView) findViewById(R.id.tvLogOut);

        // Logout is allowed for any non-guest user, and for a guest only when the login flag is
        // set; for example a GUEST with getLoginFlg() false gets a disabled, greyed logout label.
        if (user != null && (user.getUserType() != UserObject.Type.GUEST || user.getLoginFlg())) {
            tvLogOut.setEnabled(true);
        } else {
            tvLogOut.setEnabled(false);
            tvLogOut.setTextColor(getResources().getColor(R.color.setting_text_color_disable));
        }

        if (!canUseSetting) {
            TextView tvStartApp = (TextView) findViewById(R.id.tvStartApp);
            TextView tvSetStartApp = (TextView) findViewById(R.id.tvSetStartApp);
            ImageView ivArrowRightSetStartApp = (ImageView) findViewById(R.id.ivArrowRightSetStartApp);

            tvStartApp.setTextColor(getResources().getColor(R.color.setting_text_color_disable));
            tvSetStartApp.setTextColor(getResources().getColor(R.color.setting_real_only_color_disable));

            // Half opacity on the arrow matches the greyed texts of the disabled start-app row.
            ivArrowRightSetStartApp.setAlpha(0.5f);
        }

        if (!canUseSettingShimen) {
            TextView tvSetQualityShimen = (TextView) findViewById(R.id.tvSetQualityShimen);
            TextView tvQualityShimen = (TextView) findViewById(R.id.tvQualityShimen);

            tvSetQualityShimen.setTextColor(getResources().getColor(R.color.setting_text_color_disable));
            tvQualityShimen.setTextColor(getResources().getColor(R.color.setting_text_color_disable));
        }

        if (!canUseAutomaticArticle) {
            TextView tvSetAutomaticArticle = findViewById(R.id.lnAutomaticArticle);
            tvSetAutomaticArticle.setTextColor(getResources().getColor(R.color.setting_text_color_disable));
        }

        if (!canUseSettingBackGroundDL) {
            TextView tvSettingBackDownload = (TextView) findViewById(R.id.lnBackgroundDownloadSetting);

            tvSettingBackDownload.setTextColor(getResources().getColor(R.color.setting_text_color_disable));
        }

        if (!canUseSelectRegion) {
            TextView tvSetSettingArea = (TextView) findViewById(R.id.tvSetSettingArea);
            TextView tvSettingArea = (TextView) findViewById(R.id.tvSettingArea);

            tvSetSettingArea.setTextColor(getResources().getColor(R.color.setting_text_color_disable));
            tvSettingArea.setTextColor(getResources().getColor(R.color.setting_text_color_disable));
        }
    }

    /**
     * Header left button behaves like the back key; the right button is given an empty handler.
     */
    private void assignTitleHeaderView() {
        String headerTitle = getString(R.string.settings);
        getActivityHelper().setTitleHeader(headerTitle, new HeaderClickListener() {
            @Override
            public void onClickLeft() {
                onBackPressed();
            }

            @Override
            public void onClickRight() {

            }
        });
    }

    /**
     * Every row listener is attached to views found under the content view returned by the
     * activity helper.
     */
    private void assignClickEvent() {
        View rootView = getActivityHelper().getContentView();

        // set logout
        ViewUtil.findViewAndSetClick(rootView, R.id.tvLogOut, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.log_out);
                String message = getString(R.string.confirm_log_out_message);
                // Only shows the dialog; the user's answer comes back through onButtonClick with
                // AlertType.CONFIRM_LOGOUT.
                getActivityHelper().showConfirm(AlertType.CONFIRM_LOGOUT, message, title);
            }
        });

        // Cached data management
        ViewUtil.findViewAndSetClick(rootView, R.id.layNewSetting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivityHelper().startActivityOf(NewsPaperDeleteActivity.class, false, false);
            }
        });

        // quality created image
        ViewUtil.findViewAndSetClick(rootView, R.id.lnSetQualityShimen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SelectShimenQualityActivity.class);
                // The extra tells SelectShimenQualityActivity which quality setting it is editing.
                intent.putExtra("SETTING_QUALITY", "SETTING_QUALITY_SEIKYO");
                // Started for a result so onActivityResult can refresh the shimen quality label
                // when it returns RESULT_OK.
                getActivityHelper().startActivityForResult(intent, RequestCode.SelectSettingQualityShimen.getCode());
            }
        });

        // Magnification setting
        ViewUtil.findViewAndSetClick(rootView, R.id.lnSetMagnification, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ExpansionRateActivity.class);
                getActivityHelper().startActivityForResult(intent, RequestCode.SelectMagnification.getCode());
            }
        });

        // set start app
        ViewUtil.findViewAndSetClick(rootView, R.id.lnSetStartApp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, StartAppActivity.class);
                getActivityHelper().startActivityForResult(intent, RequestCode.SelectStartApp.getCode());
            }
        });

        // click button background download
        ViewUtil.findViewAndSetClick(rootView, R.id.lnBackgroundDownloadSetting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SettingBackgroundDownloadActivity.class);
                getActivityHelper().startActivityForResult(intent, RequestCode.SettingBackgroundDownload.getCode());
            }
        });

        // term of use
        ViewUtil.findViewAndSetClick(rootView, R.id.tvAgreement, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackFirebaseEvent(
                        getApplicationContext(),
                        "設定_利用規約",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                // The stored flag defaults to "0", so without the preference the production terms
                // page is shown; only the exact value "1" selects the DEV page.
                if (PrefUtil.getString("app_mode_file_exist", "0")
                        .equals("1")) {
                    transitionToWebView(WebViewType.TERM_OF_USE_DEV);
                } else {
                    transitionToWebView(WebViewType.TERM_OF_USE);
                }
            }
        });

        // privacy policy
        ViewUtil.findViewAndSetClick(rootView, R.id.tvPrivacyPolicy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackFirebaseEvent(
                        getApplicationContext(),
                        "設定_プライバシーポリシー",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);

                // Same switch as for the terms of use: "1" picks the DEV privacy page, anything
                // else the normal one.
                if (PrefUtil.getString("app_mode_file_exist", "0")
                        .equals("1")) {
                    transitionToWebView(WebViewType.PRIVACY_POLICY_DEV);
                } else {
                    transitionToWebView(WebViewType.PRIVACY_POLICY);
                }
            }
        });

        // about app
        ViewUtil.findViewAndSetClick(rootView, R.id.tvAboutApp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackFirebaseEvent(
                        getApplicationContext(),
                        "設定_アプリについて",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                Intent intent = new Intent(SettingActivity.this, AboutAppActivity.class);
                // Uses startActivityAndFinish instead of a result request, so settings is left
                // rather than refreshed on return.
                getActivityHelper().startActivityAndFinish(intent, false);
            }
        });

        // set setting area
        ViewUtil.findViewAndSetClick(rootView, R.id.lnSettingArea, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SelectRegionalActivity.class);
                getActivityHelper().startActivityForResult(intent, RequestCode.SelectSettingArea.getCode());
            }
        });

        // quality video
        ViewUtil.findViewAndSetClick(rootView, R.id.lnSetQualityVideo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SelectQualityVideoActivity.class);
                getActivityHelper().startActivityForResult(intent, RequestCode.SelectSettingQualityVideo.getCode());
            }
        });

        // automatic acquisition for some articles
        ViewUtil.findViewAndSetClick(rootView, R.id.lnAutomaticArticle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SelectAutomaticArticleActivity.class);
                // Like the about screen, this leaves settings instead of waiting for a result, so
                // no label here is updated for it.
                getActivityHelper().startActivityAndFinish(intent, false);
            }
        });
    }

    /**
     * Opens the page inside the app; the enum is passed as a Serializable extra under
     * "WEB_VIEW_TYPE" for WebViewActivity to read.
     */
    private void transitionToWebView(WebViewType webViewType) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("WEB_VIEW_TYPE", webViewType);
        startActivity(intent);
    }

    /**
     * set text quality video
     */
    private void setTextSettingQualityVideo() {
        TextView tvSetQualityVideo = (TextView) findViewById(R.id.tvSetQualityVideo);
        // Default -1 matches no case, so with no saved value the label keeps its layout text; 1, 2
        // and 3 map to stable, standard and instability.
        int qualityVideo =
                PrefUtil.getInt(-1, "PREF_QUALITY_VIDEO");
        switch (qualityVideo) {
            case 1:
                tvSetQualityVideo.setText(getString(R.string.select_quality_video_stable));
                break;
            case 2:
                tvSetQualityVideo.setText(getString(R.string.select_quality_video_standard));
                break;
            case 3:
                tvSetQualityVideo.setText(getString(R.string.select_quality_video_instability));
                break;
        }
    }

    /**
     * set text quality shimen
     */
    private void setTextSettingQualityShimen() {
        TextView tvSetQualityShimen = (TextView) findViewById(R.id.tvSetQualityShimen);
        // Default is 1, so an unset preference shows the "bad" label; a value other than 1 or 2
        // leaves the layout text unchanged.
        int qualityShimen =
                PrefUtil.getInt(1, "SETTING_SHIMEN_QUALITY");
        switch (qualityShimen) {
            case 1:
                tvSetQualityShimen.setText(getString(R.string.select_quality_shimen_bad));
                break;
            case 2:
                tvSetQualityShimen.setText(getString(R.string.select_quality_shimen_normal));
                break;
        }
    }

    /**
     * set text setting area
     */
    private void setTextSettingArea() {
        TextView tvSetSettingArea = (TextView) findViewById(R.id.tvSetSettingArea);
        // An empty or missing stored area name falls back to the default area string.
        String settingArea =
                PrefUtil.getString("pre_save_men_name_display_use_select", "");
        if (!TextUtils.isEmpty(settingArea))
            tvSetSettingArea.setText(settingArea);
        else {
            tvSetSettingArea.setText(getString(R.string.area_shimen_default));
        }
    }

    private void setStarApp() {
        TextView tvSetStartApp = (TextView) findViewById(R.id.tvSetStartApp);
        String startApp = PrefUtil.getString("CURRENT_START_APP", "");
        // Only "CURRENT_VIEW_SHIMEN" selects the shimen label; "CURRENT_TOP", an empty string or
        // any unknown value all show the top screen label.
        switch (startApp) {
            case "CURRENT_TOP":
                startApp = getResources().getString(R.string.set_start_app_top);
                break;
            case "CURRENT_VIEW_SHIMEN":
                startApp = getResources().getString(R.string.set_start_app_view_shimen);
                break;
            default:
                startApp = getResources().getString(R.string.set_start_app_top);
                break;
        }
        tvSetStartApp.setText(startApp);
    }

    /**
     * set expansion rate
     */
    private void setExpansionRate() {
        // MEDIUM is the fallback: stored 1 gives LARGE, 3 gives SMALL, and -1 (unset), 2 or
        // anything else keep MEDIUM.
        String currentExpansionRate = ExpansionRate.MEDIUM.getDisplayName();
        int lastExpansionRate = PrefUtil.getInt(-1, "EXPANSION_RATE");
        switch (lastExpansionRate) {
            case 1:
                currentExpansionRate = ExpansionRate.LARGE.getDisplayName();
                break;
            case 3:
                currentExpansionRate = ExpansionRate.SMALL.getDisplayName();
                break;
        }
        TextView tvExpansionRate = (TextView) findViewById(R.id.tvExpansionRate);
        tvExpansionRate.setText(currentExpansionRate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch redraws its label from the stored preference rather than from the returned
        // Intent, so the sub-screen's saved value is what appears; a cancelled result leaves the
        // label as it was.
        if (requestCode == RequestCode.SelectMagnification.getCode()
                && resultCode == RESULT_OK) {
            data.getStringExtra("EXPANSION_RATE");
            PrefUtil.getInt(-1, "EXPANSION_RATE");
            setExpansionRate();
        }
        if (requestCode == RequestCode.SelectStartApp.getCode() && resultCode == RESULT_OK) {
            setStarApp();
        }
        if (requestCode == RequestCode.SelectSettingArea.getCode()
                && resultCode == RESULT_OK) {
            setTextSettingArea();
        }
        if (requestCode == RequestCode.SelectSettingQualityVideo.getCode()) {
            if (resultCode == RESULT_OK) {
                setTextSettingQualityVideo();
            }
        }
        if (requestCode == RequestCode.SelectSettingQualityShimen.getCode()) {
            if (resultCode == RESULT_OK) {
                setTextSettingQualityShimen();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from a sub-screen logs another screen view in both
        // Firebase and Repro.
        AnalyticsTracker.trackFirebaseEvent(
                this,
                "設定画面",
                null, null, null, null, null, null, null, null
        );

        AnalyticsTracker.trackReproEvent("設定画面", null);
    }

    /**
     * Only a positive answer to the logout confirmation acts; negative answers and other alert
     * types are ignored.
     */
    @Override
    public void onButtonClick(AlertType type, boolean isPositive) {
        // hide/stop media player
        if (isPositive && type == AlertType.CONFIRM_LOGOUT) {
            // check mediaPlayer is playing before, will stop it
            if (MediaPlayerService.mediaPlayer != null && MediaPlayerService.mediaPlayer.isPlaying()) {
                // stop() can throw when the shared player is in an invalid state; the exception is
                // printed and logout still continues.
                try {
                    MediaPlayerService.mediaPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Removes this app's notification with id 101 before the session is torn down.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(101);
            prepareCallApiLogout();
        }
    }

    /**
     * Offline skips both the progress dialog and the API call and goes straight to the local
     * logout cleanup.
     */
    private void prepareCallApiLogout() {

        // if no network, logout immediately
        if (com.ralrorel.app.AppConfig.isOffline()) {
            onReceivedLogoutResult();
            return;
        }

        // only show loading if network is available
        getActivityHelper().showProgress();

        // Progress is shown before the loader starts and is dismissed in onReceivedLogoutResult.
        doCallApiLogout();
    }

    /**
     * Calls the logout API; the local logout runs whether the call succeeds or fails.
     */
    private void doCallApiLogout() {

        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }

        // onComplete and onError both end in onReceivedLogoutResult, so the device is logged out
        // locally even when the server call fails; onReset has nothing to release.
        mLoaderManager.restartLoader(
                LOADER_ID_LOGOUT,
                null,
                new ResultLoaderCallbacks<Logout>() {

                    @Override
                    public ResultLoader<Logout> onCreate(int id, Bundle args) {
                        // The logout analytics event is sent when the loader is created, before
                        // the request result is known.
                        AnalyticsTracker.trackLogout();
                        return new ApiTaskLoader(getApplicationContext());
                    }

                    @Override
                    public void onComplete(Logout result) {
                        AnalyticsTracker.trackFirebaseEvent(
                                getApplicationContext(),
                                "設定_ログアウトタップ",
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null);
                        // The tap event is only logged on success, then the shared cleanup runs.
                        onReceivedLogoutResult();
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        onReceivedLogoutResult();
                    }

                    @Override
                    public void onReset(ResultLoader<Logout> loader) {
                    }
                });
    }

    /**
     * onReceivedLogoutResult
     */
    private void onReceivedLogoutResult() {
        // A Handler made without a Looper binds to the calling thread, so the cleanup is posted
        // back to that thread's queue and runs after the current callback returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Dismissed first so the dialog is gone before the activity is finished at the
                // end.
                getActivityHelper().dismissProgress();

                // clear all config from setting
                PrefUtil.clear();

                // These writes must come after PrefUtil.clear(), which would otherwise wipe them:
                // auto-login is turned off and the host entry is emptied.
                PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
                PrefUtil.putString(AppConfig.host, "");

                // reset status before
                resetStatusBefore();

                // clear clip cache
                MyClipCache.clearAll();

                // Restores the default area name so the region summary reads correctly for the
                // next session.
                PrefUtil.putString("pre_save_men_name_display_use_select", getString(R.string.area_shimen_default));
                PrefUtil.putInt(1, "SHIMEN_QUALITY_SEIKYO");
                // A null where-clause deletes every row of the category table; the database is
                // closed immediately after.
                CategoryDbHelper mDbHelper = new CategoryDbHelper(SettingActivity.this);
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                db.delete("category", null, null);
                db.close();
                // set default user object
                PrefUtil.saveUser(new UserObject());

                AnalyticsTracker.identifyReproLoginUser();
                AnalyticsTracker.setReproUserProfile("rank");

                Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to
                // screens of the logged-out session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivityHelper().startActivityAndFinish(intent, true);
            }
        });
    }

    /**
     * reset status before
     */
    private void resetStatusBefore() {
        // reset index page
        PlaybackState.pageIndex = 0;
        // reset content cache
        PlaybackState.contentCache = new HashMap<>();
        // reset menu setting
        ScreenConfig.settingsMap = new HashMap<>();
        // reset is first page shimen
        PlaybackState.isFirstPage = true;
    }

    /**
     * Returns true as soon as one entry is still in progress; an entry counts as finished when
     * progress equals size or size - 1, e.g. size 10 with progress 9 is finished, progress 5 is
     * not. An empty history returns false.
     */
    private boolean checkIsDownloadingShimen() {
        LinkedList<DownloadEntry> lDownloadEntries = DownloadHistory.instance.entries;
        for (int i = 0; i < lDownloadEntries.size(); i++) {
            DownloadEntry mDownloadEntryImage = lDownloadEntries.get(i);
            int currentValue, totalSize;
            // Progress is read under the entry's own lock; size is read without it.
            synchronized (mDownloadEntryImage) {
                currentValue = mDownloadEntryImage.progress;
            }
            totalSize = lDownloadEntries.get(i).size;
            if (currentValue != totalSize && currentValue != totalSize - 1) {
                String key = lDownloadEntries.get(i).key;
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the URL from the WebViewType's string resource in an external app via ACTION_VIEW,
     * unlike transitionToWebView, which stays inside the app.
     */
    private void transitionToBrowser(WebViewType webViewType) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(getString(webViewType.getUrlResId())));
        startActivity(webIntent);
    }
}
