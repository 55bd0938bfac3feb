/* Stand-in for a library class under an obfuscated name: the handler object app/util2/PageSpread registers for a report type. */
package T1;

public final class j {
    public static final j a = new j();
}
