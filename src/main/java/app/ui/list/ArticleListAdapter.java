package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.Article;

import java.util.ArrayList;

import listener.CheckedCountListener;
import listener.ItemClickedListener;
import listener.StarUpdateListener;

/**
 * The clip list: each clipped article with its star, headline, date and paper. In mode 2 (delete
 * mode) each row has a selection box and the listener is told how many rows are checked; otherwise a
 * tap on the star toggles it and tells the star listener, a tap on the row or the highlight button
 * tells the item listener.
 */
public final class ArticleListAdapter extends ArrayAdapter {
    public final LayoutInflater inflater;
    public final ArrayList<Article> articles;
    public final CheckedCountListener checkedListener;
    public final int mode;
    public ItemClickedListener onItemListener;
    public StarUpdateListener onStarListener;

    public ArticleListAdapter(FragmentActivity context, ArrayList<Article> articles, CheckedCountListener checkedListener, int mode) {
        super(context, 0, articles);
        this.inflater = LayoutInflater.from(context);
        this.articles = articles;
        this.checkedListener = checkedListener;
        this.mode = mode;
    }

    /** Puts the star of the row back (the server did not take the change). */
    public final void toggleStarAt(int position) {
        Article article = articles.get(position);
        article.setStar(article.getStar() == 0 ? 1 : 0);
        notifyDataSetChanged();
    }

    /** A tap on the star: toggles it, shows it and tells the star listener. */
    public static void updateStarIcon(ArticleListAdapter owner, int position, Article article, ArticleListHolder holder) {
        article.setStar(article.getStar() == 0 ? 1 : 0);
        showStar(owner, article, holder);
        if (owner.onStarListener != null) {
            owner.onStarListener.onStarUpdated(article, position);
        }
    }

    static void showStar(ArticleListAdapter owner, Article article, ArticleListHolder holder) {
        holder.starView.setImageDrawable(owner.getContext().getResources().getDrawable(
                article.getStar() == 1 ? R.drawable.ic_star_gold_active : R.drawable.ic_star_default));
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        Article article = articles.get(position);
        ArticleListHolder holder;
        if (recycledView == null) {
            recycledView = inflater.inflate(R.layout.item_clip_article, parent, false);
            holder = new ArticleListHolder(recycledView);
            recycledView.setTag(holder);
        } else {
            holder = (ArticleListHolder) recycledView.getTag();
        }
        holder.titleView.setText(article.getTitleHeadline());
        holder.dateView.setText(article.getPublishDateDisplay());
        holder.mediaView.setText(article.getMediaName());
        showStar(this, article, holder);
        holder.checkBox.setOnCheckedChangeListener(null);
        if (mode == 2) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(article.isChecked);
            holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(2, this, article));
            holder.rowView.setOnClickListener(new CheckToggleClickListener(holder, 1));
            holder.starView.setOnClickListener(null);
            holder.highlightView.setOnClickListener(null);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.starView.setOnClickListener(new ArticleClickListener(this, position, article, holder, 1));
            holder.rowView.setOnClickListener(new ItemClickDispatcher(this, holder.rowView, position, 8));
            holder.highlightView.setOnClickListener(new ItemClickDispatcher(this, holder.highlightView, position, 8));
        }
        return recycledView;
    }
}
