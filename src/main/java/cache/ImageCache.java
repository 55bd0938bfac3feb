/*
 * Contract for an image cache keyed by string: entries are written from a stream with metadata or
 * from a bitmap, and read back as files.
 */
package cache;

import imageloader.CacheMetadata;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stores images under a key and returns the cached file for a key.
 */
public interface ImageCache {

	boolean putStream(String key, InputStream is, CacheMetadata cacheMetadata) throws IOException;

	File get(String key);

	boolean putBitmap(String key, Bitmap bitmap) throws IOException;
}
