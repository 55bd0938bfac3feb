package app.config;

import java.io.File;
import java.io.InputStream;

import app.ui.FileUtil;
import prefs.PrefsStore;

// Unpacks a downloaded edition zip (<media id>/<yyyyMMdd>.zip) into the local edition directory
// <data dir>/dxviewer/<content id>. The zip holds the edition's files by their paths under the
// edition's server directory <serverRoot>/<media id>/<yyyyMMdd>/ (the edition XML <yyyyMMdd>.xml,
// the page XMLs, the tile images, articles_xml/...); each is stored under the name the viewer's
// cache gives that URL (PrefsStore.resolvePath), the XML files with the cache's length prefix.
public final class ContentUnzipTask extends PackageDownloadTask {
    public final String serverRoot;

    public ContentUnzipTask(ContentManager manager, String zipPath, String serverRoot, String contentId) {
        super(manager, zipPath, contentId);
        this.serverRoot = serverRoot;
    }

    public final String getEditionUrl() {
        return this.serverRoot + "/" + this.contentId.substring(0, 3) + "/" + this.contentId.substring(3) + "/";
    }

    @Override
    public final void writeEntry(String name, long size, InputStream in) throws Exception {
        File file = new File(FileUtil.getDataDirectory(this.manager.context), PrefsStore.resolvePath(this.contentId, getEditionUrl() + name));
        copyTo(in, file, size, name.endsWith(".xml"));
    }

    @Override
    public final void run() throws Exception {
        if (unzip()) {
            this.manager.addToDownloadList(this.contentId);
            this.result = this.contentId;
        } else {
            this.manager.removeContent(this.contentId);
        }
    }
}
