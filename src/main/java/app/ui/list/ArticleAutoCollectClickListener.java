/*
 * Callback receiving a tapped ArticleAutoCollect and its adapter position.
 */
package app.ui.list;

import com.ralrorel.app.data.pojo.ArticleAutoCollect;

public interface ArticleAutoCollectClickListener {
    void onClickItemArticle(ArticleAutoCollect articleAutoCollect, int position);
}
