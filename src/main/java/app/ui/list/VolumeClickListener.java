/*
 * Callback that receives a clicked Volume and its position in the list.
 */
package app.ui.list;

import com.ralrorel.app.data.pojo.Volume;

public interface VolumeClickListener {
    void onClickItem(Volume model, int position);
}
