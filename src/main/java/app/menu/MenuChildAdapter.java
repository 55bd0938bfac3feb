/*
 * Supplies a two-level expandable list in which each group row and each child row shows one text
 * label. The label comes from one of three item types. Groups come from one list and children from
 * a parallel list of lists indexed by the same group position, so the two must match in order and
 * length. Group rows also show an indicator image that follows the expanded state and is hidden
 * when the group has no children.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.app.activity.BaseActivity;
import com.ralrorel.app.data.MenuModels;
import com.ralrorel.app.data.pojo.CategoryLv2Hamburger;
import com.ralrorel.app.data.pojo.RegionalMen;

import java.util.ArrayList;
import java.util.List;

public final class MenuChildAdapter extends BaseExpandableListAdapter {
    /**
     * The outer index is the group position; each element is the list of child items for that
     * group.
     */
    public final ArrayList childItems;
    public final BaseActivity mContext;
    public final List menuItems;

    public MenuChildAdapter(BaseActivity context, List groupItems, ArrayList childItems) {
        this.mContext = context;
        this.childItems = childItems;
        this.menuItems = groupItems;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child's position doubles as its id, so ids follow list order.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused.
        View view = inflater.inflate(2131558664, null);
        TextView textView = view.findViewById(2131362970);

        List<?> childList = (List<?>) childItems.get(groupPosition);
        Object item = childList.get(childPosition);
        // An item of any other type leaves the label with whatever text the inflated layout
        // already holds.
        if (item instanceof MenuModels) {
            textView.setText(((MenuModels) item).getName());
        } else if (item instanceof RegionalMen) {
            textView.setText(((RegionalMen) item).getMenNameDisplay());
        } else if (item instanceof CategoryLv2Hamburger) {
            textView.setText(((CategoryLv2Hamburger) item).getCategoryName());
        }

        return view;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        ArrayList list = this.childItems;
        // A null or empty outer list reports zero children for every group; otherwise
        // groupPosition must be a valid index into childItems.
        if (list == null || list.size() <= 0) {
            return 0;
        }
        return ((List) this.childItems.get(groupPosition)).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((List) this.childItems.get(groupPosition)).get(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.menuItems.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this.menuItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131558662, null);
        TextView textView = view.findViewById(2131362955);
        Object item = this.menuItems.get(groupPosition);
        if (item instanceof MenuModels) {
            textView.setText(((MenuModels) item).getName());
        } else if (item instanceof RegionalMen) {
            textView.setText(((RegionalMen) item).getMenNameDisplay());
        } else if (item instanceof CategoryLv2Hamburger) {
            textView.setText(((CategoryLv2Hamburger) item).getCategoryName());
        }
        ImageView imageView = view.findViewById(2131362275);
        // INVISIBLE rather than GONE keeps the indicator's space, so labels line up whether or not
        // a group has children.
        if (getChildrenCount(groupPosition) > 0) {
            imageView.setVisibility(View.VISIBLE);
            if (isExpanded) {
                imageView.setImageResource(2131230843); // expanded
            } else {
                imageView.setImageResource(2131230838); // collapsed
            }
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
