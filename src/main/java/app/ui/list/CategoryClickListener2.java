package app.ui.list;

public interface CategoryClickListener2 {

    void onClickCategory(boolean isChecked, int position);
}
