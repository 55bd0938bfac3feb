/*
 * Shows grouped rows under section headers in one ListView by flattening the groups into a list of
 * PositionPair entries built in the constructor. Each pair holds a header index and either -1 for
 * the header itself or the child's index inside that header's list, and every adapter callback
 * maps a position through this flat list. Headers bind SectionHeaderData text and cannot be
 * selected. Rows bind SectionRowData and get a ClickAction of kind 0, which relies on rowCache
 * being set by the caller.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorel.app.R;
import com.ralrorel.app.data.SectionHeaderData;
import com.ralrorel.app.data.SectionRowData;

import java.util.ArrayList;
import java.util.List;

public final class SectionAdapter extends BaseAdapter {

    public final Context context;
    public final LayoutInflater inflater;
    public final List headers;
    public final List children;
    public final ArrayList rows;
    /**
     * Not filled here: ClickAction searches it for the clicked page id and hands it on through
     * PlaybackState, so it must be assigned before any row is clicked.
     */
    public ArrayList rowCache;

    public SectionAdapter(Context context, List header, List children) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.headers = header;
        this.children = children;
        // For headers [H0, H1] with children [[a, b], [c]], rows become (0,-1), (0,0), (0,1),
        // (1,-1), (1,0), so getCount returns 5 and position 4 maps to c. children needs one list
        // per header, and an empty list gives a header with no rows.
        ArrayList accumulator = new ArrayList();
        for (int i = 0; i < header.size(); i++) {
            /* Add header */
            PositionPair item = new PositionPair();
            item.startIndex = i; // Position of header
            item.endIndex = -1;  // Header
            accumulator.add(item);

            List array = (List) children.get(i);
            for (int s = 0; s < array.size(); s++) {
                item = new PositionPair();
                item.startIndex = i; // Position of header
                item.endIndex = s; // Row position in parent
                accumulator.add(item);
            }
        }
        rows = accumulator;
    }

    public int getCount() {
        return rows.size();
    }

    public Object getItem(int position) {
        PositionPair pair = (PositionPair) rows.get(position);
        if (-1 == pair.endIndex) {
            // Header
            return headers.get(pair.startIndex);
        } else {
            // Row data
            List array = (List) children.get(pair.startIndex);
            return array.get(pair.endIndex);
        }
    }

    /**
     * Ids are list positions, so they change whenever the data changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // header and row
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        PositionPair pos = (PositionPair) rows.get(position);
        if (-1 == pos.endIndex) {
            // Header
            return 0;
        } else {
            // Row data
            return 1;
        }
    }

    /**
     * Returning false for headers stops them from being clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        PositionPair pos = (PositionPair) rows.get(position);
        if (-1 == pos.endIndex) {
            // Header
            return false;
        } else {
            // Row data
            return super.isEnabled(position);
        }
    }

    public View getView(int position, View recycledView, ViewGroup parent) {

        PositionPair pos = (PositionPair) rows.get(position);

        // With getViewTypeCount at 2, ListView hands back only a recycled view of the same type,
        // so the tag cast in each branch matches.
        if (-1 == pos.endIndex) {

            int parentPos = pos.startIndex;

            if (null == recycledView) {
                // Inflated with a null parent, so the layout's root params are ignored and the
                // list applies its own defaults.
                recycledView = inflater.inflate(R.layout.list_row_section,
                        null);
                SectionHeaderHolder holder = new SectionHeaderHolder();
                holder.titleView = (TextView) recycledView
                        .findViewById(R.id.section_header);
                recycledView.setTag(holder);
            }

            SectionHeaderHolder holder = (SectionHeaderHolder) recycledView
                    .getTag();
            SectionHeaderData data = (SectionHeaderData) this.headers.get(parentPos);
            holder.titleView.setText(data.sectionTxt);

        } else {
            // Row data
            if (null == recycledView) {
                recycledView = inflater.inflate(R.layout.list_row, null);
                SectionRowHolder holder = new SectionRowHolder();

                holder.titleView = (TextView) recycledView.findViewById(
                        R.id.list_row_title);
                holder.bodyView = (TextView) recycledView
                        .findViewById(R.id.list_row_body);
                holder.container = (LinearLayout) recycledView
                        .findViewById(R.id.list_row_container);
                recycledView.setTag(holder);
            }

            SectionRowHolder holder = (SectionRowHolder) recycledView.getTag();
            int groupPosition = pos.startIndex;
            List array = (List) children.get(groupPosition);

            int childPosition = pos.endIndex;
            SectionRowData data = (SectionRowData) array.get(childPosition);
            holder.titleView.setText(data.titleTxt);
            holder.bodyView.setText(data.extractedTxt.toString());
            holder.container.isEnabled();
            // Set click action
            holder.container.setOnClickListener(new ClickAction(0, this, pos));
        }

        return recycledView;
    }

}
