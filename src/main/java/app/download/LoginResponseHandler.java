/*
 * Parses a login reply with SAX into an ApiResponse, and mode chooses only where the received
 * token is saved. startDocument creates the response, and a head element creates its ResultPair.
 * The text of status, code and messages goes into the pair's first, second and third slots. A
 * response_info start tag reads its token attribute and saves any non-empty value to preferences;
 * its end tag attaches the TokenResponse as the response target. Apart from the token store and
 * key, both switch branches in every callback are identical, so a change to one must be made in
 * the other too.
 */
package app.download;

import app.util.PathBuilder;

import prefs.PrefsStore;

import result.ResultPair;

import token.TokenResponse;

import com.ralrorel.app.util.PrefUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.model.ApiResponse;

/**
 * XMLを直接ローカルデータにマッピング
 * mode 0 stores the received token under the register key, any other mode under the temp key.
 */
public final class LoginResponseHandler extends ParsedResultHandler {
    /**
     * Built at each response_info start tag and kept until the next one, so a later response_info
     * replaces it.
     */
    public TokenResponse tokenInfo;
    public ApiResponse result;
    /**
     * Reset at every start tag and filled by characters, so at an end tag it holds only the text
     * seen since the most recent start tag; for <code>200</code> it holds "200".
     */
    public StringBuilder textBuffer;
    public final int mode;

    public LoginResponseHandler(int m) {
        this.mode = m;
        switch (mode) {
            case 1:
                textBuffer = new StringBuilder();
                return;
            default:
                textBuffer = new StringBuilder();
                return;
        }
    }

    @Override
    public Object getResult() {
        switch (mode) {
            case 0:
                return result;
            default:
                return result;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    switch (mode) {
        case 0:
            super.characters(ch, start, length);
            PathBuilder.appendChars(ch, start, length, textBuffer);
            return;
        default:
            super.characters(ch, start, length);
            PathBuilder.appendChars(ch, start, length, textBuffer);
            return;
    }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    switch (mode) {
        case 0:
            super.endElement(uri, localName, qName);

            // These writes need result.source, which exists only after a head start tag has been
            // seen; a status tag outside head throws NullPointerException.
            if (localName.equalsIgnoreCase("status")) {
                result.source.first = textBuffer.toString();
            } else if (localName.equalsIgnoreCase("code")) {
                result.source.second = textBuffer.toString();
            } else if (localName.equalsIgnoreCase("messages")) {
                result.source.third = textBuffer.toString();
            }

            if (localName.equalsIgnoreCase("response_info")) {
                result.target = tokenInfo;
            }
            return;
        default:
            super.endElement(uri, localName, qName);

            if (localName.equalsIgnoreCase("status")) {
                result.source.first = textBuffer.toString();
            } else if (localName.equalsIgnoreCase("code")) {
                result.source.second = textBuffer.toString();
            } else if (localName.equalsIgnoreCase("messages")) {
                result.source.third = textBuffer.toString();
            }

            if (localName.equalsIgnoreCase("response_info")) {
                result.target = tokenInfo;
            }
            return;
    }
    }

    @Override
    public void startDocument() {
    switch (mode) {
        case 0:
            // A fresh ApiResponse for each document stops one parse from leaking into the next
            // when the handler is reused.
            result = new ApiResponse();
            return;
        default:
            result = new ApiResponse();
            return;
    }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    switch (mode) {
        case 0:
            super.startElement(uri, localName, qName, attributes);

            if (localName.equalsIgnoreCase("head")) {
                result.source = new ResultPair((short) 0);
            } else if (localName.equalsIgnoreCase("response_info")) {
                tokenInfo = new TokenResponse(5);
                try {
                    tokenInfo.token = attributes.getValue("token");
                    // Null or empty tokens are not saved. Any exception from reading or saving the
                    // token is swallowed, so parsing goes on with whatever token was set.
                    if (tokenInfo.token != null && !tokenInfo.token.equals("")) {
                        // token_temp生成
                        PrefsStore.putString("PREF_KEY_TOKEN_REGISTER_TEMP", tokenInfo.token);
                    }
                } catch (Exception ignored) {
                }
            }
            textBuffer = new StringBuilder();
            return;
        default:
            super.startElement(uri, localName, qName, attributes);

            if (localName.equalsIgnoreCase("head")) {
                result.source = new ResultPair((short) 0);
            } else if (localName.equalsIgnoreCase("response_info")) {
                tokenInfo = new TokenResponse(5);
                try {
                    tokenInfo.token = attributes.getValue("token");
                    if (tokenInfo.token != null && !tokenInfo.token.equals("")) {
                        // TokenTemp
                        PrefUtil.putString("TOKEN_TEMP", tokenInfo.token);
                    }
                } catch (Exception ignored) {
                }
            }
            textBuffer = new StringBuilder();
            return;
    }
    }
}
