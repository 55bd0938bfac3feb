/*
 * Click handler for the WebViewActivity toolbar, with the action fixed at construction: 0 closes
 * the activity, 1 and 2 step back or forward by counts the activity computes, and any other code
 * reloads the page or leaves an error page.
 */
package jp.belralin.dxviewer.views;

import android.view.View;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final WebViewActivity activity;

    public ToolbarClickListener(final WebViewActivity webviewActivity, final int action) {
        this.action = action;
        this.activity = webviewActivity;
    }

    public void onClick(final View view) {
        switch (action) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                final WebViewActivity activity = this.activity;
                int n = WebViewActivity.initialState;
                n = activity.countBackSteps(false);
                // A count of 0 means there is no history to move through, so nothing happens.
                if (n != 0) {
                    this.activity.mWebView.goBackOrForward(n);
                }
                return;
            case 2:
                final WebViewActivity activity2 = this.activity;
                n = WebViewActivity.initialState;
                n = activity2.countForwardSteps();
                if (n != 0) {
                    this.activity.mWebView.goBackOrForward(n);
                    return;
                }
                return;
            default:
                // On an error page the history jump from countBackSteps(true) takes the place of a
                // reload; goBackOrForward moves back for negative counts and forward for positive
                // ones.
                if (WebViewActivity.isErrorPage(this.activity.mWebView.getUrl())) {
                    this.activity.mWebView.goBackOrForward(this.activity.countBackSteps(true));
                    return;
                }
                this.activity.mWebView.reload();
        }
    }
}
