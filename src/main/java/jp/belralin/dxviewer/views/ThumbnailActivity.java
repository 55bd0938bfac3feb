/*
 * Hosts the portrait thumbnail grid for a magazine. onCreate picks the layout, gives the grid a
 * NetworkMonitor as its image loader and sets 3 or 5 columns. onStart launches a ProgressRunnable
 * thread, onResume asks the grid to refresh, and onPause unregisters the monitor. Landscape is not
 * kept here: rotating to it, or resuming in it, stores IS_SHOW_THUMB and hands back through
 * returnToViewer. The grid's loadState value 2 decides whether rotation rebuilds the items and
 * whether teardown leaves the adapter attached.
 */
package jp.belralin.dxviewer.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.auth.ViewUtil;
import app.config.ScreenConfig;
import app.download.NetworkMonitor;
import events.EventBus;
import jp.belralin.dxviewer.R;
import app.model.ActivityEvent;
import prefs.PrefsStore;
import app.task.ProgressRunnable;

/**
 * サムネイルビュー表示 アクティビティ
 *
 */
public class ThumbnailActivity extends ViewerBaseActivity {

    /**
     * Shared screen configuration whose fields are copied into the saved-state bundle.
     */
    public final ScreenConfig settings = ScreenConfig.instance;

    public Intent launchIntent;

    public RelativeLayout bottomBar;

    public ThumbnailView thumbnailView;
    public String magazineId;
    public String pageId;

    public ProgressBar progressBar;
    public TextView    titleText;
    public ImageButton backButton;

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        // In landscape, this screen gives way to the viewer and leaves IS_SHOW_THUMB set as true.
        // Portrait resets the grid to 3 columns.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PrefsStore.putBoolean("IS_SHOW_THUMB", true);
            returnToViewer();
        } else {
            thumbnailView.columns = 3;
        }

        // Items are rebuilt and the header and scroll updated only when loadState is 2. Any other
        // state leaves the grid's items as they are.
        if (thumbnailView.loadState.get() == 2) {
            thumbnailView.rebuildItems();
            thumbnailView.updateHeaderAndScroll();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        // 親クラス
        super.onCreate(savedInstanceState);

        // As on the settings screen, a recreated instance closes every activity and ends instead
        // of restoring.
        if (savedInstanceState != null) {
            closeAllActivities();
            finish();
            return;
        }

        this.launchIntent = getIntent();
        if (this.launchIntent != null) {
            this.magazineId = launchIntent.getStringExtra("ViewerMagazineID");
            this.pageId     = launchIntent.getStringExtra("ViewerPageID");
            this.launchIntent.getStringExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID");
        }

        // レイアウトの割り当て
        setContentView(ScreenConfig.isTablet ? R.layout.activity_pocket_tablet_thumbnail : R.layout.activity_pocket_thumbnail);

        // ビュー参照
        thumbnailView = ((ThumbnailView) findViewById(R.id.thumnail_gridView));
        // Created with this activity as context. onPause calls NetworkMonitor.unregister.
        thumbnailView.imageLoader = new NetworkMonitor(this);
        // 表示桁数指定
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            thumbnailView.columns = 5;
        } else {
            thumbnailView.columns = 3;
        }

        // プログレスビュー
        progressBar = ((ProgressBar) findViewById(R.id.thumnail_progress));
        // Visible from creation. The header bar below starts invisible.
        progressBar.setVisibility(View.VISIBLE);

        // ヘッダーのビュー参照
        bottomBar  = (RelativeLayout) findViewById(R.id.header_ubapocket);
        bottomBar.setVisibility(View.INVISIBLE);

        titleText  = (TextView)  findViewById(R.id.header_textView_bookname);
        backButton = (ImageButton) findViewById(R.id.setting_imageButton_back);
    }

    @Override
    public final void onDestroy() {
        try {
            if (thumbnailView != null) {
                // Marks the grid busy first. For loadState 2 it throws into the empty catch to
                // skip detaching the adapter; in other states the adapter is set to null. No
                // exception here keeps super.onDestroy from running.
                thumbnailView.busy.set(true);
                if (thumbnailView.loadState.get() == 2) {
                    // ロード済みの場合は後続の解放処理を行わない
                    throw new NullPointerException();
                }
                thumbnailView.setAdapter(null);
            }
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // リターン・キーで閉じる
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToViewer();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onPause() {
        try {
            if(thumbnailView != null) {
                // Unregistering and clearing pending happen under the grid's loadState lock, so
                // they do not interleave with other code that locks that object. The throw for
                // state 2 leaves the block through the empty catch, which releases the lock, and
                // super.onPause still runs.
                synchronized (thumbnailView.loadState) {
                    NetworkMonitor.unregister();
                    thumbnailView.pending = false;
                    if (thumbnailView.loadState.get() == 2) {
                        // ロード済みの場合はここで打ち切る
                        throw new NullPointerException();
                    }
                }
            }
        } catch (Exception e) {}
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Resuming in landscape hands back to the viewer before super.onResume. The refresh below
        // is still attempted, and its exceptions are swallowed so resume always completes.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PrefsStore.putBoolean("IS_SHOW_THUMB", true);
            returnToViewer();
        }
        super.onResume();
        try {
            if (thumbnailView != null) {
                thumbnailView.requestRefresh();
            }
        } catch (Exception e) {}
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restarted is always written as true. The remaining values come from the shared
        // ScreenConfig under the key names shown.
        outState.putBoolean("Restarted",             true);
        outState.putString("MagazineID",             magazineId);
        outState.putString("PageID",                 pageId);
        outState.putInt("startPageNum",              settings.fontSize);
        outState.putBoolean("isUseLastRead",         settings.isVisible);
        outState.putInt("endPageNum",                settings.selectedIndex);
        outState.putString("questionMessage",        settings.title);
        outState.putString("bookmarkBackgroundColor", settings.subtitle);
        outState.putString("bookmarkTextColor",      settings.footer);
        outState.putString("richMediaColor",        settings.backgroundColor);
        outState.putInt("richMediaAlpha",            settings.itemHeight);
        outState.putInt("richMediaTime",             settings.columnCount);
        outState.putInt("homeIconId",                settings.paddingLeft);
        outState.putInt("indexIconId",               settings.paddingTop);
        outState.putInt("thumbnailIconId",           settings.marginLeft);
        outState.putInt("bookmarkIconId",            settings.marginTop);
        outState.putBoolean("isOpenBookmark",        settings.isScrollable);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.thumbnailView != null) {
            // Starts a new thread each time onStart runs, but only when the grid view was found.
            // The thread runs ProgressRunnable with code 27.
            Thread thread = new Thread(new ProgressRunnable(ThumbnailActivity.this, 27));
            thread.start();
        }
    }

    /**
     * Acts only when ViewUtil.ready is true; otherwise the activity stays open. If the
     * IS_BACK_FROM_VIEW extra is set and EventBus holds a last event, that event's activity class
     * is started with its magazine and page ids before finishing. Otherwise it simply finishes.
     */
    public final void returnToViewer() {
        Class<?> dbxEventClass = null;
        String dbxEventMagazineId = null;
        String dbxEventPageId = null;

        ActivityEvent activityEvent = EventBus.getInstance().lastEvent();

        if (activityEvent != null) {
            dbxEventClass = activityEvent.activityClass;
            dbxEventMagazineId = activityEvent.magazineId;
            dbxEventPageId = activityEvent.pageId;
        }

        if(ViewUtil.ready == true) {
            if (getIntent().getBooleanExtra("jp.belralin.dxviewer.intent.extra.IS_BACK_FROM_VIEW", false) == true) {
                if (activityEvent != null) {
                    Intent intent = new Intent(ThumbnailActivity.this, dbxEventClass);
                    intent.putExtra("ViewerMagazineID", dbxEventMagazineId);
                    intent.putExtra("ViewerPageID", dbxEventPageId);
                    // FORWARD_RESULT passes any result the started activity sets on to this
                    // activity's caller.
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                }
                finish();
            } else {
                finish();
            }
        }
    }
}
