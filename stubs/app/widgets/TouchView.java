/* Stand-in for a list widget's touch state (invented name); only the fields that app/async/TaskRunner kind 8 uses, a kind that nothing in the app builds. */
package app.widgets;

import android.content.Context;
import android.view.View;

public class TouchView extends View {
    public Object pendingPress;
    public int activePointer;
    public boolean scrolling;
    public boolean longPressed;
    public boolean clickable;

    public TouchView(Context context) {
        super(context);
    }
}
