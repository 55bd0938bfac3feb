/* Stand-in for the image loader's copy listener under an invented name: the loading task that says whether it was cancelled or interrupted, as app/util2/CookieUtils.copyStream and image/disk/BitmapDiskCache.putStream take it. */
package imageloader;

public interface CacheMetadata {
    boolean isCancelled();

    boolean isInterrupted();
}
