/*
 * Thin static wrappers over ContextCompat, which gives the same lookups on old and new platform
 * levels. The color and drawable calls take resource ids. checkSelfPermission returns the
 * platform's granted or denied code for one permission name.
 */
package app.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Colors, drawables and permission state read through ContextCompat. */
public final class ColorUtil {
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
