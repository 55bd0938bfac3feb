/*
 * Shows each Genre name on a button row. Each button is wired to an ItemClickDispatcher with this
 * adapter, the genre, its position and the constant 5. Layouts are inflated from the context
 * passed to the constructor.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.app.R;
import com.ralrorel.app.data.pojo.Genre;

import java.util.ArrayList;

public final class GenreAdapter extends RecyclerView.Adapter {

    /** @noinspection rawtypes*/
    public final ArrayList genres;
    public final Context context;
    public GenreClickListener listener;

    /** @noinspection rawtypes */
    public GenreAdapter(Context context, ArrayList genres) {
        this.context = context;
        this.genres = genres;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_genre, parent, false);
        return new ButtonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ButtonViewHolder item = (ButtonViewHolder) holder;
        // The list is raw, so each element is cast to Genre.
        Genre model = (Genre) genres.get(position);

        // A null entry is skipped, so its row keeps whatever text and listener its button already
        // had.
        if (null != model) {
            item.button.setText(model.getGenreName());
            item.button.setOnClickListener(new ItemClickDispatcher(this, model, position, 5));
        }
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }
}
