package app.config;

import java.io.InputStream;

import app.auth.ViewUtil;

// Unpacks a downloaded groups zip (<media id>/groups/<yyyyMMdd>.zip) into the offline cache of
// the news API responses, where the loaders read them by URL (ViewUtil.openCacheFile): the entry
// groups.xml is the answer of groupsUrl (the day's group list), every other entry <group id>.xml
// the answer of groupUrl + <group id>.
public final class GroupUnzipTask extends PackageDownloadTask {
    public final String groupsUrl;
    public final String groupUrl;

    public GroupUnzipTask(ContentManager manager, String zipPath, String groupsUrl, String groupUrl, String contentId) {
        super(manager, zipPath, contentId);
        this.groupsUrl = groupsUrl;
        this.groupUrl = groupUrl;
    }

    @Override
    public final void writeEntry(String name, long size, InputStream in) throws Exception {
        String base = name.substring(name.lastIndexOf('/') + 1);
        if (base.endsWith(".xml")) {
            base = base.substring(0, base.length() - 4);
        }
        String url = base.equals("groups") ? this.groupsUrl : this.groupUrl + base;
        ViewUtil.saveCacheFile(this.manager.context, url, in);
    }

    @Override
    public final void run() throws Exception {
        if (unzip()) {
            this.result = this.contentId;
        }
    }
}
