/*
 * Runs task bodies one at a time on a single background worker thread and passes each result to
 * every future waiting on it. enqueue wraps a body in a Task that has a TaskFuture. It then merges
 * the task with an equal running or queued task, or puts it at the head of the queue (HIGHEST,
 * which interrupts the running task) or at the tail (LOWEST). The worker takes the head of the
 * queue under the taskQueue lock and runs the body outside the lock. It then takes the lock again
 * and hands out the result unless the task was cancelled in the meantime. The taskQueue monitor
 * guards the queue, currentTask and workerThread.
 */
package io.repro.android.message.integration;

import io.repro.android.DebugLog;
import io.repro.android.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class TaskExecutor<V> {

    /**
     * HIGHEST interrupts running work and goes to the front of the queue, and LOWEST is the
     * precaching work that cancelPrecachingTasks removes.
     */
    public enum Priority {
        HIGHEST, LOWEST
    }

    /**
     * A one-shot future: get blocks on the latch until setResult counts it down. cancel is a
     * no-op, so callers can't withdraw a wait.
     */
    public static class TaskFuture<V> implements Future<V> {
        private final CountDownLatch latch = new CountDownLatch(1);
        private final Object lock = new Object();
        /**
         * Written under lock before the latch opens, so a reader that wakes from await always sees
         * the value just set.
         */
        private V result;

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            DebugLog.logError("not supported");
            return false; // not supported
        }

        @Override
        public boolean isCancelled() {
            DebugLog.logError("not supported");
            return false; // not supported
        }

        @Override
        public boolean isDone() {
            // Becomes true only after the first setResult call. A second call overwrites result
            // but the latch stays at zero.
            return latch.getCount() <= 0;
        }

        @Override
        public V get() throws InterruptedException {
            Logger.debug("await before " + this);
            latch.await();
            Logger.debug("await after " + this);
            synchronized (lock) {
                return result;
            }
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
            Logger.debug("await before " + this);
            // If the latch does not open within the timeout, a TimeoutException is thrown even if
            // setResult runs just after the wait ends.
            boolean success = latch.await(timeout, unit);
            Logger.debug("await after " + this);
            synchronized (lock) {
                if (success) {
                    return result;
                } else {
                    throw new TimeoutException();
                }
            }
        }

        public void setResult(V value) {
            Logger.debug("setResult " + this);
            synchronized (lock) {
                result = value;
            }
            // The countdown comes after the write so that no waiter can wake before result is set.
            latch.countDown();
        }
    }

    public interface TaskBody<V> {
        V execute();

        // used to find tasks that can be merged.
        boolean matches(TaskBody another);

        void cancel();

        int hashCode();
    }

    /**
     * A queued unit of work that may carry several futures, one from each enqueue call merged into
     * it. All of them receive the single result of one execution.
     */
    public static class Task<V> {
        protected TaskBody<V> body;
        /**
         * This field has package access and changes when a HIGHEST task is merged in. enqueue and
         * cancelPrecachingTasks read it to place or drop the task.
         */
        Priority priority;
        private LinkedList<TaskFuture<V>> callbacks = new LinkedList<TaskFuture<V>>();
        private boolean cancelled = false;

        public static LinkedList getCallbacks(Task task) {
            return task.callbacks;
        }

        /**
         * After a merge the surviving task takes over the other task's futures and is HIGHEST if
         * either task was. The absorbed task loses its callback list and cannot be merged or
         * finished again.
         */
        public void merge(Task<V> newTask) {
            if (newTask.priority == Priority.HIGHEST) {
                this.priority = Priority.HIGHEST;
            }
            this.callbacks.addAll(newTask.callbacks);
            newTask.callbacks = null;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public boolean isCancelled() {
            return this.cancelled;
        }

        /**
         * Asks the body to stop and marks the task. The worker checks this mark after execute
         * returns and skips delivering that result.
         */
        public boolean cancel() {
            this.body.cancel();
            this.cancelled = true;
            return true;
        }

        public Task(TaskBody<V> body, Priority priority, TaskFuture<V> callback) {
            this.body = body;
            this.priority = priority;
            this.callbacks.add(callback);
        }

        @Override
        public boolean equals(Object o) {
            // Only objects whose class is exactly Task compare by their bodies' matches. Any other
            // object, including a subclass, falls back to identity.
            if (Task.class.equals(o.getClass())) {
                return this.body.matches(((Task) o).body);
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return body.hashCode();
        }

        @Override
        public String toString() {
            return priority + "#" + body + "#" + callbacks;
        }
    }

    /**
     * Only read through isRunning in the shown code, so it stays false and the worker check
     * depends on workerThread alone.
     */
    private boolean running = false;

    protected final LinkedList<Task<V>> taskQueue = new LinkedList<Task<V>>();

    protected Thread workerThread;

    /**
     * The task the worker is executing, or null between tasks. It is cleared by the worker after
     * each run and by cancelPrecachingTasks.
     */
    protected Task<V> currentTask;

    public TaskExecutor() {
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Returns at once. The future completes when the task, or the task it was merged into,
     * finishes without being cancelled. A null priority matches none of the branches, so such a
     * task is neither queued nor run unless it merges with the running task.
     */
    public Future<V> enqueue(TaskBody<V> body, Priority priority) {
        TaskFuture<V> future = new TaskFuture<V>();
        Task<V> task = new Task<V>(body, priority, future);
        synchronized (taskQueue) {
            Logger.debug("enqueueTask: task = " + task);
            if (currentTask != null && currentTask.equals(task)) {
                // merge with the running task.
                currentTask.merge(task);
                Logger.debug("enqueueTask: merged to running task = " + currentTask);
            } else if (task.priority == Priority.HIGHEST) {
                // cancel the running task and put it back to the head when a HIGHEST came.
                if (currentTask != null && !currentTask.isCancelled() && currentTask.cancel()) {
                    // The interrupted task goes back to the head of the queue, and the new task is
                    // then put in front of it. The order becomes new task, interrupted task, then
                    // the rest, and the interrupted task is later rerun from the start.
                    taskQueue.offerFirst(currentTask);
                    Logger.debug("enqueueTask: cancelled running task = " + currentTask);
                }
                // add to head
                if (taskQueue.contains(task)) {
                    int index = taskQueue.indexOf(task);
                    // Takes the equal queued task out and absorbs its futures, so that work moves
                    // to the head instead of running twice.
                    task.merge(taskQueue.remove(index));
                    Logger.debug("enqueueTask: merged another task = " + task);
                }
                taskQueue.offerFirst(task);
                Logger.debug("enqueueTask: added to head");
            } else if (task.priority == Priority.LOWEST) {
                // add to tail
                if (taskQueue.contains(task)) {
                    // An equal task already queued keeps its place and priority and takes over the
                    // new futures, so a LOWEST request never pushes a HIGHEST one back.
                    int index = taskQueue.indexOf(task);
                    Task<V> another = taskQueue.get(index);
                    another.merge(task);
                    Logger.debug("enqueueTask: merged by another task = " + another);
                } else {
                    taskQueue.offerLast(task);
                    Logger.debug("enqueueTask: added to tail");
                }
            }

            // kick worker thread to handle the task.
            if (workerThread == null && !isRunning()) {
                // NOTE: Worker will consume until queue will be empty
                workerThread = new Thread(new WorkerLoop(),
                        "io.repro.android.message.data.TaskExecutor#enqueueTask");
                // workerThread is checked and set under the same lock the worker holds when it
                // clears the field and exits. So a task enqueued just as the queue empties either
                // is polled by the old thread or starts a new one.
                workerThread.start();
            }
        }
        return future;
    }

    /**
     * Cancels precaching tasks.
     */
    public void cancelPrecachingTasks() {
        // Precaching means LOWEST here. HIGHEST tasks, and LOWEST tasks merged into a HIGHEST one,
        // are left alone.
        synchronized (taskQueue) {
            // cancel currently running task if it is precaching task.
            if (currentTask != null && currentTask.priority == Priority.LOWEST) {
                Logger.info("TaskExecutor#cancelPrecachingTasks: Cancelled a running precaching-task. "
                        + currentTask);
                currentTask.cancel();
                // Clearing currentTask makes the worker discard the result of the body it is still
                // running, because of its null check after execute.
                currentTask = null;
            }

            // cancel each precaching task in queue.
            for (Iterator<Task<V>> it = taskQueue.iterator(); it.hasNext(); ) {
                Task<V> task = it.next();
                if (task.priority == Priority.LOWEST) {
                    Logger.info("TaskExecutor#cancelPrecachingTasks: Cancelled a precaching-task. "
                            + task);
                    task.cancel();
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the queue is being scanned.
                    it.remove();
                }
            }
        }
    }

    public class WorkerLoop implements Runnable {

        @Override
        public void run() {
            while (true) {
                TaskBody<V> body;
                synchronized (taskQueue) {
                    // The worker exits when the queue is empty and sets workerThread to null in
                    // the same locked block, so the next enqueue starts a fresh thread.
                    Task<V> t = taskQueue.pollFirst();
                    if (t == null) {
                        workerThread = null;
                        break;
                    }

                    currentTask = t;
                    Logger.debug("execution start: " + currentTask);
                    // A task re-queued after being interrupted comes back with its cancelled flag
                    // set, so the flag is reset before it runs again.
                    currentTask.setCancelled(false);

                    body = t.body;
                }

                // Runs outside the lock so that enqueue and cancelPrecachingTasks can merge into
                // or cancel this task while it executes.
                V result = body.execute();

                synchronized (taskQueue) {
                    if (currentTask == null) {
                        Logger.debug("execution end: the running task is null");
                        continue;
                    }
                    Logger.debug("execution end: " + currentTask);

                    if (currentTask.isCancelled()) {
                        Logger.debug("execution was cancelled: " + currentTask);
                    } else {
                        // This list includes any futures merged in while the body was running.
                        LinkedList<TaskFuture<V>> callbacks = Task.getCallbacks(currentTask);
                        for (TaskFuture<V> callback : callbacks) {
                            callback.setResult(result);
                        }
                    }

                    currentTask = null;
                }

            }
        }
    }
}
