/*
 * The play-time check of the audio list: the user is restricted when the stored user no longer
 * passes the rule that lets a user open the audio screen (ActivityHelper.isAuthorizedUser), e.g.
 * after the login was lost or became a guest while the screen stayed open.
 */
package access;

import app.db.ActivityHelper;

public final class RestrictionChecker {

    public static boolean isRestricted() {
        return !ActivityHelper.isAuthorizedUser();
    }
}
