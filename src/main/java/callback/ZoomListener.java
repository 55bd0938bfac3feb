package callback;

/** The viewer's host: the article list button may be used. */
public interface ZoomListener {
    void enableListBtn();
}
