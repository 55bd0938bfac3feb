/*
 * Runs an action chosen by mode: modes 0 and 1 do nothing, and any other mode stores true under
 * the "MobileDownloadCheck" preference key.
 */
package jp.belralin.dxviewer.views;

import prefs.PrefsStore;

public final class MobileDownloadCheckRunnable implements Runnable {
    public final int mode;

    public MobileDownloadCheckRunnable(int mode) {
        this.mode = mode;
    }

    private void reset() {
    }

    private void release() {
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
            case 1:
                break;
            default:
                PrefsStore.putBoolean("MobileDownloadCheck", true);
                break;
        }
    }
}
