/*
 * WebChromeClient for the viewer's web page layout; when a page finishes loading, it hides the
 * WebNavigationBar controls and the fragment menu.
 */
package jp.belralin.dxviewer.views;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ViewerChromeClient extends WebChromeClient {

    @Override
    public final void onProgressChanged(WebView webview, int progress)
    {
        // Only full progress of 100 hides the controls, and mPageLayout must be a WebNavigationBar
        // or the cast throws.
        if (progress == 100)
        {
            ((WebNavigationBar)viewer.mPageLayout).controls.setVisibility(View.GONE);
            viewer.updateMenuState();
            viewer.mFragment.setMenuVisible(false);
        }
    }

    @Override
    public final void onReceivedTitle(WebView webview, String title)
    {
        super.onReceivedTitle(webview, title);
        webview.getUrl();
        viewer.getClass();
    }

    public final ViewerView viewer;

    public ViewerChromeClient(ViewerView viewerview)
    {
        super();
        viewer = viewerview;
    }
}
