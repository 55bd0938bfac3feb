/*
 * Download task for an edition's XML, with the URL built from the ServerRootURL preference. It may
 * record a download-history entry before it runs the base download.
 */
package app.download;

import prefs.PrefsStore;

import app.config.ScreenConfig;

import app.ui.DownloadHistory;

import app.model.EditionSummary;

public final class ServerXmlRequest extends DownloadTask {

    public final String endpoint;

    public ServerXmlRequest(String editionId) {
        super(editionId, null);
        // An editionId of "E1" gives the stored root followed by "E1.xml"; if the preference is
        // unset, the URL is just "E1.xml".
        this.url = PrefsStore.prefs.getString("ServerRootURL", "") +editionId + ".xml";
        this.xmlHandler = new EditionParser(1);
        this.endpoint = editionId;
    }

    @Override
    public synchronized void execute() throws Exception {
        DownloadHistory history = DownloadHistory.load();
        // The entry weight is pages.size() * 18, so 3 pages give 54.
        if (history.getSize() < 0 && result != null) {
            EditionSummary data = (EditionSummary)result;
            history.addEntry(0, endpoint,
                    ScreenConfig.instance.selectedCourseId, data.pages.size() * 18);
        }

        super.execute();
    }
}
