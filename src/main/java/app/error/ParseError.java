/*
 * An answer or a URL that could not be read, or an NG answer reported with the server's message.
 */
package app.error;

import api.LoadError;

public class ParseError extends LoadError {

    public ParseError(ErrorCode code) {
        super(code.name());
    }

    public ParseError(String message) {
        super(message);
    }
}
