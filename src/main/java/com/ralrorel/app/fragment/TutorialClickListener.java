/*
 * Routes a click to the given TutorialFragment: action 0 calls onCloseClick, and any other value
 * calls onBackgroundTap.
 */
package com.ralrorel.app.fragment;

import android.view.View;

public final class TutorialClickListener implements View.OnClickListener {

    public final int action;
    public final TutorialFragment fragment;

    public TutorialClickListener(TutorialFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // A switch with only case 0 means every non-zero action code, including negatives, counts
        // as a background tap.
        switch(action) {
            case 0:
                fragment.onCloseClick(view);
                break;
            default:
                fragment.onBackgroundTap(view);
        }
    }
}
