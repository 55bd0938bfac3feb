/*
 * RecyclerView holder for a book selection row: it keeps the container that takes the click
 * listener and the text view that shows the book name.
 */
package app.ui.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class BookHolder extends RecyclerView.ViewHolder {

    public final LinearLayout container;
    public final TextView titleView;

    public BookHolder(View view) {

        super(view);

        this.container = view.findViewById(R.id.d1_4layout_container);
        this.titleView = view.findViewById(R.id.d1_4textView_book_name);
    }
}
