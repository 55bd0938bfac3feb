/*
 * Reads the launch Intent's extras into the shared ScreenConfig singleton and several static
 * holders, then starts the worker pool, preferences, content loader and download history. onStart
 * then runs proceedAction directly, or first asks the user to confirm before going on over a
 * connected non-Wi-Fi network. onCreate must run first, because onStart reads PrefsStore.prefs,
 * which onCreate opens. When the settings flag is set, onCreate starts SettingActivity with
 * request code 1, and onActivityResult passes that result back and finishes. checkContentOrExit
 * finishes the activity when online or when the content file exists on disk, and otherwise shows
 * an alert.
 */
package jp.belralin.dxviewer;

import app.config.ActivityAction;
import app.config.ScreenConfig;
import app.download.NetworkMonitor;
import app.ui.ConfirmClickListener;
import app.ui.ContentLoader;
import app.ui.DialogRunnable;
import app.ui.DownloadHistory;
import app.ui.FileUtil;
import app.ui.ViewerSettings;
import app.ui.WorkerPool;
import app.util.PathBuilder;

import app.auth.ViewUtil;

import prefs.PrefsStore;

import app.dialog.NegativeClickListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import jp.belralin.dxviewer.views.ViewerBaseActivity;
import jp.belralin.dxviewer.views.MobileDownloadCheckRunnable;
import jp.belralin.dxviewer.views.SettingActivity;

import file.cache.CacheStore;

import app.model.DialogUtil;

public class MainDxActivity extends ViewerBaseActivity {
    /**
     * Shared singleton; every value written here from extras is visible to any other code that
     * reads ScreenConfig.instance.
     */
    public final ScreenConfig settings = ScreenConfig.instance;
    /**
     * File name of CONTENT_URL without ".xml"; stays null when the extra is missing or has no
     * ".xml".
     */
    public String contentName = null;
    /**
     * Created only in onStart when the settings path is not taken, so it can still be null in
     * onStop.
     */
    public Handler handler = null;
    /**
     * Either clear flag keeps the activity open in onCreate even when no content name was given.
     */
    public boolean clearAllCache = false;
    public boolean clearCacheById = false;
    /**
     * Given to the dialog's OK listener as its action.
     */
    public final MobileDownloadCheckRunnable confirmAction = new MobileDownloadCheckRunnable(2);
    /**
     * Run at once from onStart when no mobile-network confirmation is needed.
     */
    public final ActivityAction proceedAction = new ActivityAction(this, 0);
    public final ActivityAction cancelAction = new ActivityAction(this, 1);
    /**
     * Any pending post of this action is removed in onStop.
     */
    public final ActivityAction delayedAction = new ActivityAction(this, 2);

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // Request code 1 is the SettingActivity launch from onCreate; its result code goes back to
        // this activity's caller with no data.
        if (requestCode == 1) {
            this.setResult(resultCode, null);
            this.finish();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if (extras != null) {
            String pushOpen = extras.getString("pushOpen");
            // commit writes synchronously, so the push flag is stored before the rest of startup
            // runs.
            if (pushOpen != null && pushOpen.equals("push")) {
                SharedPreferences.Editor ed = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext()).edit();
                ed.putBoolean("pushStartFlg", true);
                ed.commit();
            }
        }

        // These two values are the path pieces that checkContentOrExit joins to find a cached
        // content file.
        ViewUtil.nullText = this.getString(2131886743);
        ViewUtil.defaultText = FileUtil.getDataDirectory(this.getApplicationContext());
        boolean landscape = ScreenConfig.isLandscape;
        try {
            PackageManager packageManager = getPackageManager();
            String versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Example: "a/b/abc.xml" gives p1 = 4 (just after the last slash) and p2 = 7, so the
        // course id is "abc"; without ".xml" p2 is -1 and nothing is set.
        String contentUrl = i.getStringExtra("jp.belralin.dxviewer.intent.extra.CONTENT_URL");
        if (contentUrl != null) {
            int p1 = contentUrl.lastIndexOf("/") + 1;
            int p2 = contentUrl.lastIndexOf(".xml");
            if (p1 != -1 && p2 != -1) {
                settings.selectedCourseId = contentUrl.substring(p1, p2);
            }
        }
        // Order matters: setCourseId uses the id parsed above, and PREFS_NAME is set before the
        // preferences are opened. Any failure here shows an alert and returns, skipping all
        // remaining extras handling.
        try {
            Context context = this.getApplicationContext();
            WorkerPool.instance.start();
            PrefsStore.setCourseId(ScreenConfig.instance.selectedCourseId);
            ViewerSettings.PREFS_NAME = context.getString(2131886743);
            PrefsStore.prefs = context.getSharedPreferences(ViewerSettings.PREFS_NAME, Context.MODE_PRIVATE);
            ContentLoader.DEFAULT.init(context);
            DownloadHistory.load();
        } catch (Exception e1) {
            DialogUtil.showAlert(MainDxActivity.this, "", this
                    .getString(2131886786), new ActivityAction(
                            MainDxActivity.this, 5));
            return;
        }
        clearAllCache = i.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_CLEAR_ALL_CACHE", false);
        clearCacheById = i.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_CLEAR_CACHE_BY_ID", false);

        String articleId = i.getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID");
        int articlePageNumber = i.getIntExtra("jp.belralin.dxviewer.intent.extra.PAGE_NUMBER", -1);
        settings.isScrollable = i.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_OPEN_BOOKMARK", false);
        settings.isClickable = i.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_OPEN_SETTING", false);
        boolean invisibleOpenContent = i.getBooleanExtra("jp.belralin.dxviewer.intent.extra.INVISIBLE_OPEN_CONTENT", false);
        // Parsed a second time, this time into contentName, with the same rule as the course id
        // above.
        contentUrl = i.getStringExtra("jp.belralin.dxviewer.intent.extra.CONTENT_URL");
        if (contentUrl != null) {
            int p1 = contentUrl.lastIndexOf("/") + 1;
            int p2 = contentUrl.lastIndexOf(".xml");
            if (p1 != -1 && p2 != -1) {
                contentName = contentUrl.substring(p1, p2);
            }
            // The server root is the URL prefix before "<name>.xml", e.g. "a/b/abc.xml" stores
            // "a/b/"; without a name the whole URL is stored.
            if (contentName != null) {
                ScreenConfig.deviceId = contentName;
                int dxSlashIndex = contentUrl.indexOf(contentName + ".xml");
                String serverRootUrl = contentUrl.substring(0, dxSlashIndex);
                PrefsStore.putString("ServerRootURL", serverRootUrl);
            } else {
                PrefsStore.putString("ServerRootURL", contentUrl);
            }
        }
        // A negative START_PAGE_NUM is clamped to 0 before being stored in fontSize.
        int fontSize = i.getIntExtra("jp.belralin.dxviewer.intent.extra.START_PAGE_NUM", 0);
        settings.fontSize = fontSize < 0 ? 0 : fontSize;
        settings.isVisible = i.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_USE_LAST_READ", false);
        // An END_PAGE_NUM below that start becomes 0: start 5, end 3 gives 0, while start 2, end 7
        // gives 7.
        int columnCount = i.getIntExtra("jp.belralin.dxviewer.intent.extra.END_PAGE_NUM", 0);
        settings.selectedIndex = columnCount < settings.fontSize ? 0 : columnCount;

        settings.title = i.getStringExtra("jp.belralin.dxviewer.intent.extra.QUESTION_MESSAGE");
        settings.subtitle = i.getStringExtra("jp.belralin.dxviewer.intent.extra.BOOKMARK_BG_COLOR");
        settings.footer = i.getStringExtra("jp.belralin.dxviewer.intent.extra.BOOKMARK_TEXT_COLOR");
        String tmpRichmediaColor = i.getStringExtra("jp.belralin.dxviewer.intent.extra.RICHMEDIA_COLOR");
        // A fallback color string is used when the RICHMEDIA_COLOR extra is missing.
        settings.backgroundColor = tmpRichmediaColor != null ? tmpRichmediaColor : "#00c8c8e6";
        settings.itemHeight = i.getIntExtra("jp.belralin.dxviewer.intent.extra.RICHMEDIA_ALPHA", 80);
        settings.columnCount = i.getIntExtra("jp.belralin.dxviewer.intent.extra.RICHMEDIA_TIME", 3);
        settings.paddingLeft = i.getIntExtra("jp.belralin.dxviewer.intent.extra.HOME_ICON_ID", 0);
        settings.paddingTop = i.getIntExtra("jp.belralin.dxviewer.intent.extra.INDEX_ICON_ID", 0);
        settings.marginLeft = i.getIntExtra("jp.belralin.dxviewer.intent.extra.THUMBNAIL_ICON_ID", 0);
        settings.marginTop = i.getIntExtra("jp.belralin.dxviewer.intent.extra.BOOKMARK_ICON_ID", 0);
        boolean propertyValue = i.getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_OPEN_THUMBNAIL", false);
        boolean largeHeap = false;
        // maxMemory is in bytes; tablets need at least 48 MiB (50331648) and other devices 32 MiB
        // for hasEnoughMemory to be true.
        Runtime runtime = Runtime.getRuntime();
        long mb = runtime.maxMemory();
        if (ScreenConfig.isTablet == true) {
            if (48 * 1024 * 1024 <= mb) {
                largeHeap = true;
            }
        } else {
            if (32 * 1024 * 1024 <= mb) {
                largeHeap = true;
            }
        }
        ViewUtil.hasEnoughMemory = largeHeap;
        // With no clear flag, no content name, and neither the bookmark (isScrollable) nor the
        // settings (isClickable) flag, there is nothing to show, so the activity finishes.
        // Execution continues, but with isClickable false the settings launch below is skipped.
        if (clearAllCache == false && clearCacheById == false) {
            if (contentName == null || contentName.equals("")) {
                if (!settings.isScrollable && !settings.isClickable) {
                    MainDxActivity.this.finish();
                }
            }
        }
        // Request code 1 ties this launch to the check in onActivityResult.
        if (settings.isClickable) {
            Intent settingsIntent = new Intent(getApplicationContext(), SettingActivity.class);
            settingsIntent.putExtra("jp.belralin.dxviewer.intent.extra.INVISIBLE_OPEN_CONTENT", true);
            this.startActivityForResult(settingsIntent, 1);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // On the settings path the result comes back through onActivityResult, so no network check
        // or proceed step runs here.
        if (settings.isClickable) {
            return;
        }
        // network check
        handler = new Handler();
        SharedPreferences pref = PrefsStore.prefs;
        // A stored true skips the prompt entirely and proceeds.
        boolean mobileDownloadCheck = pref.getBoolean("MobileDownloadCheck", false);
        if (!mobileDownloadCheck) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // The prompt appears only for a connected network that is not Wi-Fi; no active network
            // at all also proceeds directly.
            if (info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI) {
                String message = getResources().getString(2131886813);
                String checkBoxLabel = getResources().getString(2131886814);
                MobileDownloadCheckRunnable runnable_OK = confirmAction;
                ActivityAction runnable_NG = cancelAction;
                TextView messageTextView = new TextView(this);
                messageTextView.setText(message);
                messageTextView.setTextColor(Color.BLACK);
                messageTextView.setTextSize(16);
                messageTextView.setGravity(Gravity.CENTER);
                final CheckBox confirmCheckBox = new CheckBox(this);
                confirmCheckBox.setText(checkBoxLabel);
                confirmCheckBox.setChecked(false);
                confirmCheckBox.setTextSize(16);
                // Dialog
                LinearLayout layout = new LinearLayout(this);
                layout.setPadding(10, 10, 10, 10);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(messageTextView);
                layout.addView(confirmCheckBox);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setView(layout);
                // OK
                alert.setPositiveButton("OK", new ConfirmClickListener(confirmCheckBox, runnable_OK, proceedAction));
                // NG
                alert.setNegativeButton("戻る", new NegativeClickListener(confirmCheckBox, runnable_NG));
                // Not cancelable, so the back key cannot dismiss the dialog; the user must press
                // one of the two buttons.
                alert.setCancelable(false);
                // The built dialog is handed to the UI thread for display.
                runOnUiThread(new DialogRunnable(alert, 2));
            } else {
                proceedAction.run();
            }
        } else {
            proceedAction.run();
        }
    }

    @Override
    public final void onStop() {
        // Removing the pending delayedAction keeps it from running after the activity stops; the
        // null check covers starts that returned early.
        if (this.handler != null) {
            this.handler.removeCallbacks(delayedAction);
        }
        super.onStop();
    }

    /**
     * Finishes the activity when online or when the content is stored locally;
     * otherwise shows an error dialog.
     */
    public static void checkContentOrExit(MainDxActivity mainDxActivity) {
        // When online, the activity finishes without any cache check.
        if (!NetworkMonitor.isOnline(mainDxActivity)) {
            CacheStore cacheStore = CacheStore.instance;
            boolean cached;
            String contentName = mainDxActivity.contentName;
            // A null or empty content name counts as not cached.
            if (contentName == null || contentName.equals("")) {
                cached = false;
            } else {
                // Full path checked: defaultText + "/" + nullText + separator +
                // PrefsStore.toFileName(contentName).
                String contentPath = ViewUtil.nullText + File.separator + PrefsStore.toFileName(contentName);
                cached = new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", contentPath)).exists();
            }
            // When offline and not cached, the activity stays open; the alert gets ActivityAction
            // code 3, and the return keeps finish from running.
            if (!cached) {
                DialogUtil.showAlert(
                        mainDxActivity,
                        mainDxActivity.getResources().getString(2131886769),
                        mainDxActivity.getResources().getString(2131886768),
                        new ActivityAction(mainDxActivity, 3));
                return;
            }
        }
        // Reached when online or when the content file exists locally.
        mainDxActivity.finish();
    }
}
