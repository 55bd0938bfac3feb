/*
 * A no-op stand-in for the platform's multidex support (androidx.multidex's MultiDex.install),
 * which GlobalApp calls from attachBaseContext: on the JVM and on API 21+ every dex file is
 * loaded already, so there is nothing to install.
 */
package base;

import android.content.Context;

public final class MultiDexInstaller {

    private MultiDexInstaller() {
    }

    public static void install(Context context) {
    }
}
