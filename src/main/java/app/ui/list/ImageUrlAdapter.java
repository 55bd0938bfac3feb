package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.DisplayOptions;
import app.imageloader.DisplayOptionsBuilder;
import app.imageloader.ResultPair;
import jp.belralin.dxviewer.views.ImageLoadCallback;
import com.ralrorel.app.AppConfig;
import app.callback.ObjectPool;

import java.util.List;

public final class ImageUrlAdapter extends RecyclerView.Adapter<ImageViewHolder> {

    public final Context context;

    public final Fragment fragment;

    public final List urls;

    public final DisplayOptions displayOptions;

    public ImageUrlAdapter(Context context2, Fragment fragment2, List<String> list) {
    	this.context = context2;
        this.fragment = fragment2;
        this.urls = list;
        DisplayOptionsBuilder builder = new DisplayOptionsBuilder();
        builder.considerExifParams = true;
        builder.cacheOnDisk = true;
        builder.cacheInMemory = true;
        builder.retryCount = 5;
        builder.loadingImage = 2131231088;
        builder.emptyImage = 2131231088;
        this.displayOptions = new DisplayOptions(builder);
    }

    @Override
    public int getItemCount() {
        return this.urls.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder imageViewHolder, int i) {
        String str = (String) this.urls.get(i);
        
        ResultPair singleImageLoader = ResultPair.getInstance();
				        
		AppConfig.prepare(this.fragment.getActivity());
		
	  	imageViewHolder.setIsRecyclable(false);
		
		// An empty URL shows the placeholder drawable.
		boolean addImage = str.equals("");
							   
				if(addImage==false){
								singleImageLoader.displayImage(
									str,
									imageViewHolder.imageView,
									displayOptions,
				        			new ImageLoadCallback( this,imageViewHolder, i, 3)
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
