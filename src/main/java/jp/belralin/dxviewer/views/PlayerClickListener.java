/*
 * One click handler for several player buttons, chosen by mode. Mode 0 toggles play and pause, 1
 * and 2 step the position forward or back by 1000, and any other mode posts a ProgressRunnable on
 * the UI thread.
 */
package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.view.View;

import app.task.ProgressRunnable;

public final class PlayerClickListener implements View.OnClickListener {
    public final int mode;
    public final VideoControllerView player;

    public PlayerClickListener(VideoControllerView owner, int mode) {
        this.mode = mode;
        this.player = owner;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0: {
                VideoControllerView player = this.player;
                if (player.isPlaying()) {
                    player.pause();
                    return;
                } else {
                    player.start();
                    return;
                }
            }
            case 1: {
                VideoControllerView player = this.player;
                int pos = player.videoView.getCurrentPosition();
                int duration = player.videoView.getDuration();

                int newPos;
                // The step is clamped to the duration: position 9500 with duration 10000 gives
                // 10000. The seek bar and time label are set here directly; if PlayerSeekListener
                // is attached, it skips this non-user change and does not seek a second time.
                if (pos + 1000 < duration) {
                    newPos = pos + 1000;
                } else {
                    newPos = duration;
                }

                player.seekTo(newPos);
                player.seekBar.setProgress(newPos);
                player.currentTimeText.setText(player.formatTime(newPos));
                return;
            }
            case 2: {
                VideoControllerView player = this.player;
                int pos = player.videoView.getCurrentPosition();

                int newPos;

                // The step is clamped at 0: position 600, or exactly 1000, gives 0.
                if (pos - 1000 > 0) {
                    newPos = pos - 1000;
                } else {
                    newPos = 0;
                }

                player.seekTo(newPos);
                player.seekBar.setProgress(newPos);
                player.currentTimeText.setText(player.formatTime(newPos));
                return;
            }
            // The player's context must be an Activity, or the cast throws ClassCastException.
            default:
                ((Activity) this.player.context).runOnUiThread(new ProgressRunnable(this, 19));
                return;
        }
    }
}
