/*
 * Binds a list of Audio items to rows that show a title and a publish date reformatted for
 * display, and puts a click dispatcher on each row. onCreateViewHolder gives each AudioViewHolder
 * a reference back to this adapter. onBindViewHolder then reads the list and both date formats
 * through that reference rather than through this. The public listener field is set from outside
 * the adapter.
 */
package app.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.Audio;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AudioAdapter extends RecyclerView.Adapter {

    /** @noinspection rawtypes*/
    public final List audios;
    public AudioClickListener listener;
    // 日付の形式を示すオブジェクト
    public final SimpleDateFormat parseFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPANESE);
    /**
     * The output pattern keeps only year, month and day, so the time of day in the parsed value is
     * dropped.
     */
    public final SimpleDateFormat displayFormat =
            new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);

    /** @noinspection rawtypes */
    public AudioAdapter(List audios) {
        this.audios = audios;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_audio_paging, null);
        return new AudioViewHolder(this, root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder item = (AudioViewHolder) holder;
        // ビューホルダーを生成したアダプターのデータを使う
        AudioAdapter owner = item.adapter;
        // The list is raw, so each element is cast to Audio, and an element of any other type
        // throws ClassCastException here.
        Audio model = (Audio) owner.audios.get(position);

        if (null != model) {
            item.titleView.setText(model.getTitle());

            try
            {
                Date parsedDate = owner.parseFormat.parse(model.getTimePublish());
                String formattedDate = owner.displayFormat.format(parsedDate);
                item.dateView.setText(formattedDate);
            }
            catch (ParseException e)
            {
                // Clearing the text on failure keeps a recycled row from still showing the date of
                // the item it was last bound to.
                item.dateView.setText("");
                e.printStackTrace();
            }
        }
        // Attached outside the null check, with the holder, the model, the position and the
        // constant 1.
        item.root.setOnClickListener(new ItemClickDispatcher(item, model, position, 1));
    }

    @Override
    public int getItemCount() {
        // The count is the list size, so null entries still take a row.
        return audios.size();
    }
}
