/*
 * Broadcast receiver that calls g on every h_2 in h_2.k while holding the h_2.j lock, then
 * unregisters itself.
 */
package app.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

public final class ClientResetReceiver extends BroadcastReceiver {
    public static final AtomicReference reference = new AtomicReference<>();
    public final Context context;

    public ClientResetReceiver(Context context) {
        this.context = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        synchronized (h_2.j) {
            for (h_2 current : (Iterable<h_2>) h_2.k.values()) {
                current.g();
            }
        }
        // Unregisters from the context given to the constructor, not the one passed in, so the
        // receiver must have been registered there; it handles only one broadcast.
        this.context.unregisterReceiver(this);
    }
}
