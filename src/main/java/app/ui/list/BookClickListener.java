/*
 * Callback for a tap on a book row, given the book and its position.
 */
package app.ui.list;

import com.ralrorel.app.data.pojo.Book;

public interface BookClickListener {

    void onClickItem(Book book, int position);
}
