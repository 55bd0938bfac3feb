package callback;

import android.view.MotionEvent;

// Told by WebViewSelection when its page is scrolled or touched.
public interface WebViewCallback {
    void onScroll(int l, int t, int oldl, int oldt);

    void onTouch(MotionEvent event);
}
