/*
 * Runs an action once, on the first global layout pass after it is added to a view's tree
 * observer: onGlobalLayout removes the listener from that observer, then runs action.
 */
package com.ralrorel.app.util;

import android.view.View;
import android.view.ViewTreeObserver;

public final class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final Runnable action;

    public OneShotLayoutListener(View view, Runnable action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public final void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        action.run();
    }

}
