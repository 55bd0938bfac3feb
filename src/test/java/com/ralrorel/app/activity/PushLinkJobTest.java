package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.db.ContentTable;
import app.dialog.AlertDialogFragment;

import com.ralrorel.app.R;
import com.ralrorel.app.fcm.FCMMessagingService;
import com.ralrorel.app.helper.DBContentsProvider;
import com.ralrorel.app.service.AlarmBroadcastReceiver;

import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.PaidJobFrame;
import standin.StandInServer;
import standin.StartApp;

/** Push messages, links that open the app at a screen, and the app's content provider. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PushLinkJobTest {

    /**
     * Holds activity class names as StartApp records them. JUnit builds a fresh instance for each
     * test, so the list starts empty in each one.
     */
    private final List<String> screens = new ArrayList<>();

    @Test
    public void plainPushMessageShowsNotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // as the platform hands a message to the app's messaging service
        Intent message = new Intent(app, FCMMessagingService.class);
        // The sender id is only passed through here. This test checks nothing that depends on its
        // value.
        message.putExtra("from", "1029384756");
        // The text under "default" is the one the notification shows, as the second assert checks.
        message.putExtra("default", "Today's paper is ready.");
        // The service is started with the intent given to buildService, so it reads the extras
        // above; 0 is the flags and 1 the start id.
        Robolectric.buildService(FCMMessagingService.class, message).create().startCommand(0, 1);

        // Exactly one notification is expected, so the plain message must not also set an alarm or
        // post a second notice.
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Today's paper is ready.", String.valueOf(shadowOf(shown.get(0)).getContentText()));
        // The pending intent's saved intent tells which activity a tap starts. SplashActivity
        // means the tap opens the app at its start screen.
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void autoCollectPushSetsTheAlarmWhoseNotificationOpensAutoCollect() throws Exception {
        // The stubs come from the standin.dir system property, or from stubs/server when that
        // property is not set.
        StandInServer server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
        // Without the paid account the log-in below fails, and the auto-collect settings are not
        // offered.
        PaidJobFrame.addPaidAccount(server);
        // Reset to null in the finally block, so later tests see the normal clock again.
        StartApp.setServerTime(Instant.parse("2026-12-17T21:10:00Z")); // 06:10 in Japan, the hour of the push
        try {
            // a paid user collects "harbour" and asks for the notice (at 6:00, the default)
            Activity home = StartApp.logIn(StartApp.until(StartApp.run(StartApp.launcherIntent(), 5000, screens),
                    CategoryActivity.class::isInstance, StartApp.WAIT, screens), "paid01", "paid-pass", screens);
            // Settings is started directly rather than through the side menu.
            home.startActivity(new Intent(home.getApplicationContext(), SettingActivity.class));
            Activity front = StartApp.until(home, SettingActivity.class::isInstance, StartApp.WAIT, screens);
            StartApp.touch(front.findViewById(R.id.lnAutomaticArticle));
            // the conditions, loaded from the server (their keyword fields filled)
            Activity conditions = StartApp.eventually(StartApp.until(front, SelectAutomaticArticleActivity.class::isInstance, StartApp.WAIT, screens),
                    screen -> assertTrue(((TextView) screen.findViewById(R.id.txtKeywordCondition1)).length() > 0), screens);
            ((CompoundButton) conditions.findViewById(R.id.swCondition1)).setChecked(true);
            // Opens ConditionKeywordActivity, where the keyword for the first condition is typed.
            StartApp.touch(conditions.findViewById(R.id.txtKeywordCondition1));
            Activity keyword = StartApp.until(conditions, ConditionKeywordActivity.class::isInstance, StartApp.WAIT, screens);
            ((EditText) keyword.findViewById(R.id.edit_keyword)).setText("harbour");
            StartApp.touch(keyword.findViewById(R.id.firstIcon)); // the header's back icon hands the keyword back
            // Robolectric does not deliver a finished activity's result by itself. This hands the
            // keyword screen's result code and intent to the conditions screen; without it, the
            // keyword never reaches the condition that is saved.
            shadowOf(conditions).receiveResult(new Intent(conditions, ConditionKeywordActivity.class),
                    shadowOf(keyword).getResultCode(), shadowOf(keyword).getResultIntent());
            ((CompoundButton) conditions.findViewById(R.id.swNotice)).setChecked(true);
            // The save sends the conditions to the server. The message checked next only appears
            // once the server has answered.
            StartApp.touch(conditions.findViewById(R.id.header_save));
            // the server keeps them
            StartApp.eventually(conditions, screen -> assertEquals("The auto-collect settings were saved.", String.valueOf(
                    shadowOf((AlertDialog) ((BaseActivity) screen).getActivityHelper().alertDialog.getDialog()).getMessage())), screens);

            // the app in the background; the platform hands the silent auto-collect push to the messaging service
            Application app = RuntimeEnvironment.getApplication();
            // A process entry with the app's own package name and pid 1, so the ActivityManager
            // lookup finds the app.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
            // IMPORTANCE_CACHED makes the app look as if it were in the background rather than in
            // front.
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            // Replaces the shadow's process list with this single entry.
            shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));
            Intent message = new Intent(app, FCMMessagingService.class);
            message.putExtra("from", "1029384756");
            // content_available marks the push as silent, so it sets an alarm instead of showing
            // its text.
            message.putExtra("content_available", "true");
            // The push mode and time are copied into the alarm's intent under new extra names, as
            // the asserts below show.
            message.putExtra("push_mode", "1");
            message.putExtra("push_datetime", "2026/12/18 06:00:00");
            Robolectric.buildService(FCMMessagingService.class, message).create().startCommand(0, 1);

            // Only one alarm is expected, so the next scheduled one is the one the push set.
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
            Intent set = shadowOf(alarm.operation).getSavedIntent();
            // The alarm targets AlarmBroadcastReceiver, so its firing goes through that receiver.
            assertEquals(AlarmBroadcastReceiver.class.getName(), set.getComponent().getClassName());
            assertEquals("1", set.getStringExtra("EXTRA_PUSH_MODE"));
            assertEquals("2026/12/18 06:00:00", set.getStringExtra("EXTRA_PUSH_DATE_TIME"));

            // the alarm goes off: token, server time, the auto-collect check, the notice
            alarm.operation.send();
            // After the alarm is sent, the app asks for the token and the server time, and runs
            // the auto-collect check, before it posts the notice.
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            long end = System.currentTimeMillis() + StartApp.WAIT;
            // Each pass runs the app for 300 ms, until a notice appears or StartApp.WAIT runs out.
            while (shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
                StartApp.follow(front, 300, screens);
            }
            // If no notice came in time, get(0) throws here, and the test fails on that.
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals(AutoCollectActivity.class.getName(),
                    shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            // Runs even when an assert fails, so the fixed server time does not carry into other
            // tests.
            StartApp.setServerTime(null);
            StartApp.close();
            server.stop();
        }
    }

    @Test
    public void viewerLinkOpensTheViewerAtThatDate() throws Exception {
        // No server time is set here, so the viewer link is opened on the normal clock.
        StandInServer server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
        PaidJobFrame.addPaidAccount(server);
        try {
            // a paid user who logs in automatically
            Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens),
                    CategoryActivity.class::isInstance, StartApp.WAIT, screens);
            // The home screen's log-in button leads to LoginActivity.
            StartApp.touch(front.findViewById(R.id.imb_login));
            front = StartApp.until(front, LoginActivity.class::isInstance, StartApp.WAIT, screens);
            ((ToggleButton) front.findViewById(R.id.toggleButton)).setChecked(true);
            ((EditText) front.findViewById(R.id.editTextId)).setText("paid01");
            ((EditText) front.findViewById(R.id.editTextPw)).setText("paid-pass");
            // The toggle was checked before the log-in, so the user is remembered and logged in
            // automatically.
            StartApp.touch(front.findViewById(R.id.btnLogin));
            // Waits for the home screen, which shows that the log-in succeeded before the link is
            // sent.
            StartApp.until(front, CategoryActivity.class::isInstance, StartApp.WAIT, screens);

            // the link, as the platform starts the app for it: the viewer shows the first page of that date
            screens.clear();
            // The viewer host carries the media id and date as query parameters. setPackage keeps
            // the intent inside this app.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ralrorel://viewer?mediaid=S01&date=20261217"));
            link.setPackage("com.ralrorel.app");
            // The page counter reads "1/2" only once the viewer has loaded the first of two pages.
            front = StartApp.until(StartApp.run(link, 500, screens), screen -> screen instanceof CustomActivity
                    && StartApp.texts(screen).contains("1/2"), StartApp.WAIT, screens);

            // The link goes through the splash screen first, as a launch from the launcher does.
            assertEquals(SplashActivity.class.getName(), screens.get(0));
            // The mediaid and date parameters arrive at the viewer as the MEDIA_ID and
            // PUBLISH_DATE extras.
            assertEquals("S01", front.getIntent().getStringExtra("MEDIA_ID"));
            assertEquals("20261217", front.getIntent().getStringExtra("PUBLISH_DATE"));
            // The server root stored in the preferences ends with the media id and the date, so
            // the pages come from that issue's folder.
            assertEquals("https://shimen.paper-app.example/apl/S01/20261217/",
                    prefs.PrefsStore.prefs.getString("ServerRootURL", ""));
        } finally {
            StartApp.close();
            server.stop();
        }
    }

    /** The group link opens that article's detail; with the network down, the same link shows the app's
     * offline message. */
    @Test
    public void groupLinkOpensTheArticleAndOfflineShowsTheMessage() throws Exception {
        // No paid account is added, so this test runs as a guest.
        StandInServer server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
        try {
            // The app is running at the home screen before the link arrives.
            StartApp.until(StartApp.run(StartApp.launcherIntent(), 500, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ralrorel://group?groupid=G0101"));
            link.setPackage("com.ralrorel.app");
            // The link's groupid becomes the ARTICLE_ID extra of the detail screen.
            StartApp.until(StartApp.run(link, 500, screens), screen -> screen instanceof ArticleRecommendDetailActivity
                    && "G0101".equals(screen.getIntent().getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID")), StartApp.WAIT, screens);
            // The served list shows that the detail asked the group API.
            assertTrue(StartApp.served(server).contains("www.paper-app.example/api/group"));

            // With no active network, the app sees itself as offline when the same link runs
            // again.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            Activity front = StartApp.until(StartApp.run(link, 500, screens), screen -> {
                // The fragment, or its dialog, may not exist yet, so each step is checked for null
                // before isShowing.
                AlertDialogFragment alert = ((BaseActivity) screen).getActivityHelper().alertDialog;
                return alert != null && alert.getDialog() != null && alert.getDialog().isShowing();
            }, StartApp.WAIT, screens);
            AlertDialog dialog = (AlertDialog) ((BaseActivity) front).getActivityHelper().alertDialog.getDialog();
            assertEquals("You are offline.", String.valueOf(shadowOf(dialog).getMessage()));
        } finally {
            StartApp.close();
            server.stop();
        }
    }

    @Test
    public void providerAnswersQueriesOnTheStoredRows() {
        // Creating the provider under this authority registers it, so the resolver below reaches
        // it.
        Robolectric.buildContentProvider(DBContentsProvider.class).create("com.ralrorel.app.provider.DBContentsProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues media = new ContentValues();
        media.put("media_id", "S01");
        media.put("media_name", "Morning Paper");
        media.put("publish_date", "2026-12-18");
        // insert returns the new row's URI, which the second query uses.
        Uri row = resolver.insert(ContentTable.MEDIA_INFO_LIST.contentUri, media);
        ContentValues article = new ContentValues();
        article.put("group_id", "G0101");
        article.put("media_id", "S01");
        article.put("title_headline", "Council passes the harbour budget");
        resolver.insert(ContentTable.ARTICLE_INFO_LIST.contentUri, article);

        // Each ? in the selection is bound, in order, to the matching argument.
        try (Cursor c = resolver.query(ContentTable.MEDIA_INFO_LIST.contentUri, null, "media_id = ? AND publish_date = ?",
                new String[] {"S01", "2026-12-18"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Morning Paper", c.getString(c.getColumnIndexOrThrow("media_name")));
        }
        // A query on the row's URI, with a one-column projection, so that column is index 0.
        try (Cursor c = resolver.query(row, new String[] {"publish_date"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("2026-12-18", c.getString(0));
        }
        // The article row is found by its media id, through the article table's own URI.
        try (Cursor c = resolver.query(ContentTable.ARTICLE_INFO_LIST.contentUri, null, "media_id = ?", new String[] {"S01"}, null)) {
            c.moveToFirst();
            assertEquals("Council passes the harbour budget", c.getString(c.getColumnIndexOrThrow("title_headline")));
        }
    }
}
