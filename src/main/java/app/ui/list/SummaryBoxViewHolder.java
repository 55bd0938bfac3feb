package app.ui.list;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.DisplayOptions;
import app.imageloader.DisplayOptionsBuilder;
import app.callback.ObjectPool;

public final class SummaryBoxViewHolder extends RecyclerView.ViewHolder {
    public final ConstraintLayout container;
    public final DisplayOptions imageOptions;
    public final SummaryBoxAdapter owner;
    public final TextView titleText;
    public final ImageView imageView;

    public SummaryBoxViewHolder(SummaryBoxAdapter adapter, View view) {
        super(view);
        this.owner = adapter;
        DisplayOptionsBuilder builder = new DisplayOptionsBuilder();
        builder.cacheInMemory = true;
        builder.cacheOnDisk = true;
        builder.setBitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading = true;
        builder.objectPool = new ObjectPool(12);
        this.imageOptions = new DisplayOptions(builder);
        this.titleText =(TextView) view.findViewById(2131362967);
        this.imageView = (ImageView) view.findViewById(2131362283);
        this.container = (ConstraintLayout) view.findViewById(2131362314);
    }
}
