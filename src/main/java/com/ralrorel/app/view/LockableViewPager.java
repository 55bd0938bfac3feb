/*
 * ViewPager whose user swiping can be switched off at runtime through a public flag.
 */
package com.ralrorel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {

    /**
     * When false, both handlers return false without calling ViewPager. The pager then neither
     * intercepts touches from its pages nor consumes touches that reach it.
     */
    public boolean touchEnabled = true;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return touchEnabled ? super.onInterceptTouchEvent(motionEvent) : false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return touchEnabled ? super.onTouchEvent(motionEvent) : false;
    }
}
