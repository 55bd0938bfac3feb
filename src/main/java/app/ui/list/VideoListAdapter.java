/*
 * Binds a list of Article objects into rows for VideoListFragment. getItemViewType reports 1 for
 * every position, so onCreateViewHolder always returns an ArticleViewHolder and onBindViewHolder
 * can cast to it. onCreateViewHolder also configures the ImageLoader singleton and reloads
 * userInfo from PrefUtil, so binding depends on a holder having been created first. Each bind
 * fills the title, read-state colour, formatted date, new mark, thumbnail and paid mark. It then
 * installs a type 10 ClickDispatcher that calls fragment.clickItemView with the article list and
 * row index.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.ObjectPool;
import date.DateUtil;
import app.db.DisplayReadedDbHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import app.version.ContainerLoadListener;

import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.fragment.VideoListFragment;
import com.ralrorel.app.util.PrefUtil;

import java.util.ArrayList;

public final class VideoListAdapter extends RecyclerView.Adapter {

    public final Context context;

    public View headerView;

    public final VideoListFragment fragment;
    public final DisplayImageOptions imageOptions;
    public final DisplayReadedDbHelper imageLoaderHelper;

    /**
     * Refreshed from PrefUtil on each onCreateViewHolder; onBindViewHolder reads its user type.
     */
    public UserObject userInfo;
    public final ArrayList articles;

    public VideoListAdapter(Context context, VideoListFragment fragment, ArrayList articles) {
        // Shared by every thumbnail load: disk caching, view reset before loading, RGB_565
        // bitmaps, EXIF parameters considered, and ObjectPool(12) as displayer. Memory caching is
        // left at the builder's default.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.displayer(new ObjectPool(12));

        this.imageOptions = builder.build();
        this.context = context;
        this.fragment = fragment;
        this.articles = articles;
        this.imageLoaderHelper = new DisplayReadedDbHelper(context);

    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int position) {
        return 1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = this.context;
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId;
        if (viewType == 0) {
            layoutId = 2131558627;
        } else {
            layoutId = 2131558630;
        }
        this.headerView = inflater.inflate(layoutId, null);
        // Inflating without a parent drops the layout's root params, so MATCH_PARENT width (-1)
        // and WRAP_CONTENT height (-2) are set here.
        this.headerView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        // Images are capped at 480 by 800 for both the memory cache and disk caching.
        configBuilder.memoryCacheExtraOptions(480, 800);
        configBuilder.diskCacheExtraOptions(480, 800, null);
        configBuilder.threadPoolSize(3);
        // Loader threads run at NORM_PRIORITY minus 2, which is 3, in a pool of three threads.
        configBuilder.threadPriority(Thread.NORM_PRIORITY - 2);
        configBuilder.denyCacheImageMultipleSizesInMemory();
        // The memory cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes; the disk cache gets
        // 52,428,800 bytes.
        configBuilder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        configBuilder.memoryCacheSize(2 * 1024 * 1024);
        configBuilder.diskCacheSize(50 * 1024 * 1024);
        // LIFO serves the newest requests first, so rows just scrolled into view load before older
        // pending ones.
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        configBuilder.writeDebugLogs();
        ImageLoaderConfiguration imgConf = configBuilder.build();
        ImageLoader.getInstance().init(imgConf);
        this.userInfo = PrefUtil.getUserObject();

        return viewType == 0 ? new LoadMoreViewHolder(this, this.headerView) : new ArticleViewHolder(this, this.headerView);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.articles.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ArticleViewHolder holder = (ArticleViewHolder) viewHolder;
        VideoListAdapter owner = holder.owner;
        Article article = (Article) owner.articles.get(position);
        String titleHeadline = article.getTitleHeadline();
        TextView titleView = holder.titleView;
        titleView.setText(titleHeadline);
        String groupId = article.getGroupId();
        if (owner.imageLoaderHelper.isGroupRead(groupId)) {
            titleView.setTextColor(-7829368);
        } else {
            titleView.setTextColor(owner.context.getResources().getColor(2131099701));
        }
        String publishDate = DateUtil.formatDisplayDate(article.getPublishDateDisplay());
        holder.dateView.setText(publishDate);
        int newVisibility;
        // A new flag of 1 shows the mark (VISIBLE, 0); any other value hides it (GONE, 8).
        if (article.getNewFlag() == 1) {
            newVisibility = 0;
        } else {
            newVisibility = 8;
        }
        holder.newMark.setVisibility(newVisibility);
        String imageUrl = "";
        // With several images, only those whose main flag is 1 are searched for size id T; with a
        // single image, that image's sizes are searched. In both cases the last T found wins.
        // Example: images A and B, with B flagged 1 and holding sizes L and T, give B's T URL,
        // trimmed. No images leave the URL empty.
        if (article.getImageList().size() > 0) {
            if (article.getImageList().size() > 1) {
                for (Article.Image image : article.getImageList()) {
                    if (image.getMainImageFlag().equals("1")) {
                        for (Article.Image.ImageSize imageSize : image.getImageSizeList()) {
                            if (imageSize.getImageSizeId().equals("T")) {
                                imageUrl = imageSize.getApiImageUrl().trim();
                            }
                        }
                    }
                }
            } else if (((Article.Image) article.getImageList().get(0)).getImageSizeList().size() > 0) {
                for (Article.Image.ImageSize imageSize : ((Article.Image) article.getImageList().get(0)).getImageSizeList()) {
                    if (imageSize != null && imageSize.getImageSizeId().equals("T")) {
                        imageUrl = imageSize.getApiImageUrl().trim();
                    }
                }
            }
        }
        View imageContainer = holder.imageContainer;
        // An empty URL hides the whole image container instead of loading anything.
        if (TextUtils.isEmpty(imageUrl)) {
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoader.getInstance();
            ContainerLoadListener loadListener = new ContainerLoadListener(imageContainer, 15);
            DisplayImageOptions options = owner.imageOptions;
            imageLoader.displayImage(imageUrl, holder.imageView, options, loadListener);
        }

        // Switches on the raw ordinal, so which user types show the mark depends on
        // UserObject.Type's declaration order. Ordinals 0, 1, 3 and 4 show it only when
        // getApiPayStatus is 1; ordinals 2 and 5 always hide it; any other ordinal keeps the
        // visibility from the previous bind.
        int userType = owner.userInfo.getUserType().ordinal();
        ImageView paidMark = holder.paidMark;
        switch (userType) {
            case 1:
            case 4:
            case 0:
            case 3:
                paidMark.setVisibility(article.getApiPayStatus() == 1 ? 0 : 8);
                break;
            case 2:
            case 5:
                paidMark.setVisibility(8);
                break;
            default:
                break;

        }

        // A new dispatcher per bind captures this position; type 10 makes it cast the holder back
        // and call fragment.clickItemView.
        ClickDispatcher clickListener = new ClickDispatcher(position, 10, holder);

        holder.contentLayout.setOnClickListener(clickListener);
    }
}
