/* Stand-in for a subtitle style under an obfuscated name; only what app/auth/ViewUtil.mergeByKeys calls. The style attributes themselves are not modelled. */
package M0;

public class g_2 {
    public g_2 a(g_2 other) {
        return this;
    }
}
