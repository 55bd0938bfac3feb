package callback;

/** The viewer's host: shows the title of the page or spread on screen. */
public interface ArticleListener {
    void getTitle(String sectionName, String pageNumber, String pageNumberFooter, String dateLabel);
}
