/*
 * Chrome client for a WebViewActivity that drives the page-load controls and full-screen video.
 * Progress callbacks go through updateProgress, which slides a navigation bar in or out and shows
 * or hides a progress bar. The title callback cancels the activity's shared loading task, the same
 * task WebPageClient starts and cancels. The view fields are public and not set here, so the owner
 * must assign them before the WebView reports progress or asks for a custom view.
 */
package jp.belralin.dxviewer.views;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import jp.belralin.dxviewer.R;

public final class CustomWebChromeClient extends WebChromeClient {
    /**
     * A single shared parameter set that makes each custom view fill its container, centred.
     */
    public static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    public final WebViewActivity activity;
    public final WebViewActivity context;
    public View customView;
    public CustomViewCallback customViewCallback;
    public FrameLayout customViewContainer;
    public ViewGroup contentContainer;
    public View loadingView;
    public View navigationBar;
    public ProgressBar progressBar;

    public CustomWebChromeClient(final WebViewActivity webviewActivity, final WebViewActivity context) {
        this.activity = webviewActivity;
        this.context = context;
    }

    public void updateProgress(final WebView webView, final int progress) {
        progressBar.setProgress(progress);
        // The visibility checks make each animation play once per crossing of 40 percent: with
        // reports of 10, 25 and 35 the bar slides in only at 10, and a later 60 slides it out
        // once.
        if (progress < 40 && navigationBar.getVisibility() != View.VISIBLE) {
            navigationBar.setVisibility(View.VISIBLE);
            navigationBar.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.slide_down_in));
        } else if (progress >= 40 && navigationBar.getVisibility() != View.GONE) {
            navigationBar.setVisibility(View.GONE);
            navigationBar.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.slide_up_out));
        }
        if (progress >= 100 && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        } else if (progress < 100 && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public View getVideoLoadingProgressView() {
        // Inflated on the first request, then the same instance is returned on every later call.
        if (this.loadingView == null) {
            this.loadingView = LayoutInflater.from(this.context).inflate(R.layout.webview_video_progress, null);
        }
        return this.loadingView;
    }

    public void onHideCustomView() {
        if (this.customView != null) {
            this.customView.setVisibility(View.GONE);
            this.customViewContainer.removeView(this.customView);
            this.customView = null;
            this.customViewContainer.setVisibility(View.GONE);
            this.customViewCallback.onCustomViewHidden();
            this.contentContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onProgressChanged(final WebView webView, final int progress) {
        updateProgress(webView, progress);
    }

    public void onReceivedTitle(final WebView w, final String t) {
        super.onReceivedTitle(w, t);
        if (this.activity.thread != null && !this.activity.thread.isCancelled()) {
            this.activity.thread.cancel(true);
        }
    }

    public void onShowCustomView(final View view, final CustomViewCallback customViewCallback) {
        // Only one custom view is shown at a time; a second request while one is showing is
        // ignored, and its callback is never stored.
        if (this.customView != null) {
            return;
        }
        this.customViewContainer.addView(view, FULLSCREEN_PARAMS);
        this.customView = view;
        this.customViewCallback = customViewCallback;
        this.contentContainer.setVisibility(View.GONE);
        this.customViewContainer.setVisibility(View.VISIBLE);
        this.customViewContainer.bringToFront();
    }
}
