/*
 * Whether the user lets the app post notifications (read for the analytics dimension "push" and
 * before the background download's notices).
 */
package app.settings;

import androidx.core.app.NotificationManagerCompat;

import com.ralrorel.app.GlobalApp;

public final class NotificationSettings {

    private NotificationSettings() {
    }

    public static boolean isEnabled() {
        return NotificationManagerCompat.from(GlobalApp.instance).areNotificationsEnabled();
    }
}
