/*
 * Reacts to a checkbox change in one of several lists or in an alert dialog, chosen by kind. Kinds
 * 0 to 4 each cast owner to a specific adapter and target to one of its items. They store the new
 * state on the item, count checked items across the adapter's whole list, and pass the total to
 * the adapter's CheckedCountListener when one is set. Any other kind treats owner as an
 * AlertDialogFragment and target as its argument Bundle. It then records or clears a date in
 * default shared preferences under a key picked by DIALOG_TYPE.
 */
package app.ui.list;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.ralrorel.app.data.NewspaperData;
import com.ralrorel.app.data.models.PageData;
import com.ralrorel.app.data.pojo.Article;
import com.ralrorel.app.data.pojo.ArticleAutoCollect;
import com.ralrorel.app.data.pojo.BookPageInfo;

import app.dialog.AlertDialogFragment;
import com.ralrorel.app.dialog.AlertType;

import listener.CheckedCountListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the branch in onCheckedChanged, and so fixes the runtime types that owner and target
     * must have; a mismatch fails with ClassCastException.
     */
    public final int kind;
    public final Object owner;
    public final Object target;

    public CheckChangeListener(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (kind) {
            case 0:
                ((ArticleAutoCollect) target).setChecked(isChecked);
                ArticleAutoCollectAdapter adapter = (ArticleAutoCollectAdapter) owner;
                CheckedCountListener listener = adapter.checkListener;
                // Without a listener the item's flag is still updated; only the count report is
                // skipped.
                if (listener != null) {
                    List<ArticleAutoCollect> items = adapter.items;
                    // The total is recomputed over the full list on every change rather than
                    // adjusted by one. For example, three items with the first and third checked
                    // report 2, and a null or empty list reports 0.
                    int countChecked = 0;
                    if (!(items == null || items.size() == 0)) {
                        for (ArticleAutoCollect item : items) {
                            if (item.isChecked()) {
                                countChecked++;
                            }
                        }
                    }
                    listener.onCheckedCount(countChecked);
                    return;
                }
                return;
            // Kind 1 comes from BookPageAdapter rows; the count reads that adapter's items list.
            case 1:
                ((BookPageInfo) target).isChecked = isChecked;
                BookPageAdapter bookPageAdapter = (BookPageAdapter) owner;
                if (bookPageAdapter.checkedListener != null) {
                    List<BookPageInfo> items = bookPageAdapter.items;
                    int countChecked = 0;
                    if (!(items == null || items.size() == 0)) {
                        for (BookPageInfo item : items) {
                            if (item.isChecked) {
                                countChecked++;
                            }
                        }
                    }
                    bookPageAdapter.checkedListener.onCheckedCount(countChecked);
                    return;
                }
                return;
            case 2:
                ((Article) target).isChecked = isChecked;
                ArticleListAdapter articleListAdapter = (ArticleListAdapter) owner;
                if (articleListAdapter.checkedListener != null) {
                    ArrayList<Article> items = articleListAdapter.articles;
                    int countChecked = 0;
                    if (!(items == null || items.size() == 0)) {
                        for (Article item : items) {
                            if (item.isChecked) {
                                countChecked++;
                            }
                        }
                    }
                    articleListAdapter.checkedListener.onCheckedCount(countChecked);
                    return;
                }
                return;
            case 3:
                ((NewspaperData) target).isChecked = isChecked;
                NewspaperAdapter newspaperAdapter = (NewspaperAdapter) owner;
                CheckedCountListener listener2 = newspaperAdapter.listener;
                if (null != listener2) {
                    ArrayList<NewspaperData> items = newspaperAdapter.items;
                    int countChecked = 0;
                    if (!(items == null || items.size() == 0)) {
                        for (NewspaperData item : (ArrayList<NewspaperData>) newspaperAdapter.items) {
                            if (item.isChecked) {
                                countChecked++;
                            }
                        }
                    }
                    listener2.onCheckedCount(countChecked);
                    return;
                }
                return;
            case 4:
                ((PageData) target).isChecked = isChecked;
                // PageListAdapter forces cached pages checked, and those programmatic changes
                // arrive here and are counted as well.
                PageListAdapter pageListAdapter = (PageListAdapter) owner;
                CheckedCountListener listener3 = pageListAdapter.checkedListener;
                if (listener3 != null) {
                    ArrayList<PageData> items = pageListAdapter.pages;
                    int countChecked = 0;
                    if (!(items == null || items.size() == 0)) {
                        for (PageData invoke : (ArrayList<PageData>) pageListAdapter.pages) {
                            if (invoke.isChecked) {
                                countChecked++;
                            }
                        }
                    }
                    listener3.onCheckedCount(countChecked);
                    return;
                }
                return;
            // The dialog's getActivity() supplies the context for the default preferences, and the
            // three AlertType constants pick which key is written.
            default:
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(((AlertDialogFragment) owner).getActivity());
                AlertType alertType = AlertType.MESSAGE_LIMIT_RELEASE_SECOND;
                AlertType alertType2 = AlertType.MESSAGE_LIMIT_RELEASE_LOGIN;
                AlertType alertType3 = AlertType.MESSAGE_LIMIT_RELEASE;
                Bundle bundle = (Bundle) target;
                if (isChecked) {
                    // When the preferences object is null, nothing is written.
                    if (sharedPreferences != null) {
                        // The date is formatted as zero-padded year-month-day under the Japan
                        // locale, from the device's current time and default time zone.
                        String format = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).format(Calendar.getInstance().getTime());
                        // DIALOG_TYPE is compared by reference against each constant; a match
                        // writes that constant's key, and a dialog of any other type changes
                        // nothing.
                        if (bundle.getSerializable("DIALOG_TYPE") == alertType3) {
                            sharedPreferences.edit().putString("check_box_dialog_limit", format).apply();
                        }
                        if (bundle.getSerializable("DIALOG_TYPE") == alertType2) {
                            sharedPreferences.edit().putString("check_box_dialog_limit_login", format).apply();
                        }
                        if (bundle.getSerializable("DIALOG_TYPE") == alertType) {
                            sharedPreferences.edit().putString("check_box_dialog_limit_second", format).apply();
                            return;
                        }
                        return;
                    }
                    return;
                } else if (sharedPreferences != null) {
                    if (bundle.getSerializable("DIALOG_TYPE") == alertType3) {
                        sharedPreferences.edit().putString("check_box_dialog_limit", "").apply();
                    }
                    if (bundle.getSerializable("DIALOG_TYPE") == alertType2) {
                        sharedPreferences.edit().putString("check_box_dialog_limit_login", "").apply();
                    }
                    if (bundle.getSerializable("DIALOG_TYPE") == alertType) {
                        sharedPreferences.edit().putString("check_box_dialog_limit_second", "").apply();
                        return;
                    }
                    return;
                } else {
                    return;
                }
        }
    }
}
