package app.ui.list;

import com.ralrorel.app.data.pojo.ArticleAutoCollect;

public interface ArticleClickListener2 {
    void onClickItemArticle(ArticleAutoCollect articleAutoCollect, int position);
}
