package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.ralrorel.app.R;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.RequestCode;
import com.ralrorel.app.service.AlarmBroadcastReceiver;
import com.ralrorel.app.service.DownloadWorker;
import com.ralrorel.app.util.PrefUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import app.viewer.ViewerFragment;
import jp.belralin.dxviewer.views.SinglePageView;
import jp.belralin.dxviewer.views.ViewerView;

import standin.PaidJobFrame;
import standin.StartApp;

/**
 * The background download of an edition (settings, the alarm of the download push, the token and
 * server-time check, DownloadWorker, the zips of the download host unzipped), reading it with the server
 * stopped, deleting it; a free user gets no download.
 */
public class BackgroundDownloadJobTest extends PaidJobFrame {

    /** 06:10 on 2026-12-18 in Japan: the hour of the download time the user sets, the day of the newest edition. */
    private static final Instant SERVER_TIME = Instant.parse("2026-12-17T21:10:00Z");
    private static final String PUSH_TIME = "2026/12/18 06:00:00";

    private final Set<Long> delivered = new HashSet<>();

    @Before
    public void startApp() throws Exception {
        StartApp.setServerTime(SERVER_TIME);
        // as the platform at the start of the app's process: the manifest's start-up provider (WorkManager), for this
        // test's application (the start-up and WorkManager keep the one an earlier test in this JVM started them with)
        for (java.lang.reflect.Field instance : new java.lang.reflect.Field[] {
                androidx.startup.AppInitializer.class.getDeclaredField("sInstance"),
                androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"),
                androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDefaultInstance")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ralrorel.app.androidx-startup");
    }

    @After
    public void resetServerTime() {
        StartApp.setServerTime(null);
    }

    @Test
    public void paidUsersDownloadIsUnzippedWhereTheViewerReadsItThenDeleted() throws Exception {
        Activity front = downloadAsPaidUser(true);
        File edition = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "data/com.ralrorel.app/dxviewer/S0120261218");

        // settings, the deletion of downloaded papers: the edition is listed, chosen and deleted from the disk
        front.startActivity(new Intent(front, SettingActivity.class));
        front = StartApp.until(front, SettingActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.layNewSetting));
        front = StartApp.until(front, NewsPaperDeleteActivity.class::isInstance, StartApp.WAIT, screens);
        ListView list = ((NewsPaperDeleteActivity) front).getListView();
        assertEquals(1, list.getAdapter().getCount());
        StartApp.touch(list.getChildAt(0).findViewById(R.id.d16checkbox));
        StartApp.touch(front.findViewById(R.id.btn_footer_deleteNewspaper));
        // the question offers Cancel, which deletes nothing
        StartApp.touch(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        front = StartApp.follow(front, 500, screens);
        assertTrue(edition.exists());
        assertEquals(1, list.getAdapter().getCount());
        StartApp.touch(front.findViewById(R.id.btn_footer_deleteNewspaper));
        StartApp.touch(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        StartApp.eventually(front, screen -> {
            assertFalse(edition.exists());
            assertEquals(0, list.getAdapter().getCount());
        }, screens);
    }

    @Test
    public void freeUserGetsNoDownload() throws Exception {
        Activity front = settle(StartApp.logIn(newsHome(), "free01", "free-pass", screens));
        assertEquals(UserObject.Type.FREE, PrefUtil.getUserObject().getUserType());
        // the settings offer no background download
        front.startActivity(new Intent(front, SettingActivity.class));
        front = StartApp.until(front, SettingActivity.class::isInstance, StartApp.WAIT, screens);
        assertFalse(front.findViewById(R.id.lnBackgroundDownloadSetting).isEnabled());
        // the download push's alarm goes off all the same: the token is fetched, then nothing is downloaded
        String token = PrefUtil.getString("TOKEN_URL", "");
        alarm(ConnectivityManager.TYPE_WIFI);
        long end = System.currentTimeMillis() + StartApp.WAIT;
        while (token.equals(PrefUtil.getString("TOKEN_URL", "")) && System.currentTimeMillis() < end) {
            front = StartApp.follow(front, 200, screens);
        }
        assertFalse(token.equals(PrefUtil.getString("TOKEN_URL", "")));
        front = StartApp.follow(front, 1500, screens);
        deliverDownloads();
        assertEquals(0, delivered.size());
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "data/com.ralrorel.app/dxviewer/S0120261218").exists());
    }

    /** A download of two papers gives a notification for each, which opens its own paper's edition. */
    @Test
    public void eachDownloadedPapersNotificationOpensItsEdition() throws Exception {
        Activity front = settle(StartApp.logIn(newsHome(), "paid01", "paid-pass", screens));
        front = chooseDownload(front, true, R.id.switch01, R.id.switch04);
        alarm(ConnectivityManager.TYPE_WIFI);
        ShadowNotificationManager shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        long end = System.currentTimeMillis() + StartApp.WAIT;
        while ((shown.getNotification(202612181) == null || shown.getNotification(202612184) == null) && System.currentTimeMillis() < end) {
            deliverDownloads();
            front = StartApp.follow(front, 200, screens);
        }
        for (String paper : new String[] {"S01", "S04"}) { // the notification's id: the date and the paper's digit
            Intent opens = shadowOf(shown.getNotification(Integer.parseInt("20261218" + paper.charAt(2))).contentIntent).getSavedIntent();
            assertEquals(paper, opens.getStringExtra("EXTRA_MIDIA_ID"));
            assertEquals("20261218", opens.getStringExtra("EXTRA_PUBLISH_DATE"));
        }
    }

    /** With Wi-Fi only off the download runs on mobile data, its requests allowed on either network. */
    @Test
    public void withoutWifiOnlyTheDownloadRunsOnMobileData() throws Exception {
        downloadAsPaidUser(false);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(DownloadManager.class)).getRequest(1));
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
    }

    /** The paid user logs in, chooses the download (Wi-Fi only, on Wi-Fi; else on mobile data) and the alarm goes off:
     * the worker's run for 2026-12-18 unzips the edition where the viewer reads it. */
    private Activity downloadAsPaidUser(boolean wifiOnly) throws Exception {
        Activity front = settle(StartApp.logIn(newsHome(), "paid01", "paid-pass", screens));
        assertEquals(UserObject.Type.PAID, PrefUtil.getUserObject().getUserType());
        front = chooseDownload(front, wifiOnly, R.id.switch01);
        alarm(wifiOnly ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
        File edition = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                "data/com.ralrorel.app/dxviewer/S0120261218");
        File editionXml = new File(edition, "_apl_S01_20261218_20261218.xml");
        long end = System.currentTimeMillis() + StartApp.WAIT;
        while (!(editionXml.exists() && DownloadWorker.handler == null) && System.currentTimeMillis() < end) {
            deliverDownloads();
            front = StartApp.follow(front, 200, screens);
        }
        assertTrue(editionXml.exists());
        assertTrue(new File(edition, "_apl_S01_20261218_p1_lv1_0_0.png").exists());
        assertEquals(2, delivered.size());
        return front;
    }

    /** From the launcher to the news home, past the consent and the first-run tutorial. */
    private Activity newsHome() throws Exception {
        return StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
    }

    /** Follows the app until no screen comes for a while (the first-run tutorial closed, as the user does). */
    private Activity settle(Activity front) throws Exception {
        int seen;
        do {
            seen = screens.size();
            front = StartApp.follow(front, 800, screens);
        } while (screens.size() != seen || front instanceof TutorialHelperActivity);
        return front;
    }

    /** The settings of the background download: the papers of those switches, Wi-Fi only or not, at 6:00. */
    private Activity chooseDownload(Activity front, boolean wifiOnly, int... papers) throws Exception {
        front.startActivity(new Intent(front, SettingBackgroundDownloadActivity.class));
        front = StartApp.until(front, SettingBackgroundDownloadActivity.class::isInstance, StartApp.WAIT, screens);
        for (int paper : papers) {
            StartApp.touch(front.findViewById(paper));
        }
        if (wifiOnly) {
            StartApp.touch(front.findViewById(R.id.switchWifi));
        }
        StartApp.touch(front.findViewById(R.id.setting_get_time_layout));
        Activity settings = front;
        front = StartApp.until(front, SettingBackgroundDownloadTimeActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.layoutDownloadTime6));
        StartApp.touch(front.findViewById(R.id.button_back));
        // as the platform: the time screen's result goes back to the settings screen
        ((SettingBackgroundDownloadActivity) settings).onActivityResult(RequestCode.SettingBackgroundDownloadTime.getCode(),
                shadowOf(front).getResultCode(), shadowOf(front).getResultIntent());
        front = StartApp.until(front, SettingBackgroundDownloadActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.saveButton));
        assertTrue(PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S01"));
        assertEquals("BACKGROUND_DOWNLOAD_TIME_6", PrefUtil.getString("BACKGROUND_DOWNLOAD_TIME", ""));
        return front;
    }

    /** 6:00, the phone locked on that network: the alarm that the download push set goes off. */
    private void alarm(int network) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));
        // the platform's download ids start at 1 (the app takes 0 for none); Robolectric's start at 0
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        downloads.remove(downloads.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://localhost/"))));
        app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class).putExtra("EXTRA_PUSH_MODE", "0")
                .putExtra("EXTRA_PUSH_DATE_TIME", PUSH_TIME));
    }

    /** As the platform's download service: fetches each queued download to its destination and announces it. */
    private void deliverDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf(app.getSystemService(DownloadManager.class));
        for (long id = 1; id <= 20; id++) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request == null || !delivered.add(id)) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
            File file = new File(shadow.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    @Test
    public void downloadedEditionOpensInTheViewerWithNoServer() throws Exception {
        Activity front = downloadAsPaidUser(true);
        // back at the news home, the footer's paper top lists the dates; then the server is gone and the user opens
        // the newest date: the downloaded edition
        front.finish();
        front = StartApp.until(front, CategoryActivity.class::isInstance, StartApp.WAIT, screens);
        StartApp.touch(front.findViewById(R.id.itemTwo));
        front = StartApp.until(front, screen -> screen instanceof TopActivity && screen.findViewById(R.id.read_button) != null,
                StartApp.WAIT, screens);
        server.stop();
        server = null;
        StartApp.touch(front.findViewById(R.id.read_button));
        StartApp.until(front, screen -> screen instanceof CustomActivity && viewer() != null && viewer().mPages != null
                && StartApp.texts(screen).contains("1/2") && hasTile(viewer().mPages[0]), StartApp.WAIT, screens);
    }

    /** A tap on a download's notification with none of the app's downloads pending is done with at once: the
     * receiver does not hold the main thread. */
    @Test
    public void aDownloadNotificationTapWithNothingPendingReturnsAtOnce() throws Exception {
        settle(newsHome());
        Application app = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[] {1}));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    private static ViewerView viewer() {
        return ViewerFragment.instance == null ? null : ViewerFragment.instance.viewerView;
    }

    private static boolean hasTile(SinglePageView page) {
        return page.tiles != null && java.util.Arrays.stream(page.tiles).anyMatch(
                row -> row != null && java.util.Arrays.stream(row).anyMatch(java.util.Objects::nonNull));
    }
}
