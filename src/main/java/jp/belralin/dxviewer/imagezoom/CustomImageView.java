/*
 * Displays an image inside a pager page and keeps its zoom and pan in two matrices. matrix1 fits
 * the drawable to the view, matrix2 carries the zoom and pan on top of it, and getConcatMatrix
 * joins them for every setImageMatrix call. The scale detector receives every touch, and the
 * gesture detector receives them outside a pinch. A drawable set before the view has a width is
 * parked in pendingDrawable and applied from onLayout, which also rebuilds matrix1 for the new
 * size. Zooming and panning set pagingDisabled on the CustomViewPager two levels up, so swipes
 * move the image rather than the page.
 */
package jp.belralin.dxviewer.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.belralin.dxviewer.views.CustomViewPager;

import app.callback.ObjectPool;

import imagezoom.BitmapHolderDrawable;
import imagezoom.GestureListener;
import imagezoom.PendingDrawable;
import imagezoom.ScaleListener;
import imagezoom.ZoomRunnable;

public class CustomImageView extends ImageView {

    /**
     * Scale of matrix2 as last recorded by updateDrawable, or by zoomTo outside a pinch; paging is
     * re-enabled only when it equals exactly 1.
     */
    public float fw_bs;
    /**
     * Upper zoom limit for matrix2; a value below 1 means not yet computed, so getMaxScale fills
     * it lazily.
     */
    public float fw_maxs;
    /**
     * Set to a third of the maximum scale whenever a drawable is applied, e.g. a maximum of 8
     * gives about 2.67.
     */
    public float fw_zt;
    /**
     * Base matrix that scales and centres the drawable in the view; rebuilt on each layout and on
     * each drawable change.
     */
    public final Matrix matrix1;
    /**
     * User zoom and pan, applied after matrix1; reset to identity whenever a drawable is applied.
     */
    public final Matrix matrix2;
    public final ObjectPool pool = new ObjectPool(3);

    public int mode;

    public final GestureListener mGestureListener;
    public final GestureDetector mGestureDetector;

    public final ScaleListener mScaleListener;
    public final ScaleGestureDetector mScaleDetector;

    public final Handler handler = new Handler();

    public boolean zoomEnabled;
    public boolean scrollEnabled;
    public final boolean doubleTapEnabled;

    // drawable set before the view had a size; applied on the next layout
    public PendingDrawable pendingDrawable = null;

    /**
     * Negative until first read; getMinScale then fixes it at 1.
     */
    public float minScale = -1.0f;
    /**
     * Scratch matrix returned by getConcatMatrix; its contents change on the next call, so callers
     * must use the result before calling again.
     */
    public final Matrix tempMatrix;
    public final float[] matrixValues;
    /**
     * Size recorded by onLayout, -1 until the first layout; computeMaxScale divides by these
     * values.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;
    /**
     * drawableRect is scratch space for the mapped drawable bounds; resultRect is the object
     * getDisplayRect returns, reused on every call.
     */
    public final RectF drawableRect;
    public final RectF resultRect;
    /**
     * Holds a pending pan step: left is the x shift and top the y shift, while right and bottom
     * stay zero.
     */
    public final RectF scrollDelta;

    public View firstView = null;
    public View secondView = null;

    // scale applied to the base matrix
    public float fw_tmp1 = 0.0f;

    public CustomImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.matrix1 = new Matrix();
        this.matrix2 = new Matrix();
        this.tempMatrix = new Matrix();
        this.matrixValues = new float[9];
        this.drawableRect = new RectF();
        this.resultRect = new RectF();
        this.scrollDelta = new RectF();

        // The matrix scale type is needed for setImageMatrix to take effect, because ImageView
        // ignores the image matrix under other scale types.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        ViewConfiguration.get(getContext()).getScaledTouchSlop();

        this.mGestureListener = new GestureListener(this, 0);
        this.mScaleListener = new ScaleListener(this);
        this.mScaleDetector = new ScaleGestureDetector(getContext(), this.mScaleListener);
        this.mGestureDetector = new GestureDetector(getContext(), this.mGestureListener, (Handler) null, true);
        this.fw_bs = 1.0f;

        this.zoomEnabled = true;
        this.doubleTapEnabled = true;
        this.scrollEnabled = true;

        this.mode = 1;
    }

    /**
     * Applies the correction from getDisplayRect to matrix2, centring an axis smaller than the
     * view and otherwise closing any gap at an edge; nothing changes when both shifts are zero or
     * no drawable is set.
     */
    public final void fixTranslation() {
        if (getDrawable() == null) return;
        RectF displayRect = getDisplayRect(this.matrix2);
        if (displayRect.left != 0.0f || displayRect.top != 0.0f) {
            this.matrix2.postTranslate(displayRect.left, displayRect.top);
            this.setImageMatrix(getConcatMatrix(this.matrix2));
        }
    }

    /**
     * Returns the shift that would fix the drawn bounds, not the bounds themselves: left holds dx
     * and top holds dy, with right and bottom zero. The drawable's intrinsic bounds are mapped
     * through matrix1 followed by the given matrix, and both axes are handled the same way.
     */
    public final RectF getDisplayRect(Matrix matrix) {
        if (getDrawable() == null) {
            return new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        }
        this.resultRect.set(0.0f, 0.0f, 0.0f, 0.0f);
        Drawable drawable = getDrawable();
        RectF rect;
        if (drawable == null) {
            rect = null;
        } else {
            Matrix concatMatrix = getConcatMatrix(matrix);
            rect = this.drawableRect;
            rect.set(0.0f, 0.0f, (float) drawable.getIntrinsicWidth(), (float) drawable.getIntrinsicHeight());
            concatMatrix.mapRect(rect);
        }
        float height = rect.height();
        float width = rect.width();
        int displayHeight = getHeight();
        float dy = 0.0f;
        // Shorter than the view, so centre it. Example: height 400 in an 800 view with top at 100
        // gives dy = (800 - 400) / 2 - 100 = 100, moving the top to 200.
        if (height < ((float) displayHeight)) {
            dy = (((float) displayHeight) - height) / 2.0f - rect.top;
        } else if (rect.top > 0.0f) {
            dy = -rect.top;
        } else if (rect.bottom < ((float) displayHeight)) {
            dy = ((float) getHeight()) - rect.bottom;
        }
        int displayWidth = getWidth();
        float dx;
        if (width < ((float) displayWidth)) {
            dx = (((float) displayWidth) - width) / 2.0f - rect.left;
        } else if (rect.left > 0.0f) {
            dx = -rect.left;
        } else if (rect.right < ((float) displayWidth)) {
            dx = ((float) displayWidth) - rect.right;
        } else {
            dx = 0.0f;
        }
        // Reuses resultRect, so the returned value is valid only until the next call.
        this.resultRect.set(dx, dy, 0.0f, 0.0f);
        return this.resultRect;
    }

    /**
     * Applies matrix1 first and then the given matrix; the result is the shared tempMatrix.
     */
    public final Matrix getConcatMatrix(Matrix matrix) {
        this.tempMatrix.set(this.matrix1);
        this.tempMatrix.postConcat(matrix);
        return this.tempMatrix;
    }


    /**
     * Falls back to computeMaxScale while no limit of at least 1 has been set, and caches the
     * result.
     */
    public final float getMaxScale() {
        if (this.fw_maxs < 1.0f) {
            this.fw_maxs = computeMaxScale();
        }
        return this.fw_maxs;
    }

    public final float getMinScale() {
        if (this.minScale < 0.0f) {
            this.minScale = 1.0f;
        }
        return this.minScale;
    }

    /**
     * Scales by fw_tmp1 and centres the scaled drawable. Example: a 500 px wide drawable at scale
     * 1 in a 1000 px view gets an x offset of (1000 - 500) / 2 = 250. Uses the current view size,
     * so it only makes sense after layout.
     */
    public final void configureBaseMatrix(Drawable drawable, Matrix matrix) {
        float width = (float) getWidth();
        float height = (float) getHeight();
        float intrinsicWidth = (float) drawable.getIntrinsicWidth();
        float intrinsicHeight = ((float) drawable.getIntrinsicHeight());
        matrix.reset();
        float scale = this.fw_tmp1;

        matrix.postScale(scale, scale);
        matrix.postTranslate((width - (intrinsicWidth * scale)) / 2.0f, (height - (intrinsicHeight * scale)) / 2.0f);
    }

    /**
     * Reads the x scale entry of the matrix; with no rotation applied, this is the zoom factor.
     */
    public final float getScale(Matrix matrix) {
        matrix.getValues(this.matrixValues);
        return this.matrixValues[0];
    }

    @Override
    public final float getRotation() {
        return 0.0f;
    }

    /**
     * Allows zooming to four times the larger ratio of drawable size to view size. Example: a
     * 2000x1000 drawable in a 1000x1000 view gives max(2, 1) * 4 = 8. Without a drawable it
     * returns 1.
     */
    public final float computeMaxScale() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 1.0f;
        }
        return Math.max(((float) drawable.getIntrinsicWidth()) / ((float) this.viewWidth), ((float) drawable.getIntrinsicHeight()) / ((float) this.viewHeight)) * 4.0f;
    }


    /**
     * Pans matrix2 by the given distances, trimming each step so that no image edge moves inside
     * the view border. An axis that already fits inside the view is not panned at all. Afterwards
     * it tells the pager whether it may page.
     */
    public final void translateWithinBounds(double distanceX, double distanceY) {
        Matrix fw_temp2_matrix = this.matrix2;
        Drawable drawable = getDrawable();
        RectF rect;
        if (drawable == null) {
            rect = null;
        } else {
            Matrix concatMatrix = getConcatMatrix(fw_temp2_matrix);
            rect = this.drawableRect;
            rect.set(0.0f, 0.0f, (float) drawable.getIntrinsicWidth(), (float) drawable.getIntrinsicHeight());
            concatMatrix.mapRect(rect);
        }

        if (rect != null) {
            this.scrollDelta.set((float) distanceX, (float) distanceY, 0.0f, 0.0f);

            float width = (float) getWidth();
            float height = (float) getHeight();
            if (rect.top >= 0.0f && rect.bottom <= height) {
                this.scrollDelta.top = 0.0f;
            }
            if (rect.left >= 0.0f && rect.right <= width) {
                this.scrollDelta.left = 0.0f;
            }
            // Clamp so the step stops with the edge on the view border. Example: top -50, bottom
            // 900, view height 800, step +80: -50 + 80 >= 0, so the step becomes 50 and the top
            // lands at 0. These results are cast to int and lose their fraction.
            if (this.scrollDelta.top + rect.top >= 0.0f && rect.bottom > height) {
                this.scrollDelta.top = (int) (0.0f - rect.top);
            }
            if (this.scrollDelta.top + rect.bottom <= height - 0.0f && rect.top < 0.0f) {
                this.scrollDelta.top = (int) ((height - 0.0f) - rect.bottom);
            }
            if (this.scrollDelta.left + rect.left >= 0.0f && rect.right > width) {
                this.scrollDelta.left = (int) (0.0f - rect.left);
            }
            if (this.scrollDelta.left + rect.right <= width - 0.0f && rect.left < 0.0f) {
                this.scrollDelta.left = (int) ((width - 0.0f) - rect.right);
            }

            // The view must sit in a RelativeLayout that is a direct child of a CustomViewPager;
            // any other parent chain throws ClassCastException.
            CustomViewPager parentPager = (CustomViewPager) ((RelativeLayout) getParent()).getParent();

            // Paging stays enabled only when the horizontal step is in [0, 0.5); a negative step,
            // or one of 0.5 or more, keeps the pager from taking the gesture.
            if (this.scrollDelta.left >= 0.0f && this.scrollDelta.left < 0.5) {
                parentPager.pagingDisabled = false;
            } else {
                parentPager.pagingDisabled = true;
            }

            this.matrix2.postTranslate(this.scrollDelta.left, this.scrollDelta.top);
            setImageMatrix(getConcatMatrix(this.matrix2));
            // fixTranslation then recentres any axis that is still smaller than the view.
            fixTranslation();
        }
    }

    /**
     * Applies a new drawable, or none, and resets zoom and pan. If the view has no width yet, the
     * call is stored in pendingDrawable for onLayout. A maxScale below 1 means the limit is
     * computed from the drawable; setImageBitmap, for instance, passes -1.
     */
    public final void updateDrawable(Drawable drawable, float maxScale) {
        if (getWidth() <= 0) {
            this.pendingDrawable = new PendingDrawable(this, drawable, maxScale);
            return;
        }
        Matrix baseMatrix = this.matrix1;
        if (drawable != null) {
            configureBaseMatrix(drawable, baseMatrix);
            this.minScale = getMinScale();
            super.setImageDrawable(drawable);
        } else {
            baseMatrix.reset();
            super.setImageDrawable(null);
        }
        // Any previous zoom and pan is dropped for the new image.
        this.matrix2.reset();
        this.setImageMatrix(getConcatMatrix(this.matrix2));
        if (maxScale < 1.0f) {
            this.fw_maxs = computeMaxScale();
        } else {
            this.fw_maxs = maxScale;
        }
        // matrix2 was just reset, so fw_bs becomes 1 here.
        float[] values = new float[9];
        this.matrix2.getValues(values);
        this.fw_bs = values[0];
        this.fw_zt = getMaxScale() / 3.0f;
    }

    /**
     * Sets matrix2's scale to targetScale about the focus point by multiplying with its ratio to
     * the current scale. Example: current scale 2 and target 4 give a factor of 2. The target is
     * capped at fw_maxs but has no lower bound here.
     */
    public final void zoomTo(float targetScale, float focusX, float focusY) {
        if (targetScale > fw_maxs) {
            targetScale = fw_maxs;
        }

        float factor = targetScale / getScale(this.matrix2);

        this.matrix2.postScale(factor, factor, focusX, focusY);

        setImageMatrix(getConcatMatrix(this.matrix2));
        float newScale = getScale(this.matrix2);

        // During a pinch fw_bs keeps its earlier value, so the paging decision below uses that
        // value until the pinch ends.
        if (!this.mScaleDetector.isInProgress()) {
            this.fw_bs = newScale;
        }
        if (this.fw_bs == 1.0f) {
            CustomViewPager parentPager = (CustomViewPager) ((RelativeLayout) getParent()).getParent();
            parentPager.pagingDisabled = false;
        } else {
            CustomViewPager parentPager = (CustomViewPager) ((RelativeLayout) getParent()).getParent();
            parentPager.pagingDisabled = true;
        }
        fixTranslation();
    }

    /**
     * Hands a scale change to a ZoomRunnable posted on the handler. The target is clamped to the
     * maximum first. From a copy of matrix2 scaled by fw_t1 about the focus, getDisplayRect's left
     * and top corrections are scaled by fw_t1 and added to the focus. These values go to the
     * runnable with the start time, the start scale and the scale change.
     */
    public final void animateZoom(float fw_t1, float focusX, float focusY, float duration) {
        if (fw_t1 > getMaxScale()) {
            fw_t1 = getMaxScale();
        }
        long currentTimeMillis = System.currentTimeMillis();
        float scale = getScale(this.matrix2);

        Matrix matrix = new Matrix(this.matrix2);
        matrix.postScale(fw_t1, fw_t1, focusX, focusY);
        RectF rectF = getDisplayRect(matrix);

        float targetX = (rectF.left * fw_t1) + focusX;
        float targetY = (rectF.top * fw_t1) + focusY;

        ZoomRunnable zoomRunnable = new ZoomRunnable(this, duration, currentTimeMillis, fw_t1 - scale, scale, targetX, targetY);
        this.handler.post(zoomRunnable);
    }

    /**
     * Records the size and applies any deferred drawable. It then refits matrix1 to the new size
     * and zooms matrix2 back to the minimum scale about the centre, so every layout pass returns
     * the image to its fitted state.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewWidth = right - left;
        this.viewHeight = bottom - top;
        if (this.pendingDrawable != null) {
            PendingDrawable pending = this.pendingDrawable;
            // The field is cleared before running, so anything the run stores in pendingDrawable
            // survives.
            this.pendingDrawable = null;
            pending.run();
        }
        if (this.getDrawable() != null) {
            this.configureBaseMatrix(this.getDrawable(), this.matrix1);
            this.minScale = this.getMinScale();
            this.setImageMatrix(this.getConcatMatrix(this.matrix2));
            this.zoomTo(this.getMinScale(), this.getWidth() / 2.0f, this.getHeight() / 2.0f);
        }
    }

    /**
     * Always returns true, so the view keeps receiving the rest of the gesture.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // The gesture detector is skipped while a pinch is running, so drags and taps are not
        // reported mid-pinch.
        this.mScaleDetector.onTouchEvent(event);

        if (!this.mScaleDetector.isInProgress()) {
            this.mGestureDetector.onTouchEvent(event);
        }
        // Masking with 255 strips the pointer index. Action 1 is ACTION_UP, where a scale below
        // the minimum animates back to it about the centre with a duration of 50.
        switch (event.getAction() & 255) {
            case 1:
                if (getScale(this.matrix2) < this.getMinScale()) {
                    this.animateZoom(this.getMinScale(), this.getWidth() / 2.0f, this.getHeight() / 2.0f, 50.0f);
                }
                break;
        }
        return true;
    }

    @Override
    public final void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Passing -1 asks updateDrawable to compute the maximum scale from the drawable.
            this.updateDrawable((Drawable) new BitmapHolderDrawable(bitmap), -1.0f);
        } else {
            this.updateDrawable((Drawable) null, -1.0f);
        }
    }

    @Override
    public final void setImageDrawable(Drawable drawable) {
        this.updateDrawable(drawable, -1.0f);
    }

    @Override
    public final void setImageResource(int resId) {
        this.setImageDrawable(this.getContext().getResources().getDrawable(resId));
    }
}
