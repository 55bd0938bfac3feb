/*
 * Drawable that loads its image over the network on demand and paints it into the ImageView it was
 * built for. refresh() marks it active and starts a TileDownloadTask through TaskQueue, or
 * reprioritises one already pending; DrawableLoadCallback then stores the scaled result in bitmap
 * and calls postInvalidate. The active flag doubles as the lock shared by draw, refresh,
 * setSource, destroy and the callback, so a result is never stored after destroy. destroy() sets
 * cancelled, cancels any pending request and clears references, and later callbacks then recycle
 * what they receive.
 */
package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.download.TileDownloadTask;
import app.model.DialogUtil;
import app.ui.TaskQueue;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ZoomImageDrawable extends Drawable{
    public final Paint paint = new Paint(2);
    public final AtomicBoolean cancelled;
    /**
     * Set true by refresh(); it is also the monitor guarding every bitmap and loader change.
     */
    public final AtomicBoolean active;
    public Activity activity;
    public Bitmap bitmap;
    public Bitmap cachedBitmap;
    /**
     * Used by draw() to build bitmap when none is loaded.
     */
    public Bitmap fallbackBitmap;
    public DrawableLoadCallback loader;
    /**
     * True once a load has been started; the callback clears it after an offline or cache-disabled
     * failure.
     */
    public boolean loading;
    public ImageView imageView;
    public final int height;
    public final int width;
    public String baseUrl;
    public String fileName;
    public boolean cacheEnabled;

    public ZoomImageDrawable(ImageView imageview, Activity activity)
    {
        cancelled = new AtomicBoolean(false);
        active = new AtomicBoolean(false);
        loading = false;
        cacheEnabled = true;
        imageView = imageview;
        ViewGroup.LayoutParams layoutparams = imageview.getLayoutParams();
        // The size comes from the layout params minus padding at construction and stays fixed, so
        // the params must hold explicit pixel sizes; MATCH_PARENT or WRAP_CONTENT would give
        // negative values.
        width = (layoutparams.width - imageview.getPaddingLeft()) - imageview.getPaddingRight();
        height = (layoutparams.height - imageview.getPaddingTop()) - imageview.getPaddingBottom();
        this.activity = activity;
    }

    public final void releaseBitmap()
    {
        // Cancels and dequeues any pending request; clearing loader also stops refresh() from
        // reprioritising it.
        if (loader != null && loader.request != null)
        {
            loader.request.cancel();
            TaskQueue.instance.remove(loader.request);
        }
        loader = null;
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public final void startLoad()
    {
        // Without a file name no task is queued, though refresh() still marks loading; setSource
        // then starts the load if the drawable is active.
        if (fileName != null)
        {
            TileDownloadTask downloadtask = new TileDownloadTask(baseUrl, fileName);
            loader = new DrawableLoadCallback(this);
            loader.request = downloadtask;
            loader.delayMs.set(90);
            downloadtask.addListener(loader);
            TaskQueue.instance.add(downloadtask, 90);
        }
    }

    public final void destroy()
    {
        // Holding active orders this with the callbacks, which check cancelled under the same lock
        // and recycle any late bitmap.
        synchronized (active)
        {
            cancelled.set(true);
            releaseBitmap();
            imageView = null;
            fallbackBitmap = null;
            bitmap = null;
            cachedBitmap = null;
            activity = null;
        }
    }

    @Override
    public final void draw(Canvas canvas)
    {
        synchronized (active)
        {
            if (bitmap != null && !bitmap.isRecycled()) {
                int top = 0;
                // A bitmap shorter than 150 is drawn in a band that starts a quarter down the
                // bounds and ends at least three quarters down; e.g. bounds 400 high and bitmap
                // 100 high give top 100 and bottom max(300, 200) = 300. Taller ones fill 0 to
                // height.
                if (bitmap.getHeight() < 150)
                    top = getBounds().height() / 4;
                int bottom = Math.max(getBounds().height() / 4 * 3, top + bitmap.getHeight());
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dst = new Rect(0, top, width, bitmap.getHeight() < 150 ? bottom : height);
                canvas.drawBitmap(bitmap, src, dst, paint);
            } else if (fallbackBitmap != null && !fallbackBitmap.isRecycled())
            {
                // With nothing loaded, a scaled copy of fallbackBitmap becomes bitmap and a redraw
                // is requested, so the next draw paints it; destroy() clears fallbackBitmap along
                // with imageView, so this branch doesn't run afterwards.
                bitmap = DialogUtil.scaleBitmap(120, 150, 1, fallbackBitmap);
                imageView.postInvalidate();
            }
        }
    }

    @Override
    public final int getIntrinsicHeight()
    {
        return height;
    }

    @Override
    public final int getIntrinsicWidth()
    {
        return width;
    }

    @Override
    public final int getOpacity()
    {
        return 0;
    }

    @Override
    public final boolean onStateChange(int states[])
    {
        boolean pressed = false;
        boolean enabled = false;
        int count = states.length;
        int index = 0;
        // Scans the state set for enabled and pressed; other states are ignored.
        do
        {
            boolean enabledSoFar = enabled;
            boolean pressedSoFar = pressed;
            if (index >= count)
                break;
            int state = states[index];
            if (state == android.R.attr.state_enabled)
                enabledSoFar = true;
            else
            if (state == android.R.attr.state_pressed)
                pressedSoFar = true;
            index++;
            pressed = pressedSoFar;
            enabled = enabledSoFar;
        } while (true);
        mutate();
        // Enabled and pressed draws tinted at alpha 100, disabled draws plain at alpha 100, and
        // enabled alone draws fully opaque without a filter.
        if (enabled && pressed)
        {
            ColorFilter colorfilter = new LightingColorFilter(-3355444, 1);
            paint.setAlpha(100);
            paint.setColorFilter(colorfilter);
        } else
        if (!enabled)
        {
            paint.setAlpha(100);
            paint.setColorFilter(null);
        } else
        {
            paint.setAlpha(255);
            paint.setColorFilter(null);
        }
        invalidateSelf();
        return super.onStateChange(states);
    }

    public final void refresh()
    {
        synchronized (active)
        {
            active.set(true);
            // The first activation starts the download and sets loading; later calls only bump the
            // pending request's priority in TaskQueue.
            if (active.get())
            {
                if (!loading)
                {
                    startLoad();
                    loading = true;
                } else
                {
                    if (loader == null)
                        return;
                    if (loader.request != null)
                        TaskQueue.instance.setPriority(loader.request, 90);
                }
            } else
            if (loading)
            {
                releaseBitmap();
                loading = false;
            }
        }
    }

    @Override
    public final void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorfilter)
    {
    }

    public final void setSource(String baseUrl, String fileName)
    {
        this.fileName = fileName;
        this.baseUrl = baseUrl;
        synchronized (active)
        {
            // A new source starts a download at once only while active; otherwise the new URL
            // waits for refresh().
            if (active.get())
            {
                TileDownloadTask downloadtask = new TileDownloadTask(this.baseUrl, this.fileName);
                loader = new DrawableLoadCallback(this);
                loader.request = downloadtask;
                downloadtask.addListener(loader);
                TaskQueue.instance.add(downloadtask, 90);
            }
        }
    }

}
