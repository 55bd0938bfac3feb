package app.filter;

import com.ralrorel.app.data.DialogCheckedModels;

/** Told which date of the date filter dialog was chosen. */
public interface DateSelectListener {
    void onClick(DialogCheckedModels model, int position);
}
