package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The pool's two workers run a task queued again while it runs (a page released before its data came) one
 * run after the other, not both at once on the task's one parser and result. */
public class WorkerPoolTest {

    @Test
    public void aTaskQueuedWhileItRunsWaitsForThatRunsEnd() throws Exception {
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        CountDownLatch ended = new CountDownLatch(2);
        DownloadTask task = new DownloadTask() {
            @Override
            public void run() throws Exception {
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                Thread.sleep(300);
                running.decrementAndGet();
            }

            @Override
            public void execute() {
                ended.countDown();
            }

            @Override
            public void onException(Exception exception) {
            }
        };
        WorkerPool.instance.start();
        TaskQueue.instance.add(task, 100);
        TaskQueue.instance.add(task, 100);
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertEquals(1, most.get());
    }
}
