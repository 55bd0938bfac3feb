package app.ui.list;

import java.util.ArrayList;

public interface OnArticleItemClickListener {
    void clickItemView(ArrayList list, int position);
}
