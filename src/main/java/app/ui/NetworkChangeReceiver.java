/*
 * Follows connectivity broadcasts in two flags, wifiConnected and paused, and tells each
 * registered ConnectivityListener about changes. A Wi-Fi connection sets wifiConnected and calls
 * runCompletion. Any other connected type sets paused and calls resetFlag. A later state that is
 * not connected calls notifyChange if paused, otherwise markActive if Wi-Fi was connected.
 * Listener walks run under the receiver's lock.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import app.download.ConnectivityListener;

import java.util.ArrayList;

public final class NetworkChangeReceiver extends BroadcastReceiver {
  public final ArrayList listeners =
                  new ArrayList();

    public NetworkChangeReceiver() {
        this.wifiConnected = false;
        this.paused = false;
    }

    /**
     * Set by a non-Wi-Fi connection and cleared when a later broadcast reports a state that is not
     * connected.
     */
    public boolean paused;
    public boolean wifiConnected;

    public final synchronized void pause() {
        this.paused = true;
        for (int i = 0; i < this.listeners.size(); i++) {
            final ConnectivityListener listener = (ConnectivityListener) this.listeners.get(i);
            listener.resetFlag();
        }
    }

    public final synchronized void resume() {
        this.paused = false;
        for (int i = 0; i < this.listeners.size(); i++) {
            final ConnectivityListener listener = (ConnectivityListener) this.listeners.get(i);
            listener.notifyChange();
        }
    }

    public final synchronized void notifyDisconnected() {
        for (int i = 0; i < this.listeners.size(); i++) {
            final ConnectivityListener listener =
                            (ConnectivityListener) this.listeners.get(i);
            listener.runPending();
        }
    }

    public final synchronized void notifyMobileStopped() {
        this.wifiConnected = false;
        for (int i = 0; i < this.listeners.size(); i++) {
            final ConnectivityListener connectivitylistener =
                            (ConnectivityListener) this.listeners.get(i);
            connectivitylistener.markActive();
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final NetworkInfo networkinfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
        if (networkinfo != null) {
            final NetworkInfo.State state = networkinfo.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                // type 1 is a Wi-Fi connection
                if (networkinfo.getType() == 1) {
                    // onReceive itself is not synchronized, so this block takes the same lock as
                    // the other methods; paused is left as it is.
                    synchronized (NetworkChangeReceiver.this) {
                        NetworkChangeReceiver.this.wifiConnected = true;
                        for (int i = 0; i < listeners.size(); i++) {
                            final ConnectivityListener connectivitylistener =
                                            (ConnectivityListener) this.listeners.get(i);
                            connectivitylistener.runCompletion();
                        }
                    }
                } else {
                    this.pause();
                }
            } else if (this.paused) {
                this.resume();
            } else if (this.wifiConnected) {
                this.notifyMobileStopped();
            }
            // Runs after the branches above. A state that is not connected, with only
            // wifiConnected set, calls markActive then runPending. With only paused set, it calls
            // notifyChange then runPending. A non-Wi-Fi connection leaves paused set and skips
            // this step.
            if (!this.paused && !this.wifiConnected) {
                this.notifyDisconnected();
            }
        } else {
            // A broadcast without network info counts as disconnected.
            this.notifyDisconnected();
        }
    }
}
