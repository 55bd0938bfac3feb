/*
 * Keeps at most one group open in the given list by collapsing the previously expanded group
 * whenever a different one expands.
 */
package app.menu;

import android.widget.ExpandableListView;

public final class SingleExpandListener implements ExpandableListView.OnGroupExpandListener {
    public int lastExpandedGroup;
    public final NonScrollingListView listView;

    public SingleExpandListener(NonScrollingListView listView) {
        this.listView = listView;
        // -1 marks that no group has expanded yet, so the first expansion passes -1 to
        // collapseGroup.
        this.lastExpandedGroup = -1;
    }

    @Override
    public final void onGroupExpand(int groupPosition) {
        // Expanding the group that is already recorded skips the collapse.
        if (groupPosition != this.lastExpandedGroup) {
            this.listView.collapseGroup(this.lastExpandedGroup);
        }
        this.lastExpandedGroup = groupPosition;
    }
}
