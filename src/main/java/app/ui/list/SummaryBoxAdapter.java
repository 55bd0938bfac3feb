/*
 * Shows SummaryBox entries as rows with a title over a banner image loaded through Universal Image
 * Loader. Constructing the adapter calls init on the process-wide ImageLoader singleton with the
 * configuration built here. Each bind starts a banner load with the holder's own display options
 * and a ContainerLoadListener for the row container. It also attaches a ClickAction of kind 1 to
 * the image.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.data.pojo.SummaryBox;
import com.ralrorel.app.fragment.CategoryTopFragment;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import app.version.ContainerLoadListener;

import java.util.ArrayList;

public final class SummaryBoxAdapter extends RecyclerView.Adapter<SummaryBoxViewHolder> {

    public final ArrayList<SummaryBox> boxes;

    public CategoryTopFragment fragment;

    public SummaryBoxAdapter(Context context, ArrayList arrayList) {
        this.boxes = arrayList;
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // Images kept in the memory and disk caches are limited to 480 by 800 pixels.
        builder.memoryCacheExtraOptions(480, 800);
        builder.diskCacheExtraOptions(480, 800, null);
        builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        // 2 * 1024 * 1024 is 2,097,152 bytes of LRU memory cache; the disk cache below gets 50 *
        // 1024 * 1024, or 52,428,800 bytes.
        builder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        builder.diskCacheSize(50 * 1024 * 1024);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal work.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        // LIFO starts the most recently requested load first, which favors rows that just scrolled
        // into view.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.writeDebugLogs();
        builder.imageDownloader(new BaseImageDownloader(context));
        // Keeps only one decoded size of each image in memory.
        builder.denyCacheImageMultipleSizesInMemory();
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getItemCount() {
        return this.boxes.size();
    }

    @Override
    public int getItemViewType(int i) {
        // All rows share one view type, so any holder can be reused for any position.
        return 1;
    }

    @Override
    public void onBindViewHolder(SummaryBoxViewHolder holder, int position) {
        // Resetting visibility on every bind keeps a recycled holder from carrying over hidden
        // state.
        holder.titleText.setVisibility(View.VISIBLE);
        SummaryBox b = (SummaryBox) holder.owner.boxes.get(position);
       
        holder.titleText.setText(b.getTitle());
      
        String bannerUrl = b.getBannerUrl();
        
        ImageLoader singleImageLoader = ImageLoader.getInstance();
        
        ContainerLoadListener containerCallback = new ContainerLoadListener(holder.container, 15);
		
        singleImageLoader.displayImage(
	        	bannerUrl,
				holder.imageView,
				holder.imageOptions,
				containerCallback
				);
        
        holder.imageView.setOnClickListener(new ClickAction(1,holder,b));

    }

    @Override
    public SummaryBoxViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131558592, null);
        inflate.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        return new SummaryBoxViewHolder(this, inflate);
    }
}
