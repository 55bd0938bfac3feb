/*
 * Holds the title, date and container views of one audio row, looked up by id in the inflated
 * layout. It also keeps the adapter that created it, so binding can reach that adapter's list and
 * date formats.
 */
package app.ui.list;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class AudioViewHolder extends RecyclerView.ViewHolder {
    // このビューホルダーを生成したアダプター
    public final AudioAdapter adapter;

    // 音声記事全体のコンテナ
    public final RelativeLayout root;

    // 音声記事のタイトル
    public final TextView titleView;

    // 公開日
    public final TextView dateView;

    /**
     * The three lookups run once per holder, and the bind code reuses them on every recycle
     * instead of searching the view tree again.
     */
    public AudioViewHolder(AudioAdapter adapter, View convertView) {
        super(convertView);
        this.adapter = adapter;
        titleView = convertView.findViewById(R.id.audioNews_title);
        dateView = convertView.findViewById(R.id.audioRecommend_date);
        root = convertView.findViewById(R.id.rootAudio);
    }
}
