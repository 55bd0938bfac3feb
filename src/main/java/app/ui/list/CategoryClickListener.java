package app.ui.list;

import java.util.List;

import com.ralrorel.app.data.pojo.Article;

public interface CategoryClickListener {
     /**
      * Called with a list of articles and a position.
      */
     void onClickItemcategory(List<Article> category, int position);
     void onClickMore(int position);
}
