/*
 * Loads one file, named by groupId and fileName, into a Bitmap kept in result. The bytes come
 * either from CacheStore (local cache or download) or from ContentLoader. In retry mode it makes
 * up to eight attempts and quietly gives up. Otherwise it makes a single attempt and throws on
 * failure. Names ending in "dx" are read through a ChunkedInputStream, and a failed or incomplete
 * decode calls CacheStore.releaseFileSize. Any Throwable escapes run unchanged through
 * sneakyThrow.
 */
package app.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.PathBuilder;
import app.auth.ViewUtil;
import prefs.PrefsStore;
import app.ui.CallbackDispatcher;
import app.ui.ContentLoader;
import app.ui.CopyingInputStream;
import stream.ChunkedInputStream;
import file.cache.CacheStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.channels.ClosedByInterruptException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TileDownloadTask extends CallbackDispatcher {
   public static final CacheStore loader;
   /**
    * One Options object is shared by every instance. run sets inDither to false and
    * inPreferredConfig to RGB_565 on it before each decode.
    */
   public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
   /**
    * reqWidth is passed as the first argument to shouldCache and openWithFallback; reqHeight goes
    * to isCacheable and openWithFallback.
    */
   public final int reqWidth = 3;
   public final int reqHeight = 2;
   public final boolean cacheEnabled = true;
   public final String groupId;
   public final String fileName;
   /**
    * Chooses between the retry loop and the single, exception-throwing attempt.
    */
   public boolean retryOnError = false;
   public boolean useRemoteSource = true;

   static {
      loader = CacheStore.instance;
   }

   public TileDownloadTask(String groupId, String fileName) {
      this.groupId = groupId;
      this.fileName = fileName;
   }

   @Override
   public final void onException(Exception exception) {
      // Runs the garbage collector before passing the exception to CallbackDispatcher.
      System.gc();
      super.onException(exception);
   }

   @Override
   public final void run() {
      try {
         BitmapFactory.Options options = decodeOptions;
         ContentLoader contentLoader = ContentLoader.DEFAULT;
         AtomicBoolean cancelled = this.cancelled;
         String groupId = this.groupId;
         String fileName = this.fileName;
         if (this.retryOnError) {
            int attempt = 0;
            // Stops as soon as a bitmap decodes, and after at most 8 passes.
            while (this.result == null && attempt < 8) {
               ++attempt;
               // Checked at the start of every pass; returning here leaves result null and raises
               // no error.
               if (cancelled.get()) {
                  return;
               }

               InputStream source;
               if (this.useRemoteSource) {
                  String cacheName = PrefsStore.resolvePath(groupId, fileName);
                  boolean primaryOption = CacheStore.shouldCache(this.reqWidth, fileName);
                  boolean secondaryOption = CacheStore.isCacheable(this.reqHeight, fileName);
                  // The cache file is looked up at ViewUtil.defaultText + "/" + cacheName. If no
                  // name resolves or the file is absent, openOrDownload is used instead.
                  if (cacheName != null && new File(PathBuilder.appendThree(new StringBuilder(), ViewUtil.defaultText, "/", cacheName)).exists()) {
                     byte[] cached = CacheStore.readBytes(cacheName);
                     if (cached != null) {
                        source = new ByteArrayInputStream(cached);
                     } else {
                        source = CacheStore.openOrDownload(groupId, fileName, primaryOption, true, true, secondaryOption);
                     }
                  } else {
                     source = CacheStore.openOrDownload(groupId, fileName, primaryOption, true, true, secondaryOption);
                  }
               } else {
                  source = new ByteArrayInputStream(contentLoader.fetchBytes(fileName));
               }

               // A null stream uses up one of the eight attempts, and the next pass starts with no
               // pause.
               if (source == null) {
                  continue;
               }

               InputStream input;
               // Compares the last two characters without regard to case, so "a.DX" counts. A
               // fileName shorter than two characters throws StringIndexOutOfBoundsException,
               // which leaves run.
               if (fileName.substring(fileName.length() - 2, fileName.length()).equalsIgnoreCase("dx")) {
                  // 524288 bytes is a 512 KiB read buffer.
                  input = new BufferedInputStream(new ChunkedInputStream(source, 1), 524288);
               } else {
                  input = new BufferedInputStream(source, 524288);
               }

               options.inDither = false;
               options.inPreferredConfig = Bitmap.Config.RGB_565;
               try {
                  this.result = BitmapFactory.decodeStream(input, null, options);
               } catch (OutOfMemoryError error) {
                  input.close();
                  System.gc();
                  continue;
               }

               try {
                  input.close();
                  // A stream that decodes to null gets its cache entry released, and the loop
                  // tries again.
                  if (this.result == null) {
                     CacheStore.releaseFileSize(groupId, fileName);
                  }
               } catch (ClosedByInterruptException interrupted) {
                  // An interrupt is rethrown and leaves run through the outer catch.
                  throw interrupted;
               } catch (Exception closeError) {
                  if (this.result == null) {
                     CacheStore.releaseFileSize(groupId, fileName);
                  }
                  // Any other close failure ends the loop at once, keeping a bitmap if one was
                  // decoded.
                  return;
               }
            }
         } else {
            if (cancelled.get()) {
               return;
            }

            InputStream source;
            if (this.useRemoteSource) {
               source = CacheStore.openWithFallback(this.reqWidth, this.reqHeight, this.groupId, this.fileName, this.cacheEnabled);
            } else {
               source = (FilterInputStream) contentLoader.openPage(fileName).stream;
            }

            // With no stream the single attempt ends silently and result stays null.
            if (source == null) {
               return;
            }

            boolean chunked = fileName.substring(fileName.length() - 2, fileName.length()).equalsIgnoreCase("dx");
            InputStream input;
            if (chunked) {
               input = new BufferedInputStream(new ChunkedInputStream(source, 1), 524288);
            } else {
               input = new BufferedInputStream(source, 524288);
            }

            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            try {
               if ((this.result = BitmapFactory.decodeStream(input, null, options)) == null) {
                  // Turning a null decode into an exception sends it to the catch below, which
                  // releases the cache entry and rethrows.
                  throw new Exception();
               }

               if (source instanceof CopyingInputStream) {
                  CopyingInputStream counted = (CopyingInputStream) source;
                  int bytesRead = counted.written;
                  int expectedLength = counted.contentLength;
                  // an incompletely read "dx" file is dropped from the cache
                  if (chunked && expectedLength != -1 && bytesRead != expectedLength) {
                     this.result = null;
                     CacheStore.releaseFileSize(groupId, fileName);
                     throw new Exception();
                  }
               }
            } catch (Throwable failure) {
               input.close();
               if (!(failure instanceof OutOfMemoryError)) {
                  CacheStore.releaseFileSize(groupId, fileName);
               }

               System.gc();
               Thread.sleep(1000L);
               throw new Exception(failure);
            }

            // Once a bitmap has decoded, close errors are ignored, except interrupts.
            try {
               input.close();
            } catch (ClosedByInterruptException interrupted) {
               throw interrupted;
            } catch (Exception ignored) {
            }
         }
      } catch (Throwable thrown) {
         // sneakyThrow always throws, so the throw keyword here only satisfies the compiler, and
         // the original Throwable leaves run unchanged.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows a checked exception from run() without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Erasure turns the cast into a no-op, so any Throwable is thrown without a runtime check.
      throw (T) thrown;
   }
}
