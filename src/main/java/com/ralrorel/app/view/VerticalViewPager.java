package com.ralrorel.app.view;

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
        setPageTransformer(true, new VerticalPageTransformer(), android.view.View.LAYER_TYPE_HARDWARE);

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

    /** Lays the pages out top to bottom: each page is moved back across and down by its offset. */
    static final class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(android.view.View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0);
                return;
            }
            page.setAlpha(1);
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        }
    }
}
