/*
 * getItemViewType picks one of five row types from the position and the article,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills the
 * holder chosen by its class, so the type constants, layouts and holder classes must stay paired.
 * Every position below articles.size() is an Article; the position equal to it is the footer row,
 * which exists only while footerEnabled is true. Article rows pass their clicks to a
 * ClickDispatcher with the position and a code for the row kind, and the footer passes its click
 * to a ModeClickListener. loadTextCreative is a static helper that moves the advertisement's view
 * changes onto the main thread.
 */
package app.ui.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.Article;

import org.json.JSONArray;

import java.util.List;

import app.ui2.ModeClickListener;
import date.DateUtil;

/**
 * The article list of the category screens: on the top screen the first article as a large card and
 * the others as numbered rows, elsewhere each article as a text row; articles whose ruby headline is a
 * web address as link rows; last, while more can be loaded, a "more" row that asks the listener for
 * the next period.
 */
public final class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type ids; onCreateViewHolder maps each one to a single layout and holder class.
     */
    static final int TYPE_CARD = 0;
    static final int TYPE_ITEM = 1;
    static final int TYPE_TEXT = 2;
    static final int TYPE_LINK = 3;
    static final int TYPE_MORE = 4;

    /**
     * A raw list whose elements are cast to Article when typed and bound, so it must hold only
     * Article objects.
     */
    public final List articles;
    public final Context context;
    public final boolean isTop;
    public final boolean isPaid;
    public CategoryClickListener listener;
    /** The period the next "more" click asks for; counts up with each click. */
    public int mode = 1;
    /** The text of the "more" row. */
    public String sectionId;
    /**
     * When false the footer is left out of the count, so no position ever maps to TYPE_MORE.
     */
    public boolean footerEnabled = true;

    public ArticleAdapter(List articles, Context context, boolean isTop, boolean isPaid) {
        this.articles = articles;
        this.context = context;
        this.isTop = isTop;
        this.isPaid = isPaid;
    }

    @Override
    public int getItemCount() {
        // For example, 10 articles with the footer give 11 rows, and position 10 is the more row.
        return articles.size() + (footerEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // This is checked first because articles.get would throw for the footer's position.
        if (position == articles.size()) {
            return TYPE_MORE;
        }
        String ruby = ((Article) articles.get(position)).getTitleHeadlineRuby();
        // This is checked before isTop, so a link article at position 0 of the top screen becomes
        // a link row, not the card.
        if (ruby != null && ruby.startsWith("http")) {
            return TYPE_LINK;
        }
        if (isTop) {
            return position == 0 ? TYPE_CARD : TYPE_ITEM;
        }
        return TYPE_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_CARD:
                return new ArticleCardViewHolder(this, inflater.inflate(R.layout.item_article_card, parent, false));
            case TYPE_ITEM:
                return new ArticleItemViewHolder(this, inflater.inflate(R.layout.item_article_numbered, parent, false));
            case TYPE_TEXT:
                return new ArticleTextViewHolder(this, inflater.inflate(R.layout.item_article_text, parent, false));
            case TYPE_LINK:
                return new SimpleItemViewHolder(this, inflater.inflate(R.layout.item_article_link, parent, false));
            // TYPE_MORE, the only remaining type, falls here.
            default:
                return new LoadingViewHolder(this, inflater.inflate(R.layout.item_article_more, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind puts the footer back to its idle look, with the message shown and the progress
        // hidden, because a recycled holder may still carry another state.
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder more = (LoadingViewHolder) holder;
            more.messageView.setText(sectionId);
            more.messageView.setVisibility(View.VISIBLE);
            more.progressBar.setVisibility(View.GONE);
            more.itemView.setOnClickListener(new ModeClickListener(more, 6));
            return;
        }
        Article article = (Article) articles.get(position);
        if (holder instanceof ArticleCardViewHolder) {
            ArticleCardViewHolder card = (ArticleCardViewHolder) holder;
            card.titleView.setText(article.getTitleHeadline());
            card.dateView.setText(DateUtil.formatDisplayDate(article.getPublishDateDisplay()));
            card.authorView.setText(article.getMediaName());
            String url = imageUrl(article);
            if (url != null) {
                ImageLoader.getInstance().displayImage(url, card.thumbnailView, new ImageLoadHelper(this, card.rootLayout, true));
            } else {
                card.rootLayout.setVisibility(View.GONE);
            }
            card.itemView.setOnClickListener(new ClickDispatcher(position, 4, card));
        } else if (holder instanceof ArticleItemViewHolder) {
            ArticleItemViewHolder item = (ArticleItemViewHolder) holder;
            item.titleView.setText(article.getTitleHeadline());
            item.dateView.setText(DateUtil.formatDisplayDate(article.getPublishDateDisplay()));
            // The raw position is the number shown, and the card takes position 0, so the first
            // numbered row shows 1.
            item.numberView.setText(String.valueOf(position));
            String url = imageUrl(article);
            // Visibility is set both ways because a recycled holder may come from a row that had
            // no image.
            item.thumbnailView.setVisibility(url != null ? View.VISIBLE : View.GONE);
            if (url != null) {
                ImageLoader.getInstance().displayImage(url, item.thumbnailView);
            }
            item.itemView.setOnClickListener(new ClickDispatcher(position, 1, item));
        } else if (holder instanceof ArticleTextViewHolder) {
            ArticleTextViewHolder text = (ArticleTextViewHolder) holder;
            text.titleView.setText(article.getTitleHeadline());
            text.dateView.setText(DateUtil.formatDisplayDate(article.getPublishDateDisplay()));
            text.authorView.setText(article.getMediaName());
            String url = imageUrl(article);
            text.coverImage.setVisibility(url != null ? View.VISIBLE : View.GONE);
            if (url != null) {
                ImageLoader.getInstance().displayImage(url, text.coverImage);
            }
            text.itemView.setOnClickListener(new ClickDispatcher(position, 3, text));
        } else {
            SimpleItemViewHolder link = (SimpleItemViewHolder) holder;
            link.titleView.setText(article.getTitleHeadline());
            link.container.setOnClickListener(new ClickDispatcher(position, 2, link));
        }
    }

    /** The address of the article's first image, or null. */
    static String imageUrl(Article article) {
        // Returns null when the article has no images or its first image has no sizes; otherwise
        // it returns the address of the first size of the first image.
        if (article.getImageList() == null || article.getImageList().isEmpty()) {
            return null;
        }
        Article.Image image = article.getImageList().get(0);
        if (image.getImageSizeList() == null || image.getImageSizeList().isEmpty()) {
            return null;
        }
        return image.getImageSizeList().get(0).getApiImageUrl();
    }

    /**
     * A text advertisement fetched by JsonFetchTask: with an answer the frame shows the headline of
     * the article at index (a tap opens its address); without one the footer is hidden.
     */
    public static void loadTextCreative(ArticleAdapter adapter, JSONArray creatives, TextView header, final TextView footer, LinearLayout layout, int index) {
        // Posting to the main looper lets a fetch that finishes on a background thread change
        // views; both branches touch views only inside the posted runnable.
        Handler main = new Handler(Looper.getMainLooper());
        // An empty answer hides only the footer and posts nothing else.
        if (creatives.length() == 0) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    footer.setVisibility(View.GONE);
                }
            });
            return;
        }
        main.post(new DeferredUiUpdate(adapter, header, footer, index, layout));
    }
}
