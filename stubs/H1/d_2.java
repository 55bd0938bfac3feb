/* Stand-in for a Firebase Auth sign-in credential type under an obfuscated name; only what app/auth/ViewUtil.toAuthCredential reads. */
package H1;

public class d_2 extends b_2 {
    public String a;
}
