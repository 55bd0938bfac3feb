/*
 * Unchecked exception for JSON failures that carries either a message, a message with the
 * ParseException behind it, or just a wrapped cause.
 */
package app.json;

import java.text.ParseException;

public final class JsonParseException extends RuntimeException {
    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(String message, ParseException parseException) {
        super(message, parseException);
    }

    public JsonParseException(Exception cause) {
        super(cause);
    }
}
