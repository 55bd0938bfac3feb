/*
 * Moves each received broadcast off onReceive onto the given handler's thread, where the callback
 * gets the same intent.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/** Broadcast receiver that passes each broadcast to its callback on the given handler. */
public final class NetworkStateReceiver extends BroadcastReceiver {
    public final Object owner;
    public final Handler handler;
    public final ReceiverCallback callback;

    public NetworkStateReceiver(Object owner, Handler handler, ReceiverCallback callback) {
        this.owner = owner;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Posting returns at once, so onReceive ends before the callback runs; the final intent
        // parameter is what the runnable captures.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReceived(intent);
            }
        });
    }
}
