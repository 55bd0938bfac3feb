/* Stand-in for the image loader's thread factory under an invented name: threads named prefix + number, at the given priority, as app/util2/CookieUtils.newThreadPool uses it. */
package imageloader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);
    private final int priority;
    private final String prefix;

    public NamedThreadFactory(int priority, String prefix) {
        this.priority = priority;
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, prefix + count.getAndIncrement());
        thread.setPriority(priority);
        return thread;
    }
}
