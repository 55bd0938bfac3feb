/* Stand-in for a library-internal type under an invented name that no served package holds; only the members that app/db/CompatUtil uses. */
package Z1;

public interface a_2 {
    StackTraceElement[] o(StackTraceElement[] stackTraceElements);
}
