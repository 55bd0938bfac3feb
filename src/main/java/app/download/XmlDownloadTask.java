package app.download;

/** Downloads one article's XML (articles_xml/<number>.xml) through DownloadTask's cache and parses it like a page's. */
public final class XmlDownloadTask extends DownloadTask {

    public XmlDownloadTask(String revision, String url) {
        super(revision, url);

        ArticleXmlHandler handler = new ArticleXmlHandler();
        xmlHandler = handler;
    }
}
