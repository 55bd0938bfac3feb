/*
 * Collects a clip registration reply through SAX into a ClipRegisterResponse in mode 0, or a
 * ClipRegisterData in any other mode. For each tracked leaf element, startElement starts a fresh
 * text buffer, characters feeds every text chunk into it, and endElement copies the buffer into
 * the matching field. response_info supplies a token from its attribute instead. startDocument
 * must run first, because the other callbacks cast and dereference result.
 */
package app.download;

import com.ralrorel.app.data.ClipArticle.ClipRegisterData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.model.ClipRegisterResponse;
import app.util.PathBuilder;

public final class ResponseHandler extends ParsedResultHandler {

	/**
	 * Starts non-null, so text that arrives before the first tracked element has a buffer to go
	 * to.
	 */
	public StringBuilder textAcc = new StringBuilder();
	/**
	 * Null until startDocument.
	 */
	public Object result;
    /**
     * Only picks the mode: 0 versus any other value, fixed at construction.
     */
    public final int textAccOffset;

    public ResponseHandler(final int textAccOffset) {
        this.textAccOffset = textAccOffset;
    }

    @Override
	public Object getResult() {
        switch (this.textAccOffset) {
        case 0:
            return (ClipRegisterResponse)this.result;
        default:
            return (ClipRegisterData)this.result;
        }
    }

    @Override
	public void startDocument() {
        switch (this.textAccOffset) {
        case 0:
            this.result = new ClipRegisterResponse();
            break;
        default:
            this.result = new ClipRegisterData();
            break;
        }
    }

    @Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        switch (this.textAccOffset) {
        case 0:
            super.endElement(uri, localName, qName);
            // The buffer holds text since the matching start tag, including text of nested
            // untracked elements, and it is not trimmed; e.g. <status>ok</status> gives "ok".
            if (localName.equalsIgnoreCase("status"))
                ((ClipRegisterResponse)this.result).status = this.textAcc.toString();
            else if (localName.equalsIgnoreCase("code"))
                ((ClipRegisterResponse)this.result).code = this.textAcc.toString();
            else if (localName.equalsIgnoreCase("messages"))
                ((ClipRegisterResponse)this.result).messages = this.textAcc.toString();
            else if (localName.equalsIgnoreCase("group_id"))
                ((ClipRegisterResponse)this.result).groupId = this.textAcc.toString();
            else if (localName.equalsIgnoreCase("mode"))
                ((ClipRegisterResponse)this.result).getClass();
            else if (localName.equalsIgnoreCase("max"))
                try {
                    // Mode 0 parses max, count and remain and then drops them, and it ignores mode
                    // too; a parse failure is caught, so it changes nothing either.
                    Integer.parseInt(this.textAcc.toString());
                    ((ClipRegisterResponse)this.result).getClass();
                }
                catch (Exception ex) {
                    ((ClipRegisterResponse)this.result).getClass();
                }
            else if (localName.equalsIgnoreCase("count"))
                try {
                    Integer.parseInt(this.textAcc.toString());
                    ((ClipRegisterResponse)this.result).getClass();
                }
                catch (Exception e) {
                    ((ClipRegisterResponse)this.result).getClass();
                }
            else if (localName.equalsIgnoreCase("remain"))
                try {
                    Integer.parseInt(this.textAcc.toString());
                    ((ClipRegisterResponse)this.result).getClass();
                }
                catch (Exception e2) {
                    ((ClipRegisterResponse)this.result).getClass();
                }
            break;
        default:
            super.endElement(uri, localName, qName);
            // Every tracked element is stored here. Integer.parseInt does not trim, so "5" gives
            // 5, but " 5 ", empty text or "abc" give -1.
            if (localName.equalsIgnoreCase("status"))
                ((ClipRegisterData)this.result).statusClipRegister = this.textAcc.toString();
            else if (localName.equalsIgnoreCase("code"))
                ((ClipRegisterData)this.result).codeClipRegister = this.textAcc.toString();
            else if (localName.equalsIgnoreCase("messages"))
                ((ClipRegisterData)this.result).messageClipRegister = this.textAcc.toString();
            else if (localName.equalsIgnoreCase("group_id"))
                ((ClipRegisterData)this.result).groupIDClipRegister = this.textAcc.toString();
            else if (localName.equalsIgnoreCase("mode"))
                ((ClipRegisterData)this.result).modeClipRegister = this.textAcc.toString();
            else if (localName.equalsIgnoreCase("max"))
                try {
                    ((ClipRegisterData)this.result).maxClipRegister = Integer.parseInt(this.textAcc.toString());
                }
                catch (Exception ex2) {
                    ((ClipRegisterData)this.result).maxClipRegister = -1;
                }
            else if (localName.equalsIgnoreCase("count"))
                try {
                	((ClipRegisterData)this.result).countClipRegister = Integer.parseInt(this.textAcc.toString());
                }
                catch (Exception e) {
                	((ClipRegisterData)this.result).countClipRegister = -1;
                }
            else if (localName.equalsIgnoreCase("remain"))
                try {
                    ((ClipRegisterData)this.result).remainClipRegister = Integer.parseInt(this.textAcc.toString());
                }
                catch (Exception e2) {
                    ((ClipRegisterData)this.result).remainClipRegister = -1;
                }
            break;
        }
    }

    @Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        switch (this.textAccOffset) {
        case 0:
            super.startElement(uri, localName, qName, attributes);
            // Each tracked start tag throws away earlier text, so a stored value holds only its
            // own element's content.
            if (localName.equalsIgnoreCase("status"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("code"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("messages"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("group_id"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("mode"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("response_info"))
                ((ClipRegisterResponse)this.result).token = attributes.getValue("token");
            else if (localName.equalsIgnoreCase("max"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("count"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("remain"))
                this.textAcc = new StringBuilder();
            break;
        default:
            super.startElement(uri, localName, qName, attributes);
            // Same reset rule as mode 0; the token goes to tokenClipRegister.
            if (localName.equalsIgnoreCase("status"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("code"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("messages"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("group_id"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("mode"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("response_info"))
                ((ClipRegisterData)this.result).tokenClipRegister = attributes.getValue("token");
            else if (localName.equalsIgnoreCase("max"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("count"))
                this.textAcc = new StringBuilder();
            else if (localName.equalsIgnoreCase("remain"))
                this.textAcc = new StringBuilder();
            break;
        }
    }

    @Override
	public void characters(final char[] array, final int n, final int n2) throws SAXException {
        switch (this.textAccOffset) {
        case 0:
            super.characters(array, n, n2);
            // Every chunk is passed with the current buffer to PathBuilder.appendChars, whatever
            // element is open. SAX may split one text node over several calls, so a value is built
            // up across them.
            PathBuilder.appendChars(array, n, n2, this.textAcc);
            break;
        default:
            super.characters(array, n, n2);
            PathBuilder.appendChars(array, n, n2, this.textAcc);
            break;
        }
    }
}
