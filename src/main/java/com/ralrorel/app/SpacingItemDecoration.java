/*
 * Gives RecyclerView items, taken two per row, horizontal offsets split from spanCount and a top
 * gap of spacing on every row after the first.
 */
package com.ralrorel.app;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public final int spanCount;
    public final int spacing;

    public SpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % 2;

        // With spanCount 8, column 0 gets left 0 and right 4, and column 1 gets left 4 and right
        // 0, so the gap between the two is 8.
        outRect.left = spanCount * column / 2;
        outRect.right = spanCount - (spanCount * (column + 1) / 2);

        if (position >= 2) {
            outRect.top = spacing;
        }
    }
}
