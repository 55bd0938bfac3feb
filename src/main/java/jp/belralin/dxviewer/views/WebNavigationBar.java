/*
 * Layout that holds a WebView with page-turn, history and reload buttons for a ViewerFragment. The
 * constructor inflates the layout, wires each button to a NavClickListener by action code and
 * configures the WebView. NavWebViewClient calls the static updateButtons on every resource load,
 * and NavClickListener calls it after each history move, which keeps the back and forward buttons
 * in step.
 */
package jp.belralin.dxviewer.views;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.belralin.dxviewer.R;
import app.prefs.UserAgentUtil;
import app.viewer.ViewerFragment;

public final class WebNavigationBar extends RelativeLayout {
    public final ImageView forwardButton;
    public final ImageView backButton;
    public final LinearLayout controls;
    public final WebView webView;
    public final ViewerFragment host;

    public WebNavigationBar(final ViewerFragment viewerFragment) {
        super(viewerFragment.getActivity());
        this.host = viewerFragment;
        // The inflated root is added to this layout only at the end, after every child has been
        // looked up and wired.
        final View root = ((LayoutInflater) viewerFragment.getActivity().getSystemService("layout_inflater")).inflate(R.layout.view_layout_webview, null);
        this.forwardButton = (ImageView) root.findViewById(R.id.webview_forward);
        this.backButton = (ImageView) root.findViewById(R.id.webview_back);
        final View reloadButton = (ImageView) root.findViewById(R.id.webview_reload);
        final View nextPageButton = (ImageView) root.findViewById(R.id.webview_next_page);
        final View prevPageButton = (ImageView) root.findViewById(R.id.webview_prev_page);
        // These codes must match the switch in NavClickListener: 0 calls navigatePage(1), 1 calls
        // navigatePage(0), 2 goes forward, 3 goes back and 4 reloads.
        nextPageButton.setOnClickListener(new NavClickListener(this, 0));
        prevPageButton.setOnClickListener(new NavClickListener(this, 1));
        this.forwardButton.setOnClickListener(new NavClickListener(this, 2));
        this.backButton.setOnClickListener(new NavClickListener(this, 3));
        reloadButton.setOnClickListener(new NavClickListener(this, 4));
        // Touches on the margin view are consumed, so they do not reach views beneath it.
        root.findViewById(R.id.webview_margin).setOnTouchListener(new ConsumeTouchListener(0));
        this.webView = (WebView) root.findViewById(R.id.webview);
        this.webView.setWebViewClient(new NavWebViewClient(this));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        // Pages are fetched from the network rather than the cache. Wide viewport, overview mode
        // and an initial scale of 1 percent make pages open zoomed out to fit the width.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.setInitialScale(1);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setUserAgentString(UserAgentUtil.build(this.webView.getSettings().getUserAgentString()));
        this.controls = (LinearLayout) root.findViewById(R.id.webview_controls);
        // Both history buttons start dimmed at half opacity until updateButtons finds history to
        // move through.
        this.forwardButton.setAlpha(0.5f);
        this.backButton.setAlpha(0.5f);
        this.addView(root);
    }

    public static void updateButtons(final WebNavigationBar w) {
        final WebView webView = w.webView;
        if (webView.canGoBack()) {
            w.backButton.setAlpha(1.0f);
        } else {
            w.backButton.setAlpha(0.5f);
        }
        if (webView.canGoForward()) {
            w.forwardButton.setAlpha(1.0f);
            return;
        }
        w.forwardButton.setAlpha(0.5f);
    }
}
