/*
 * Builds a list row by inflating one of two row layouts directly into this LinearLayout and
 * caching its child views in public fields for callers to fill in.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.belralin.dxviewer.R;

public final class ItemLayoutView extends LinearLayout {
    public final ImageView badgeView;
    public final LinearLayout container;
    public final View divider;
    public final ImageView iconView;
    public final TextView subtitleText;
    public final TextView titleText;

    public ItemLayoutView(Context context, Boolean noImage) {
        super(context);
        // With this as root and attachToRoot true, the returned view is this layout itself, so the
        // lookups below search the inflated children; noImage is unboxed here and must not be
        // null.
        View root = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(noImage.booleanValue() ? R.layout.row_item_noimage_view : R.layout.row_item_view, this, true);
        this.iconView = (ImageView) root.findViewById(R.id.row_item_noimage_img);
        this.badgeView = (ImageView) root.findViewById(R.id.row_item_noimage_check);
        this.titleText = (TextView) root.findViewById(R.id.row_item_noimage_title);
        this.subtitleText = (TextView) root.findViewById(R.id.row_item_noimage_content);
        this.container = (LinearLayout) root.findViewById(R.id.row_item_panel);
        this.divider = root.findViewById(R.id.row_item_divide_bar);
    }
}
