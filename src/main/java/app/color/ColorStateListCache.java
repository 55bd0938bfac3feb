/*
 * Resolves color state lists by resource id, with a per-context cache used below API 23. On API 23
 * and later the platform Context.getColorStateList is used directly. Otherwise a cache hit needs a
 * configuration equal to the context's current one. A miss resolves the resource value, inflates
 * XML-backed lists with ColorStateListParser, caches the result and falls back to ColorUtil when
 * nothing could be inflated.
 */
package app.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.y;

import java.util.WeakHashMap;

import app.compat.ColorUtil;

import app.color2.ColorStateListParser;

public abstract class ColorStateListCache {
    /**
     * One TypedValue per thread is reused across lookups to avoid allocating one each time.
     */
    public static final ThreadLocal typedValueHolder = new ThreadLocal();
    /**
     * Keyed weakly by Context, so a dropped context's cache can be collected; each value maps
     * resource ids to entries that hold a list and its configuration.
     */
    public static final WeakHashMap colorStateListCache = new WeakHashMap(0);
    public static final Object cacheLock = new Object();

    /**
     * Creates the context's map on first use; SparseArray.append overwrites an existing entry for
     * the same id.
     */
    public static void cacheColorStateList(Context context, int i, ColorStateList colorStateList) {
        synchronized (cacheLock) {
            WeakHashMap weakHashMap = colorStateListCache;
            SparseArray sparseArray = (SparseArray) weakHashMap.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray();
                weakHashMap.put(context, sparseArray);
            }
            sparseArray.append(i, new ColorStateListEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    public static ColorStateList loadColorStateList(Context context, int i) {
        ColorStateList colorStateList;
        ColorStateList d;
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(i);
        }
        // Only the cache lookup is locked; resolving and inflating run outside the lock, so two
        // threads may inflate the same id and the later store wins.
        synchronized (cacheLock) {
            colorStateList = null;
            SparseArray sparseArray = (SparseArray) colorStateListCache.get(context);
            if (sparseArray != null && sparseArray.size() > 0) {
                ColorStateListEntry colorStateListEntry = (ColorStateListEntry) sparseArray.get(i);
                if (colorStateListEntry != null) {
                    // A cached entry is only valid for the configuration it was created with
                    if (colorStateListEntry.configuration.equals(context.getResources().getConfiguration())) {
                        colorStateList = colorStateListEntry.colorStateList;
                    } else {
                        // A stale entry is removed here so it is rebuilt for the new
                        // configuration.
                        sparseArray.remove(i);
                    }
                }
            }
        }
        if (colorStateList != null) {
            return colorStateList;
        }
        Resources resources = context.getResources();
        ThreadLocal threadLocal = typedValueHolder;
        TypedValue typedValue = (TypedValue) threadLocal.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            threadLocal.set(typedValue);
        }
        resources.getValue(i, typedValue, true);
        int i2 = typedValue.type;
        // Plain color values are not inflated from XML
        if (i2 >= 28 && i2 <= 31) {
            d = null;
        } else {
            Resources resources2 = context.getResources();
            XmlResourceParser xml = resources2.getXml(i);
            try {
                // Any parse failure yields null, which skips caching and takes the ColorUtil
                // fallback.
                d = ColorStateListParser.inflate(resources2, xml, context.getTheme());
            } catch (Exception unused) {
                d = null;
            } finally {
                xml.close();
            }
        }
        if (d != null) {
            cacheColorStateList(context, i, d);
            return d;
        }
        return ColorUtil.getColorStateList(context, i);
    }

    public static Drawable getDrawable(Context context, int i) {
        return y.g().i(context, i);
    }
}
