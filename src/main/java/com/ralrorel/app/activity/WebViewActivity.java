/*
 * Shows one web page chosen by a WebViewType. The type comes from the "WEB_VIEW_TYPE" extra on
 * first launch, or from saved state after a re-creation, and it supplies both the header title and
 * the URL resource. When the device is offline, a message alert is shown and setup stops before
 * the WebView is bound, so nothing loads. The WebViewClient shows the progress bar while a page
 * loads and answers HTTP auth challenges only for the host of the type's own URL.
 */
package com.ralrorel.app.activity;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.AlertDialogParams;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.data.enums.WebViewType;

import header.HeaderClickListener;


public class WebViewActivity extends BaseActivity implements ButtonClickListener {

    private static final String LOG_TAG = WebViewActivity.class.getSimpleName();

    private WebView mWebView;
    private ProgressBar mIndicator;

    private WebViewType mWebViewType;

    /**
     * The left header button goes through onBackPressed, so it behaves like the system back key;
     * the right button does nothing.
     */
    private void assignTitleHeaderView(int titleResId) {
        getActivityHelper().setHeader(getString(titleResId), new HeaderClickListener() {
            @Override
            public void onClickLeft() {
                onBackPressed();
            }

            @Override
            public void onClickRight() {
                // NOP
            }
        });
    }

    /**
     * The client is a field initialised when the object is built, so it is already non-null here;
     * this must run before startLoadingWebContents, which uses mWebView.
     */
    private void assignWebContentsView() {
        mWebView = (WebView)findViewById(R.id.web_contents);
        mIndicator = (ProgressBar)findViewById(R.id.progress);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
    }

    private void startLoadingWebContents(String urlStr) {
        // A null or empty URL leaves the WebView blank without an error.
        if (!TextUtils.isEmpty(urlStr)) {
            mWebView.loadUrl(urlStr);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // A fresh launch reads the intent; a re-creation, for example after rotation, reads the
        // value stored in onSaveInstanceState, so the intent is not read again.
        if (savedInstanceState == null) {
            mWebViewType = (WebViewType) getIntent().getSerializableExtra("WEB_VIEW_TYPE");

        } else {
            mWebViewType = (WebViewType) savedInstanceState.getSerializable("WEB_VIEW_TYPE");
        }

        // With no type, the header and WebView are never set up and the screen keeps only the bare
        // layout.
        if (mWebViewType != null) {
            assignTitleHeaderView(mWebViewType.getScreenTitleId());

            // The return skips assignWebContentsView, so mWebView and mIndicator stay null for the
            // rest of this instance.
            if (AppConfig.isOffline()) {
                // オフライン時
                final AlertDialogParams params
                        = new AlertDialogParams(AlertType.MESSAGE, getString(R.string.no_connect_web_view),
                        null, getString(R.string.text_ok), true, false);

                getActivityHelper().showAlert(params);

                return;
            }

            assignWebContentsView();
            startLoadingWebContents(getString(mWebViewType.getUrlResId()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the type, even when it is null, so onCreate can restore the same page after
        // re-creation.
        outState.putSerializable("WEB_VIEW_TYPE", mWebViewType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onButtonClick(AlertType alertType, boolean isPositive) {
        if (isPositive) {
            // closes the screen for the alert types with ordinals 4 and 1
            switch (alertType.ordinal()) {
                case 4:
                case 1:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Delegates to the default behaviour, so links open inside this WebView without any
            // routing.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);

            if (mIndicator != null) {
                mIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            if (mIndicator != null) {
                mIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String hostname, String realm) {
            // Compares host names case-insensitively: a challenge from the configured URL's host
            // gets the app's credentials, and any other host, or a URL with no host, falls back to
            // the default handling.
            String expectedHost = Uri.parse(getString(mWebViewType.getUrlResId())).getHost();
            if (expectedHost != null && expectedHost.equalsIgnoreCase(hostname)) {
                handler.proceed(AppConfig.renewalMode, AppConfig.renewalPasscode);
            } else {
                super.onReceivedHttpAuthRequest(webView, handler, hostname, realm);
            }
        }

    };
}
