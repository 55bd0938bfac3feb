/* Stand-in for a library-internal type under an invented name that no served package holds; only the members that app/db/CompatUtil uses. */
package e4;

public interface b_2 {
    int j(byte[] buffer, int offset, int length);
}
