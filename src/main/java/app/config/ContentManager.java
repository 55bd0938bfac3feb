package app.config;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import app.ui.FileUtil;
import prefs.PrefsStore;

// The editions kept on the device: their local directories under <data dir>/dxviewer/<content id>
// (content id = media id + yyyyMMdd), the list of their ids (pref "ContentDownloadList", most
// recently used last) and the unzip tasks of the background download in flight.
public final class ContentManager {
    public static final String KEY_DM_DOWNLOAD_LIST = "ContentDownloadList";
    public static ContentManager instance;

    public Context context;
    public ArrayList contentDownloadList;
    public ContentUnzipTask contentUnzipTask;
    public GroupUnzipTask groupUnzipTask;

    public static synchronized ContentManager getInstance() {
        if (instance == null) {
            instance = new ContentManager();
        }
        return instance;
    }

    public final void init(Context context) {
        this.context = context;
        loadDownloadList();
    }

    // The directory that holds one local edition per content id.
    public final File getDataDir() {
        return new File(FileUtil.getDataDirectory(this.context), "dxviewer");
    }

    public final synchronized void loadDownloadList() {
        this.contentDownloadList = new ArrayList();
        String saved = PrefsStore.getString(KEY_DM_DOWNLOAD_LIST, "");
        if (saved == null || saved.equals("")) {
            return;
        }
        for (String id : saved.split(",")) {
            this.contentDownloadList.add(id);
        }
    }

    public final synchronized void saveDownloadList() {
        StringBuilder sb = new StringBuilder();
        for (Object id : this.contentDownloadList) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append((String) id);
        }
        PrefsStore.putString(KEY_DM_DOWNLOAD_LIST, sb.toString());
    }

    public final synchronized void addToDownloadList(String contentId) {
        if (this.contentDownloadList == null) {
            loadDownloadList();
        }
        if (!this.contentDownloadList.contains(contentId)) {
            this.contentDownloadList.add(contentId);
            saveDownloadList();
        }
    }

    public final synchronized void removeFromDownloadList(String contentId) {
        if (this.contentDownloadList == null) {
            loadDownloadList();
        }
        if (this.contentDownloadList.remove(contentId)) {
            saveDownloadList();
        }
    }

    // Marks an opened edition as the most recently used one.
    public final synchronized void refresh(String contentId) {
        if (this.contentDownloadList == null) {
            loadDownloadList();
        }
        this.contentDownloadList.remove(contentId);
        this.contentDownloadList.add(contentId);
        saveDownloadList();
    }

    // Deletes the local edition of contentId (e.g. one left half unzipped) and drops it from the list.
    public final void removeContent(String contentId) {
        if (contentId == null || contentId.equals("")) {
            return;
        }
        FileUtil.deleteRecursive(new File(getDataDir(), contentId));
        removeFromDownloadList(contentId);
    }
}
