package callback;

// Told by the viewer when an article is long-tapped.
public interface LongTapCallbacks {
    void noticeLongTapArticleCb(String articleId, String pageNumber, String message);
}
