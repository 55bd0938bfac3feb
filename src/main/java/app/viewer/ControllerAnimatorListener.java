/*
 * Does for property Animators what ControllerAnimationListener does for view Animations: the
 * fragment's isResumed flag is true from the start of the animation to its end. Type 0 also clears
 * isRestored when it ends, so that flag stays set throughout the animation and drops only once it
 * completes. Other types change isResumed alone.
 */
package app.viewer;

import android.animation.Animator;

public final class ControllerAnimatorListener implements Animator.AnimatorListener {

    // Selects which controller animation this listener follows
    public final int type;

    public final ViewerFragment fragment;

    public ControllerAnimatorListener(ViewerFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    private final void onRestoreCancel(Animator animator) {
    }

    private final void onRestoreRepeat(Animator animator) {
    }

    private final void onDefaultCancel(Animator animator) {
    }

    private final void onDefaultRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Cancel sets no flags; Animator calls onAnimationEnd after a cancel, and that resets
        // them.
        int type = this.type;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int type = this.type;
        ViewerFragment fragment = this.fragment;
        switch (type) {
            case 0:
                fragment.isResumed = false;
                fragment.isRestored = false;
                return;
            default:
                fragment.isResumed = false;
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        int type = this.type;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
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
