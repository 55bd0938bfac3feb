/*
 * Click handler built for one article row. It captures the list adapter, the row position, the
 * article and the row holder at bind time, and on click it hands all four to
 * ArticleListAdapter.updateStarIcon.
 */
package app.ui.list;

import android.view.View;

import com.ralrorel.app.data.pojo.Article;

public final class ArticleClickListener implements View.OnClickListener {
    /**
     * Chosen by the caller at construction; onClick makes the same updateStarIcon call for every
     * value.
     */
    public final int mode;
    /**
     * Position as it was when the listener was created, so a listener must be rebuilt if the row
     * moves.
     */
    public final int position;
    public final Article article;
    public final ArticleListAdapter owner;
    public final ArticleListHolder holder;

    public ArticleClickListener(ArticleListAdapter owner, int position, Article article, ArticleListHolder holder, int default_mode) {
        this.mode=default_mode;
        this.owner= owner;
        this.position = position;
        this.article = article;
        this.holder = holder;
    }

    public final void onClick(View view) {
        switch (this.mode) {
            case 1:
            ArticleListAdapter.updateStarIcon(this.owner,this.position, this.article, this.holder);
            return;
        default:
            ArticleListAdapter.updateStarIcon(this.owner,this.position, this.article, this.holder);
            }

    }
}
