/*
 * RecyclerView counterpart of ImageListAdapter: each row shows one URL string's image through the
 * shared ImageLoader, or the placeholder drawable when the string is empty. Each bind marks the
 * holder as not recyclable and attaches a ModeClickListener of mode 2 for that position. Network
 * loads are observed by an ImageLoadListener of kind 3.
 */
package app.ui.list;

import android.content.Context;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.listener.ImageLoadListener;
import com.ralrorel.app.AppConfig;
import app.callback.ObjectPool;
import app.holder.PositionHolder;
import app.ui2.ModeClickListener;

import java.util.List;

public final class ImageUrlAdapter extends RecyclerView.Adapter<ImageViewHolder> {

    public final Context context;

    public final Fragment fragment;

    public final List urls;

    public final DisplayImageOptions displayOptions;

    public ImageUrlAdapter(Context context, Fragment fragment, List<String> list) {
    	this.context = context;
        this.fragment = fragment;
        this.urls = list;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.considerExifParams(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(2131231088);
        builder.showImageForEmptyUri(2131231088);
        this.displayOptions = builder.build();
    }

    @Override
    public int getItemCount() {
        return this.urls.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder imageViewHolder, int position) {
        // The list must hold non-null strings, since equals is called on each entry.
        String url = (String) this.urls.get(position);
        
        ImageLoader singleImageLoader = ImageLoader.getInstance();
				        
		AppConfig.prepare(this.fragment.getActivity());
		
	  	// A holder that is never recycled cannot have an asynchronous load finish on it after it
	  	// was rebound to another position. The cost is keeping more item views alive.
	  	imageViewHolder.setIsRecyclable(false);
	  	imageViewHolder.itemView.setOnClickListener(new ModeClickListener(new PositionHolder(this, position), 2));
		
		// An empty URL shows the placeholder drawable.
		boolean addImage = url.equals("");
							   
				if(addImage==false){
								singleImageLoader.displayImage(
									url,
									imageViewHolder.imageView,
									displayOptions,
				        			new ImageLoadListener( this,imageViewHolder, position, 3)
							       );
			    	}else{
				      	singleImageLoader.displayImage(
				      		"drawable://" + 2131231088, 
						    imageViewHolder.imageView,
										this.displayOptions,
										new ObjectPool(22)
										);
			    	}
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ImageViewHolder(LayoutInflater.from(this.context).inflate(2131558486, viewGroup, false));
    }
}
