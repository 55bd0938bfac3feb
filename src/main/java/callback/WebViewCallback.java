package callback;

import android.graphics.Canvas;
import android.view.MotionEvent;

// Told by WebViewSelection when its page is drawn, scrolled or touched.
public interface WebViewCallback {
    void onDraw(Canvas canvas);

    void onScroll(int l, int t, int oldl, int oldt);

    void onTouch(MotionEvent event);
}
