/*
 * Whether the stored user is logged in (the login flag of the UserObject in the prefs).
 */
package auth;

import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.util.PrefUtil;

public final class LoginState {

    public static boolean isLoggedIn() {
        UserObject userObject = PrefUtil.getUserObject();
        return userObject != null && Boolean.TRUE.equals(userObject.getLoginFlg());
    }
}
