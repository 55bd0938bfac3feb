/* Stand-in for a library-internal activity type under an invented name that no served package holds; app/task/ProgressRunnable kind 6 only names the type. */
package androidx.fragment.app;

public class z_2 {
}
