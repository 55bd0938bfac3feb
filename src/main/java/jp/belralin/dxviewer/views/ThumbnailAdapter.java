/*
 * Supplies one view per position for a list of RichMediaPicture items, inflating each view when
 * its position is first requested and queuing a TileDownloadTask whose ImageLoadCallback fills
 * that view's picture. Views, pending callbacks and bitmaps live in lists guarded by lock; clear()
 * cancels the queued loads, detaches and recycles the bitmaps and empties everything.
 */
package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import prefs.PrefsStore;
import jp.belralin.dxviewer.R;
import app.download.TileDownloadTask;
import app.model.RichMediaPicture;
import app.ui.TaskQueue;

import java.util.ArrayList;

/**
 * ImageViewを使い、遅延ロードに対応したAdapter
 */
public final class ThumbnailAdapter extends BaseAdapter {
	public ArrayList items = null;
	public final Activity activity; // コンストラクタで指定
	public final ArrayList bitmaps;
	public final Object lock = new Object();
	/**
	 * Index equals adapter position, because getView only appends in position order.
	 */
	public final ArrayList views = new ArrayList();
	public final ArrayList pendingLoads = new ArrayList();
	public final String serverRootUrl;

	/**
	 * コンストラクタ
	 * 
	 * @param inActivity レイアウトの展開に使うActivity
	 */
	public ThumbnailAdapter(Activity inActivity) {
		this.bitmaps = new ArrayList();
		this.items = new ArrayList();
		
		// Read once, so later preference changes do not reach this adapter; each download URL is
		// this prefix plus the item's fileUrl.
		this.serverRootUrl = PrefsStore.prefs
					.getString("ServerRootURL", "");
		
		this.activity = inActivity;
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * 読み込み中のタスクを取り消し、ビューとBitmapを解放する
	 */
	public final void clear() {
		TileDownloadTask task;

		synchronized (this.lock) {
			this.items = new ArrayList();
			this.notifyDataSetInvalidated();

			for (int i = 0; i < this.pendingLoads.size(); ++i) {
				ImageLoadCallback l = (ImageLoadCallback) this.pendingLoads.get(i);
				l.cancelled = true;

				// 処理待ちQueueから削除してキャンセル
				task = l.loadTask;
				TaskQueue.instance.remove(task);
				task.cancel();
			}

			for (int i = 0; i < this.views.size(); ++i) {
				// Images are detached before recycling, since an ImageView must not draw a
				// recycled Bitmap.
				ImageView iv = (ImageView) ((View) this.views.get(i)).findViewById(R.id.picture);
				iv.setImageBitmap(null);
			}

			for (int j = 0; j < this.bitmaps.size(); ++j) {
				((Bitmap) this.bitmaps.get(j)).recycle();
			}

			this.views.clear();
			this.pendingLoads.clear();
			this.bitmaps.clear();
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// convertViewは使用しない
		synchronized (this.lock) {
			// Views are created lazily and in order: with 2 stored, a request for position 5
			// inflates positions 2 to 5, each with its own download.
			if (this.views.size() <= position) {
				for (int i = this.views.size(); i <= position; ++i) {
					View view = this.activity.getLayoutInflater().inflate(
							R.layout.item_bookmark_image, null);
					ImageView imageview = (ImageView) view.findViewById(R.id.picture);

					try {
						TileDownloadTask loadTask = new TileDownloadTask(null, this.serverRootUrl
									+ ((RichMediaPicture) this.items.get(i)).fileUrl);
						String memo;
						if (this.items != null) {
							memo = ((RichMediaPicture) this.items.get(i)).fileUrl;
						}
						ImageLoadCallback callback = new ImageLoadCallback(this);
						loadTask.useRemoteSource = false;
						loadTask.retryOnError = true;

						callback.loadTask = loadTask;
						callback.imageView = imageview;
						callback.placeholderView = view;

						loadTask.addListener(callback);

						this.pendingLoads.add(callback);

						TaskQueue.instance.add(loadTask, 90);
					} catch (Throwable th) {
						// On failure the view is not stored, so a later call retries from this
						// index.
						return null;
					}

					this.views.add(view);
				}
			}
			// convertView is ignored so each position keeps its own view and pending load.
			return (View) this.views.get(position);
		}
	}
}
