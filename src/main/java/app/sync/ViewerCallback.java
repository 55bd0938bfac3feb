/*
 * Routes viewer download results and errors to the object that asked for them, chosen by kind: 0
 * for a DownloadWorker receiving a news response, 1 for a horizontal thumbnail list, 2 and 3 for a
 * single page receiving its article index or its page info, and any other value for a thumbnail
 * view. Owner and request are public fields the caller fills before the task runs; on success the
 * data is stored on the owner under the owner's lock and a UI step is posted, while failures
 * re-queue the request, release the page, or drive the viewer's page-restore and error-dialog
 * logic. Null data on success is turned into an error for kinds 1, 3 and the default.
 */
package app.sync;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ralrorel.app.R;
import com.ralrorel.app.service.DownloadWorker;

import app.config.ScreenConfig;

import app.download.ArticleRequest;
import app.download.DownloadTask;
import app.download.NewsApiRequest;
import app.download.PageDownloadTask;
import app.download.XmlSyncTask;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import jp.belralin.dxviewer.views.DoublePageView;
import jp.belralin.dxviewer.views.SinglePageView;
import jp.belralin.dxviewer.views.ThumbnailHorizontalListView;
import jp.belralin.dxviewer.views.ThumbnailView;
import jp.belralin.dxviewer.views.ViewTaskRunner;
import jp.belralin.dxviewer.views.ViewerTask;
import jp.belralin.dxviewer.views.ViewerView;

import app.model.NewsApiResponse;
import app.model.NewsArticle;
import app.model.ArticleIndex;
import app.model.ArticleInfo;
import app.model.ArticleListResult;
import app.model.DialogUtil;

import app.task.ProgressRunnable;

import app.ui.DownloadListener;
import app.ui.TaskQueue;

import app.viewer.ViewerFragment;

public final class ViewerCallback implements DownloadListener {

	/**
	 * Fixed at construction; selects which cast of owner and request every callback uses.
	 */
	public final int kind;

	public ViewerCallback(Object owner, int type) {
		kind = type;
		this.owner = owner;
	}

	/**
	 * Uses kind 1 and leaves owner null, so owner must be assigned before any callback arrives.
	 */
	public ViewerCallback() {
		kind = 1;
	}

	public Object owner;
	/**
	 * The task this callback listens to; kinds 3 and the default clear it when data arrives.
	 */
	public DownloadTask request;

	/**
	 * <pre>
	 * Viewer通信エラー
	 * </pre>
	 */
	@Override
	public void onException(Exception error) {
		// Kind 0 ignores errors; other values not matched by 1, 2 or 3 fall to the default branch.
		switch (kind) {
		case 0:
			ViewerCallback.class.toString();
			break;
		case 1:
			// A failed list request is re-added to TaskQueue.instance with 100, retrying it as
			// long as it keeps failing.
			TaskQueue.instance.add((ArticleRequest) this.request, 100);
			ThumbnailHorizontalListView lst = (ThumbnailHorizontalListView) owner;
			String suffix = ((ArticleRequest) this.request).extra;
			error.getMessage();

			break;
		default: {

			// The busy check and re-queue share the owner's loadState lock with the success path,
			// so a busy view drops the request instead of retrying it.
			synchronized (((ThumbnailView) owner).loadState) {
				if (((ThumbnailView) owner).busy.get())
					request = null;
				else
					TaskQueue.instance.add((XmlSyncTask) request, 100);
			}

		}
			break;

		case 2: {
			((SinglePageView) owner).noLinks = true;
			SinglePageView lvw = (SinglePageView) owner;
			synchronized (lvw.lock) {
				final SinglePageView pageRef = (SinglePageView) owner;

				if (pageRef.loaded)
					break;

				// A page with loadState 1 is released; otherwise a pending tile request is issued
				// once and its flag cleared so it is not repeated.
				if (pageRef.loadState == 1)
					pageRef.release();
				else if (pageRef.pendingFlag) {
					pageRef.tryRequestTile(0, 0, 0);
					((SinglePageView) owner).pendingFlag = false;
				}

			}
		}
			break;

		case 3: {

			SinglePageView self = (SinglePageView) owner;
			int idx = self.pageIndex;
			ViewerView host = (ViewerView) self.listener;
			boolean flag = false;
			boolean onCenter = false;
			boolean msg = false;
			boolean onNext = false;
			// flag and msg record whether the failing page is, or is half of, the current or the
			// next page; onCenter and onNext record whether those pages already show their pending
			// index.
			synchronized (host.mLock) {
				if (host.mCurrentPage != null) {
					// 現在のページが選択されている
					if (host.mCurrentPage instanceof SinglePageView) {
						if (self == host.mCurrentPage)
							flag = true;
					} else {

						DoublePageView dRef = (DoublePageView) host.mCurrentPage;

						if (dRef.leftPage == self || dRef.rightPage == self)
							flag = true;
					}
					onCenter = host.mCurrentPage.isPageVisible(host.mPendingPageIndex);
				}
				if (host.mNextPage != null) {
					// 次ページが選択されている
					if (host.mNextPage instanceof SinglePageView) {
						if (self == host.mNextPage)
							msg = true;
					} else {

						DoublePageView gRef = (DoublePageView) host.mNextPage;

						if (gRef.leftPage == self || gRef.rightPage == self)
							msg = true;
					}
					onNext = host.mNextPage.isPageVisible(host.mPendingSpreadIndex);
				}

				if (!host.isTransitioning) {

					// Reacts only once: after the pending index is set to this page, onCenter
					// becomes true for later failures of the same page.
					if (flag && !onCenter) {

						// 表示中のページを現在のページとする
						host.mPendingPageIndex = self.pageIndex;
						int currentIndex = host.savedPageIndex;

						if (!host.mIsLoadingDialog) {

							// A savedPageIndex of -1 means there is no earlier page to go back to,
							// so only the alert is shown.
							if (currentIndex != -1) {
								host.mCurrentPage.invalidate();

								// Single-page layouts restore from mPages directly; spread layouts
								// look up the spread that holds the failing page.
								if (host.mIsSinglePage || host.mIsSinglePageMode || !host.mCurrentPageList.pageShift)
									host.mCurrentPage = host.mPages[host.savedPageIndex];
								else {
									idx = host.findSpreadIndex(self.pageIndex);
									host.mCurrentPage = host.mSpreads[idx];
								}
								host.mCurrentPage.invalidate();
								host.mCurrentPage.release();
								host.mIsFirstDraw = true;
							}
							String message = host.mFragment.getActivity().getString(R.string.error_message_network);
							DialogUtil.showAlert(host.mActivity, "", message, new ViewerTask(host, 4));
						}

					}

				} else {// for slide mode
					// During a transition the failure is only recorded, and only for the first
					// failing page of the next page, guarded by mPendingLoad; timeouts and the
					// no-data message set extra flags for later handling.
					if (msg && !host.mPendingLoad && !onNext) {
						// 表示中ではないページの場合
						host.mPendingSpreadIndex = self.pageIndex;
						host.mPendingLoad = true;
						if (error instanceof SocketTimeoutException) {
							host.mPendingError = true;
						}
						if ("jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION".equals(error.getMessage()))
							host.mPendingWarning = true;

					}
				}

			}

		}

		}

	}

	/**
	 * <pre>
	 * XMLの読み込みが完了したので、設定する。
	 * </pre>
	 */
	@Override
	public void onHavingData(Object data) {
		// Kind 0 stores the response on the worker, then saves it on the thread-pool executor so
		// several saves can run at once.
		switch (kind) {
		case 0:
			ViewerCallback.class.toString();
			NewsApiRequest req = (NewsApiRequest) request;
			boolean createImage = req.createImage;
			if (data != null) {
				NewsApiResponse mCurrentRequest = (NewsApiResponse) data;
				DownloadWorker worker = (DownloadWorker) owner;
				worker.currentRequest = mCurrentRequest;
				ArrayList<NewsArticle> items3 = (ArrayList<NewsArticle>) mCurrentRequest.end.third;
				if (items3.size() > 0) {
					String menId = items3.get(0).menId;
				}
				new SaveEditionTask(worker, worker.currentRequest).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case 1:
			// Null data goes through the error path, which re-queues the request.
			if (data == null) {
				onException(new Exception("Edition XML Data is null"));
				return;
			}

			ThumbnailHorizontalListView lst = (ThumbnailHorizontalListView) owner;

			String suffix = ((ArticleRequest) request).extra;

			// A cancelled list keeps its old data; otherwise the result is stored and loadState
			// set to 1 before the UI step is posted, all under one lock.
			synchronized (lst.loadState) {
				if (lst.cancelled.get())
					return;
				lst.magazine = (ArticleListResult) data;

				lst.loadState.set(1);
				lst.hostActivity.runOnUiThread(new ProgressRunnable(lst, 28));
			}
			break;
		case 2: {
			((SinglePageView) owner).noLinks = true;
			if (data == null)
				break;
			SinglePageView lvw = (SinglePageView) owner;
			synchronized (lvw.lock) {

				final SinglePageView pageRef = lvw;

				// An index that arrives before the page has pageData is discarded.
				if (pageRef.pageData == null) {
					break;
				}

				pageRef.pageData.articleIndex = (ArticleIndex) data;

				if (pageRef.loaded)
					return;
				// After attaching the index, the page continues exactly as in the error path:
				// release, or issue the pending tile request once.
				if (pageRef.loadState == 1)
					pageRef.release();
				else if (pageRef.pendingFlag) {

					pageRef.tryRequestTile(0, 0, 0);
					((SinglePageView) owner).pendingFlag = false;

				}

			}
		}

			break;

		case 3:

			if (data == null) {
				onException(new Exception("jp.belralin.dxviewer.intent.extra.DATA_NULL_EXCEPTION"));
				return;
			}
			ArticleInfo imageData = (ArticleInfo) data;

			SinglePageView lvw = (SinglePageView) owner;

			// Scale is four times the base pixel size over the page size: a base width of 1000 on
			// a page 2000 wide gives 4000 / 2000 = 2.
			lvw.scaleX = (imageData.basePixelWidth << 2) / lvw.pageWidth;
			lvw.scaleY = (imageData.basePixelHeight << 2) / lvw.pageHeight;

			lvw.pageBasePath = lvw.baseUrl + imageData.directory;

			((ViewerView) lvw.listener).mFragment.getActivity().runOnUiThread(new ViewTaskRunner((((ViewerView) lvw.listener).mFragment), 8));

			synchronized (((SinglePageView) owner).lock) {
				lvw = (SinglePageView) owner;
				lvw.pageData = imageData;

				// Tiles are allocated only for an unloaded page: level 0 gets 1 slot and level 2
				// gets 16, since each level i holds (1 << i) squared tiles.
				if (!lvw.loaded) {
					// the centre level keeps no tile array
					lvw.tiles = new Bitmap[3][];
					for (int i = 0; i < 3; i++) {
						if (i == 1)
							continue;
						Bitmap[][] references = lvw.tiles;
						int n = 1 << i;
						references[i] = new Bitmap[n * n];
					}
				}

				// Articles are loaded only when the screen config is neither dirty nor read-only;
				// otherwise the page falls back to the release or pending-tile step.
				if (!ScreenConfig.instance.isDirty
						&& !ScreenConfig.instance.isReadOnly) {

					// For "S02" the article number comes from the next page index when paused,
					// else from downloadQueue at this page's index, else from the search page
					// number.
					if (ScreenConfig.currentLanguage.equals("S02")) {

						if (ViewerFragment.isPaused) {
							((SinglePageView) owner).loadArticle(((SinglePageView) owner).pageIndex + 1);
						} else {
							ArrayList<Integer> list = ScreenConfig.downloadQueue;
							if (list != null && list.size() != 0) {
								((SinglePageView) owner).loadArticle(list.get(((SinglePageView) owner).pageIndex));
							} else {
								((SinglePageView) owner).loadArticle(ScreenConfig.search.pageNumber);
							}
						}

					}

					else
						((SinglePageView) owner).loadArticle(((SinglePageView) owner).pageIndex + 1);

				}

				else {
					lvw = (SinglePageView) owner;
					if (!lvw.loaded) {
						if (lvw.loadState == 1)
							lvw.release();
						else if (lvw.pendingFlag && lvw.settings.ready) {
							lvw.tryRequestTile(0, 0, 0);
							((SinglePageView) owner).pendingFlag = false;
						}
					}

				}
			}
			// The callback detaches from its page request after one delivery, so it gets no
			// further events.
			DownloadTask pageRequest = (PageDownloadTask) request;
			if (pageRequest != null) {
				pageRequest.removeListener(this);
				request = null;
			}
			break;

		default:
			if (data == null) {
				onException(new Exception("Product XML Data is null"));
				return;
			}

			// A busy thumbnail view ignores the data, but request is cleared either way.
			synchronized (((ThumbnailView) owner).loadState) {

				if (!((ThumbnailView) owner).busy.get()) {
					((ThumbnailView) owner).dataSet = (ArticleListResult) data;

					((ThumbnailView) owner).loadState.set(1);
					((ThumbnailView) owner).activity.runOnUiThread(new ViewTaskRunner(this, 0));
				}

			}
			request = null;
			break;

		}
	}

}
