/*
 * Holds one flag, read once at load: true on API level 27 or later.
 */
package app.task;

import android.os.Build;

public interface SdkVersionFlags {
    public static final boolean IS_SDK_27_OR_LATER = Build.VERSION.SDK_INT >= 27;
}
