/* Stand-in for the image loader's configuration (invented name); only the fields that app/async/DispatchRunnable kind 2 reads, a kind that nothing in the app builds. */
package imageloader;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

public class ImageLoaderConfig {
    public DiskCache diskCache;
    public boolean hasCustomExecutor;
    public boolean hasCustomCachedExecutor;
    public int keepAliveSeconds;
    public int maxPoolThreadCount;
    public int minPoolThreadCount;
}
