package loader;

import app.download.CacheTrimmer;
import app.ui.CallbackDispatcher;
import app.ui.DownloadListener;

/** The viewer's running downloads (page XML, edition zip, cache trim) and the listeners they report to. */
public final class DownloadCoordinator {
    public CacheTrimmer cacheTrimmer;
    public CallbackDispatcher configTask;
    public DownloadListener configListener;
    public CallbackDispatcher zipTask;
    public DownloadListener zipListener;
    public CallbackDispatcher viewerTask;
}
