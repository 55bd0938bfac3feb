/*
 * Follows the sliding-panel animators that ViewerClickListener starts for the thumbnail panel, and
 * keeps the fragment's isResumed flag true while each one runs. Type 0 is the 400 ms collapse, 1
 * the 400 ms expansion and 2 the zero-length collapse used when everything is dismissed. The
 * collapse types hide the thumbnail view once the panel has settled; the expansion only clears the
 * flag. The listener passed in must be a ViewerClickListener, or the start and end callbacks throw
 * ClassCastException when they cast it.
 */
package app.viewer;

import android.animation.Animator;
import android.view.View;

public final class ThumbnailAnimatorListener implements Animator.AnimatorListener {

    // Selects which panel animation this listener follows
    public final int type;

    /**
     * Typed as OnClickListener but cast to ViewerClickListener in every branch that uses it, to
     * reach its fragment.
     */
    public final View.OnClickListener listener;

    public ThumbnailAnimatorListener(int type, View.OnClickListener onClickListener) {
        this.type = type;
        this.listener = onClickListener;
    }

    private final void onHideCancel(Animator animator) {
    }

    private final void onHideRepeat(Animator animator) {
    }

    private final void onShowCancel(Animator animator) {
    }

    private final void onShowRepeat(Animator animator) {
    }

    private final void onInstantHideCancel(Animator animator) {
    }

    private final void onInstantHideRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        int type = this.type;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int type = this.type;
        View.OnClickListener onClickListener = this.listener;
        switch (type) {
            case 0:
                ViewerClickListener clickListener = (ViewerClickListener) onClickListener;
                ViewerFragment fragment = clickListener.fragment;
                fragment.isResumed = false;
                // The thumbnail view is hidden only if its panel is still visible, so a collapse
                // that ends after another path has already hidden it does nothing more.
                if (fragment.thumbnailPanel.getVisibility() == View.VISIBLE) {
                    clickListener.fragment.showThumbnailView(false);
                    return;
                }
                return;
            case 1:
                ((ViewerClickListener) onClickListener).fragment.isResumed = false;
                return;
            // Type 2 arrives here. Its zero duration ends it soon after it starts, giving the type
            // 0 result without a visible slide.
            default:
                ViewerClickListener defaultClickListener = (ViewerClickListener) onClickListener;
                ViewerFragment defaultFragment = defaultClickListener.fragment;
                defaultFragment.isResumed = false;
                if (defaultFragment.thumbnailPanel.getVisibility() == View.VISIBLE) {
                    defaultClickListener.fragment.showThumbnailView(false);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        int type = this.type;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.type) {
            case 0:
                ((ViewerClickListener) this.listener).fragment.isResumed = true;
                return;
            case 1:
                ((ViewerClickListener) this.listener).fragment.isResumed = true;
                return;
            default:
                ((ViewerClickListener) this.listener).fragment.isResumed = true;
                return;
        }
    }
}
