package listener;

import android.view.View;

/** Told which row of a list was clicked (the clicked view and its position). */
public interface ItemClickedListener {
    void onClicked(View view, int position);
}
