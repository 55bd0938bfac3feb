package app.ui.list;

import java.util.List;

public interface CategoryClickListener {
     void onClickItemcategory(List category, int position);
     void onClickMore(int position);
}
