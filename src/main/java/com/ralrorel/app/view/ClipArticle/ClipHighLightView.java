package com.ralrorel.app.view.ClipArticle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrorel.app.activity.ClipHighLightActivity;

import app.clip.view.ClipTouchListener;
import app.clip.view.ZoomModel;
import jp.belralin.dxviewer.views.ZoomState;

/**
 * Shows the clipped page with the article highlighted: the activity draws the page part imagePart
 * (image pixels) into bitmapPos (view pixels); both follow the zoom model (zoom, and the centre of
 * the visible part offsetX/offsetY as fractions of the image) and the aspect quotient of image and view.
 */
public class ClipHighLightView extends View {
    public ClipHighLightActivity activity;
    public ClipTouchListener touchListener;
    public ZoomModel zoomModel;
    /** View and image sizes; rotation is (image width / image height) / (view width / view height). */
    public final ZoomState aspect = new ZoomState();
    public final RectF bitmapPos = new RectF();
    public final Rect imagePart = new Rect();
    /** True while the view is being changed, when flings are ignored. */
    public boolean busy;
    public long lastUpdateTime;
    public long lastTouchTime;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ClipHighLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void markUpdated(long time) {
        this.lastUpdateTime = time;
    }

    public void setLastTouchTime(long time) {
        this.lastTouchTime = time;
    }

    /** The sizes and aspect quotient for a view of this size. */
    public void updateLayout(int width, int height) {
        if (activity == null || width == 0 || height == 0) {
            return;
        }
        aspect.offsetX = width;
        aspect.offsetY = height;
        aspect.scaleX = activity.getWidth();
        aspect.scaleY = activity.getHeight();
        aspect.rotation = ((float) activity.getWidth() / activity.getHeight()) / ((float) width / height);
    }

    /** The view has its size (laid out, or resized): the sizes and aspect for it, and the page part shown in it. */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateLayout(width, height);
        zoomModel.update();
        zoomModel.notifyChanged();
    }

    /** One step of the zoom model: shown now. */
    public void onFrame(long time) {
        markUpdated(time);
        refresh();
    }

    /** Works out which part of the page is seen where, then redraws (also on the loader's thread, once the page's size comes). */
    public void refresh() {
        if (activity != null && zoomModel != null && getWidth() > 0 && getHeight() > 0) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int imageWidth = activity.getWidth();
            int imageHeight = activity.getHeight();
            float zoom = zoomModel.zoom;
            float zoomX = Math.min(zoom, zoom * aspect.rotation) * viewWidth / imageWidth;
            float zoomY = Math.min(zoom, zoom / aspect.rotation) * viewHeight / imageHeight;
            imagePart.left = (int) (zoomModel.offsetX * imageWidth - viewWidth / (zoomX * 2));
            imagePart.top = (int) (zoomModel.offsetY * imageHeight - viewHeight / (zoomY * 2));
            imagePart.right = (int) (imagePart.left + viewWidth / zoomX);
            imagePart.bottom = (int) (imagePart.top + viewHeight / zoomY);
            bitmapPos.set(0, 0, viewWidth, viewHeight);
            if (imagePart.left < 0) {
                bitmapPos.left += -imagePart.left * zoomX;
                imagePart.left = 0;
            }
            if (imagePart.right > imageWidth) {
                bitmapPos.right -= (imagePart.right - imageWidth) * zoomX;
                imagePart.right = imageWidth;
            }
            if (imagePart.top < 0) {
                bitmapPos.top += -imagePart.top * zoomY;
                imagePart.top = 0;
            }
            if (imagePart.bottom > imageHeight) {
                bitmapPos.bottom -= (imagePart.bottom - imageHeight) * zoomY;
                imagePart.bottom = imageHeight;
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (activity != null) {
            activity.draw(canvas, bitmapPos, imagePart, paint, getWidth(), getHeight(), 0);
        }
    }
}
