/*
 * Links connectivity events to a NetworkMonitor. NetworkMonitor.register puts one instance on the
 * receiver's listener list. Its methods flip the static NetworkMonitor.connected flag or run the
 * monitor's callback and listener. Because the flag is static, every monitor sees the same value.
 */
package app.download;

import jp.belralin.dxviewer.views.ViewerTask;

public final class ConnectivityListener
{
	public final NetworkMonitor monitor;
    
    //接続状態を未接続にする
    public synchronized void resetFlag() {
        NetworkMonitor.connected = false;
        // getClass here only dereferences monitor, so a null monitor throws.
        this.monitor.getClass();
    }
    
    public synchronized void notifyChange() {
        this.monitor.getClass();
    }
    
    //コールバックを実行する
    public synchronized void runPending() {
        // The callback is read once into a local, and nothing runs while it is unset.
        final ViewerTask callback = this.monitor.callback;
        if (callback != null) {
            callback.run();
        }
    }
    
    public ConnectivityListener(final NetworkMonitor monitor) {
        this.monitor = monitor;
    }
    
    //接続状態を接続中にする
    public synchronized void markActive() {
        this.monitor.getClass();
        if (!NetworkMonitor.connected) {
            NetworkMonitor.connected = true;
        }
    }
    
    public synchronized void runCompletion() {
        // The flag is cleared before the listener runs, so the listener already sees the
        // disconnected state.
        NetworkMonitor.connected = false;
        final Runnable listener = this.monitor.listener;
        if (listener != null) {
            listener.run();
        }
    }
}
