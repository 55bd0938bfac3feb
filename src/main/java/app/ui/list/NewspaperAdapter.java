/*
 * ListView adapter for a newspaper dialog. Each row is a check box labelled with a media name,
 * plus the publish date. The name comes from PlaybackState.addContSimpleList when PlaybackState
 * knows the media id; otherwise a fixed code picks a string resource. Each bind attaches a new
 * CheckChangeListener for the row's NewspaperData and then restores its checked state from
 * data.isChecked.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.NewspaperData;
import com.ralrorel.app.data.pojo.AddContSimple;

import listener.CheckedCountListener;
import date.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;

public final class NewspaperAdapter extends ArrayAdapter<NewspaperData> {

    public final Context context;
    /**
     * The same list that is passed to ArrayAdapter; getView reads rows from this field.
     */
    public ArrayList<NewspaperData> items;
    public final LayoutInflater inflater;
    public final CheckedCountListener listener;

    public NewspaperAdapter(Context context, ArrayList<NewspaperData> items, CheckedCountListener listener) {
        super(context, 0, items);

        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        NewspaperData data = this.items.get(position);
        CheckableHolder holder = null;

        // A new row stores its CheckableHolder in the view tag, so a reused row skips the lookups.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.d16_newspaper_dialog_list_item, parent, false);
            holder = new CheckableHolder(convertView);
            convertView.setTag(holder);

        } else {

            holder = (CheckableHolder) convertView.getTag();
        }

        // Set before setChecked below, so restoring the state reaches this row's new listener
        // rather than the one left by the row this view showed before.
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(3, this, data));

        String mediaId = data.getMediaId();

        // Stays empty if no entry in the shared list has a matching id.
        String mediaName = "";

        // The shared list from PlaybackState takes priority over the fixed codes.
        if (PlaybackState.containsBaitai(mediaId)) {
            for (AddContSimple addContSimple : PlaybackState.addContSimpleList) {

                if (addContSimple.getBaitaiId().equals(mediaId)) {

                    mediaName = addContSimple.getBaitaiName();
                    break;
                }
            }
        } else {

            // A switch on a String throws NullPointerException for a null mediaId, so the id must
            // be set here.
            switch (mediaId) {

                case "S01":
                    mediaName = context.getString(R.string.newspaper_name_shinpun);
                    break;
                case "S02":
                    mediaName = context.getString(R.string.newspaper_name_seiko);
                    break;
                case "S04":
                    mediaName = context.getString(R.string.newspaper_name_voice);
                    break;
                case "S06":
                    mediaName = context.getString(R.string.newspaper_name_seikiku);
                    break;
                case "S07":
                    mediaName = context.getString(R.string.newspaper_name_seikimin);
                    break;
                case "SDB":
                    mediaName = context.getString(R.string.newspaper_name_blockpro);
                    break;
                // Any unknown code gets the default newspaper name.
                default:
                    mediaName = context.getString(R.string.default_newspaper_name);
            }

        }

        holder.checkBox.setText(mediaName);
        holder.checkBox.setChecked(data.isChecked);

        // The publish date is read as yyyyMMdd and shown as a Japanese year, month and day.
        holder.titleView.setText(DateUtil.convertFormat(data.getPublishDate(), "yyyyMMdd", "yyyy年M月d日付"));

        return convertView;
    }
}
