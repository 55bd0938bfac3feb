/*
 * Whether the device has no network now (the state that ConnectivityListener keeps in NetworkMonitor).
 */
package network;

import app.download.NetworkMonitor;

public final class NetworkUtil {

    public static boolean isOffline() {
        return !NetworkMonitor.connected;
    }
}
