/*
 * Swallows touch input: onTouch reports every touch as handled whatever mode it was built with,
 * and onClick does nothing.
 */
package jp.belralin.dxviewer.views;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener, View.OnClickListener {
    public final int mode;

    public ConsumeTouchListener(final int mode) {
        this.mode = mode;
    }

    /**
     * Returning true for mode 0, mode 1 and any other value keeps the event from the view's own
     * touch handling.
     */
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                return true;
            case 1:
                return true;
        }
        return true;
    }

    // Clicks on the view are swallowed too.
    public void onClick(final View view) {
    }
}
