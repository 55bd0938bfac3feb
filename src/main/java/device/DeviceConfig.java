package device;

import android.content.Context;

import java.io.File;

import app.ui.FileUtil;
import prefs.PrefsStore;

// Where the app keeps its downloaded data, and whether the splash screen still has to set the app up.
public final class DeviceConfig {
    // The splash screen opens the preferences store; until it has, it must run first.
    public static boolean isSplashRequired() {
        return PrefsStore.prefs == null;
    }

    public static void prepareStorage(Context context) {
        FileUtil.getDataDirectory(context);
    }

    public static File getStorageDir(Context context) {
        return new File(FileUtil.getDataDirectory(context));
    }
}
