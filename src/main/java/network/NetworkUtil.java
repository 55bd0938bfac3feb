/*
 * Whether the device has no connected network now, read from the system's connectivity as NetworkMonitor.isOnline
 * reads it (with the application's context: the callers pass none).
 */
package network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrorel.app.GlobalApp;

public final class NetworkUtil {

    public static boolean isOffline() {
        NetworkInfo info = ((ConnectivityManager) GlobalApp.instance.getSystemService("connectivity")).getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
