/*
 * Caches a row's container, title and body views as its tag.
 */
package app.ui.list;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View holder
 */
public final class SectionRowHolder {
    public LinearLayout container;
    public TextView titleView;
    public TextView bodyView;
}
