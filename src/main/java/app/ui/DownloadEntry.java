/*
 * Record of one download in DownloadHistory, looked up by key. DownloadHistory changes progress
 * under the entry's lock and keeps it between 0 and size; speed starts at 0.
 */
package app.ui;

public final class DownloadEntry
{
    public final String key;
    public final String name;
    public int progress;
    public int size;
    public float speed;
    public final String url;
    public final DownloadHistory history;

    public DownloadEntry(DownloadHistory downloadhistory, String url, String name, int progress, int size, String key)
    {
        history = downloadhistory;
        this.url = url;
        this.progress = progress;
        this.size = size;
        this.key = key;
        speed = 0.0F;
        this.name = name;
    }
}
