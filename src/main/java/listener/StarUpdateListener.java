package listener;

import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.BookPageInfo;

/** Told when the star of a row (a clipped article or a bookmarked book page) was tapped. */
public interface StarUpdateListener {
    void onStarUpdated(Article article, int position);

    void onStarUpdated(BookPageInfo pageInfo, int position);
}
