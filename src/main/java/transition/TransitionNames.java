package transition;

import android.view.View;

import androidx.core.view.ViewCompat;

/** View settings through ViewCompat: shared-element transition names, nested scrolling of lists inside a scrolling screen. */
public final class TransitionNames {
    public static void setTransitionName(View view, String name) {
        ViewCompat.setTransitionName(view, name);
    }

    /** A list laid out at its full height inside the screen's scrolling: the screen scrolls, not the list. */
    public static void apply(View view) {
        ViewCompat.setNestedScrollingEnabled(view, false);
    }
}
