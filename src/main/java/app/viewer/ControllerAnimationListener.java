/*
 * Keeps the fragment's isResumed flag true while the view Animation it is attached to runs, and
 * sets it back to false when the animation ends, so code that checks the flag ignores taps in the
 * meantime. Both type values behave the same.
 */
package app.viewer;

import android.view.animation.Animation;

public final class ControllerAnimationListener implements Animation.AnimationListener {

    // Selects which controller animation this listener follows
    public final int type;

    public final ViewerFragment fragment;

    public ControllerAnimationListener(ViewerFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    private final void onEnterRepeat(Animation animation) {
    }

    private final void onExitRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        int type = this.type;
        ViewerFragment fragment = this.fragment;
        switch (type) {
            case 0:
                fragment.isResumed = false;
                return;
            default:
                fragment.isResumed = false;
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // Repeats leave the flag alone, so a repeating animation keeps it true until
        // onAnimationEnd.
        int type = this.type;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        int type = this.type;
        ViewerFragment fragment = this.fragment;
        switch (type) {
            case 0:
                fragment.isResumed = true;
                return;
            default:
                fragment.isResumed = true;
                return;
        }
    }
}
