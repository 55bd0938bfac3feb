/*
 * Application entry point that prepares process-wide state before any activity runs.
 * attachBaseContext installs multidex support, then onCreate registers lifecycle tracking, creates
 * the notification channel, copies configuration into the static PrefsStore fields and loads
 * settings. It then cleans up download state left by the previous process, sets up the analytics
 * profile, and chooses which activities open for push taps and after sign-out. The static instance
 * field exposes the running application to other code.
 */
package com.ralrorel.app;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralrorel.app.activity.ListArticleActivity;
import com.ralrorel.app.activity.ListArticleDetailViewPagerActivity;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import app.db.ContentTable;
import tls.TlsSocketFactory;
import prefs.PrefsStore;
import base.BaseApplication;
import base.MultiDexInstaller;
import app.lifecycle.ActivityLifecycleTracker;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import app.settings.NotificationSettings;

public class GlobalApp extends BaseApplication {
    public static GlobalApp instance;

    /**
     * Reads the app's version name from the package manager, returning an empty string if the
     * package lookup throws NameNotFoundException.
     */
    public final String getVersionName() {
        PackageManager packageManager = this.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex is installed right after the base context is attached, before onCreate, so
        // classes in secondary dex files can be loaded from then on.
        MultiDexInstaller.install(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        FirebaseAnalytics.getInstance(this);

        // Create channel to show notifications.
        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O; older versions skip this block and post
        // notifications without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);

            // High importance lets notifications pop up, but private visibility, no vibration and
            // no badge keep them quiet on the lock screen and launcher.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Configure the notification channel.
            channel.enableVibration(false);
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }

        // Assigned after the channel setup, so the static instance is null until that part of
        // onCreate has run.
        instance = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        double width = metrics.widthPixels;
        double height = metrics.heightPixels;

        double x = Math.pow(width / metrics.xdpi, 2);
        double y = Math.pow(height / metrics.ydpi, 2);

        // Diagonal size in inches by Pythagoras, for example 1080 px at 432 dpi is 2.5 in and 1920
        // px at 384 dpi is 5 in, giving sqrt(6.25 + 25) ≈ 5.59 in.
        double screenInches = Math.sqrt(x + y);

        // Static PrefsStore configuration is assigned before initialize and loadSettings run, so
        // it is already in place when they are called.
        PrefsStore.debugMode = AppConfig.debugMode;

        PrefsStore.serverUrl = AppConfig.baseUrl;
        PrefsStore.apiKey = AppConfig.apiKey;
        PrefsStore.loggingEnabled = true;

        AppConfig.uri = ContentTable.ARTICLE_INFO_LIST.contentUri;

        PrefsStore.initialize(this);
        PrefsStore.loadSettings(this);
        // Recover state of background_download
        SharedPreferences prefBackgroundDownloadinging = this.getSharedPreferences("BACKGROUND_DOWNLOAD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefBackgroundDownloadinging.edit();
        long downloadGroupId = prefBackgroundDownloadinging.getLong("PREF_GROUP_ID_DOWNLOADING", 0L);
        // A positive stored id means a group download was still recorded when the previous process
        // ended, so that download is cancelled and its stored group removed.
        if (downloadGroupId > 0) {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(downloadGroupId);
            String date = prefBackgroundDownloadinging.getString("PREF_GROUP_DATE_DOWNLOADING", "");
            if (!date.isEmpty()) {
                // The stored date string is split into its first 3 characters and the 8 characters
                // after them, so any non-empty value shorter than 11 characters makes substring
                // throw.
                PrefsStore.removeGroup(date.substring(0, 3), date.substring(3, 11));
            }
            editor.remove("PREF_GROUP_ID_DOWNLOADING");
            editor.remove("PREF_GROUP_DATE_DOWNLOADING");
            // The editor is committed only in this branch, and commit writes the removals
            // synchronously before startup continues.
            editor.commit();
        }
        // Clear state of background_download_group
        SharedPreferences prefBackgroundDownloadingGroup = this.getSharedPreferences("BACKGROUND_DOWNLOAD_GROUP", Context.MODE_PRIVATE);
        SharedPreferences.Editor eEditor = prefBackgroundDownloadingGroup.edit();
        // Per-group download state is wiped on every launch, whatever the previous run left
        // behind.
        eEditor.clear();
        eEditor.commit();


        // load info
        UserObject user = PrefUtil.getUserObject();
        // With no stored user, previewFlg keeps whatever value PrefsStore already holds.
        if (user != null) {
            PrefsStore.previewFlg = user.getPreviewFlg();
        }

        // init tracker
        AnalyticsTracker.setupRepro(this);
        AnalyticsTracker.identifyReproLoginUser();
        AnalyticsTracker.setReproStringProfile("os", "Android");
        // report whether notifications are enabled
        if (NotificationSettings.isEnabled()) {
            AnalyticsTracker.setReproStringProfile("push", "ON");
        } else {
            AnalyticsTracker.setReproStringProfile("push", "OFF");
        }

        // setting flg
        AnalyticsTracker.setReproUserProfile("rank");
        // send dimension
        AnalyticsTracker.assignReproUserGroup();


        // configure activity to show in case click push notification
        PrefsStore.pushTargetActivity = ListArticleDetailViewPagerActivity.class;
        // configure activity to show to main menu after sign out
        PrefsStore.signOutTargetActivity = ListArticleActivity.class;


        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                // Installed only on KitKat and older; if creating the factory throws, the platform
                // default socket factory stays in place.
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
            } catch (KeyManagementException e) {
            } catch (NoSuchAlgorithmException e) {
            }
        }
    }

    @Override
    public final void onLowMemory() {
        // Only delegates to the superclass; no cache trimming happens here.
        super.onLowMemory();
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
    }
}
