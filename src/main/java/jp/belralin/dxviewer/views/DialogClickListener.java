/*
 * Dialog button handler whose behaviour depends on which constructor built it. The first
 * constructor stores a single page view as target with action 0, and a click passes a null event
 * to the ViewerView that owns that page. The second constructor stores a settings listener with
 * action 1, and a click sets result code 2 on that listener's activity and closes it.
 */
package jp.belralin.dxviewer.views;

import android.content.DialogInterface;

import app.config.ScreenConfig;
import model.ViewerEvent;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final Object target;

    public DialogClickListener(SinglePageView page, ViewerEvent event) {
        this.action = 0;
        this.target = page;
    }

    public DialogClickListener(SettingClickListener target) {
        this.action = 1;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case 0: {
                ((ViewerView) ((SinglePageView) target).owner).handleEvent(null);
                break;
            }
            default: {
                ScreenConfig config = ScreenConfig.instance;
                config.getClass();
                // target holds whatever the constructor stored, so this cast matches only the
                // constructor that sets action 1.
                SettingClickListener listener = (SettingClickListener) target;
                // Result code 2 with null data is what the caller's onActivityResult receives once
                // finish closes the activity.
                listener.activity.setResult(2, null);
                listener.activity.finish();
                break;
            }
        }
    }
}
