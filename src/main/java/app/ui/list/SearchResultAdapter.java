package app.ui.list;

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
        I2.f_2 builder = new I2.f_2(context);
        I2.c_2 optionsBuilder = new I2.c_2();
        builder.t = new I2.d_2(optionsBuilder);
        builder.r = new E3.b_2(context, 0);

        I2.g_2 config = builder.a();
        I2.e_2.L();
        I2.e_2.L().O(config);
    }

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

        ListView listView = (ListView) parent;
        SearchResultData data = (SearchResultData) this.items.get(position);
        SearchResultHolder holder = null;

        View rowView;
        if (convertView == null) {

            rowView = this.inflater.inflate(R.layout.d1_4_result_list_row, (ViewGroup) null);
            holder = new SearchResultHolder(rowView);
            rowView.setTag(holder);
        } else {

            rowView = convertView;
            holder = (SearchResultHolder) convertView.getTag();
        }

        this.isEnabled(position);
        String pubday = DateUtil.convertFormat(data.getPublishDate(), "yyyy-MM-dd+hh:mm", "yyyy/M/d");
        holder.subtitleView.setText(pubday);
        holder.titleView.setText(data.getTitleHeadline());
        I2.c_2 optionsBuilder = new I2.c_2();
        optionsBuilder.d = true;
        optionsBuilder.f = true;
        optionsBuilder.a(Bitmap.Config.RGB_565);
        optionsBuilder.i = true;
        optionsBuilder.j = new h2.d_2(12);
        new I2.d_2(optionsBuilder);

        return rowView;
    }

    @Override
    public final boolean isEnabled(int position) {
        SearchResultData data = (SearchResultData) this.getItem(position);
        return !data.isSectionHeader();
    }
}
