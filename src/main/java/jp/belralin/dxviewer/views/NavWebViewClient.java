/*
 * WebView client for the navigation bar that refreshes the back and forward buttons on every
 * resource load and turns marker URLs from the page into viewer actions.
 */
package jp.belralin.dxviewer.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class NavWebViewClient extends WebViewClient {
    public final WebNavigationBar navBar;

    public NavWebViewClient(final WebNavigationBar w) {
        this.navBar = w;
    }

    public void onLoadResource(final WebView webView, final String url) {
        super.onLoadResource(webView, url);
        WebNavigationBar.updateButtons(this.navBar);
    }

    /**
     * Returning true stops the load: a URL ending in WEBVIEW_TAP shows the header only the first
     * time, and the RIGHT and LEFT markers turn the page. Any other URL loads normally.
     */
    public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
        if (s.endsWith("WEBVIEW_TAP")) {
            if (!this.navBar.host.isViewCreated) {
                this.navBar.host.isViewCreated = true;
                this.navBar.host.setHeaderVisible(true);
            }
            return true;
        }
        if (s.endsWith("WEBVIEW_RIGHT")) {
            this.navBar.host.viewerView.navigatePage(1);
            return true;
        }
        if (s.endsWith("WEBVIEW_LEFT")) {
            this.navBar.host.viewerView.navigatePage(0);
            return true;
        }
        return false;
    }
}
