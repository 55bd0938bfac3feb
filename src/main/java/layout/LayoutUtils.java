package layout;

import android.app.Activity;
import android.graphics.Rect;

public final class LayoutUtils {

    // the value at fraction t from b towards a, offset by c - b (a - b) * t + c
    public static float interpolate(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }

    // a y position of the screen in the activity's window: the status bar above the window is taken off
    public static int adjustHeight(Activity activity, int height) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return height - frame.top;
    }

    public static String combine(String first, String second) {
        return first + second;
    }
}
