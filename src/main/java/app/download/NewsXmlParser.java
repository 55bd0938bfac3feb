/*
 * Download task that parses its response with a new NewsXmlHandler; the copied result is still
 * null, since the handler only creates it at the head tag.
 */
package app.download;

public final class NewsXmlParser extends DownloadTask {
   public NewsXmlParser(String revision, String url, String query) {
      super(url, query);
      NewsXmlHandler handler = new NewsXmlHandler();
      this.xmlHandler = handler;
      this.result = handler.result;
      this.revision = revision;
   }
}
