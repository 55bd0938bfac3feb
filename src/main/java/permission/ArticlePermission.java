/*
 * Who may open an article from the auto-collected list: paid users only (user type PAID or
 * PREVIEW_PAID, as CategoryActivity.isUserPaid decides); no stored user may not.
 */
package permission;

import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.util.PrefUtil;

public final class ArticlePermission {
    public static boolean canReadArticles() {
        UserObject user = PrefUtil.getUserObject();
        if (user == null) {
            return false;
        }
        switch (user.getUserType()) {
            case PAID:
            case PREVIEW_PAID:
                return true;
            default:
                return false;
        }
    }
}
