/*
 * Download task that parses its response with a new ArticleXmlHandler and takes result from that
 * handler's getResult.
 */
package app.download;

public final class PageDownloadTask extends DownloadTask {

    public PageDownloadTask(String pageId, String editionId) {
        super(pageId, editionId);

        ArticleXmlHandler handler = new ArticleXmlHandler();
        xmlHandler = handler;
        result = handler.getResult();
    }
}
