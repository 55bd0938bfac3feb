/*
 * Caches images as files in one directory, naming each file by the decimal hashCode of its URI.
 * Both write methods stream into a .tmp sibling file. They rename it to the final name only on
 * success and delete it otherwise, so a failed write leaves no partial file under the final name.
 * fileFor is the one place that picks the directory and the file name.
 */
package image.disk;

import cache.ImageCache;

import imageloader.CacheMetadata;

import app.util2.CookieUtils;

import android.graphics.Bitmap;

import app.callback.ObjectPool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache that stores each image in a file named after the hash code of its URI.
 * Falls back to a second directory when the main one cannot be created.
 */
public final class BitmapDiskCache implements ImageCache {

    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    public final File cacheDir;
    public final File fallbackDir;
    public final Bitmap.CompressFormat compressFormat = COMPRESS_FORMAT;
    public final ObjectPool fileNameGenerator;

    /**
     * A null fileNameGenerator is rejected. The directories are not checked until fileFor runs.
     */
    public BitmapDiskCache(
            File cacheDir, File fallbackDirectory, ObjectPool fileNameGenerator) {
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }
        this.cacheDir = cacheDir;
        this.fallbackDir = fallbackDirectory;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public boolean putStream(String imageUri, InputStream imageStream, CacheMetadata listener)
            throws IOException {
        // Bytes are copied through a 32 KB buffer. The input stream is closed in every case, and
        // loaded stays false if copying throws or reports failure.
        File imageFile = fileFor(imageUri);
        File tempFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        InputStream input = imageStream;
        try {
            OutputStream output = new BufferedOutputStream(
                    new FileOutputStream(tempFile), 32768);
            try {
                loaded = CookieUtils.copyStream(imageStream, (BufferedOutputStream) output, listener);
            } finally {
                CookieUtils.closeQuietly(output);
            }
        } finally {
            CookieUtils.closeQuietly(input);
            if (loaded && !tempFile.renameTo(imageFile)) loaded = false;
            if (!loaded) tempFile.delete();
        }
        return loaded;
    }

    @Override
    public boolean putBitmap(String imageUri, Bitmap bitmap) throws FileNotFoundException {
        File imageFile = fileFor(imageUri);
        File tempFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean savedSuccessfully = false;
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tempFile), 32768);
        try {
            savedSuccessfully = bitmap.compress(compressFormat, 100, os);
        } finally {
            CookieUtils.closeQuietly(os);
            if (savedSuccessfully && !tempFile.renameTo(imageFile)) savedSuccessfully = false;
            if (!savedSuccessfully) tempFile.delete();
        }
        // Recycled even when saving failed, so callers must not use the bitmap after this call. If
        // opening the file or compressing throws, this line is skipped and the bitmap is not
        // recycled.
        bitmap.recycle();
        return savedSuccessfully;
    }

    /** Returns {@link File file} object for the incoming URI */
    @Override
    public File get(String imageUri) {
        return fileFor(imageUri);
    }

    public File fileFor(String uri) {
        // Distinct URIs with equal hashCode map to the same file, and negative hashes give names
        // such as "-42".
        String fileName = String.valueOf(uri.hashCode());
        File dir = cacheDir;
        // The directory is checked, and created if missing, on every call. If neither directory
        // can be made, the file still points into cacheDir, and a later write fails with
        // FileNotFoundException.
        if (!dir.exists() && !dir.mkdirs()) {
            if (fallbackDir.exists() || fallbackDir.mkdirs()) {
                dir = fallbackDir;
            }
        }
        return new File(dir, fileName);
    }

}
