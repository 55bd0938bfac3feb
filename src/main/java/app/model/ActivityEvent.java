package app.model;

import com.ralrorel.app.activity.ViewerActivity;

/** A screen the viewer was opened from or left to: the activity class, the edition, the page and the article. */
public final class ActivityEvent {
    // Posted when the viewer is left by its back key (or its offline clip button): the viewer itself.
    public static final ActivityEvent kEventClickDigitalPublic = new ActivityEvent(ViewerActivity.class, null, null, null);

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
