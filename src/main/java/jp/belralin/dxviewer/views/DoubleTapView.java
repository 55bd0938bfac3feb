/*
 * Tells a single tap from a double tap using the times of up events, for subclasses to build on. A
 * first tap, or one more than 500 after the last, posts tapRunnable with a 180 delay. A second up
 * within 180 removes it and reports a double tap, so the runnable runs only for taps with no quick
 * follow-up.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.task.ProgressRunnable;

public abstract class DoubleTapView extends View {
    /**
     * Event time of the previous up; 0 means no tap yet, and the first up overwrites it with its
     * own time.
     */
    public long lastTapTime;
    public boolean pending;
    public final Handler handler;
    public long downTime;
    public long upTime;
    public final ProgressRunnable tapRunnable;

    public DoubleTapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.lastTapTime = 0l;
        this.pending = false;

        handler = new Handler();
        tapRunnable = new ProgressRunnable(this, 18);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = event.getEventTime();
                // Consuming the down event is needed for the matching up event to reach this view.
                return true;
            case MotionEvent.ACTION_UP:
                if (this.lastTapTime == 0l) {
                    this.lastTapTime = event.getEventTime();
                }
                upTime = event.getEventTime();

                long dt = upTime;
                boolean isDoubleTap = false;
                // Taps at 1000 and 1100 leave a gap of 100, under 180, so the pending runnable is
                // removed and true is returned. At 1000 and 1300 the gap of 300 only moves
                // lastTapTime and posts nothing.
                if (dt - lastTapTime <= 500 && lastTapTime != dt) {
                    if (dt - lastTapTime >= 180) {
                        lastTapTime = dt;
                    } else {
                        lastTapTime = dt;
                        handler.removeCallbacks(tapRunnable);
                        isDoubleTap = true;
                    }
                } else {
                    lastTapTime = dt;

                    try {
                        handler.postDelayed(tapRunnable, 180L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return isDoubleTap;
        }

        return false;
    }
}
