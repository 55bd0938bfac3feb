/*
 * Seeks the video when the user moves the seek bar, and keeps player.dragging true from touch
 * start to touch stop.
 */
package jp.belralin.dxviewer.views;

import android.widget.SeekBar;

public final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final VideoControllerView player;

    public PlayerSeekListener(VideoControllerView owner) {
        this.player = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
        VideoControllerView player = this.player;
        if (player.videoView == null) {
            return;
        } else if(!fromUser) {
                return;
            } else {
                player.seekTo(position);
                return;
            }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        player.dragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        player.dragging = false;
    }
}
