/*
 * Callback for a category check box tap, given the new checked state and the row index.
 */
package app.ui.list;

public interface CategoryCheckListener {

    void onClickCategory(boolean isChecked, int position);
}
