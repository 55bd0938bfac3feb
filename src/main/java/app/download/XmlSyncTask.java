/*
 * Base task for downloading an edition XML file. The URL is the ServerRootURL preference plus the
 * name plus ".xml", and EditionParser in mode 0 turns the reply into an ArticleListResult. execute
 * may record a download history entry before passing control to DownloadTask.execute. Subclasses
 * filter pages first and then call it.
 */
package app.download;

import app.config.ScreenConfig;
import app.model.ArticleListResult;
import prefs.PrefsStore;
import app.ui.DownloadHistory;

public class XmlSyncTask extends DownloadTask
{
    public final String name;
    public boolean skipSave;
    
    public XmlSyncTask(final String name) {
        super(name, null);
        this.skipSave = false;
        // A missing preference yields "", so the URL becomes just name + ".xml"; with root R and
        // name N, it is R + N + ".xml".
        this.url = PrefsStore.prefs.getString("ServerRootURL", "") + name + ".xml";
        this.xmlHandler = new EditionParser(0);
        this.name = name;
    }
    
    @Override
    public synchronized void execute() throws Exception {
        final DownloadHistory history = DownloadHistory.load();
        // An entry is added only when history.getSize() is negative, a result was parsed and
        // skipSave is off.
        if (history.getSize() < 0 && this.result != null && !this.skipSave) {
            final ArticleListResult articles = (ArticleListResult)this.result;
            final String editionName = articles.name;
            // Eighteen units per page, e.g. 10 pages give 180.
            final int n = articles.pages.size() * 18;
            final ScreenConfig screenConfig = ScreenConfig.instance;
            screenConfig.getClass();
            history.addNamedEntry(name, 0, editionName, screenConfig.selectedCourseId, n);
        }
        super.execute();
    }

    public XmlSyncTask(final String name, final int n) {
        super(name, null);
        this.skipSave = false;
        this.url = PrefsStore.prefs.getString("ServerRootURL", "") + name + ".xml";
        this.xmlHandler = new EditionParser(0);
        this.name = name;
        // Only the choice of this overload matters: it turns saving off, and the int value is
        // ignored.
        this.skipSave = true;
    }
}
