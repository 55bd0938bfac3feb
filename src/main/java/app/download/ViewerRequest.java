/*
 * Download task for the viewer XML that parses it with a new ViewerXmlHandler and takes result
 * from that handler's viewerData field.
 */
package app.download;

/**
 * Viewer xmlの解析
 */
public final class ViewerRequest extends DownloadTask {
	public ViewerRequest(String editionId, String defaultToken) {
		super(editionId, defaultToken);
		ViewerXmlHandler handler = new ViewerXmlHandler();

		this.xmlHandler = handler;
		this.result = handler.viewerData;
	}
}
