/*
 * Static helpers for several separate jobs: a session-cookie check, stream and file copying,
 * closing resources, Kotlin Result and coroutine bridging, conversions between small ints for
 * WorkManager-style enums, password-based AES encryption, HTML span rewriting, and clearing a
 * hidden theme cache by reflection. encrypt and decrypt share deriveAesKey and the same salt, IV,
 * ciphertext byte layout, so output from one can be read by the other. copyStream checks
 * isDownloadIncomplete after every chunk. get opens a raw resource, hands it to copyStreamToFile
 * and closes it with closeQuietly. clearThemedCache stores its reflective lookups in static fields
 * behind done-flags, so later calls skip the lookup.
 */
package app.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.TooltipCompat;
import androidx.work.ContentUriTriggers;

import com.google.common.base.Preconditions;

import com.google.android.gms.internal.firebase_auth.zzaz;
import com.google.android.gms.internal.firebase_auth.zzey;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

import primitives.IntArraySlice;
import userinfo.UserInfo;
import imageloader.CacheMetadata;
import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque;
import time.TimeUnitWrapper;
import date.DateUtil;
import imageloader.NamedThreadFactory;
import text.StringBuilderUtil;
import app.util.PathBuilder;
import app.auth.ViewUtil;

/**
 * General-purpose static helpers.
 */
public abstract class CookieUtils {
    /**
     * Holds the class that clearThemedCache looks up; stays null when the lookup fails, which
     * turns clearThemedCache into a no-op.
     */
    public static Class sThemedResourceCacheClass;

    /**
     * Set after the first lookup attempt, whether it succeeded or not, so a missing class is not
     * searched for again.
     */
    public static boolean sClassLookupDone;

    public static final int FLAG_NONE = 0;

    public static Field sCachedField;

    public static boolean sCachedFieldFetched;

    /**
     * Accessible handle to the entries field, read from each instance that clearThemedCache is
     * given.
     */
    public static Field sUnthemedEntriesField;

    /**
     * Set after the first field lookup attempt, so a missing field is not searched for again.
     */
    public static boolean sFieldLookupDone;

    public static Field sOtherCachedField;

    public static boolean sOtherCachedFieldFetched;

    /**
     * Checks if the event's source contains all specified source bits.
     * @param event The motion event to analyze.
     * @param sources The source bits to match.
     * @return True if the event's source contains all specified source bits.
     */
    public static boolean hasSource(MotionEvent event, int sources) {
        // All requested bits must be present. For example, source 0x1002 with sources 0x2 gives
        // true, but with sources 0x3 it gives 0x2 != 0x3 and returns false.
        return (event.getSource() & sources) == sources;
    }

    /**
     * Returns false only when some Set-Cookie value clears SO_H_SES, either to "deleted" or to an
     * empty quoted value. A missing header or a null value list counts as not deleted.
     */
    public static boolean isSessionNotDeleted(Map map) {
        if (map.containsKey("Set-Cookie")) {
            List list = (List) map.get("Set-Cookie");
            if (list != null) {
                for (String s : (List<String>) list) {
                    // A plain substring test, so the marker is found anywhere in the header value,
                    // attributes included.
                    if (s.indexOf("SO_H_SES=deleted") != -1 || s.indexOf("SO_H_SES=\"\"") != -1)
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds a self-invoking script that colors the children of #text_body from index startPoint
     * (inclusive) to endPoint (exclusive) using jQuery's slice, so the page must already load
     * jQuery. hexColor is inserted verbatim between double quotes.
     */
    public static String buildHighlightScript(int highlightStartYVal, int highlightEndYVal, String hexColor) {
        return PathBuilder.appendIntString(new StringBuilder()
                .append("(function loadHighLightText() {\n")
                .append("   var color = \"").append(hexColor).append("\";\n")
                .append("   var startPoint = ").append(highlightStartYVal).append(";\n")
                .append("   var endPoint = "), highlightEndYVal,
                ";   $.each($(\"#text_body > *\").slice(startPoint, endPoint), function(i, span) {\n"
                        + "        $(span).css('background-color', color);\n"
                        + "   })\n"
                        + "   })()");
    }

    /**
     * Maps the whole content URI read-only into memory. Returns null when the resolver gives no
     * descriptor or any IOException occurs. A MappedByteBuffer stays valid after its channel and
     * descriptor are closed by the try-with-resources blocks.
     */
    public static MappedByteBuffer mapContentUri(Context ctx, Uri uri) {
        ContentResolver contentResolver = ctx.getContentResolver();
        try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(uri, "r", null)) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = fis.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Removes the first equal element. Returns null instead of an empty list, so callers can drop
     * the container entirely. Null input returns null.
     */
    public static ArrayList   removeFromList(Object item, ArrayList arrayList) {
        if (arrayList != null) {
            arrayList.remove(item);
            if (arrayList.isEmpty()) {
                return null;
            }
        }
        return arrayList;
    }

    /**
     * Saturates instead of wrapping: 3_000_000_000L gives Integer.MAX_VALUE, where a plain cast
     * would give a negative number.
     */
    public static int clampToInt(long value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /**
     * Uses the platform tooltip API from API 26 and TooltipCompat on older releases.
     */
    public static void setTooltip(View view, CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setTooltipText(charSequence);
            return;
        }
        TooltipCompat.setTooltipText(view, charSequence);
    }

    /**
     * True only when metadata is present, flagged cancelled or interrupted, and under 75% has been
     * copied. With total 500, current 300 gives 60 and returns true (stop), while current 400
     * gives 80 and returns false, so a nearly finished copy runs to the end.
     */
    public static boolean isDownloadIncomplete(CacheMetadata cacheMetadata, int current, int total) {
        if (cacheMetadata == null || !(cacheMetadata.isCancelled() || cacheMetadata.isInterrupted())) {
            return false;
        }
        return ((current * 100) / total) < 75;
    }

    /**
     * Creates the coroutine through BaseContinuationImpl.create, so suspendFunction must be a
     * compiled suspend lambda. It intercepts the coroutine so it resumes on its dispatcher, then
     * starts it with Unit. If starting throws, completion first receives a Result.Failure, and the
     * throwable is then rethrown to the caller.
     */
    public static void runCoroutineResuming(Function2 suspendFunction, Continuation receiver, Continuation completion) {
        try {
            DispatchedContinuationKt.resumeCancellableWith(
                    IntrinsicsKt.intercepted(((BaseContinuationImpl) suspendFunction).create(receiver, completion)),
                    Unit.INSTANCE, null);
        } catch (Throwable th) {
            completion.resumeWith(createFailure(th));
            throw th;
        }
    }

    /**
     * Maps StringBuilderUtil.ordinal(state) values 0 to 5 to the same int. Any other ordinal
     * throws, with a message naming the state for values 1 to 6 (the outputs of toWorkState) and
     * "null" otherwise.
     */
    public static int workStateToInt(int state) {
        int ordinal = StringBuilderUtil.ordinal(state);
        if (ordinal == 0) {
            return 0;
        }
        if (ordinal == 1) {
            return 1;
        }
        if (ordinal == 2) {
            return 2;
        }
        if (ordinal == 3) {
            return 3;
        }
        if (ordinal == 4) {
            return 4;
        }
        if (ordinal == 5) {
            return 5;
        }
        StringBuilder sb = new StringBuilder("Could not convert ");
        sb.append(state != 1 ? state != 2 ? state != 3 ? state != 4 ? state != 5 ? state != 6 ? "null" : "CANCELLED" : "BLOCKED" : "FAILED" : "SUCCEEDED" : "RUNNING" : "ENQUEUED");
        sb.append(" to int");
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * A Kotlin Result holds either the raw value or a Result.Failure. Only the failure case throws
     * its stored exception, unchecked. Success returns normally.
     */
    public static final void throwOnFailure(Object result) {
        if (result instanceof Result.Failure) {
            throw sneakyThrow(((Result.Failure) result).exception);
        }
    }

    /**
     * Fast path for IntArraySlice: copies exactly its [start, end) range. Any other collection
     * goes through toArray, and every element must be a Number.
     */
    public static int[] toIntArray(AbstractCollection abstractCollection) {
        if (abstractCollection instanceof IntArraySlice) {
            IntArraySlice slice = (IntArraySlice) abstractCollection;
            int start = slice.start;
            int end = slice.end;
            return Arrays.copyOfRange(slice.array, start, end);
        }
        Object[] array = abstractCollection.toArray();
        int length = array.length;
        int[] ints = new int[length];
        for (int i = 0; i < length; i++) {
            // Throws NullPointerException for a null element before the unboxing cast is reached.
            array[i].getClass();
            ints[i] = ((Number) array[i]).intValue();
        }
        return ints;
    }

    /**
     * Converts each entry to a UserInfo, skipping null entries and entries whose zza() is empty.
     * Constructor arguments are taken in the order zzd, zzb, zzc, zza. Null or empty input returns
     * zzaz.zza() instead of a new list.
     */
    public static List toUserInfoList(List list) {
        if (list != null && !list.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            for (zzey zzeyVar : (List<zzey>) list) {
                UserInfo userInfo = (zzeyVar == null || TextUtils.isEmpty(zzeyVar.zza())) ? null : new UserInfo(zzeyVar.zzd(), zzeyVar.zzb(), zzeyVar.zzc(), zzeyVar.zza());
                if (userInfo != null) {
                    arrayList.add(userInfo);
                }
            }
            return arrayList;
        }
        return zzaz.zza();
    }

    public static ArrayList addUnique(Object item, ArrayList list) {
        // Creates the list when null. Membership uses equals, with a linear scan per call.
        ArrayList arrayList = list == null ? new ArrayList() : list;
        if (!arrayList.contains(item)) {
            arrayList.add(item);
        }
        return arrayList;
    }

    public static List intsToList(int... values) {
        // Empty input returns the shared immutable empty list. Otherwise the values are wrapped as
        // an IntArraySlice over the range 0 to length.
        return values.length == 0 ? Collections.emptyList() : new IntArraySlice(0, values.length, values);
    }

    /**
     * Expected format: an int count, then count pairs of a UTF URI string and a boolean. Null
     * bytes or a non-positive count give an empty store. On an IOException, pairs read before the
     * error are kept and the rest are lost.
     */
    public static ContentUriTriggers deserializeUriPermissions(byte[] bytes) {
        ContentUriTriggers store = new ContentUriTriggers();
        if (bytes == null) {
            return store;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            int readInt = objectInputStream.readInt();
            while (readInt > 0) {
                store.add(Uri.parse(objectInputStream.readUTF()), objectInputStream.readBoolean());
                readInt--;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            try {
                byteArrayInputStream.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }
        return store;
    }

    public static int toIntChecked(long value) {
        // Round-trip check: 2147483648L casts to -2147483648, which differs from the input, so an
        // IllegalArgumentException "Out of range: 2147483648" is thrown.
        int result = (int) value;
        Preconditions.checkArgument(((long) result) == value, "Out of range: %s", value);
        return result;
    }

    public static int clamp(int value, int min, int max) {
        // clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Mirrors try-with-resources closing. With no primary throwable, a close failure propagates,
     * rethrown unchecked through the outer catch. With a primary throwable, the close failure is
     * attached to it as suppressed and swallowed, so the caller's original exception stays the one
     * thrown. A null closeable does nothing.
     */
    public static final void closeSuppressed(Closeable closeable, Throwable th) {
        try {
            if (closeable != null) {
                if (th == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable th2) {
                    ViewUtil.addSuppressed(th, th2);
                }
            }
        } catch (Throwable th3) {
            throw sneakyThrow(th3);
        }
    }

    /**
     * Swallows only IOException. Runtime exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Swallows every Exception, including the NullPointerException a null closeable produces, so
     * null is tolerated.
     */
    public static void closeSafely(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }

    /**
     * java.util.concurrent.TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE
     * or Long.MAX_VALUE. For example, 1500 ms to seconds gives 1.
     */
    public static final long convertTimeUnit(long duration, TimeUnitWrapper sourceUnit, TimeUnitWrapper targetUnit) {
        Intrinsics.checkNotNullParameter(sourceUnit, "sourceUnit");
        Intrinsics.checkNotNullParameter(targetUnit, "targetUnit");
        return targetUnit.timeUnit.convert(duration, sourceUnit.timeUnit);
    }

    /**
     * available() is only an estimate used for the percentage in isDownloadIncomplete. When it
     * reports 0 or less, 512000 bytes is assumed.
     */
    public static boolean copyStream(InputStream inputStream, OutputStream bufferedOutputStream, CacheMetadata cacheMetadata) throws IOException {
        int size = inputStream.available();
        if (size <= 0) {
            size = 512000;
        }
        byte[] buffer = new byte[32768];
        int copied = 0;
        // Cancellation is checked once before any read with 0 copied, and again after each 32 KB
        // write. Example: cancelled after 65536 bytes with size 512000 gives 12%, so the copy
        // stops and returns false without flushing.
        if (!isDownloadIncomplete(cacheMetadata, 0, size)) {
            while (true) {
                int read = inputStream.read(buffer, 0, 32768);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
                copied += read;
                if (isDownloadIncomplete(cacheMetadata, copied, size)) {
                    return false;
                }
            }
            // Flush happens only on reaching end of stream, and only that path returns true.
            bufferedOutputStream.flush();
            return true;
        }
        return false;
    }

    /**
     * The raw resource stream is always closed here. A missing resId throws from openRawResource
     * before any copying starts.
     */
    public static boolean get(File file, Resources resources, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resId);
            return copyStreamToFile(file, inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Truncates the target (append false) and copies in 1 KB chunks. Returns false on IOException,
     * which can leave a partial file. The caller owns inputStream, which is not closed here.
     */
    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // Disk writes are allowed on the current thread for the copy. The previous policy is
        // restored in finally, so the relaxation never outlives the call.
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.getMessage();
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    /**
     * Fixed-size pool (core equals max, keep-alive 0) with an unbounded queue. processingType 2
     * selects a LIFO deque, so the newest task runs first. Every other value is FIFO.
     */
    public static ThreadPoolExecutor newThreadPool(int threadPoolSize, int threadPriority, int processingType) {
        BlockingQueue blockingQueue;
        if (processingType == 2) {
            blockingQueue = new LIFOLinkedBlockingDeque();
        } else {
            blockingQueue = new LinkedBlockingQueue();
        }
        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, blockingQueue, new NamedThreadFactory(threadPriority, "uil-pool-"));
    }

    public static final Result.Failure createFailure(Throwable th) {
        // Rejects a null throwable, so every Failure built here carries an exception for
        // throwOnFailure to rethrow.
        Intrinsics.checkNotNullParameter(th, "exception");
        return new Result.Failure(th);
    }

    // Input layout: 32-byte salt, 16-byte IV, then the AES ciphertext, all Base64-encoded.
    public static String decrypt(String input) throws UnsupportedEncodingException {
        // Must be the same passphrase encrypt uses, or key derivation gives a different key and
        // decryption fails.
        char[] pass = "PASSPHRASE_PLACEHOLDER".toCharArray();
        byte[] salt;
        InputStream inputStream;
        ByteArrayOutputStream outputStream;
        Cipher cipher = null;

        // Base64.DEFAULT decoding accepts the line breaks that encrypt's output contains.
        byte[] byteEncryptedData = Base64.decode(input.getBytes(), Base64.DEFAULT);

        pass.toString();
        if (byteEncryptedData != null) {
            for (byte b : byteEncryptedData) {
                String.format("%02x", b);
            }
        }

        inputStream = new ByteArrayInputStream(byteEncryptedData);
        outputStream = new ByteArrayOutputStream();

        // Salt and IV are read in the order encrypt wrote them. An input shorter than 48 bytes
        // leaves trailing zeros in these arrays.
        salt = new byte[32];
        try {
            inputStream.read(salt);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] iv = new byte[16];

        try {
            inputStream.read(iv);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Recomputes encrypt's key from the stored salt. PBKDF2 is deterministic, so the same
        // passphrase and salt give the same key.
        SecretKeySpec sks = deriveAesKey(pass, salt);

        byte[] decryptedBytes = null;

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(iv));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        int len;
        byte[] byteBuffer = new byte[1024 * 10];

        try {
            // Remaining bytes are ciphertext, fed in 10 KB chunks. update can return null when a
            // chunk completes no block, hence the null check.
            while ((len = inputStream.read(byteBuffer)) > 0) {
                byte[] bytes;
                if (cipher != null) {
                    bytes = cipher.update(byteBuffer, 0, len);
                } else {
                    bytes = new byte[0];
                }

                if (bytes != null) {
                    outputStream.write(bytes);
                }
            }

            byte[] finalbytes;
            if (cipher != null) {
                // doFinal removes PKCS5 padding. A wrong key or corrupted data usually shows up
                // here as BadPaddingException, which is caught.
                finalbytes = cipher.doFinal();
            } else {
                finalbytes = new byte[0];
            }
            if (finalbytes != null) {
                outputStream.write(finalbytes);
            }
            outputStream.flush();
            decryptedBytes = outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        // Every caught failure path ends here with decryptedBytes null, so the method returns an
        // empty string instead of throwing.
        return new String(decryptedBytes != null ? decryptedBytes : new byte[0], "utf-8");
    }

    public static String encrypt(String input) throws UnsupportedEncodingException {
        char[] pass = "PASSPHRASE_PLACEHOLDER".toCharArray();
        byte[] iv;
        byte[] salt;
        ByteArrayOutputStream outputStream;
        Cipher cipher = null;

        byte[] inputBytes = input.getBytes("utf-8");
        outputStream = new ByteArrayOutputStream();
        // A fresh random salt and IV on each call mean the same plaintext encrypts to different
        // output every time.
        SecureRandom sr = new SecureRandom();

        salt = new byte[32];
        sr.nextBytes(salt);

        SecretKeySpec sks = deriveAesKey(pass, salt);

        iv = new byte[16];
        sr.nextBytes(iv);

        byte[] encryptedData = null;

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sks, new IvParameterSpec(iv));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        try {
            // Layout is salt (32 bytes), then IV (16), then ciphertext, matching decrypt's read
            // order. Example: a 5-byte input pads to 16 bytes of ciphertext, giving 64 bytes in
            // total, or 88 Base64 characters plus the line breaks DEFAULT adds.
            outputStream.write(salt);
            outputStream.write(iv);

            byte[] encBytes;
            if (cipher != null) {
                encBytes = cipher.doFinal(inputBytes);
            } else {
                encBytes = new byte[0];
            }

            if (encBytes != null) {
                outputStream.write(encBytes);
            }
            outputStream.flush();
            encryptedData = outputStream.toByteArray();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
                // Ignore
            }
        }

        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }

    public static boolean areEqual(Object a, Object b) {
        // Null-safe equality: two nulls are equal, and a null against a non-null is not.
        return (a == b) || (a != null && a.equals(b));
    }

    /**
     * Reflection on a hidden framework class. The class and field lookups each run once and are
     * cached. If either is missing, every call returns without doing anything. Otherwise the
     * unthemed entry array of the given instance is cleared.
     */
    public static void clearThemedCache(Object themedResourceCache) {
        if (!sClassLookupDone) {
            try {
                sThemedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException ignored) {
            }
            sClassLookupDone = true;
        }
        if (sThemedResourceCacheClass == null) {
            return;
        }
        if (!sFieldLookupDone) {
            try {
                sUnthemedEntriesField =
                        sThemedResourceCacheClass.getDeclaredField("mUnthemedEntries");
                sUnthemedEntriesField.setAccessible(true);
            } catch (NoSuchFieldException ignored) {
            }
            sFieldLookupDone = true;
        }
        if (sUnthemedEntriesField == null) {
            return;
        }

        LongSparseArray entries = null;
        try {
            entries = (LongSparseArray) sUnthemedEntriesField.get(themedResourceCache);
        } catch (IllegalAccessException ignored) {
        }

        if (entries != null) {
            entries.clear();
        }
    }

    /**
     * Splits each tagged span into one span per visible unit, keeping whole ruby elements intact.
     * For tag "b", "<b>ab</b>" becomes "<b>a</b><b>b</b>". Empty text is returned unchanged.
     */
    public static String replaceRubyTags(String text, String tagWithoutLessThanAndGreaterThan) {
        if (!text.isEmpty()) {
            Matcher matcher = Pattern.compile("<" + tagWithoutLessThanAndGreaterThan + ".*?>(.*?)" + tagWithoutLessThanAndGreaterThan + ">").matcher(text);
            ArrayList arrayList = new ArrayList();
            int placeholderIndex = 0;
            while (matcher.find()) {
                // The match minus its last four characters becomes the source text, from which the
                // opening tag is then removed to leave the content.
                String substring = matcher.group().substring(0, matcher.group().length() - 4);
                Matcher matcher2 = Pattern.compile("(<" + tagWithoutLessThanAndGreaterThan + ".*?>)").matcher(substring);
                while (matcher2.find()) {
                    String group = matcher2.group();
                    String content = substring.replace(group, "");
                    // A unit is either a whole ruby element, or any leading tags followed by one
                    // non-space character, a space, a full-width space, or a newline.
                    Matcher charMatcher = Pattern.compile("((<ruby.*?>(.*?)ruby>)|(<[^<>]+>*)*[\\S| |　|\\n])").matcher(content);
                    StringBuilder sb = new StringBuilder();
                    while (charMatcher.find()) {
                        sb.append(group);
                        sb.append(charMatcher.group());
                        sb.append("</" + tagWithoutLessThanAndGreaterThan + ">");
                    }
                    arrayList.add(sb.toString());
                    // Writes a placeholder instead of the result at once. The rebuilt text still
                    // contains the tag, so inserting it directly would make later replaceFirst
                    // calls match it again.
                    text = text.replaceFirst(PathBuilder.appendTwo(new StringBuilder("<").append(tagWithoutLessThanAndGreaterThan).append(".*?>(.*?)"), tagWithoutLessThanAndGreaterThan, ">"), UUID.nameUUIDFromBytes(String.valueOf(placeholderIndex).getBytes()).toString());
                    placeholderIndex++;
                }
            }
            for (int i = 0; i < arrayList.size(); i++) {
                // nameUUIDFromBytes is deterministic, so index i produces the same placeholder
                // string here as it did when it was inserted.
                text = text.replace(UUID.nameUUIDFromBytes(String.valueOf(i).getBytes()).toString(), (CharSequence) arrayList.get(i));
            }
        }
        return text;
    }

    /**
     * PBKDF2 with HMAC-SHA1, 1024 iterations and a 256-bit length gives a 32-byte AES key. Returns
     * null if the key factory or spec fails.
     */
    public static SecretKeySpec deriveAesKey(char[] pass, byte[] salt) {

        int iterationCount = 1024;
        int keyLength = 256;

        PBEKeySpec keySpec = new PBEKeySpec(pass, salt, iterationCount, keyLength);

        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            SecretKey keyTmp = keyFactory.generateSecret(keySpec);
            SecretKeySpec sks = new SecretKeySpec(keyTmp.getEncoded(), "AES");
            return sks;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File createFontTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // The pid and tid in the prefix keep different processes and threads from competing for
        // the same names.
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int attempt = 0; attempt < 100; attempt++) {
            File file = new File(cacheDir, prefix + attempt);
            try {
                // createNewFile succeeds only when this call created the file, so an existing file
                // is never reused. After 100 taken names, or with no cache directory, the method
                // returns null. The caller must delete the file.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    public static int indexOf(int[] array, int value, int start, int end) {
        // Linear scan over [start, end). Returns -1 when the value is absent or start >= end.
        while (start < end) {
            if (array[start] == value) {
                return start;
            }
            start++;
        }
        return -1;
    }

    /**
     * 0 maps to 1 and 1 maps to 2. Any other value throws.
     */
    public static int toBackoffPolicy(int value) {
        if (value == 0) {
            return 1;
        }
        if (value == 1) {
            return 2;
        }
        throw new IllegalArgumentException("Could not convert " + value + " to BackoffPolicy");
    }

    /**
     * 0 to 4 map to 1 to 5. 5 maps to 6 only on API 30 (R) or later, and throws on older releases
     * or for any other value.
     */
    public static int toNetworkType(int value) {
        if (value == 0) {
            return 1;
        }
        if (value != 1) {
            if (value == 2) {
                return 3;
            }
            if (value == 3) {
                return 4;
            }
            if (value == 4) {
                return 5;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || value != 5) {
                throw new IllegalArgumentException("Could not convert " + value + " to NetworkType");
            }
            return 6;
        }
        return 2;
    }

    /**
     * 0 maps to 1 and 1 maps to 2. Any other value throws.
     */
    public static int toOutOfQuotaPolicy(int value) {
        if (value == 0) {
            return 1;
        }
        if (value == 1) {
            return 2;
        }
        throw new IllegalArgumentException("Could not convert " + value + " to OutOfQuotaPolicy");
    }

    /**
     * Maps 0 to 5 to value + 1, giving the 1-based states whose names workStateToInt's error
     * message spells out.
     */
    public static int toWorkState(int value) {
        if (value == 0) {
            return 1;
        }
        if (value == 1) {
            return 2;
        }
        if (value == 2) {
            return 3;
        }
        if (value == 3) {
            return 4;
        }
        if (value == 4) {
            return 5;
        }
        if (value == 5) {
            return 6;
        }
        throw new IllegalArgumentException("Could not convert " + value + " to State");
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged, checked or not.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(x)"; the
        // method never returns.
        throw (T) thrown;
    }
}
