package callbacks;

import com.ralrorel.app.activity.SearchActivity;

// Posted by the search screen: adds one option check box (its name and checked state) to the screen.
public final class PageDownloadTask implements Runnable {
    private final SearchActivity target;
    private final Boolean isChecked;
    private final String optionSearchName;

    public PageDownloadTask(SearchActivity target, Boolean isChecked, String optionSearchName, int kind) {
        this.target = target;
        this.isChecked = isChecked;
        this.optionSearchName = optionSearchName;
    }

    @Override
    public void run() {
        SearchActivity.addOptionSearchCheckBox(target, isChecked, optionSearchName);
    }
}
