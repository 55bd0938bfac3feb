/*
 * Shows SelectValueModels as checkable text rows, choosing the check mark drawable from each
 * model's checked flag. The constructor copies the given entries into the adapter's own list, so
 * later adds or removes on the caller's list do not reach it, while the model objects stay shared.
 * Each holder keeps a reference to this adapter, and taps go to a ClickDispatcher of kind 9 that
 * holds the position and the holder.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.activity.ResultSettingArticleActivity;
import com.ralrorel.app.data.SelectValueModels;

import java.util.ArrayList;
import java.util.List;

public final class SelectValueAdapter extends RecyclerView.Adapter<SelectValueViewHolder> {

    public final ResultSettingArticleActivity activity;

    public final Context context;

    public final ArrayList<SelectValueModels> items = new ArrayList<>();

    public SelectValueAdapter(Context context, List<SelectValueModels> list, ResultSettingArticleActivity resultSettingArticleActivity) {
        this.context = context;
        this.items.addAll(list);
        this.activity = resultSettingArticleActivity;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(SelectValueViewHolder holder, int position) {
        SelectValueViewHolder selectValueViewHolder = holder;
        // Items are read through the holder's adapter, which onCreateViewHolder always sets to
        // this adapter.
        ArrayList<SelectValueModels> items = selectValueViewHolder.adapter.items;
        selectValueViewHolder.checkedText.setText(items.get(position).getName());
        selectValueViewHolder.checkedText.setChecked(items.get(position).isChecked());
        selectValueViewHolder.checkedText.setCheckMarkDrawable(items.get(position).isChecked() ? 2131230999 : 2131231804);
        selectValueViewHolder.checkedText.setOnClickListener(new ClickDispatcher(position,9,selectValueViewHolder));
    }

    @Override
    public  SelectValueViewHolder onCreateViewHolder(ViewGroup groupView, int viewId) {
        // Inflating with no parent drops the layout root's own parameters, so width MATCH_PARENT
        // and height WRAP_CONTENT are set explicitly.
        View inflate = LayoutInflater.from(this.context).inflate(2131558626, null);
        inflate.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new SelectValueViewHolder(this, inflate);
    }
}
