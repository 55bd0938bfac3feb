/*
 * A download request for one article or edition XML, parsed with an EditionParser. It takes its
 * display name and URL from the given path: a path with a file name is used as the URL as it is,
 * and the name is the file name without its extension. A path with no slash is treated as a bare
 * name under the server root.
 */
package app.download;

import prefs.PrefsStore;
import app.config.ScreenConfig;

public final class ArticleRequest extends DownloadTask {
    public final String articleName;
    public final String extra;

    public ArticleRequest(String path) {
        super(null, null);
        PrefsStore.putString("", ScreenConfig.instance.selectedCourseId);
        // "dir/page.xml" gives start 4 and name "page", with the URL unchanged. "abc" has no
        // slash, so start is 0 and the file name is empty.
        int start = path.lastIndexOf("/") + 1;
        String fileName;
        if (start > 0) {
            fileName = path.substring(start);
        } else {
            fileName = "";
        }
        if (!fileName.isEmpty() && fileName.lastIndexOf(".") >= 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        // a bare name is resolved against the server root, a path is used as it is
        if (fileName.isEmpty()) {
            this.articleName = path;
            // For "abc", the URL becomes the server root followed by "abc.xml".
            url = PrefsStore.prefs.getString("ServerRootURL", "") + path + ".xml";
        } else {
            this.articleName = fileName;
            url = path;
        }
        baseName = this.articleName;
        xmlHandler = new EditionParser(0);
        extra = "";
    }

    @Override
    public final synchronized void execute() throws Exception {
        // synchronized so the same request object cannot run the parent's execute on two threads
        // at once.
        super.execute();
    }
}
