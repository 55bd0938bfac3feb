/* Stand-in for the image loader's task queue under an invented name: a blocking queue that hands out the newest task first (app/util2/CookieUtils.newThreadPool picks it for processing type 2). */
package queue;

import java.util.concurrent.LinkedBlockingDeque;

public final class PriorityTaskQueue<E> extends LinkedBlockingDeque<E> {
    @Override
    public boolean offer(E e) {
        return super.offerFirst(e);
    }
}
