package app.net;

import java.io.InputStream;

// a fetched file: its body, its length (-1 when unknown) and its Last-Modified time
public final class CacheResponse {
    public InputStream stream;
    public int length;
    public long lastModified;
}
