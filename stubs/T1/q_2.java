/* Stand-in for a library class under an obfuscated name: the handler object app/util2/PageSpread registers for a report type. */
package T1;

public final class q_2 {
    public static final q_2 a = new q_2();
}
