/* Stand-in for a library class under an obfuscated name: the handler object app/util2/PageSpread registers for a report type. */
package T1;

public final class m_2 {
    public static final m_2 a = new m_2();
}
