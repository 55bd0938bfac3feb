package listener;

/** The host of a category page, told when the user pulls the page to refresh. */
public interface CategoryRefreshListener {
    void onRefresh();
}
