package callbacks;

import android.view.View;

import com.ralrorel.app.activity.SearchActivity;

// Click on one of the search screen's option check boxes: the screen handles it.
public final class OptionCheckClickListener implements View.OnClickListener {
    private final SearchActivity target;

    public OptionCheckClickListener(SearchActivity target, int kind) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        SearchActivity.handleOptionCheckClick(target, view);
    }
}
