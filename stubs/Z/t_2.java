/* Stand-in for a library-internal type under an invented name that no served package holds; only the members that app/db/CompatUtil uses. */
package Z;

public class t_2 {
    public t_2(Object owner) {
    }
}
