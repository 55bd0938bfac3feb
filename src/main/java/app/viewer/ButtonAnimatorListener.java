/*
 * Follows the sliding-panel animators that the menu-button branch of ViewerClickListener starts,
 * and keeps the fragment's isResumed flag true while one runs; that listener checks the flag to
 * drop taps during a slide. Type 0 marks a collapse: when it ends with the thumbnail panel still
 * visible, the thumbnail view is hidden. Any other type only clears the flag.
 */
package app.viewer;

import android.animation.Animator;

public final class ButtonAnimatorListener implements Animator.AnimatorListener {

    // Selects which panel animation this listener follows
    public final int type;

    public final ViewerClickListener clickListener;

    public ButtonAnimatorListener(ViewerClickListener clickListener, int type) {
        this.type = type;
        this.clickListener = clickListener;
    }

    private final void onHideCancel(Animator animator) {
    }

    private final void onHideRepeat(Animator animator) {
    }

    private final void onShowCancel(Animator animator) {
    }

    private final void onShowRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Cancel sets no flag; Animator calls onAnimationEnd after a cancel, and that clears
        // isResumed.
        int type = this.type;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int type = this.type;
        ViewerClickListener clickListener = this.clickListener;
        switch (type) {
            case 0:
                ViewerFragment fragment = clickListener.fragment;
                fragment.isResumed = false;
                // Visibility 0 is View.VISIBLE; the thumbnails are hidden only after the slide
                // finishes, so they stay on screen while the panel moves.
                if (fragment.thumbnailPanel.getVisibility() == 0) {
                    clickListener.fragment.showThumbnailView(false);
                    return;
                }
                return;
            default:
                clickListener.fragment.isResumed = false;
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
        ViewerClickListener clickListener = this.clickListener;
        switch (type) {
            case 0:
                clickListener.fragment.isResumed = true;
                return;
            default:
                clickListener.fragment.isResumed = true;
                return;
        }
    }
}
