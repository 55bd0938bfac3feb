package callbacks;

/** The viewer's host: told about the article highlighted on the page. */
public interface HighlightCallbacks {
    void noticeHighlightCb(String articleId, String startPage, int startY, String endPage, String endY, boolean isDelete);
}
