/*
 * Opens the link passed as "link_web_view" in an in-app browser with back, forward, reload and
 * stop controls in a footer. Before the first load, a stored cookie string is copied into the
 * CookieManager for the site's top URL. Every navigation inside the page is intercepted and routed
 * by openUrlWebView: mailto links open an email chooser, PDFs and off-site links open externally,
 * article paths on the site open ArticleRecommendDetailActivity, and other site paths load in
 * place. The footer's enabled state and colours are recomputed after back or forward clicks, on
 * link interception and when a page finishes.
 */
package com.ralrorel.app.activity;

import app.dialog.ButtonClickListener;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.AlertDialogParams;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.util.PrefUtil;


public class WebViewLinkActivity extends BaseActivity implements ButtonClickListener {

    private static final String LOG_TAG = WebViewActivity.class.getSimpleName();

    private WebView mWebView;
    private ProgressBar mIndicator;
    private LinearLayout linearGoBack, linearGoForward, linearReload, linearStopLoading;
    private ImageView imgGoBack, imgGoForward, imgStopLoading;
    private TextView txtGoBack, txtGoForward, txtStopLoading;
    private ImageButton imbBack, imbClose;


    private String url;
    /**
     * Set from the intent in onCreate before assignWebContentsView reads it to pick the header
     * button.
     */
    private boolean isLinkNotice = false;

    @SuppressLint("SetJavaScriptEnabled")
    private void assignWebContentsView() {
        mWebView = (WebView) findViewById(R.id.web_contents);
        mIndicator = (ProgressBar) findViewById(R.id.progress);
        linearGoBack = (LinearLayout) findViewById(R.id.linearGoBack);
        linearGoForward = (LinearLayout) findViewById(R.id.linearGoForward);
        linearReload = (LinearLayout) findViewById(R.id.linearReload);
        linearStopLoading  = (LinearLayout) findViewById(R.id.linearStopLoading);
        imgGoBack = (ImageView) findViewById(R.id.imgGoBack);
        imgGoForward = (ImageView) findViewById(R.id.imgGoForward);
        imgStopLoading  = (ImageView) findViewById(R.id.imgStopLoading);
        txtGoBack  = (TextView) findViewById(R.id.txtGoBack);
        txtStopLoading = (TextView) findViewById(R.id.txtStopLoading);
        txtGoForward = (TextView) findViewById(R.id.txtGoForward);
        imbBack = (ImageButton) findViewById(R.id.imb_back);
        imbClose = (ImageButton) findViewById(R.id.imb_close);

        mWebView.setWebViewClient(mWebViewClient);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages are always fetched without the cache, and a fixed mobile user-agent string
        // replaces the WebView default, so servers see that agent instead of the device's own.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");
        // The notice flag shows the close button and any other launch shows the back button; both
        // finish the activity, so only the icon differs.
        if (isLinkNotice) {
            imbBack.setVisibility(View.GONE);
            imbClose.setVisibility(View.VISIBLE);
        } else {
            imbBack.setVisibility(View.VISIBLE);
            imbClose.setVisibility(View.GONE);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        linearGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when there is no history; the footer is refreshed right away and
                // again in onPageFinished once the navigation completes.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }

                setStatusFooterControl();
            }
        });
        linearGoForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }

                setStatusFooterControl();
            }
        });
        linearReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload and stop leave the footer to onPageStarted and onPageFinished, which
                // toggle the stop control.
                mWebView.reload();
            }
        });
        linearStopLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.stopLoading();
            }
        });

        imbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @SuppressLint("IntentReset")
    private void openUrlWebView(String url, WebView view) {
        // ブラウザから、ﾒｰﾙを開ける
        if (url.startsWith("mailto:")) {
            url = url.substring(7, url.length());
            String[] email = {url};
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, email);

            startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_client)));
        }

        else {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();

            // Only an exact, case-sensitive match with the host of rensaiTopUrl counts as the
            // site; a null host or any other host goes to the external viewer branch.
            if (host != null &&
                    host.equals(Uri.parse(AppConfig.rensaiTopUrl).getHost())) {

                if(path != null) {
                    // A leading slash makes the first element empty: "/article/123" splits to ["",
                    // "article", "123"], so it passes the check below with ID "123", while
                    // "/article" gives length 2 and loads in the WebView.
                    String[] arrayPath = path.split("/");

                    // The PDF test runs first, so "/article/x.pdf" opens externally; only the
                    // exact ".pdf" and ".PDF" endings match, so ".Pdf" stays in the WebView.
                    if (path.endsWith(".pdf") ||
                            path.endsWith(".PDF") ) {
                        //pdfページはブラウザで開く
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return;
                    }

                    if(arrayPath.length > 2 && arrayPath[1].equals("article")) {
                        Intent intent = new Intent(this, ArticleRecommendDetailActivity.class);
                        intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", arrayPath[2]);
                        // The magazine ID is always the fixed value "NULL_" for links opened from
                        // here.
                        intent.putExtra("ViewerMagazineID", "NULL_");
                        startActivity(intent);
                    } else {
                        //サイトのarticleページ以外はwebviewで開く
                        view.loadUrl(url);
                    }
                } else {
                    //サイトのarticleページ以外はwebviewで開く
                    view.loadUrl(url);
                }
            } else {
                // 外部リンクはブラウザで開く
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            }
        }
    }

    /**
     * Each arrow is enabled with the active icon and colour only while the WebView has history in
     * that direction; otherwise it is disabled and greyed out.
     */
    private void setStatusFooterControl() {

        if (mWebView.canGoBack()) {
            linearGoBack.setEnabled(true);
            imgGoBack.setImageResource(R.drawable.ic_arrow_back);
            txtGoBack.setTextColor(getResources().getColor(R.color.colorBatteryGradient));
        } else {
            linearGoBack.setEnabled(false);
            imgGoBack.setImageResource(R.drawable.ic_arrow_back_no_active);
            txtGoBack.setTextColor(getResources().getColor(R.color.txt_inconspicuous));
        }

        if (mWebView.canGoForward()) {
            linearGoForward.setEnabled(true);
            imgGoForward.setImageResource(R.drawable.ic_arrow_forward);
            txtGoForward.setTextColor(getResources().getColor(R.color.colorBatteryGradient));
        } else {
            linearGoForward.setEnabled(false);
            imgGoForward.setImageResource(R.drawable.ic_arrow_forward_no_active);
            txtGoForward.setTextColor(getResources().getColor(R.color.txt_inconspicuous));
        }
    }

    private void startLoadingWebContents(String urlStr) {
        // The stored string is read under the key AppConfig.host. When it is null, the cookies
        // already in the store are left unchanged.
        String cookieValue = PrefUtil.getString(AppConfig.host, null);
        if (cookieValue != null) {
            // Splits on ";" without trimming, so "a=1; b=2" gives "a=1" and " b=2"; all existing
            // cookies are removed first, so only these pieces remain, all set for rensaiTopUrl.
            String[] cookies = cookieValue.split(";");
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();

            for (String cookie : cookies) {
                cookieManager.setCookie(AppConfig.rensaiTopUrl, cookie);
            }
            // setAcceptThirdPartyCookies exists only from API level 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }
        }

        if (!TextUtils.isEmpty(urlStr)) {
            mWebView.loadUrl(urlStr);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_link);
        Intent it = getIntent();
        url = it.getStringExtra("link_web_view");
        isLinkNotice = it.getBooleanExtra("link_web_view_notice", false);
        // A missing URL leaves the layout bare with no footer wiring and no page.
        if (url != null) {
            // Returning here skips assignWebContentsView, so the WebView and footer fields stay
            // null in this instance.
            if (AppConfig.isOffline()) {
                // オフライン時
                final AlertDialogParams params
                        = new AlertDialogParams(AlertType.MESSAGE, getString(R.string.no_connect_web_view),
                        null, getString(R.string.text_ok), true, false);

                getActivityHelper().showAlert(params);

                return;
            }

            this.assignWebContentsView();
            this.startLoadingWebContents(url);
        }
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

        // Both overloads return true, so the WebView never navigates on its own and openUrlWebView
        // decides every route. Only this older overload also refreshes the footer; when the
        // request overload is used, onPageFinished does the refresh.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            setStatusFooterControl();
            openUrlWebView(url, view);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            openUrlWebView(request.getUrl().toString(), view);

            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);

            if (mIndicator != null) {
                mIndicator.setVisibility(View.VISIBLE);
            }

            // The stop control is active only between page start and page finish, and
            // onPageFinished turns it off again.
            linearStopLoading.setEnabled(true);
            imgStopLoading.setImageResource(R.drawable.ic_close);
            txtStopLoading.setTextColor(getResources().getColor(R.color.colorBatteryGradient));
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            if (mIndicator != null) {
                mIndicator.setVisibility(View.GONE);
            }

            linearStopLoading.setEnabled(false);
            imgStopLoading.setImageResource(R.drawable.ic_close_no_active);
            txtStopLoading.setTextColor(getResources().getColor(R.color.txt_inconspicuous));

            setStatusFooterControl();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String hostname, String realm) {
            // Only a case-sensitive exact match with the site's host gets the app's credentials; a
            // null hostname or any other host falls back to the default handling.
            if (hostname != null && hostname.equals(Uri.parse(AppConfig.rensaiTopUrl).getHost())) {
                handler.proceed(AppConfig.renewalMode, AppConfig.renewalPasscode);
            } else {
                super.onReceivedHttpAuthRequest(webView, handler, hostname, realm);
            }
        }

    };
}
