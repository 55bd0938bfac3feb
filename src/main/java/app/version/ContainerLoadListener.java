/*
 * Only the failure callback is overridden, so the other loading events do nothing. On failure it
 * hides the whole container rather than just the image view, which collapses the image's space.
 */
package app.version;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Hides the container of a list image whose loading failed. */
public final class ContainerLoadListener extends SimpleImageLoadingListener {
    public final View container;
    public final int id;

    public ContainerLoadListener(View container, int id) {
        this.container = container;
        this.id = id;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        this.container.setVisibility(View.GONE);
    }
}
