/* Stand-in for a library class under an obfuscated name: the handler object app/util2/PageSpread registers for a report type. */
package T1;

public final class f_2 {
    public static final f_2 a = new f_2();
}
