/*
 * Tracks connectivity for one activity through static state: the current Activity, one
 * NetworkChangeReceiver, its registered listener and a shared connected flag. Building a monitor
 * first unregisters any earlier receiver, then installs a fresh one. register hooks it to
 * connectivity-change broadcasts, and unregister removes both the listener and that registration.
 * getNetworkType and isOnline query ConnectivityManager directly.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.ui.NetworkChangeReceiver;
import jp.belralin.dxviewer.views.ViewerTask;

public final class NetworkMonitor
{
	public static Activity context = null;
	public static NetworkChangeReceiver networkReceiver;
	public static boolean registered = false;
	public static ConnectivityListener receiver = null;
	public static boolean connected = false;
	
	public Runnable listener;
	public ViewerTask callback = null;
	public int networkType = -1;
	
	public NetworkMonitor(final Activity context) {
        // This must run before context and networkReceiver are replaced, since unregister uses the
        // old ones to undo the earlier registration.
        unregister();
        NetworkMonitor.context = context;
        final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
        NetworkMonitor.networkReceiver = networkReceiver;
        networkReceiver.paused = false;
        networkReceiver.wifiConnected = false;
    }
    
    public void register() {
        // registered is static, so once any monitor has registered, another monitor's register
        // does nothing until unregister runs.
        if(!registered) {
        	receiver = new ConnectivityListener(this);
        	// The listener list is changed under the receiver's lock, and unregister locks the
        	// same object.
        	synchronized (networkReceiver) {
        		networkReceiver.listeners.add(receiver);
        	}
        	context.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        	registered = true;
        }
    }
    
    //0: 未接続, 1: Wi-Fi, 2: その他の接続
    public int getNetworkType() {
        // "connectivity" is the connectivity system service name. A null active network, or one
        // not yet CONNECTED, is reported as 0.
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                // Type 1 is ConnectivityManager.TYPE_WIFI; every other connected type, such as
                // mobile, gives 2.
                if (activeNetworkInfo.getType() == 1) {
                    this.networkType = 1;
                }
                else {
                    this.networkType = 2;
                }
            }
            else {
                this.networkType = 0;
            }
        }
        else {
            this.networkType = 0;
        }
        return this.networkType;
    }
    
    public static boolean isOnline(final Context activity) {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)activity.getSystemService("connectivity")).getActiveNetworkInfo();
        // This is static, so callers without a monitor can check using the Context they pass.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public static void unregister() {
        if (registered) {
        	synchronized (networkReceiver) {
        		if (networkReceiver.listeners.size() > 0) {
        			networkReceiver.listeners.remove(receiver);
        		}
        	}
        	// Uses the static context, which must be the same activity that registered the
        	// receiver.
        	context.unregisterReceiver(networkReceiver);
        	registered = false;
        }
    }
}
