package com.ralrorel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.ralrorel.app.util.PrefUtil;

import standin.StandInServer;
import standin.StartApp;

/** Issue 19: audio articles and videos, from the start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MediaJobTest {

    @Test
    public void chosenAudioArticlePlaysWithSignedCookieAndObeysTheControls() throws Exception {
        StandInServer server = StandInServer.start(Paths.get(System.getProperty("standin.dir", "stubs/server")), 443);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            List<String> screens = new ArrayList<>();
            Activity front = StartApp.until(StartApp.run(StartApp.launcherIntent(), 8000, screens), CategoryActivity.class::isInstance, 20000, screens);
            front = StartApp.logIn(front, "paid01", "paid-pass", screens);
            front.findViewById(R.id.itemFour).performClick();
            front = StartApp.follow(front, 3000, screens);
            assertTrue(front instanceof AudioDistributionActivity);
            assertTrue(StartApp.texts(front).containsAll(Arrays.asList("Council passes the harbour budget",
                    "Library opens a reading garden", "Choir tours the northern towns")));
            RecyclerView list = front.findViewById(R.id.rvAudio);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rootAudio).performClick();
            front = StartApp.follow(front, 3000, screens);

            // the service plays the chosen article's voice_url with the signed cookie from /api/signature
            MediaPlayerService service = StartApp.player;
            String cookie = PrefUtil.getString(AppConfig.signatureUrl, null);
            assertTrue(cookie, cookie.startsWith("CloudFront-Signature="));
            assertTrue(PrefUtil.getString(AppConfig.host, "").contains("SO_H_SES=")); // the session stays
            assertEquals(cookie, service.currentAudio.getCookies());
            String first = "https://www.paper-app.example/media/voice/G0101.wav";
            assertEquals(first, service.currentAudio.getUrl());
            assertEquals(DataSource.toDataSource(first), shadowOf(MediaPlayerService.mediaPlayer).getDataSource());
            assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

            // the player's pause and next buttons
            Dialog player = ShadowDialog.getLatestDialog();
            player.findViewById(R.id.btn_play_audio).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
            player.findViewById(R.id.btn_forward).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(DataSource.toDataSource("https://www.paper-app.example/media/voice/G0103.wav"),
                    shadowOf(MediaPlayerService.mediaPlayer).getDataSource());
            assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

            // the notification's actions reach the service (Robolectric's media session does not run the transport
            // callbacks they lead to); a phone call pauses the playing article
            NotificationManager notifications = (NotificationManager) front.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification shown = shadowOf(notifications).getNotification(101);
            Intent pause = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
            assertEquals("com.ralrorel.app.ACTION_PAUSE", pause.getAction());
            assertEquals(MediaPlayerService.class.getName(), pause.getComponent().getClassName());
            assertEquals("com.ralrorel.app.ACTION_PREVIOUS",
                    shadowOf(shown.actions[0].actionIntent).getSavedIntent().getAction());
            shadowOf((TelephonyManager) front.getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(TelephonyManager.CALL_STATE_RINGING, "");
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        } finally {
            StartApp.close();
            server.stop();
        }
    }

}
