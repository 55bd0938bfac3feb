/*
 * Single-method callback receiving one SelectValueModels entry.
 */
package app.ui.list;

import com.ralrorel.app.data.SelectValueModels;

public interface SelectValueClickListener {
    void onClickItem(SelectValueModels models);
}
