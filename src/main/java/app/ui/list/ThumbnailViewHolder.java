/*
 * Keeps the cover ImageView of one thumbnail row so ThumbnailListAdapter can load an image into it
 * on each bind.
 */
package app.ui.list;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;

public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public final ImageView coverImage;

    public ThumbnailViewHolder(View view) {
        super(view);
        this.coverImage = (ImageView) view.findViewById(R.id.cover);
    }
}
