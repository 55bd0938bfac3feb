/*
 * Callback for article taps, receiving the full list and the tapped index.
 */
package app.ui.list;

import java.util.List;

import com.ralrorel.app.data.pojo.ArticleRecommendList;

public interface OnArticleClickListener {
    void onClickItemArticle(List<ArticleRecommendList> articles, int clickPosition);
}
