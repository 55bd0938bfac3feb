package runner;

import app.sync.TaskCallback;

import jp.belralin.dxviewer.views.SettingActivity;
import jp.belralin.dxviewer.views.SettingClickListener;

// On the UI thread after a settings task ended: hides the settings screen's progress overlay.
public final class DataRunnable implements Runnable {
    public final TaskCallback callback;
    public final Object data;
    public final int kind;
    public final boolean flag;

    public DataRunnable(TaskCallback callback, Object data, int kind, boolean flag) {
        this.callback = callback;
        this.data = data;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        SettingActivity.setOverlayVisibility(((SettingClickListener) this.callback.target).activity, 4);
    }
}
