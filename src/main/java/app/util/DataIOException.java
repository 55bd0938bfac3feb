package app.util;

import java.io.IOException;

/**
 * Signals that an I/O exception of some sort has occurred.
 */
public final class DataIOException extends IOException {

    /**
    * Constructs an exception with the given detail message.
    */
    public DataIOException(String msg) {
        super(msg);
    }

}
