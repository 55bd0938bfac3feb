package api;

import app.download.NewsApiRequest;
import app.model.PageSize;
import app.sync.ViewerCallback;
import app.ui.TaskQueue;
import prefs.PrefsStore;

/**
 * Queues the background download's page request: the page XML of an edition under the server
 * root, whose reply ViewerCallback kind 0 hands to the owner (DownloadWorker).
 */
public final class ApiClient {
    public static final ApiClient instance = new ApiClient();

    public static ApiClient getInstance() {
        return instance;
    }

    public void requestPage(String date, PageSize page, Object owner) {
        NewsApiRequest request = new NewsApiRequest(date, PrefsStore.prefs.getString("ServerRootURL", "") + page.xmlLocation);
        ViewerCallback callback = new ViewerCallback(owner, 0);
        callback.request = request;
        request.addListener(callback);
        TaskQueue.instance.add(request, 90);
    }
}
