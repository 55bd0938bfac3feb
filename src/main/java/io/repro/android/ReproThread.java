/*
 * Single background thread, created and started when the class loads. It runs posted Runnables one
 * at a time in posting order, and delayed ones once their delay has passed.
 */
package io.repro.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 単一の HandlerThread インスタンスであり、このインスタンスに Runnable を投げると、
 * このクラスはそれを順番に処理します。
 */
public final class ReproThread extends HandlerThread {
    private static ReproThread INSTANCE = new ReproThread();

    private ReproThread() {
        super("io.repro.android.ReproThread");
        this.start();
    }

    public static ReproThread getInstance() {
        return INSTANCE;
    }

    /**
     * getLooper waits until the started thread has its looper and returns null only if the thread
     * is not alive. A new Handler per call still feeds the one queue.
     */
    public void post(Runnable runnable) {
        Looper threadLooper = this.getLooper();
        if (threadLooper == null) {
            DebugLog.logError("ReproThread is not yet started or is not alive.");
        } else {
            (new Handler(threadLooper)).post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        Looper threadLooper = this.getLooper();
        if (threadLooper == null) {
            DebugLog.logError("ReproThread is not yet started or is not alive.");
        } else {
            (new Handler(threadLooper)).postDelayed(runnable, delayMillis);
        }
    }
}
