/*
 * Serves files from a local cache rooted at ViewUtil.defaultText, with paths looked up through
 * PrefsStore.resolvePath. openWithFallback opens an existing file or falls through to
 * openOrDownload. openOrDownload either streams a ContentLoader response through
 * CopyingInputStream into a new cache file or, on the mcc path, handles whole byte arrays.
 * recordSize and releaseFileSize add and subtract megabytes on the shared cacheManager's current
 * entry under that entry's lock. The device xml's "root_last_modified" preference is cleared
 * before the file is refetched and set from ScreenConfig's tag afterward.
 */
package file.cache;

import prefs.PrefsStore;

import app.auth.ViewUtil;
import app.config.ScreenConfig;
import app.model.DialogUtil;
import com.ralrorel.app.AppConfig;
import app.ui.ContentLoader;
import app.ui.CopyingInputStream;
import app.ui.DownloadEntry;
import app.ui.DownloadHistory;
import app.ui.FileUtil;
import app.util.PathBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import app.net.CacheResponse;

import text.StringBuilderUtil;

public final class CacheStore {
  /**
   * Loaded once when the class initializes and shared by every download and deletion path below.
   */
  public static final DownloadHistory cacheManager = DownloadHistory.load();
  public static final CacheStore instance = new CacheStore();

  // Optionally prefixes the file with the given length as 8 big-endian bytes.
  public static FileOutputStream openOutputStream(String path, long length, long lastModified, boolean writeLengthPrefix) throws IOException {
    File file = new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", path));
    if (!file.exists()) {
      file.createNewFile();
    }
    FileOutputStream fileOutputStream = new FileOutputStream(file);
    file.setLastModified(lastModified);
    if (writeLengthPrefix) {
      long prefixValue = length;
      // An unknown length of -1 is written as a fixed constant rather than as -1.
      if (length == -1) {
        prefixValue = -559038801L;
      }
      byte[] prefixBytes = new byte[8];
      // Writes the most significant byte first; e.g. prefixValue = 258 yields six zero bytes, then 0x01,
      // then 0x02.
      for (int i = 0; i < 8; i++) {
        prefixBytes[7 - i] = (byte) (prefixValue >>> (8 * i));
      }
      fileOutputStream.write(prefixBytes);
    }
    return fileOutputStream;
  }

  public static void releaseFileSize(String key, String pathName) {
    String fullPath = PrefsStore.resolvePath(key, pathName);
    File fileToRemove = new File(FileUtil.getFullPath(fullPath));
    // Measured before deleting, since a deleted file reports length 0.
    float sizeMB = fileToRemove.length() / 1048576.0f;
    // Only a successful delete of a name containing ".dx" updates the download history.
    if (FileUtil.deleteFile(fullPath) && pathName.contains(".dx")) {
      DownloadHistory downloadHistory = cacheManager;
      DownloadEntry currentEntry = downloadHistory.getCurrentEntry();
      if (currentEntry != null) {
        synchronized (currentEntry) {
          // Subtracts the file's megabytes and clamps at zero; e.g. 1.5 minus 2.0 gives -0.5,
          // which is stored as 0.
          float remainingSize = currentEntry.speed - sizeMB;
          currentEntry.speed = remainingSize;
          if (remainingSize < 0.0f) {
            currentEntry.speed = 0.0f;
          }
        }
      }
      downloadHistory.reduceProgress(1);
    }
  }

  public static byte[] readBytes(String path) throws IOException {
    InputStream fileInputStream = new FileInputStream(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", path));
    File file = new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", path));
    byte[] result = null;
    long length = file.length();
    // A length past int range cannot size a byte array, so the method returns null instead.
    if (length > Integer.MAX_VALUE) {
      return null;
    }
    byte[] buffer = new byte[(int) length];
    int i = 0;
    // read may return fewer bytes than asked for, so the loop repeats until the buffer fills or
    // the stream ends.
    while (i < buffer.length) {
      int read = fileInputStream.read(buffer, i, buffer.length - i);
      if (read < 0) {
        break;
      } else {
        i += read;
      }
    }
    if (i >= buffer.length) {
      fileInputStream.close();
      result = buffer;
    } else {
      throw new IOException("Could not completely read file " + path);
    }
    return result;
  }

  public static InputStream openCached(String key, String s) throws IOException {
    String resolved = PrefsStore.resolvePath(key, s);
    if (resolved == null || !new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", resolved)).exists()) {
      return null;
    }
    shouldCache(2, s);
    boolean canBeCached = isCacheable(3, s);
    return openStream(resolved, canBeCached);
  }

  public static InputStream openStream(String path, boolean canBeCached) throws IOException {
    long size = new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", path)).length();
    FileInputStream fileInputStream = new FileInputStream(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", path));
    if (canBeCached) {
      return openChecked(fileInputStream, size);
    }
    return fileInputStream;
  }

  public static boolean isCached(String key, String s) {
    s = PrefsStore.resolvePath(key, s);
    return s != null && new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", s)).exists();
  }

  public static boolean isCachedKey(String key, String cacheKeyName) {
    boolean cached = false;
    if (key == null || key.equals("") || cacheKeyName == null || cacheKeyName.equals("")) {
      return false;
    }

    // The file name is a name-based UUID of the key's bytes, so the same key always maps to the
    // same file; getBytes uses the platform default charset.
    String nestedKey = ViewUtil.nullText + File.separator + cacheKeyName + File.separator + UUID.nameUUIDFromBytes(key.getBytes()).toString();
    if (nestedKey != null && new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", nestedKey)).exists()) {
      cached = true;
    }
    return cached;
  }

  public static InputStream openWithFallback(int requestMode, int cacheIntent, String key, String s, boolean calculateHash) throws IOException, HttpStatusException {
    String resolvedSource = PrefsStore.resolvePath(key, s);
    boolean shouldCache = shouldCache(requestMode, s);
    boolean canBeCached = isCacheable(cacheIntent, s);
    if (FileUtil.existsPath(resolvedSource)) {
      InputStream inputStream = openStream(resolvedSource, canBeCached);
      if (inputStream != null) {
        return inputStream;
      }
      // Reaching here means openStream gave null, so the file is deleted and the device xml's
      // stored tag is cleared before re-downloading.
      FileUtil.deleteFile(resolvedSource);
      if (s.contains("" + ScreenConfig.deviceId + ".xml")) {
        PrefsStore.putString("root_last_modified" + ScreenConfig.deviceId, null);
      }
    } else if (s.contains("" + ScreenConfig.deviceId + ".xml")) {
      PrefsStore.putString("root_last_modified" + ScreenConfig.deviceId, null);
    }
    // shouldCache is passed as withDecoding and canBeCached as the length-prefix flag; isMcc is
    // always false from this call.
    return openOrDownload(key, s, shouldCache, false, calculateHash, canBeCached);
  }

  public static InputStream openOrDownload(String filePath, String remotePath, boolean withDecoding, boolean isMcc, boolean calculateHash, boolean shouldCache) throws IOException, HttpStatusException {
    OutputStream openedStream = null;
    String fullPath = PrefsStore.resolvePath(filePath, remotePath);
    if (!isMcc) {
      CacheResponse cacheResponse = ContentLoader.DEFAULT.openPage(remotePath);
      if (cacheResponse != null) {
        int size = cacheResponse.length;
        // A known size grows by 8 for the length prefix that openOutputStream may write; -1 stays
        // -1 and becomes the fixed constant there.
        if (size != -1) {
          size += 8;
        }
        if (!withDecoding) {
          recordSize(filePath, remotePath, cacheResponse);
        } else if (size != -1) {
          size = (int) (long) size;
        }
        long expectedLength = size;
        AppConfig.logSize(expectedLength, filePath);
        // The prefix holds the adjusted length; e.g. a 1000-byte body is prefixed with 1008.
        FileOutputStream outputstream = openOutputStream(fullPath, expectedLength, cacheResponse.lastModified, shouldCache);
        if (remotePath.contains("" + ScreenConfig.deviceId + ".xml")) {
          String tag = ScreenConfig.instance.tag;
          if (tag != null) {
            // Stores ScreenConfig's tag for the device xml once its download starts, but only when
            // the tag is non-null.
            PrefsStore.putString("root_last_modified" + ScreenConfig.deviceId, tag);
          }
        }

        // The body must be a FilterInputStream, or this cast throws ClassCastException.
        FilterInputStream body = (FilterInputStream) cacheResponse.stream;
        CopyingInputStream copyingStream = new CopyingInputStream(body, outputstream);
        // contentLength takes the raw response size, without the 8 added above.
        copyingStream.contentLength = cacheResponse.length;
        return copyingStream;
      } else {
        return null;
      }
    } else if (FileUtil.existsPath(fullPath)) {
      byte[] content = readBytes(fullPath);
      if (content != null) {
        return new ByteArrayInputStream(content);
      } else {
        return null;
      }
    } else {
      byte[] serializedData = ContentLoader.DEFAULT.fetchBytes(remotePath);
      if (serializedData != null) {
        AppConfig.logSize(serializedData.length, filePath);
        try {
          File file = new File(FileUtil.getFullPath(fullPath));
          if (!file.exists()) {
            file.createNewFile();
          }
          FileOutputStream fos = new FileOutputStream(file);
          // The new file is stamped with time 0 before its bytes are written, and the finally
          // block closes it even when the write fails.
          file.setLastModified(0);
          openedStream = fos;
          fos.write(serializedData);
        } finally {
          if (openedStream != null) {
            openedStream.close();
          }
        }
        return new ByteArrayInputStream(serializedData);
      } else {
        return null;
      }
    }
  }

  public static boolean shouldCache(int requestMode, String s) {
    // Kind 1 never caches, kind 2 caches unless the name ends in "dx" or "mcc" in any case, and
    // every other kind caches; e.g. kind 2 with "a.DX" gives false.
    int kind = StringBuilderUtil.ordinal(requestMode);
    if (kind != 1) {
      if (kind != 2) {
        return true;
      }
      // A name shorter than three characters can make substring throw.
      if (!s.substring(s.length() - 2, s.length()).equalsIgnoreCase("dx")
          && !s.substring(s.length() - 3, s.length()).equalsIgnoreCase("mcc")) {
        return true;
      }
    }
    return false;
  }

  public static boolean isCacheable(int cacheIntent, String s) {
    // Kind 0 is always cacheable and kind 2 is cacheable unless the name ends in lowercase "mcc",
    // case-sensitively; every other kind is not.
    int kind = StringBuilderUtil.ordinal(cacheIntent);
    if (kind != 0) {
      if (kind != 2) {
        return false;
      }
      if (s.substring(s.length() - 3).equals("mcc")) {
        return false;
      }
    }
    return true;
  }

  public static void recordSize(String filePath, String remotePath, CacheResponse response) {
    // Any exception while recording, including one from saving, is swallowed, so openOrDownload
    // goes on to open the output file.
    try {
      // mcc names, in any case, are logged as a new entry against the selected course with the raw
      // response size.
      if (remotePath.substring(remotePath.length() - 3, remotePath.length()).equalsIgnoreCase("mcc")) {
        cacheManager.addEntry(0, filePath, ScreenConfig.instance.selectedCourseId, response.length);
      } else if (remotePath.contains(".dx")) {
        // Only a positive megabyte count is added, but progress is still incremented and saved for
        // every .dx name.
        float sizeMB = response.length / 1048576.0f;
        if (sizeMB > 0.0f) {
          DownloadEntry currentEntry = cacheManager.getCurrentEntry();
          if (currentEntry != null) {
            synchronized (currentEntry) {
              currentEntry.speed += sizeMB;
            }
          }
        }
        DownloadHistory cacheManager = CacheStore.cacheManager;
        cacheManager.incrementProgress();
        cacheManager.save();
      }
    } catch (Exception unused) {
    }
  }

  // A file written with the 8-byte length prefix of openOutputStream is read from after the prefix.
  static InputStream skipLengthPrefix(FileInputStream in, long size) throws IOException {
    if (size >= 8) {
      in.skip(8);
    }
    return in;
  }

  // The stream of a cached file after its length prefix, or null (the stream closed) when the
  // prefix does not give the file's length (a download that did not complete).
  public static InputStream openChecked(InputStream in, long fileLength) throws IOException {
    byte[] prefix = new byte[8];
    int n = 0;
    while (n < 8) {
      int read = in.read(prefix, n, 8 - n);
      if (read < 0) {
        break;
      }
      n += read;
    }
    long expected = 0;
    for (int i = 0; i < n; i++) {
      expected = (expected << 8) | (prefix[i] & 0xff);
    }
    if (n == 8 && (expected == fileLength || expected == -559038801L)) {
      return in;
    }
    in.close();
    return null;
  }
}
