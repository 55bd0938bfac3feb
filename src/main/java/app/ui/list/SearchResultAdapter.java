/*
 * ArrayAdapter for search results. Each row shows a headline and a publish date shortened to
 * year/month/day, and section header rows are disabled. The constructor sets up the shared
 * Universal Image Loader singleton, so its configuration applies to the whole app. addAll appends
 * a batch of results and refreshes the list.
 */
package app.ui.list;

import app.callback.ObjectPool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrorel.app.R;
import com.ralrorel.app.data.SearchResultData;

import date.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;

public final class SearchResultAdapter extends ArrayAdapter<SearchResultData> {

    public ArrayList<SearchResultData> items;

    public final LayoutInflater inflater;

    public SearchResultAdapter(Context context, ArrayList<SearchResultData> items) {
        super(context, 0, items);
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // The loader configuration is built from this context with default display options and the
        // library's standard downloader.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        builder.defaultDisplayImageOptions(optionsBuilder.build());
        builder.imageDownloader(new BaseImageDownloader(context));

        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Takes an ArrayList, so it overloads ArrayAdapter.addAll rather than overriding it. A null
     * data throws, and an empty batch still triggers a refresh.
     */
    public final void addAll(ArrayList<SearchResultData> data) {

        if (this.items == null) {
            this.items = new ArrayList();
        }

        Iterator iterator = data.iterator();

        while (iterator.hasNext()) {

            SearchResultData d = (SearchResultData) iterator.next();
            this.items.add(d);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // The adapter must be attached to a ListView; any other parent makes this cast throw.
        ListView listView = (ListView) parent;
        SearchResultData data = (SearchResultData) this.items.get(position);
        SearchResultHolder holder = null;

        View rowView;
        if (convertView == null) {

            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied.
            rowView = this.inflater.inflate(R.layout.d1_4_result_list_row, (ViewGroup) null);
            holder = new SearchResultHolder(rowView);
            rowView.setTag(holder);
        } else {

            rowView = convertView;
            holder = (SearchResultHolder) convertView.getTag();
        }

        this.isEnabled(position);
        // Converts the yyyy-MM-dd+hh:mm timestamp to yyyy/M/d.
        String pubday = DateUtil.convertFormat(data.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyy/M/d");
        holder.subtitleView.setText(pubday);
        holder.titleView.setText(data.getTitleHeadline());
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.displayer(new ObjectPool(12));
        optionsBuilder.build();

        return rowView;
    }

    @Override
    public final boolean isEnabled(int position) {
        SearchResultData data = (SearchResultData) this.getItem(position);
        return !data.isSectionHeader();
    }
}
