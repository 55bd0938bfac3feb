package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.data.pojo.SummaryBox;
import com.ralrorel.app.fragment.CategoryTopFragment;

import app.imageloader.ImageLoaderConfig;
import app.imageloader.ImageLoaderConfigBuilder;
import app.imageloader.ResultPair;
import app.widget.ViewCallback;

import java.util.ArrayList;

public final class SummaryBoxAdapter extends RecyclerView.Adapter<SummaryBoxViewHolder> {

    public final ArrayList<SummaryBox> boxes;

    public CategoryTopFragment fragment;

    public SummaryBoxAdapter(Context context2, ArrayList arrayList) {
        this.boxes = arrayList;
        ImageLoaderConfigBuilder builder = new ImageLoaderConfigBuilder(context2);
        builder.maxImageWidthForMemoryCache = 480;
        builder.maxImageHeightForMemoryCache = 800;
        builder.maxImageWidthForDiskCache = 480;
        builder.maxImageHeightForDiskCache = 800;
        builder.setDefaultDisplayOptions();
        builder.setMemoryCacheOptions();
        builder.diskCacheEnabled = true;
        builder.setDisplayImageOptions();
        builder.setLoadImageOptions();
        builder.setEnableLog();
        builder.setNetworkOptions();
        builder.memoryCacheRetainImages = true;
        ImageLoaderConfig config = builder.build();
        ResultPair.getInstance().init(config);
    }

    @Override
    public int getItemCount() {
        return this.boxes.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public void onBindViewHolder(SummaryBoxViewHolder holder, int position) {
        holder.titleText.setVisibility(View.VISIBLE);
        SummaryBox b = (SummaryBox) holder.owner.boxes.get(position);
       
        holder.titleText.setText(b.getTitle());
      
        String bannerUrl = b.getBannerUrl();
        
        ResultPair singleImageLoader = ResultPair.getInstance();
        
        ViewCallback containerCallback = new ViewCallback(holder.container, 15);
		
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
