/*
 * Drives the app's launch screen. onCreate does one-off service setup; each onResume then settles
 * dev or production mode, from a stored value or a live probe, and starts several asynchronous
 * steps side by side: server shimen info, server info (which chains limit-release, a storage check
 * and device registration), a minimum-display timer and the notification permission flow. Those
 * steps report through countDown on a shared CountDownLatch of 4, and a background AsyncTask
 * waiting on it calls updateCookie on the main thread once the latch opens. updateCookie refreshes
 * the token, falling back to auto-login on auth errors, and transitionNextScreen then routes to
 * the privacy screen or a main screen, resetting stored user state when no auto-login applies.
 * onPause tears down the timer, latch and waiting task so the sequence restarts on the next
 * resume, while maintenance and forced-update responses cancel the wait and end on a dialog
 * instead.
 */
package com.ralrorel.app.activity;

import app.auth.ViewUtil;

import com.ralrorel.app.dialog.AlertType;
import app.dialog.ButtonClickListener;

import app.db.ActivityHelper;
import app.db.AutoLoginTask;
import app.db.DisplayReadedDbHelper;
import app.db.LoginAutoListener;
import helper.ServerInfoStore;

import app.loader.ApiLoader;
import app.loader.ApiTaskLoader;
import app.loader.InfoLoader;
import app.loader.ResultLoader;
import app.loader.ResultLoaderCallbacks;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.PlaybackState;
import com.ralrorel.app.R;
import com.ralrorel.app.data.NewspaperData;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.LimitRelease;
import com.ralrorel.app.data.pojo.Logout;
import com.ralrorel.app.data.pojo.Server;
import com.ralrorel.app.data.pojo.ServerShimen;
import com.ralrorel.app.data.pojo.Token;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.util.ServerInfoUtils;

import com.ralrorel.app.AppConfig;

import device.DeviceUtil;


import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.compat.ColorUtil;

import app.ui.ContentLoader;
import app.ui.DownloadHistory;
import app.ui.FileUtil;
import core.StorageSettings;
import app.ui.WorkerPool;

import androidx.core.app.ActivityCompat;

import prefs.PrefsStore;

import api.ApiException;
import api.LoadError;

import app.config.ScreenConfig;

public class SplashActivity extends BaseActivity implements ButtonClickListener {
    protected String LOG_TAG = getClass().getSimpleName();
    /**
     * Delay in milliseconds (3000, so 3 s) before the splash timer supplies its single countDown
     * to the latch.
     */
    private final static int SPLASH_DISPLAY_LENGTH = 3000;
    /**
     * Handler and Runnable of the splash timer are kept in fields so onPause can remove the
     * pending callback, and startShowSplash reuses them while they are still set.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Set in onPause and cleared in onResume before the steps start; the latch waiter checks it in
     * onPostExecute, so a latch that opens while the activity is paused does not lead to
     * navigation.
     */
    private boolean isOnPauseCalled;
    private LoaderManager mLoaderManager;
    private String token = null;
    /**
     * Counts the startup steps; created with 4 in startWaitCountDown and nulled in onPause, which
     * turns later countDown calls into no-ops until onResume builds a new latch.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * Background task blocked on the latch; cancelling it (onPause, maintenance, forced update)
     * keeps its onPostExecute, and with it updateCookie, from running, as AsyncTask skips
     * onPostExecute for cancelled tasks.
     */
    private AsyncTask<Void, Void, Void> mCountdownAsync;
    /**
     * Each API call uses its own loader id; restartLoader with an id replaces any earlier loader
     * under that same id.
     */
    private static final int LOADER_ID_SERVER_INFO = 1;
    private static final int LOADER_ID_DEVICE_INFO = 2;
    private static final int LOADER_ID_SERVER_SHIMEN_INFO = 3;
    private static final int LOADER_ID_LOGOUT = 4;
    private static final int LOADER_ID_API_LimitRelease = 5;
    private static final int LOADER_ID_GET_TOKEN = 11;
    /**
     * Request code handed to the Play services error dialog in isGooglePlayServiceEnable.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * True only when the setup block in onCreate finished without an exception; onResume starts
     * the startup steps, and onPause tears them down, only when it is set.
     */
    private boolean isServicesInit;
    /**
     * Holds the mode-probing AsyncTask started in onResume outside offline mode.
     */
    private AsyncTask task;

    /**
     * Intent action of the filter used when registering the receiver in onResume.
     */
    public static final String BROADCAST_ACTION = "com.ralrorel.app.broadcast";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Fetched here and re-fetched in several methods when null, since every API call goes
        // through restartLoader on it.
        mLoaderManager = getLoaderManager();

        // Static text defaults on ViewUtil are taken from the app name and the app's data
        // directory.
        ViewUtil.nullText = getString(R.string.app_name);
        ViewUtil.defaultText = FileUtil.getDataDirectory(getApplicationContext());

        // Setup runs as one block: any exception skips the remaining steps, leaves isServicesInit
        // false and shows a MESSAGE alert; onResume then starts nothing, so the screen stays on
        // that alert.
        try {
            Context appContext = getApplicationContext();
            WorkerPool.instance.start();
            PrefsStore.setCourseId(ScreenConfig.instance.selectedCourseId);
            String iconBadgeIdPattern = appContext.getString(R.string.app_name);
            // The app name string serves both as StorageSettings.PREFS_NAME and as the name of the
            // SharedPreferences file, opened with mode 0 (private), that PrefsStore uses.
            StorageSettings.PREFS_NAME = iconBadgeIdPattern;
            PrefsStore.prefs = appContext.getSharedPreferences(iconBadgeIdPattern, 0);
            ContentLoader.DEFAULT.init(appContext);
            DownloadHistory.load();
            isServicesInit = true;
        } catch (Exception e) {
            e.printStackTrace();
            isServicesInit = false;
            getActivityHelper().showSingleButtonAlert(AlertType.MESSAGE, getString(R.string.msg_device_init_error));
        }

        String v = PrefUtil.getString("CURRENT_VERSION_CODE", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration at the top of onResume; Android throws when unregistering a
        // receiver that is not registered, so the two calls must stay matched on every resume and
        // pause.
        unregisterReceiver(receiver);
        isOnPauseCalled = true;
        // Cleanup only when services were initialised, matching onResume, which creates these
        // objects only in that case.
        if (isServicesInit) {
            if (mHandler != null && mRunnable != null) {
                mHandler.removeCallbacks(mRunnable);
            }
            mRunnable = null;
            mHandler = null;
            // With the latch gone, callbacks arriving while paused count down nothing; the next
            // onResume creates a fresh latch of 4 and re-runs every step.
            mCountDownLatch = null;
            if (mCountdownAsync != null) {
                // cancel(true) interrupts the thread blocked in await, whose catch block then
                // cancels the task as well.
                mCountdownAsync.cancel(true);
            }
            mCountdownAsync = null;
        }
    }



    @Override
    public void onButtonClick(AlertType type, boolean isPositive) {
        if (type == AlertType.ALERT_OVER_CACHE_CAPACITY && isPositive) {
            countDown();
        }
        if (type == AlertType.ERROR) {
            recreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the mode check so that onPause always finds a matching registration,
        // even when the mode dialog below returns early.
        DeviceUtil.registerReceiver(this, receiver, new IntentFilter(BROADCAST_ACTION));

        // In offline mode the mode comes from the value an earlier probe stored; with no stored
        // value the dialog's OK finishes the activity and no step is started, while "1" switches
        // AppConfig to the dev configuration before any call.
        if (AppConfig.isOffline()) {
            String appMode = PrefUtil.getString("app_mode_file_exist", null);

            // 1 ... ステージングモード
            // 0 ... 本番モード
            if (appMode == null) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                alertDialog.setTitle("");
                alertDialog.setMessage(getString(R.string.error_app_mode));
                alertDialog.show();
                return;
            } else if (appMode.equals("1")) {
                AppConfig.switchToDevConfig();
            }

            // Token read synchronously; a null or empty value makes device registration skip, and
            // in offline mode a null token also stops transitionNextScreen with an error alert.
            token = FirebaseInstanceId.getInstance().getToken();

            // Cleared before the steps start so that the latch waiter is allowed to navigate.
            isOnPauseCalled = false;
            if (isServicesInit) {
                // The latch and its waiter are created first so that countDown calls from the
                // following steps, including synchronous ones inside checkPermission, land on the
                // new latch instead of being dropped.
                startWaitCountDown();
                startShowSplash();
                prepareCallApiServerShimenInfo();
                prepareCallApiServerInfo();
                checkPermission();
            }

        } else {
            // Outside offline mode a HEAD request to AppConfig.devModeUrl runs off the main
            // thread; HTTP 200 means dev mode, and any exception leaves responseCode at 0, which
            // stores "0". The stored value is what offline launches read later.
            task = new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... voids) {
                    int responseCode = 0;
                    HttpURLConnection connection = null;
                    try {
                        // The current time appended as a query parameter makes each request URL
                        // different.
                        connection = (HttpURLConnection) new URL(AppConfig.devModeUrl + "?t=" + System.currentTimeMillis()).openConnection();
                        connection.setRequestMethod("HEAD");
                        connection.connect();
                        responseCode = connection.getResponseCode();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }

                    boolean isDev = (responseCode == 200);
                    PrefUtil.putString("app_mode_file_exist", isDev ? "1" : "0");

                    if (isDev) {
                        AppConfig.switchToDevConfig();
                    }

                    return null;
                }

                @Override
                public void onPostExecute(final Void aVoid) {
                    // Runs on the main thread after the probe and starts the same sequence as the
                    // offline branch.
                    token = FirebaseInstanceId.getInstance().getToken();

                    isOnPauseCalled = false;
                    if (isServicesInit) {
                        startWaitCountDown();
                        startShowSplash();
                        prepareCallApiServerShimenInfo();
                        prepareCallApiServerInfo();
                        checkPermission();
                    }
                }
            }.execute();

        }

    }

    /**
     * Receives nothing useful; onResume and onPause only register and unregister it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Each path supplies one countDown to the latch, in the dialog paths only once the user
     * answers or cancels; none of them waits for the system permission result, because countDown
     * runs before the request is launched.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Permission already granted, so the step is done.
            if (ColorUtil.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                countDown();
            } else if ((ViewUtil.isAndroid13OrLater()) || (!TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.POST_NOTIFICATIONS)))
            {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the system asks for a rationale, the explanatory dialog is shown unless
                    // the user previously chose the negative button, which is persisted as
                    // PermissionPushReject.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                        if (!PrefUtil.getBoolean("PermissionPushReject")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            String title = getString(R.string.alert_message_notification);

                            builder.setMessage(title);
                            builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The positive button opens the app's system details page,
                                    // built from a package URI, and counts down without waiting
                                    // for the user to return.
                                    final Uri applicationUri = Uri.fromParts("package", getPackageName(), null);
                                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, applicationUri);
                                    SplashActivity.this.startActivity(settingsIntent);
                                    countDown();
                                }
                            });

                            builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Remembers the refusal so later launches skip this dialog and
                                    // count down at once.
                                    PrefUtil.putBoolean("PermissionPushReject", true);
                                    countDown();
                                }
                            });

                            // Dismissing the dialog by back or outside touch also counts down, so
                            // startup still proceeds.
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    countDown();
                                }
                            });
                            builder.show();
                        } else {
                            countDown();
                        }
                    } else {
                        // No rationale needed: the step counts down first and then launches the
                        // system request, whose result goes to a callback that does nothing, so
                        // startup never depends on it.
                        countDown();
                        requestPermissionsLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                } else {
                    countDown();
                }
            } else {
                countDown();
                requestPermissionsLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            // Before Android 13 there is no runtime notification permission, so the step completes
            // immediately.
            countDown();
        }
    }


    private static void notificationPermissionCallback(Boolean isGranted) {
    }
    /**
     * Registered in a field initializer, i.e. at construction, since registerForActivityResult has
     * to be called before the activity reaches STARTED.
     */
    private ActivityResultLauncher requestPermissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            result -> notificationPermissionCallback(result));

    /**
     * Reuses the latch and waiter while onPause has not cleared them, otherwise creates both. The
     * four arrivals of the normal flow are the splash timer, checkPermission, and two from the
     * server-info branch (its own countDown and the device-info step); null shimen data, a shimen
     * error or a confirmed over-capacity alert can add more, and counts past zero have no effect.
     */
    private void startWaitCountDown() {
        if (mCountDownLatch == null) {
            mCountDownLatch = new CountDownLatch(4);
        }
        mCountDownLatch.getCount();
        if (mCountdownAsync == null) {
            mCountdownAsync = new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    try {
                        // Blocks only the background thread; onPostExecute then runs on the main
                        // thread once the count reaches zero.
                        mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        cancel(true);
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    if (!isOnPauseCalled) {
                        updateCookie();
                    }
                }
            };
            mCountdownAsync.execute();
        }
    }

    /**
     * The null check makes calls after onPause, or before onResume creates the latch, harmless
     * no-ops.
     */
    private void countDown() {
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }
    }

    /**
     * Posts the runnable SPLASH_DISPLAY_LENGTH ms after each resume; the Handler is created on the
     * main thread, so the runnable and its countDown also run there.
     */
    private void startShowSplash() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                public void run() {
                    countDown();
                }
            };
        }
        mHandler.postDelayed(mRunnable, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Supplies one countDown on each path: directly when Play services is unavailable, in offline
     * mode or with an empty token, otherwise through the device loader's completion or error
     * callback.
     */
    private void prepareCallApiDeviceInfo() {
        Context context = getApplicationContext();
        // May also show Google's resolution dialog when the problem is user-resolvable.
        boolean playServiceEnabled = isGooglePlayServiceEnable(this);
        if (!playServiceEnabled) {
            countDown();
            return;
        }

        if (AppConfig.isOffline()) {
            countDown();
            return;
        }

        // Uses the token that onResume read, not a new lookup.
        String token = this.token;
        if (TextUtils.isEmpty(token)) {
            countDown();
        } else {
            doCallApiDeviceInfo(token);
        }
    }

    /**
     * In online mode the server-info callbacks supply both of this branch's countDowns; otherwise
     * both happen here, one directly and one through prepareCallApiDeviceInfo.
     */
    private void prepareCallApiServerInfo() {
        if (AppConfig.isOnline()) {
            if (mLoaderManager == null) {
                mLoaderManager = getLoaderManager();
            }
            doCallApiServerInfo();
        } else {
            countDown();
            prepareCallApiDeviceInfo();
        }
    }

    private void doCallApiServerInfo() {
        // Callbacks do nothing while the activity is finishing; otherwise both outcomes continue
        // to device registration and count down.
        mLoaderManager.restartLoader(LOADER_ID_SERVER_INFO, null, new ResultLoaderCallbacks<Server>() {

            @Override
            public void onComplete(Server data) {
                if (!isFinishing()) {
                    Server.Body.ResponseInfo.ServerInfo serverInfo = data.getServerInfo();

                    if (serverInfo != null) {
                        // The server's current time is stored as api_datetime and doubles as the
                        // cutoff for pruning read records.
                        String apiDateTime = serverInfo.getApiDateTime();
                        PrefUtil.putString("api_datetime", apiDateTime);

                        //Save new data
                        ServerInfoStore ss = new ServerInfoStore(getApplicationContext());
                        ss.save(data);

                        //remove old data
                        DisplayReadedDbHelper dbHelper = new DisplayReadedDbHelper(getApplicationContext());
                        long lastTime = 0L;
                        try {
                            // The pattern expects a numeric zone offset for Z; a ParseException
                            // leaves lastTime at 0, which becomes the cutoff.
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                            lastTime = format.parse(apiDateTime).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Deletes DisplayReaded rows whose date_time is below the server time in
                        // epoch milliseconds, then closes the database.
                        SQLiteDatabase readableDatabase = dbHelper.getWritableDatabase();
                        readableDatabase.delete("DisplayReaded", "date_time < ?",
                                new String[]{String.valueOf(lastTime)});
                        readableDatabase.close();
                    }
                    // Limit-release adds no countDown; the storage check may show an alert; device
                    // info adds one countDown and the line after adds the second.
                    doCallApiLimitRelease();
                    checkDownloadDataSize();
                    prepareCallApiDeviceInfo();
                    countDown();
                }
            }

            @Override
            public void onError(Exception exception) {
                // The error path still supplies the branch's two counts so startup is not blocked
                // by a server-info failure.
                if (!isFinishing()) {
                    countDown();
                    prepareCallApiDeviceInfo();
                }
            }

            @Override
            public ResultLoader<Server> onCreate(int id, Bundle args) {
                return new InfoLoader(getApplicationContext());
            }

            @Override
            public void onReset(ResultLoader<Server> loader) {
            }

        });

    }

    /**
     * 再配信情報取得API
     */
    private void doCallApiLimitRelease() {
        // Runs outside the latch: neither outcome counts down. On error the stored limit-release
        // dates are cleared rather than kept stale.
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(LOADER_ID_API_LimitRelease, null, new ResultLoaderCallbacks<LimitRelease>() {

            @Override
            public void onComplete(LimitRelease data) {
                onReceivedLimitRelease(data);
            }

            @Override
            public void onError(Exception exception) {
                PrefUtil.clearLimitReleaseDates();
            }

            @Override
            public ResultLoader<LimitRelease> onCreate(int id, Bundle args) {
                return new ApiLoader(getApplicationContext(), 8);
            }

            @Override
            public void onReset(ResultLoader<LimitRelease> loader) {
            }

        });

    }

    /**
     * Null data leaves the stored dates untouched. A non-empty list replaces them and sets
     * PlaybackState.isSelectionMode; an empty list clears them. Example: two entries with dates A
     * and B save the list [A, B], duplicates kept as they come.
     */
    private void onReceivedLimitRelease(LimitRelease data) {
        if (data == null) {
            return;
        }
        final ArrayList<LimitRelease.Body.ResponseInfo.Limitrelease> list = data.getLimitReleaseList();

        ArrayList<String> newPublishDate = new ArrayList<>();
        for (LimitRelease.Body.ResponseInfo.Limitrelease limitRelease : list) {
            String date = limitRelease.getPublishDate();
            newPublishDate.add(date);
        }

        if (newPublishDate.size() > 0) {
            PrefUtil.saveLimitReleaseDates(newPublishDate);
            PlaybackState.isSelectionMode = true;
        } else {
            PrefUtil.clearLimitReleaseDates();
        }
    }

    /**
     * Registers the token as pushid with platformtype "a"; both completion and error count down
     * once, so a failed registration does not hold up startup.
     */
    private void doCallApiDeviceInfo(String token) {
        if (TextUtils.isEmpty(token)) {
            countDown();
            return;
        }
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }

        // The values travel through restartLoader as a Bundle and are copied into a map in
        // onCreate for ApiTaskLoader.
        Bundle args = new Bundle();
        args.putString("pushid", token);
        args.putString("platformtype", "a");
        mLoaderManager.restartLoader(LOADER_ID_DEVICE_INFO, args, new ResultLoaderCallbacks<com.ralrorel.app.data.pojo.Device>() {

            @Override
            public ResultLoader<com.ralrorel.app.data.pojo.Device> onCreate(int id, Bundle params) {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("pushid", params.getString("pushid"));
                paramsMap.put("platformtype", params.getString("platformtype"));
                return new ApiTaskLoader(
                        getApplicationContext(), paramsMap, 5);
            }

            @Override
            public void onComplete(com.ralrorel.app.data.pojo.Device data) {
                countDown();
            }

            @Override
            public void onError(Exception exception) {
                countDown();
            }

            @Override
            public void onReset(ResultLoader<com.ralrorel.app.data.pojo.Device> result) {
            }
        });
    }

    /**
     * Runs only online and is not one of the latch's expected arrivals; nothing counts down when
     * it is skipped.
     */
    private void prepareCallApiServerShimenInfo() {
        if (AppConfig.isOnline()) {
            if (mLoaderManager == null) {
                mLoaderManager = getLoaderManager();
            }
            doCallApiServerShimenInfo();
        }
    }

    private void doCallApiServerShimenInfo() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(LOADER_ID_SERVER_SHIMEN_INFO, null,
                new ResultLoaderCallbacks<ServerShimen>() {

                    @Override
                    public void onComplete(ServerShimen data) {
                        // Non-null data is processed without a countDown; null data counts down in
                        // the else branch below.
                        if (!isFinishing()) {
                            if (data != null) {
                                // Stores the maximum storage capacity, read as whole GiB by
                                // checkDownloadDataSize, under api_storage; PrefUtil.putInt takes
                                // the value first and the key second, and a non-numeric string
                                // makes parseInt throw NumberFormatException.
                                PrefUtil.putInt(Integer.parseInt(data.getResponseInfo().getMaxStorageCapacity()), "api_storage");

                                //メンテナンス情報取得
                                if (data.getResponseInfo().getMaintenance() != null) {
                                    int maintenanceMsgFlg = Integer.parseInt(data.getResponseInfo().getMaintenance().getStatus());

                                    // メンテナンス
                                    if (maintenanceMsgFlg == 1) {
                                        if (mCountdownAsync != null) {
                                            mCountdownAsync.cancel(true);
                                            String msg = data.getResponseInfo().getMaintenance().getMessage();

                                            //alertを表示
                                            AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this).create();
                                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            //アプリ終了
                                                            finish();
                                                        }
                                                    });

                                            alertDialog.setTitle("");
                                            alertDialog.setMessage(msg);
                                            alertDialog.show();
                                        }
                                    }
                                }

                                //２重苦メンテナンス情報取得
                                if (data.getResponseInfo().getMaintenance_hr() != null) {
                                    // The second maintenance status and message are only stored in
                                    // preferences; nothing here reacts to them.
                                    int maintenanceMsgFlg = Integer.parseInt(data.getResponseInfo().getMaintenance_hr().getStatus());
                                    PrefUtil.putInt(maintenanceMsgFlg, "PREF_KEY_INFOXML_HR_MAINTE_FLG");
                                    String msg = data.getResponseInfo().getMaintenance_hr().getMessage();
                                    PrefUtil.putString("PREF_KEY_INFOXML_HR_MAINTE_MSG", msg);
                                }

                                //アプリ強制更新情報取得
                                if (data.getResponseInfo().getAppVersionMin() != null) {
                                    String androidVersion = data.getResponseInfo().getAppVersionMin().getAndroid();

                                    // Same pattern as maintenance: the waiter is cancelled and the
                                    // OK button opens the store listing through a market URI
                                    // before finishing.
                                    boolean checkForceUpdate = checkForceUpdate(androidVersion);
                                    if (checkForceUpdate) {
                                        if (mCountdownAsync != null) {
                                            mCountdownAsync.cancel(true);
                                            String versionMsg = data.getResponseInfo().getAppVersionMin().getMessage();
                                            //alertを表示
                                            AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this).create();
                                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            //アプリストアへ移動
                                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                            browserIntent.setData(Uri.parse("market://details?id=com.ralrorel.app"));
                                                            startActivity(browserIntent);
                                                            finish();
                                                        }
                                                    });

                                            alertDialog.setTitle("");
                                            alertDialog.setMessage(versionMsg);
                                            alertDialog.show();
                                        }
                                    }
                                }

                                // インポータンスが変わっている新聞を取得する
                                ArrayList<NewspaperData> dataList = ServerInfoUtils.listDownloadedNewspapers(getApplicationContext());
                                // Both maps are built from the same dataList, once before and once
                                // after saveServerInfo stores the new data.
                                ServerInfoUtils.loadServerInfo();

                                Map<String, String> regionalMenBeforeUpdate = ServerInfoUtils.mapRegionalMen(dataList);
                                ServerInfoUtils.saveServerInfo(data);
                                Map<String, String> regionalMenAfterUpdate = ServerInfoUtils.mapRegionalMen(dataList);

                                ArrayList<String> needDeleteNewspapers = new ArrayList<String>();
                                // 比較を行う
                                for (String date : regionalMenBeforeUpdate.keySet()) {
                                    if (!regionalMenBeforeUpdate.get(date).equals(regionalMenAfterUpdate.get(date))) {
                                        for (NewspaperData newspaper : dataList) {
                                            String mediaId = newspaper.getMediaId();
                                            String publishDate = newspaper.getPublishDate();
                                            if (mediaId.equals("S01") && publishDate.equals(date)) {
                                                String fileName = AppConfig.getDataPath(getApplicationContext()) + File.separator + mediaId + publishDate;
                                                needDeleteNewspapers.add(fileName);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Deletion runs only when at least one path was queued.
                                if (needDeleteNewspapers.size() != 0) {
                                    AppConfig.deleteFiles(needDeleteNewspapers);
                                }
                            }
                        } else {
                            countDown();
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        // When stored server info can be loaded, the error is dropped silently: no
                        // countDown and no alert, and startup relies on the other steps.
                        boolean ret = ServerInfoUtils.loadServerInfo();
                        if (ret == true) {
                            return;
                        }
                        if (!isFinishing()) {
                            countDown();
                        }

                        String errMessage;
                        // LoadError carries its own display message; other exceptions fall back to
                        // getMessage, which may be null.
                        if (exception instanceof LoadError) {
                            errMessage = (((LoadError) exception).getErrorMessage());
                        } else {
                            errMessage = exception.getMessage();
                        }

                        ActivityHelper ah = getActivityHelper();
                        // The ERROR alert is shown only while ActivityHelper reports its alert as
                        // not dismissed; either button then recreates the activity through
                        // onButtonClick.
                        if (!ah.isAlertDismissed()) {
                            ah.showSingleButtonAlert(AlertType.ERROR, errMessage);
                        }
                    }

                    @Override
                    public void onReset(ResultLoader<ServerShimen> loader) {
                    }

                    @Override
                    public ResultLoader<ServerShimen> onCreate(int id, Bundle args) {
                        return new ApiLoader(getApplicationContext(), 10);
                    }

                });
    }

    /**
     * True only when the installed version is strictly below minVersion, comparing major, then
     * minor, then patch as integers. Example: min "2.3.0", app "2.2.9" gives true at the minor
     * step; app "2.10.0" against min "2.9.0" gives false, since 10 > 9 numerically. Either string
     * without exactly three dot-separated parts gives false, and a non-numeric part throws
     * NumberFormatException.
     */
    private boolean checkForceUpdate(String minVersion) {
        boolean checkForceUpdate = false;

        String[] minVersionAndroidArray = minVersion.split("\\.");

        if (minVersionAndroidArray.length != 3) {
            return checkForceUpdate;
        }

        String appVersionName = getVersionName(getApplicationContext());
        String[] appVersionAndroidArray = appVersionName.split("\\.");

        if (appVersionAndroidArray.length != 3) {
            return checkForceUpdate;
        }

        //min version
        int minmajor = Integer.parseInt(minVersionAndroidArray[0]);
        int minminor = Integer.parseInt(minVersionAndroidArray[1]);
        int minpatch = Integer.parseInt(minVersionAndroidArray[2]);

        //app version
        int appMajor = Integer.parseInt(appVersionAndroidArray[0]);
        int appMinor = Integer.parseInt(appVersionAndroidArray[1]);
        int appPatch = Integer.parseInt(appVersionAndroidArray[2]);

        //compare version
        if (appMajor < minmajor) {
            checkForceUpdate = true;
        } else if (appMajor > minmajor) {
            checkForceUpdate = false;
        } else {
            //major equal
            if (appMinor < minminor) {
                checkForceUpdate = true;
            } else if (appMinor > minminor) {
                checkForceUpdate = false;
            } else {
                //minor equal
                if (appPatch < minpatch) {
                    checkForceUpdate = true;
                }
            }
        }
        return checkForceUpdate;
    }

    /**
     * True only when appVersionName is strictly greater than castVersion, compared part by part as
     * integers; equal versions give false. Example: "1.2.4" against "1.2.3" gives true, "1.3.0"
     * against "1.10.0" gives false because 3 < 10. Inputs not in three dot-separated parts give
     * false.
     */
    private boolean compareAppVersion(String appVersionName, String castVersion) {
        boolean compareAppVersion = false;

        String[] appVersionAndroidArray = appVersionName.split("\\.");

        if (appVersionAndroidArray.length != 3) {
            return compareAppVersion;
        }

        String[] castVersionAndroidArray = castVersion.split("\\.");

        if (castVersionAndroidArray.length != 3) {
            return compareAppVersion;
        }

        //app version
        int appMajor = Integer.parseInt(appVersionAndroidArray[0]);
        int appMinor = Integer.parseInt(appVersionAndroidArray[1]);
        int appPatch = Integer.parseInt(appVersionAndroidArray[2]);

        //cast version
        int castMajor = Integer.parseInt(castVersionAndroidArray[0]);
        int castMinor = Integer.parseInt(castVersionAndroidArray[1]);
        int castPatch = Integer.parseInt(castVersionAndroidArray[2]);

        //compare version
        if (appMajor > castMajor) {
            compareAppVersion = true;
        } else if (appMajor < castMajor) {
            compareAppVersion = false;
        } else {
            //major equal
            if (appMinor > castMinor) {
                compareAppVersion = true;
            } else if (appMinor < castMinor) {
                compareAppVersion = false;
            } else {
                //minor equal
                if (appPatch > castPatch) {
                    compareAppVersion = true;
                }
            }
        }

        return compareAppVersion;
    }

    /**
     * get version name
     */
    private static String getVersionName(Context context) {
        // Stays "" when the package lookup fails; split then yields a single part, which callers
        // treat as malformed.
        String strVersionName = "";
        try {
            strVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return strVersionName;
    }

    /**
     * Shows the over-capacity alert when the viewer directory outgrows the stored limit; it reads
     * whatever api_storage holds at call time, a key written by the shimen-info callback.
     */
    private void checkDownloadDataSize() {
        Context mContext = getApplicationContext();
        File mViewerFileDir = AppConfig.getViewerDir(mContext);
        long mDownloadDataUseSize = 0L;
        if (mViewerFileDir != null) {
            mDownloadDataUseSize = AppConfig.getDirectorySize(mViewerFileDir);
        }
        // GiB to bytes via 1024^3. Example: api_storage 2 gives 2147483648 bytes, and a directory
        // of 3 GiB would trigger the alert.
        long mDownloadDataMaxSize = ((long) PrefUtil.getInt(0, "api_storage")) * 1073741824L;
        // A stored 0, also the default, turns the check off.
        if (mDownloadDataMaxSize != 0 && mDownloadDataUseSize > mDownloadDataMaxSize) { //明示的にマックスサイズが設定されている時
            // The message shows api_storage read with a -1 default, so an alert with no stored
            // value would print -1.
            getActivityHelper().showSingleButtonAlert(AlertType.ALERT_OVER_CACHE_CAPACITY, String.format(getString(R.string.alert_message_over_cache_capacity), PrefUtil.getInt(-1, "api_storage")));
        }
    }

    /**
     * Runs once the latch opens. Online it fetches a token and then navigates, going through
     * auto-login on auth errors; offline it navigates directly.
     */
    private void updateCookie() {
        if (AppConfig.isOnline()) {
            mLoaderManager.restartLoader(LOADER_ID_GET_TOKEN, null, new ResultLoaderCallbacks<Token>() {
                @Override
                public void onComplete(Token body) {
                    if (body != null) {
                        // The token is saved under TOKEN_URL before moving on.
                        PrefUtil.putString("TOKEN_URL", body.getBody().getResponseInfo().getToken());
                    }
                    transitionNextScreen();
                }

                @Override
                public void onError(Exception e) {
                    // Only an ApiException flagged as an auth error leads to auto-login; every
                    // other failure, including non-API exceptions, still navigates.
                    final ApiException error = e instanceof ApiException ? (ApiException) e : null;
                    if (error != null) {
                        if (error.isAuthError()) {
                            doAutoLogin();
                        } else {
                            transitionNextScreen();
                        }
                    } else {
                        transitionNextScreen();
                    }
                }

                @Override
                public ResultLoader<Token> onCreate(int id, Bundle args) {
                    return new ApiLoader(getApplicationContext(), 13);
                }

                @Override
                public void onReset(ResultLoader<Token> loader) {

                }
            });
        } else {
            transitionNextScreen();
        }
    }

    /**
     * Both the success and the failure of auto-login continue to transitionNextScreen; the outcome
     * only matters through what it stores.
     */
    private void doAutoLogin() {
        AutoLoginTask task = new AutoLoginTask();

        task.start(getApplicationContext(), mLoaderManager, new LoginAutoListener() {

            @Override
            public void onLoginAutoSuccess() {
                transitionNextScreen();
            }

            @Override
            public void onLoginAutoFailed(Exception e) {
                transitionNextScreen();
            }
        });
    }

    private void transitionNextScreen() {
        // Does nothing once the activity is finishing, for example after a maintenance or update
        // dialog was confirmed.
        if (isFinishing()) {
            return;
        }

        String privacy = PrefUtil.getString("PRIVACY", null);

        // Unless PRIVACY holds exactly this value, the privacy screen opens and the method returns
        // before CURRENT_VERSION_CODE is written.
        if (privacy != null && privacy.equals("20171027")) {
        } else {
            getActivityHelper().startActivityOf(PrivacyActivity.class, true, true);
            return;
        }

        // The auto-login route needs the flag, a version code recorded by an earlier launch and a
        // stored auth object; when any is missing the reset route below runs.
        boolean needAutoLogin = PrefUtil.getBoolean("NEXT_START_DO_AUTO_LOGIN");

        if (needAutoLogin) {
            String currentVersion = PrefUtil.getString("CURRENT_VERSION_CODE", null);

            if (currentVersion == null || PrefUtil.getAuthObject() == null) {
                needAutoLogin = false;
            } else {
                // A non-empty cookie stored under the AppConfig.host key marks
                // session_cookie_exist.
                String cookie = PrefUtil.getString(AppConfig.host, null);
                if (!TextUtils.isEmpty(cookie)) {
                    PrefUtil.putBoolean("session_cookie_exist", true);
                }

                // CURRENT_TOP opens CategoryActivity and CURRENT_VIEW_SHIMEN opens TopActivity; an
                // empty or unknown value is rewritten to CURRENT_TOP.
                String currentStartApp = PrefUtil.getString("CURRENT_START_APP", "");
                if (!TextUtils.isEmpty(currentStartApp)) {
                    if (currentStartApp.equals("CURRENT_TOP")) {
                        showMainScreen(true);
                    } else if (currentStartApp.equals("CURRENT_VIEW_SHIMEN")) {
                        showMainScreen(false);
                    } else {
                        PrefUtil.putString("CURRENT_START_APP", "CURRENT_TOP");
                        showMainScreen(true);
                    }
                } else {
                    PrefUtil.putString("CURRENT_START_APP", "CURRENT_TOP");
                    showMainScreen(true);
                }
            }
        }

        if (!needAutoLogin) {

            if (AppConfig.isOffline()) {
                // デバイストークン取得失敗の場合
                if (token == null) {
                    getActivityHelper().showSingleButtonAlert(AlertType.ERROR, getString(R.string.msg_failure_token));
                    return;
                }
            }

            PrefUtil.putString("CURRENT_START_APP", "CURRENT_TOP");
            PrefUtil.putBoolean("NEXT_START_DO_AUTO_LOGIN", false);

            // Logout runs only when a cookie is stored; the loader is asynchronous, so its
            // callback clears the cookie after this method has moved on.
            if (!TextUtils.isEmpty(PrefUtil.getString(AppConfig.host, null))) {
                doCallApiLogout();
            }

            // Read before PrefUtil.clear; a null value means no earlier launch recorded a version,
            // and the ServerInfoStore is purged.
            String currentVersion = PrefUtil.getString("CURRENT_VERSION_CODE", null);
            if (currentVersion == null) {
                ServerInfoStore ss = new ServerInfoStore(getApplicationContext());
                ss.purge(null, Long.MAX_VALUE, 0);
            }

            // Preferences and content history are wiped, then a fresh UserObject is saved as the
            // current user.
            PrefUtil.clear();
            ContentLoader.clearHistory();

            UserObject user = new UserObject();
            PrefUtil.saveUser(user);

            showMainScreen(true);
        }

        // Written last, after any PrefUtil.clear, so it survives to the next launch, where it
        // gates auto-login and the purge.
        PrefUtil.putString("CURRENT_VERSION_CODE", ((GlobalApp) getApplicationContext()).getVersionName());
    }

    /**
     * true opens CategoryActivity and false opens TopActivity. When the launch intent carries a
     * data URI, it is stored in PlaybackState.artworkUri and the static flags of both activities
     * are reset before this activity hands over and finishes.
     */
    private void showMainScreen(boolean didProcessUrlScheme) {
        Intent intent;
        if (didProcessUrlScheme) {
            intent = new Intent(getApplicationContext(), CategoryActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), TopActivity.class);
        }

        Uri u = getIntent().getData();
        if (u != null) {
            PlaybackState.artworkUri = u;
            CategoryActivity.didProcessUrlScheme = false;
            CategoryActivity.needFocusRegionTab = false;
            TopActivity.didProcessUrlScheme = false;
            TopActivity.needFocusContent = false;
            TopActivity.mediaId = null;
            TopActivity.selectedDate = null;
        }
        getActivityHelper().startActivityAndFinish(intent, true);

    }

    /**
     * Both outcomes run resetStatusBefore; the logout tracking fires in onCreate, i.e. when
     * restartLoader creates the loader.
     */
    private void doCallApiLogout() {
        if (mLoaderManager == null) {
            mLoaderManager = getLoaderManager();
        }
        mLoaderManager.restartLoader(LOADER_ID_LOGOUT, null, new ResultLoaderCallbacks<Logout>() {
            @Override
            public void onComplete(Logout data) {
                resetStatusBefore();
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                resetStatusBefore();
            }

            @Override
            public ResultLoader<Logout> onCreate(int id, Bundle args) {
                AnalyticsTracker.trackLogout();
                return new ApiTaskLoader(getApplicationContext());
            }

            @Override
            public void onReset(ResultLoader<Logout> loader) {

            }
        });
    }

    private void resetStatusBefore() {
        // Clears the cookie stored under the host key, resets the analytics user, and replaces the
        // playback maps with new ones, so references held elsewhere to the old maps keep their
        // contents.
        PrefUtil.putString(AppConfig.host, "");
        AnalyticsTracker.identifyReproLoginUser();
        AnalyticsTracker.setReproUserProfile("rank");
        PlaybackState.pageIndex = 0;
        PlaybackState.contentCache = new HashMap<>();
        ScreenConfig.settingsMap = new HashMap<>();
        PlaybackState.isFirstPage = true;
    }

    /**
     * Returns false for any result other than SUCCESS, first showing Google's error dialog when
     * the user can resolve it; any exception from the check is rethrown as a RuntimeException.
     */
    public boolean isGooglePlayServiceEnable(Activity activity) {
        try {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                    GoogleApiAvailability.getInstance().showErrorDialogFragment(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                }
                return false;
            }
        } catch (Exception ex) {
            throw new RuntimeException("Could not get package name: " + ex);
        }
        return true;
    }


}
