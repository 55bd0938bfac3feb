/*
 * ViewPager subclass that checks a flag before both touch interception and touch handling, then
 * defers to ViewPager.
 */
package com.ralrorel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * Final and set to true in the constructor, so both handlers always pass touches on to
     * ViewPager's own logic.
     */
    public final boolean touchEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchEnabled = true;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return touchEnabled && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return touchEnabled && super.onTouchEvent(motionEvent);
    }
}
