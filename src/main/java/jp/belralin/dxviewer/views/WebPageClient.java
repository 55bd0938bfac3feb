/*
 * Page client for WebViewActivity that manages the activity's shared page-loading task, a banner
 * view, stored HTTP credentials and links handed to other apps. onPageStarted starts a
 * PageLoadTask when none is running and then toggles the banner. onPageFinished cancels that task
 * and, when pageFinishedCallback is set, has its owning activity refresh its navigation buttons.
 * CustomWebChromeClient also cancels the same task when a title arrives.
 */
package jp.belralin.dxviewer.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import callback.PageCallback;
import jp.belralin.dxviewer.R;
import app.ui.PageLoadTask;

public final class WebPageClient extends WebViewClient {
    /**
     * Optional: while it is null, finished pages do not update the navigation buttons. Its owner
     * must be a WebViewActivity, or the cast fails.
     */
    public PageCallback pageFinishedCallback;
    public final WebViewActivity activity;
    public final View progressBar;

    public WebPageClient(final WebViewActivity webviewActivity, final View banner) {
        this.activity = webviewActivity;
        this.progressBar = banner;
    }

    public void notifyPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);
        if (this.pageFinishedCallback != null) {
            int i = WebViewActivity.initialState;
            ((WebViewActivity) this.pageFinishedCallback.owner).updateNavButtons();
        }
    }

    public void updateBannerVisibility(WebView webView, String url, Bitmap bitmap){
        super.onPageStarted(webView, url, bitmap);

        // The banner is shown only for URLs that contain this substring and is hidden for all
        // others, on every page start.
        if (url.contains("publisher.example")) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }

    }

    public void onPageFinished(final WebView webView, final String url) {
        if (this.activity.thread != null && !this.activity.thread.isCancelled()) {
            this.activity.thread.cancel(true);
        }

        notifyPageFinished(webView, url);
    }

    public void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {
        // A new task is created only when there is none or the last one was cancelled, so a page
        // that starts while the task is still running does not start a second one.
        if (this.activity.thread == null || this.activity.thread.isCancelled()) {
            this.activity.thread = new PageLoadTask(webView);
            this.activity.thread.execute(new Void[0]);
        }
        updateBannerVisibility(webView,url,bitmap);
    }

    public void onReceivedHttpAuthRequest(final WebView webView, final HttpAuthHandler httpAuthHandler, final String host, final String realm) {
        // Credentials saved in the WebView for this host and realm are used only when exactly a
        // username and password pair comes back; otherwise the request is cancelled.
        String[] httpAuthUsernamePassword = webView.getHttpAuthUsernamePassword(host, realm);
        if (httpAuthUsernamePassword != null && httpAuthUsernamePassword.length == 2) {
            httpAuthHandler.proceed(httpAuthUsernamePassword[0], httpAuthUsernamePassword[1]);
        } else {
            httpAuthHandler.cancel();
        }
    }

    public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        // The bug-report address must be checked before the general mailto case, which would also
        // match it.
        if (url.startsWith("mailto:" + webView.getContext().getResources().getString(R.string.mail_address_bugreport))) {
            Intent intent = new Intent("android.intent.action.SENDTO");
            intent.setData(Uri.parse(url));
            String subject = webView.getContext().getResources().getString(R.string.mail_subject_bugreport);
            // The body is the resource text followed by the device model, ",Android", the OS
            // release, a comma and the app version name. If the version lookup fails, the name
            // stays empty and the body ends with the comma.
            String body = webView.getContext().getResources().getString(R.string.mail_body_bugreport) + Build.MODEL + ",Android" + Build.VERSION.RELEASE + ",";
            Context ctx = webView.getContext().getApplicationContext();
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            // Add the version number of this app to the report
            String verName = "";
            try {
                verName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
            } catch (PackageManager.NameNotFoundException ignore) {
            }
            intent.putExtra("android.intent.extra.TEXT", body + verName);
            startIfHandled(webView.getContext(), intent);
            return true;
        } else if (url.startsWith("mailto:")) {
            Intent intent = new Intent("android.intent.action.SENDTO");
            intent.setData(Uri.parse(url));
            startIfHandled(webView.getContext(), intent);
            return true;
        } else if (url.startsWith("vnd.youtube")) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startIfHandled(webView.getContext(), intent);
            return true;
        } else if (url.endsWith(".mp3")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse((url)), "audio/*");
            startIfHandled(webView.getContext(), intent);
            return true;
        } else if (url.endsWith(".mp4") || url.endsWith(".3gp")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse((url)), "video/*");
            startIfHandled(webView.getContext(), intent);
            return true;
        } else {
            // Any other URL goes to the default handling, which lets the WebView load it.
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    /**
     * Only ActivityNotFoundException is swallowed, so a link with no app to handle it does
     * nothing, while other exceptions still propagate.
     */
    private static void startIfHandled(final Context context, final Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
        }
    }
}
