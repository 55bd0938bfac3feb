/*
 * Receives player control broadcasts and applies them to MediaPlayerService. actionType, fixed at
 * construction, decides which one this instance handles: speed change, seek, play/pause toggle,
 * pause, stop, loading the current playlist entry, or a default reload. All branches act on the
 * service's static mediaPlayer and on fields the service shares with its other listeners, such as
 * pausePosition, isSeeking and isPreparing.
 */
package com.ralrorel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;

import com.ralrorel.app.data.enums.PlaybackStatus;
import com.ralrorel.app.data.pojo.Audio;

import java.util.ArrayList;

public final class MediaActionReceiver extends BroadcastReceiver {
    /**
     * Selects the switch branch in onReceive; values outside 0 to 5 run the default reload.
     */
    public final int actionType;
    public final MediaPlayerService service;

    public MediaActionReceiver(MediaPlayerService serviceRef, int actionType) {
        super();
        this.actionType = actionType;
        this.service = serviceRef;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MediaPlayerService svc = this.service;
        switch (actionType) {
            case 0:
                // Speed change broadcast management
                float speed = intent.getFloatExtra("speed", 0f);
                // A missing extra yields a speed of 0.
                MediaPlayerService.playbackSpeed = speed;
                SharedPreferences.Editor editor = svc.getSharedPreferences("AUDIO_PLAY_SPEED_FILE", Context.MODE_PRIVATE).edit();
                editor.putFloat("AUDIO_PLAY_SPEED_KEY", MediaPlayerService.playbackSpeed);
                editor.commit();
                if (MediaPlayerService.mediaPlayer.isPlaying()) {
                    MediaPlayerService.applyPlaybackSpeed();
                } else {
                    // While paused, the speed is not pushed to the player; isSeeking marks it as
                    // pending, and the play branch below applies it and clears the flag.
                    svc.isSeeking = true;
                }
                break;
            case 1:
                // Broadcast management for seeking in audio playback
                svc.pausePosition = intent.getIntExtra("seekpos", 0);
                MediaPlayerService.mediaPlayer.seekTo(svc.pausePosition);
                if (MediaPlayerService.mediaPlayer.isPlaying()) {
                    Handler seekHandler = svc.handler;
                    // Removing before posting keeps a single pending progress tick, restarted 1 ms
                    // later from the new position.
                    seekHandler.removeCallbacks(svc.progressTicker);
                    seekHandler.postDelayed(svc.progressTicker, 1L);
                } else if (MediaPlayerService.isCompleted) {
                    // After playback has completed, the position is kept for the next prepare and
                    // the progress display is refreshed at once.
                    MediaPlayerService.resumeOnPrepare = true;
                    svc.updateSeekProgress();
                }
                break;
            case 2:
                // Broadcast management for toggle audio play/pause
                boolean shouldPlay = intent.getBooleanExtra("isPlaying", true);
                // While the player is still preparing, the broadcast is dropped and nothing
                // changes.
                if (!svc.isPreparing) {
                    Intent actionIntent = new Intent(svc, MediaPlayerService.class);
                    String action = shouldPlay ? "com.ralrorel.app.ACTION_PLAY"
                            : "com.ralrorel.app.ACTION_PAUSE";
                    actionIntent.setAction(action);
                    svc.handleIntentAction(actionIntent);
                    svc.updateMetadata();
                    if (shouldPlay) {
                        MediaPlayer mp = MediaPlayerService.mediaPlayer;
                        // Starts only an idle player, from the stored pause position, so a
                        // repeated play broadcast does not restart the audio.
                        if (mp != null && !mp.isPlaying()) {
                            MediaPlayerService.mediaPlayer.seekTo(svc.pausePosition);
                            MediaPlayerService.mediaPlayer.start();
                        }
                        svc.showNotification(PlaybackStatus.PLAYING);
                        if (svc.isSeeking) {
                            svc.isSeeking = false;
                            MediaPlayerService.applyPlaybackSpeed();
                        }
                    } else {
                        svc.pausePlayback();
                        svc.showNotification(PlaybackStatus.PAUSED);
                    }
                    return;
                }
                break;
            case 3:
                // Broadcast management for audio pause
                svc.pausePlayback();
                svc.showNotification(PlaybackStatus.PAUSED);
                break;
            case 4:
                // Broadcast management for stopping audio and rewinding to the start
                MediaPlayer player = MediaPlayerService.mediaPlayer;
                if (player != null) {
                    if (player.isPlaying()) {
                        MediaPlayerService.mediaPlayer.pause();
                    }
                    // Rewinds and zeroes pausePosition so the next play starts from the beginning,
                    // then gives up the audio focus held with the service as listener.
                    MediaPlayerService.mediaPlayer.seekTo(0);
                    svc.pausePosition = 0;
                    svc.audioManager.abandonAudioFocus(svc);
                }
                break;
            case 5:
                // Broadcast management for loading the current playlist entry
                int index = PlaybackState.playlistIndex;
                // An index of -1, or one at or past the list end, means there is no entry to load,
                // so the service stops itself.
                if (index == -1 || index >= PlaybackState.playlist.size()) {
                    svc.stopSelf();
                    break;
                } else {
                    MediaPlayerService.playlistEnded = false;
                    svc.currentAudio = (Audio) PlaybackState.playlist.get(PlaybackState.playlistIndex);
                }
                MediaPlayer mpEnd = MediaPlayerService.mediaPlayer;
                svc.stopPlayback();
                MediaPlayer oldPlayer = MediaPlayerService.mediaPlayer;
                // The previous player is released before preparePlayer sets up the new entry.
                if (oldPlayer != null) {
                    oldPlayer.release();
                }
                svc.preparePlayer();
                svc.updateMetadata();
                svc.showNotification(PlaybackStatus.PLAYING);
                break;
            default:
                MediaPlayer mpDef = MediaPlayerService.mediaPlayer;
                if (mpDef != null) {
                    // Releases the player when an entry was already loaded and only resets it
                    // otherwise, before preparing again.
                    if (svc.currentAudio != null) mpDef.release();
                    else mpDef.reset();
                }
                svc.preparePlayer();
                svc.updateMetadata();
                svc.showNotification(PlaybackStatus.PLAYING);
                break;
        }
    }
}
