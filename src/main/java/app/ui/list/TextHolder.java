package app.ui.list;

import android.view.View;
import android.widget.TextView;

import com.ralrorel.app.R;

/** A spinner row holding one text. */
public final class TextHolder {
    public final TextView textView;

    public TextHolder(View view) {
        this.textView = (TextView) view.findViewById(R.id.title_text);
    }
}
