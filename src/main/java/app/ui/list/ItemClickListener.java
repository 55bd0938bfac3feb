package app.ui.list;

public interface ItemClickListener{
    void onClickItem(String name);
}
