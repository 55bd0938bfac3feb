/*
 * ViewPager with a mutable flag; when the flag is cleared, the pager skips ViewPager's touch
 * handling, so the user cannot swipe between pages.
 */
package com.ralrorel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonScrollableViewPager extends ViewPager {

    public boolean touchEnabled = true;

    public NonScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // With the flag cleared the pager never intercepts, so every touch goes on to the current
        // page's children.
        if (!touchEnabled) {
            return false;
        }

        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false here reports the touch as unhandled, so it passes back up to the parent.
        if (!touchEnabled) {
            return false;
        }

        return super.onTouchEvent(motionEvent);
    }
}
