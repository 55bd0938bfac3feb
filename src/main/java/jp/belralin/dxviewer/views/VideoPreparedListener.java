/*
 * Finishes setting up a VideoControllerView once its media is prepared, then starts the periodic
 * progress updates.
 */
package jp.belralin.dxviewer.views;

import android.media.MediaPlayer;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoControllerView view;

    public VideoPreparedListener(final VideoControllerView video_controller_view) {
        this.view = video_controller_view;
    }

    public void onPrepared(final MediaPlayer mediaPlayer) {
        this.view.videoView.getBufferPercentage();
        this.view.durationText.setText(this.view.formatTime(this.view.getDuration()));
        // The seek bar's maximum equals the duration in milliseconds, so its positions map
        // straight to seekTo values.
        this.view.seekBar.setMax(this.view.getDuration());
        this.view.prepared = true;
        if (this.view.pendingSeek != -1) {
            this.view.seekTo(this.view.pendingSeek);
            this.view.pendingSeek = -1;
        }
        // Passing false leaves the loading state and enables the controls.
        this.view.setControlsEnabled(false);
        this.view.handler.post(this.view.progressRunnable);
    }
}
