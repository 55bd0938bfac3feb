/*
 * Scroll view that reports each scroll position change to a host activity and never scrolls by
 * itself to reveal a focused child.
 */
package com.ralrorel.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.ralrorel.app.activity.BaseActivity;

import listener.ScrollListener;

public class NotifyingScrollView extends ScrollView {

    /**
     * Optional, but when set it must also implement ScrollListener, since it is cast to that type
     * on every scroll change.
     */
    public BaseActivity host;

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only a notification without arguments is sent, so the host has to read the scroll
        // position itself.
        if (host != null) {
            ((ScrollListener) host).onScrollChanged();
        }
    }

    // Disables auto-scrolling to bring a focused child on screen.
    @Override
    public final int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
