/*
 * Footer bar that receives its buttons' clicks and forwards each one, chosen by view id, to the
 * matching tap callback on the ViewerActivity stored in listener.
 */
package jp.belralin.dxviewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrorel.app.activity.ViewerActivity;
import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.util.JsonSerializer;

import app.config.ScreenConfig;
import prefs.PrefsStore;

public class FooterMenuView extends LinearLayout implements View.OnClickListener {

    /**
     * The owner must set this for taps to have any effect; while it is null, every tap is ignored.
     */
    public ViewerActivity listener;

    public FooterMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // The top-page id is checked first and returns before the stored user object is read.
        if (id == 2131363112) {
            FooterMenuListener listener1 = listener;
            if (listener1 != null) {
                listener1.onTopPageTap();
            }
            return;
        }
        boolean isKioskStore = ScreenConfig.isLandscape;
        // The stored user object, read as the user type
        UserObject user = (UserObject) new JsonSerializer().fromJson(UserObject.class, PrefsStore.prefs.getString("USER_OBJECT", ""));

        if (id == 2131363111) {
            FooterMenuListener listener1 = listener;
            if (listener1 != null) {
                listener1.onSearchPageTap();
            }
            return;
        }
        user = (UserObject) new JsonSerializer().fromJson(UserObject.class, PrefsStore.prefs.getString("USER_OBJECT", ""));
        // Clip tap; an id that matches none of the three ids falls through and no callback is
        // made.
        if (id == 2131363110) {
            FooterMenuListener listener1 = listener;
            if (listener1 != null) {
                listener1.onClipPageTap();
            }
        }
    }
}
