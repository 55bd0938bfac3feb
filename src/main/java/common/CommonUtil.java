package common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

import network.NetworkUtil;

/** Small helpers of the article screens. */
public final class CommonUtil {
    /** Without a network the viewer is opened on the pages kept on the device. */
    public static boolean isLocalPageMode() {
        return NetworkUtil.isOffline();
    }

    /** The body texts of an article as one text, a line each. */
    public static String joinTexts(List<String> texts) {
        return android.text.TextUtils.join("\n", texts);
    }

    public static List<Bitmap> findCachedImages(String url, MemoryCache memoryCache) {
        return MemoryCacheUtils.findCachedBitmapsForImageUri(url, memoryCache);
    }
}
