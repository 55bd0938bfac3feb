/*
 * Callback receiving a selected BookPageInfo and its position; BookInfoAdapter holds one.
 */
package app.ui.list;

import com.ralrorel.app.data.pojo.BookPageInfo;

public interface BookPageSelectListener {
    void onClickItem(BookPageInfo bookPageInfo, int position);
}
