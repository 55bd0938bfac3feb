/*
 * Video playback panel that wraps a VideoView and implements MediaPlayerControl by passing
 * position, duration and play state through to it. Its child views, handler and formatter are not
 * assigned in the constructor, so they must be set before any control method runs.
 * VideoPreparedListener finishes setup once the media is ready: it fills in the duration, applies
 * any pendingSeek, enables the controls and posts progressRunnable. The prepared flag it sets
 * decides whether onError shows a failure alert.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Formatter;

import app.model.DialogUtil;
import imagezoom.GestureListener;
import handler.ControlHandler;
import jp.belralin.dxviewer.R;
import app.task.ProgressRunnable;

public final class VideoControllerView extends RelativeLayout implements MediaController.MediaPlayerControl, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static boolean sVisible = false;
    public TextView currentTimeText;
    public TextView durationText;
    public Handler handler;
    public StringBuilder formatBuilder;
    public Formatter formatter;
    public RelativeLayout.LayoutParams controlsParams;
    public RelativeLayout.LayoutParams videoParams;
    public ImageButton forwardButton;
    public ImageButton fullscreenButton;
    public ImageButton playButton;
    public RelativeLayout controlsLayout;
    public SeekBar seekBar;
    public ProgressBar loadingBar;
    public boolean seekingNow = false;
    public ImageButton rewindButton;
    /**
     * Stays false until VideoPreparedListener runs; onError shows its alert only while it is
     * false.
     */
    public boolean prepared = false;
    /**
     * -1 means no seek is queued; a position stored here is applied when the media is prepared and
     * then reset to -1.
     */
    public int pendingSeek = -1;
    public boolean dragging = false;
    public boolean fullScreen = false;
    public final ControlHandler fadeHandler = new ControlHandler(this, 1);
    public final Context context;
    public int bufferPercent = 0;
    public final ControlHandler progressHandler = new ControlHandler(this, 2);
    public final GestureDetector gestureDetector;
    public LinearLayout bottomBar;
    public VideoView videoView;
    public ViewerView viewerView;
    /**
     * キャッシュした動画時間
     */
    public int cachedDuration = -1;
    /**
     * These field initialisers run after super(context) but before the constructor body, so the
     * listeners receive this while context and viewerView are still null.
     */
    public final PlayerClickListener playAction = new PlayerClickListener(this, 0);
    public final PlayerClickListener rewindAction = new PlayerClickListener(this, 1);
    public final PlayerClickListener forwardAction = new PlayerClickListener(this, 2);
    public final PlayerClickListener fullscreenAction = new PlayerClickListener(this, 3);
    public final PlayerTouchListener touchListenerA = new PlayerTouchListener(this, 0);
    public final PlayerTouchListener touchListenerB = new PlayerTouchListener(this, 1);
    public final PlayerSeekListener preparedListener = new PlayerSeekListener(this);
    public final ProgressRunnable progressRunnable = new ProgressRunnable(this, 20);

    public VideoControllerView(final Context context, final ViewerView viewerView) {
        super(context);
        this.context = context;
        this.viewerView = viewerView;
        this.gestureDetector = new GestureDetector(new GestureListener(this, 2));
    }

    /**
     * true puts the panel in its loading state, showing the loading bar and disabling play,
     * rewind, forward and the seek bar; false hides the bar and enables them, as
     * VideoPreparedListener does.
     */
    public void setControlsEnabled(final boolean b) {
        if (b) {
            this.loadingBar.setVisibility(View.VISIBLE);
            this.playButton.setEnabled(false);
            this.rewindButton.setEnabled(false);
            this.forwardButton.setEnabled(false);
            this.seekBar.setEnabled(false);
            return;
        }
        this.loadingBar.setVisibility(View.GONE);
        this.playButton.setEnabled(true);
        this.rewindButton.setEnabled(true);
        this.forwardButton.setEnabled(true);
        this.seekBar.setEnabled(true);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and uses h:mm:ss only once there is a
     * full hour: 3725000 gives 1:02:05, 65000 gives 01:05, and leftover milliseconds are dropped.
     */
    public String formatTime(final int millis) {
        final int totalSeconds = millis / 1000;
        final int seconds = totalSeconds % 60;
        final int minutes = totalSeconds / 60 % 60;
        final int hours = totalSeconds / 3600;
        this.formatBuilder.setLength(0);
        if (hours > 0) {
            return this.formatter.format("%d:%02d:%02d", new Object[]{hours, minutes, seconds}).toString();
        }
        return this.formatter.format("%02d:%02d", new Object[]{minutes, seconds}).toString();
    }

    /**
     * Pause and both seek directions are reported as unavailable, so a MediaController driving
     * this control would not offer them.
     */
    public boolean canPause() {
        return false;
    }

    public boolean canSeekBackward() {
        return false;
    }

    public boolean canSeekForward() {
        return false;
    }

    public int getAudioSessionId() {
        return 0;
    }

    public int getBufferPercentage() {
        return this.bufferPercent;
    }

    public int getCurrentPosition() {
        return this.videoView.getCurrentPosition();
    }

    public int getDuration() {
        // -1 marks the duration as not yet read. VideoView also returns -1 before the media is
        // ready, so an early call caches nothing and a later call reads again. Once a real value
        // is cached, it is never refreshed.
        if (this.cachedDuration == -1) {
            this.cachedDuration = this.videoView.getDuration();
        }
        return this.cachedDuration;
    }

    public boolean isPlaying() {
        return this.videoView.isPlaying();
    }

    public void onCompletion(final MediaPlayer mediaPlayer) {
        this.playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * The alert appears only for failures before preparation. Returning true marks the error as
     * handled, so MediaPlayer does not go on to call onCompletion.
     */
    public boolean onError(final MediaPlayer mediaPlayer, final int n, final int n2) {
        if (!this.prepared) {
            DialogUtil.showAlert(this.context, this.context.getResources().getString(R.string.mime_videoview_failed_title), this.context.getResources().getString(R.string.mime_videoview_failed_msg), new MobileDownloadCheckRunnable(0));
        }
        return true;
    }

    public void pause() {
        this.playButton.setImageResource(android.R.drawable.ic_media_play);
        this.videoView.pause();
    }

    public void seekTo(final int time) {
        this.videoView.seekTo(time);
    }

    public void start() {
        this.playButton.setImageResource(android.R.drawable.ic_media_pause);
        // Colour 0 is fully transparent, so the view's background is cleared before playback
        // begins.
        this.videoView.setBackgroundColor(0);
        this.videoView.start();
        this.progressHandler.sendEmptyMessage(1);
    }
}
