package app.io;

import java.io.FilterInputStream;
import java.io.InputStream;

// the stream handed to the SAX parser, over a downloaded or cached file
public final class WrappedInputStream extends FilterInputStream {
    public final int mode;

    public WrappedInputStream(InputStream in, int mode) {
        super(in);
        this.mode = mode;
    }
}
