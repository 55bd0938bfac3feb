/*
 * Handles DownloadManager broadcasts for two kinds of download: a single content download,
 * recorded through CONTENT_ID and DOWNLOAD_ID in BACKGROUND_DOWNLOAD, and group downloads,
 * recorded as "GROUP" plus the download id in BACKGROUND_DOWNLOAD_GROUP. The receiver first waits
 * until the matching id is available (giving up at once when neither is pending). On
 * ACTION_DOWNLOAD_COMPLETE it looks that id up in DownloadManager and passes the local file URI
 * to DownloadWorker, through sendDownloadUri for content and sendPlaybackUri for groups. Failures
 * are reported with a DOWNLOAD_FAILED broadcast, an optional notification, and
 * DownloadWorker.finishCurrentDownload or sendRefreshMessage. A non-empty CONTENT_ID always takes
 * priority over the group path.
 */
package com.ralrorel.app.service;

import prefs.PrefsStore;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.ralrorel.app.R;

public class DownloadManagerReceiver extends BroadcastReceiver {
	
    public DownloadManager downloadManager;
    public String contentId, groupName;
    public Long downloadId = 0L;
    public Long groupDownloadId = 0L;
    
    @Override
	public final void onReceive(Context context, Intent intent) {
        SharedPreferences bgPrefs = context.getSharedPreferences("BACKGROUND_DOWNLOAD", Context.MODE_PRIVATE);
        SharedPreferences groupPrefs = context.getSharedPreferences("BACKGROUND_DOWNLOAD_GROUP", Context.MODE_PRIVATE);

        downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
        // An empty CONTENT_ID means no content download is pending, which switches every later
        // branch to the group path.
        contentId = bgPrefs.getString("CONTENT_ID", "");

        final Bundle extras = intent.getExtras();
        // getLong returns 0 when the extra is absent, and a 0 id never lets the group branch leave
        // the loop below.
        final long extraDownloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
        groupName = groupPrefs.getString("GROUP" + extraDownloadId, "");

        // Wait until a download id is available, giving up after repeated retries
        int counter = 0;
        // DOWNLOAD_ID is re-read on every pass, so a value written while this loop waits is picked
        // up. Because counter is checked after each one-second sleep, values 0 to 10 pass and 11
        // gives up, about twelve seconds in all.
        while (true) {

        	if (!contentId.isEmpty()) {
                downloadId = bgPrefs.getLong("DOWNLOAD_ID", 0);
                if (downloadId != 0) {
                    break;
                }
            } else if (!groupName.isEmpty()) {
                // The group entry is removed on the first pass; groupName was read before the
                // loop, so later passes still have the name.
                SharedPreferences.Editor editor = groupPrefs.edit();
                editor.remove("GROUP" + extraDownloadId);
                editor.commit();
                groupDownloadId = extraDownloadId;
                if (extraDownloadId != 0) {
                    break;
                }
            } else {
                // Neither a content nor a group download is pending, and neither is read again,
                // so waiting cannot help: give up at once, as after the retries below.
                DownloadWorker.sendRefreshMessage();
                return;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                if (!contentId.isEmpty()) {
                    notifyDownloadFailed(context, context.getString(R.string.server_error_msg));
                }
                DownloadWorker.sendRefreshMessage();
                return;
            }

            if (counter++ > 10) {
                if (!contentId.isEmpty()) {
                    notifyDownloadFailed(context, context.getString(R.string.server_error_msg));
                }
                DownloadWorker.sendRefreshMessage();
                return;
            }
        }

        // The "stop" extra only adds a refresh message; processing of the download status
        // continues.
        if (intent.hasExtra("stop")) {
            DownloadWorker.sendRefreshMessage();
        }
        
        DownloadManager.Query query = new DownloadManager.Query();
       
    	// This unfiltered cursor is what finally closes when the action is not
    	// ACTION_DOWNLOAD_COMPLETE.
    	Cursor cursor = downloadManager.query(query);
    	try {
    		
    		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
    			
    			if (!contentId.isEmpty()) {
                	query.setFilterById(downloadId);
                } else {
                	query.setFilterById(groupDownloadId);
               }
                
                // Replaces the cursor with one filtered to the single id chosen above, so at most
                // one row is expected.
                cursor.close();
                cursor = downloadManager.query(query);

                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    
                    // Pending, running and paused statuses match neither branch and leave the
                    // broadcast with no action.
                    if (status == DownloadManager.STATUS_FAILED) {
                    	
                        if (!contentId.isEmpty()) {
                            notifyDownloadFailed(context, context.getString(R.string.server_error_msg));
                        }
                        DownloadWorker.finishCurrentDownload();
                        
                    } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    	
                        String uri;
                        int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        
                        if (!contentId.isEmpty()) {
                            if (contentId == null || contentId.equals("")) {
                                if (!contentId.isEmpty()) {
                                    notifyDownloadFailed(context, context.getString(R.string.server_error_msg));
                                }
                                DownloadWorker.sendRefreshMessage();
                            } else {
                                uri = cursor.getString(uriIndex);
                                DownloadWorker.sendDownloadUri(uri);
                            }
                        } else {
                            if (groupName == null || groupName.equals("")) {
                                context.sendBroadcast(new Intent("DOWNLOAD_FAILED"));
                                DownloadWorker.sendRefreshMessage();
                            } else{
                                uri = cursor.getString(uriIndex);
                                DownloadWorker.sendPlaybackUri(uri);
                            }

                        }
                    }
                } else {
                    cursor.close();

                    if (!contentId.isEmpty()) {
                        notifyDownloadFailed(context, context.getString(R.string.server_error_msg));
                    } else if (!groupName.isEmpty()) {
                        // The group name is split into its first 3 characters and characters 3 to
                        // 10, so "XYZ12345678" marks ("XYZ", "12345678"). A name shorter than 11
                        // characters throws here and ends in the generic catch below.
                        PrefsStore.removeGroup(groupName.substring(0, 3), groupName.substring(3, 11));
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.putExtra("FAILED_DATE", groupName);
                        broadcastIntent.setAction("DOWNLOAD_FAILED");
                        context.sendBroadcast(broadcastIntent);
                    }

                    DownloadWorker.finishCurrentDownload();
                }
            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {

            } else if (intent.getAction().equals(DownloadManager.ACTION_VIEW_DOWNLOADS)) {

            }
        } catch (Exception e) {
            // Any exception in the status handling, including a null action, becomes a plain
            // DOWNLOAD_FAILED broadcast plus a refresh.
            context.sendBroadcast(new Intent("DOWNLOAD_FAILED"));
            DownloadWorker.sendRefreshMessage();
        } finally {
            // Closes whichever cursor was assigned last.
            cursor.close();
        }
    }

    /**
     * The DOWNLOAD_FAILED broadcast is always sent; the notification is added only when
     * DownloadWorker.backgroundEnabled is true. Its ids 1 and 0 match those in
     * AlarmBroadcastReceiver, so a later notification with the same id replaces the earlier one.
     */
    public static void notifyDownloadFailed(Context context, String message) {
    	context.sendBroadcast(new Intent("DOWNLOAD_FAILED"));

        final String ticker = message;

        if(!DownloadWorker.backgroundEnabled) return;

        // Errors while building or posting the notification are swallowed, leaving the broadcast
        // already sent as the only failure signal.
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));

            final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification;
            int notificationId;

              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                  Notification.Builder builder = new Notification.Builder( context, context.getString(R.string.notification_channel_id));

                  builder.setTicker(ticker)
                          .setContentTitle(context.getString(R.string.app_name))
                          .setContentIntent(contentIntent)
                          .setContentText(message)
                          .setSmallIcon(R.drawable.ic_notice)
                          .setAutoCancel(true)
                          .setChannelId(context.getString(R.string.notification_channel_id));


                  notification = builder.build();
                  notificationId = 1;

            } else {
                Notification.Builder builder = new Notification.Builder(context);
                builder
                        .setTicker(ticker)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentIntent(contentIntent)
                        .setContentText(message)
                        .setSmallIcon(R.drawable.ic_notice)
                        .setAutoCancel(true);

                notification = builder.build();
                notificationId = 0;
            }
            notificationManager.notify(notificationId, notification);
        } catch (Exception e){

        }

    }
}
