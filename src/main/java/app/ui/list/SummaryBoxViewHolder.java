/*
 * Caches a summary row's title, banner image and container. It also builds per-holder display
 * options, which SummaryBoxAdapter passes to each banner load.
 */
package app.ui.list;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import app.callback.ObjectPool;

public final class SummaryBoxViewHolder extends RecyclerView.ViewHolder {
    public final ConstraintLayout container;
    public final DisplayImageOptions imageOptions;
    public final SummaryBoxAdapter owner;
    public final TextView titleText;
    public final ImageView imageView;

    public SummaryBoxViewHolder(SummaryBoxAdapter adapter, View view) {
        super(view);
        this.owner = adapter;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory but
        // dropping transparency.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // Clearing the image before each load stops a recycled holder from showing the previous
        // row's banner while the new one loads.
        builder.resetViewBeforeLoading(true);
        builder.displayer(new ObjectPool(12));
        this.imageOptions = builder.build();
        this.titleText =(TextView) view.findViewById(2131362967);
        this.imageView = (ImageView) view.findViewById(2131362283);
        this.container = (ConstraintLayout) view.findViewById(2131362314);
    }
}
