/*
 * ViewPager that moves to the first page whenever an adapter is set, and wraps any requested page
 * index into range using the remainder of the adapter's page count.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setAdapter(PagerAdapter adapter) {

        super.setAdapter(adapter);

        super.setCurrentItem(0);
    }

    @Override
    public final void setCurrentItem(int item) {
        // With 5 pages, item 7 becomes 2; this needs an adapter with at least one page, because a
        // count of 0 divides by zero and a null adapter throws.
        super.setCurrentItem(item % getAdapter().getCount());
    }
}
