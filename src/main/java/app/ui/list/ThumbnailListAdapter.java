/*
 * RecyclerView adapter that shows one image per entry of imageUrls in a ThumbnailViewHolder, using
 * the ImageLoader singleton. Its display options are built once in the constructor: they cache in
 * memory and on disk, clear the view before loading, scale EXACTLY, and use one drawable for both
 * empty URIs and failures. Binding picks a drawable URI for empty strings and the entry's own URL
 * otherwise.
 */
package app.ui.list;

import android.view.LayoutInflater;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.activity.ArticleRecommendDetailActivity;

import java.util.List;

import app.callback.ObjectPool;
import com.ralrorel.app.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.listener.ImageLoadListener;

public final class ThumbnailListAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {
    public final ArticleRecommendDetailActivity activity;
    public final List imageUrls;
    public final DisplayImageOptions imageOptions;

    public ThumbnailListAdapter(ArticleRecommendDetailActivity activity, List list) {
        this.activity = activity;
        this.imageUrls = list;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.resetViewBeforeLoading(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageForEmptyUri(2131231088);
        builder.showImageOnFail(2131231088);
        this.imageOptions = builder.build();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.imageUrls.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(LayoutInflater.from(this.activity).inflate(2131558486, parent, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(ThumbnailViewHolder imageViewHolder, int pageMark) {
        ThumbnailViewHolder holder = imageViewHolder;
        String imagePath = (String) this.imageUrls.get(pageMark);
        ImageLoader imageLoader = ImageLoader.getInstance();
        AppConfig.prepare(this.activity);
        // The holder is made non-recyclable, so its ImageView is not handed to another position
        // while this position's asynchronous load is pending.
        holder.setIsRecyclable(false);
        String defaultValue = "";
        // Entries must be non-null strings. An empty one loads the drawable URI with
        // ObjectPool(24); any other goes to ImageLoadListener with this adapter, the holder, the
        // position and 5.
        if (imagePath.equals(defaultValue)) {
            imageLoader.displayImage("drawable://2131231088", holder.coverImage, this.imageOptions, new ObjectPool(24));
        } else {
            imageLoader.displayImage(imagePath, holder.coverImage, this.imageOptions, new ImageLoadListener(this, holder, pageMark, 5));
        }
    }
}
