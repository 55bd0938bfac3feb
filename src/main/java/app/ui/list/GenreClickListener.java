/*
 * Callback receiving the tapped Genre and its position in the list.
 */
package app.ui.list;

import com.ralrorel.app.data.pojo.Genre;

public interface GenreClickListener {
    void onClickItem(Genre genre, int position);
}
