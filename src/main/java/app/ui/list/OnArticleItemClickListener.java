/*
 * Callback receiving the whole Article list and the index of the clicked row.
 */
package app.ui.list;

import java.util.ArrayList;

import com.ralrorel.app.data.pojo.Article;

public interface OnArticleItemClickListener {
    void clickItemView(ArrayList<Article> list, int position);
}
