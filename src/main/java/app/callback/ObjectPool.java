/*
 * Shows finished image-list bitmaps and listens to their loads. display sets the bitmap on the
 * target directly with no transition; id picks the role, one displayer and several placeholder
 * listeners.
 */
package app.callback;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** The image lists' displayer (id 12) and their listener for the placeholder drawable (ids 21 to 24). */
public final class ObjectPool extends SimpleImageLoadingListener implements BitmapDisplayer {
    public final int id;

    public ObjectPool(int id) {
        this.id = id;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);
    }
}
