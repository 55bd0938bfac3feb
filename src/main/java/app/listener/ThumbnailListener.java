package app.listener;

// a page thumbnail was loaded, and the thumbnail panel was shown or hidden
public interface ThumbnailListener {
    void callback(String magazineId, String pageId, int index, String path);

    void showThumbnailView(boolean show);
}
