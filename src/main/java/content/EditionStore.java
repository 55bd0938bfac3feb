package content;

import java.util.ArrayList;

import com.ralrorel.app.AppConfig;

import app.db.CompatUtil;
import app.model.PageSize;
import app.ui.FileUtil;
import prefs.PrefsStore;

// The files of a downloaded edition by their server URLs (the cache keeps each under the name
// PrefsStore.resolvePath gives it).
public final class EditionStore {
    public static final EditionStore instance = new EditionStore();

    public static EditionStore getInstance() {
        return instance;
    }

    // The edition's server directory: <shimen base>/<media id>/<yyyyMMdd>/
    public final String getEditionDir(String mediaId, String date) {
        return AppConfig.shimenAppBaseUrl + "/" + mediaId + "/" + date + "/";
    }

    // Deletes the cached file of url kept under key.
    public final void remove(String key, String url, CompatUtil unused) {
        String path = PrefsStore.resolvePath(key, url);
        if (FileUtil.existsPath(path)) {
            FileUtil.deleteFile(path);
        }
    }

    // The URLs of a page's files that the edition XML names: its page XML.
    public final ArrayList<String> getArticleIds(String mediaId, String date, PageSize page, boolean unused) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(getEditionDir(mediaId, date) + page.xmlLocation);
        return urls;
    }
}
