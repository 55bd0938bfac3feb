/* Stand-in for the auth library's signed-in user (invented name); only the token that app/async/DispatchRunnable kind 3 reads, a kind that nothing in the app builds. */
package authimpl;

import authapi.AuthUser;
import com.google.android.gms.internal.firebase_auth.zzew;

public class UserImpl extends AuthUser {
    public zzew tokenResponse;
}
