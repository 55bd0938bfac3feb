/*
 * One download listener that serves several roles, picked by mode. Mode 0 takes ArticleInfo data,
 * mode 1 ArticleListResult page lists, mode 2 only passes errors to the fragment, and any other
 * mode takes the article list that drives the package and zip downloads. Most handlers lock
 * view.mLock, return if the view is destroyed, then branch on view.mViewState.ordinal() to store
 * data, advance the state, start the next download or show an error. Branches use ordinal numbers,
 * so reordering the ViewerState constants changes which branch runs.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;

import app.config.ContentManager;
import app.config.ScreenConfig;
import app.model.ArticleInfo;
import app.model.ArticleList;
import app.model.ArticleListResult;
import app.model.ArticleRef;
import app.model.DialogUtil;
import jp.belralin.dxviewer.R;
import listeners.RevisionListener;
import file.cache.HttpStatusException;
import prefs.PrefsStore;
import app.ui.DownloadListener;
import app.auth.ViewUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Objects;

public final class ViewerDataCallback implements DownloadListener {
    public final ViewerView view;
    /**
     * Fixed at construction; selects the branch in onHavingData and onException.
     */
    public final int mode;

    public ViewerDataCallback(ViewerView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    private void onEmpty(Object data) {
    }

    /**
     * Handles mode 1 failures. It clears the loading flag, then routes by error: HTTP status
     * errors post the view's dialog listener, a message of "ERR_404" shows an MSG_003 alert, and
     * the rest go to handleFailure.
     */
    private void onNetworkError(Exception e) {
        synchronized (this.view.mLock) {
            if (this.view.mIsDestroyed) {
                return;
            }

            String cls = e.getClass().toString();
            long start = System.currentTimeMillis();
            this.view.mIsLoading = false;

            // An unknown host is handled as a timeout, so handleFailure shows the timeout text for
            // it.
            if (e instanceof UnknownHostException) {
                e = new SocketTimeoutException();
            }

            if (e instanceof HttpStatusException) {
                this.view.mHandler.post(this.view.mDialogListener);
                return;
            }

            if ((e.getMessage() != null) && e.getMessage().equals("ERR_404")) {
                Context context = this.view.mActivity;
                DialogUtil.showAlert(context, "", context.getString(R.string.MSG_003), new ViewTaskRunner(this, 3));
                return;
            }

            handleFailure(e);
            return;
        }
    }

    @Override
    public void onException(Exception e) {
        switch (this.mode) {
            case 0: {
                ViewerView view = this.view;
                // In mode 0 the fragment gets the error before any dialog, on every path.
                view.mFragment.handleError(e);
                long start = System.currentTimeMillis();

                // The 404 alert is shown without taking the lock or checking mIsDestroyed; other
                // errors do both.
                if (e.getMessage() != null && e.getMessage().equals("ERR_404")) {
                    DialogUtil.showAlert(view.mActivity, "", view.mFragment.getActivity().getString(R.string.MSG_003), new ViewTaskRunner(this, 2));
                } else {
                    synchronized (this.view.mLock) {
                        if (this.view.mIsDestroyed) {
                            return;
                        }

                        if (e instanceof HttpStatusException) {
                            view.mHandler.post(this.view.mDialogListener);
                        } else {
                            this.showErrorDialog(e);
                        }

                    }
                }
                return;
            }
            case 1:
                this.onNetworkError(e);
                return;
            case 2: {
                this.view.mFragment.handleError(e);
                return;
            }
        }


        // Modes other than 0, 1 and 2 reach here. Both per-magazine flags are cleared first, so
        // they describe only this failure; for magazine id M1 the keys are
        // "article_download_timeoutM1" and "article_download_404M1". The view is then marked dirty
        // and the package download starts anyway.
        ViewerView view = this.view;
        view.mFragment.handleError(e);
        String message = e.getMessage();
        long start = System.currentTimeMillis();
        PrefsStore.removeKey("article_download_timeout" + view.mMagazineId);
        PrefsStore.removeKey("article_download_404" + view.mMagazineId);

        if (e instanceof SocketTimeoutException) {
            PrefsStore.putBoolean("article_download_timeout" + view.mMagazineId, true);
        }

        if (e.getMessage() != null && e.getMessage().equals("ERR_404")) {
            PrefsStore.putBoolean("article_download_404" + view.mMagazineId, true);
        }

        ScreenConfig.instance.isDirty = true;
        view.startPackageDownload();
    }

    @Override
    public void onHavingData(Object data) {
        // Mode 2 ignores results; modes other than 0, 1 and 2 fall through to the article list
        // handling below.
        switch (this.mode) {
            case 0:
                this.handleData(data);
                return;
            case 1:
                this.handleProductData(data);
                return;
            case 2:
                return;
        }

        long start = System.currentTimeMillis();

        // Null data is handled like a failure: the view is marked dirty and the package download
        // starts, but the stored flags are left as they were.
        if (data == null) {
            ViewerView view = this.view;
            String currentMagazineId = ViewerView.sCurrentMagazineId;
            ScreenConfig.instance.isDirty = true;
            view.startPackageDownload();
            return;
        }

        ViewerView view = this.view;
        view.mActivity.runOnUiThread(new ViewerTask(view, 12));
        PrefsStore.removeKey("article_download_timeout" + this.view.mMagazineId);
        PrefsStore.removeKey("article_download_404" + this.view.mMagazineId);
        view = this.view;
        // The cast requires an ArticleList; the package download is started before the filtering
        // below runs.
        view.mProductData = (ArticleList) data;
        view.startPackageDownload();

        // Drop the articles that match no page of the current list
        for (int i = 0; i < this.view.mProductData.pages.size(); i++) {
            boolean isExist = false;
            int j = 0;

            while (j < this.view.mCurrentPageList.pages.size()) {
                // Article page numbers are strings parsed with Integer.parseInt, so a non-numeric
                // one throws NumberFormatException. For example, pages 1, 2 and 3 with articles
                // "2" and "5" leave only "2".
                if (this.view.getPageInfo(j).pageNumber == Integer.parseInt(((ArticleRef) this.view.mProductData.pages.get(i)).pageNumber)) {
                    isExist = true;
                }
                j++;
            }

            if (isExist) {
                continue;
            }

            this.view.mProductData.pages.remove(i);
            // Stepping i back keeps the next article, which moved into slot i, from being skipped.
            i--;
        }

        ScreenConfig.instance.isDirty = false;
        view = this.view;
        ArticleList product = view.mProductData;
        boolean isLandscape = ScreenConfig.isLandscape;

        synchronized (view.mLock) {
            // The zip name is the server root URL plus the magazine id plus ".zip". When it
            // resolves to no path, or to no file under ViewUtil.defaultText, the zip download
            // starts.
            String zipName = this.view.mServerRootUrl + this.view.mMagazineId + ".zip";
            String zipPath = PrefsStore.resolvePath(this.view.mMagazineId, zipName);
            if (zipPath == null || !(new File(ViewUtil.defaultText + "/" + zipPath)).exists()) {
                this.view.startZipDownload();
                return;
            }
        }
    }

    /**
     * Picks a reaction to a failure by state ordinal. State 0 shows a timeout or generic error
     * alert and passes ViewerTask(view, 16) to it, 1 retries the package download, 6 retries the
     * product download, 7 does nothing, and other states show the page load error.
     */
    public void handleFailure(Exception e) {
        ViewerView view = this.view;
        Objects.toString(view.mViewState);
        switch (view.mViewState.ordinal()) {
            case 0: {
                String title;
                String message;
                if (e instanceof SocketTimeoutException) {
                    title = view.mFragment.getActivity().getString(R.string.str_connection_timeout);
                    message = view.mFragment.getActivity().getString(R.string.connection_time_out_msg);
                } else {
                    title = view.mFragment.getActivity().getResources().getString(R.string.ST_ERROR_TITLE);
                    message = view.mFragment.getActivity().getResources().getString(R.string.MSG_008);
                }

                DialogUtil.showAlert(view.mActivity, title, message, new ViewerTask(view, 16));
                return;
            }
            case 1:
                view.startPackageDownload();
                return;
            case 6:
                // With network type 0 the retry is skipped and the state is left unchanged.
                if (view.networkMonitor.getNetworkType() == 0) {
                    return;
                }

                view.startProductDownload(false);
                return;
            case 7:
                "ERR_304".equals(e.getMessage());
                return;
            default:
                ViewerView.showPageLoadError(view);
        }
    }

    /**
     * Mode 0 path, under the lock. Null data becomes a DATA_NULL exception, for which
     * showErrorDialog gives the MSG_008 text in states 1 to 3; other data goes to onProductXml.
     */
    private void handleData(Object data) {
        synchronized (this.view.mLock) {
            long start = System.currentTimeMillis();
            ViewerView view = this.view;
            if (view.mIsDestroyed) {
                return;
            }

            if (data == null) {
                this.showErrorDialog(new Exception("jp.belralin.dxviewer.intent.extra.DATA_NULL_EXCEPTION"));
                return;
            }

            this.onProductXml(data);
            return;
        }
    }

    /**
     * Mode 1 path; the loading flag is cleared even when the result is then dropped.
     */
    private void handleProductData(Object data) {
        synchronized (this.view.mLock) {
            ViewerView view = this.view;
            view.mIsLoading = false;
            // Results from a listener that is no longer the view's mDownloadListener are dropped,
            // so a replaced download cannot overwrite newer state.
            if (view.mIsDestroyed || view.mDownloadListener != this) {
                return;
            }

            if (data == null) {
                this.handleFailure(new Exception("jp.belralin.dxviewer.intent.extra.DATA_NULL_EXCEPTION"));
            } else {
                ContentManager.getInstance().refresh(this.view.mMagazineId);
                if (ScreenConfig.isSampleMode) {
                    // Replace the page list with the two sample pages
                    ArticleListResult result = (ArticleListResult) data;
                    // The sample page objects from ScreenConfig go into the list as they are, so
                    // setting pageNumber and id here also changes those shared objects.
                    result.pages.clear();
                    result.pages.add(ScreenConfig.samplePage1);
                    result.pages.get(0).pageNumber = 1;
                    result.pages.get(0).id = "1001";
                    result.pages.add(ScreenConfig.samplePage2);
                    result.pages.get(1).pageNumber = 2;
                    result.pages.get(1).id = "1002";
                }
                this.onCacheData(data);
            }
        }
    }

    /**
     * Stores a page list by state ordinal. The result's revision goes into the static
     * sCurrentMagazineId, which all views share.
     */
    public void onCacheData(Object data) {
        ViewerView view = this.view;
        Objects.toString(view.mViewState);
        ArticleListResult result = (ArticleListResult) data;
        ViewerView.sCurrentMagazineId = result.revision;

        switch (this.view.mViewState.ordinal()) {
            case 0:
                // When mDownloadTask.loadFailed and mRedownload are both set, only the current
                // list is replaced and the product download runs. Otherwise both lists take the
                // result and the package download runs. In each case the new state is set after
                // the download is started.
                if (view.mDownloadTask.loadFailed && view.mRedownload) {
                    view.mCurrentPageList = result;

                    if (view.hasPageLimit) {
                        view.trimPageList(false);
                    }

                    view.startProductDownload(false);
                    view.mViewState = ViewerState.STATE_FINISH_HAVING_PRODUCT_DATA_FROM_CACHE;
                } else {
                    view.mCurrentPageList = result;
                    view.mFullPageList = result;

                    if (view.hasPageLimit) {
                        view.trimPageList(true);
                    }

                    view.startPackageDownload();
                    view.mViewState = ViewerState.STATE_FINISH_HAVING_CACHE_INTERNET_PRODUCT_DATA;
                }

                return;
            case 1:
                view.mFullPageList = result;

                if (view.hasPageLimit) {
                    view.trimPageList(true);
                }

                // A revision that differs from the current list notifies the listener with true.
                // For language "S02" with ScreenConfig.isUpdating false, it then notifies false
                // and starts the package download at once; otherwise a download dialog is shown. A
                // matching revision notifies false and starts the download.
                if (!view.mFullPageList.revision.equals(view.mCurrentPageList.revision)) {
                    // customActivity must implement RevisionListener or the cast throws; only null
                    // is skipped.
                    RevisionListener listener = (RevisionListener) view.mFragment.customActivity;
                    if (listener != null) {
                        listener.noticeRevision(true);
                    }

                    if (ScreenConfig.currentLanguage.equals("S02")) {
                        if (!ScreenConfig.isUpdating) {
                            listener = (RevisionListener) view.mFragment.customActivity;
                            if (listener != null) {
                                listener.noticeRevision(false);
                            }

                            view.startPackageDownload();
                        } else {
                            view.showDownloadDialog();
                        }
                    } else {
                        view.showDownloadDialog();
                    }
                } else {
                    RevisionListener listener = (RevisionListener) view.mFragment.customActivity;
                    if (listener != null) {
                        listener.noticeRevision(false);
                    }

                    view.startPackageDownload();
                }

                return;
            case 6:
                // States 6 and 7 only keep the full list and move to the next state; no download
                // starts here.
                view.mFullPageList = result;
                view.mViewState = ViewerState.STATE_INIT_IMAGE_WITH_INTERNET_PRODUCTXML;
                return;
            case 7:
                view.mFullPageList = result;
                view.mViewState = ViewerState.STATE_IMAGE_INIT_COMPLETE_WITH_INTERNET_RPODUCTXML;
                return;
            default:
                ViewerView.showPageLoadError(view);
                return;
        }
    }

    /**
     * Picks the dialog text by state ordinal and error. States 1 and 3 give MSG_008 for both
     * DATA_NULL and NO_DATA messages, while state 2 gives it only for DATA_NULL, so NO_DATA there
     * shows MSG_002. Matching ignores case, and a null message matches neither and shows MSG_002.
     */
    public void showErrorDialog(Exception e) {
        ViewerView view = this.view;
        Objects.toString(view.mViewState);
        switch (view.mViewState.ordinal()) {
            case 1:
                if (e instanceof SocketTimeoutException) {
                    String title = view.mFragment.getActivity().getString(R.string.str_connection_timeout);
                    String message = view.mFragment.getActivity().getString(R.string.connection_time_out_msg);
                    view.showErrorDialog(title, message);
                } else if ("jp.belralin.dxviewer.intent.extra.DATA_NULL_EXCEPTION".equalsIgnoreCase(e.getMessage()) || "jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION".equalsIgnoreCase(e.getMessage())) {
                    String title = view.mFragment.getActivity().getString(R.string.ST_ERROR_TITLE);
                    String message = view.mFragment.getActivity().getString(R.string.MSG_008);
                    view.showErrorDialog(title, message);
                } else {
                    String title = view.mActivity.getResources().getString(R.string.ST_ERROR_TITLE);
                    String message = view.mActivity.getResources().getString(R.string.MSG_002);
                    view.showErrorDialog(title, message);
                }

                return;
            case 2:
                if (e instanceof SocketTimeoutException) {
                    view.showErrorDialog(view.mFragment.getActivity().getString(R.string.str_connection_timeout), view.mFragment.getActivity().getString(R.string.connection_time_out_msg));
                } else if ("jp.belralin.dxviewer.intent.extra.DATA_NULL_EXCEPTION".equalsIgnoreCase(e.getMessage())) {
                    view.showErrorDialog(view.mFragment.getActivity().getString(R.string.ST_ERROR_TITLE), view.mFragment.getActivity().getString(R.string.MSG_008));
                } else {
                    view.showErrorDialog(view.mActivity.getResources().getString(R.string.ST_ERROR_TITLE), view.mActivity.getResources().getString(R.string.MSG_002));
                }

                return;
            case 3:
                if (e instanceof SocketTimeoutException) {
                    view.showErrorDialog(view.mFragment.getActivity().getString(R.string.str_connection_timeout), view.mFragment.getActivity().getString(R.string.connection_time_out_msg));
                } else if ("jp.belralin.dxviewer.intent.extra.DATA_NULL_EXCEPTION".equalsIgnoreCase(e.getMessage()) || "jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION".equalsIgnoreCase(e.getMessage())) {
                    view.showErrorDialog(view.mFragment.getActivity().getString(R.string.ST_ERROR_TITLE), view.mFragment.getActivity().getString(R.string.MSG_008));
                } else {
                    view.showErrorDialog(view.mActivity.getResources().getString(R.string.ST_ERROR_TITLE), view.mActivity.getResources().getString(R.string.MSG_002));
                }

                return;
            default:
                ViewerView.showPageLoadError(view);
                return;
        }
    }

    /**
     * Installs the ArticleInfo page set, moves to the image-init state, then posts
     * mSpreadListener, which runs later on the handler after the new state is set. States 1 and 2
     * call releaseMemory before replacing mPageSet; state 3 replaces it without releasing.
     */
    public void onProductXml(Object data) {
        ViewerView view = this.view;
        Objects.toString(view.mViewState);
        ArticleInfo info = null;

        switch (view.mViewState.ordinal()) {
            case 1:
                info = (ArticleInfo) data;
                view.releaseMemory();
                view.mPageSet = info;
                view.mViewState = ViewerState.STATE_INIT_IMAGE_NOT_HAVE_INTERNET_PFODUCTXML;
                view.mHandler.post(view.mSpreadListener);
                break;
            case 2:
                info = (ArticleInfo) data;
                view.releaseMemory();
                view.mPageSet = info;
                view.mViewState = ViewerState.STATE_INIT_IMAGE_WITH_INTERNET_PRODUCTXML;
                view.mHandler.post(view.mSpreadListener);
                break;
            case 3:
                view.mPageSet = (ArticleInfo) data;
                view.mViewState = ViewerState.STATE_INIT_IMAGE_WITH_INTERNET_PRODUCTXML;
                view.mHandler.post(view.mSpreadListener);
                break;
            default:
                ViewerView.showPageLoadError(view);
                break;
        }
    }
}
