/*
 * Returns a CompoundButton's button drawable straight from the platform getter, with nothing
 * added.
 */
package app.task;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public abstract class CompoundButtonDrawableCompat {
    public static Drawable getButtonDrawable(CompoundButton compoundButton) {
        return compoundButton.getButtonDrawable();
    }
}
