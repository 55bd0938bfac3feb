/*
 * Runs app background downloads as a WorkManager worker, with the actual steps driven by numbered
 * messages to a single DownloadHandler on a dedicated HandlerThread. The worker instance, the
 * static helpers and the handler share process-wide static state: the download queue, the thread,
 * the handler, the application context and the notification switch. Download bookkeeping lives in
 * the "BACKGROUND_DOWNLOAD" SharedPreferences file. doWork either restarts the thread for a
 * date-only run or enqueues one media item. The static helpers then post further messages, advance
 * the queue, and finally tear the thread down and cancel queued work.
 */
package com.ralrorel.app.service;

import api.ApiClient;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralrorel.app.AppConstants;
import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.R;
import com.ralrorel.app.activity.TopActivity;
import com.ralrorel.app.data.pojo.Baitai;
import com.ralrorel.app.util.PrefUtil;

import com.ralrorel.app.AppConfig;

import app.sync.DownloadBinder;
import app.sync.DownloadHandler;
import app.sync.MediaRef;

import androidx.work.impl.WorkManagerImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import androidx.work.impl.utils.CancelWorkRunnable;

import app.config.ContentManager;
import app.config.PackageDownloadTask;
import app.config.ScreenConfig;

import app.ui.DownloadListener;

import file.cache.HttpStatusException;

import prefs.PrefsStore;

import app.model.NewsApiResponse;
import app.model.ArticleListResult;
import app.model.PageSize;

public class DownloadWorker extends Worker implements DownloadListener {
    /**
     * Shared across all worker instances; the head entry is the item in progress, and
     * finishCurrentDownload drops it to move on.
     */
    public static ArrayList downloadQueue = new ArrayList();
    public NewsApiResponse currentRequest;
    /**
     * Publish date with the dashes removed (yyyy-MM-dd becomes yyyyMMdd), used to build the course
     * id in onHavingData.
     */
    public String compactDate;
    /**
     * Gates both notification methods; cancelBackgroundDownload turns it off and
     * clearDownloadState turns it back on.
     */
    public static Boolean backgroundEnabled = Boolean.TRUE;
    /**
     * Only one thread and handler exist per process; the static senders do nothing while handler
     * is null.
     */
    public static HandlerThread sThread = null;
    public static DownloadHandler handler = null;
    /**
     * Set by every constructor call and read by the static methods, so a worker must have been
     * constructed before any of them run.
     */
    public static Context appContext;
    public final ArrayList pendingItems;
    public String publishDate;
    public String mediaId;

    public DownloadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        new DownloadBinder(this);
        this.currentRequest = null;
        this.pendingItems = new ArrayList();
        this.mediaId = null;
        appContext = context;
    }

    @Override
    public final Result doWork() {
        // Runs before either branch, so the queue is emptied and any recorded system download is
        // removed on every run; in the media branch the queue therefore holds just the one item
        // added below.
        clearDownloadState();
        String media = getInputData().getString("EXTRA_DATA_MEDIA");
        if (media == null || media.isEmpty()) {
            this.publishDate = getInputData().getString("EXTRA_DATA_PUBLISH_DATE");
            // This branch requires EXTRA_DATA_PUBLISH_DATE in the input data, since replace is
            // called on it directly.
            this.compactDate = this.publishDate.replace("-", "");
            ScreenConfig.deviceId = this.publishDate.replace("-", "");
            // Quits any earlier looper so that a restart never leaves two download threads posting
            // to stale handlers.
            if (sThread != null)
                sThread.quit();
            // Priority 10 is the Android background thread priority.
            sThread = new HandlerThread("DownloadWorkerThread", 10);
            sThread.start();
            handler = new DownloadHandler(this, sThread.getLooper());
            // Message 1 starts a fresh date-based run on the new thread; what each message code
            // does is decided by DownloadHandler.
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        } else {
            // Start up service if needed
            appContext = appContext;
            // Keeps the running thread and handler if a run is already active, so adding media
            // does not restart it.
            if (handler == null) {
                sThread = new HandlerThread("DownloadWorker", 10);
                sThread.start();
                handler = new DownloadHandler(this, sThread.getLooper());
            }

            this.publishDate = getInputData().getString("EXTRA_DATA_PUBLISH_DATE");
            if (downloadQueue == null)
                downloadQueue = new ArrayList();
            MediaRef mediaRef = new MediaRef(media, publishDate);
            downloadQueue.add(mediaRef);
            // Clears the notification switch and CONTENT_ID, then posts message 4 to the handler;
            // if no handler exists this is a no-op.
            cancelBackgroundDownload();
        }

        // Returns at once; the downloading continues on the handler thread after this worker has
        // finished.
        return Result.success();
    }

    @Override
    public final void onHavingData(Object data) throws IOException, HttpStatusException {
        if (data == null)
            return;
        ArticleListResult result = (ArticleListResult) (data);
        ArrayList list = result.pages;
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            PageSize pageDto = (PageSize) it.next();
            if (pageDto.id == null)
                continue;
            ApiClient.getInstance();
            String courseId = "S01" + this.compactDate;
            PrefsStore.setCourseId(ScreenConfig.instance.selectedCourseId = courseId);
            ApiClient.getInstance().requestPage(this.compactDate, pageDto, this);

            return;
        }
    }

    @Override
    public final void onException(Exception e) {
    }

    /**
     * A stored DOWNLOAD_ID above 0 means a system download is recorded; it is removed from
     * DownloadManager. If a CONTENT_ID is also stored, the unzip task is interrupted and that
     * content is deleted. Every key in the file is then cleared except the two group keys.
     */
    public static void clearDownloadState() {
        downloadQueue.clear();
        backgroundEnabled = true;

        SharedPreferences prefs = appContext.getSharedPreferences("BACKGROUND_DOWNLOAD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long id = prefs.getLong("DOWNLOAD_ID", 0);
        if (id > 0) {
            DownloadManager dm = (DownloadManager) (appContext.getSystemService(Context.DOWNLOAD_SERVICE));
            dm.remove(id);
            if (!prefs.getString("CONTENT_ID", "").isEmpty()) {
                ContentManager.getInstance().init(appContext.getApplicationContext());
                ContentManager cm = ContentManager.getInstance();
                prefs.getString("CONTENT_ID", "");
                PackageDownloadTask task = cm.contentUnzipTask;
                // The running unzip task is flagged before its content is removed, so that it does
                // not keep writing into deleted content.
                if (task != null)
                    task.isInterrupted = true;
                ContentManager.getInstance().removeContent(prefs.getString("CONTENT_ID", ""));
            }
        }
        // The group date and id are read before editor.clear() and written back after it, so they
        // survive the reset; commit writes them synchronously.
        String saveDate = prefs.getString("PREF_GROUP_DATE_DOWNLOADING", "");
        long saveId = prefs.getLong("PREF_GROUP_ID_DOWNLOADING", 0);
        editor.clear();
        editor.putString("PREF_GROUP_DATE_DOWNLOADING", saveDate);
        editor.putLong("PREF_GROUP_ID_DOWNLOADING", saveId);
        editor.commit();
    }

    public static void cancelBackgroundDownload() {
        if (handler == null)
            return;
        backgroundEnabled = false;
        SharedPreferences.Editor editor = appContext.getSharedPreferences("BACKGROUND_DOWNLOAD", Context.MODE_PRIVATE).edit();
        editor.remove("CONTENT_ID");
        editor.commit();
        Message msg = handler.obtainMessage(4);
        handler.sendMessage(msg);
    }

    public static void sendPlaybackUri(String fileUri) {
        if (handler == null)
            return;
        Message msg = handler.obtainMessage(5);
        Bundle b = new Bundle();
        b.putString("uri", fileUri);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Removes every per-download key, including the group keys that clearDownloadState keeps. With
     * a queue of 2, index 0 is dropped, one item remains and message 2 starts it. With 1 or 0
     * items, everything stops.
     */
    public static void finishCurrentDownload() {
        if (handler == null)
            return;

        SharedPreferences.Editor editor = appContext.getSharedPreferences("BACKGROUND_DOWNLOAD", Context.MODE_PRIVATE).edit();
        editor.remove("CONTENT_ID");
        editor.remove("CONTENT_URL");
        editor.remove("SHIMEN_DIR_URL");
        editor.remove("DOWNLOAD_ID");
        editor.remove("PREF_GROUP_ID_DOWNLOADING");
        editor.remove("PREF_GROUP_DATE_DOWNLOADING");
        editor.commit();

        if (downloadQueue.size() > 1) {
            downloadQueue.remove(0);
            Message msg = handler.obtainMessage(2);
            handler.sendMessage(msg);
        } else
            stopBackgroundWork();
    }

    /**
     * Like sendPlaybackUri, but sends message 3; both pass the URI under the bundle key "uri".
     */
    public static void sendDownloadUri(String fileUri) {
        if (handler == null)
            return;
        Message msg = handler.obtainMessage(3);
        Bundle b = new Bundle();
        b.putString("uri", fileUri);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    public static void sendRefreshMessage() {
        if (handler == null)
            return;
        Message msg = handler.obtainMessage(6);
        handler.sendMessage(msg);
    }

    /**
     * The defaults give empty text and notification id 1 when no content id is stored. Otherwise
     * the first three characters of the id are the media code and the rest is the date, so a
     * stored id must have at least three characters.
     */
    public static void showDownloadedNotification(DownloadWorker worker, Context context) {
        String[] texts = new String[2];
        String mediaId = "";
        texts[0] = "";
        texts[1] = "1";
        if (!backgroundEnabled)
            return;
        SharedPreferences settings = context.getSharedPreferences("BACKGROUND_DOWNLOAD", Context.MODE_PRIVATE);
        String contentId = settings.getString("CONTENT_ID", "");
        if (contentId.isEmpty())
            contentId = settings.getString("PREF_GROUP_DATE_DOWNLOADING", "");
        String publishDate;
        if (!contentId.isEmpty()) {
            mediaId = contentId.substring(0, 3);
            publishDate = contentId.substring(3);
            texts = buildNotificationTexts(mediaId, publishDate);
        } else {
            publishDate = "";
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("pushOpen", "push");
        intent.putExtras(bundle);
        intent.setClass(context, TopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXTRA_IS_FROM_NOTIFICATION", true);
        intent.putExtra("EXTRA_MIDIA_ID", mediaId);
        intent.putExtra("EXTRA_PUBLISH_DATE", publishDate);
        // Deriving the request code from media and date keeps separate pending intents per
        // content; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (mediaId + publishDate).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(context, context.getString(R.string.default_notification_channel_id))
                    .setContentTitle(context.getString(R.string.download_notification_title))
                    .setContentIntent(pendingIntent)
                    .setContentText(texts[0])
                    .setTicker(texts[0])
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .setChannelId(context.getString(R.string.default_notification_channel_id))
                    .build();
            // The id is the eight-digit date plus one code digit, which fits in an int, so a
            // repeat for the same content replaces its notification.
            notificationManager.notify(Integer.valueOf(texts[1]), notification);
        } else {
            Notification notification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.download_notification_title))
                    .setContentIntent(pendingIntent)
                    .setContentText(texts[0])
                    .setTicker(texts[0])
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .build();
            // Before Android O the notification is also marked ongoing.
            notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(Integer.valueOf(texts[1]), notification);
        }
    }

    /**
     * Works like showDownloadedNotification but uses msg as the title and an ACTION_VIEW intent on
     * an empty URI. Text derivation runs before the try block, while any exception raised while
     * building or posting the notification is swallowed.
     */
    public static void showNotification(String msg) {
        Notification.Builder notificationBuilder;
        String publishDate;
        String mediaId;
        String dateString = "1";
        String message = "";
        if (!backgroundEnabled)
            return;
        SharedPreferences settings = appContext.getSharedPreferences("BACKGROUND_DOWNLOAD", Context.MODE_PRIVATE);
        publishDate = settings.getString("CONTENT_ID", "");
        if (publishDate.isEmpty())
            publishDate = settings.getString("PREF_GROUP_DATE_DOWNLOADING", "");
        if (!publishDate.isEmpty()) {
            mediaId = publishDate.substring(0, 3);
            publishDate = publishDate.substring(3);
            String[] texts = buildNotificationTexts(mediaId, publishDate);
            message = texts[0];
            dateString = texts[1];
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
            PendingIntent pendingIntent = null;
            pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new Notification.Builder(appContext, appContext.getString(R.string.default_notification_channel_id))
                        .setContentTitle(msg)
                        .setContentIntent(pendingIntent)
                        .setContentText(message)
                        .setTicker(message)
                        .setSmallIcon(R.drawable.icon)
                        .setAutoCancel(true)
                        .setChannelId(appContext.getString(R.string.default_notification_channel_id));
                notificationManager.notify(Integer.valueOf(dateString), notificationBuilder.build());
            } else {
                notificationBuilder = new Notification.Builder(appContext)
                        .setContentTitle(msg)
                        .setContentIntent(pendingIntent)
                        .setContentText(message)
                        .setTicker(message)
                        .setSmallIcon(R.drawable.icon)
                        .setAutoCancel(true);
                Notification notification = notificationBuilder.build();
                notificationManager.notify(Integer.valueOf(dateString), notification);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps S04, S06 and S07 to their publication strings and suffix digits 4, 6 and 7; any other
     * code, S01 included, gets pub_bodai and 1. The date must start with yyyyMMdd digits.
     * Integer.valueOf drops leading zeros, so month "05" becomes "5" in the Y年M月D日付 text.
     */
    public static String[] buildNotificationTexts(String code, String date) {
        String publication;
        String mediaId;

        if (code.equals("S04")) {
            publication = appContext.getString(R.string.pub_seel);
            mediaId = date + "4";
        } else if (code.equals("S06")){
            publication = appContext.getString(R.string.pub_font_seel);
            mediaId = date + "6";
        } else if (code.equals("S07")){
            publication = appContext.getString(R.string.pub_sub_seel);
            mediaId = date + "7";
        } else {
            publication = appContext.getString(R.string.pub_bodai);
            mediaId = date + "1";
        }
        String year = Integer.valueOf(date.substring(0,4)).toString();
        String month = Integer.valueOf(date.substring(4,6)).toString();
        String day = Integer.valueOf(date.substring(6,8)).toString();
        String text =  publication + " " + year + "年" + month  + "月"+ day + "日付";
        return new String[] {text, mediaId };
    }

    /**
     * With the wifi-only preference set, downloading is blocked exactly when wifi is not
     * connected. Otherwise it is blocked when there is no active network or it is not connected.
     */
    public static boolean isDownloadBlocked(DownloadWorker worker) {
        NetworkInfo info;
        if (PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_WIFI"))
            return !AppConfig.isWifiConnected();
        ConnectivityManager connManager  = ( ConnectivityManager)( GlobalApp.instance.getSystemService( Context.CONNECTIVITY_SERVICE ) );
        info = connManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return true;
        return  false;
    }

    /**
     * Scans a copy of the media list and returns true at the first entry with a matching id whose
     * first publish date, cut to its ten yyyy-MM-dd characters, equals publishDate. Entries with a
     * matching id but another date are skipped. Each matching entry needs a non-empty date list of
     * at least ten characters.
     */
    public static boolean isMediaPublishedOn(Baitai pganData, String mediaId, String publishDate) {
        ArrayList list = new ArrayList(pganData.getMediaList());
        for (int i = 0; i < list.size(); i ++){
            if (((Baitai.Body.ResponseInfo.Media)list.get(i)).getMediaId().equals(mediaId)){
                String date = ((String)((Baitai.Body.ResponseInfo.Media)list.get(i)).getPublishDateList().get(0)).substring(0, 10);
                String tag = AppConstants.TAG;
                if ( date.equals(publishDate))
                    return true;
            }
        }
        return  false;
    }

    /**
     * Requires sThread to be non-null. Nulling handler turns every static sender into a no-op.
     * CancelWorkRunnable.forAll cancels all of the app's WorkManager work, not only this worker's,
     * and runs on WorkManager's background executor.
     */
    public static void stopBackgroundWork(){
        clearDownloadState();
        sThread.quit();
        handler = null;
        WorkManagerImpl instance = WorkManagerImpl.getInstance();
        if (instance == null) {
            throw new IllegalStateException("WorkManager is not initialized properly.  The most likely cause is that you disabled WorkManagerInitializer in your manifest but forgot to call WorkManager#initialize in your Application#onCreate or a ContentProvider.");
        } else {
            CancelWorkRunnable cancelTask = CancelWorkRunnable.forAll(instance);
            instance.getWorkTaskExecutor().executeOnBackgroundThread(cancelTask);
        }
    }
}
