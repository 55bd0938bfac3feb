/* Stand-in for a Firebase Auth sign-in credential type under an obfuscated name; only what app/auth/ViewUtil.toAuthCredential reads. */
package H1;

import com.google.android.gms.internal.firebase_auth.zzft;

public class v_2 extends b_2 {
    public String a;
    public String b;
    public String c;
    public zzft d;
    public String e;
    public String f;
}
