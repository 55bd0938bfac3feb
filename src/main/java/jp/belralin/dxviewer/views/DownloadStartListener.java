/*
 * Hands each WebView download to another app by wrapping its URL in a VIEW intent started from the
 * activity.
 */
package jp.belralin.dxviewer.views;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

public final class DownloadStartListener implements DownloadListener {
    public final WebViewActivity activity;

    public DownloadStartListener(final WebViewActivity webviewActivity) {
        this.activity = webviewActivity;
    }

    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimeType, final long contentLength) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setType(mimeType);
        intent.setData(Uri.parse(url));
        // Any failure to start, such as no app handling the intent, is swallowed, so the download
        // is silently dropped.
        try {
            this.activity.startActivity(intent);
        } catch (Exception ex) {
        }
    }
}
