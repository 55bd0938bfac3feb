/*
 * Callback receiving a tapped BookPageInfo and its position; PageRankingAdapter holds one.
 */
package app.ui.list;

import com.ralrorel.app.data.pojo.BookPageInfo;

public interface BookPageClickListener {
    void onClickItem(BookPageInfo bookPageInfo, int position);
}
