/*
 * Shows the viewer's bookmarks as a list, each row built from a Tag and the page it points to.
 * Binding sets the title from that page, queues a background thumbnail load and highlights the
 * selected row. It also attaches two BookmarkClickListeners that carry the row index: one on the
 * delete button and one on the whole row. selectedPosition, animateNext and lock are shared with
 * those listeners, which remove rows and move the selection.
 */
package app.bookmark.ui;

import app.download.TileDownloadTask;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.belralin.dxviewer.R;
import jp.belralin.dxviewer.views.DrawableLoadCallback;
import jp.belralin.dxviewer.views.ProductImageDrawable;

import app.compat.ColorUtil;

import app.ui.TaskQueue;

import app.model.PageSize;
import app.model.Tag;

import app.viewer.ViewerFragment;

import prefs.PrefsStore;
import layout.LayoutUtils;

public final class BookmarkAdapter extends RecyclerView.Adapter
{
    public final ViewerFragment viewer;
    public final Activity activity;
    /**
     * Holds Tag objects only; every read casts the element to Tag.
     */
    public final ArrayList items;
    /**
     * -1 means no row is highlighted.
     */
    public int selectedPosition = -1;
    /**
     * Used up by the next row that is bound, so each request fades in only one row.
     */
    public boolean animateNext = false;
    /**
     * Delete clicks synchronize on this object so that list removal and selection shifts do not
     * interleave.
     */
    public final Object lock = new Object();

    public BookmarkAdapter(ViewerFragment viewer, Activity activity, ArrayList<Tag> items)
    {
        this.items = items;
        this.activity = activity;
        this.viewer = viewer;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.bookmark_row, parent, false);
         return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i)
    {
        BookmarkViewHolder oh = (BookmarkViewHolder)holder;
        Tag item = (Tag) items.get(i);
        // Tag order is 1-based, so order 1 reads the first page of the viewer's current page list.
        PageSize pageInfo = (PageSize) viewer.viewerView.mCurrentPageList.pages.get( item.order - 1 );
        oh.titleView.setText(pageInfo.title);

        String path = item.value;
        String origin = PrefsStore.prefs.getString("ServerRootURL", "");
        String url = LayoutUtils.combine(origin, pageInfo.thumbnailUrl);
        ProductImageDrawable dl = new ProductImageDrawable(oh.thumbnail, activity);
        dl.url = url;
        dl.path = path;
        // Set before the load is queued: a load that ends first keeps its bitmap only while shown is false.
        dl.shown = false;
        // The flag is set just before the synchronized check, so a load task is queued on each
        // bind.
        dl.lock.set(true);
        synchronized(dl.lock) {
            if(dl.lock.get()) {
                TileDownloadTask task = new TileDownloadTask(dl.path, dl.url);
                DrawableLoadCallback callback = new DrawableLoadCallback(dl);
                callback.request = task;
                task.addListener(callback);
                TaskQueue.instance.add(task, 90);
            }
        }
        oh.thumbnail.setImageDrawable(dl);

        // 選択行はhighlight
        if(selectedPosition == i) {
            oh.rowView.setBackgroundColor( ColorUtil.getColor(activity, R.color.viewer_sidemenu_bg1) );
        } else {
            oh.rowView.setBackgroundColor( ColorUtil.getColor(activity, R.color.viewer_sidemenu_bg) );
        }

        // アニメーション指定があればフェードイン
        if(animateNext) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
            oh.rowView.startAnimation(fadeInAnimation);
            animateNext = false;
        }

        // The bound index i is captured here, which is why a deletion must rebind the rows that
        // follow it.
        oh.deleteButton.setOnClickListener( new BookmarkClickListener(this, i, 0) );

        oh.rowView.setOnClickListener( new BookmarkClickListener(this, i, 1) );
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }
}
