/*
 * Lays out the pages of dataSet in a grid of columns-wide rows, storing each row in reverse order
 * and padding the last row with spacer entries whose id is null. requestRefresh attaches
 * loadCallback to imageLoader and, when loadState is 1, runs refreshGrid. refreshGrid moves
 * loadState to 2, rebuilds items, drops the adapter and resets the selection, and, when
 * showDateHeader is set, fills the title bar of the hosting ThumbnailActivity from a date at the
 * end of the dataSet name. It then scrolls to the selected or default key. loadState doubles as
 * the monitor for both refresh methods.
 */
package jp.belralin.dxviewer.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import app.task.ProgressRunnable;
import app.config.ScreenConfig;
import app.download.NetworkMonitor;
import app.model.ArticleListResult;
import app.model.PageSize;
import text.StringBuilderUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ThumbnailView extends GridView {
	public static final int initialPosition = 0;

	/**
	 * Value 2 marks a completed refresh; refreshGrid does nothing once it is reached.
	 */
	public final AtomicInteger loadState = new AtomicInteger(0);
	public final AtomicBoolean busy;
	public final ProgressRunnable loadCallback;
	public Activity activity = null;
	public NetworkMonitor imageLoader = null;
	public String magazineId = null;
	public String selectedKey = null;
	public String defaultKey = null;
	public ArticleListResult dataSet = null;
	public ArrayList items = null;
	public String currentDate = null;
	public boolean showDateHeader = false;

	public int columns = 3;

	/** 更新要求を受けた場合は true */
	public boolean pending = false;

	public ThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);

		busy = new AtomicBoolean(false);

		items = new ArrayList();

		columns = 3;
		this.loadCallback = new ProgressRunnable(this, 29);
	}

	/**
	 * 指定されたkeyの位置を数列中より検索する
	 */
	public final int findPositionByKey(String key) {
		// Spacers have a null id and never match, and equalsIgnoreCase(null) is false, so a null
		// key also reaches the fallback below.
		for (int i = 0; i < this.items.size(); ++i) {
			if (((PageSize) this.items.get(i)).id != null && ((PageSize) this.items.get(i)).id
						.equalsIgnoreCase(key))
			{
				return i;
			}
		}

		// 初期選択位置の戻し値
		if (this.dataSet.pageDirectionRight) {
			// 反転表示の場合、行の右端を返す
			return this.columns - 1;
		} else {
			// それ以外は左端(0)を返す
			return ThumbnailView.initialPosition;
		}
	}

	public final void rebuildItems() {
		if (this.items != null) {
			this.items.clear();
		} else {
			this.items = new ArrayList();
		}

		this.setNumColumns(this.columns);

		ArrayList columnBuffer = new ArrayList();
		for (int i = 0; i < this.dataSet.pages.size(); i++) {
			// Example with columns 3 and pages A to G: A,B,C become C,B,A; D,E,F become F,E,D; G
			// is last, is padded with two spacers and reversed, giving C B A F E D s s G. A page
			// count that is a multiple of columns ends in this branch and needs no padding; no
			// pages leaves items empty.
			if ((i + 1) % this.columns == 0) {
				// 行の右端ならば
				columnBuffer.add(this.dataSet.pages.get(i));

				// 逆順にリストに追加
				for (int j = columnBuffer.size() - 1; j >= 0; j--) {
					this.items.add(columnBuffer.get(j));
				}
				columnBuffer.clear();
			} else {
				columnBuffer.add(this.dataSet.pages.get(i));

				// 最終要素の場合、余白用のデータで行を埋める
				if (i == this.dataSet.pages.size() - 1) {
					while (this.columns > columnBuffer.size()) {
						ArrayList temp = new ArrayList();
						PageSize spacer = new PageSize();
						spacer.id = null; // 特殊データ用 - 最終行で余白を出すためのデータ
						columnBuffer.add(spacer);
					}

					// リストを逆順に並び替え
					for (int j = columnBuffer.size() - 1; j >= 0; j--) {
						this.items.add(columnBuffer.get(j));
					}
					columnBuffer.clear();
				}
			}
		}
	}

	public final void updateHeaderAndScroll() {
		Date date = null;
		this.setAdapter(null);
		this.setSelection(0);

		if (this.showDateHeader) {
			((ThumbnailActivity) this.activity).progressBar.setVisibility(View.INVISIBLE);
			ThumbnailActivity thumbnailActivity = (ThumbnailActivity) this.activity;
			String title = this.dataSet.name;
			thumbnailActivity.bottomBar.setVisibility(View.VISIBLE);
			if (title.length() < 10) {
				thumbnailActivity.titleText.setText("");
			} else {
				// 末尾10文字を yyyy-MM-dd の日付として解釈する
				String dateText = title.substring(title.length() - 10, title.length());
				String pattern = ViewerView.datePattern;
				ArrayList formats = new ArrayList();
				// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
				// rolling them over, so a name that only looks like a date leaves the title blank.
				formats.add(new SimpleDateFormat("yyyy-MM-dd"));
				if (dateText != null) {
					Iterator iterator = formats.iterator();
					while (date == null && iterator.hasNext()) {
						DateFormat format = (SimpleDateFormat) iterator.next();
						try {
							format.setLenient(false);
							date = format.parse(dateText);
						} catch (ParseException e) {
							// 形式不一致の場合は次の書式を試す
						}
					}
				}
				if (date == null) {
					thumbnailActivity.titleText.setText("");
				} else {
					// The label is the month and day substrings of the date, each followed by a
					// resource string, and body is the name without its last 10 characters; zero
					// padding in the date is kept.
					String body = title.substring(0, title.length() - 10);
					String[] parts = dateText.split("-");
					String label = StringBuilderUtil.create(parts[1]
								+ thumbnailActivity.getResources().getString(2131886799)).append(parts[2])
								.append(thumbnailActivity.getResources().getString(2131886798)).toString();
					if (ScreenConfig.isWideLayout) {
						thumbnailActivity.titleText.setText(label + " " + body);
					} else {
						thumbnailActivity.titleText.setText(label + "\n" + body);
					}
				}
			}
		}

		if (this.selectedKey != null && !this.selectedKey.equalsIgnoreCase("")) {
			this.smoothScrollToPosition(this.findPositionByKey(this.selectedKey));
		} else {
			this.smoothScrollToPosition(this.findPositionByKey(this.defaultKey));
		}
	}

	public final void refreshGrid() {
		synchronized (this.loadState) {
			// With the date header shown, the grid waits until requestRefresh has set pending.
			if (this.showDateHeader && !this.pending) {
				// 日付ヘッダ表示時は更新要求があるまで更新しない
				return;
			}

			if (this.loadState.get() == 2) {
				// すでに状態更新済みの場合
				return;
			}
			this.loadState.set(2);

			// 再度データrowを構築し、位置を合わせる
			this.rebuildItems();
			this.updateHeaderAndScroll();

			this.busy.set(false);
		}
	}

	public final void requestRefresh() {
		synchronized (this.loadState) {
			this.pending = true;

			// The callback is attached before registering; refreshGrid re-enters the loadState
			// monitor, which Java allows since monitors are reentrant.
			this.imageLoader.listener = this.loadCallback;
			this.imageLoader.register();

			if (this.loadState.get() == 1) {
				this.refreshGrid();
			} else if (this.loadState.get() >= 2) {
				throw null;
			}
		}
	}
}
