/*
 * Index screen for one magazine. It takes the magazine and page ids from the launching intent,
 * builds a P0_2 loader for that magazine, and queues an XmlSyncTask whose TaskCallback is tied to
 * that loader. Settings in the shared ScreenConfig instance are written into the saved-instance
 * bundle under fixed keys and read back on recreation, and a restart also sets up the worker pool,
 * preferences, content loader and download history again. The back key opens the activity class
 * from the EventBus's last event with that event's ids, then finishes.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.widget.P0_2;

import app.config.ScreenConfig;
import app.ui.ContentLoader;
import app.ui.DownloadHistory;
import app.ui.ViewerSettings;
import app.ui.CallbackDispatcher;
import app.ui.TaskQueue;
import app.ui.WorkerPool;
import app.download.XmlSyncTask;
import events.EventBus;
import app.model.ActivityEvent;
import prefs.PrefsStore;
import app.sync.TaskCallback;

public class IndexActivity extends ViewerBaseActivity {

    public P0_2 indexLoader;

    /**
     * The magazine and page ids are restored from the bundle first, then replaced by the intent
     * extras whenever an intent is present.
     */
    public String magazineId = null;

    public String pageId = null;
    /**
     * This is the single shared ScreenConfig instance; onSaveInstanceState and onCreate copy its
     * fields to and from the bundle.
     */
    public final ScreenConfig viewerConfig = ScreenConfig.instance;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // Any exception during restore is caught and ignored, so fields read before the
            // failure keep their new values and the rest keep their old ones.
            try {
                // Restarted is put only by onSaveInstanceState, so this path sets up the shared
                // services again before the fields below are used.
                if (bundle.getBoolean("Restarted", false)) {
                    Context context = getApplicationContext();
                    WorkerPool.instance.start();
                    PrefsStore.setCourseId(ScreenConfig.instance.selectedCourseId);
                    // The preferences file name is assigned to ViewerSettings.PREFS_NAME and
                    // opened in private mode within the same expression.
                    PrefsStore.prefs = context.getSharedPreferences(ViewerSettings.PREFS_NAME = context.getString(2131886743), Context.MODE_PRIVATE);
                    ContentLoader.DEFAULT.init(context);
                    DownloadHistory.load();
                }
                magazineId = bundle.getString("MagazineID");
                pageId = bundle.getString("PageID");

                // Bundle keys differ from field names, and each key must stay paired with the
                // field that onSaveInstanceState writes under it. A missing key gives 90 for
                // richMediaAlpha, 2 for richMediaTime, 0 for the other ints, false for booleans
                // and null for strings.
                viewerConfig.fontSize = bundle.getInt("startPageNum", 0);
                viewerConfig.isVisible = bundle.getBoolean("isUseLastRead", false);
                viewerConfig.selectedIndex = bundle.getInt("endPageNum", 0);
                viewerConfig.title = bundle.getString("questionMessage");
                viewerConfig.subtitle = bundle.getString("bookmarkBackgroundColor");
                viewerConfig.footer = bundle.getString("bookmarkTextColor");
                viewerConfig.backgroundColor = bundle.getString("richMediaColor");
                viewerConfig.itemHeight = bundle.getInt("richMediaAlpha", 90);
                viewerConfig.columnCount = bundle.getInt("richMediaTime", 2);
                viewerConfig.paddingLeft = bundle.getInt("homeIconId", 0);
                viewerConfig.paddingTop = bundle.getInt("indexIconId", 0);
                viewerConfig.marginLeft = bundle.getInt("thumbnailIconId", 0);
                viewerConfig.marginTop = bundle.getInt("bookmarkIconId", 0);
                viewerConfig.isScrollable = bundle.getBoolean("isOpenBookmark");
            } catch (Exception ex) {

            }
        }

        setContentView(2131558703);

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so an intent without these ids clears
        // the values restored above.
        if (intent != null) {
            magazineId = intent.getStringExtra("ViewerMagazineID");
            pageId = intent.getStringExtra("ViewerPageID");
        }

        indexLoader = new P0_2(this, magazineId);


        P0_2 loader = indexLoader;
        // XmlSyncTask is built from the loader's c value cast to String; TaskCallback with code 2
        // links the task back to this loader, and the task is added to the shared queue with 100.
        CallbackDispatcher task = new XmlSyncTask((String) loader.c);
        task.addListener(new TaskCallback(loader, 2));
        TaskQueue.instance.add(task, 100);
    }

    @Override
    public final void onDestroy() {
        // If indexLoader is null, the exception is caught here so that super.onDestroy still runs.
        try {
            P0_2 loader = indexLoader;
            Object adapter = loader.b;
            loader.a = null;

        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is fully handled here and the key is consumed. If the bus holds a last event, its
        // activity class is started with that event's ids under the same extra names onCreate
        // reads. This activity finishes in either case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityEvent previous = EventBus.getInstance().lastEvent();
            if (previous != null) {
                Intent intent = new Intent(this, previous.activityClass);
                String previousMagazineId = previous.magazineId;
                String previousPageId = previous.pageId;
                intent.putExtra("ViewerMagazineID", previousMagazineId);
                intent.putExtra("ViewerPageID", previousPageId);

                // setFlags replaces all flags with FLAG_ACTIVITY_FORWARD_RESULT, so the started
                // activity returns its result to this activity's own caller.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                ScreenConfig.instance.getClass();

                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The Restarted flag sends the next onCreate down the path that sets up the services
        // again; the puts below mirror onCreate's reads one for one.
        bundle.putBoolean("Restarted", true);
        bundle.putString("MagazineID", magazineId);
        bundle.putString("PageID", pageId);

        ScreenConfig c = viewerConfig;
        bundle.putInt("startPageNum", c.fontSize);
        bundle.putBoolean("isUseLastRead", c.isVisible);
        bundle.putInt("endPageNum", c.selectedIndex);
        bundle.putString("questionMessage", c.title);
        bundle.putString("bookmarkBackgroundColor", c.subtitle);
        bundle.putString("bookmarkTextColor", c.footer);
        bundle.putString("richMediaColor", c.backgroundColor);
        bundle.putInt("richMediaAlpha", c.itemHeight);
        bundle.putInt("richMediaTime", c.columnCount);
        bundle.putInt("homeIconId", c.paddingLeft);
        bundle.putInt("indexIconId", c.paddingTop);
        bundle.putInt("thumbnailIconId", c.marginLeft);
        bundle.putInt("bookmarkIconId", c.marginTop);
        bundle.putBoolean("isOpenBookmark", c.isScrollable);
    }
}
