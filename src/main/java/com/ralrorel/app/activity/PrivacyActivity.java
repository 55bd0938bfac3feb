/*
 * Shows a privacy page bundled in the app's assets and, when the agree button is tapped, stores a
 * marker and routes to the next screen. With auto-login on, a stored version code and an auth
 * object, it opens the screen named by CURRENT_START_APP, or the category screen if none is
 * stored. Otherwise it may go to the splash screen, or else starts a logout loader, clears
 * preferences and history, and opens the category screen. The logout callbacks clear the host
 * preference and reset shared playback and settings state whether the call succeeds or fails.
 */
package com.ralrorel.app.activity;

import app.auth.ViewUtil;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import app.config.ScreenConfig;
import app.loader.ApiTaskLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;
import app.ui.ContentLoader;

import device.DeviceConfig;

import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.Logout;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

public class PrivacyActivity extends BaseActivity implements ButtonClickListener {

    private LoaderManager mLoaderManager;
    /**
     * restartLoader with this ID drops any earlier logout loader under the same ID.
     */
    private static final int LOADER_ID_LOGOUT = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piolicy);
        WebView wvContent = (WebView) findViewById(R.id.webViewPrivacy);
        wvContent.loadUrl("file:///android_asset/index.html");
        assignButtonEvents();
    }

    private void assignButtonEvents() {
        ViewUtil.findViewAndSetClick(getActivityHelper().getContentView(), R.id.btnAgree, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The marker is stored as a fixed string under the "PRIVACY" key.
                String PRIVACY = "20171027";
                PrefUtil.putString("PRIVACY", PRIVACY);
                transitionNextScreen();
            }
        });
    }

    @Override
    public void onButtonClick(AlertType type, boolean isPositive) {

    }

    private void transitionNextScreen() {
        // Skips routing once the activity is already finishing, for example after a second tap.
        if (isFinishing()) return;
        // All three must hold: the auto-login flag is true, a version code is stored, and an auth
        // object exists.
        if (PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN") && PrefUtil.getString("CURRENT_VERSION_CODE", null) != null &&
                PrefUtil.getAuthObject() != null) {
            //Next screen auto login
            if(!TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
                // A non-empty host value is recorded as an existing session cookie.
                PrefUtil.putBoolean("session_cookie_exist", true);
            }
            String CURRENT_START_APP = PrefUtil.getString("CURRENT_START_APP", "");
            if(!TextUtils.isEmpty(CURRENT_START_APP)) {
                // The two start values are checked in separate ifs: CURRENT_TOP opens the category
                // screen and CURRENT_VIEW_SHIMEN opens the top screen.
                if(CURRENT_START_APP.equals("CURRENT_TOP")){
                    getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(), CategoryActivity.class), true);

                }

                if(CURRENT_START_APP.equals("CURRENT_VIEW_SHIMEN")){
                    getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(), TopActivity.class), true);
                }
            }
            else {
                // With no stored start screen, it is set to CURRENT_TOP and the category screen
                // opens.
                PrefUtil.putString("CURRENT_START_APP", "CURRENT_TOP");
                getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(), CategoryActivity.class), true);
            }
        } else
        {
            // This path returns early, so the version code write at the end is skipped and
            // preferences stay untouched.
            if (DeviceConfig.isSplashRequired() && PrefUtil.getUserObject() == null) {
                getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(), SplashActivity.class), true);
                return;
            }

            PrefUtil.putString("CURRENT_START_APP", "CURRENT_TOP");
            PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);
            if(!TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
                // The loader runs asynchronously, so the clear below happens before its callbacks,
                // which then write the empty host value again.
                doCallApiLogout();
            }
            // This check reads the version code before PrefUtil.clear removes it.
            if(PrefUtil.getString("CURRENT_VERSION_CODE", null) == null) {
                deleteOldNewsData(Long.MAX_VALUE, 0);
            }
            PrefUtil.clear();
            ContentLoader.clearHistory();
            // After the wipe, an empty UserObject is saved so a user record is stored again.
            PrefUtil.saveUser(new UserObject());
            getActivityHelper().startActivityAndFinish(new Intent(getApplicationContext(), CategoryActivity.class), true);
        }
        // Runs after both auto-login and logout paths, so the version name is stored after the
        // clear and is seen on the next start.
        PrefUtil.putString("CURRENT_VERSION_CODE", ((GlobalApp)getApplicationContext()).getVersionName());
    }

    private void deleteOldNewsData(long timestamp, final int type) {
        deleteOldNewsData(null, timestamp, type);
    }

    private void deleteOldNewsData(String name, long timestamp, final int type) {
        Date currentDate = new Date(timestamp);
        DateFormat df = DateFormat.getInstance();
        String date = df.format(currentDate);
        DeviceConfig.prepareStorage(getApplicationContext());
        File sdCard = DeviceConfig.getStorageDir(getApplicationContext());
        String path = null;
        // When getStorageDir returns null, path stays null and the concatenation below yields
        // "null/pages_images".
        if (sdCard != null) {
            path = sdCard.getPath();
        }
        File dir = new File(path + "/pages_images");
    }

    //LogoutUser
    private void doCallApiLogout() {
        // Initialize or start Loader
        if (mLoaderManager == null) {
            mLoaderManager = this.getLoaderManager();
        }
        mLoaderManager.restartLoader(LOADER_ID_LOGOUT, null, new ResultLoaderCallbacks<Logout>() {
            @Override
            public ResultLoader onCreate(int id, Bundle bundle) {
                // Logout is tracked when the loader is created, before the request finishes.
                AnalyticsTracker.trackLogout();
                return new ApiTaskLoader(PrivacyActivity.this.getApplicationContext());
            }

            @Override
            public void onComplete(Logout result) {
                //reset value
                PrefUtil.putString(AppConfig.host, "");
                resetStatusBefore();
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();

                // The error path does the same reset as success, so a failed logout still clears
                // local login state.
                PrefUtil.putString(AppConfig.host, "");
                resetStatusBefore();
            }

            @Override
            public void onReset(ResultLoader loader) {
            }
        });
    }
    private void resetStatusBefore() {
        //Refresh analytics
        AnalyticsTracker.identifyReproDevice();
        AnalyticsTracker.setReproUserProfile("rank");
        // Resets shared static state so the next screen starts at the first page with empty
        // caches.
        PlaybackState.pageIndex = 0;
        PlaybackState.contentCache = new HashMap<>();
        ScreenConfig.settingsMap = new HashMap<>();
        PlaybackState.isFirstPage = true;
    }
}
