/*
 * Works out a folder size label as a CallbackDispatcher job and stores it in result. The value
 * from FileUtil.getFolderSize is divided by 1048576, raised to at least 0.1 and printed with one
 * decimal plus MB, so 3145728 gives "3.0MB".
 */
package jp.belralin.dxviewer.views;

import app.ui.CallbackDispatcher;
import app.ui.FileUtil;

public final class FileSizeTask extends CallbackDispatcher {
    public final SettingActivity activity;

    public final String filePath;

    public FileSizeTask(SettingActivity activity, String filePath) {
        super();
        this.activity=activity;
        this.filePath=filePath;
    }

    @Override
    public void run() {
        String path = this.filePath;
        // A null or empty path skips the size lookup and yields the fixed label "00MB".
        if(path != null && !path.equals("")) {
            SettingActivity activity = this.activity;
            activity.getClass();
            float size = ((float)FileUtil.getFolderSize(path)) / 1048576f;
            // Because of this floor, an empty folder reports "0.1MB" rather than "0.0MB".
            if(size < 0.1f) {
                size = 0.1f;
            }

            this.result = String.format("%.01f", size) + "MB";
            return;
        }

        this.result = "00MB";
    }
}
