/*
 * Callback pair for string rows; ItemClickHandler's mode picks which method runs.
 */
package app.ui.list;

public interface OnItemActionListener {
    void onClickDelete(String itemKey, int position);

    void onClickItem(String itemKey, int position);
}
