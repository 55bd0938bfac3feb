/*
 * Plays audio as an Android Service, using one static MediaPlayer, a MediaSession, a media-style
 * notification with id 101, and broadcasts to the UI. onCreate registers receivers and a
 * call-state listener, and loads listening history and playback speed from SharedPreferences.
 * onStartCommand takes the track at PlaybackState.playlistIndex and requests audio focus. On the
 * first start it builds the session and begins asynchronous preparation. It then routes any
 * notification action through handleIntentAction. onPrepared seeks to a saved position, starts
 * playback and posts progressTicker, and onCompletion records the track as finished and advances
 * through playNext.
 */
package com.ralrorel.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaMetadata;
import android.media.PlaybackParams;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ralrorel.app.data.enums.PlaybackStatus;
import com.ralrorel.app.data.models.AudioHistory;
import com.ralrorel.app.data.pojo.Audio;
import com.ralrorel.app.util.JsonSerializer;

import date.DateUtil;
import com.ralrorel.app.AppConfig;
import app.task.ProgressRunnable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The service is itself the listener for every MediaPlayer callback and for audio focus, so
 * preparePlayer and requestAudioFocus register this instance directly.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener, AudioManager.OnAudioFocusChangeListener {

    // Binder given to clients
    public final MediaPlayerBinder binder = new MediaPlayerBinder(this);
    /**
     * Created once in initMediaSession, and its token links the notification's MediaStyle to it;
     * onUnbind releases it.
     */
    public MediaSession mediaSession;
    public MediaController.TransportControls transportControls;
    /**
     * Acts as the marker that the session has been built: initMediaSession returns early when it
     * is set, and onStartCommand builds the session and prepares the player only while it is null.
     */
    public MediaSessionManager mediaSessionManager;
    /**
     * Static, so one player is shared by all service instances; playNext releases the old instance
     * before preparePlayer assigns a new one.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * resumeOnPrepare and startOnPrepare are read and cleared once in onPrepared; playlistEnded is
     * set when playNext runs past the last track and cleared by the next ACTION_PLAY; isCompleted
     * is set by onCompletion and cleared by preparePlayer.
     */
    public static boolean isCompleted, resumeOnPrepare, isPaused, startOnPrepare, playlistEnded;
    /**
     * duration and currentPosition are refreshed from the player just before each progress
     * broadcast; pausePosition comes from pausePlayback or from the history entry found in
     * onPrepared.
     */
    public int duration, pausePosition, currentPosition;
    public AudioManager audioManager;
    /**
     * Both intents are created once in onCreate and reused, with their extras overwritten on each
     * broadcast.
     */
    public Intent seekProgressIntent, broadcastButtonIntent;
    public Audio currentAudio;
    public static List<AudioHistory> audioHistory;
    /**
     * hasError is set by onError and cleared only when onPrepared starts playback; while it is
     * set, onCompletion does not advance to the next track.
     */
    public boolean isReady = false, hasError;
    // default 1x
    public static float playbackSpeed = 1.0f;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the service; it runs progressTicker.
     */
    public final Handler handler = new Handler();
    public boolean
            isPreparing = false,
            isSeeking = false;
    /**
     * Seven receivers, each given this service and an int code; onStartCommand registers the first
     * three and onCreate the other four, and onDestroy unregisters all seven.
     */
    public final MediaActionReceiver
            seekBarReceiver = new MediaActionReceiver(this, 1),
            playButtonReceiver = new MediaActionReceiver(this, 2),
            speedAudioReceiver = new MediaActionReceiver(this, 0),
            becomingNoisyReceiver = new MediaActionReceiver(this, 3),
            stopAudioReceiver = new MediaActionReceiver(this, 4),
            playNewAudioReceiver = new MediaActionReceiver(this, 5),
            resetAudioReceiver = new MediaActionReceiver(this, 6);

    /**
     * Posted by onPrepared with a 1 ms delay and removed by stopPlayback.
     */
    public final ProgressRunnable progressTicker = new ProgressRunnable(this, 9);

    // Handle incoming phone calls
    public TelephonyManager telephonyManager;
    /**
     * Only one of these two listeners is created, depending on the SDK level checked in onCreate,
     * and onDestroy unregisters whichever applies.
     */
    public PhoneCallListener phoneStateListener;
    public TelephonyCallStateListener telephonyCallback;

    public MediaPlayerService() {
    }

    // set speed
    public static void applyPlaybackSpeed() {
        // PlaybackParams exists only from API 23, so on older devices the stored speed is not
        // applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 23
            try {
                float speed = playbackSpeed;
                // A speed of exactly 1.0 is passed as 1.0f + 1e-6f, so the value handed to
                // setPlaybackParams is never exactly 1.0.
                if (speed == 1.0f) speed = 1.0f + 1e-6f;
                PlaybackParams params = new PlaybackParams().setSpeed(speed);
                mediaPlayer.setPlaybackParams(params);
            } catch (Exception e) {
                // Any failure, including a null static player, is only printed and leaves the
                // current speed unchanged.
                e.printStackTrace();
            }
        }
    }

    public final void updateSeekProgress() {
        // Reads position and duration from the player and broadcasts them with the title under
        // current_pos, media_max and song_title. It then calls saveHistory(false), so the stored
        // resume point follows playback. Any exception, such as a null intent before onCreate, is
        // swallowed.
        if (currentAudio == null) return;
        try {
            currentPosition = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();

            seekProgressIntent.putExtra("current_pos", currentPosition);
            seekProgressIntent.putExtra("media_max", duration);
            seekProgressIntent.putExtra("song_title", currentAudio.getTitle());
            sendBroadcast(seekProgressIntent);
            // save history
            saveHistory(false);
        } catch (Exception e) {
            e.toString();
        }
    }

    // Notification
    public final void showNotification(PlaybackStatus playbackStatus) {
        // Returns without posting when no track is selected.
        if (currentAudio == null) return;
        // The pause icon is only a default; for a status other than PLAYING or PAUSED the
        // play/pause action keeps this icon with a null intent.
        int notificationAction = android.R.drawable.ic_media_pause;//needs to be initialized
        PendingIntent play_pauseAction = null;

        // While playing, the middle button shows pause and sends ACTION_PAUSE (code 1); while
        // paused, it shows play and sends ACTION_PLAY (code 0).
        if (playbackStatus == PlaybackStatus.PLAYING) {
            notificationAction = android.R.drawable.ic_media_pause;
            //create the pause action
            play_pauseAction = buildActionIntent(1);
        } else if (playbackStatus == PlaybackStatus.PAUSED) {
            notificationAction = android.R.drawable.ic_media_play;
            //create the play action
            play_pauseAction = buildActionIntent(0);

        }

        // set bool is_playing_status
        broadcastButtonIntent.putExtra("is_playing_status", playbackStatus == PlaybackStatus.PLAYING);
        // Tells listeners the play state through the boolean extra is_playing_status, which is
        // true only for PLAYING.
        sendBroadcast(broadcastButtonIntent);

        Bitmap largeIcon
                = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Notification.Builder notificationBuilder;

        // From API 26 a notification needs a channel, so the builder takes the channel id from
        // resources; the branch below builds the same notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, getString(R.string.channel_id));
            notificationBuilder
                    .setChannelId(getString(R.string.channel_id));
            notificationBuilder
                    .setAutoCancel(true);
            notificationBuilder
                    .setShowWhen(false);
            Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
            mediaStyle.setMediaSession(mediaSession.getSessionToken());
            // Indices 0, 1 and 2 are previous, play/pause and next, following the order of the
            // addAction calls below.
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
            notificationBuilder
                    .setStyle(mediaStyle);
            notificationBuilder
                    .setColor(getResources().getColor(R.color.colorPrimaryDark));
            notificationBuilder
                    .setLargeIcon(largeIcon);
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_launcher_foreground);
            notificationBuilder
                    .setContentTitle(currentAudio.getTitle());
            notificationBuilder
                    .addAction((PlaybackState.playlistIndex != 0) ? android.R.drawable.ic_media_previous : 0, "previous", buildActionIntent(3));
            notificationBuilder
                    .addAction(notificationAction, "pause", play_pauseAction);
            notificationBuilder
                    .addAction((PlaybackState.playlistIndex < PlaybackState.playlist.size() - 1) ? android.R.drawable.ic_media_next : 0, "next", buildActionIntent(2));

        } else {
            // On older platforms the builder takes no channel; the rest mirrors the branch above.
            notificationBuilder = new Notification.Builder(this);
            notificationBuilder
                    .setAutoCancel(true);
            notificationBuilder
                    .setShowWhen(false);
            Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
            mediaStyle.setMediaSession(mediaSession.getSessionToken());
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
            notificationBuilder
                    .setStyle(mediaStyle);
            notificationBuilder
                    .setColor(getResources().getColor(R.color.colorPrimaryDark));
            notificationBuilder
                    .setLargeIcon(largeIcon);
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_launcher_foreground);
            notificationBuilder
                    .setContentTitle(currentAudio.getTitle());
            notificationBuilder
                    .addAction((PlaybackState.playlistIndex != 0) ? android.R.drawable.ic_media_previous : 0, "previous", buildActionIntent(3));
            notificationBuilder
                    .addAction(notificationAction, "pause", play_pauseAction);
            notificationBuilder
                    .addAction((PlaybackState.playlistIndex < PlaybackState.playlist.size() - 1) ? android.R.drawable.ic_media_next : 0, "next", buildActionIntent(2));
        }
        // Dismissing the notification broadcasts StopAudio, which stopAudioReceiver (registered in
        // onCreate) receives.
        Intent deleteIntent = new Intent("com.ralrorel.app.StopAudio");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder
                .setDeleteIntent(pendingIntent);
        // The notification is posted under id 101, which onUnbind and onDestroy cancel;
        // setOnlyAlertOnce keeps repeated updates for the same id from alerting again.
        notificationBuilder
                .setOnlyAlertOnce(true);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(101, notificationBuilder.build());
    }

    public final void handleIntentAction(Intent intent) {
        // Handles the action strings set by buildActionIntent. Each is forwarded,
        // case-insensitively, to the session's transportControls, whose callback was attached in
        // initMediaSession. transportControls must therefore already exist, which onStartCommand
        // ensures by building the session before calling this.
        if (intent == null || intent.getAction() == null)
            return;
        String action = intent.getAction().toString();
        if (action.equalsIgnoreCase("com.ralrorel.app.ACTION_PLAY")) {
            transportControls.play();
        } else if (action.equalsIgnoreCase("com.ralrorel.app.ACTION_PAUSE")) {
            transportControls.pause();
        } else if (action.equalsIgnoreCase("com.ralrorel.app.ACTION_NEXT")) {
            transportControls.skipToNext();
        } else if (action.equalsIgnoreCase("com.ralrorel.app.ACTION_PREVIOUS")) {
            transportControls.skipToPrevious();
        } else if (action.equalsIgnoreCase("com.ralrorel.app.ACTION_STOP")) {
            transportControls.stop();
        }
        // Only the exact-case play action resets a finished playlist: the flag is cleared and
        // ResetAudio is broadcast to resetAudioReceiver.
        if (action.equals("com.ralrorel.app.ACTION_PLAY")) {
            if (playlistEnded) {
                playlistEnded = false;
                sendBroadcast(new Intent("com.ralrorel.app.ResetAudio"));
            }
        }
    }

    // shared
    public final void preparePlayer() {
        // isCompleted is cleared even when there is no track to prepare.
        isCompleted = false;
        if (currentAudio == null)
            return;
        // A fresh player per track; the caller must release the previous one, as playNext does.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            HashMap<String, String> headers = new HashMap<>();
            // The track's cookies go in a Cookie header with the URL, so the stream request
            // carries them.
            headers.put("Cookie", currentAudio.getCookies());
            mediaPlayer.setDataSource(this, Uri.parse(currentAudio.getUrl()), headers);
            currentAudio.getTitle();
            currentAudio.getUrl();
        } catch (IOException e) {
            // If the source cannot be set, the service stops and isPreparing stays false.
            e.printStackTrace();
            stopSelf();
            return;
        }
        // The speed is applied before prepareAsync; onPrepared then starts the player unless
        // startOnPrepare is set.
        applyPlaybackSpeed();
        mediaPlayer.prepareAsync();
        isPreparing = true;
    }

    // shared
    public final void initMediaSession() throws RemoteException {
        // Safe to call repeatedly: only the first call builds the session. updateMetadata runs
        // after mediaSession is assigned because it writes to that session. transportControls come
        // from the session's own controller, so play, pause and skip calls made through them reach
        // the MediaSessionCallback set last.
        if (mediaSessionManager != null) return; //mediaSessionManager exists

        mediaSessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        //Create a new MediaSession
        mediaSession = new MediaSession(getApplicationContext(), "AudioPlayer");
        //Get MediaSessions transport controls
        transportControls = mediaSession.getController().getTransportControls();
        //set MediaSession -> ready to receive media commands
        mediaSession.setActive(true);
        //indicate that the MediaSession handles transport control commands
        // through its MediaSessionCompat.Callback.
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Set meta-data
        updateMetadata();
        //Attach Callback to receive MediaSession updates
        mediaSession.setCallback(new MediaSessionCallback(this));
    }

    // shared
    public final void pausePlayback() {
        // Acts only while playing, so pausePosition keeps its last value otherwise; audio focus is
        // given up with the pause.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausePosition = mediaPlayer.getCurrentPosition();

            audioManager.abandonAudioFocus(this);

        }
    }

    /**
     * Codes 0 to 3 map to play, pause, next and previous, and each code is also the request code,
     * so the four PendingIntents stay distinct. Next and previous return null at the playlist
     * ends, and any other code returns null. The intent targets this service, so a tap arrives in
     * onStartCommand and then handleIntentAction.
     */
    public final PendingIntent buildActionIntent(int action) {
        Intent intent = new Intent(this, MediaPlayerService.class);
        PendingIntent pendingActionIntent = null;
        switch (action) {
            case 0:
                intent.setAction("com.ralrorel.app.ACTION_PLAY");
                pendingActionIntent
                        = PendingIntent.getService(this, action, intent, PendingIntent.FLAG_IMMUTABLE);
                break;
            case 1:
                intent.setAction("com.ralrorel.app.ACTION_PAUSE");
                pendingActionIntent
                        = PendingIntent.getService(this, action, intent, PendingIntent.FLAG_IMMUTABLE);
                break;
            case 2:
                intent.setAction("com.ralrorel.app.ACTION_NEXT");
                if (PlaybackState.playlistIndex < PlaybackState.playlist.size() - 1) {
                    pendingActionIntent
                            = PendingIntent.getService(this, action, intent, PendingIntent.FLAG_IMMUTABLE);
                }
                break;
            case 3:
                intent.setAction("com.ralrorel.app.ACTION_PREVIOUS");
                if (PlaybackState.playlistIndex != 0) {
                    pendingActionIntent
                            = PendingIntent.getService(this, action, intent, PendingIntent.FLAG_IMMUTABLE);
                }
                break;
            default:
                break;
        }
        return pendingActionIntent;
    }

    public final boolean requestAudioFocus() {
        // This is also where audioManager is assigned, which pausePlayback and stopPlayback use to
        // abandon focus.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // Only AUDIOFOCUS_REQUEST_GRANTED counts as success; a delayed or failed grant returns
        // false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public final void playNext() {
        // While AppConfig reports offline, a toast is shown and nothing changes, not even the
        // index.
        if (AppConfig.isOffline()) {
            Toast.makeText(this, getResources().getString(R.string.no_ads_message), Toast.LENGTH_SHORT).show();
            return;
        }
        // At the last track (for example index 2 of 3), playback stops and the service stops. An
        // ACTION_PAUSE goes through handleIntentAction, and playlistEnded is set so the next
        // ACTION_PLAY broadcasts ResetAudio.
        if (PlaybackState.playlistIndex == PlaybackState.playlist.size() - 1) {
            //if last in playlist
            stopPlayback();
            stopSelf();
            Intent intent = new Intent(this, MediaPlayerService.class);
            intent.setAction("com.ralrorel.app.ACTION_PAUSE");
            handleIntentAction(intent);
            playlistEnded = true;
        } else {
            //get next in playlist
            currentAudio = (Audio) PlaybackState.playlist.get(++PlaybackState.playlistIndex);
            // The old player is stopped and released before preparePlayer replaces the static
            // reference.
            stopPlayback();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            preparePlayer();

            updateMetadata();
            showNotification(PlaybackStatus.PLAYING);
        }
    }

    // Stop playback, release audio focus and remove the progress callbacks
    public final void stopPlayback() {
        // Stops only a playing player, then gives up focus and removes the pending progressTicker.
        // Any exception, such as a null audioManager before requestAudioFocus has run, is
        // swallowed.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            audioManager.abandonAudioFocus(this);
            //remove all callbacks from Handler
            handler.removeCallbacks(progressTicker);
        } catch (Exception e) {
            e.toString();
        }
    }

    public final void saveHistory(boolean isEnded) {
        // Keeps one history entry per URL. When isEnded is true the resume position is stored as
        // 0, so a finished track later starts from the beginning. The date uses MM-dd-yyyy
        // HH:mm:ss in local time.
        if (mediaPlayer == null || currentAudio == null) return;
        // save history
        String url = currentAudio.getUrl();
        int resumePosition = mediaPlayer.getCurrentPosition();
        String title = currentAudio.getTitle();
        boolean isApiSignatureCookies = currentAudio.isApiSignatureCookies;
        if (isEnded) resumePosition = 0;
        String playedDate = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
        // An empty list takes the new entry directly; otherwise the list is scanned for the same
        // URL.
        if (audioHistory.size() == 0) {
            AudioHistory audioHistoryItem = new AudioHistory(url, resumePosition, playedDate, title, isApiSignatureCookies);
            audioHistory.add(audioHistoryItem);
        } else {
            boolean urlExists = false;
            int urlIndex = 0;
            for (int i = 0; i < audioHistory.size(); i++) {
                AudioHistory currentAudioHistory = (AudioHistory) audioHistory.get(i);
                // A matching entry is updated in place with the new date, position, title and
                // cookie flag, and the scan stops at the first match.
                if (currentAudioHistory.url.equals(url)) {
                    currentAudioHistory.playedDate = playedDate;
                    currentAudioHistory.resumePosition = resumePosition;
                    currentAudioHistory.title = title;
                    currentAudioHistory.isApiSignatureCookies = isApiSignatureCookies;
                    urlExists = true;
                    urlIndex = i;
                    break;
                }
            }
            // The updated entry is moved to the end, so the list runs from the least recently
            // saved entry to the most recent one.
            if (urlExists) {
                // move to end of the list
                AudioHistory item = (AudioHistory) audioHistory.get(urlIndex);
                audioHistory.remove(item);
                audioHistory.add(item);
            } else {
                AudioHistory audioHistoryItem = new AudioHistory(url, resumePosition, playedDate, title, isApiSignatureCookies);
                audioHistory.add(audioHistoryItem);
            }

            // limit the number of history items to 100
            if (audioHistory.size() > 100) {
                // Each call adds at most one entry, so removing index 0 once keeps the size at
                // 100: a new URL added to 100 entries makes 101, and the oldest entry is dropped.
                audioHistory.remove(0);
            }
            for (int i = 0; i < audioHistory.size(); i++) {
                AudioHistory currentAudioHistory = (AudioHistory) audioHistory.get(i);
            }
            // store
            SharedPreferences prefs = this.getSharedPreferences("AUDIO_HISTORY_FILE",
                    Context.MODE_PRIVATE);
            // The whole list is written as JSON under AUDIO_HISTORY_KEY with commit, which writes
            // synchronously; onCreate reads the same key back.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("AUDIO_HISTORY_KEY", new JsonSerializer().toJson(audioHistory));
            editor.commit();
        }
    }

    public final void updateMetadata() {
        // The session metadata carries only the title and the launcher foreground drawable as
        // album art, and mediaSession must already exist.
        if (currentAudio == null) return;
        Bitmap albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_foreground);
        //Update the current metadata
        if (currentAudio != null) {
            mediaSession.setMetadata(new MediaMetadata.Builder()
                    .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, albumArt)
                    .putString(MediaMetadata.METADATA_KEY_TITLE, currentAudio.getTitle())
                    .build());
        }
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // On GAIN without a player, preparation starts and onPrepared will start playback;
        // otherwise a prepared, stopped player is started. Focus is then requested again: on
        // failure the service stops and shows paused, and on success full volume is restored after
        // any ducking.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer == null) preparePlayer();
                else if (!isPreparing && !mediaPlayer.isPlaying()) mediaPlayer.start();
                if (!requestAudioFocus()) //Could not gain focus
                {
                    stopSelf();
                    showNotification(PlaybackStatus.PAUSED);
                } else {
                    showNotification(PlaybackStatus.PLAYING);
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;
            // A permanent and a transient loss are handled the same way: a playing player is
            // paused and the notification switches to play.
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    showNotification(PlaybackStatus.PAUSED);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time: pause playback
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    showNotification(PlaybackStatus.PAUSED);
                }
                break;
            // Ducking lowers the volume to 0.1 on both channels; the GAIN branch restores 1.0.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                    mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Clients receive the binder that was created with this service.
        return binder;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        //Invoked when playback of a media source has completed.
        isCompleted = true;
        stopPlayback();
        stopSelf();
        saveHistory(true);
        try {
            currentPosition = mediaPlayer.getCurrentPosition();
            duration = mediaPlayer.getDuration();

            seekProgressIntent.putExtra("current_pos", currentPosition);
            seekProgressIntent.putExtra("media_max", duration);
            seekProgressIntent.putExtra("song_title", currentAudio.getTitle());
            sendBroadcast(seekProgressIntent);
        } catch (Exception e) {
            e.toString();
        }
        if (!hasError) playNext();
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion. hasError then keeps any later completion from advancing. Listeners receive
        // an MP_ERROR broadcast with the message MediaPlayer_onError.
        isPreparing = false;
        if (currentAudio != null) {
            currentAudio.getTitle();
        }
        hasError = true;
        Intent intent = new Intent();
        intent.putExtra("message", "MediaPlayer_onError");
        intent.setAction("MP_ERROR");
        getBaseContext().sendBroadcast(intent);
        return true;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        // isPreparing is cleared before the null check, so focus changes can start the player
        // again even without a track.
        isPreparing = false;
        if (currentAudio == null) return;
        // when audio prepared, check for previous position. If history exist, seek to
        // seek bar position before resume playback
        if (resumeOnPrepare) {
            resumeOnPrepare = false;
            if (audioHistory.size() > 0) {
                for (int i = 0; i < audioHistory.size(); i++) {
                    AudioHistory currentAudioHistory = (AudioHistory) audioHistory.get(i);
                    if (currentAudio.getUrl().equals(currentAudioHistory.url)) {
                        // if resume position > 0 then seek to position
                        if (currentAudioHistory.resumePosition > 0) {
                            mediaPlayer.seekTo(currentAudioHistory.resumePosition);
                        }
                        pausePosition = currentAudioHistory.resumePosition;
                        break;
                    }
                }
            }
        }
        // With startOnPrepare set, the player stays prepared but not started, and only the
        // progress ticker is posted.
        if (startOnPrepare) {
            // if paused, do not play
            startOnPrepare = false;
            handler.postDelayed(progressTicker, 1); // insert to message queue with delay 1ms
        } else {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                // A successful start clears hasError, so a later completion advances the playlist
                // again.
                mediaPlayer.start();
                hasError = false;
            }
            handler.postDelayed(progressTicker, 1); // insert to message queue with delay 1ms
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer player) {

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Register receivers for seek bar, play button and speed changes
        DateUtil.registerReceiver(this, seekBarReceiver, new IntentFilter("com.ralrorel.app.sendseekbar"));
        DateUtil.registerReceiver(this, playButtonReceiver, new IntentFilter("com.ralrorel.app.button_play"));
        DateUtil.registerReceiver(this, speedAudioReceiver, new IntentFilter("com.ralrorel.app.SpeedAudio"));
        try {
            if (PlaybackState.playlistIndex != -1 &&
                    PlaybackState.playlistIndex < PlaybackState.playlist.size())
                currentAudio = (Audio) PlaybackState.playlist.get(PlaybackState.playlistIndex);
        } catch (NullPointerException nullPointerException) {
            // A null playlist stops the service here, but the method keeps running.
            stopSelf();
        }

        // Failing to get focus stops the service, but the session and player are still set up
        // below.
        if (!requestAudioFocus()) stopSelf();
        // The session, player and first notification are built only on the first start; later
        // starts only handle the intent's action.
        if (mediaSessionManager == null) {
            try {
                initMediaSession();
                preparePlayer();
            } catch (RemoteException e) {
                e.printStackTrace();
                stopSelf();
            }
            if (startOnPrepare)
                showNotification(PlaybackStatus.PAUSED);
            else showNotification(PlaybackStatus.PLAYING);
        }
        //Handle Intent action from MediaSession.TransportControls
        handleIntentAction(intent);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        // Swiping the app's task away stops the service.
        super.onTaskRemoved(intent);
        stopSelf();

    }

    @Override
    public final boolean onUnbind(Intent intent) {
        // Unbinding releases the session, removes notification 101 and stops playback, but it does
        // not release the player.
        if (mediaSession != null) mediaSession.release();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
        stopPlayback();
        return super.onUnbind(intent);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The two outgoing broadcast intents are built once here and reused by showNotification,
        // updateSeekProgress and onCompletion.
        broadcastButtonIntent = new Intent("com.ralrorel.app.broadcastbutton");
        seekProgressIntent = new Intent("com.ralrorel.app.seekprogress");

        //Manage incoming phone calls during playback.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // From API 31 call state comes through TelephonyCallback, and the callback is registered
        // only if READ_PHONE_STATE is granted; older levels use PhoneStateListener with
        // LISTEN_CALL_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 31
            int permission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                telephonyCallback = new TelephonyCallStateListener(this);
                telephonyManager.registerTelephonyCallback(this.getMainExecutor(), telephonyCallback);
            }
        } else {
            phoneStateListener = new PhoneCallListener(this);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // ACTION_AUDIO_BECOMING_NOISY is sent when audio output is about to switch to the speaker,
        // for example when headphones are unplugged.
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        DateUtil.registerReceiver(this, becomingNoisyReceiver, intentFilter);
        DateUtil.registerReceiver(this, playNewAudioReceiver, new IntentFilter("com.ralrorel.app.PlayNewAudio"));
        DateUtil.registerReceiver(this, stopAudioReceiver, new IntentFilter("com.ralrorel.app.StopAudio"));
        DateUtil.registerReceiver(this, resetAudioReceiver, new IntentFilter("com.ralrorel.app.ResetAudio"));
        // load history
        SharedPreferences prefs = this.getSharedPreferences(
                "AUDIO_HISTORY_FILE", MODE_PRIVATE);
        // A missing key means no history has been saved yet, and the list starts empty.
        String jsonHistory = prefs.getString("AUDIO_HISTORY_KEY", null);
        if (jsonHistory != null) {
            Type type = new TypeToken<List<AudioHistory>>() {
            }.getType();
            audioHistory = (List) new JsonSerializer().fromJson(jsonHistory, type);
        } else {
            audioHistory = new ArrayList<>();
        }

        // load playback speed
        prefs = this.getSharedPreferences("AUDIO_PLAY_SPEED_FILE", MODE_PRIVATE);
        // Speed defaults to 1.0 and is stored in the static field that applyPlaybackSpeed reads.
        playbackSpeed = prefs.getFloat("AUDIO_PLAY_SPEED_KEY", 1.0f);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The player is stopped and released, focus is dropped, the call listener is unregistered
        // and notification 101 is removed.
        if (mediaPlayer != null) {
            stopPlayback();
            mediaPlayer.release();
        }
        // Release audio focus
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }

        //Disable telephony state listener
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // 31
            if (telephonyCallback != null) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            }
        } else {
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        // Remove notification
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);

        stopPlayback();
        // unregister
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is caught and printed.
            if (becomingNoisyReceiver != null) unregisterReceiver(becomingNoisyReceiver);
            if (playNewAudioReceiver != null) unregisterReceiver(playNewAudioReceiver);
            if (stopAudioReceiver != null) unregisterReceiver(stopAudioReceiver);
            if (resetAudioReceiver != null) unregisterReceiver(resetAudioReceiver);
            if (speedAudioReceiver != null) unregisterReceiver(speedAudioReceiver);
            if (seekBarReceiver != null) unregisterReceiver(seekBarReceiver);
            if (playButtonReceiver != null) unregisterReceiver(playButtonReceiver);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final boolean onInfo(MediaPlayer player, int what, int extra) {
        // Returning false reports that info events are not handled.
        return false;
    }
}
