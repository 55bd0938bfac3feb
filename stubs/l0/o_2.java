/* Stand-in for a library-internal type under an invented name that no served package holds; only the members that app/db/CompatUtil uses. */
package l0;

public class o_2 implements u0.m_2 {
    public o_2(l_2 handler, i_2 callback) {
    }
}
