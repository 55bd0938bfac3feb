/*
 * Click handler for the help library screen: action 0 calls fullScroll on the activity's scroll
 * view, and any other action finishes the activity.
 */
package jp.belralin.dxviewer.views;

import android.view.View;
import android.widget.ScrollView;

public final class LibraryClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; HelpLibraryActivity passes 0 for one view and 1 for the other.
     */
    public final int action;
    public final HelpLibraryActivity activity;

    public LibraryClickListener(HelpLibraryActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                ((ScrollView) activity.findViewById(2131362659)).fullScroll(33);
                break;
            }
            default: {
                activity.finish();
                break;
            }
        }
    }
}
