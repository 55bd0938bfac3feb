package app.listener;

/** The viewer's host: told about the page shown and whether the menus are shown. */
public interface FunctionListener {
    void noticePageCb(String articleName, String menuId, int currentPageIndex, String articleId, String articlePage,
                      String articlePageId, String articleTitle, String pageRange,
                      String startPageNumber, Boolean isDoublePage);

    void noticeMenuStateCb(String menuState, String fullScreen, boolean displayScaleBtn);
}
