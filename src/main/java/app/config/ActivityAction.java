package app.config;

import jp.belralin.dxviewer.MainDxActivity;

/**
 * One step of the start-up screen, chosen by kind: 0 (go on after the mobile-network check) and 2
 * (the same step, posted) check the content and close the screen; the others (the check's "back"
 * button and the error dialogs' OK) close it.
 */
public final class ActivityAction implements Runnable {
    public final MainDxActivity activity;
    public final int kind;

    public ActivityAction(MainDxActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
            case 2:
                MainDxActivity.checkContentOrExit(this.activity);
                return;
            default:
                this.activity.finish();
        }
    }
}
