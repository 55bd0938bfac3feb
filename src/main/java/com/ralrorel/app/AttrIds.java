/*
 * Groups attribute resource ids into two int arrays, the form Android's obtainStyledAttributes
 * takes. In a TypedArray obtained with one of these arrays, each value sits at the index its id
 * has in the array. Reordering the entries therefore shifts every index a reader uses.
 */
package com.ralrorel.app;

public abstract class AttrIds {
    public static final int[] styleableAttrs = new int[]{
            R.attr.browse_bottom_row_margin,
            R.attr.browse_display_columns,
            R.attr.browse_footer_row_margin,
            R.attr.browse_icon_size,
            R.attr.browse_item_title_style,
            R.attr.browse_item_subtitle_style,
            R.attr.browse_row_margin,
            R.attr.card_title_button_color_activated,
            R.attr.card_title_button_color_default,
            R.attr.card_title_button_color_pressed,
            R.attr.library_button_style,
            R.attr.search_bar_margin_top,
            R.attr.search_bar_margin,
            R.attr.search_bar_margin_spoken,
            R.attr.search_bar_panel_background,
            R.attr.slide_out_down,
            R.attr.toggle_button_style,
            R.attr.tools_button_style
    };

    public static final int[] extraAttrs = new int[]{
            R.attr.card_title_button_effect
    };
}
