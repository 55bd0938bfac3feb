package app.listener;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Listener of the image lists' loads: the adapter, the row's position and holder. */
public class ImageLoadListener extends SimpleImageLoadingListener {
    public Object owner;
    public Object holder;
    public int position;
    public int id;

    public ImageLoadListener() {
    }

    public ImageLoadListener(Object owner, int position, Object holder, int id) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
        this.id = id;
    }

    public ImageLoadListener(Object owner, Object holder, int position, int id) {
        this(owner, position, holder, id);
    }
}
