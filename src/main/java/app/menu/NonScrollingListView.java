/*
 * Expandable list meant to sit inside another list. It measures itself tall enough to show every
 * row instead of scrolling, and it never draws dividers.
 */
package app.menu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralrorel.app.activity.BaseActivity;

public final class NonScrollingListView extends ExpandableListView {
    public NonScrollingListView(BaseActivity context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MIN_VALUE is the AT_MOST mode bit, so the height is capped only by a very large
        // value and every expanded row is laid out.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(999999, Integer.MIN_VALUE));
    }

    @Override
    public final void setDivider(Drawable divider) {
        // Any divider passed in is replaced with null, including one set during construction.
        super.setDivider(null);
    }
}
