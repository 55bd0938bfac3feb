/*
 * Lists the viewer's sections, one PageSize per row. Each bind colours the row container according
 * to the item's selected flag, sets the title from its title field, and attaches a ClickDispatcher
 * that carries the row position and this adapter. Click handling therefore happens outside this
 * class.
 */
package app.bookmark.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.belralin.dxviewer.R;

import app.model.PageSize;

import app.ui.list.ClickDispatcher;

import app.compat.ColorUtil;

import app.viewer.ViewerFragment;

/**
 * ビューア用のセクションリスト表示アダプタ
 */
public final class SectionAdapter extends RecyclerView.Adapter
{
    public final ViewerFragment viewer;
    public final Activity activity;
    /**
     * Holds PageSize objects; onBindViewHolder casts each element to that type.
     */
    public final ArrayList items;
    public int selectedIndex = 0;

    public SectionAdapter(ViewerFragment vf,  Activity activity, ArrayList<PageSize> objects)
    {
        this.items = objects;
        this.activity = activity;
        this.viewer = vf;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.bookmark_section_row, parent, false);
        return new SectionViewHolder(view);
    }

    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        SectionViewHolder oh = (SectionViewHolder) holder;

        // フラグに応じた背景色
        PageSize ps = (PageSize) items.get(position);
        // Selected items get the bg1 highlight colour and all others the plain side-menu
        // background, so the row must be rebound after the flag changes.
        if(ps.selected) {
            oh.container.setBackgroundColor( ColorUtil.getColor(activity, R.color.viewer_sidemenu_bg1) );
        } else {
            oh.container.setBackgroundColor( ColorUtil.getColor(activity, R.color.viewer_sidemenu_bg) );
        }

        oh.titleView.setText(((PageSize) items.get(position)).title);
        oh.rowView.setOnClickListener( new ClickDispatcher(position, 11, this) );
    }
}
