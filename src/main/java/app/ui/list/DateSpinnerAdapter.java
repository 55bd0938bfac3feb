/*
 * Spinner adapter with two modes fixed by the constructor. Kind 0 shows each string as-is in an
 * approval_inprogress_list_item row through a TextHolder. Kind 1 parses each string with the
 * pattern yyyy-MM-dd+hh:mm and shows it as a day with its weekday, or as a month for the codes
 * S06, S07 and SDB. Blocked dates appear in bold red. The meaning of extra depends on kind, so the
 * casts in getView and bindText rely on the matching constructor.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrorel.app.R;
import com.ralrorel.app.activity.BaseActivity;
import com.ralrorel.app.util.PrefUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

// 日付Spinner Adapter
public final class DateSpinnerAdapter extends ArrayAdapter {

    /**
     * 0 from the BaseActivity constructor and 1 from the typed constructor; it chooses the layout
     * path in both view methods.
     */
    public final int kind;

    /**
     * A LayoutInflater for kind 0 and the type code String for kind 1.
     */
    public final Object extra;


    public DateSpinnerAdapter(BaseActivity context, ArrayList<String> items) {
        super(context, 0, items);
        this.kind = 0;
        this.extra = LayoutInflater.from(context);
    }

    public DateSpinnerAdapter(Context context, ArrayList<String> items, String type) {
        super(context, R.layout.simple_spinner_item, items);
        this.kind = 1;
        this.extra = type;

    }

    /**
     * Usable only in kind 1, because extra is cast to String here.
     */
    public void bindText(TextView textView, int position) {
        String value = (String) getItem(position);
        // The blocked check runs on the raw string before formatting. Both branches set colour and
        // typeface, so a recycled view does not keep an earlier row's style.
        if (PrefUtil.isDateBlocked(value, null)) {
            textView.setTextColor(Color.RED);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(Typeface.DEFAULT);
        }
        // 解析に失敗した場合は元の文字列をそのまま表示する
        String format = value;
        // S06, S07 and SDB show a year and month only; every other code shows a full date with its
        // weekday.
        if (!((String) this.extra).equals("S06") && !((String) this.extra).equals("S07") && !((String) this.extra).equals("SDB")) {
            Calendar greg = Calendar.getInstance();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd+hh:mm", Locale.JAPAN);

            try {
                greg.setTime(df.parse(value));
                // Locale.JAPAN makes the (E) field print the weekday in Japanese.
                format = (new SimpleDateFormat("yyyy年M月d日(E)付", Locale.JAPAN)).format(greg.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            textView.setText(format);
        } else {
            Calendar greg = Calendar.getInstance();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd+hh:mm", Locale.JAPAN);
            try {
                greg.setTime(df.parse(value));
                // The month form is formatted from the Calendar through Android's DateFormat
                // rather than SimpleDateFormat.
                format = android.text.format.DateFormat.format("yyyy年M月号", greg).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            textView.setText(format);
        }

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View tv = null;

        switch (this.kind) {
            case 1:
                // The spinner item is inflated only when there is no view to reuse; its root must
                // be a TextView, because bindText receives it cast to one.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);
                }

                tv = convertView;
                bindText((TextView) tv, position);

                break;
            default:
                // Kind 0 uses ArrayAdapter's default drop-down view.
                tv = super.getDropDownView(position, convertView, parent);
        }

        return tv;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        switch (this.kind) {
            case 0:
                // A new row stores its TextHolder in the view tag, so a reused row skips the
                // lookups and only replaces the text.
                if (null == convertView) {
                    LayoutInflater inflater = (LayoutInflater) extra;
                    convertView = inflater.inflate(R.layout.approval_inprogress_list_item, parent, false);

                    TextHolder holder = new TextHolder(convertView);
                    convertView.setTag(holder);
                    holder.textView.setText((CharSequence) getItem(position));

                } else {
                    TextHolder holder = (TextHolder) convertView.getTag();
                    holder.textView.setText((CharSequence) getItem(position));
                }


                break;
            default:
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_spinner_item, parent, false);
                }

                // simple_spinner_item must have a TextView as its root, or this cast throws.
                TextView tv = (TextView) convertView;
                bindText(tv, position);

                break;
        }

        return convertView;
    }

}
