/*
 * Holds the views of one bookmark_row layout so the adapter finds them once per row: the thumbnail
 * image, the title text, the delete button, and the row itself, which gets the jump click
 * listener.
 */
package app.bookmark.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.belralin.dxviewer.R;

public final class BookmarkViewHolder extends RecyclerView.ViewHolder
{
    public final ImageView thumbnail;
    public final TextView titleView;
    public final Button deleteButton;
    public final View rowView;

    public BookmarkViewHolder(View view) {
        super(view);
        rowView = view;
        thumbnail = view.findViewById(R.id.ration);
        titleView = view.findViewById(R.id.textView);
        deleteButton = view.findViewById(R.id.delete_button);
    }
}
