/*
 * Keeps a process-wide priority queue of download tasks. add wraps each task with its priority in
 * a TaskEntry, TaskComparator orders the entries, and take blocks until one is available.
 * setPriority, contains and remove scan a toArray snapshot and match tasks by reference, so
 * entries taken or added during a scan are not seen by it.
 */
package app.ui;

import app.download.PageDownloadTask;

import java.util.concurrent.PriorityBlockingQueue;


public final class TaskQueue {

    public static final TaskQueue instance;
    public final PriorityBlockingQueue queue;

    static {
        instance = new TaskQueue();
    }

    public TaskQueue() {
        // 11 is only the initial capacity; the queue grows as entries are added.
        queue = new PriorityBlockingQueue(11, new TaskComparator());
    }

    /**
     * Null tasks are ignored; the same task can be queued more than once.
     */
    public final void add(final DownloadTask task, final int priority) {
        if (task == null) {
            return;
        }
        final TaskEntry entry = new TaskEntry(task, priority);
        queue.offer(entry);
        return;
    }

    /**
     * Blocks the calling thread until an entry exists, and throws InterruptedException if
     * interrupted while waiting.
     */
    public final DownloadTask take() throws InterruptedException {
        return ((TaskEntry) this.queue.take()).task;
    }

    /**
     * Changes priority by removing the first matching entry, updating it and offering it again,
     * because editing an entry in place would not reorder the heap. If another thread has already
     * taken the entry, remove fails and nothing is re-added.
     */
    public final void setPriority(final CallbackDispatcher callback, final int priority) {
        final PriorityBlockingQueue queue;
        queue = this.queue;
        final Object[] array;
        array = queue.toArray();
        int i = 0;
        while (i < array.length) {
            final Object takenTask;
            takenTask = array[i];
            label_51:
            {
                if (takenTask instanceof TaskEntry) {
                    if (callback != ((TaskEntry) takenTask).task) {
                        break label_51;
                    }
                    if (queue.remove(takenTask)) {
                        ((TaskEntry) array[i]).priority = priority;
                        queue.offer((TaskEntry) array[i]);
                    }
                    return;
                }
            }
            i++;
        }
        return;
    }

    public final boolean contains(final PageDownloadTask task) {
        final Object[] array;
        array = queue.toArray();
        int i = 0;
        while (i < array.length) {
            final Object entry;
            entry = array[i];
            label_43:
            {
                if (entry instanceof TaskEntry) {
                    if (task != ((TaskEntry) entry).task) {
                        break label_43;
                    }
                    return true;
                }
            }
            i++;
        }
        return false;
    }

    /**
     * Removes every entry holding this task, whereas setPriority stops at the first match.
     */
    public final void remove(final DownloadTask task) {
        final PriorityBlockingQueue queue;
        queue = this.queue;
        final Object[] array;
        array = queue.toArray();
        int i = 0;
        while (i < array.length) {
            final Object entry;
            entry = array[i];
            label_55:
            {
                if (entry instanceof TaskEntry) {
                    if (task != ((TaskEntry) entry).task) {
                        break label_55;
                    }
                    queue.remove(entry);
                }
            }
            ++i;
        }
    }
}
