package stream;

import java.io.FilterInputStream;
import java.io.InputStream;

// the stream a "dx" tile file is decoded from, over a downloaded or cached file
public final class ChunkedInputStream extends FilterInputStream {
    public final int mode;

    public ChunkedInputStream(InputStream in, int mode) {
        super(in);
        this.mode = mode;
    }
}
