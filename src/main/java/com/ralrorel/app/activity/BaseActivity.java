/*
 * Base screen that other activities extend to get a three-level drawer menu, an audio player
 * dialog and routing for incoming app links. addMenu builds the fixed top-level groups and starts
 * two loaders. The loaders fill shared lists that MenuGroupAdapter reads, then notify it. Each
 * loader retries once after one second before showing an alert, and the regional loader can also
 * run an auto-login or log out. The player dialog controls MediaPlayerService through its static
 * fields and through broadcasts (seek, play state, speed, new item), and it takes progress back
 * through receivers that playAudio registers. onCreate, onResume and onDestroy register, bind and
 * release the download receiver, the volume observer, the receivers and the service binding.
 */
package com.ralrorel.app.activity;

import app.menu.MenuGroupAdapter;

import api.LoadError;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.LoginAutoListener;

import app.loader.ArticleLoader;
import app.loader.CategoryTopLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import app.config.ContentManager;
import app.config.PackageDownloadTask;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import listener.MenuClickListener;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.MediaLevelListener;
import com.ralrorel.app.MediaPlayerService;
import com.ralrorel.app.MediaPlayerBinder;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.UserRank;
import com.ralrorel.app.VolumeContentObserver;
import com.ralrorel.app.data.MenuModels;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.enums.RequestCode;
import com.ralrorel.app.data.models.AudioHistory;
import com.ralrorel.app.data.pojo.Audio;
import com.ralrorel.app.data.pojo.CategoryHamburger;
import com.ralrorel.app.data.pojo.CategoryLv1Simple;
import com.ralrorel.app.data.pojo.CategoryLv2Hamburger;
import com.ralrorel.app.data.pojo.Regional;
import com.ralrorel.app.data.pojo.RegionalMen;
import com.ralrorel.app.service.DownloadManagerReceiver;
import com.ralrorel.app.service.DownloadWorker;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import base.ActivityContext;
import date.DateUtil;

import layout.LayoutUtils;

import event.EventHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import network.NetworkUtil;

import text.StringBuilderUtil;

import app.model.DialogUtil;

import com.ralrorel.app.dialog.AlertType;

/**
 * Implements MenuClickListener so that the adapter built in addMenu can report taps on
 * second-level and third-level rows back to onClickSecond and onClickThird.
 */
public class BaseActivity extends ActivityContext implements MenuClickListener {

    /**
     * Player dialog views; they stay null until showDialogAudioPlayer runs, and each call replaces
     * them with the views of a new dialog.
     */
    private ImageButton btn_setting_speed_previous, btn_setting_speed_next;
    private ImageButton btn_forward, btn_rewind, btn_play_audio;
    private SeekBar sbTime, sbVolume;
    private TextView txtCurrentTime, txtTotalTime, txtTitleAudioPlaying;
    /**
     * Drawer list found in addMenu; its adapter is threeLevelListAdapterAdapter.
     */
    private ExpandableListView expandableListView;
    private LinearLayout layout_divider, layout_play, layout_volume;
    private RelativeLayout layout_time;
    private LinearLayout layout_btn_setting_speed_next_previous_holder;
    private LinearLayout layout_speed_current, layout_speed_list_holder, layout_overlay;
    private RelativeLayout layout_speed_current_holder;
    private View line_devider, line_devider2;
    /**
     * Set only by showDialogAudioPlayer; onConfigurationChanged uses a null value to skip all
     * dialog resizing.
     */
    private Dialog dialogPlayAudio;
    /**
     * Download receiver registered in onCreate and unregistered in onDestroy, guarded by
     * isRegistered.
     */
    DownloadManagerReceiver receiver;
    /**
     * True once playAudio has registered broadcastReceiver and broadcastReceiverPlayPause;
     * onDestroy unregisters them only when it is set.
     */
    private boolean receiverRegistered;
    protected String LOG_TAG = getClass().getSimpleName();
    /**
     * Menu lists created by initMenuData: item_first holds the top-level groups, and the
     * item_second_first lists become the children of those groups in the order addMenu adds them
     * to secondLevel.
     */
    private ArrayList<Object> item_first, item_second_first_0, item_second_first_1, item_second_first_2,
            item_second_first_4, item_second_first_5, item_second_first_6, item_second_first_7, item_second_first_8, item_second_first_9;
    private ArrayList<Object> item_third_second_2;
    /**
     * Maps each second-level regional entry to its third-level children. This exact map instance
     * sits at index 2 of data, so the regional loader clears and refills it in place rather than
     * replacing it.
     */
    private LinkedHashMap<Object, ArrayList<Object>> third_second_2 = new LinkedHashMap<>();
    /**
     * Second-level children per group, indexed like item_first; index 1 is the category list and
     * index 2 is the regional list.
     */
    private List<List<Object>> secondLevel = new ArrayList<List<Object>>();
    /**
     * Third-level maps per group; only index 2 is ever filled, the rest stay empty.
     */
    private List<LinkedHashMap<Object, ArrayList<Object>>> data = new ArrayList<LinkedHashMap<Object, ArrayList<Object>>>();
    private GlobalApp mGlobalApp;
    private ActivityHelper mActivityHelper;
    /**
     * Lazily fetched in onCreate and again before each loader start, so either loader can run
     * before onCreate has set it.
     */
    private LoaderManager mLoaderManager = null;
    // Loader id's
    private final int LOAD_LOCAL_AREA_ID = 222;
    private final int LOAD_CATEGORY_LIST_ID = 232;
    /**
     * Guards the single registration of receiver so onDestroy unregisters it only once.
     */
    private boolean isRegistered = false;
    /**
     * Reused broadcast intents for seek position, play state and speed; each send overwrites the
     * extra it carries.
     */
    private Intent intent, intentStatus, intentSpeed;
    /**
     * Set to true only in onServiceConnected; onResume binds while it is false and onDestroy
     * unbinds while it is true.
     */
    private boolean serviceBound = false;
    /**
     * The five speed rows of the dialog, tagged 1 to 5 in showDialogAudioPlayer;
     * updateListSpeedLayout highlights them by tag.
     */
    private ArrayList<LinearLayout> layout_speed_list = new ArrayList<>();
    /**
     * Always one of 0.8, 1.0, 1.2, 1.5 or 2.0, because every speed branch compares it with ==
     * against those float literals; any other value falls into the fallback branches.
     */
    private float currentSpeed = 1f;
    private MediaPlayerService player;
    /**
     * Fetched in showDialogAudioPlayer; setCurrentVolume and the volume bar listener both need it
     * set first.
     */
    private AudioManager audioManager = null;
    private VolumeContentObserver settingsContentObserver;
    /**
     * Created in addMenu after both loaders have started; their onComplete calls
     * notifyDataSetChanged on it, so they depend on results arriving after addMenu returns.
     */
    private MenuGroupAdapter threeLevelListAdapterAdapter;

    /**
     * Lazily creates the helper; onDestroy sets it to null, so a later call builds a fresh one.
     */
    public ActivityHelper getActivityHelper() {
        if (mActivityHelper == null) {
            mActivityHelper = new ActivityHelper(this);
        }
        return mActivityHelper;
    }

    /**
     * Runs the auto-login task. On success it reloads the regional list with isRetryOnAutoLogin
     * set to true, so a second session failure in that load logs out instead of starting another
     * auto-login.
     */
    private void doAutoLogin() {
        AutoLoginTask autoLoginTask = new AutoLoginTask();
        autoLoginTask.start(getApplicationContext(), getLoaderManager(), new LoginAutoListener() {
            @Override
            public void onLoginAutoSuccess() {
                // loadListLocalArea clears this stored value to "" before it calls here. A login
                // that succeeds without storing a new value therefore leaves it empty, and
                // TextUtils.isEmpty treats both null and "" as empty, which leads to logout.
                if (TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
                    AnalyticsTracker.appendScreenPath("BaseActivity 自動ログイン成功 Cookie無し");
                    getActivityHelper().logout(getApplicationContext());
                    return;
                }

                // true marks this load as the attempt made after login, which changes how
                // loadListLocalArea handles a further auth error.
                loadListLocalArea(true);
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                // Any failure of the auto-login task records the screen path and logs the user
                // out.
                AnalyticsTracker.appendScreenPath("BaseActivity 自動ログイン失敗");
                getActivityHelper().logout(getApplicationContext());
            }
        });
    }

    public BaseActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate must run before any receiver or content observer is registered
        // here.
        super.onCreate(savedInstanceState);
        String filepath = AppConfig.dataDir;

        // isRegistered prevents a second registration of the download receiver on the same
        // activity instance; onDestroy clears it again.
        if (isRegistered == false) {
            receiver = new DownloadManagerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Registered through the DateUtil helper with a filter that has no actions; onDestroy
            // pairs this with unregisterReceiver(receiver).
            DateUtil.registerReceiver(this, receiver, intentFilter);
            isRegistered = true;
        }

        // A fresh start assigns all three fields directly; a restored instance fills only the ones
        // that are still null. Both paths end with all three set.
        if (savedInstanceState == null) {
            mGlobalApp = (GlobalApp) getApplication();
            mActivityHelper = new ActivityHelper(this);
            mLoaderManager = getLoaderManager();
        } else {
            if (mGlobalApp == null) {
                mGlobalApp = (GlobalApp) getApplication();
            }

            if (mActivityHelper == null) {
                mActivityHelper = new ActivityHelper(this);
            }

            if (mLoaderManager == null) {
                mLoaderManager = getLoaderManager();
            }
        }

        // Actions for the broadcasts that the dialog sends to the player for seek position, play
        // or pause, and playback speed.
        intent = new Intent("com.ralrorel.app.sendseekbar");
        intentStatus = new Intent("com.ralrorel.app.button_play");
        intentSpeed = new Intent("com.ralrorel.app.SpeedAudio");

        // Watches Settings.System and its descendant URIs, so a change in the system volume
        // reaches the listener set just below.
        settingsContentObserver = new VolumeContentObserver(new Handler());
        this.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                settingsContentObserver);

        // Refreshes the volume bar only after a player dialog has created sbVolume; before that a
        // volume change is ignored.
        settingsContentObserver.listener = new MediaLevelListener() {
            @Override
            public void onChangeMediaLevel() {
                if (sbVolume != null) {
                    setCurrentVolume();
                }
            }
        };

        // Resets both retry flags so that the first failure of each loader in this activity gets
        // the one delayed retry.
        isRetry_loadListCategory = false;
        isRetry_loadListLocalArea = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        String filepath = AppConfig.dataDir;

        // 中断されたバックグラウンドダウンロードの後処理
        Context context = getApplicationContext();
        // Cleans up a background download that was cut off. When a download worker exists and a
        // content id is stored, the code marks the download as interrupted, flags any running
        // unzip task, removes the partial content and clears the stored id.
        if (DownloadWorker.handler != null) {
            SharedPreferences bgPrefDownload = DownloadWorker.appContext.getSharedPreferences("BACKGROUND_DOWNLOAD", Context.MODE_PRIVATE);
            if (bgPrefDownload.getString("CONTENT_ID", "").isEmpty() == false) {
                SharedPreferences.Editor spEditor = bgPrefDownload.edit();
                // The flag is written through the same editor that later removes CONTENT_ID, so
                // commit saves both changes together and synchronously.
                spEditor.putBoolean("ISINTERRUPTED", true);
                // ContentManager is initialised with the worker's application context before its
                // singleton is read below.
                ContentManager.getInstance().init(DownloadWorker.appContext);
                ContentManager contentManager = ContentManager.getInstance();
                bgPrefDownload.getString("CONTENT_ID", "");
                PackageDownloadTask downloadTask = contentManager.contentUnzipTask;
                if (downloadTask != null) {
                    // Sets the running unzip task's flag so that the task can see it has been
                    // interrupted.
                    downloadTask.isInterrupted = true;
                }
                ContentManager.getInstance().removeContent(bgPrefDownload.getString("CONTENT_ID", ""));
                spEditor.remove("CONTENT_ID");
                spEditor.commit();
            }
        }

        // Sends a broadcast with no action or component, carrying only the stop extra.
        Intent intent = new Intent();
        intent.putExtra("stop", true);
        context.sendBroadcast(intent);

        if (mActivityHelper == null) {
            mActivityHelper = new ActivityHelper(this);
        }

        // BIND_AUTO_CREATE creates the player service if it is not running. The binder arrives in
        // serviceConnection, which sets serviceBound.
        Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
        if (!serviceBound) {
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the volume observer registered in onCreate.
        getContentResolver().unregisterContentObserver(settingsContentObserver);
        // Android throws IllegalArgumentException for a receiver that is not registered; the
        // exception is printed and teardown continues.
        try {
            if (receiverRegistered) {
                unregisterReceiver(broadcastReceiver);
                unregisterReceiver(broadcastReceiverPlayPause);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        String filepath = AppConfig.dataDir;

        // Unregisters the download receiver only if onCreate registered it, then resets the guard.
        if (isRegistered) {
            unregisterReceiver(receiver);
            isRegistered = false;
        }

        // Drops every subscription on the default EventHub.
        EventHub.getDefault().unregisterAll();

        // Dropping the helper makes any later getActivityHelper call create a new one.
        mActivityHelper = null;

        // Unbinding happens before super.onDestroy, and only when onServiceConnected has run.
        if (serviceBound) {
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }

    /**
     * Receives the player's progress broadcasts, the "seekprogress" action registered in
     * playAudio, and passes them to updateUI to refresh the bars, times and title.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    private BroadcastReceiver broadcastReceiverPlayPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that has no is_playing_status extra counts as playing and shows the
            // pause icon.
            boolean isPlayingStatus = intent.getBooleanExtra("is_playing_status", true);

            // Playing shows the pause icon and not playing shows the play icon, so the button
            // always offers the opposite action.
            btn_play_audio.setImageResource(isPlayingStatus ? R.drawable.img_pause : R.drawable.img_play);
        }
    };

    /**
     * Keeps the bound player instance and the bound state for the lifetime of the binding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the binder to be a MediaPlayerBinder, which holds only when the
            // service runs in this process and returns that type.
            MediaPlayerBinder myPlayerBinder = (MediaPlayerBinder) service;
            player = myPlayerBinder.service;
            serviceBound = true;
        }

        // Android calls this only when the service connection is lost, not on unbindService;
        // player keeps its last value.
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Lazily caches the Application object cast to GlobalApp.
     */
    public GlobalApp getGlobalApp() {
        if (mGlobalApp == null) {
            mGlobalApp = (GlobalApp) getApplication();
        }
        return mGlobalApp;
    }

    /**
     * True while the single delayed retry of the category load is running; it decides between
     * retrying and alerting in onError.
     */
    private boolean isRetry_loadListCategory;
    /**
     * Loads the category tree and fills item_second_first_1, the children of group 1.
     * restartLoader with LOAD_CATEGORY_LIST_ID discards any earlier category loader so that only
     * the latest result arrives.
     */
    private void loadListCategory() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }

        ResultLoaderCallbacks callbackRowOrderList = new ResultLoaderCallbacks() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                // The loader is created with a fixed argument of 0 each time.
                return new CategoryTopLoader(getApplicationContext(), 0);
            }

            @Override
            public void onComplete(Object object) {
                CategoryHamburger categoryHamburger = (CategoryHamburger) object;

                // リトライ成功
                if (isRetry_loadListCategory) {
                    // Reaching here with the flag set means the retry worked, so the success is
                    // recorded and the flag cleared.
                    isRetry_loadListCategory = false;
                    AnalyticsTracker.trackRecordEventSuccess();
                }

                // Cleared before refilling because the adapter holds this same list through
                // secondLevel.
                item_second_first_1.clear();

                // When the response has no level-1 list the method returns with the category group
                // left empty and the adapter not notified.
                List<CategoryLv1Simple> categoryLv1SimpleList = categoryHamburger.getBody().getResponseInfo().getCategoryLv1SimpleList();
                if (categoryLv1SimpleList == null) {
                    return;
                }

                // Flattens all level-2 entries of every level-1 category into one list, in
                // response order. For example, two level-1 categories with 3 and 2 children give 5
                // rows.
                for (int i = 0; i < categoryLv1SimpleList.size(); i++) {
                    CategoryLv1Simple categoryLv1Simple = categoryLv1SimpleList.get(i);
                    ArrayList<CategoryLv2Hamburger> categoryLv2Hamburgers = categoryLv1Simple.getCategoryLv2ShortList();

                    if (categoryLv2Hamburgers != null) {
                        item_second_first_1.addAll(categoryLv2Hamburgers);
                    }
                }

                // Entries to hide are collected first and removed afterwards, so the index loop
                // never runs over a list that is shrinking.
                ArrayList<CategoryLv2Hamburger> itemRemove = new ArrayList<>();
                if (PlaybackState.hiddenMenuCategoryIds != null && item_second_first_1 != null) {
                    for (int i = 0; i < item_second_first_1.size(); i++) {
                        CategoryLv2Hamburger item_second_first = (CategoryLv2Hamburger) item_second_first_1.get(i);
                        // An entry is matched through the id of its parent level-1 category. For
                        // example, with hidden ids ["10"] every level-2 entry whose level-1 id is
                        // "10" is dropped.
                        String categoryID = item_second_first.getCategoryLv1_1().getCategoryId();

                        for (int hiddenIndex = 0; hiddenIndex < PlaybackState.hiddenMenuCategoryIds.size(); hiddenIndex++) {
                            String hideID = PlaybackState.hiddenMenuCategoryIds.get(hiddenIndex);
                            if (categoryID.equals(hideID)) {
                                itemRemove.add(item_second_first);
                            }
                        }
                    }
                }

                if (itemRemove.size() > 0) {
                    for (CategoryLv2Hamburger item_second_first : itemRemove) {
                        // remove(Object) drops the first element equal to each collected entry.
                        item_second_first_1.remove(item_second_first);
                    }
                }

                // A copy of the level-1 list, so removing pending ids below does not change the
                // response's own list.
                ArrayList<CategoryLv1Simple> categoryLv1SimpleList1 = new ArrayList<>();
                categoryLv1SimpleList1.addAll(categoryLv1SimpleList);

                ArrayList<String> cateIdsHide = PlaybackState.pendingQueue;
                if (cateIdsHide != null && cateIdsHide.size() > 0) {
                    for (String cateId : cateIdsHide) {
                        for (int i = 0; i < categoryLv1SimpleList1.size(); i++) {
                            CategoryLv1Simple categoryLv1Simple = categoryLv1SimpleList1.get(i);

                            if (categoryLv1Simple.getCategoryId() != null && categoryLv1Simple.getCategoryId().equals(cateId)) {
                                // After a removal the next element shifts into index i, and i--
                                // makes the loop check it. For example, in [A, B, C] with B
                                // removed, C moves to index 1 and is checked next.
                                categoryLv1SimpleList1.remove(i);
                                i--;
                            }
                        }
                    }
                }

                // PlaybackState.finishedQueue is emptied and refilled in place with the filtered
                // level-1 list, so any other holder of that same list sees the new contents.
                ArrayList<CategoryLv1Simple> categoryLv1SimpleHides = PlaybackState.finishedQueue;
                if (categoryLv1SimpleHides.size() > 0) {
                    categoryLv1SimpleHides.clear();
                }

                categoryLv1SimpleHides.addAll(categoryLv1SimpleList1);

                // Notifies the adapter once, after both the level-2 rows and the level-1 queue
                // have been updated.
                threeLevelListAdapterAdapter.notifyDataSetChanged();
                int position = item_second_first_1.size();
            }

            @Override
            public void onError(Exception e) {
                // The first failure records the error event and schedules a single retry 1000 ms
                // later on the main thread with the retry flag set. A failure during that retry
                // falls through to the alert.
                if (!isRetry_loadListCategory) {
                    AnalyticsTracker.trackRecordEventOccurred();

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRetry_loadListCategory = true;
                            loadListCategory();
                        }
                    }, 1000);

                    return;
                }

                isRetry_loadListCategory = false;
                AnalyticsTracker.trackRecordEventFail();

                // LoadError carries its own message for display; any other exception uses
                // getMessage, which may be null.
                String errorMsg = null;
                if (e instanceof LoadError) {
                    errorMsg = ((LoadError) e).getErrorMessage();
                } else {
                    errorMsg = e.getMessage();
                }

                // The error alert is shown only while the helper reports that the alert has not
                // been dismissed.
                if (getActivityHelper() != null && !getActivityHelper().isAlertDismissed()) {
                    getActivityHelper().showSingleButtonAlert(AlertType.ERROR, errorMsg);
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }
        };
        // Starting or restarting with a fixed id makes each call replace the previous category
        // loader.
        mLoaderManager.restartLoader(LOAD_CATEGORY_LIST_ID, null, callbackRowOrderList);
    }

    private void setCurrentVolume() {
        // Reads the music stream's current and maximum volume. The maximum is set on the bar first
        // so that setProgress is not clamped to an old maximum; for example max 15 and volume 7
        // put the thumb at 7/15.
        int currentPosition = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        sbVolume.setMax(maxVolume);
        sbVolume.setProgress(currentPosition);
    }

    /**
     * True while the single delayed retry of the regional load is running.
     */
    private boolean isRetry_loadListLocalArea;
    /**
     * Loads the regional list that fills group 2's second-level rows and the third_second_2 map.
     * isRetryOnAutoLogin is true only when doAutoLogin calls this, and it decides what a session
     * failure does.
     */
    private void loadListLocalArea(boolean isRetryOnAutoLogin) {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        UserObject user = PrefUtil.getUserObject();
        // && binds tighter than ||, so this is rank != 2, or rank 2 with a non-payment flag of 1.
        // For example, rank 2 with flag 0 gives false and uses REGIONAL_GET_LIST, while rank 1
        // gives true and uses the FIXED variant.
        final Boolean shouldFixName = user.getUserRank() != 2 || user.getUserRank() == 2 && user.getNonPaymentFlg() == 1;

        final ApiInfo apiInfo = shouldFixName ? ApiInfo.REGIONAL_GET_LIST_FIXED : ApiInfo.REGIONAL_GET_LIST;

        ResultLoaderCallbacks loaderCallbacks = new ResultLoaderCallbacks() {
            @Override
            public ResultLoader onCreate(int id, Bundle args) {
                // The API variant is fixed when loadListLocalArea is called, because apiInfo is
                // captured here.
                return new ArticleLoader(getApplicationContext(), apiInfo);
            }

            @Override
            public void onComplete(Object object) {
                Regional item = (Regional) object;

                // リトライ成功
                if (isRetry_loadListLocalArea) {
                    // Reaching here with the flag set means the retry worked, so the success is
                    // recorded and the flag cleared.
                    isRetry_loadListLocalArea = false;
                    AnalyticsTracker.trackRecordEventSuccess();
                }

                // Both containers are cleared in place because the adapter holds these same
                // instances through secondLevel and data.
                if (item_second_first_2.size() > 0) {
                    item_second_first_2.clear();
                }

                if (third_second_2.size() > 0) {
                    third_second_2.clear();
                }

                // A missing list in the response is treated as empty, which leaves both regional
                // levels empty.
                List<RegionalMen> regionalMenList = new ArrayList<>();
                if (item.getBody().getResponseInfo().regionalMenList != null) {
                    regionalMenList = item.getBody().getResponseInfo().regionalMenList;
                }

                // Only entries whose parent name is "-2" or "-1" become second-level rows, in
                // response order; all other entries are skipped in this pass.
                for (RegionalMen regionalMen_first : regionalMenList) {
                    if (regionalMen_first.getParentMenName().equals("-2") ||
                            regionalMen_first.getParentMenName().equals("-1")) {

                    } else {
                        continue;
                    }

                    // combine item
                    if (regionalMen_first.getParentMenName().equals("-2") ||
                            regionalMen_first.getParentMenName().equals("-1")) {
                        item_second_first_2.add(regionalMen_first);
                    }
                }

                // For each second-level entry, its children are every response entry whose parent
                // name equals that entry's men name. For example, an entry named "A" gets every
                // entry whose parent is "A".
                for (int i = 0; i < item_second_first_2.size(); i++) {
                    RegionalMen regionalMenFirst = (RegionalMen) item_second_first_2.get(i);

                    String parenMenName = regionalMenFirst.getMenName();

                    // combine item
                    ArrayList<Object> item_third_second_2 = new ArrayList<>();
                    for (int j = 0; j < regionalMenList.size(); j++) {
                        RegionalMen regionalMen_third = regionalMenList.get(j);

                        if (parenMenName.equals(regionalMen_third.getParentMenName())) {
                            item_third_second_2.add(regionalMen_third);
                        }
                    }

                    // The child list is keyed by the second-level entry object itself, and the
                    // LinkedHashMap keeps the same order as item_second_first_2.
                    third_second_2.put(item_second_first_2.get(i), item_third_second_2);
                }

                // One notification covers both the second-level and the third-level changes.
                threeLevelListAdapterAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception exception) {
                // The first failure schedules one retry 1000 ms later and passes the same
                // isRetryOnAutoLogin value.
                if (!isRetry_loadListLocalArea) {
                    AnalyticsTracker.trackRecordEventOccurred();

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRetry_loadListLocalArea = true;
                            loadListLocalArea(isRetryOnAutoLogin);
                        }
                    }, 1000);

                    return;
                }

                isRetry_loadListLocalArea = false;
                AnalyticsTracker.trackRecordEventFail();

                ActivityHelper activityHelper = getActivityHelper();
                // An auth error, or no session-cookie flag, clears the stored value under
                // AppConfig.host. A first attempt then tries auto-login; the attempt made after
                // login logs out unless the alert has already been dismissed.
                if (ActivityHelper.isAuthError(exception) || !(PrefUtil.getBoolean("session_cookie_exist"))) {
                    PrefUtil.putString(AppConfig.host, "");

                    if (!isRetryOnAutoLogin) {
                        doAutoLogin();
                    } else {
                        if (activityHelper.isAlertDismissed()) {
                            return;
                        }
                        AnalyticsTracker.appendScreenPath("BaseActivity RegionalApi onError セッション切れ発生2回目");
                        activityHelper.logout(getApplicationContext());
                    }
                } else {
                    // Any other error shows its message in a single-button alert, unless the alert
                    // has already been dismissed.
                    String errorMsg = null;
                    if (exception instanceof LoadError) {
                        errorMsg = ((LoadError) exception).getErrorMessage();
                    } else {
                        errorMsg = exception.getMessage();
                    }

                    if (!activityHelper.isAlertDismissed()) {
                        activityHelper.showSingleButtonAlert(AlertType.ERROR, errorMsg);
                    }
                }
            }

            @Override
            public void onReset(ResultLoader loader) {
            }
        };
        // Starting or restarting with a fixed id makes each call replace the previous regional
        // loader.
        mLoaderManager.restartLoader(LOAD_LOCAL_AREA_ID, null, loaderCallbacks);
    }

    /**
     * Builds the drawer menu. initMenuData must run before the loaders start because their
     * callbacks clear and fill the lists it creates. The regional load passes false, so a session
     * failure here first tries auto-login.
     */
    public void addMenu() {
        setLayoutMenu();

        initMenuData();
        loadListCategory();
        loadListLocalArea(false);

        // Needs a textStatusLogin view in the subclass layout.
        setStatusLogin();

        // second level menu

        secondLevel.add(item_second_first_0);
        // Eight child lists for the eight groups of item_first, in the same order, so a group
        // position indexes both lists.
        secondLevel.add(item_second_first_1);
        secondLevel.add(item_second_first_2);
        secondLevel.add(item_second_first_4);
        secondLevel.add(item_second_first_5);
        secondLevel.add(item_second_first_6);
        secondLevel.add(item_second_first_8);
        secondLevel.add(item_second_first_9);

        // item
        data.add(new LinkedHashMap<Object, ArrayList<Object>>());
        data.add(new LinkedHashMap<Object, ArrayList<Object>>());
        // The live regional map goes at index 2, matching the regional group; every other group
        // gets an empty map.
        data.add(third_second_2);
        data.add(new LinkedHashMap<Object, ArrayList<Object>>());
        data.add(new LinkedHashMap<Object, ArrayList<Object>>());
        data.add(new LinkedHashMap<Object, ArrayList<Object>>());
        data.add(new LinkedHashMap<Object, ArrayList<Object>>());
        data.add(new LinkedHashMap<Object, ArrayList<Object>>());
        data.add(new LinkedHashMap<Object, ArrayList<Object>>());

        expandableListView = findViewById(R.id.elist);
        // The adapter receives this activity as its click listener, which routes row taps to
        // onClickSecond and onClickThird.
        threeLevelListAdapterAdapter = new MenuGroupAdapter(this, item_first, secondLevel, data, this);
        expandableListView.setAdapter(threeLevelListAdapterAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Group positions follow item_first: 0 top, 1 categories, 2 regional, 3 beginner
                // guide, 4 recommended, 5 settings, 6 usage guide, 7 notices.
                switch (groupPosition) {
                    case 0: {
                        // トップ選択
                        ActivityHelper activityHelper = getActivityHelper();
                        Intent intent = new Intent(getApplicationContext(), CategoryActivity.class);
                        intent.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                        // CLEAR_TOP brings an existing CategoryActivity to the front, and a zero
                        // transition removes the animation.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activityHelper.startActivityAndFinish(intent, false);
                        overridePendingTransition(0, 0);
                        closeMenu(R.id.drawer_layout);
                    }
                    break;
                    case 1: {
                        // カテゴリ
                        if (!threeLevelListAdapterAdapter.firstExpanded) {
                            AnalyticsTracker.trackReproEvent("ハンバーガーメニュー画面_カテゴリ表示", null);
                        }
                    }
                    break;
                    case 2: {
                        // 地方版
                        if (!threeLevelListAdapterAdapter.secondExpanded) {
                            AnalyticsTracker.trackReproEvent("ハンバーガーメニュー画面_地方版表示", null);
                        }
                    }
                    break;
                    case 3: {
                        // When offline, the alert replaces the navigation and the drawer stays
                        // open.
                        if(NetworkUtil.isOffline()){
                            getActivityHelper().showSingleButtonAlert(AlertType.ERROR, getResources().getString(R.string.offline_error_mes));
                            break;
                        }
                        AnalyticsTracker.trackReproEvent("カテゴリ別グループ一覧画面", new HashMap<String, Object>() {
                            {
                                put("category", getString(R.string.title_beginners_guide));
                            }
                        });

                        // intent category
                        Intent intent = new Intent(getApplicationContext(), CategoriesFilterActivity.class);
                        intent.putExtra("intent_type", 1);
                        intent.putExtra("intent_title", getString(R.string.title_beginners_guide));
                        // Opens the filtered list with a fixed level-1 category id and an empty
                        // level-2 id.
                        intent.putExtra("intent_category_1", "3100");
                        intent.putExtra("intent_category_2", "");
                        intent.putExtra("intent_use_menu", true);
                        startActivity(intent);
                        closeMenu(R.id.drawer_layout);
                    }
                    break;
                    case 4: {
                        // おすすめ
                        UserObject user = PrefUtil.getUserObject();
                        // Only rank 2 with a preview flag other than 1 and a non-payment flag of 0
                        // may open this screen; any other user gets the permission message and an
                        // analytics event.
                        if (user.getUserRank() == 2 && user.getPreviewFlg() != 1 && user.getNonPaymentFlg() == 0) {
                            // do nothing
                        } else {
                            getActivityHelper().showMessage(getResources().getString(R.string.alert_authorized_user_msg));
                            AnalyticsTracker.trackReproEvent("利用権限なしダイアログ", null);
                            break;
                        }

                        if(NetworkUtil.isOffline()){
                            getActivityHelper().showSingleButtonAlert(AlertType.ERROR, getResources().getString(R.string.offline_error_mes));
                            break;
                        }
                        Intent intent = new Intent(getApplicationContext(), AutoCollectActivity.class);
                        startActivity(intent);
                        closeMenu(R.id.drawer_layout);
                    }
                    break;
                    case 5: {
                        // 設定
                        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                        // Started for a result with the SettingDoLogout request code, so the
                        // result can be told apart from others.
                        startActivityForResult(intent, RequestCode.SettingDoLogout.getCode());
                        closeMenu(R.id.drawer_layout);
                    }
                    break;
                    case 6: {
                        // ご利用ガイド
                        AnalyticsTracker.trackReproEvent("ご利用ガイドタップ", null);
                        // Opens the configured guide URL in an external viewer and leaves the
                        // drawer open.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.guidanceUrl));
                        startActivity(i);
                    }
                    break;
                    case 7: {
                        // お知らせ
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.notificationUrl));
                        startActivity(i);
                    }
                    break;
                }

                if (item_first.get(groupPosition) instanceof MenuModels) {
                    MenuModels item_first_item = (MenuModels) item_first.get(groupPosition);
                    String itemId = item_first_item.getId();
                    String title = item_first_item.getName();
                }

                // Returning false lets ExpandableListView carry out its default expand or collapse
                // for the tapped group.
                return false;
            }
        });
    }

    /**
     * Records the analytics events and then opens the drawer from the left; nothing opens when the
     * given view id is not found.
     */
    public void showMenu(int view_id) {
        // ハンバーガーメニュー画面
        AnalyticsTracker.trackFirebaseEvent(this, "ハンバーガーメニュー", null, null, null, null, null, null, null, null);
        AnalyticsTracker.trackFirebaseEvent(this, "ハンバーガーメニュー_ハンバーガーメニュータップ", null, null, null, null, null, null, null, null);

        AnalyticsTracker.trackHeaderMenuScreen();

        DrawerLayout drawer = (DrawerLayout) findViewById(view_id);
        if (null != drawer) {
            drawer.openDrawer(Gravity.LEFT);
        }
    }

    public void closeMenu(int view_id) {
        DrawerLayout drawer = (DrawerLayout) findViewById(view_id);
        if (null != drawer) {
            drawer.closeDrawer(Gravity.LEFT);
        }
    }

    public int convertPixelsToDp(float px) {
        // Divides by the density factor dpi / 160 and truncates the result. For example, at 480
        // dpi the factor is 3, so 300 px gives 100 dp.
        return (int) (px / (getBaseContext().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public boolean isShowMenu(int view_id) {
        // Returns false when the given view is not a drawer in this layout.
        boolean isShow = false;
        DrawerLayout drawer = (DrawerLayout) findViewById(view_id);
        if (null != drawer) {
            isShow = drawer.isDrawerOpen(Gravity.LEFT);
        }

        return isShow;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration currentConfig = getResources().getConfiguration();
        // Acts only on portrait or landscape: it resizes the menu and then, if a player dialog
        // exists, its margins.
        if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLayoutMenu();

            if (dialogPlayAudio == null) {
                return;
            }

            // When the resource flag is set, the spacious margins are always used; otherwise they
            // are used only in portrait. For example, flag off and landscape gives the compact
            // margins.
            boolean hasChangePadding = getResources().getBoolean(R.bool.is_change_position_speed_setting)
                    ? true : currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

            if (getResources().getBoolean(R.bool.is_change_position_speed_setting)) {
                updatePositionForCurrentSpeedLayout();
            }

            updateDialogPlayAudioSize(hasChangePadding);
        }
    }

    private void setLayoutMenu() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full screen width in pixels, used to size the menu in landscape.
        int screenWidth = dm.widthPixels;

        LinearLayout holderFilterMenu = (LinearLayout) findViewById(R.id.layout_filter_menu);
        // Activities without this menu holder skip resizing.
        if (holderFilterMenu == null)
            return;

        Configuration currentConfig = getResources().getConfiguration();
        if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses half the screen width, so 1920 px wide gives a 960 px menu; portrait
            // uses full width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            holderFilterMenu.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holderFilterMenu.setLayoutParams(params);
        }
    }

    private void initMenuData() {
        // first level menu
        item_first = new ArrayList<>();
        MenuModels model = new MenuModels("1001", "トップ");
        item_first.add(model);
        model = new MenuModels("100", "カテゴリ");
        item_first.add(model);
        model = new MenuModels("101", "地方版 ");
        item_first.add(model);
        item_first.add(new MenuModels("103", getString(R.string.title_beginners_guide)));
        item_first.add(new MenuModels("105", getString(R.string.text_artikel_recommended)));
        model = new MenuModels("107", "設定");
        item_first.add(model);
        model = new MenuModels("108", "ご利用ガイド");
        item_first.add(model);
        model = new MenuModels("109", "お知らせ");
        item_first.add(model);

        // second level menu
        item_second_first_0 = new ArrayList<>();
        item_second_first_1 = new ArrayList<>();
        item_second_first_2 = new ArrayList<>();
        item_second_first_4 = new ArrayList<>();
        item_second_first_5 = new ArrayList<>();
        item_second_first_6 = new ArrayList<>();
        item_second_first_7 = new ArrayList<>();
        item_second_first_8 = new ArrayList<>();
        item_second_first_9 = new ArrayList<>();
        item_third_second_2 = new ArrayList<>();
    }

    @Override
    public void onClickSecond(Object ob) {

        // Routes a second-level row by its type; each branch checks for an offline state before it
        // navigates.
        if (ob instanceof MenuModels) {
            if(NetworkUtil.isOffline()){
                DialogUtil.showAlert(BaseActivity.this, "エラー", getResources().getString(R.string.offline_error_mes), null);
                return;
            }
            MenuModels menuModels = (MenuModels) ob;
            String id = menuModels.getId();
            String title = menuModels.getName();

            Intent intent = new Intent(getApplicationContext(), CategoriesFilterActivity.class);
            // Type 3 opens the filtered list by media. Ids 221 and 222 set media ids S06 and S07
            // with their titles, and any other id starts the screen with neither.
            intent.putExtra("intent_type", 3);

            switch (menuModels.getId()) {
                case "221":
                    AnalyticsTracker.trackFirebaseEvent(this, "姉妹紙面別グループ一覧画面", "S06", null, null, null, null, null, null, null);
                    AnalyticsTracker.trackReproEvent("姉妹紙グループ一覧画面", new HashMap<String, Object>() {
                        {
                            put("media_name", "S06");
                        }
                    });

                    intent.putExtra("intent_media_id", "S06");
                    intent.putExtra("intent_title", "未来ジャーナル");
                    break;

                case "222":
                    AnalyticsTracker.trackFirebaseEvent(this, "姉妹紙面別グループ一覧画面", "S07", null, null, null, null, null, null, null);
                    AnalyticsTracker.trackReproEvent("姉妹紙グループ一覧画面", new HashMap<String, Object>() {
                        {
                            put("media_name", "S07");
                        }
                    });

                    intent.putExtra("intent_media_id", "S07");
                    intent.putExtra("intent_title", "きぼう新聞");
                    break;

                default:
                    break;
            }

            intent.putExtra("intent_use_menu", true);
            startActivity(intent);

            closeMenu(R.id.drawer_layout);
        } else if (ob instanceof RegionalMen) {
            RegionalMen item = (RegionalMen) ob;

            String MenName = item.getMenName();
            String MenNameDisplay = item.getMenNameDisplay();

            String regionName = item.getParentMenName();

            // Only entries whose parent name is "-2" open a screen; "-1" entries return here
            // without navigating.
            if (!regionName.equals("-2")) {
                return;
            }

            if(NetworkUtil.isOffline()){
                DialogUtil.showAlert(BaseActivity.this, "エラー", getResources().getString(R.string.offline_error_mes), null);
                return;
            }

            AnalyticsTracker.trackFirebaseEvent(this, "地方版面別グループ一覧画面", "S02", null, MenNameDisplay, null, null, null, null, null);
            AnalyticsTracker.trackReproEvent("地方版グループ一覧画面", new HashMap<String, Object>() {
                {
                    put("region", MenNameDisplay);
                }
            });

            Intent intent = new Intent(getApplicationContext(), CategoriesFilterActivity.class);
            // Type 2 opens the filtered list for a regional edition, keyed by its men name.
            intent.putExtra("intent_type", 2);
            intent.putExtra("intent_menid", MenName);
            intent.putExtra("intent_title", MenNameDisplay);
            intent.putExtra("intent_use_menu", true);
            startActivity(intent);
            closeMenu(R.id.drawer_layout);
        } else if (ob instanceof CategoryLv2Hamburger) {
            if(NetworkUtil.isOffline()){
                DialogUtil.showAlert(BaseActivity.this, "エラー", getResources().getString(R.string.offline_error_mes), null);
                return;
            }
            CategoryLv2Hamburger item = (CategoryLv2Hamburger) ob;
            String categoryLv2ID = item.getCategoryId();
            String categoryLv2Name = item.getCategoryName();

            AnalyticsTracker.trackFirebaseEvent(this, "カテゴリ一別グループ一覧画面", null, null, null, null, null, null, item.getCategoryName(), null);
            AnalyticsTracker.trackReproEvent("カテゴリ別グループ一覧画面", new HashMap<String, Object>() {
                {
                    put("category", item.getCategoryName());
                }
            });
            // Keeps the last chosen category name in the analytics profile.
            AnalyticsTracker.setReproStringProfile("last_category", item.getCategoryName());

            Intent intent = new Intent(getApplicationContext(), CategoriesFilterActivity.class);
            // Type 1 opens the filtered list with the parent level-1 id and this row's level-2 id.
            intent.putExtra("intent_type", 1);
            intent.putExtra("intent_category_1", item.getCategoryLv1_1().getCategoryId());
            intent.putExtra("intent_category_2", categoryLv2ID);
            intent.putExtra("intent_title", categoryLv2Name);
            intent.putExtra("intent_use_menu", true);
            startActivity(intent);
            closeMenu(R.id.drawer_layout);
        }
    }

    @Override
    public void onClickThird(Object ob) {
        if (ob instanceof MenuModels) {
            MenuModels menuModels = (MenuModels) ob;
            String id = menuModels.getId();
            String title = menuModels.getName();
        } else if (ob instanceof RegionalMen) {
            // Third-level regional rows always navigate, whatever their parent name, with the same
            // extras as the second-level regional rows.
            if(NetworkUtil.isOffline()){
                DialogUtil.showAlert(BaseActivity.this, "エラー", getResources().getString(R.string.offline_error_mes), null);
                return;
            }
            RegionalMen item = (RegionalMen) ob;

            String MenName = item.getMenName();
            String MenNameDisplay = item.getMenNameDisplay();

            AnalyticsTracker.trackFirebaseEvent(this, "地方版面別グループ一覧画面", "S02", null, MenNameDisplay, null, null, null, null, null);
            AnalyticsTracker.trackReproEvent("地方版グループ一覧画面", new HashMap<String, Object>() {
                {
                    put("region", MenNameDisplay);
                }
            });

            Intent intent = new Intent(getApplicationContext(), CategoriesFilterActivity.class);
            intent.putExtra("intent_type", 2);
            intent.putExtra("intent_menid", MenName);
            intent.putExtra("intent_title", MenNameDisplay);
            intent.putExtra("intent_use_menu", true);
            startActivity(intent);
            closeMenu(R.id.drawer_layout);
        }
    }

    /**
     * Styles the login status badge from the user type. The PAID case chooses its text through
     * UserRank.hasMatchingAddCont(). Any type not listed falls into the default branch, which uses
     * resource ids given as numbers.
     */
    public void setStatusLogin() {
        UserObject user = PrefUtil.getUserObject();
        TextView textView = findViewById(R.id.textStatusLogin);
        Objects.toString(user.getUserType());

        switch (user.getUserType()) {
            case FREE:
                textView.setBackgroundResource(R.drawable.bg_status_non_paid_trial);
                textView.setTextColor(getResources().getColor(R.color.color_text_status_non_paid_trial));
                textView.setText(getResources().getText(R.string.text_free_trial));
                break;
            case PREVIEW_FREE:
                textView.setBackgroundResource(R.drawable.bg_status_non_paid_trial);
                textView.setTextColor(getResources().getColor(R.color.color_text_status_non_paid_trial));
                textView.setText(getResources().getText(R.string.text_non_paid_trial_preview));
                break;
            case NON_PAID:
                textView.setBackgroundResource(R.drawable.bg_status_unavailable);
                textView.setTextColor(getResources().getColor(R.color.color_text_status_unavailable));
                textView.setText(getResources().getText(R.string.text_non_paid));
                break;
            case PAID:
                textView.setBackgroundResource(R.drawable.bg_status_paid);
                textView.setTextColor(getResources().getColor(R.color.color_text_status_paid));
                textView.setText(getResources().getText(UserRank.hasMatchingAddCont() ? R.string.text_paid : R.string.text_free_trial_preview));
                break;
            case PREVIEW_PAID:
                textView.setBackgroundResource(R.drawable.bg_status_paid);
                textView.setTextColor(getResources().getColor(R.color.color_text_status_paid));
                textView.setText(getResources().getText(R.string.text_non_paid_trial_preview));
                break;
            default:
                textView.setBackgroundResource(2131231674);
                textView.setTextColor(getResources().getColor(2131099727));
                textView.setText(getResources().getText(2131886731));
                break;
        }
    }

    /**
     * リダイレクトが必要な場合にはfocusをTopタブに設定する
     */
    public void setFocusTopTab() {
        // Has an effect only when this activity is a CategoryActivity.
        if (this instanceof CategoryActivity) {
            ((CategoryActivity) this).needFocusTopTab = true;
        }
    }

    public void showDialogAudioPlayer(boolean isShow) {
        // Starts from the service's current speed so that the dialog shows the speed already in
        // use.
        currentSpeed = MediaPlayerService.playbackSpeed;

        // Each call builds a new dialog and rebinds every view field to it.
        dialogPlayAudio = new Dialog(BaseActivity.this);
        dialogPlayAudio.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPlayAudio.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogPlayAudio.setContentView(R.layout.player_dialog);
        // Showing the dialog after setContentView allows the findViewById calls below to resolve
        // its views.
        dialogPlayAudio.show();

        sbTime = (SeekBar) dialogPlayAudio.findViewById(R.id.seekbar_time);
        sbVolume = (SeekBar) dialogPlayAudio.findViewById(R.id.seekbar_volume);
        txtTitleAudioPlaying = (TextView) dialogPlayAudio.findViewById(R.id.txtTitleAudioPlaying);
        txtCurrentTime = (TextView) dialogPlayAudio.findViewById(R.id.txtCurrentTime);
        txtTotalTime = (TextView) dialogPlayAudio.findViewById(R.id.txtTotalTime);
        btn_rewind = (ImageButton) dialogPlayAudio.findViewById(R.id.btn_rewind);
        btn_play_audio = (ImageButton) dialogPlayAudio.findViewById(R.id.btn_play_audio);
        btn_forward = (ImageButton) dialogPlayAudio.findViewById(R.id.btn_forward);

        line_devider = dialogPlayAudio.findViewById(R.id.line_devider);
        line_devider.setBackgroundColor(Color.WHITE);
        line_devider2 = dialogPlayAudio.findViewById(R.id.line_devider2);
        line_devider2.setBackgroundColor(Color.WHITE);

        layout_speed_list.clear();
        LinearLayout holderSpeed01 = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_speed_0);
        // Tags 1 to 5 map to the speeds 0.8, 1.0, 1.2, 1.5 and 2.0 in the row click handler.
        holderSpeed01.setTag(1);
        layout_speed_list.add(holderSpeed01);

        LinearLayout holderSpeed02 = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_speed_1);
        holderSpeed02.setTag(2);
        layout_speed_list.add(holderSpeed02);

        LinearLayout holderSpeed03 = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_speed_2);
        holderSpeed03.setTag(3);
        layout_speed_list.add(holderSpeed03);

        LinearLayout holderSpeed04 = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_speed_3);
        holderSpeed04.setTag(4);
        layout_speed_list.add(holderSpeed04);

        LinearLayout holderSpeed05 = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_speed_4);
        holderSpeed05.setTag(5);
        layout_speed_list.add(holderSpeed05);

        btn_setting_speed_previous = (ImageButton) dialogPlayAudio.findViewById(R.id.btn_setting_speed_previous);
        btn_setting_speed_next = (ImageButton) dialogPlayAudio.findViewById(R.id.btn_setting_speed_next);

        layout_speed_current = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_current_speed_current);
        layout_speed_current_holder = (RelativeLayout) dialogPlayAudio.findViewById(R.id.layout_current_speed_current_holder);
        layout_divider = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_divider);
        // Below Android 6.0 (API 23) the current-speed control and its divider are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layout_speed_current_holder.setVisibility(View.GONE);
            layout_divider.setVisibility(View.GONE);
        }

        layout_btn_setting_speed_next_previous_holder = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_btn_setting_speed_next_previous_holder);

        layout_speed_list_holder = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_current_speed_list_holder);
        layout_overlay = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_overlay);

        // SRC_IN tints every visible pixel of the bars and thumbs white.
        sbTime.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sbTime.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sbVolume.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        sbVolume.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Must be set before setCurrentVolume and the volume listener use it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setCurrentVolume();
        setDialogListener();
        // Registers the progress receivers, starts or resumes the player, and sets the prev and
        // next buttons; false means the play item has not changed.
        playAudio(false);

        updateCurrentSpeedLayout(false);

        // 操作を無効にした表示
        if (isShow) {
            btn_rewind.setEnabled(false);
            btn_rewind.setAlpha(0.5f);
            btn_forward.setEnabled(false);
            btn_forward.setAlpha(0.5f);
            btn_play_audio.setEnabled(false);
            btn_play_audio.setAlpha(0.5f);
            sbTime.setEnabled(false);
            sbTime.setAlpha(0.5f);
            sbVolume.setEnabled(false);
            sbVolume.setAlpha(0.5f);
            layout_speed_current.setEnabled(false);
            layout_speed_current.setAlpha(0.5f);
            layout_btn_setting_speed_next_previous_holder.setEnabled(false);
            layout_btn_setting_speed_next_previous_holder.setAlpha(0.5f);
            btn_setting_speed_next.setEnabled(false);
            btn_setting_speed_next.setAlpha(0.5f);
            btn_setting_speed_previous.setEnabled(false);
            btn_setting_speed_previous.setAlpha(0.5f);
        }

        layout_time = (RelativeLayout) dialogPlayAudio.findViewById(R.id.layout_time);
        layout_play = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_play);
        layout_volume = (LinearLayout) dialogPlayAudio.findViewById(R.id.layout_volume);

        // With the resource flag set, landscape gets the spacious margins and the speed block is
        // then centred after layout.
        if (getResources().getBoolean(R.bool.is_change_position_speed_setting)) {
            Configuration currentConfig = getResources().getConfiguration();
            if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                updateDialogPlayAudioSize(true);
            }

            updatePositionForCurrentSpeedLayout();
        }
    }

    private void setEnableButton() {
        // Rewind is disabled at the first item; forward is disabled at the last one. For example,
        // a playlist of 3 at index 2 enables rewind only.
        btn_rewind.setEnabled(PlaybackState.playlistIndex == 0 ? false : true);
        btn_rewind.setAlpha(PlaybackState.playlistIndex == 0 ? 0.5f : 1f);
        btn_rewind.setImageResource(R.drawable.selector_player_prev);

        btn_forward.setEnabled(PlaybackState.playlistIndex < PlaybackState.playlist.size() - 1);
        btn_forward.setAlpha(PlaybackState.playlistIndex == PlaybackState.playlist.size() - 1 ? 0.5f : 1f);
        btn_forward.setImageResource(R.drawable.selector_player_next);
    }

    private void setDialogListener() {
        sbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a drag by the user broadcasts the new seek position; progress set by
                // updateUI is not sent back.
                if (fromUser) {
                    int progress_ = seekBar.getProgress();
                    intent.putExtra("seekpos", progress_);
                    sendBroadcast(intent);
                    int max = seekBar.getMax();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes the bar's value straight into the music stream, and flag 0 means no
                // system volume panel appears.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                sbVolume.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btn_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtil.isOffline()){
                    DialogUtil.showAlert(BaseActivity.this, "エラー", getResources().getString(R.string.offline_error_mes), null);
                    return;
                }
                // Moves to the next item and wraps from the last one to 0. For example, with size
                // 3, index 1 becomes 2 and index 2 becomes 0. Then it asks for the new item to
                // play.
                int index = PlaybackState.playlistIndex == PlaybackState.playlist.size() - 1
                        ? 0 : ++PlaybackState.playlistIndex;
                PlaybackState.playlistIndex = index;
                playAudio(true);

            }
        });

        btn_rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtil.isOffline()){
                    DialogUtil.showAlert(BaseActivity.this, "エラー", getResources().getString(R.string.offline_error_mes), null);
                    return;
                }
                // Moves to the previous item and wraps from 0 to the last index.
                int index = PlaybackState.playlistIndex == 0
                        ? PlaybackState.playlist.size() - 1 : --PlaybackState.playlistIndex;
                PlaybackState.playlistIndex = index;
                playAudio(true);
            }
        });

        btn_play_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean status;
                // Reads the live player state. It sends the state being requested, true to play,
                // and switches the icon before the service confirms the change.
                if (MediaPlayerService.mediaPlayer.isPlaying()) {
                    btn_play_audio.setImageResource(R.drawable.img_play);
                    status = false;
                } else {
                    btn_play_audio.setImageResource(R.drawable.img_pause);
                    status = true;
                }
                intentStatus.putExtra("isPlaying", status);
                sendBroadcast(intentStatus);
            }
        });

        btn_setting_speed_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down through 2.0, 1.5, 1.2, 1.0 and 0.8; it stays at 0.8, and any value
                // not listed becomes 1.5. The speed is broadcast even when it does not change.
                if (currentSpeed != 0.8f) {
                    if (currentSpeed == 1.0f) {
                        currentSpeed = 0.8f;
                    } else if (currentSpeed == 1.2f) {
                        currentSpeed = 1.0f;
                    } else if (currentSpeed == 1.5f) {
                        currentSpeed = 1.2f;
                    } else {
                        currentSpeed = 1.5f;
                    }
                }
                intentSpeed.putExtra("speed", currentSpeed);
                sendBroadcast(intentSpeed);

                updateCurrentSpeedLayout(false);
            }
        });

        btn_setting_speed_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up through the same values; at 2.0, or at any value not listed, it stays
                // unchanged.
                if (currentSpeed == 0.8f) {
                    currentSpeed = 1.0f;
                } else if (currentSpeed == 1.0f) {
                    currentSpeed = 1.2f;
                } else if (currentSpeed == 1.2f) {
                    currentSpeed = 1.5f;
                } else if (currentSpeed == 1.5f) {
                    currentSpeed = 2.0f;
                }
                intentSpeed.putExtra("speed", currentSpeed);
                sendBroadcast(intentSpeed);

                updateCurrentSpeedLayout(false);
            }
        });

        layout_speed_current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the current speed to its row tag, and any value not listed maps to row 5.
                // The focused control and the list then show that row highlighted.
                int selectedViewId = 0;
                if (currentSpeed == 0.8f) {
                    selectedViewId = 1;
                } else if (currentSpeed == 1.0f) {
                    selectedViewId = 2;
                } else if (currentSpeed == 1.2f) {
                    selectedViewId = 3;
                } else if (currentSpeed == 1.5f) {
                    selectedViewId = 4;
                } else {
                    selectedViewId = 5;
                }

                updateCurrentSpeedLayout(true);
                layout_overlay.setVisibility(View.VISIBLE);
                layout_speed_list_holder.setVisibility(View.VISIBLE);

                updateListSpeedLayout(selectedViewId);
            }
        });

        for (int i = 0; i < layout_speed_list.size(); i++) {
            final LinearLayout layout_speed_holder = layout_speed_list.get(i);
            layout_speed_holder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v instanceof LinearLayout) {
                        // The tag set in showDialogAudioPlayer chooses the speed, which is then
                        // broadcast and shown before the list closes.
                        int value = (int) v.getTag();
                        updateListSpeedLayout(value);

                        if (value == 1) {
                            currentSpeed = 0.8f;
                        } else if (value == 2) {
                            currentSpeed = 1.0f;
                        } else if (value == 3) {
                            currentSpeed = 1.2f;
                        } else if (value == 4) {
                            currentSpeed = 1.5f;
                        } else if (value == 5) {
                            currentSpeed = 2.0f;
                        }
                        intentSpeed.putExtra("speed", currentSpeed);
                        sendBroadcast(intentSpeed);

                        updateCurrentSpeedLayout(false);

                        layout_overlay.setVisibility(View.INVISIBLE);
                        layout_speed_list_holder.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        // Tapping the overlay closes the list without changing the speed.
        layout_overlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateCurrentSpeedLayout(false);

                layout_overlay.setVisibility(View.INVISIBLE);
                layout_speed_list_holder.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void updateDialogPlayAudioSize(boolean hasChangePadding) {
        // Margins are given in dp and converted with the density. For example, at density 2 the
        // title's top margin is 48 px when spacious and 2 px when compact.
        float currentScale = getResources().getDisplayMetrics().density;

        // タイトルのtop margin
        ((ViewGroup.MarginLayoutParams) txtTitleAudioPlaying.getLayoutParams()).topMargin =
                hasChangePadding ? (int) (24 * currentScale) : (int) (1 * currentScale);

        // caption number lines
        txtTitleAudioPlaying.setMaxLines(hasChangePadding ? 5 : 1);

        // 時間のtop margin
        ((ViewGroup.MarginLayoutParams) layout_time.getLayoutParams()).topMargin =
                hasChangePadding ? (int) (24 * currentScale) : (int) (1 * currentScale);

        // control button top,bottom margin
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout_play.getLayoutParams();
        // The spacious layout puts 50 dp above and below the play controls, against 6 dp and 10 dp
        // when compact.
        layoutParams.topMargin = hasChangePadding ? (int) (50 * currentScale) : (int) (6 * currentScale);
        layoutParams.bottomMargin = hasChangePadding ? (int) (50 * currentScale) : (int) (10 * currentScale);

        // 音量のbottom margin
        ((ViewGroup.MarginLayoutParams) layout_volume.getLayoutParams()).bottomMargin =
                hasChangePadding ? (int) (30 * currentScale) : (int) (6 * currentScale);

        // 一本線のtop,bottom margin
        ViewGroup.MarginLayoutParams layoutParams_time = (ViewGroup.MarginLayoutParams) layout_divider.getLayoutParams();
        layoutParams_time.topMargin = hasChangePadding ? (int) (20 * currentScale) : (int) (10 * currentScale);
        layoutParams_time.bottomMargin = hasChangePadding ? (int) (24 * currentScale) : (int) (15 * currentScale);

        // 速度レイアウトbottom margin
        ((ViewGroup.MarginLayoutParams) layout_speed_list_holder.getLayoutParams()).bottomMargin =
                hasChangePadding ? (int) (90 * currentScale) : (int) (10 * currentScale);
    }

    private void updatePositionForCurrentSpeedLayout() {
        // Posted so that it runs after layout, when layout_divider has its real width.
        layout_divider.post(new Runnable() {
            @Override
            public void run() {
                int width = layout_divider.getWidth();

                float currentScale = getResources().getDisplayMetrics().density;
                int WIDTH_IMAGE_INIT_RESOLUTION = (int) (78f * currentScale);
                int WIDTH_SETTING_SPEED_LAYOUT_RESOLUTION = (int) (270f * currentScale);
                int MARGIN_RIGHT_LIST_SPEED_LAYOUT_RESOLUTION = (int) (26 * currentScale);
                int WIDTH_SETTING_SPEED_LAYOUT_LIST_RESOLUTION = (int) (50 * currentScale);

                // Centres the 270 dp speed block. For example, at density 2 with width 800, the
                // block is 540 and the left margin 130; when the block is wider than the divider,
                // centring is skipped.
                int leftMargin = (width - WIDTH_SETTING_SPEED_LAYOUT_RESOLUTION) / 2;
                if (leftMargin > 0) {
                    // center current speed layout
                    ViewGroup.MarginLayoutParams layoutParamsSpeed = (ViewGroup.MarginLayoutParams) layout_speed_current_holder.getLayoutParams();
                    layoutParamsSpeed.leftMargin = leftMargin;
                    layoutParamsSpeed.rightMargin = leftMargin;
                }

                //move list speed
                int offsetRight = leftMargin + WIDTH_SETTING_SPEED_LAYOUT_LIST_RESOLUTION + MARGIN_RIGHT_LIST_SPEED_LAYOUT_RESOLUTION - WIDTH_IMAGE_INIT_RESOLUTION;
                if (offsetRight > 0) {
                    ViewGroup.MarginLayoutParams layoutParamsSpeedList = (ViewGroup.MarginLayoutParams) layout_speed_list_holder.getLayoutParams();
                    layoutParamsSpeedList.rightMargin = offsetRight;
                }
            }
        });
    }

    private void playAudio(boolean isChangePlayItem) {
        // Cleared first; each branch below sets it again when it asks for playback.
        MediaPlayerService.resumeOnPrepare = false;
        // The progress and play state receivers are registered once per activity; onDestroy
        // unregisters them.
        if (!receiverRegistered) {
            DateUtil.registerReceiver(this, broadcastReceiver, new IntentFilter("com.ralrorel.app.seekprogress"));
            DateUtil.registerReceiver(this, broadcastReceiverPlayPause, new IntentFilter("com.ralrorel.app.broadcastbutton"));
            receiverRegistered = true;
        }
        // The first branch runs while MediaPlayerService.isPaused is false, and it starts the
        // service and then sets isPaused to true. Later calls therefore take the else branch.
        if (!MediaPlayerService.isPaused) {

            if (this instanceof AudioDistributionActivity) {
                // With play history, the shared playlist is replaced by one item built from the
                // last history entry; without it, the existing items are kept and their cookies
                // refreshed.
                if (MediaPlayerService.audioHistory.size() > 0) {
                    List<AudioHistory> playHistory = MediaPlayerService.audioHistory;

                    // reset playing list
                    ArrayList<Audio> itemsList = PlaybackState.playlist;
                    // The static playlist is cleared in place, so the service reads the rebuilt
                    // list through the same reference.
                    itemsList.clear();

                    // update current playing item
                    AudioHistory currentAudioHistory = playHistory.get(playHistory.size() - 1);

                    Audio audio = new Audio();
                    audio.setUrl(currentAudioHistory.url);
                    audio.setTitle(currentAudioHistory.title);
                    // Items flagged for API signature cookies take the value stored under
                    // AppConfig.signatureUrl; all others take the value stored under
                    // AppConfig.host.
                    audio.setCookies(currentAudioHistory.isApiSignatureCookies ?
                            PrefUtil.getString(AppConfig.signatureUrl, null) : PrefUtil.getString(AppConfig.host, null));

                    itemsList.add(audio);
                    PlaybackState.playlistIndex = 0;
                } else {
                    ArrayList<Audio> items = new ArrayList<>();
                    ArrayList<Audio> itemsList = PlaybackState.playlist;
                    // Copied first because the same list is cleared and refilled; the items are
                    // the same objects, and only their cookies change.
                    items.addAll(itemsList);

                    itemsList.clear();

                    for (int i = 0; i < items.size(); i++) {
                        Audio itemCopy = items.get(i);
                        itemCopy.setCookies(itemCopy.isApiSignatureCookies ?
                                PrefUtil.getString(AppConfig.signatureUrl, null) : PrefUtil.getString(AppConfig.host, null));
                        itemsList.add(itemCopy);
                    }

                    PlaybackState.playlistIndex = 0;
                }
            }

            //Start Player Service
            Intent startIntent = new Intent(this, MediaPlayerService.class);
            startService(startIntent);
            MediaPlayerService.isPaused = true;

            // Only the audio distribution screen with a non-empty playlist asks the service to
            // start as soon as it has prepared.
            if (this instanceof AudioDistributionActivity && !PlaybackState.playlist.isEmpty()) {
                MediaPlayerService.startOnPrepare = true;
            }
            MediaPlayerService.resumeOnPrepare = true;
        } else {
            if (this instanceof AudioDistributionActivity) {
                // A changed item always triggers PlayNewAudio. Otherwise a stopped player restarts
                // only when the last history entry is at position 0 or playback has completed.
                if (isChangePlayItem) {
                    sendBroadcast(new Intent("com.ralrorel.app.PlayNewAudio"));
                } else {
                    if (!MediaPlayerService.mediaPlayer.isPlaying()) {
                        List<AudioHistory> playsHistory = MediaPlayerService.audioHistory;
                        if (playsHistory.get(playsHistory.size() - 1).resumePosition == 0 || MediaPlayerService.isCompleted) {
                            ArrayList<Audio> items = new ArrayList<>();
                            ArrayList<Audio> itemsList = PlaybackState.playlist;
                            items.addAll(itemsList);

                            itemsList.clear();

                            for (int i = 0; i < items.size(); i++) {
                                Audio itemCopy = items.get(i);
                                itemCopy.setCookies(itemCopy.isApiSignatureCookies ?
                                        PrefUtil.getString(AppConfig.signatureUrl, null) : PrefUtil.getString(AppConfig.host, null));
                                itemsList.add(itemCopy);
                            }

                            sendBroadcast(new Intent("com.ralrorel.app.PlayNewAudio"));
                            MediaPlayerService.startOnPrepare = true;
                            MediaPlayerService.resumeOnPrepare = true;
                        }
                    }
                }
            } else {
                // Other screens always ask the service to play the current playlist item.
                sendBroadcast(new Intent("com.ralrorel.app.PlayNewAudio"));
                MediaPlayerService.resumeOnPrepare = true;
            }
        }

        // Runs on every path, so the prev and next buttons match the possibly changed playlist
        // index.
        setEnableButton();
    }

    private void updateUI(Intent intent) {
        // Positions are in milliseconds and default to 0 when the extra is missing.
        int currentPosition = intent.getIntExtra("current_pos", 0);
        int mediaMax = intent.getIntExtra("media_max", 0);
        String titleSonging = intent.getStringExtra("song_title");

        // update current progress
        sbTime.setMax(mediaMax);
        sbTime.setProgress(currentPosition);

        // Seconds
        int currentSeconds = currentPosition / 1000;
        int maxSeconds = mediaMax / 1000;

        // Set time remain
        txtCurrentTime.setText(makeTimeToShow(currentSeconds));
        int remain = maxSeconds - currentSeconds;
        if (remain < 0) {
            remain = 0;
        }
        txtTotalTime.setText(makeTimeToShow(remain));

        // Set title
        txtTitleAudioPlaying.setText(titleSonging);

        // The pause icon appears only while playing with more than one second left, so the play
        // icon already shows near the end.
        if (MediaPlayerService.mediaPlayer.isPlaying()
                && (mediaMax - currentPosition) > 1000) {
            btn_play_audio.setImageResource(R.drawable.img_pause);
        } else {
            btn_play_audio.setImageResource(R.drawable.img_play);
        }

        setEnableButton();
    }

    private String makeTimeToShow(int time_seconds) {
        // Zero or negative input gives 00:00:00.
        if (time_seconds <= 0) {
            return "00:00:00";
        }

        // Splits seconds into hours, minutes and seconds. For example, 3725 gives 1, 2 and 5,
        // shown as "01:02:05"; 100 hours or more shows three hour digits.
        int hour = time_seconds / 3600;
        time_seconds = time_seconds % 3600;
        int minute = time_seconds / 60;
        time_seconds = time_seconds % 60;
        int second = time_seconds;

        String time = StringBuilderUtil.create(hour < 10 ? "0" : "").append(String.valueOf(hour)).append(":").toString();
        // Minutes and seconds below 10 get a leading "0" added to the text built so far through
        // LayoutUtils.combine.
        time = StringBuilderUtil.create(minute < 10 ? LayoutUtils.combine(time, "0") : time).append(String.valueOf(minute)).append(":").toString();
        time = StringBuilderUtil.create(second < 10 ? LayoutUtils.combine(time, "0") : time).append(String.valueOf(second)).toString();
        return time;
    }

    /**
     * 現在の再生速度の表示を更新する
     */
    public void updateCurrentSpeedLayout(Boolean animate) {
        // animate true draws the focused background with white text, and false draws the normal
        // background with black text. Child 0 is the value and child 1 is the label.
        layout_speed_current.setBackgroundResource(animate ? R.drawable.bg_setting_speed_focus : R.drawable.bg_setting_speed_normal);
        View childValue = layout_speed_current.getChildAt(0);
        View childLabel = layout_speed_current.getChildAt(1);

        ((TextView) childValue).setTextColor(animate ? Color.WHITE : Color.BLACK);
        ((TextView) childValue).setGravity(Gravity.RIGHT);
        ((TextView) childLabel).setTextColor(animate ? Color.WHITE : Color.BLACK);
        ((TextView) childLabel).setVisibility(View.VISIBLE);

        // 1.0 shows a centred word with no label; any value that matches none of the checks is
        // shown as "2.0".
        if (currentSpeed == 0.8f) {
            ((TextView) childValue).setText("0.8");
        } else if (currentSpeed == 1.0f) {
            ((TextView) childValue).setText("標準");
            ((TextView) childValue).setGravity(Gravity.CENTER);

            ((TextView) childLabel).setVisibility(View.GONE);
        } else if (currentSpeed == 1.2f) {
            ((TextView) childValue).setText("1.2");
        } else if (currentSpeed == 1.5f) {
            ((TextView) childValue).setText("1.5");
        } else {
            ((TextView) childValue).setText("2.0");
        }
    }

    public void updateListSpeedLayout(int id) {
        // Highlights the row whose tag equals id and resets every other row.
        for (int i = 0; i < layout_speed_list.size(); i++) {
            LinearLayout holder = layout_speed_list.get(i);
            int speedType = (int) holder.getTag();
            boolean isFocus = speedType == id ? true : false;
            updateSpeedLayout(holder, isFocus);
        }
    }

    public void updateSpeedLayout(LinearLayout linearLayout, boolean isFocus) {
        // Only TextView children change colour; other children keep theirs.
        linearLayout.setBackgroundResource(isFocus ? R.drawable.bg_speed_focus : R.drawable.bg_speed_defualt);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View child = linearLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(isFocus ? Color.WHITE : Color.BLACK);
            }
        }
    }

    public void startScreenFromURLScheme() {
        // Reads the pending link and clears it before any check, so each stored link is handled at
        // most once, even when it is later ignored.
        Uri uri = PlaybackState.artworkUri;
        PlaybackState.artworkUri = null;
        if (uri == null) {
            return;
        }
        String host = uri.getHost();
        if (host == null) {
            return;
        }
        String link = uri.toString();

        // Opens a group detail when online and when a groupid query parameter is present.
        if (host.equals("group")) {
            if(NetworkUtil.isOffline()){
                getActivityHelper().showMessage(getResources().getString(R.string.offline_error_mes));
                return;
            }
            String groupid = uri.getQueryParameter("groupid");
            if (groupid == null) {
                return;
            }

            Intent groupIntent = new Intent(this, ArticleRecommendDetailActivity.class);
            groupIntent.putExtra("jp.belralin.dxviewer.intent.extra.ARTICLE_ID", groupid);
            groupIntent.putExtra("ViewerMagazineID", "NULL_");
            startActivity(groupIntent);
        } else if (host.equals("grouplist")) {
            if(NetworkUtil.isOffline()){
                getActivityHelper().showMessage(getResources().getString(R.string.offline_error_mes));
                return;
            }
            String categoryid1 = uri.getQueryParameter("categoryid1");
            if (categoryid1 == null) {
                return;
            }

            // categoryid1 is required; a missing categoryid2 is sent as an empty string.
            String categoryid2 = uri.getQueryParameter("categoryid2");

            // intent category
            Intent intent = new Intent(getApplicationContext(), CategoriesFilterActivity.class);
            intent.putExtra("intent_type", 1);
            intent.putExtra("intent_category_1", categoryid1);
            intent.putExtra("intent_use_menu", false);
            intent.putExtra("intent_title", "");
            if (categoryid2 != null) {
                intent.putExtra("intent_category_2", categoryid2);
            } else {
                intent.putExtra("intent_category_2", "");
            }
            startActivity(intent);
        } else if (host.equals("top")) {
            String tab = uri.getQueryParameter("tab");
            if (tab == null) {
                return;
            }

            // Only tab=region is handled. A paid user on CategoryActivity gets the region tab
            // flag, an unpaid user gets the top tab focus, and TopActivity sets the flag and
            // restarts CategoryActivity.
            if (!tab.equals("region")) {
                return;
            }

            if (this instanceof CategoryActivity) {
                if (((CategoryActivity) this).isUserPaid()) {
                    CategoryActivity.needFocusRegionTab = true;
                } else {
                    setFocusTopTab();
                }
            } else if (this instanceof TopActivity) {
                CategoryActivity.needFocusRegionTab = true;
                ActivityHelper activityHelper = getActivityHelper();
                Intent intent = new Intent(this, CategoryActivity.class);
                intent.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityHelper.startActivityAndFinish(intent, false);
                overridePendingTransition(0, 0);
            }
        } else if (host.equals("viewer")) {
            String mediaid = uri.getQueryParameter("mediaid");
            String date = uri.getQueryParameter("date");
            if (mediaid == null || date == null) {
                return;
            }

            // The target is stored in static fields on TopActivity. Only CategoryActivity
            // navigates; from TopActivity the stored flags alone carry the request.
            TopActivity.needFocusContent = true;
            TopActivity.mediaId = mediaid;
            TopActivity.selectedDate = date;

            if (this instanceof CategoryActivity) {
                ActivityHelper activityHelper = getActivityHelper();
                Intent intent = new Intent(this, TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityHelper.startActivityAndFinish(intent, false);
                overridePendingTransition(0, 0);
            }
        } else if (host.equals("humanrevolution")) {
            // A maintenance flag of 1 ignores the link completely.
            int hrMaintenanceFlag = PrefUtil.getInt(0, "PREF_KEY_INFOXML_HR_MAINTE_FLG");
            if (hrMaintenanceFlag == 1) {
                return;
            }

            // Opening needs rank 104 or auto-play enabled; otherwise the top tab is focused
            // instead.
            if (!UserRank.isRank104() && !PlaybackState.isAutoPlayEnabled) {
                setFocusTopTab();
                return;
            } else {
                Intent intent = new Intent(this, HumanRevolutionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        } else if (host.equals("voice")) {
            String tab = uri.getQueryParameter("tab");
            if (tab == null) {
                return;
            }
            // Only the delivery and today tabs are accepted; the boolean passed on says which one.
            if (!tab.equals("delivery") && !tab.equals("today")) {
                return;
            }
            boolean isDeliveryTab = tab.equals("delivery");

            ActivityHelper activityHelper = getActivityHelper();
            // Unauthorised users get the top tab focus instead of the audio screen.
            if (ActivityHelper.isAuthorizedUser()) {
                Intent intent = new Intent(this, AudioDistributionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXTRA_DELIVERY_TAB", isDeliveryTab);
                activityHelper.startActivityAndFinish(intent, false);
                overridePendingTransition(0, 0);
            } else {
                setFocusTopTab();
            }
        } else if (host.equals("myclip")) {
            ActivityHelper activityHelper = getActivityHelper();
            // Only subscribed users reach the clip list; others get the top tab focus.
            if (ActivityHelper.isSubscribedUser()) {
                Intent intent = new Intent(this, MyClipActivity.class);
                intent.putExtra("HEADER_BACK_BUTTON_DISABLE", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityHelper.startActivityAndFinish(intent, false);
                overridePendingTransition(0, 0);
            } else {
                setFocusTopTab();
            }
        } else if (host.equals("movielist")) {
            // Opens the video list with no checks.
            Intent intentMovie = new Intent(this, VideoListActivity.class);
            startActivity(intentMovie);
        } else if (host.equals("matomebox")) {
            // The url query parameter is passed on as is, and it may be null.
            String webviewURL = uri.getQueryParameter("url");

            Intent intent = new Intent(this, WebviewGroupDetailActivity.class);
            intent.putExtra("link_web_view", webviewURL);
            startActivity(intent);
        }
    }

    /** The word over a button's picture (the next view in their frame) shows and hides with the picture. */
    static void showWordOf(View picture) {
        ((ViewGroup) picture.getParent()).getChildAt(1).setVisibility(picture.getVisibility());
    }
}
