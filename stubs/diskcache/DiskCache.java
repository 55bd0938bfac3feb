/* Stand-in for the image loader's disk cache (invented name); only the look-up that app/async/DispatchRunnable kind 2 calls, a kind that nothing in the app builds. */
package diskcache;

import java.io.File;

public interface DiskCache {
    File get(String key);
}
