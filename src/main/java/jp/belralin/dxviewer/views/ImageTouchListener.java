/*
 * Touch handler for one thumbnail that gives press feedback and decides whether the gesture counts
 * as a tap. Its coordinates and moved flag live on the PageThumbnailAdapter, so every thumbnail's
 * listener reads and writes the same state. A tap calls the adapter's openPage with this
 * listener's position.
 */
package jp.belralin.dxviewer.views;

import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public final class ImageTouchListener implements View.OnTouchListener {
    public final PageThumbnailAdapter adapter;

    public final int position;

    public ImageTouchListener(PageThumbnailAdapter adp, int position) {
        super();
        this.adapter = adp;
        this.position = position;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        LightingColorFilter nFilter;
    	PageThumbnailAdapter ap = this.adapter;
        ap.getClass();
        // Action 0 stores the start Y and tints the drawable's paint. Action 1 stores the end Y,
        // restores the paint and may open the page. Action 2 marks movement. Action 3 only
        // restores the paint.
        switch (event.getAction()) {
            case 0: {
                event.getEventTime();
                ap.touchDownY = event.getY();
                ImageView imageView = (ImageView) view;
                ZoomImageDrawable drawable = (ZoomImageDrawable) imageView.getDrawable();
                drawable.getClass();
                // Darken the thumbnail while it is pressed.
                nFilter = new LightingColorFilter(0xFF444444, 1);
                drawable.paint.setAlpha(200);
                drawable.paint.setColorFilter(nFilter);
                break;
            }
            case 1: {
                event.getEventTime();
                ap.touchUpY = event.getY();
                ImageView imageView = (ImageView) view;
                Paint paint = ((ZoomImageDrawable) imageView.getDrawable()).paint;
                paint.setAlpha(255);
                paint.setColorFilter(null);
                // After movement, the release still counts as a tap if vertical travel stays under
                // 12. For example, down at 100 and up at 108 opens the page, but up at 130 does
                // not. With no movement the page always opens.
                if(ap.moved) {
                    if(Math.abs(ap.touchUpY - ap.touchDownY) < 12.0) {
                        ap.openPage(this.position);
                    }
                }
                else {
                    ap.openPage(this.position);
                }
                break;
            }
            case 2:
                ap.moved=true;
                break;
            case 3: {
                ImageView imageView = (ImageView) view;
                Paint paint = ((ZoomImageDrawable) imageView.getDrawable()).paint;
                paint.setAlpha(255);
                paint.setColorFilter(null);
                break;
            }
            default:
                break;
        }
        // Resets after every finished or cancelled gesture, so the next one starts with moved
        // false and zero coordinates.
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ap.moved = false;
            ap.touchDownY = 0f;
            ap.touchUpY= 0f;
        }
        // Returning true consumes every event this listener receives.
        return true;
    }
}
