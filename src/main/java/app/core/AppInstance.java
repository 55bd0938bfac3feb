/*
 * Keeps a lazily created singleton through double-checked locking on a volatile field, and posts
 * runnables to a main-looper handler that is built once, under the holder's lock, the first time
 * it is needed.
 */
package app.core;

import android.os.Looper;

import com.ralrorel.app.AppConfig;

public final class AppInstance extends AppConfig {

    public static volatile AppInstance instance;
    public static final MainThreadExecutor mainExecutor = new MainThreadExecutor();

    public final HandlerHolder holder = new HandlerHolder();

    public static AppInstance getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppInstance.class) {
            if (instance == null) {
                instance = new AppInstance();
            }
            return instance;
        }
    }

    public void runOnMainThread(Runnable r) {
        if (this.holder.mainHandler != null) {
            this.holder.mainHandler.post(r);
        } else {
            synchronized(this.holder.lock) {
                if (this.holder.mainHandler == null) {
                    this.holder.mainHandler = HandlerHolder.createHandler(Looper.getMainLooper());
                }
            }

            // By this point the handler exists, whichever thread created it.
            this.holder.mainHandler.post(r);
        }

    }
}
