/*
 * Callback that receives a clicked string and its list position; KeywordAdapter keeps one in its
 * listener field.
 */
package app.ui.list;

public interface StringClickListener {
    void onClickItem(String text, int position);
}
