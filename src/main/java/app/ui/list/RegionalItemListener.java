/*
 * Callback that receives the RegionalModels entry a user picked.
 */
package app.ui.list;

import com.ralrorel.app.data.RegionalModels;

public interface RegionalItemListener {

    void onClickItemRegional(RegionalModels regionalModels);
}
