/*
 * Callback that receives a clicked Audio and its position; AudioAdapter keeps one in its listener
 * field.
 */
package app.ui.list;

import com.ralrorel.app.data.pojo.Audio;

public interface AudioClickListener {
    void onClickItemAudio(Audio audio, int position);
}
