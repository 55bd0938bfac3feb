/*
 * Acts as a background watchdog for a WebView load. doInBackground spins until pageLoaded is set
 * elsewhere, the task is cancelled, or 30 seconds pass after onPreExecute stamps loadStart. If the
 * wait timed out and the view is still shown, onPostExecute loads a bundled timeout page.
 */
package app.ui;

import android.os.AsyncTask;
import android.text.format.Time;
import android.webkit.WebView;

public final class PageLoadTask extends AsyncTask {

    public final WebView webView;
    public final Time loadStart;
    public final Time lastTick;
    /**
     * Set to true from outside to end the wait; doInBackground polls it continuously without
     * sleeping.
     */
    public Boolean pageLoaded;

    public PageLoadTask(final WebView webView) {
        loadStart = new Time();
        lastTick = new Time();
        pageLoaded = Boolean.FALSE;
        this.webView = webView;
    }

    @Override
    public final Object doInBackground(final Object[] notUsed) {
        while (!pageLoaded) {
            if (webView == null || isCancelled()) {
                pageLoaded = Boolean.TRUE;
                return "PAGE_LOADED";
            }
            lastTick.setToNow();
            // Example: with loadStart at 0 ms, the first tick past 30000 ms returns the timeout
            // marker.
            if (lastTick.toMillis(false) - loadStart.toMillis(false) > 30000) {
                return "CONNECTION_TIMEOUT";
            }
        }
        return "PAGE_LOADED";
    }

    @Override
    public final void onPostExecute(final Object result) {
        final String resultString = (String)result;
        if (webView == null) {
            return;
        }
        if ("CONNECTION_TIMEOUT".equals(resultString)) {
            if (webView.isShown()) {
                webView.loadUrl("file:///android_asset/sphone_timeout_error.html");
            }
        } else if (!"PAGE_LOADED".equals(resultString)) {
            if (webView.isShown()) {
                webView.loadUrl("file:///android_asset/sphone_404etc.html");
            }
        }
        return;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        loadStart.setToNow();
        return;
    }
}
