/*
 * Runs one of two jobs from the settings screen, chosen by mode. Both show the overlay, close the
 * other activities, then queue a ZipDownloadTask on TaskQueue with 100 and a TaskCallback pointing
 * back to this runnable. Mode 0 uses the activity's basePath with callback 3. Any other mode uses
 * ViewUtil.defaultText with clearAll set and callback 4.
 */
package jp.belralin.dxviewer.views;

import android.view.View;

import app.config.ScreenConfig;
import app.download.ZipDownloadTask;
import app.sync.TaskCallback;
import app.ui.TaskQueue;
import app.auth.ViewUtil;

public final class SettingActionRunnable implements Runnable {
    public final SettingActivity activity;

    public final int mode;

    public SettingActionRunnable(SettingActivity activity, int mode) {
        super();
        this.mode=mode;
        this.activity=activity;
    }

    @Override
    public void run() {
        SettingActivity activity = this.activity;
        switch(this.mode) {
            case 0: {
                SettingActivity.setOverlayVisibility(activity, View.VISIBLE);
                activity.closeAllActivities();
                ZipDownloadTask downloadTask = new ZipDownloadTask();
                String shared = activity.basePath;
                // With no basePath the activity finishes instead, after the overlay has been shown
                // and the other activities closed.
                if(shared == null || shared.equals("")) {
                    activity.finish();
                    return;
                }

                downloadTask.baseName = activity.basePath;
                downloadTask.revision = ScreenConfig.deviceId;

                TaskCallback callback = new TaskCallback(this, 3);
                downloadTask.addListener(callback);
                TaskQueue.instance.add(downloadTask, 100);
                return;
            }
        }
        SettingActivity.setOverlayVisibility(activity, View.VISIBLE);
        activity.closeAllActivities();

        ZipDownloadTask task = new ZipDownloadTask();

        task.baseName = ViewUtil.defaultText;
        task.clearAll = true;

        TaskCallback onComplete = new TaskCallback(this, 4);
        task.addListener(onComplete);
        TaskQueue.instance.add(task, 100);
    }
}
