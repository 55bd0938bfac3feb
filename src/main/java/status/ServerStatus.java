package status;

import com.ralrorel.app.util.PrefUtil;

// Whether the server can be used now: the maintenance flag of the server's info (PREF_KEY_INFOXML_HR_MAINTE_FLG, 1 = maintenance), as SplashActivity stores it.
public final class ServerStatus {
    public static boolean isUnderMaintenance() {
        return PrefUtil.getInt(0, "PREF_KEY_INFOXML_HR_MAINTE_FLG") == 1;
    }

    public static boolean isServiceAvailable() {
        return !isUnderMaintenance();
    }
}
