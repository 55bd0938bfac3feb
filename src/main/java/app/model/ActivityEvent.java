package app.model;

/** A screen the viewer was opened from or left to: the activity class, the edition, the page and the article. */
public final class ActivityEvent {
    public final Class activityClass;
    public final String magazineId;
    public final String pageId;
    public final String articleId;

    public ActivityEvent(Class activityClass, String magazineId, String pageId, String articleId) {
        this.activityClass = activityClass;
        this.magazineId = magazineId;
        this.pageId = pageId;
        this.articleId = articleId;
    }
}
