/*
 * Static device helpers for the screens, with no state of their own: receiver registration that
 * passes the export flag on newer platforms, the data directory path from FileUtil, a connectivity
 * check made through the application-wide context, and recursive deletion of listed paths.
 */
package device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ralrorel.app.GlobalApp;

import java.io.File;
import java.util.ArrayList;

import app.ui.FileUtil;

// The device's side of the screens: the app's own broadcasts, its storage directory, the network's state.
public final class DeviceUtil {
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The three-argument overload with RECEIVER_NOT_EXPORTED exists only from API 33, so older
        // levels fall back to the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static String getStorageDirectory(Context context) {
        return FileUtil.getDataDirectory(context);
    }

    public static boolean isNetworkUnavailable() {
        ConnectivityManager manager = (ConnectivityManager) GlobalApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as unavailable, and so does a network
        // that exists but is not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public static void deleteFiles(ArrayList<String> paths) {
        for (String path : paths) {
            FileUtil.deleteRecursive(new File(path));
        }
    }
}
