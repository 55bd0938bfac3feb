/*
 * Passes a tap on an inner group row to the outer adapter's click handler, along with the item at
 * that position.
 */
package app.menu;

import android.view.View;
import android.widget.ExpandableListView;

import com.ralrorel.app.activity.BaseActivity;

import java.util.List;

public final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    public final List items;
    public final MenuGroupAdapter owner;

    public GroupClickListener(MenuGroupAdapter owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long id) {
        BaseActivity activity = owner.clickHandler;
        activity.onClickSecond(this.items.get(groupPosition));
        // Returning false lets the list still expand or collapse the tapped group after the
        // callback.
        return false;
    }
}
