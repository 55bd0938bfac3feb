/*
 * Shows one web page, taken from an Intent extra, in a WebView with footer back, forward, reload
 * and stop controls, and decides where each link the page opens should go. onCreate reads the URL
 * and the notice flag. When offline it shows an alert, whose button closes the screen through
 * onButtonClick. Otherwise it binds the views with assignWebContentsView, then seeds cookies and
 * loads the page. The WebViewClient toggles the progress bar and stop control as pages start and
 * finish, and hands every intercepted link to openUrlWebView, which picks a dialog, a mail
 * chooser, an external app, the native article screen or an in-place load.
 */
package com.ralrorel.app.activity;

import app.dialog.AlertDialogParams;
import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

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
import android.webkit.WebChromeClient;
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
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.util.Locale;

import app.model.DialogUtil;

/**
 * Implements ButtonClickListener so the offline alert shown from onCreate reports its button press
 * back to onButtonClick.
 */
public class WebviewGroupDetailActivity extends BaseActivity implements ButtonClickListener {
	private static final String LOG_TAG = "WebViewActivity";
	/**
	 * Taken from the "WEB_VIEW_GROUP_DETAIL" extra, or from "link_web_view" when the first is null
	 * or empty.
	 */
	private String url;
	private ProgressBar mIndicator;
	private WebView mWebView;
	private LinearLayout linearGoBack;
	private LinearLayout linearGoForward;
	private LinearLayout linearReload;
	private LinearLayout linearStopLoading;
	private ImageView imgGoBack;
	private ImageView imgGoForward;
	private ImageView imgStopLoading;
	private TextView txtGoBack;
	private TextView txtStopLoading;
	private TextView txtGoForward;
	private ImageButton imbBack;
	private ImageButton imbClose;
	/**
	 * Set in onCreate before assignWebContentsView reads it to choose between the close and back
	 * buttons; both buttons only call finish.
	 */
	private boolean isLinkNotice = false;

	@SuppressLint("SetJavaScriptEnabled")
	private void assignWebContentsView() {
		mWebView = findViewById(R.id.fragment_web_content_webviewGroupDetail);
		mIndicator = findViewById(R.id.fragment_web_content_pb);
		linearGoBack = findViewById(R.id.ll_go_back);
		linearGoForward = findViewById(R.id.ll_go_forward);
		linearReload = findViewById(R.id.ll_reload);
		linearStopLoading = findViewById(R.id.ll_stop_loading);
		imgGoBack = findViewById(R.id.img_go_back);
		imgGoForward = findViewById(R.id.img_go_forward);
		imgStopLoading = findViewById(R.id.img_stop_loading);
		txtGoBack = findViewById(R.id.txt_go_back);
		txtStopLoading = findViewById(R.id.txt_stop_loading);
		txtGoForward = findViewById(R.id.txt_go_forward);
		imbBack = findViewById(R.id.imbBack);
		imbClose = findViewById(R.id.imbClose);


		// Installed before the first load so that load's start and finish already drive the
		// indicator and footer.
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(new WebChromeClientCustomPoster());
		mWebView.getSettings().setJavaScriptEnabled(true);

		if (isLinkNotice) {
			imbBack.setVisibility(View.GONE);
			imbClose.setVisibility(View.VISIBLE);
		} else {
			imbBack.setVisibility(View.VISIBLE);
			imbClose.setVisibility(View.GONE);
		}

		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		linearGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no history the tap only refreshes the footer; onPageFinished refreshes it
				// again once the navigation completes.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
				setStatusFooterControl();
			}
		});
		linearGoForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
				setStatusFooterControl();
			}
		});
		linearReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload and stop leave the footer alone; onPageStarted and onPageFinished update
				// the stop control instead.
				mWebView.reload();
			}
		});
		linearStopLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.stopLoading();
			}
		});

		// Only one of these two buttons is visible, chosen by isLinkNotice, and both simply close
		// the activity.
		imbBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imbClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Returns a freshly created 10 by 10 ARGB_8888 bitmap, which starts fully transparent, as the
	 * poster shown before a video plays.
	 */
	public class WebChromeClientCustomPoster extends WebChromeClient {

		private WebChromeClientCustomPoster() {
		}

		@Override
		public Bitmap getDefaultVideoPoster() {

			return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

		}
	}

	/**
	 * Created when the activity is constructed, but its callbacks fire only after a load, by which
	 * time assignWebContentsView has set the views.
	 */
	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mIndicator != null) {
				mIndicator.setVisibility(View.GONE);
			}
			// A finished page disables the stop control and greys it out, then recomputes back and
			// forward from the new history.
			linearStopLoading.setEnabled(false);
			imgStopLoading.setImageResource(R.drawable.ms_icon_loading_garay);
			txtStopLoading.setTextColor(getResources().getColor(R.color.gray62));
			setStatusFooterControl();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (mIndicator != null) {
				mIndicator.setVisibility(View.VISIBLE);
			}
			// A starting page enables the stop control and colours it orange; back and forward are
			// left until the page finishes.
			linearStopLoading.setEnabled(true);
			imgStopLoading.setImageResource(R.drawable.ms_icon_loading);
			txtStopLoading.setTextColor(getResources().getColor(R.color.orange));

		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm) {
			// the news home opens its *.news-portal.example pages here too (CategoryTopFragment)
			if (isAppHost(host) || (host != null && host.toLowerCase(Locale.ROOT).endsWith(".news-portal.example"))) {
				// Hosts are lowercased with Locale.ROOT, so the suffix match ignores case and the
				// device locale. Only the app hosts and this suffix get the AppConfig credentials;
				// any other host is cancelled.
				handler.proceed(AppConfig.renewalMode, AppConfig.renewalPasscode);
			} else {
				handler.cancel();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself, so openUrlWebView
			// alone decides, calling loadUrl when the page should stay here.
			setStatusFooterControl();
			openUrlWebView(url, view);
			return true;
		}

		@TargetApi(21)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 21 and later use this overload, which does not refresh the footer before
			// routing.
			openUrlWebView(request.getUrl().toString(), view);
			return true;
		}
	};

	private void openUrlWebView(String url, WebView v) {
		// Matched anywhere in the URL, including its query. It shows an alert, records an
		// analytics event and opens nothing.
		if (url.contains("member.ralrorel.com")) {
			DialogUtil.showAlert(this, "", getResources().getString(R.string.text_err_no_use_member_download), null);
			AnalyticsTracker.trackReproEvent("\u5229\u7528\u6a29\u9650\u306a\u3057\u30c0\u30a4\u30a2\u30ed\u30b0", null);
			return;
		}
		if (url.startsWith("mailto:")) {
			// "mailto:" is 7 characters, so "mailto:x" yields "x"; anything after the address,
			// such as a query, stays in the string.
			String addresses = url.substring(7, url.length());

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setData(Uri.parse("mailto:"));
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{addresses});
			startActivity(Intent.createChooser(intent, getString(R.string.about_feedback)));
		} else {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			String path = uri.getPath();
			// URIs without a path, such as opaque ones, are loaded in the WebView unchanged.
			if (path == null) {
				v.loadUrl(url);
				return;
			}
			// The check uses the path, so "/doc.pdf?x=1" still matches because its path is
			// "/doc.pdf".
			if (path.endsWith(".pdf") || path.endsWith(".PDF")) {
				// open PDFs in an external viewer
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return;
			}
			// App hosts stay in the app; every other host is handed to an external app through
			// ACTION_VIEW.
			if (isAppHost(host)) {

				// Only the configured host, compared with equals, can open the native article
				// screen; other app hosts fall through to loadUrl.
				if (host.equals(AppConfig.host)) {

					// "/article/123" splits into "", "article", "123", so the length is 3 and the
					// id is "123"; "/article" gives length 2 and loads in place.
					String[] array = path.split("/");
					// /article/<id> links open the native article screen
					if (array.length > 2 && array[1].equals("article")) {
						Intent intent = new Intent(getApplicationContext(), ArticleRecommendDetailActivity.class);
						intent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", array[2]);
						intent.putExtra("ViewerMagazineID", "NULL_");
						startActivity(intent);
						return;
					}
				}
				// else load it inside webview client
				v.loadUrl(url);
			} else {
				// load outside webview client
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		}
	}

	/**
	 * True for the bare app domain, for any subdomain of it after lowercasing, and for
	 * AppConfig.host compared without case; null is false.
	 */
	private static boolean isAppHost(String host) {
		if (host == null) {
			return false;
		}
		String lower = host.toLowerCase(Locale.ROOT);
		return lower.equals("ralrorel.com")
				|| lower.endsWith(".ralrorel.com")
				|| host.equalsIgnoreCase(AppConfig.host);
	}

	/**
	 * Back and forward are computed independently: an enabled control gets the solid arrow and
	 * orange text, a disabled one the light arrow and gray text.
	 */
	private void setStatusFooterControl() {
		if (mWebView.canGoBack()) {
			linearGoBack.setEnabled(true);
			imgGoBack.setImageResource(R.drawable.footer_arrow_left);
			txtGoBack.setTextColor(getResources().getColor(R.color.orange));
		} else {
			linearGoBack.setEnabled(false);
			imgGoBack.setImageResource(R.drawable.footer_arrow_left_light);
			txtGoBack.setTextColor(getResources().getColor(R.color.gray62));
		}

		if (mWebView.canGoForward()) {
			linearGoForward.setEnabled(true);
			imgGoForward.setImageResource(R.drawable.footer_arrow_right);
			txtGoForward.setTextColor(getResources().getColor(R.color.orange));
		} else {
			linearGoForward.setEnabled(false);
			imgGoForward.setImageResource(R.drawable.footer_arrow_right_light);
			txtGoForward.setTextColor(getResources().getColor(R.color.gray62));
		}
	}

	private void startLoadingWebContents(String url) {
		// A null or empty URL leaves the WebView blank and the cookies untouched.
		if (!TextUtils.isEmpty(url)) {

			// The cookie string is stored under AppConfig.host as the key. Both branches clear
			// every existing cookie, so the page sees only the stored ones.
			String cookie = PrefUtil.getString(AppConfig.host, null);
			if (!TextUtils.isEmpty(cookie)) {

				// "a=1; b=2" gives "a=1" and " b=2", and each piece is set unchanged for
				// AppConfig.host.
				String[] arrayCookie = cookie.split(";");
				final CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.removeAllCookie();

				for (String value : arrayCookie) {
					cookieManager.setCookie(AppConfig.host, value);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					cookieManager.setAcceptThirdPartyCookies(mWebView, true);
				}

				// Writes the new cookies to storage before loadUrl, so the first request can carry
				// them.
				cookieManager.flush();
			} else {
				final CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.removeAllCookie();
			}
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_group_detail);
		final Intent intent = getIntent();
		url = intent.getStringExtra("WEB_VIEW_GROUP_DETAIL");
		// An empty first extra also falls back; if the fallback is absent, url stays null and
		// nothing is loaded.
		if (TextUtils.isEmpty(url)) {
			url = intent.getStringExtra("link_web_view");
		}
		isLinkNotice = intent.getBooleanExtra("link_web_view_notice", false);
		if (url != null) {
			// While offline the views are never bound; the alert's button closes the screen
			// through onButtonClick.
			if (AppConfig.isOffline()) {
				String message = getString(R.string.text_err_network_offline);
				String rightBtn = getString(R.string.button_ok);
				boolean isShowDialogMsg = true;
				boolean isShowSnackBarMsg = false;
				// AlertType.MESSAGE is one of the types onButtonClick finishes on.
				AlertDialogParams params = new AlertDialogParams(AlertType.MESSAGE, message, null, rightBtn, isShowDialogMsg, isShowSnackBarMsg);
				getActivityHelper().showAlert(params);
			} else {
				assignWebContentsView();
				startLoadingWebContents(url);
			}
		}
	}

	@Override
	public void onButtonClick(AlertType type, boolean isNaturalBtn) {
		// Only the natural button of MESSAGE or ORANGE_BTN_MSG alerts closes the activity; other
		// types and buttons are ignored.
		if (isNaturalBtn) {
			switch (type) {
				case MESSAGE:
				case ORANGE_BTN_MSG:
					finish();
					break;
			}
		}
	}
}
