/*
 * BaseAdapter with one row per image URL string, loading each into the row's primary image through
 * the shared Universal Image Loader singleton. getView inflates a new row on every call, sizes the
 * primary image from two dp integer resources and attaches a ModeClickListener of mode 1 for the
 * position. An empty string shows the placeholder drawable instead of starting a network load.
 * isPaidUser reports whether the stored user has one of three user types.
 */
package app.ui.list;

import android.view.LayoutInflater;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.util.PrefUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.listener.ImageLoadListener;
import com.ralrorel.app.AppConfig;
import app.callback.ObjectPool;
import app.auth.ViewUtil;
import app.holder.PositionHolder;
import app.ui2.ModeClickListener;

import java.util.ArrayList;
import java.util.List;

	public final class ImageListAdapter extends BaseAdapter {
    public Fragment fragment = null;
    
    public final List imageUrls;
   
    public final DisplayImageOptions displayOptions;

    public List pendingUrls;
    
    public String defaultValue;

    public ImageListAdapter(Fragment fragment, List imageItems) {
        new ArrayList<>();
        this.defaultValue = "0";
        this.fragment = fragment;
        this.imageUrls = imageItems;
        
        // Options shared by every row: EXIF orientation honored, cached in memory and on disk,
        // scaled exactly to the view, with the placeholder shown while loading and for an empty
        // URI.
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
    public int getCount() {
        return this.imageUrls.size();
    }

    @Override
    public Object getItem(int i) {
        return this.imageUrls.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        // Entries are cast to String and equals is called on them, so the list must hold non-null
        // strings.
        final String item = (String)this.imageUrls.get(i);
        
      final ImagePairHolder holder = new ImagePairHolder();
   		
            // The recycled view argument is ignored and a new row is inflated with no parent, so
            // every call pays the cost of inflation and view lookup.
            view = ((LayoutInflater)fragment.getActivity()
            		.getSystemService("layout_inflater"))
            		.inflate(2131558488, null);
       
            holder.primaryImage = (ImageView) view.findViewById(2131362223);
           
            holder.secondaryImage = (ImageView) view.findViewById(2131362267);
            view.setOnClickListener(new ModeClickListener(new PositionHolder(this, i), 1));
          
        // Both values are taken as dp and converted to pixels for the screen density; for example,
        // 100 dp becomes 200 px at density 2.
        int page_height = fragment.getActivity().getResources().getInteger(2131427335);
        int view_width = fragment.getActivity().getResources().getInteger(2131427336);
        
				RelativeLayout.LayoutParams lp  = new RelativeLayout.LayoutParams(
					ViewUtil.dpToPx(fragment.getActivity(), view_width), 
					ViewUtil.dpToPx(fragment.getActivity(), page_height)
					);
					
				 holder.primaryImage.setLayoutParams(lp);
		
		ImageLoader singleImageLoader = ImageLoader.getInstance();
		
		AppConfig.prepare(fragment.getActivity());
		
		// An empty URL shows the placeholder drawable.
		boolean addImage = item.equals("");
				   
		if(addImage==true){
			        		singleImageLoader.displayImage(
					        	"drawable://2131231088",
								holder.primaryImage,
								displayOptions,
								new ObjectPool(21));
								
			    	}else{
				        		singleImageLoader.displayImage(
				        	item, 
									holder.primaryImage,
									displayOptions,
									new ImageLoadListener(this, i, holder, 2)
									);
			    	}
			    	            
		return view;
	
    }
    
    /**
     * Returns true only when a user object is stored and its type is PREVIEW_PAID, PREVIEW_FREE or
     * PAID. No stored user, or any other type, gives false.
     */
    public static boolean isPaidUser(ImageListAdapter adapter) {
        UserObject userObject = PrefUtil.getUserObject();

        boolean z = false;
        if (userObject != null) {
        
        	// The three cases fall through to one assignment, so any of them sets true.
        	switch(userObject.getUserType()){
        		case PREVIEW_PAID:
        		case PREVIEW_FREE:
        		case PAID:
        			z = true;
        	}

        }

        return z;
    }
}
