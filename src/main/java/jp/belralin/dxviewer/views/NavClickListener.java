/*
 * Click handler for the WebNavigationBar buttons, with the action code fixed at construction: 0
 * and 1 turn the viewer page through navigatePage(1) and navigatePage(0), 2 and 3 move forward and
 * back in the WebView history, and any other code reloads.
 */
package jp.belralin.dxviewer.views;

import android.view.View;

public final class NavClickListener implements View.OnClickListener {
    public final int action;
    public final WebNavigationBar navBar;

    public NavClickListener(final WebNavigationBar w, final int action) {
        this.action = action;
        this.navBar = w;
    }

    public void onClick(final View view) {
        switch (action) {
            default: {
                this.navBar.webView.reload();
                return;
            }
            case 3: {
                this.navBar.webView.goBack();
                // Refreshes the dimming of the back and forward buttons after the history move.
                WebNavigationBar.updateButtons(this.navBar);
                return;
            }
            case 2: {
                this.navBar.webView.goForward();
                WebNavigationBar.updateButtons(this.navBar);
                return;
            }
            case 1: {
                this.navBar.host.viewerView.navigatePage(0);
                return;
            }
            case 0: {
                this.navBar.host.viewerView.navigatePage(1);
                return;
            }
        }
    }
}
