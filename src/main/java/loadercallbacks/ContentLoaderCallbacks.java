package loadercallbacks;

import app.ui.ContentLoader;

/** Gets the data that a content loader delivers. */
public interface ContentLoaderCallbacks {
    void onLoadFinished(ContentLoader loader, Object data);
}
