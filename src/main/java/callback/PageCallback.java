package callback;

/** Told by the web page client when a page has finished loading; it holds the screen it updates. */
public final class PageCallback {
    public final Object owner;

    public PageCallback(Object owner) {
        this.owner = owner;
    }
}
