package anim;

import android.view.animation.Animation;

import jp.belralin.dxviewer.views.ViewerView;

/** Listens to the slide animation of the viewer's page layer; the kind says which slide it is. */
public final class SlideAnimationListener implements Animation.AnimationListener {
    public final ViewerView viewer;
    public final int kind;

    public SlideAnimationListener(ViewerView viewer, int kind) {
        this.viewer = viewer;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
