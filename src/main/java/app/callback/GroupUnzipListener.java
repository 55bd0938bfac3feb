package app.callback;

import android.content.SharedPreferences;

import com.ralrorel.app.service.DownloadWorker;

import app.sync.DownloadHandler;
import app.ui.DownloadListener;

// Told the end of an unzip of the background download: code 21 the edition zip (the edition is
// announced, then the groups zip is fetched: message 4), code 23 the groups zip (the queue moves
// on to its next edition). A failed unzip ends the current download.
public final class GroupUnzipListener implements DownloadListener {
    public final DownloadHandler handler;
    public final int code;

    public GroupUnzipListener(DownloadHandler handler, int code) {
        this.handler = handler;
        this.code = code;
    }

    @Override
    public final void onHavingData(Object data) {
        if (data == null) {
            DownloadWorker.finishCurrentDownload();
            return;
        }
        if (this.code == 21) {
            DownloadWorker.showDownloadedNotification(this.handler.worker, DownloadWorker.appContext);
            SharedPreferences.Editor editor = DownloadWorker.appContext.getSharedPreferences("BACKGROUND_DOWNLOAD", 0).edit();
            editor.remove("CONTENT_ID");
            editor.commit();
            this.handler.sendEmptyMessage(4);
        } else {
            DownloadWorker.finishCurrentDownload();
        }
    }

    @Override
    public final void onException(Exception exception) {
        DownloadWorker.finishCurrentDownload();
    }
}
