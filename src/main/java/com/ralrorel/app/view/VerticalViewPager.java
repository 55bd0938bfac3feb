package com.ralrorel.app.view;

import app.db.CompatUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {
    public boolean touchEnabled;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchEnabled = true;
        // Install the page transformer with reverse drawing order and a hardware page layer.
        CompatUtil compatVShim = new CompatUtil(21, false);
        int needsPopulate = c0 != null ? 0 : 1;
        c0 = compatVShim;
        setChildrenDrawingOrderEnabled(true);
        e0 = 2;
        d0 = 2;
        if (needsPopulate != 0) {
            r();
        }

        setOverScrollMode(2);
    }

    // Maps the touch point between horizontal and vertical axes.
    public final void swapTouchAxes(MotionEvent motionEvent) {
        float width = (float) this.getWidth();
        float height = (float) this.getHeight();
        motionEvent.setLocation(motionEvent.getY() / height * width, motionEvent.getX() / width * height);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (!touchEnabled) {
            return false;
        }

        this.swapTouchAxes(motionEvent);
        boolean intercepted = super.onInterceptTouchEvent(motionEvent);
        this.swapTouchAxes(motionEvent);
        return intercepted;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (!touchEnabled) {
            return false;
        }

        swapTouchAxes(motionEvent);
        return super.onTouchEvent(motionEvent);
    }
}
