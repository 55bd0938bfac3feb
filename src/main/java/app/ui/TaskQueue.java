package app.ui;

import app.download.PageDownloadTask;

import result.ResultPair;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class TaskQueue {

    public static final TaskQueue instance;
    public final ResultPair queue;

    static {
        instance = new TaskQueue();
    }

    public TaskQueue() {
        queue = new ResultPair(new TaskComparator());
    }

    public final void add(final DownloadTask task, final int priority) {
        if (task == null) {
            return;
        }
        final TaskEntry entry = new TaskEntry(task, priority);
        queue.offer(entry);
        return;
    }

    public final DownloadTask take() throws InterruptedException {
        final ResultPair queue;
        queue = this.queue;
        final ReentrantLock lock;
        lock = (ReentrantLock) queue.lock;
        final Condition available;
        available = (Condition) queue.available;
        lock.lockInterruptibly();
        Object taken;
        try {
            PriorityHeap heap;
            int size;
            try {
                while (true) {
                    heap = (PriorityHeap) queue.heap;
                    size = heap.size;
                    if (size != 0) {
                        break;
                    }
                    available.await();
                }
            } catch (InterruptedException e2) {
                available.signal();
                throw e2;
            }
            // take the root of the heap and move the last element down from the top
            taken = null;
            if (size != 0) {
                size--;
                heap.size = size;
                final Object[] elements = heap.elements;
                taken = elements[0];
                final Object last = elements[size];
                elements[size] = null;
                if (size != 0) {
                    heap.siftDown(0, last);
                }
            }
        } finally {
            lock.unlock();
        }
        return ((TaskEntry) taken).task;
    }

    public final void setPriority(final CallbackDispatcher callback, final int priority) {
        final ResultPair queue;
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
            final Object obj;
            obj = array[i];
            label_43:
            {
                if (obj instanceof TaskEntry) {
                    if (task != ((TaskEntry) obj).task) {
                        break label_43;
                    }
                    return true;
                }
            }
            i++;
        }
        return false;
    }

    public final void remove(final DownloadTask task) {
        final ResultPair queue;
        queue = this.queue;
        final Object[] array;
        array = queue.toArray();
        int i = 0;
        while (i < array.length) {
            final Object obj;
            obj = array[i];
            label_55:
            {
                if (obj instanceof TaskEntry) {
                    if (task != ((TaskEntry) obj).task) {
                        break label_55;
                    }
                    queue.remove(obj);
                }
            }
            ++i;
        }
    }
}
