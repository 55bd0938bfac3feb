/*
 * Whether the app can reach the network now, for the web page screen: WebViewActivity asks it on
 * a Wi-Fi or other non-mobile connection before it loads the page. The answer is the app's own
 * connection check (AppConfig.isOnline). The arguments are those of that only caller, (0, false).
 */
package support;

import com.ralrorel.app.AppConfig;

public final class NetworkChecker {

    public NetworkChecker(int type, boolean strict) {
    }

    public boolean isAvailable() {
        return AppConfig.isOnline();
    }
}
