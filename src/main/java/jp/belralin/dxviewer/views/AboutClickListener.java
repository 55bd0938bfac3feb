/*
 * Handles clicks on the about screen. Mode 0 calls fullScroll on the activity's scroll view and
 * keeps the screen open. Any other mode finishes the activity.
 */
package jp.belralin.dxviewer.views;

import android.view.View;
import android.widget.ScrollView;

public final class AboutClickListener implements View.OnClickListener {
    public final AboutAppActivity activity;

    public final int mode;

    public AboutClickListener(AboutAppActivity activity, int mode) {
        super();
        this.mode=mode;
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        AboutAppActivity activity = this.activity;
        switch(this.mode) {
            case 0: {
                ((ScrollView)activity.findViewById(0x7F0A0363)).fullScroll(0x21);
                return;
            }
        }

        // Exit activity.
        activity.finish();
    }
}
