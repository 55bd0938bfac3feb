/*
 * Handles incoming Firebase push messages, ending in a notification that opens the splash screen,
 * a scheduled background download alarm, or nothing. onMessageReceived builds a string map from
 * the message bundle and branches on content_available. When AppConfig.trialEnabled is set, it
 * first lets the Repro SDK reject, deduplicate and mark the message. Silent pushes schedule an
 * alarm for AlarmBroadcastReceiver carrying push_mode and push_datetime, only for a paid user
 * while the app is not in the foreground. onNewToken forwards registration tokens to the same SDK
 * under the same flag.
 */
package com.ralrorel.app.fcm;

import compat.ResponseChecks;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.R;
import com.ralrorel.app.activity.SplashActivity;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.service.AlarmBroadcastReceiver;
import com.ralrorel.app.util.PrefUtil;

import app.ui.ViewerSettings;

import prefs.PrefsStore;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import androidx.collection.ArrayMap;

import org.json.JSONObject;

import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingService extends FirebaseMessagingService {
    
    /**
     * Overwritten by each silent push that reaches the paid-user branch, and the alarm intent
     * carries their values.
     */
    public String pushMode;
    public String pushDateTime;
    public JSONObject pushData;
    
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> payload = remoteMessage.data;
        Bundle rawData = remoteMessage.bundle;
        // Build the data map from the bundle the first time it is needed
        if (payload == null) {
            payload = new ArrayMap<>();
            // Only String values are kept, and Firebase's reserved keys (the google. and gcm.
            // prefixes, from, message_type and collapse_key) are dropped, leaving the sender's
            // custom data. Storing the map back on the message makes the reads below use it.
            for (String key : rawData.keySet()) {
                Object value = rawData.get(key);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.")
                            && !key.equals("from")
                            && !key.equals("message_type")
                            && !key.equals("collapse_key")) {
                        payload.put(key, stringValue);
                    }
                }
            }
            remoteMessage.data = payload;
        }
        
        Map<String, String> finalPayload = remoteMessage.data;
        
        // Without the trial flag, every message is handled and none counts as a duplicate. With
        // it, a rejection or an earlier receipt ends processing before the message is marked
        // received.
        boolean shouldHandle = AppConfig.trialEnabled
                ? io.repro.android.Repro.applicationShouldHandlePushNotification(this, finalPayload)
                : true;
        if (!shouldHandle) {
            finalPayload.toString();
            return;
        }
        
        boolean isAlreadyReceived = AppConfig.trialEnabled
                ? io.repro.android.Repro.isAlreadyReceivedPushNotification(this, finalPayload)
                : false;
        if (isAlreadyReceived) {
            finalPayload.toString();
            return;
        }
        
        finalPayload.toString();
        if (AppConfig.trialEnabled) {
            io.repro.android.Repro.markPushNotificationReceived(this, finalPayload);
        }
        
        // A bundle without a from entry stops processing here.
        String from = rawData.getString("from");
        if (from != null) {
            pushData = new JSONObject(finalPayload);
            String body = finalPayload.getOrDefault("default", null);
            // Without content_available, the default value (or an empty string) becomes the
            // notification text, except for messages from google.com/iid. With content_available
            // present, only a value that optBoolean reads as true goes on, and anything else does
            // nothing.
            if (!pushData.has("content_available")) {
                if (!from.equals("google.com/iid")) {
                    if (body != null) {
                        showNotification(body);
                    } else {
                        showNotification("");
                    }
                }
            } else if (pushData.optBoolean("content_available")) {
                ActivityManager activityManager = (ActivityManager) getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                boolean isAppInForeground;
                if (runningAppProcesses == null) {
                    isAppInForeground = false;
                } else {
                    String packageName = getApplicationContext().getPackageName();
                    isAppInForeground = false;
                    for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                        // Importance 100 is Android's IMPORTANCE_FOREGROUND. The app counts as
                        // foreground only if its own process has it, and a null process list
                        // counts as background.
                        if (appProcess.importance == 100 && appProcess.processName.equals(packageName)) {
                            isAppInForeground = true;
                        }
                    }
                }
                if (!isAppInForeground) {
                    UserObject currentUser = PrefUtil.getUserObject();
                    // A missing stored user, or any user type but PAID, skips scheduling.
                    if (currentUser != null && currentUser.getUserType() == UserObject.Type.PAID) {
                        pushMode = pushData.optString("push_mode");
                        pushDateTime = pushData.optString("push_datetime");
                        // Mode 1 needs the automatic-article notice preference turned on. Mode 0
                        // is dropped when all four background download preferences are off. Any
                        // other mode is scheduled without a preference check.
                        if (pushMode.equals("1")) {
                            if (!PrefUtil.getBoolean("pref_checked_notice_time_selectAutomaticArticle")) {
                                return;
                            }
                        } else if (pushMode.equals("0") && pushDateTime != null
                                && !PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S01")
                                && !PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S04")
                                && !PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S06")
                                && !PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_S07")) {
                            return;
                        }
                        PrefsStore.prefs = getApplicationContext().getSharedPreferences(ViewerSettings.PREFS_NAME, Context.MODE_PRIVATE);
                        // Spread the background download over the next minute
                        int randomNumber = new Random().nextInt(60);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // nextInt(60) gives 0 to 59, so a draw of 37 sets the alarm 37 seconds
                        // from now.
                        calendar.add(Calendar.SECOND, randomNumber);
                        Intent intent = new Intent(getApplicationContext(), AlarmBroadcastReceiver.class);
                        intent.putExtra("EXTRA_PUSH_MODE", pushMode);
                        intent.putExtra("EXTRA_PUSH_DATE_TIME", pushDateTime);
                        // The request code pushMode.hashCode() gives each mode its own
                        // PendingIntent. A later push with the same mode matches it, and
                        // FLAG_UPDATE_CURRENT swaps in the new extras, so the pending alarm for
                        // that mode is replaced instead of duplicated.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                getApplicationContext(), pushMode.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        if (alarmManager != null) {
                            // From Android 12, the call chosen depends on exact-alarm permission.
                            // Older versions use setExact with RTC_WAKEUP, waking the device at
                            // that wall-clock time. With no alarm service, nothing is scheduled.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                if (alarmManager.canScheduleExactAlarms()) {
                                    ResponseChecks.scheduleExactIdle(alarmManager, calendar.getTimeInMillis(), pendingIntent);
                                } else {
                                    ResponseChecks.scheduleExact(alarmManager, calendar.getTimeInMillis(), pendingIntent);
                                }
                            } else {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                            }
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public final void onNewToken(String s) {
        if (AppConfig.trialEnabled) {
            io.repro.android.Repro.setPushRegistrationID(s);
        }
    }
    
    /**
     * Tapping the notification opens SplashActivity and clears it. FLAG_CANCEL_CURRENT replaces
     * any earlier pending intent with request code 0, so only the newest one stays usable.
     */
    public final void showNotification(String msg) {
        Context context = this.getApplicationContext();
        Intent intent = new Intent(context, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // From Android 8 a channel is required, so the default channel id is used and the
        // notification is posted with id 1. Older versions post with id 0 and default vibration.
        // Each post replaces the shown notification that has the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context, getString(R.string.default_notification_channel_id))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setContentText(msg)
                    .setTicker(msg)
                    .setSmallIcon(R.drawable.appicon)
                    .setAutoCancel(true)
                    .setChannelId(getString(R.string.default_notification_channel_id))
                    .build();
            mNotificationManager.notify(1, notification);
        } else {
            notification = new Notification.Builder(context)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setContentText(msg)
                    .setTicker(msg)
                    .setSmallIcon(R.drawable.appicon)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .build();
            mNotificationManager.notify(0, notification);
        }
    }
}
