/*
 * Plain holder object, not a RecyclerView one, that CategoryAdapter stores as a row's tag so the
 * label and the two arrow buttons are found once per inflated row.
 */
package app.ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.app.R;

public final class CategoryViewHolder {
    public final TextView nameView;
    public final ImageView upButton;
    public final ImageView downButton;

    /**
     * Row layout must provide tv_label, img_up and img_down with these widget types.
     */
    public CategoryViewHolder(View view) {
        this.nameView = (TextView) view.findViewById(R.id.tv_label);
        this.upButton = (ImageView) view.findViewById(R.id.img_up);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_down);
        this.downButton = imageView;
    }
}
