/*
 * Multi-role helper whose role is fixed by the constructor. Mode 0 listens to image loads for the
 * article adapter, sizing each loaded image to the screen and hiding its container on failure.
 * Mode 1 observes data and forwards it to ContentLoaderCallbacks.onLoadFinished along with the
 * ContentLoader. Mode 2 holds the application context and a NetworkStateReceiver so the receiver
 * can be unregistered. target and delegate are untyped slots, and registered means "resize images"
 * in mode 0, "receiver is registered" in mode 2 and "data has arrived" in mode 1.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import com.ralrorel.app.activity.PlayVideoActivity;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import loadercallbacks.ContentLoaderCallbacks;
import app.ui.ContentLoader;
import receiver.NetworkStateReceiver;
import receiver.ReceiverCallback;

public final class ImageLoadHelper implements ImageLoadingListener, Observer {
    /**
     * 0 adapter image listener, 1 loader observer, 2 network receiver holder, 3 empty; only
     * toString branches on it directly.
     */
    public final int mode;

    public Object target;
    public Object delegate;
    public boolean registered;
    public ImageLoadHelper(){
        this.mode = 3;
        this.target = null;
        this.registered = false;
        this.delegate = null;
    }
    public ImageLoadHelper(ArticleAdapter articleAdapter, RelativeLayout relativeLayout, boolean registered) {
        this.mode = 0;
        this.delegate = articleAdapter;
        this.target = relativeLayout;
        this.registered = registered;
    }
    /**
     * registered starts false here, so unregister does nothing until that field is set to true.
     */
    public ImageLoadHelper(PlayVideoActivity activity, Handler handler, ReceiverCallback receiverCallback) {
        mode =2;
        this.target = activity.getApplicationContext();
        this.delegate = new NetworkStateReceiver(this, handler, receiverCallback);
    }
    /**
     * The flag check and reset make a second call a no-op, because unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    public void unregister() {
        if (this.registered) {
            ((Context) this.target).unregisterReceiver((NetworkStateReceiver) this.delegate);
            this.registered = false;
        }
    }
    /**
     * Casts assume the ContentLoader constructor (mode 1) was used.
     */
    @Override
    public void onChanged(Object data) {
        ((ContentLoaderCallbacks) this.delegate).onLoadFinished((ContentLoader) this.target, data);
        this.registered = true;
    }

    public String toString() {
        switch (this.mode) {
            case 1:
                return ((ContentLoaderCallbacks) this.delegate).toString();
            default:
                return super.toString();
        }
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        if (this.registered) {
            // "window" is the window service name, used to read the current display size in
            // pixels.
            Display defaultDisplay = ((WindowManager) ((ArticleAdapter) this.delegate).context.getSystemService("window")).getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int displayHeight = point.y;
            int displayWidth = point.x;
            int viewHeight;
            // Portrait example: display 1080x1920, bitmap 800x600. scale is 1.35 and maxHeight is
            // 1920/3.2 = 600. viewHeight 810 is capped to 600.
            if (displayHeight > displayWidth) {
                float scale = ((float) displayWidth) / ((float) width);
                int maxHeight = (int) ((double) displayHeight / 3.2d);
                viewHeight = (int) (scale * ((float) height));
                if (viewHeight >= maxHeight) {
                    viewHeight = maxHeight;
                }
            } else {
                // Landscape example: display 1920x1080, bitmap 800x600. The bound is
                // (1920/1080)*(1920/3.2) = 1066. The scaled height 2.4*600 = 1440 is not smaller,
                // so 1066 is used.
                float scale = ((float) displayWidth) / ((float) width);
                // landscape: a third of the width, scaled by the aspect ratio
                viewHeight = (int) ((((float) displayWidth) / ((float) displayHeight)) * ((double) displayWidth / 3.2d));
                height = (int) (scale * ((float) height));
                if (height < viewHeight) {
                    viewHeight = height;
                }
            }
            // Width is always the full display width. The view's parent must be a RelativeLayout
            // for these params to apply, and CENTER_CROP trims whatever overflows the computed
            // box.
            view.setLayoutParams(new RelativeLayout.LayoutParams(point.x, viewHeight));
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Hides the whole container passed as target so no empty frame remains; a null container
        // is simply left alone.
        RelativeLayout relativeLayout = (RelativeLayout) this.target;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    /**
     * Mode 1: forwards observed data to the callbacks via onChanged, and toString then reports the
     * callbacks' toString.
     */
    public ImageLoadHelper(ContentLoader contentLoader, ContentLoaderCallbacks contentLoaderCallbacks) {
        this.mode = 1;
        this.registered = false;
        this.target = contentLoader;
        this.delegate = contentLoaderCallbacks;
    }
}
