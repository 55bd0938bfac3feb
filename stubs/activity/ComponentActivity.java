/*
 * Stand-in for the synthetic accessor of an activity library (access$001, the activity's own back press) that
 * app/task/ProgressRunnable kind 6 calls; the served androidx ComponentActivity has no such public member, and
 * nothing in the app builds that kind.
 */
package activity;

import androidx.fragment.app.z_2;

public final class ComponentActivity {
    public static void access$001(z_2 activity) {
    }
}
