/*
 * Unchecked exception for JSON failures that carries either a message, a message with the
 * ParseException behind it, or just a wrapped cause.
 */
package app.json;

import java.text.ParseException;

public final class JsonParseException extends RuntimeException {
    public JsonParseException(String str) {
        super(str);
    }

    public JsonParseException(String str, ParseException parseException) {
        super(str, parseException);
    }

    public JsonParseException(Exception exc) {
        super(exc);
    }
}
