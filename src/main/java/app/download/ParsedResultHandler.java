package app.download;

import org.xml.sax.helpers.DefaultHandler;

/** SAX handler that produces a parsed download result (article positions, etc.). */
public abstract class ParsedResultHandler extends DefaultHandler {
	public abstract Object getResult();
}
