/*
 * WebView with JavaScript enabled, caching disabled and a hardware layer. It forwards its drawing,
 * scroll changes and touches to a host MarkerWebViewActivity.
 */
package com.ralrorel.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.MarkerWebViewActivity;

public class WebViewSelection extends WebView {

    public MarkerWebViewActivity host;

    public WebViewSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.col_page_bg));
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.setLayerType(LAYER_TYPE_HARDWARE, null);
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (host != null) {
            // The host paints on the canvas before the page content does, so whatever it draws
            // ends up beneath what the WebView draws.
            host.onDraw(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (host != null) {
            // Forwarded after the WebView has applied the new scroll position, with both the new
            // and the old offsets.
            host.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Unlike the other callbacks, this one has no null check, so host must be set before any
        // touch reaches the view. The host sees each event before the WebView handles it.
        this.host.onTouch(motionEvent);
        return super.onTouchEvent(motionEvent);
    }
}
