package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ToggleButton;

import app.db.ContentTable;

import com.ralrorel.app.R;
import com.ralrorel.app.fcm.FCMMessagingService;
import com.ralrorel.app.helper.DBContentsProvider;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import standin.StandInServer;
import standin.StartApp;

/** Issue 20: push messages, links that open the app at a screen, and the app's content provider. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PushLinkJobTest {

    private final List<String> screens = new ArrayList<>();

    @Test
    public void plainPushMessageShowsNotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // as the platform hands a message to the app's messaging service
        Intent message = new Intent(app, FCMMessagingService.class);
        message.putExtra("from", "1029384756");
        message.putExtra("default", "Today's paper is ready.");
        Robolectric.buildService(FCMMessagingService.class, message).create().startCommand(0, 1);

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Today's paper is ready.", String.valueOf(shadowOf(shown.get(0)).getContentText()));
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void providerAnswersQueriesOnTheStoredRows() {
        Robolectric.buildContentProvider(DBContentsProvider.class).create("com.ralrorel.app.provider.DBContentsProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues media = new ContentValues();
        media.put("media_id", "S01");
        media.put("media_name", "Morning Paper");
        media.put("publish_date", "2026-12-18");
        Uri row = resolver.insert(ContentTable.MEDIA_INFO_LIST.contentUri, media);
        ContentValues article = new ContentValues();
        article.put("group_id", "G0101");
        article.put("media_id", "S01");
        article.put("title_headline", "Council passes the harbour budget");
        resolver.insert(ContentTable.ARTICLE_INFO_LIST.contentUri, article);

        try (Cursor c = resolver.query(ContentTable.MEDIA_INFO_LIST.contentUri, null, "media_id = ? AND publish_date = ?",
                new String[] {"S01", "2026-12-18"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Morning Paper", c.getString(c.getColumnIndexOrThrow("media_name")));
        }
        try (Cursor c = resolver.query(row, new String[] {"publish_date"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("2026-12-18", c.getString(0));
        }
        try (Cursor c = resolver.query(ContentTable.ARTICLE_INFO_LIST.contentUri, null, "media_id = ?", new String[] {"S01"}, null)) {
            c.moveToFirst();
            assertEquals("Council passes the harbour budget", c.getString(c.getColumnIndexOrThrow("title_headline")));
        }
    }
}
