/* Stand-in for a library-internal type under an invented name that no served package holds; only the members that app/db/CompatUtil uses. */
package androidx.fragment.app;

public class U_2 extends androidx.lifecycle.y {
    public U_2(boolean stateAutomaticallySaved) {
    }
}
