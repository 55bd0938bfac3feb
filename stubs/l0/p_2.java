/* Stand-in for a library-internal type under an invented name that no served package holds; only the members that app/db/CompatUtil uses. */
package l0;

public interface p_2 {
    u0.m_2 d(l_2 handler, i_2 callback);

    u0.m_2 i();
}
