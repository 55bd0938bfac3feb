/*
 * Shows the page named by the Link intent extra in a WebView with its own toolbar. onCreate
 * configures the WebView, then checks connectivity. Offline, it shows one shared alert whose
 * dismissal runs a DispatchRunnable with the URL; online, it starts a PageLoadTask and loads the
 * URL. The back and forward buttons are faded according to history, with the bundled asset error
 * pages handled separately when counting steps. The side panels are sized from the screen width on
 * creation and on each configuration change, and onDestroy cancels the task, tears down the
 * WebView and drops drawable references.
 */
package jp.belralin.dxviewer.views;


import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import app.async.DispatchRunnable;
import app.prefs.UserAgentUtil;
import jp.belralin.dxviewer.R;
import support.DialogCache;
import support.DialogDismissListener;
import support.NetworkChecker;
import app.ui.PageLoadTask;
import callback.PageCallback;

/**
 * インテントから転送されたURLをWebViewに表示する画面
 */
public class WebViewActivity extends ViewerBaseActivity {
	public static final int initialState = 0;

	public CustomWebChromeClient mWebChromeClient;
	public WebView mWebView;
	public View over;
	public PageLoadTask thread;
	public AlphaAnimation fadeOut;
	public AlphaAnimation fadeIn;
	public View leftSide;
	public View rightSide;
	public final DownloadStartListener downloadListener = new DownloadStartListener(this);
	public final PageCallback mHideListener = new PageCallback(this);
	/**
	 * One listener class serves four toolbar buttons, told apart by the index: 0 home, 1 back, 2
	 * forward, 3 bookmark, matching the wiring in onCreate.
	 */
	public final ToolbarClickListener homeListener = new ToolbarClickListener(this, 0);
	public final ToolbarClickListener backListener = new ToolbarClickListener(this, 1);
	public final ToolbarClickListener forwardListener = new ToolbarClickListener(this, 2);
	public final ToolbarClickListener bookmarkListener = new ToolbarClickListener(this, 3);
	public final ConsumeTouchListener oListener = new ConsumeTouchListener(0);

	/**
	 * ビューとその子孫が保持するDrawableの参照を解放する。
	 */
	public static void recycleViews(View visibleItem) {
		// A null view is ignored, so the recursion can be handed any findViewById result.
		if (visibleItem != null) {
			final Drawable nullableDrawable = null;

			// Subclasses are tested first: ImageButton extends ImageView and SeekBar extends
			// ProgressBar, so a SeekBar also loses its thumb.
			if (visibleItem instanceof ImageButton) {
				ImageButton self = (ImageButton) visibleItem;
				self.setImageDrawable(nullableDrawable);
			} else if (visibleItem instanceof ImageView) {
				ImageView self = (ImageView) visibleItem;
				self.setImageDrawable(nullableDrawable);
			} else if (visibleItem instanceof SeekBar) {
				SeekBar self = (SeekBar) visibleItem;
				self.setProgressDrawable(nullableDrawable);
				self.setThumb(nullableDrawable);
			} else if (visibleItem instanceof ProgressBar) {
				ProgressBar self = (ProgressBar) visibleItem;
				self.setProgressDrawable(nullableDrawable);
			}

			visibleItem.setBackgroundDrawable(nullableDrawable);

			if (visibleItem instanceof ViewGroup) {
				ViewGroup wrapper = (ViewGroup) visibleItem;
				final int childCount = wrapper.getChildCount();
				for (int i = 0; i < childCount; ++i) {
					recycleViews(wrapper.getChildAt(i));
				}
			}
		}
	}

	/**
	 * Exact string comparison against four bundled asset pages, so a URL with any extra query or
	 * fragment is not treated as an error page.
	 */
	public static boolean isErrorPage(String url) {
		return "file:///android_asset/sphone_timeout_error.html".equals(url)
					|| "file:///android_asset/tablet_timeout_error.html".equals(url)
					|| "file:///android_asset/sphone_404etc.html".equals(url)
					|| "file:///android_asset/tablet_404etc.html".equals(url);
	}

	public final void updateNavButtons() {
		if (this.countForwardSteps() != 0) {
			findViewById(R.id.web_view_bar_forward).startAnimation(this.fadeIn);
		} else {
			findViewById(R.id.web_view_bar_forward).startAnimation(this.fadeOut);
		}
		if (this.countBackSteps(false) != 0) {
			findViewById(R.id.web_view_bar_back).startAnimation(this.fadeIn);
		} else {
			findViewById(R.id.web_view_bar_back).startAnimation(this.fadeOut);
		}
	}

	/**
	 * Returns a negative step count, or 0 when no earlier normal page exists. Example: history A,
	 * B, error with the error page current and isErrorCounted false: B is skipped, A is reached at
	 * 2 steps, result -2. From a normal page in A, error, C the error entry is passed over and the
	 * result is also -2.
	 */
	public final int countBackSteps(boolean isErrorCounted) {
		int ans = 0;

		// error_pageとそれ以外のページは別のものとして扱う
		WebBackForwardList backForwardList = this.mWebView.copyBackForwardList();
		boolean flagEntryErrorPage = isErrorPage(this.mWebView.getUrl());

		for (int i = backForwardList.getCurrentIndex() - 1; i >= 0; --i) {
			++ans;
			if (!isErrorPage(backForwardList.getItemAtIndex(i).getUrl())) {
				if (!flagEntryErrorPage || isErrorCounted) {
					return -ans;
				}
				// エラーページ表示中は、直前の通常ページを1つ飛ばす
				isErrorCounted = true;
			}
		}
		return 0;
	}

	/**
	 * Counts forward steps up to the first normal page; for A (current), error, B the result is 2.
	 */
	public final int countForwardSteps() {
		int ans = 0;
		WebBackForwardList backForwardList = this.mWebView.copyBackForwardList();
		int i = backForwardList.getCurrentIndex() + 1;
		while (i < backForwardList.getSize()) {
			++ans;
			if (!isErrorPage(
							backForwardList.getItemAtIndex(i)
							.getUrl())) {
				break;
			}
			++i;
		}
		// The loop only runs off the end when no normal page lies ahead, which yields 0.
		if (i >= backForwardList.getSize()) {
			ans = 0;
		}
		return ans;
	}

	/**
	 * 表示切り替え時（回転時ほか）の表示調整
	 */
	public final void adjustPanelWidths() {
		Point size = new Point();
		this.getWindowManager().getDefaultDisplay().getRealSize(size);

		// Width in dp less 350: a real width of 1600 px at density 2 is 800 dp, leaving 450, so
		// each panel width is set to 225; 350 dp or narrower collapses both panels to 0.
		int t = (int) (size.x / this.getResources().getDisplayMetrics().density) - 350;
		if (t <= 0) {
			ViewGroup.LayoutParams params = this.leftSide.getLayoutParams();
			params.width = 0;
			this.leftSide.setLayoutParams(params);

			params = this.rightSide.getLayoutParams();
			params.width = 0;
			this.rightSide.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = this.leftSide.getLayoutParams();
			int half = params.width = t / 2;
			this.leftSide.setLayoutParams(params);

			params = this.rightSide.getLayoutParams();
			params.width = half;
			this.rightSide.setLayoutParams(params);
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.adjustPanelWidths();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated instance closes all activities and finishes without building its views, so
		// mWebView stays null in this case.
		if (savedInstanceState != null) {
			// 再生成されたActivityは破棄する
			this.closeAllActivities();
			this.finish();
			return;
		}

		// Content View 設定
		this.setContentView(R.layout.payment_manager2);

		this.mWebView = (WebView) this.findViewById(R.id.web_view_content);

		// The extra is required: when absent, link is null and the indexOf call below throws
		// NullPointerException.
		String link = this.getIntent().getStringExtra("Link");

		WebPageClient client = new WebPageClient(this, this.findViewById(R.id.web_view_progress));
		client.pageFinishedCallback = this.mHideListener;
		this.mWebView.setWebViewClient(client);

		(this.mWebChromeClient = new CustomWebChromeClient(this, this)).contentContainer =
					(ViewGroup) this.findViewById(R.id.content_frame);
		this.mWebChromeClient.customViewContainer = (FrameLayout) this.findViewById(R.id.customViewContainer);
		this.mWebChromeClient.progressBar = (ProgressBar) this.findViewById(R.id.web_view_loading_progress);
		this.mWebChromeClient.navigationBar = this.findViewById(R.id.web_view_bar_top);
		this.mWebView.setWebChromeClient(this.mWebChromeClient);
		this.mWebView.setDownloadListener(this.downloadListener);

		// JavaScript and DOM storage on, caching off so each load goes to the network, wide
		// viewport with overview mode and initial scale 1 so pages open zoomed out to the width,
		// plus pinch zoom with built-in controls.
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		this.mWebView.getSettings().setDomStorageEnabled(true);
		this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.mWebView.getSettings().setUseWideViewPort(true);
		this.mWebView.getSettings().setLoadWithOverviewMode(true);
		this.mWebView.setInitialScale(1);
		this.mWebView.getSettings().setBuiltInZoomControls(true);
		this.mWebView.getSettings().setSupportZoom(true);

		String userAgentString = this.mWebView.getSettings().getUserAgentString();
		try {
			String versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// バージョン名は使用しない
		}
		// Only links containing that host string get the agent built by UserAgentUtil; others keep
		// the WebView default.
		String userAgent = link.indexOf("partner-news.example") >= 0
					? UserAgentUtil.build(userAgentString) : userAgentString;
		this.mWebView.getSettings()
			.setUserAgentString(userAgent);

		// Surrounding whitespace and embedded newlines are removed before the URL is loaded or
		// handed to the dialog action.
		final String trimmed = link.trim().replace("\n", "");
		int uaFlags = UserAgentUtil.flags;

		boolean connectedFlag = false;
		final ConnectivityManager mConnMan = (ConnectivityManager) this
							.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = mConnMan.getActiveNetworkInfo();
		// No active network counts as offline; a mobile connection counts as online without
		// probing; any other type is checked with NetworkChecker.
		if (info != null) {
			if (info.isConnected()) {
				String typeName = info.getTypeName();
				if (typeName.equalsIgnoreCase("mobile")) {
					connectedFlag = true;
				} else if (typeName.equals("WIFI")) {
					connectedFlag = new NetworkChecker(0, false)
						.isAvailable();
				} else {
					connectedFlag = new NetworkChecker(0, false)
									.isAvailable();
				}
			}
		}

		if (!connectedFlag) {
			final String title = this
						.getString(R.string.common_message);
			final String message = this
						.getString(R.string.error_not_access_internet);
			final DispatchRunnable action = new DispatchRunnable(this, trimmed,
						10, false);

			SparseArray<AlertDialog> dialogSet = DialogCache.dialogs;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok,
						DialogCache.okListener);

			AlertDialog dialog = builder.create();
			dialog.setOnDismissListener(
					new DialogDismissListener(action));
			dialog.setCanceledOnTouchOutside(true);

			// 同じ種類のダイアログは重ねて表示しない
			synchronized (DialogCache.class) {
				// Slot 2 of the shared dialog cache is filled only when empty, so a second offline
				// dialog of this kind is not stacked on one already cached.
				if (dialogSet.get(2) == null) {
					dialog.show();
					dialogSet.put(2, dialog);
				}
			}
		} else {
			if (this.thread == null || this.thread.isCancelled()) {
				this.thread = new PageLoadTask(this.mWebView);

				Void[] args = new Void[] { };
				this.thread.execute(args);
			}
			this.mWebView.loadUrl(trimmed);
		}

		// クリックリスナーのセット
		findViewById(R.id.web_view_bar_top).setOnClickListener(this.oListener);
		(this.over = findViewById(R.id.web_view_menu_over)).setOnClickListener(this.oListener);
		findViewById(R.id.web_view_menu_sphone_home).setOnClickListener(this.homeListener);
		findViewById(R.id.web_view_bar_back).setOnClickListener(this.backListener);
		findViewById(R.id.web_view_bar_forward).setOnClickListener(this.forwardListener);
		findViewById(R.id.web_view_menu_bookmark).setOnClickListener(this.bookmarkListener);

		// Zero-duration animations that fill after act as instant opacity switches between 50% and
		// full for the navigation buttons.
		fadeOut = new AlphaAnimation(1.0f, 0.50f);
		fadeOut.setDuration(0);
		fadeOut.setFillAfter(true);
		fadeIn = new AlphaAnimation(0.50f, 1.0f);
		fadeIn.setDuration(0);
		fadeIn.setFillAfter(true);

		this.leftSide = this.findViewById(R.id.web_view_panel_left);
		this.rightSide = this.findViewById(R.id.web_view_panel_right);

		// This must follow the creation of fadeIn and fadeOut, and adjustPanelWidths must follow
		// the lookup of the side panels.
		this.updateNavButtons();

		this.adjustPanelWidths();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		if (this.thread != null) {
			this.thread.cancel(true);
		}

		// WebView, WebChromeClient 解放処理
		if (this.mWebView != null) {
			// Loading is stopped and both clients detached before destroy, so they stop receiving
			// callbacks from this WebView.
			this.mWebView.stopLoading();
			this.mWebView.setWebChromeClient(null);
			this.mWebView.setWebViewClient(null);
			this.mWebView.clearCache(true);
			this.mWebView.destroy();
		}

		recycleViews(this.findViewById(R.id.frameLayout_webview));
	}

	@Override
	public final boolean onKeyDown(int inKeyCode, KeyEvent paraKeyEvent) {
		// Back first closes a full-screen custom view if one is showing, otherwise finishes; the
		// key is reported as unhandled either way.
		if ((paraKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (this.findViewById(R.id.customViewContainer).getVisibility() == View.VISIBLE) {
				this.mWebChromeClient.onHideCustomView();
			} else {
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(inKeyCode, paraKeyEvent);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Lifecycle is forwarded so the WebView pauses and resumes its own processing along with
		// the activity.
		this.mWebView.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
		this.mWebView.onPause();
	}
}
