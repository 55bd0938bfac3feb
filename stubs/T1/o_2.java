/* Stand-in for a library class under an obfuscated name: the handler object app/util2/PageSpread registers for a report type. */
package T1;

public final class o_2 {
    public static final o_2 a = new o_2();
}
