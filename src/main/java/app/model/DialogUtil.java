/*
 * The app's simple message dialogs (one OK button, or OK and a second button), and two helpers of
 * the loaders and viewer: a reply stream split in two (one copy to parse, one to cache) and
 * bitmaps of a fixed size.
 */
package app.model;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.ui.ButtonClickListener;

public final class DialogUtil {

    /** True while an alert is up, so that a second one is not stacked on it; its OK button clears it. */
    public static boolean busy;

    private DialogUtil() {
    }

    /** A message with an OK button that runs {@code onOk} (if any); no title when it is empty. Shown on the main
     * thread, whatever thread calls it. */
    public static void showAlert(Context context, String title, String message, Runnable onOk) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> showAlert(context, title, message, onOk));
            return;
        }
        if (busy) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new ButtonClickListener(onOk, 2));
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.show();
        busy = true;
    }

    public static void showAlert(Context context, String message, Runnable onOk) {
        showAlert(context, null, message, onOk);
    }

    public static void showResourceDialog(Context context, int titleRes, int messageRes, Runnable onOk) {
        showAlert(context, context.getString(titleRes), context.getString(messageRes), onOk);
    }

    /** A message with a positive button that runs {@code onPositive} and, unless it is -1, a negative one that only closes. */
    public static void showConfirmDialog(Context context, String message, int positiveRes, int negativeRes, Runnable onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveRes, new ButtonClickListener(onPositive, 0));
        if (negativeRes != -1) {
            builder.setNegativeButton(negativeRes, new ButtonClickListener(null, 0));
        }
        builder.show();
    }

    /** A titled message with an OK button that runs {@code onPositive} and a Cancel button that runs {@code onNegative}. */
    public static void showConfirmDialog(Context context, int titleRes, int messageRes, Runnable onPositive, Runnable onNegative) {
        new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new ButtonClickListener(onPositive, 0))
                .setNegativeButton(android.R.string.cancel, new ButtonClickListener(onNegative, 0))
                .show();
    }

    /** Reads the stream to its end and gives two streams over the same bytes. */
    public static InputStream[] splitStreams(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        byte[] bytes = out.toByteArray();
        return new InputStream[]{new ByteArrayInputStream(bytes), new ByteArrayInputStream(bytes)};
    }

    /** {@code source} scaled to width x height ({@code filter} 1: filtered), or an empty bitmap of that size. */
    public static Bitmap scaleBitmap(int width, int height, int filter, Bitmap source) {
        if (source == null) {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return Bitmap.createScaledBitmap(source, width, height, filter == 1);
    }

    /** A new bitmap of width/scale x height/scale (the callers pass 1). */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config, int scale) {
        return Bitmap.createBitmap(width / scale, height / scale, config);
    }
}
