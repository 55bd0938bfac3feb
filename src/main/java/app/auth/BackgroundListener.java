/*
 * On a change of background state, walks every h_2 in h_2.k under the h_2.j lock and, for each
 * whose e flag is set, visits every ClientHolder in its i list.
 */
package app.auth;

import com.google.android.gms.common.api.internal.BackgroundDetector;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class BackgroundListener implements BackgroundDetector.BackgroundStateChangeListener {
    public static final AtomicReference reference = new AtomicReference<>();

    @Override
    public final void onBackgroundStateChanged(boolean background) {
        synchronized (h_2.j) {
            // Looping over a copy of the values lets calls made inside the loop change h_2.k
            // without breaking the iteration.
            for (Object entry : new ArrayList<>(h_2.k.values())) {
                h_2 current = (h_2) entry;
                if (current.e.get()) {
                    for (ClientHolder holder : (CopyOnWriteArrayList<ClientHolder>) current.i) {
                        h_2 target = holder.instance;
                        // Only a return to the foreground acts, calling c on the h2.c_2 from the
                        // holder instance's h; a move to the background does nothing.
                        if (!background) {
                            ((h2.c_2) target.h.get()).c();
                            continue;
                        }
                        target.getClass();
                    }
                }
            }
        }
    }
}
