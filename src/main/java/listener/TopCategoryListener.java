package listener;

/** The host of the top category page, told which of its widgets was clicked. */
public interface TopCategoryListener {
    void onClickTopCategory(int widgetId);
}
