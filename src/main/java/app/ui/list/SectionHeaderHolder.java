/*
 * Caches a header row's title view as that row's tag.
 */
package app.ui.list;

import android.widget.TextView;

/**
 * View holder
 */
public final class SectionHeaderHolder {
    public TextView titleView;
}
