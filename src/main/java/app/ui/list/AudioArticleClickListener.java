/*
 * Callback that receives a clicked AudioArticle and its position in the list.
 */
package app.ui.list;

import com.ralrorel.app.data.pojo.AudioArticle;

public interface AudioArticleClickListener {
    void onClickItemAudio(AudioArticle audioArticle, int position);
}
