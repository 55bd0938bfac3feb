/*
 * Runs the app against a StandInServer started on port 443 for each test, with files from the
 * standin.dir directory, and checks playback of media. It covers an audio article that
 * MediaPlayerService plays with the signed cookie, the controls in its dialog and notification,
 * and a ringing phone. It also covers an HLS video at the quality chosen in settings, and a lead
 * video that plays with no signature request. Each test adds the paid account when it logs in, and
 * its finally block closes the app with StartApp.close before stopping the server. The main looper
 * is paused, so after each action the test idles it or waits through StartApp.
 */
package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.MediaPlayerService;
import com.ralrorel.app.R;
import com.ralrorel.app.fragment.ListArticleDetailFragment;
import com.ralrorel.app.util.PrefUtil;

import standin.PaidJobFrame;
import standin.StandInServer;
import standin.StartApp;

/** Audio articles and videos, from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MediaJobTest {

    /**
     * Logs in as the paid user, opens the audio list through itemFour and plays its first article.
     * The player must use the cookie from the signature request while the session cookie stays in
     * place.
     */
    @Test
    public void chosenAudioArticlePlaysWithSignedCookieAndObeysTheControls() throws Exception {
        StandInServer server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
        PaidJobFrame.addPaidAccount(server);
        try {
            // Granted up front, since the test later sets the phone's call state to ringing and
            // expects the article to pause.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // Gives every data source a 60000 ms duration and no preparation delay; Robolectric's
            // MediaPlayer rejects sources it has no media info for.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            List<String> screens = new ArrayList<>();
            Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 8000, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
            front = StartApp.logIn(front, "paid01", "paid-pass", screens);
            StartApp.touch(front.findViewById(R.id.itemFour));
            front = StartApp.eventually(front, screen -> {
                assertTrue(screen instanceof AudioDistributionActivity);
                assertTrue(StartApp.texts(screen).containsAll(Arrays.asList("Council passes the harbour budget",
                        "Library opens a reading garden", "Choir tours the northern towns")));
            }, screens);
            RecyclerView list = front.findViewById(R.id.rvAudio);
            // Tapping the root view of the first row starts playback of that article.
            StartApp.touch(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rootAudio));

            // the service plays the chosen article's voice_url with the signed cookie from /api/signature
            MediaPlayerService service = StartApp.player;
            // The checks go through StartApp.eventually because the signature fetch and the start
            // of playback happen after the tap, not during it.
            front = StartApp.eventually(front, screen -> {
                String cookie = PrefUtil.getString(AppConfig.signatureUrl, null);
                assertTrue(cookie, cookie.startsWith("CloudFront-Signature="));
                assertTrue(PrefUtil.getString(AppConfig.host, "").contains("SO_H_SES=")); // the session stays
                assertEquals(cookie, service.currentAudio.getCookies());
                String first = "https://www.paper-app.example/media/voice/G0101.wav";
                assertEquals(first, service.currentAudio.getUrl());
                // The shadow records the data source the service set on the static player; it is
                // compared with a DataSource built from the same URL.
                assertEquals(DataSource.toDataSource(first), shadowOf(MediaPlayerService.mediaPlayer).getDataSource());
                assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
            }, screens);

            // the player's pause and next buttons
            Dialog player = ShadowDialog.getLatestDialog();
            StartApp.touch(player.findViewById(R.id.btn_play_audio));
            // With a paused looper, the work that a tap posts runs only when the main looper is
            // idled, so this comes before each assertion.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
            // Forward loads the next audio URL, G0103, and playback goes on.
            StartApp.touch(player.findViewById(R.id.btn_forward));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(DataSource.toDataSource("https://www.paper-app.example/media/voice/G0103.wav"),
                    shadowOf(MediaPlayerService.mediaPlayer).getDataSource());
            assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

            // the notification's actions reach the service (Robolectric's media session does not run the transport
            // callbacks they lead to); a phone call pauses the playing article
            NotificationManager notifications = (NotificationManager) front.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 101 is the notification the service posts. The test reads action 1 as pause and
            // action 0 as previous from it.
            Notification shown = shadowOf(notifications).getNotification(101);
            // The saved intent of a PendingIntent shows what it would deliver, without sending it.
            Intent pause = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
            assertEquals("com.ralrorel.app.ACTION_PAUSE", pause.getAction());
            assertEquals(MediaPlayerService.class.getName(), pause.getComponent().getClassName());
            assertEquals("com.ralrorel.app.ACTION_PREVIOUS",
                    shadowOf(shown.actions[0].actionIntent).getSavedIntent().getAction());
            // A ringing call state reaches the app's phone-state listening once the looper is
            // idled, and the playing article pauses.
            shadowOf((TelephonyManager) front.getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(TelephonyManager.CALL_STATE_RINGING, "");
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        } finally {
            // Runs whether or not the assertions pass; the app is closed before the server stops.
            StartApp.close();
            server.stop();
        }
    }

    /**
     * The layout info marks category 1002 as F3-1. The paid user picks low quality in settings,
     * and the player must load the low playlist and make progress.
     */
    @Test
    public void videoPlaysAsHlsAtTheChosenQuality() throws Exception {
        StandInServer server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
        PaidJobFrame.addPaidAccount(server);
        try {
            // the operator's article layout with videos in the text (F3-1) for the economy articles
            server.setInfo("<group_detail_layout><layout><type>F3-1</type><category_id_list><category_id>1002</category_id>"
                    + "</category_id_list></layout></group_detail_layout>");
            List<String> screens = new ArrayList<>();
            Activity home = StartApp.until(StartApp.run(StartApp.launcherIntent(), 8000, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
            home = StartApp.logIn(home, "paid01", "paid-pass", screens);

            // the settings' video quality: low
            home.startActivity(new Intent(home.getApplicationContext(), SettingActivity.class));
            Activity front = StartApp.until(home, SettingActivity.class::isInstance, StartApp.WAIT, screens);
            StartApp.touch(front.findViewById(R.id.lnSetQualityVideo));
            front = StartApp.until(front, SelectQualityVideoActivity.class::isInstance, StartApp.WAIT, screens);
            StartApp.touch(front.findViewById(R.id.ctvLow));
            // Finishing the quality screen returns to settings, and follow tracks whichever
            // activity comes to the front.
            front.finish();
            front = StartApp.follow(front, 500, screens);

            PlayVideoActivity video = playVideoOfTheFirstVideoArticle(home, screens);
            // The view must be bound to the activity's own player instance.
            assertTrue(video.videoView.getPlayer() == video.player);
            String hls = "https://www.paper-app.example/media/movie/G0102/";
            // The quality choice picks the playlist name under the article's movie folder: low
            // gives low.m3u8, while the lead-video test, which sets no quality, gets med.m3u8.
            assertEquals(hls + "low.m3u8", video.player.getCurrentMediaItem().localConfiguration.uri.toString());
            // the player fetches the playlist, the in-text video (F3-1) with the signed cookie, and plays it
            StartApp.eventually(video, screen -> {
                assertEquals(null, video.player.getPlayerError());
                // A position above zero shows that the playlist and its media were fetched and
                // playback moved on.
                assertTrue(video.player.getCurrentPosition() > 0);
            }, screens);
        } finally {
            StartApp.close();
            server.stop();
        }
    }

    /** The article's lead video (layout F3-3), which the app plays with no signature asked. */
    @Test
    public void leadVideoPlaysWithoutASignature() throws Exception {
        // This test adds no paid account and makes no login.
        StandInServer server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
        try {
            // Layout F3-3 for category 1002 makes the article show its video as the lead.
            server.setInfo("<group_detail_layout><layout><type>F3-3</type><category_id_list><category_id>1002</category_id>"
                    + "</category_id_list></layout></group_detail_layout>");
            List<String> screens = new ArrayList<>();
            Activity home = StartApp.until(StartApp.run(StartApp.launcherIntent(), 8000, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
            PlayVideoActivity video = playVideoOfTheFirstVideoArticle(home, screens);
            assertEquals("https://www.paper-app.example/media/movie/G0102/med.m3u8",
                    video.player.getCurrentMediaItem().localConfiguration.uri.toString());
            StartApp.eventually(video, screen -> {
                assertEquals(null, video.player.getPlayerError());
                assertTrue(video.player.getCurrentPosition() > 0);
            }, screens);
            // served lists the host and path of each request the server answered; none may be to
            // the signature endpoint.
            assertTrue(StartApp.served(server).stream().noneMatch(path -> path.startsWith("www.paper-app.example/api/signature")));
        } finally {
            StartApp.close();
            server.stop();
        }
    }

    /** From the news home: the video list's first article (G0102), and its video as the article's video link plays it. */
    private static PlayVideoActivity playVideoOfTheFirstVideoArticle(Activity home, List<String> screens) throws Exception {
        // the news home's link to the video list: the articles with a video
        StartApp.touch(home.findViewById(R.id.txt_to_video_list));
        // The two waits are chained: first the video list opens, then its rows show the video
        // articles but not the budget article, so the row is loaded before it is tapped.
        Activity front = StartApp.eventually(StartApp.until(home, VideoListActivity.class::isInstance, StartApp.WAIT, screens), screen -> {
            assertTrue(StartApp.texts(screen).containsAll(Arrays.asList("Rail fares stay the same next year",
                    "Choir tours the northern towns")));
            assertFalse(StartApp.texts(screen).contains("Council passes the harbour budget"));
        }, screens);

        // the first video's article, and its video as the article's video link plays it
        RecyclerView list = front.findViewById(R.id.rvMainContent);
        // Position 0 is the G0102 article, which articlePage looks for.
        StartApp.touch(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layArticleContent));
        front = StartApp.until(front, ListArticleDetailViewPagerActivity.class::isInstance, StartApp.WAIT, screens);
        // the user taps the video in the article's page: its link, which the page's client opens
        front = StartApp.eventually(front, screen -> assertNotNull(videoPage(articlePage(screen).getView())), screens);
        android.webkit.WebView article = videoPage(articlePage(front).getView());
        // Takes the first single-quoted href that contains video-layout from the HTML last loaded
        // with a base URL.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("<a href='([^']*video-layout[^']*)'>")
                .matcher(shadowOf(article).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        // Calling the page client's shouldOverrideUrlLoading with the link does what a tap on it
        // does, and that is what opens PlayVideoActivity.
        shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, link.group(1));
        front = StartApp.until(front, PlayVideoActivity.class::isInstance, StartApp.WAIT, screens);
        return (PlayVideoActivity) front;
    }

    /**
     * Sends the notification's PendingIntents to the service. Action 1 pauses and then resumes,
     * action 2 moves to the next URL, action 0 goes back to the previous one, and the delete
     * intent stops playback.
     */
    @Test
    public void notificationActionsActOnThePlayingArticle() throws Exception {
        StandInServer server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
        PaidJobFrame.addPaidAccount(server);
        try {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            List<String> screens = new ArrayList<>();
            Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 8000, screens), CategoryActivity.class::isInstance, StartApp.WAIT, screens);
            front = StartApp.logIn(front, "paid01", "paid-pass", screens);
            StartApp.touch(front.findViewById(R.id.itemFour));
            front = StartApp.until(front, AudioDistributionActivity.class::isInstance, StartApp.WAIT, screens);
            RecyclerView list = front.findViewById(R.id.rvAudio);
            // The row's view holder exists only once the list has laid out its loaded items, so
            // the test waits for it.
            front = StartApp.eventually(front, screen -> assertNotNull(list.findViewHolderForAdapterPosition(0)), screens);
            StartApp.touch(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rootAudio));
            front = StartApp.eventually(front, screen -> assertTrue(MediaPlayerService.mediaPlayer.isPlaying()), screens);
            // Done before sending the actions, so the transport controls the service calls reach
            // its session callback and the checks below can see their effect.
            routeTransportControls(StartApp.player);

            // the notification's pause, play, next and previous, each as the platform sends it to the service; its
            // removal (the delete intent's broadcast) stops the article
            NotificationManager notifications = (NotificationManager) front.getSystemService(Context.NOTIFICATION_SERVICE);
            // Each send starts the service with the action's intent, and deliverStartedServices
            // hands it to the service before the check. The notification is read again for each
            // send.
            shadowOf(notifications).getNotification(101).actions[1].actionIntent.send();
            StartApp.deliverStartedServices();
            assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
            // Sending action 1 a second time resumes the paused article.
            shadowOf(notifications).getNotification(101).actions[1].actionIntent.send();
            StartApp.deliverStartedServices();
            assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
            shadowOf(notifications).getNotification(101).actions[2].actionIntent.send();
            StartApp.deliverStartedServices();
            assertEquals(DataSource.toDataSource("https://www.paper-app.example/media/voice/G0103.wav"),
                    shadowOf(MediaPlayerService.mediaPlayer).getDataSource());
            assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
            shadowOf(notifications).getNotification(101).actions[0].actionIntent.send();
            StartApp.deliverStartedServices();
            assertEquals(DataSource.toDataSource("https://www.paper-app.example/media/voice/G0101.wav"),
                    shadowOf(MediaPlayerService.mediaPlayer).getDataSource());
            assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
            // Idling the main looper, not delivering started services, is what lets the delete
            // broadcast run.
            shadowOf(notifications).getNotification(101).deleteIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        } finally {
            StartApp.close();
            server.stop();
        }
    }

    /** As the platform does: the service's transport controls reach its own media session's callback (Robolectric's
     * controller drops them). */
    private static void routeTransportControls(MediaPlayerService service) throws Exception {
        android.media.session.MediaSession session = service.mediaSession;
        // transportControls is an inner instance of MediaController, so its synthetic this$0 field
        // yields the controller that owns it.
        java.lang.reflect.Field outer = service.transportControls.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        Object controller = outer.get(service.transportControls);
        // The controller sends its commands through mSessionBinder, so replacing that field with a
        // proxy catches each command call.
        java.lang.reflect.Field binder = android.media.session.MediaController.class.getDeclaredField("mSessionBinder");
        binder.setAccessible(true);
        Class<?> type = binder.getType();
        // The caller identity passed to the session's dispatch methods, made from the service's
        // package name with pid and uid 0.
        Object user = new android.media.session.MediaSessionManager.RemoteUserInfo(service.getPackageName(), 0, 0);
        binder.set(controller, java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            // Only these five commands are forwarded; any other binder call does nothing and the
            // proxy returns null.
            if (Arrays.asList("play", "pause", "stop", "next", "previous").contains(name)) {
                // The session's private dispatch method is named after the command, so pause
                // becomes dispatchPause, which takes the caller identity.
                java.lang.reflect.Method dispatch = android.media.session.MediaSession.class.getDeclaredMethod(
                        "dispatch" + Character.toUpperCase(name.charAt(0)) + name.substring(1), user.getClass());
                dispatch.setAccessible(true);
                dispatch.invoke(session, user);
            }
            return null;
        }));
    }

    /** The detail's page of the article G0102. */
    private static ListArticleDetailFragment articlePage(Activity detail) {
        // Returns null when the page has not been created yet.
        ListArticleDetailFragment page = null;
        // Scans every fragment the activity's manager holds, so the G0102 page is found at any
        // position; if several match, the last one wins.
        for (Fragment f : ((FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            if (f instanceof ListArticleDetailFragment && ((ListArticleDetailFragment) f).getCurrentArticle() != null
                    && "G0102".equals(((ListArticleDetailFragment) f).getCurrentArticle().groupId)) {
                page = (ListArticleDetailFragment) f;
            }
        }
        return page;
    }

    /** The web view of the article's page that shows a video (its link). */
    private static android.webkit.WebView videoPage(android.view.View view) {
        // A WebView counts only if its last HTML loaded with a base URL mentions video-layout;
        // otherwise it yields null.
        if (view instanceof android.webkit.WebView) {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL();
            return data != null && data.data.contains("video-layout") ? (android.webkit.WebView) view : null;
        }
        // A depth-first search over the children in order, which returns the first match.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = videoPage(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
