/* Stand-in for the image loader's engine (invented name); only the configuration and the two executors that app/async/DispatchRunnable kind 2 uses, a kind that nothing in the app builds. */
package imageloader;

import java.util.concurrent.Executor;

public class LoaderEngine {
    public Object config;
    public Executor taskExecutor;
    public Executor cachedTaskExecutor;
}
