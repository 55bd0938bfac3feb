/*
 * Maps media session transport controls (play, pause, skip, stop) onto MediaPlayerService, using
 * the shared static mediaPlayer and the playlist in PlaybackState. Play and skip-previous resume
 * or reload audio and refresh the notification, and stop tears the service down.
 */
package com.ralrorel.app;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.widget.Toast;

import com.ralrorel.app.data.enums.PlaybackStatus;
import com.ralrorel.app.data.pojo.Audio;

import java.util.ArrayList;

public final class MediaSessionCallback extends MediaSession.Callback {
    public final MediaPlayerService service;

    public MediaSessionCallback(MediaPlayerService serviceRef) {
        super();
        this.service = serviceRef;
    }

    @Override
    public final void onPause() {
        super.onPause();
        MediaPlayerService svc = this.service;
        svc.pausePlayback();
        svc.showNotification(PlaybackStatus.PAUSED);
    }

    @Override
    public final void onPlay() {
        MediaPlayerService svc = this.service;
        // Without audio focus the request is ignored, before even the superclass is notified.
        if (!svc.requestAudioFocus()) return;
        super.onPlay();
        MediaPlayer mp = MediaPlayerService.mediaPlayer;
        // Only an idle player is started, and it starts from the stored pause position.
        if (mp != null && !mp.isPlaying()) {
            MediaPlayerService.mediaPlayer.seekTo(svc.pausePosition);
            MediaPlayerService.mediaPlayer.start();
        }
        svc.showNotification(PlaybackStatus.PLAYING);
    }

    @Override
    public final void onSkipToNext() {
        super.onSkipToNext();
        MediaPlayerService svc = this.service;
        svc.playNext();
        svc.updateMetadata();
        svc.showNotification(PlaybackStatus.PLAYING);
    }

    @Override
    public final void onSkipToPrevious() {
        super.onSkipToPrevious();
        MediaPlayerService svc = this.service;

        // When offline, the index is not moved and only a message is shown; the metadata and
        // notification are still refreshed below.
        if (AppConfig.isOffline()) {
            Toast.makeText(svc, svc.getResources().getString(R.string.no_download), Toast.LENGTH_SHORT).show();
        } else {
            int index = PlaybackState.playlistIndex;
            // Wraps from the first entry to the last: with five entries, index 0 becomes 4.
            if (index == 0) {
                ArrayList list = PlaybackState.playlist;
                index = list.size() - 1;
                PlaybackState.playlistIndex = index;
                svc.currentAudio = (Audio) list.get(index);
            } else {
                PlaybackState.playlistIndex = index - 1;
                svc.currentAudio = (Audio) PlaybackState.playlist.get(PlaybackState.playlistIndex);
            }
            // The current player is stopped and released before preparePlayer loads the chosen
            // entry.
            svc.stopPlayback();
            MediaPlayer mp = MediaPlayerService.mediaPlayer;
            if (mp != null) {
                mp.release();
            }
            svc.preparePlayer();
        }
        svc.updateMetadata();
        svc.showNotification(PlaybackStatus.PLAYING);
    }

    @Override
    public final void onStop() {
        super.onStop();
        MediaPlayerService svc = this.service;
        ((NotificationManager) svc.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
        svc.stopPlayback();
        svc.stopSelf();
    }
}
