/* Stand-in for the image loader's load task (invented name); only what app/async/DispatchRunnable kind 2 uses, a kind that nothing in the app builds. */
package imageloader;

public abstract class LoadTask implements Runnable {
    public String cacheKey;
}
