/*
 * RecyclerView adapter for a list of RegionalModels. A parent name of "-1" marks a header row
 * (view type 0), and every other entry is a selectable row (view type 1). onCreateViewHolder
 * builds a RegionalHeaderHolder or RegionalViewHolder by type. onBindViewHolder reads the model
 * back through the holder's adapter reference, shows its display name, indents ordinary rows,
 * shows a check icon for checked ones, and gives the name a ClickDispatcher with its position.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.SelectRegionalActivity;
import com.ralrorel.app.data.RegionalModels;

import java.util.ArrayList;

public final class RegionalAdapter extends RecyclerView.Adapter {

    public final ArrayList regions;
    public final SelectRegionalActivity activity;
    public final RegionalItemListener listener;
    public final int viewType;

    public RegionalAdapter(SelectRegionalActivity activity, ArrayList arrayList, RegionalItemListener listener) {
        this.viewType = 1;
        this.regions = arrayList;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (getItemViewType(i) == 0) {
            RegionalHeaderHolder headerHolder = (RegionalHeaderHolder) holder;
            String title = ((RegionalModels) headerHolder.adapter.regions.get(i)).getmMenNameDisplay();
            headerHolder.titleView.setText(title);
        } else {
            RegionalViewHolder regionalHolder = (RegionalViewHolder) holder;
            RegionalAdapter adapter = regionalHolder.adapter;
            String title = ((RegionalModels) adapter.regions.get(i)).getmMenNameDisplay();
            TextView nameView = regionalHolder.nameView;
            nameView.setText(title);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Entries whose parent name is "-1" or
            // "-2" stay flush left; others are indented 15 dp converted to pixels and truncated to
            // int, for example 30 px at density 2.0.
            ViewGroup.MarginLayoutParams fullWidthParams = new RelativeLayout.LayoutParams(-1, -2);
            ArrayList regions = adapter.regions;
            if (((RegionalModels) regions.get(i)).getmParentMenName().equals("-1") || ((RegionalModels) regions.get(i)).getmParentMenName().equals("-2")) {
                fullWidthParams.setMargins(0, 0, 0, 0);
            } else {
                fullWidthParams.setMargins((int) (adapter.activity.getResources().getDisplayMetrics().density * 15.0f), 0, 0, 0);
            }
            nameView.setLayoutParams(fullWidthParams);
            if (((RegionalModels) regions.get(i)).isCheck()) {
                regionalHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                regionalHolder.checkView.setVisibility(View.INVISIBLE);
            }
            nameView.setOnClickListener(new ClickDispatcher(i, 8, regionalHolder));
        }
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    @Override
    public int getItemViewType(int i) {
        // getmParentMenName must be non-null for every entry, or this throws.
        return ((RegionalModels) regions.get(i)).getmParentMenName().equals("-1") ? 0 : viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout's root params are dropped; the next line sets
        // full width and wrap-content height explicitly.
        View inflate = LayoutInflater.from(activity).inflate(i == 0 ? R.layout.regional_header : R.layout.regional_item, null);
        inflate.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return i == 0 ? new RegionalHeaderHolder(this, inflate) : new RegionalViewHolder(this, inflate);
    }

}
