/*
 * Whether the device has no connected network now, as NetworkMonitor.isOnline reads it from the system's
 * connectivity (with the application's context: the callers pass none).
 */
package network;

import app.download.NetworkMonitor;

import com.ralrorel.app.GlobalApp;

public final class NetworkUtil {

    public static boolean isOffline() {
        return !NetworkMonitor.isOnline(GlobalApp.instance);
    }
}
