package compat;

import android.app.AlarmManager;
import android.app.PendingIntent;

// Sets the push alarm while the device idles: exact where the app may set exact alarms, else inexact (FCMMessagingService picks).
public final class ResponseChecks {
    public static void scheduleExactIdle(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }

    public static void scheduleExact(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }
}
