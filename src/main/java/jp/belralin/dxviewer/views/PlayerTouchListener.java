/*
 * Feeds every touch event to the player's gesture detector, whatever the mode. It returns true, so
 * the view keeps getting the rest of each gesture and its own touch handling, clicks included,
 * does not run.
 */
package jp.belralin.dxviewer.views;

import android.view.MotionEvent;
import android.view.View;

public final class PlayerTouchListener implements View.OnTouchListener {
    public final int mode;
    public final VideoControllerView player;

    public PlayerTouchListener(VideoControllerView owner, int mode) {
        this.mode = mode;
        this.player = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (this.mode) {
            case 0:
                this.player.gestureDetector.onTouchEvent(event);
                break;
            default:
                this.player.gestureDetector.onTouchEvent(event);
                break;
        }

        return true;
    }

}
