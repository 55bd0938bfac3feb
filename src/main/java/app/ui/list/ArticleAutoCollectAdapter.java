/*
 * Binds ArticleAutoCollect entries to RecyclerView rows that show a publish date, a headline and a
 * check box. Rows whose group the DisplayReadedDbHelper reports as read are grayed. Each bind
 * creates fresh listeners: a CheckChangeListener for the box, and an ItemClickDispatcher of kind 0
 * that forwards row taps to clickListener. getCheckedItems collects the entries whose checked flag
 * is set and, as a side effect, empties ScreenConfig.downloadQueue. The items list is kept by
 * reference, so callers that change it must notify the adapter.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.data.pojo.ArticleAutoCollect;

import app.config.ScreenConfig;
import app.db.DisplayReadedDbHelper;
import listener.CheckedCountListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ArticleAutoCollectAdapter extends RecyclerView.Adapter<ArticleAutoCollectViewHolder> {
    /**
     * ItemClickDispatcher kind 0 dereferences this with no null check, so it must be assigned
     * before any row can be tapped.
     */
    public ArticleAutoCollectClickListener clickListener;

    public final Context context;

    public final CheckedCountListener checkListener;

    public final DisplayReadedDbHelper helper;
    /**
     * DateFormat.parse(String) reads from the start and may ignore trailing text, so a value with
     * extra characters after the seconds still parses.
     */
    public final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPANESE);
    /**
     * Only year, month and day are printed, so the time part of the parsed value is dropped.
     */
    public final SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
    public final ArrayList<ArticleAutoCollect> items;

    public ArticleAutoCollectAdapter(Context context, ArrayList arrayList, CheckedCountListener checkedCountListener) {
        this.context = context;
        this.items = arrayList;
        this.checkListener = checkedCountListener;
        this.helper = new DisplayReadedDbHelper(this.context);
    }

    /**
     * Returns a new list of the checked entries in adapter order, empty when none are checked. It
     * also clears the shared ScreenConfig.downloadQueue on every call.
     */
    public final ArrayList getCheckedItems() {
        ArrayList arrayList = new ArrayList();
        ScreenConfig.downloadQueue.clear();
        for (int i = 0; i < this.items.size(); i++) {
            ArticleAutoCollect articleAutoCollect = this.items.get(i);
            if (articleAutoCollect.isChecked() || articleAutoCollect.isChecked()) {
                arrayList.add(articleAutoCollect);
            }
        }
        return arrayList;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ArticleAutoCollectViewHolder holder, int position) {
    	ArticleAutoCollect articleitem = this.items.get(position);
        // Null entries are skipped without touching the holder.
        if (articleitem != null ) {
			try {
				Date date = this.isoDateFormat.parse(articleitem.getArticle().getPublishDateDisplay());
				holder.dateText.setText(this.displayDateFormat.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.dateText.setText("");
			}
           
            holder.titleText.setText(articleitem.getArticle().getTitleHeadline());
                String groupId = articleitem.getArticle().getGroupId();
                // Already read groups are shown in gray.
                if (helper.isGroupRead(groupId)) {
                    holder.titleText.setTextColor(-7829368);
       
                    holder.dateText.setTextColor(-7829368);
                } else {
                    // Unread rows get the resource color explicitly, because text colors persist
                    // on recycled holders and both branches must set them.
                    holder.titleText.setTextColor(this.context.getResources().getColor(2131099701));
          
                    holder.dateText.setTextColor(this.context.getResources().getColor(2131099701));
                }
            holder.checkBox.setChecked(articleitem.isChecked());
            // Listeners are rebuilt on each bind so they capture the item now at this position,
            // not the one the holder showed before.
            CheckChangeListener checkChangeListener = new CheckChangeListener( 0, this, articleitem);
            holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
            ItemClickDispatcher itemClickListener = new ItemClickDispatcher( this, articleitem, position, 0);
            holder.container.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public ArticleAutoCollectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ArticleAutoCollectViewHolder( LayoutInflater.from(this.context).inflate(2131558583, viewGroup, false));
    }
}
