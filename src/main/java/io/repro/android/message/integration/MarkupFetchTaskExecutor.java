/*
 * Adapts TaskExecutor's queue for markup and recommendation fetches. HIGHEST-priority tasks
 * pre-empt the running task and go to the head; other tasks join the tail. A worker thread is
 * started on demand. The executor can also remove redundant fetches for one message or clear
 * everything. Every method here reads and changes the queue and current task while holding
 * taskQueue's monitor.
 */
package io.repro.android.message.integration;

import io.repro.android.Logger;
import io.repro.android.message.panel.InAppMessage;

import java.util.Iterator;
import java.util.concurrent.Future;

class MarkupFetchTaskExecutor<V> extends TaskExecutor<V> {

    public MarkupFetchTaskExecutor() {}

    @Override
    public Future<V> enqueue(TaskBody<V> body, Priority priority) {
        TaskFuture<V> future = new TaskFuture<V>();
        Task<V> task = new Task<>(body, priority, future);
        synchronized (taskQueue) {
            Logger.logD("MarkupFetchTaskExecutor#enqueueTask: task = " + task);
            // Cancelling the running task and interrupting the worker wakes a MarkupFetchTask that
            // is sleeping before a retry, so the urgent task is served next.
            if (task.priority == Priority.HIGHEST) {
                if (currentTask != null) {
                    currentTask.cancel();
                    workerThread.interrupt();
                    Logger.logD("MarkupFetchTaskExecutor#enqueueTask: cancelled running task = " +
                            currentTask);
                }
                taskQueue.offerFirst(task);
                Logger.logD("MarkupFetchTaskExecutor#enqueueTask: added to head");
            } else {
                taskQueue.offerLast(task);
                Logger.logD("MarkupFetchTaskExecutor#enqueueTask: added to tail");
            }

            // A worker is started only when none exists and the executor reports that it is not
            // running.
            if (workerThread == null && !isRunning()) {
                workerThread = new Thread(new TaskExecutor.WorkerLoop(),
                        "io.repro.android.message.data" +
                                ".MarkupFetchTaskExecutor#enqueueTask");
                workerThread.start();
            }
        }
        return future;
    }

    /**
     * Called after a fetch for message succeeds. The running task is cancelled only if it is a
     * LOWEST-priority fetch of the same message ID, so an urgent fetch is left alone. Every queued
     * MarkupFetchTask for that ID is removed except those matching task.
     */
    public void cancelPending(InAppMessage message, MarkupFetchTask task) {
        synchronized (taskQueue) {
            if (currentTask != null) {
                TaskBody<V> current = currentTask.body;
                if (current instanceof MarkupFetchTask) {
                    MarkupFetchTask markupTask = (MarkupFetchTask) current;
                    if (markupTask.getMessage().getId().equals(message.getId())
                            && currentTask.priority == Priority.LOWEST
                            && !markupTask.matches(task)) {
                        currentTask.cancel();
                    }
                }
            }

            Iterator<Task<V>> it = taskQueue.iterator();
            while (it.hasNext()) {
                Task<V> next = it.next();
                TaskBody<V> nextBody = next.body;
                if (nextBody instanceof MarkupFetchTask) {
                    MarkupFetchTask markupTask = (MarkupFetchTask) nextBody;
                    if (markupTask.getMessage().getId().equals(message.getId())
                            && !markupTask.matches(task)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Unlike a HIGHEST enqueue, this does not interrupt the worker thread.
     */
    public void clearQueue() {
        synchronized (taskQueue) {
            if (currentTask != null) {
                currentTask.cancel();
            }
            taskQueue.clear();
        }
        Logger.logD("MarkupFetchTaskExecutor: Cleared fetching queue.");
    }
}
