package app.ui.list;

import java.util.List;

public interface OnArticleClickListener {
    void onClickItemArticle(List articles, int clickPosition);
}
