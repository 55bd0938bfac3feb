/*
 * Downloads an image with ApiClient.get and decodes it into a Bitmap, reporting the result through
 * ImageCallback on the thread where ApiClient delivers its responses.
 */
package io.repro.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.repro.android.DebugLog;
import io.repro.android.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ImageFetcher {

    public interface ImageCallback {
        void onImageLoaded(Bitmap bmp);
        void onImageError(Throwable error);
    }

    public static void fetch(final String url, final BitmapFactory.Options options,
                             final ImageCallback callback) {

        Logger.logVerbose("Fetch image: " + url);
        ApiClient.get(url, new HashMap<String, String>(), new ApiClient.ApiCallback() {

            public void onSuccess(InputStream dataStream) {
                try {
                    // Errors thrown while decoding, including OutOfMemoryError, are routed to
                    // onImageError. decodeStream may also return null for data it cannot decode,
                    // and that null is passed to onImageLoaded as is.
                    final Bitmap bitmap = BitmapFactory.decodeStream(dataStream, null, options);
                    callback.onImageLoaded(bitmap);
                } catch (Throwable e) {
                    callback.onImageError(e);
                } finally {
                    try {
                        // The stream is closed here whatever the decode outcome.
                        dataStream.close();
                    } catch (IOException e) {
                        DebugLog.logError("Fetch image: failed to data stream for url " + url);
                    }
                }
            }

            public void onFailure(int statusCode, InputStream dataStream, Throwable e) {
                // Only the throwable is forwarded. For non-200 answers it is null, and the status
                // code and error stream are not passed on.
                callback.onImageError(e);
            }
        });
    }
}
