/*
 * Shows page rows, taking section titles from PageSummary items held by ArrayAdapter and check
 * state from a parallel PageData list matched by index. Each row's checkbox reports changes
 * through a CheckChangeListener of kind 4, which updates the PageData and sends the checked count
 * to checkedListener. Cached pages are shown checked, locked and highlighted.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralrorel.app.R;
import com.ralrorel.app.data.models.PageData;

import app.compat.ColorUtil;

import listener.CheckedCountListener;

import app.model.PageSummary;

import java.util.ArrayList;

public final class PageListAdapter extends ArrayAdapter {
    public final Context context;
    public final ArrayList pages;
    public final CheckedCountListener checkedListener;

    public PageListAdapter(Context context, ArrayList<PageSummary> data,
                           ArrayList<PageData> organizedData, CheckedCountListener checkedListener) {
        super(context, 0, data);
        this.context = context;
        this.pages = organizedData;
        this.checkedListener = checkedListener;
    }

    @Override
    public View getView(int pos, View recycledView, ViewGroup parent) {

        PageSummary pageSummary = (PageSummary) getItem(pos);
        Context context = this.context;
        BookPageViewHolder holder;
        if (null == recycledView) {
            recycledView = LayoutInflater.from(context).inflate(
                    R.layout.pageview, parent, false);
            holder = new BookPageViewHolder(recycledView);
            recycledView.setTag(holder);
        } else {
            holder = (BookPageViewHolder) recycledView.getTag();
        }
        // Initialize values
        ArrayList pages = this.pages;
        PageData pageData;
        // An empty pages list leaves the row's content as inflated or recycled. A non-empty one
        // must be at least as long as the summary list, or get(pos) throws.
        if (pages.size() > 0) {
            pageData = (PageData) pages.get(pos);
        } else {
            pageData = null;
        }
        if (pageData != null) {
            // The listener goes on before the check state is set, so the resulting callback
            // targets this row's PageData.
            holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(4, this, pageData));
            holder.checkBox.setChecked(pageData.isChecked);
            holder.titleView.setText(pageSummary.section);

            // Forcing a cached page's box on fires the kind 4 listener, so its PageData is also
            // marked checked and counted.
            if (pageData.isCached) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setEnabled(false);
                recycledView.setBackgroundColor(ColorUtil.getColor(context, R.color.consolidate_active));
            } else {
                // -1 is the ARGB int 0xFFFFFFFF, opaque white.
                recycledView.setBackgroundColor(-1);
                holder.checkBox.setEnabled(true);
            }
        }
        return recycledView;
    }

}
