/*
 * Callback for a tapped search result, given its BookPageInfo and list position.
 */
package app.ui.list;

import com.ralrorel.app.data.pojo.BookPageInfo;

public interface OnBookPageClickListener {
    void onClickItem(BookPageInfo pages, int position);
}
