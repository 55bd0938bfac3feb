/*
 * Supplies a BaseAdapter whose rows are the image URL strings in imageUrls, with count and items
 * taken straight from that list. Each getView call inflates a new cell, sizes its primary image
 * from two integer resources and hands the URL to the ImageLoader singleton with this adapter's
 * display options. An empty URL is swapped for a drawable URI and a different listener.
 */
package app.ui.list;

import android.view.LayoutInflater;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.ArticleRecommendDetailActivity;

import java.util.ArrayList;
import java.util.List;

import app.callback.ObjectPool;
import com.ralrorel.app.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.listener.ImageLoadListener;
import app.auth.ViewUtil;

public final class ArticleRecommendAdapter extends BaseAdapter {
    public List dataList;
    public String defaultValue;
    public final ArticleRecommendDetailActivity activity;
    public final List imageUrls;
    public final DisplayImageOptions imageOptions;

    @Override
    public final int getCount() {
        return this.imageUrls.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.imageUrls.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public ArticleRecommendAdapter(ArticleRecommendDetailActivity activity, List recommendListFragment) {
        new ArrayList<>();
        this.defaultValue = "0";
        this.activity = activity;
        this.imageUrls = recommendListFragment;
        // These options apply to every row: memory and disk caching, the view cleared before each
        // load, EXACTLY scaling, and one drawable for both an empty URI and a failed load.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.resetViewBeforeLoading(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageForEmptyUri(2131231088);
        builder.showImageOnFail(2131231088);
        this.imageOptions = builder.build();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        String imageUrl = (String) imageUrls.get(position);
        final ImagePairHolder imagePairHolder = new ImagePairHolder();
        // convertView is ignored and the layout is inflated without a parent on every call, so no
        // cell is reused between rows and the layout's root params are not applied.
        View cellView = ((LayoutInflater) activity.getSystemService(
                "layout_inflater")).inflate(
                2131558488, null);
        imagePairHolder.primaryImage = cellView.findViewById(R.id.ivImg1);
        imagePairHolder.secondaryImage = cellView.findViewById(R.id.ivImg2);
        // Both integers are passed through ViewUtil.dpToPx; the resulting params go only on
        // primaryImage, so secondaryImage keeps the size given by its layout.
        int cellHeight = activity.getResources().getInteger(2131427335);
        int cellWidth = activity.getResources().getInteger(2131427336);
        RelativeLayout.LayoutParams layouts = new RelativeLayout.LayoutParams(
                ViewUtil.dpToPx(activity, cellWidth),
                ViewUtil.dpToPx(activity, cellHeight));
        imagePairHolder.primaryImage.setLayoutParams(layouts);
        ImageLoader imageLoader = ImageLoader.getInstance();
        AppConfig.prepare(activity);
        // Entries must be non-null strings; an empty one loads the drawable URI with
        // ObjectPool(23) instead of asking the loader for an empty URL.
        if (imageUrl.equals("")) {
            imageLoader.displayImage("drawable://2131231088", imagePairHolder.primaryImage, this.imageOptions, new ObjectPool(23));
        } else {
            // Non-empty URLs go through ImageLoadListener, which is given this adapter, the row
            // position, the holder and the value 4.
            imageLoader.displayImage(imageUrl, imagePairHolder.primaryImage, this.imageOptions, new ImageLoadListener(this,
                    position, imagePairHolder, 4));
        }
        return cellView;
    }
}
