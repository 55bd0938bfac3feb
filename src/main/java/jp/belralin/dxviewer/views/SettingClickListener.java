/*
 * Dispatches the settings screen's buttons by mode: 0 closes the screen, 1 and 2 show progress and
 * queue a FileSizeTask, 3 opens AboutAppActivity and 4 asks to confirm logout. Other modes do
 * nothing. The size tasks report back to this listener through TaskCallback tags 5 and 6.
 */
package jp.belralin.dxviewer.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.config.ScreenConfig;
import app.ui.DismissOnClickListener;
import app.task.ProgressRunnable;
import app.sync.TaskCallback;
import app.ui.TaskQueue;
import app.auth.ViewUtil;

public final class SettingClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public final int mode;

    public SettingClickListener(SettingActivity activity, int mode) {
        super();
        this.mode=mode;
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        SettingActivity activity = this.activity;
        switch(this.mode) {
            case 0: {
                // When the screen was opened invisibly, result 4 is set on the activity and on its
                // parent, if any, before finishing.
                if(activity.invisibleOpen) {
                    activity.setResult(4);
                    if(activity.getParent() != null) {
                        activity.getParent().setResult(4);
                    }

                    activity.finish();
                    return;
                }

                activity.finish();
                return;
            }
            case 1: {
                activity.runOnUiThread(new ProgressRunnable(this, 24));
                // Mode 1 measures basePath and mode 2 measures ViewUtil.defaultText; a null or
                // empty path makes FileSizeTask report "00MB" without a size lookup.
                FileSizeTask sizeTask = new FileSizeTask(activity, activity.basePath);
                TaskCallback callback = new TaskCallback(this, 5);
                sizeTask.addListener(callback);
                TaskQueue.instance.add(sizeTask, 100);
                return;
            }
            case 2: {
                activity.runOnUiThread(new ProgressRunnable(this, 26));
                FileSizeTask defaultSizeTask = new FileSizeTask(activity, ViewUtil.defaultText);
                TaskCallback callback = new TaskCallback(this, 6);
                defaultSizeTask.addListener(callback);
                TaskQueue.instance.add(defaultSizeTask, 100);
                return;
            }
            case 3: {
                Intent intent = new Intent();
                intent.setClass(activity, AboutAppActivity.class);
                ScreenConfig.instance.getClass();
                activity.startActivity(intent);
                return;
            }
            case 4: {
                // The dialog cannot be cancelled with back. OK passes this listener to
                // DialogClickListener, while the negative button only dismisses.
                new AlertDialog.Builder(activity).setMessage("logout").setCancelable(false).setPositiveButton("OK", new DialogClickListener(this)).setNegativeButton("logout", new DismissOnClickListener()).show();
            }
        }
    }
}
