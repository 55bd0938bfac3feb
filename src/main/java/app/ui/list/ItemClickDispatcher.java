/*
 * One click listener class shared by several list adapters. kind decides which types owner and
 * item are cast to and which callback receives the item and its position.
 * ArticleAutoCollectAdapter creates kind 0. Kinds 1 to 7 route to audio, audio article, book, page
 * search, genre, keyword and volume callbacks. Any other kind treats item as a View and passes it
 * to ArticleListAdapter's onItemListener. Owner and item must match the kind, or the casts throw
 * ClassCastException.
 */
package app.ui.list;

import android.view.View;

import com.ralrorel.app.data.pojo.ArticleAutoCollect;
import com.ralrorel.app.data.pojo.Audio;
import com.ralrorel.app.data.pojo.AudioArticle;
import com.ralrorel.app.data.pojo.Book;
import com.ralrorel.app.data.pojo.BookPageInfo;
import com.ralrorel.app.data.pojo.Genre;
import com.ralrorel.app.data.pojo.Volume;

import listener.ItemClickedListener;

public final class ItemClickDispatcher implements View.OnClickListener {

    public final Object owner;
    public final Object item;
    public final int position;
    public final int kind;

    public ItemClickDispatcher(Object owner, Object item, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override 
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ArticleAutoCollect articleAutoCollect = (ArticleAutoCollect) this.item;
                ((ArticleAutoCollectAdapter) this.owner).clickListener.onClickItemArticle(articleAutoCollect, this.position);
                return;
            case 1:
                ((AudioViewHolder) this.owner).adapter.listener.onClickItemAudio((Audio) this.item, this.position);
                return;
            case 2:
                ((AudioArticleAdapter) this.owner).listener.onClickItemAudio((AudioArticle) this.item, this.position);
                return;
            // Kinds 3 and 7 both use SelectionListAdapter, whose one listener field is cast to
            // BookClickListener or VolumeClickListener depending on the kind.
            case 3:
                ((BookClickListener) ((SelectionListAdapter) this.owner).listener).onClickItem((Book) this.item, this.position);
                return;
            case 4:
                ((PageSearchAdapter) this.owner).itemClickListener.onClickItem((BookPageInfo) this.item, this.position);
                return;
            case 5:
                ((GenreAdapter) this.owner).listener.onClickItem((Genre) this.item, this.position);
                return;
            case 6:
                ((KeywordAdapter) this.owner).listener.onClickItem((String) this.item, this.position);
                return;
            case 7:
                ((VolumeClickListener) ((SelectionListAdapter) this.owner).listener).onClickItem((Volume) this.item, this.position);
                return;
            default:
                int position = this.position;
                View itemView = (View) this.item;
                ItemClickedListener checkedCountListener = ((ArticleListAdapter) this.owner).onItemListener;
                // Only this branch tolerates an unset listener; the other kinds dereference theirs
                // directly, so it must be set before a click.
                if (checkedCountListener == null) {
                    return;
                }
                checkedCountListener.onClicked(itemView, position);
                return;
        }
    }

}
