/*
 * Static helpers gathered in one abstract class: an offline file cache named by a name-based UUID
 * of a string key, with save times kept through PrefsStore; a path-data parser and comparer that
 * feeds android.graphics.Path; and a duration encoding that shifts a value left one bit and uses
 * the low bit to tell the nanosecond form from the millisecond form. It also turns sign-in
 * credential subtypes into zzft records and holds small view, text, date and SDK-level checks.
 * saveCacheFile and openCacheFile derive the file name the same way, so they must be given the
 * same key string. The reflective lookups for the inflater factory field and the trace method run
 * once, and their results are cached in static fields shared by all callers.
 */
package app.auth;

import H1.p_2;
import H1.v_2;

import androidx.media3.common.text.Cue;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import T1.f0_2;

import app.model.NewsArticle;
import prefs.PrefsStore;
import com.ralrorel.app.util.OneShotLayoutListener;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Path;
import android.os.Build;
import android.os.Trace;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.transition.o_2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth.zzft;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public abstract class ViewUtil {
    /**
     * Cached reflective handle on LayoutInflater's mFactory2 field; it stays null when the lookup
     * failed.
     */
    public static Field layoutFactoryField;
    /**
     * Set after the first lookup attempt, whether it succeeded or not, so the reflection runs at
     * most once.
     */
    public static boolean factoryFieldChecked;
    /**
     * Value of Trace.TRACE_TAG_APP read by reflection; it only means something once
     * isTagEnabledMethod has been set.
     */
    public static long traceTagApp;
    /**
     * Reflective handle on Trace.isTagEnabled(long); while it is null, isTraceEnabled first tries
     * Trace.isEnabled directly.
     */
    public static Method isTagEnabledMethod;
    public static long storedValue;
    public static final int DEFAULT_FLAG = 0;
    public static Boolean cachedEnabled;
    public static boolean traceChecked;
    /** The data directory (FileUtil.getDataDirectory) that the launch activities set; cached files sit under it. */
    public static String defaultText = "";
    public static String defaultTag = "";
    public static String emptyValue = "";
    /** The content folder name under defaultText, set from the prefs_name string. */
    public static String nullText = "";
    public static long lastClickTime;
    /** Whether the heap is large enough for the viewer's large images (48 MB on tablets, 32 MB on phones). */
    public static boolean hasEnoughMemory;
    public static boolean ready;
    /** Whether the article list (ListArticleActivity) stands over the viewer, which opened it: its Back key returns there. */
    public static boolean hasArticleList;

    /**
     * Looks only at the ellipsis count of the last line. It returns false for a null view, for a
     * view with no layout yet, and for a layout with no lines.
     */
    public static boolean isEllipsized(TextView textView) {
        Layout layout;
        int lineCount;
        if (textView != null && (layout = textView.getLayout()) != null && (lineCount = layout.getLineCount()) >= 1 && layout.getEllipsisCount(lineCount - 1) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns EmptyCoroutineContext.INSTANCE when the element's own key equals key, and otherwise returns
     * the element itself; getElementByKey is the matching lookup that returns the element or null.
     */
    public static CoroutineContext withoutElement(CoroutineContext.Element element, CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return Intrinsics.areEqual(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
    }

    /**
     * From API 21 the work is handed to ObjectAnimator.ofObject along the path. Older releases get
     * an ObjectAnimator that runs a fraction from 0.0 to 1.0 through an o_2 built from the
     * property and the path.
     */
    public static ObjectAnimator createPathAnimator(Object target, Property property, Path path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ObjectAnimator.ofObject(target, property, null, path);
        }
        return ObjectAnimator.ofFloat(target, new o_2(property, path), 0.0f, 1.0f);
    }

    public static void walkParents(InputConnection inputConnection, EditorInfo editorInfo, TextView textView) {
        if (inputConnection != null && editorInfo.hintText == null) {
            ViewParent parent = textView.getParent();
            while (parent instanceof View) {
                parent = parent.getParent();
            }
        }
    }

    /**
     * The listener is registered before requestLayout, so the layout pass that call triggers is
     * observed; with a null view nothing is registered.
     */
    public static void runOnLayout(View view, Runnable runnable) {
        OneShotLayoutListener oneShotLayoutListener = new OneShotLayoutListener(view, runnable);
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(oneShotLayoutListener);
            view.requestLayout();
        }
    }

    /**
     * Opens the file that saveCacheFile wrote for the same key: the name is the name-based UUID of
     * key's bytes in the platform default charset, inside the offline cache directory. A missing
     * file is logged and gives null, so callers must check for null and close any stream they get.
     */
    public static FileInputStream openCacheFile(Context context, String key) {
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(getOfflineCacheDir(context) + File.separator + UUID.nameUUIDFromBytes(key.getBytes()).toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fileInputStream = null;
        }
        return fileInputStream;
    }

    /**
     * Sets builder.k to -3.4028235E38f and builder.j to Integer.MIN_VALUE, then removes every
     * AbsoluteSizeSpan and RelativeSizeSpan from the text. Text that is not Spanned keeps its
     * content, and only the two fields change.
     */
    public static void stripSizeSpans(Cue.Builder builder) {
        builder.setTextSize(-3.4028235E38f, Integer.MIN_VALUE);
        if (builder.getText() instanceof Spanned) {
            // A read-only Spanned is rewrapped as a SpannableString so spans can be removed, and
            // the new object replaces builder.a.
            if (!(builder.getText() instanceof Spannable)) {
                builder.setText(SpannableString.valueOf(builder.getText()));
            }
            CharSequence charSequence = builder.getText();
            charSequence.getClass();
            Spannable spannable = (Spannable) charSequence;
            int length = spannable.length();
            for (Object span : spannable.getSpans(0, length, Object.class)) {
                if ((span instanceof AbsoluteSizeSpan) || (span instanceof RelativeSizeSpan)) {
                    spannable.removeSpan(span);
                }
            }
        }
    }

    /**
     * Merges the map entries for the keys in key order. With a null style: null keys give null,
     * one key returns the map's own entry (which may be null) with no new object, several keys
     * fill a fresh M0.g_2 by passing each entry to its a method, and an empty array falls through
     * to return null. With a style, every entry is passed to style.a and that same style is
     * returned.
     */
    public static M0.g_2 mergeByKeys(M0.g_2 style, String[] keys, Map map) {
        if (style == null) {
            if (keys == null) {
                return null;
            }
            if (keys.length == 1) {
                return (M0.g_2) map.get(keys[0]);
            }
            if (keys.length > 1) {
                M0.g_2 merged = new M0.g_2();
                for (String key : keys) {
                    merged.a((M0.g_2) map.get(key));
                }
                return merged;
            }
        } else if (keys != null) {
            if (keys.length == 1) {
                style.a((M0.g_2) map.get(keys[0]));
            } else if (keys.length > 1) {
                for (String key : keys) {
                    style.a((M0.g_2) map.get(key));
                }
            }
        }
        return style;
    }

    /**
     * Records the current time under key through PrefsStore.putLong before anything else, so the
     * time is updated even when inputStream is null or the copy fails. The stream is copied in
     * 1024-byte chunks until read returns -1. It is not closed here, so the caller keeps ownership
     * of it, and every exception is only printed.
     */
    public static void saveCacheFile(Context context, String key, InputStream inputStream) {
        PrefsStore.putLong(System.currentTimeMillis(), key);
        File file = new File(getOfflineCacheDir(context), UUID.nameUUIDFromBytes(key.getBytes()).toString());
        if (inputStream != null) {
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    } else {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        return;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Builds the nanosecond form for units ordered no later than SECONDS in X3.c_2: the result of
     * f0_2.i for value, unit and NANOSECONDS, shifted left one bit so the low bit stays 0, unlike
     * encodeDuration's millisecond form. This path makes no range check; larger units go to
     * toDurationLong.
     */
    public static final long toDurationInt(int value, X3.c_2 unit) {
        long result;
        Intrinsics.checkNotNullParameter(unit, "unit");
        if (unit.compareTo(X3.c_2.SECONDS) <= 0) {
            result = f0_2.i(value, unit, X3.c_2.NANOSECONDS) << 1;
            // read for their class-initialization side effect
            int durationFlag = X3.a_2.d;
            int durationJvmFlag = X3.b_2.a;
        } else {
            result = toDurationLong(value, unit);
        }
        return result;
    }

    /**
     * Chooses between the two encodings. max is 4611686018426999999 passed through f0_2.i from
     * NANOSECONDS to unit, and values within -max to max get the nanosecond form.
     */
    public static final long toDurationLong(long value, X3.c_2 unit) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        X3.c_2 nanoseconds = X3.c_2.NANOSECONDS;
        long max = f0_2.i(4611686018426999999L, nanoseconds, unit);
        long min = -max;
        if (min < max) {
            long maxRemainder = max % 1;
            if (maxRemainder < 0) {
                maxRemainder += 1;
            }
            long minRemainder = min % 1;
            if (minRemainder < 0) {
                minRemainder += 1;
            }
            long difference = (maxRemainder - minRemainder) % 1;
            if (difference < 0) {
                difference += 1;
            }
            max -= difference;
        }
        if (min <= value && value <= max) {
            long nanos = f0_2.i(value, unit, nanoseconds) << 1;
            // read for their class-initialization side effect
            int durationFlag = X3.a_2.d;
            int durationJvmFlag = X3.b_2.a;
            return nanos;
        }
        // Outside that range the value is converted to MILLISECONDS through the convert call on
        // the units' a fields, clamped by clampDuration, and encoded by encodeDuration with the
        // low bit set.
        X3.c_2 milliseconds = X3.c_2.MILLISECONDS;
        Intrinsics.checkNotNullParameter(milliseconds, "targetUnit");
        return encodeDuration(clampDuration(milliseconds.a.convert(value, unit.a)));
    }

    /**
     * Lowercases only ASCII A to Z, leaving every other character alone, including non-ASCII
     * letters. When no uppercase letter is found, the same String instance is returned with
     * nothing allocated. Otherwise conversion starts at the first hit: XOR with ' ' (32) flips the
     * case bit, so 'A' (65) becomes 'a' (97), and "Content-Type" becomes "content-type".
     */
    public static String toLowerAscii(String text) {
        int length = text.length();
        for (int index = 0; index < length; index++) {
            char charAt = text.charAt(index);
            if (charAt >= 'A' && charAt <= 'Z') {
                char[] charArray = text.toCharArray();
                while (index < length) {
                    char c = charArray[index];
                    if (c >= 'A' && c <= 'Z') {
                        charArray[index] = (char) (c ^ ' ');
                    }
                    index++;
                }
                return String.valueOf(charArray);
            }
        }
        return text;
    }

    /**
     * Mirror of toLowerAscii for a to z: 'a' (97) XOR 32 gives 'A' (65), and a string with no
     * lowercase ASCII letter comes back as the same instance.
     */
    public static String toUpperAscii(String text) {
        int length = text.length();
        for (int index = 0; index < length; index++) {
            char charAt = text.charAt(index);
            if (charAt >= 'a' && charAt <= 'z') {
                char[] charArray = text.toCharArray();
                while (index < length) {
                    char c = charArray[index];
                    if (c >= 'a' && c <= 'z') {
                        charArray[index] = (char) (c ^ ' ');
                    }
                    index++;
                }
                return String.valueOf(charArray);
            }
        }
        return text;
    }

    /**
     * Maps the credential to a zzft by the first subtype it matches, tested in this order: H1.l_2,
     * H1.d_2, p_2, H1.k_2, H1.o_2, then v_2. Each fixed branch tags the record with its provider
     * string and carries token; any other type throws IllegalArgumentException.
     */
    public static zzft toAuthCredential(H1.b_2 credential, String token) {
        Preconditions.checkNotNull(credential);
        if (H1.l_2.class.isAssignableFrom(credential.getClass())) {
            H1.l_2 googleCredential = (H1.l_2) credential;
            Preconditions.checkNotNull(googleCredential);
            return new zzft(googleCredential.a, googleCredential.b, "google.com", null, null, null, token, null);
        }
        if (H1.d_2.class.isAssignableFrom(credential.getClass())) {
            H1.d_2 facebookCredential = (H1.d_2) credential;
            Preconditions.checkNotNull(facebookCredential);
            return new zzft(null, facebookCredential.a, "facebook.com", null, null, null, token, null);
        }
        if (p_2.class.isAssignableFrom(credential.getClass())) {
            p_2 twitterCredential = (p_2) credential;
            Preconditions.checkNotNull(twitterCredential);
            return new zzft(null, twitterCredential.a, "twitter.com", null, twitterCredential.b, null, token, null);
        }
        if (H1.k_2.class.isAssignableFrom(credential.getClass())) {
            H1.k_2 githubCredential = (H1.k_2) credential;
            Preconditions.checkNotNull(githubCredential);
            return new zzft(null, githubCredential.a, "github.com", null, null, null, token, null);
        }
        if (H1.o_2.class.isAssignableFrom(credential.getClass())) {
            H1.o_2 playGamesCredential = (H1.o_2) credential;
            Preconditions.checkNotNull(playGamesCredential);
            return new zzft(null, null, "playgames.google.com", null, null, playGamesCredential.a, token, null);
        }
        if (!v_2.class.isAssignableFrom(credential.getClass())) {
            throw new IllegalArgumentException("Unsupported credential type.");
        }
        v_2 genericCredential = (v_2) credential;
        Preconditions.checkNotNull(genericCredential);
        // A v_2 that already holds a zzft in d returns it as it is, and token is then not applied;
        // otherwise a record is built from its fields together with token.
        zzft result = genericCredential.d;
        if (result == null) {
            result = new zzft(genericCredential.b, genericCredential.c, genericCredential.a, null, genericCredential.f, null, token, genericCredential.e);
        }
        return result;
    }

    /**
     * When both arguments are the same object nothing is passed on, so a throwable is never handed
     * over as suppressed by itself.
     */
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (throwable != exception) {
            throwable.addSuppressed(exception);
        }
    }

    /**
     * Compares structure only: the same number of nodes and, pair by pair, the same command char
     * in a and the same length of the b array; the numbers themselves are not compared. If either
     * array is null the result is false, even when both are null.
     */
    public static boolean isSamePathShape(v.d_2[] nodes, v.d_2[] otherNodes) {
        if (nodes != null && otherNodes != null) {
            if (nodes.length != otherNodes.length) {
                return false;
            }
            for (int index = 0; index < nodes.length; index++) {
                v.d_2 node = nodes[index];
                char type = node.a;
                v.d_2 otherNode = otherNodes[index];
                if (type != otherNode.a || node.b.length != otherNode.b.length) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * For name "count" and value -1 the message reads "count (-1) must be >= 0"; zero passes.
     */
    public static void checkNonNegative(long value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " (" + value + ") must be >= 0");
        }
    }

    /**
     * Reads the long stored under key in PrefsStore.prefs. A missing entry reads as 0, so an
     * unknown key counts as expired. An entry expires once 300000 ms, five minutes, have passed.
     */
    public static boolean isCacheExpired(String key) {
        long savedAt = PrefsStore.prefs.getLong(key, 0L);
        return System.currentTimeMillis() - savedAt >= 300000;
    }

    // limits a millisecond value to the range a duration can hold
    public static long clampDuration(long value) {
        // The bound is 2^62 - 1, so after encodeDuration's shift and +1 the largest result is 2^63
        // - 1, Long.MAX_VALUE, and nothing overflows.
        if (value < -4611686018427387903L) {
            return -4611686018427387903L;
        }
        if (value > 4611686018427387903L) {
            return 4611686018427387903L;
        }
        return value;
    }

    /**
     * Returns a new array of exactly size elements: a smaller size truncates and a larger one pads
     * with 0.0f, so [1, 2, 3] with size 5 gives [1, 2, 3, 0, 0]. A negative size throws
     * IllegalArgumentException.
     */
    public static float[] copyOfFloats(float[] values, int size) {
        if (size >= 0) {
            int length = values.length;
            if (length < 0) {
                throw new ArrayIndexOutOfBoundsException();
            }
            float[] copy = new float[size];
            System.arraycopy(values, 0, copy, 0, Math.min(size, length));
            return copy;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Splits path data into nodes, one per command letter, each holding that letter and its
     * numbers; null input gives null. The letters e and E are not taken as commands, so exponents
     * stay inside numbers. For "M1,2L3 4z" the loop produces M [1, 2] and L [3, 4], and the
     * trailing z is added after the loop.
     */
    public static v.d_2[] parsePathData(String pathData) {
        float[] values;
        if (pathData == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        // Scanning starts at 1 so the command letter at start is never taken as the end of its own
        // segment.
        int position = 1;
        int start = 0;
        while (position < pathData.length()) {
            int end = position;
            while (end < pathData.length()) {
                char charAt = pathData.charAt(end);
                if (((charAt - 'Z') * (charAt - 'A') <= 0 || (charAt - 'z') * (charAt - 'a') <= 0) && charAt != 'e' && charAt != 'E') {
                    break;
                }
                end++;
            }
            String command = pathData.substring(start, end).trim();
            if (command.length() > 0) {
                if (command.charAt(0) != 'z' && command.charAt(0) != 'Z') {
                    try {
                        // Sized to the command length, which every number count stays below;
                        // copyOfFloats trims the array to count afterwards.
                        float[] parsed = new float[command.length()];
                        // Index 0 holds the command letter, so numbers start at 1.
                        int tokenStart = 1;
                        int count = 0;
                        while (tokenStart < command.length()) {
                            int tokenEnd = tokenStart;
                            boolean afterExponent = false;
                            boolean seenDot = false;
                            boolean endFound = false;
                            boolean nextStartsHere = false;
                            for (; tokenEnd < command.length(); tokenEnd++) {
                                char charAt2 = command.charAt(tokenEnd);
                                if (charAt2 != ' ') {
                                    if (charAt2 != 'E' && charAt2 != 'e') {
                                        switch (charAt2) {
                                            case ',':
                                                afterExponent = false;
                                                endFound = true;
                                                break;
                                            case '-':
                                                // a minus not following an exponent starts the next number
                                                if (tokenEnd != tokenStart && !afterExponent) {
                                                    afterExponent = false;
                                                    endFound = true;
                                                    nextStartsHere = true;
                                                    break;
                                                }
                                                afterExponent = false;
                                                break;
                                            case '.':
                                                // a second dot starts the next number
                                                if (!seenDot) {
                                                    afterExponent = false;
                                                    seenDot = true;
                                                    break;
                                                }
                                                afterExponent = false;
                                                endFound = true;
                                                nextStartsHere = true;
                                                break;
                                            default:
                                                afterExponent = false;
                                                break;
                                        }
                                    } else {
                                        // e or E marks an exponent, so a '-' right after it, as in
                                        // "1e-5", stays inside the same number.
                                        afterExponent = true;
                                    }
                                } else {
                                    afterExponent = false;
                                    endFound = true;
                                }
                                if (endFound) {
                                    break;
                                }
                            }
                            if (tokenStart < tokenEnd) {
                                parsed[count] = Float.parseFloat(command.substring(tokenStart, tokenEnd));
                                count++;
                            }
                            // When the delimiter itself begins the next number ('-' or a second
                            // '.'), the next token starts on it rather than after it. So "10-5"
                            // yields 10 and -5, and "0.5.5" yields 0.5 and 0.5.
                            tokenStart = nextStartsHere ? tokenEnd : tokenEnd + 1;
                        }
                        values = copyOfFloats(parsed, count);
                    } catch (NumberFormatException e) {
                        // A malformed number is rethrown with the command text in the message.
                        throw new RuntimeException("error in parsing \"" + command + "\"", e);
                    }
                } else {
                    // z and Z get an empty value array.
                    values = new float[0];
                }
                list.add(new v.d_2(command.charAt(0), values));
            }
            start = end;
            position = end + 1;
        }
        // A single command letter at the very end, like the z in "M1,2L3 4z", is never reached by
        // the loop because position is already past the end, so it is added here with no numbers.
        if (position - start == 1 && start < pathData.length()) {
            list.add(new v.d_2(pathData.charAt(start), new float[0]));
        }
        return (v.d_2[]) list.toArray(new v.d_2[list.size()]);
    }

    /**
     * Returns null for null data. Errors from v.d_2.b while it fills the Path are rethrown with
     * the whole path string in the message, but errors from parsePathData come before the try and
     * surface as its own RuntimeException.
     */
    public static Path createPath(String pathData) {
        Path path = new Path();
        v.d_2[] nodes = parsePathData(pathData);
        if (nodes != null) {
            try {
                v.d_2.b(nodes, path);
                return path;
            } catch (RuntimeException e) {
                throw new RuntimeException(android.support.v4.media.a_2.b("Error in parsing ", pathData), e);
            }
        }
        return null;
    }

    /**
     * Charset choice, in order: an explicit charset wins, then UTF-8 when useDefaultCharset is
     * set, then Cp437, and the platform default only if Cp437 is unsupported.
     */
    public static String decodeBytes(byte[] bytes, boolean useDefaultCharset, Charset charset) {
        if (charset != null) {
            return new String(bytes, charset);
        }
        if (useDefaultCharset) {
            return new String(bytes, Charsets.UTF_8);
        }
        try {
            return new String(bytes, "Cp437");
        } catch (UnsupportedEncodingException unused) {
            return new String(bytes);
        }
    }

    /**
     * Builds a new array of the same length that holds a new v.d_2 made from each node by its
     * one-argument constructor; null gives null.
     */
    public static v.d_2[] deepCopyPath(v.d_2[] nodes) {
        if (nodes == null) {
            return null;
        }
        v.d_2[] copy = new v.d_2[nodes.length];
        for (int index = 0; index < nodes.length; index++) {
            copy[index] = new v.d_2(nodes[index]);
        }
        return copy;
    }

    /**
     * The product is truncated toward zero, so 3 dp at density 1.5 gives 4.5 and returns 4;
     * pxFromDp computes the same value.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxFromDp(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    // shifts the value and sets the low bit that marks a millisecond duration
    public static final long encodeDuration(long value) {
        int durationFlag = X3.a_2.d;
        int durationJvmFlag = X3.b_2.a;
        // For example, 1500 becomes 3001. In toDurationLong the input first goes through
        // clampDuration, which keeps it within ±(2^62 - 1), so this shift does not overflow.
        return (value << 1) + 1;
    }

    /**
     * Case-insensitive equality over ASCII letters only. first.length() is read before the
     * identity test, so a null first throws even when second is null too.
     */
    public static boolean equalsIgnoreCaseAscii(String first, String second) {
        int length = first.length();
        if (first == second) {
            return true;
        }
        if (length != second.length()) {
            return false;
        }
        for (int index = 0; index < length; index++) {
            char charAt = first.charAt(index);
            char charAt2 = second.charAt(index);
            if (charAt != charAt2) {
                // (c | 32) - 'a' maps both cases of a letter to 0 to 25. For any other character
                // the subtraction wraps as an unsigned char to 26 or more, so differing
                // non-letters fail; for example '@' gives 64 | 32 = 96, and 96 minus 97 wraps to
                // 65535.
                char c = (char) ((charAt | ' ') - 'a');
                if (c >= 26 || c != ((char) ((charAt2 | ' ') - 'a'))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null, with no listener set, when id is not found under view; otherwise it returns
     * the found view after setting the listener.
     */
    public static View findViewAndSetClick(View view, int id, View.OnClickListener onClickListener) {
        View findViewById = view.findViewById(id);
        if (findViewById == null) {
            return null;
        }
        findViewById.setOnClickListener(onClickListener);
        return findViewById;
    }

    /**
     * Writes factory2 straight into LayoutInflater's mFactory2 field by reflection, so any factory
     * already there is replaced. The field is looked up only once; if it is missing, or the write
     * is refused, the call does nothing.
     */
    public static void setLayoutFactory(LayoutInflater layoutInflater, LayoutInflater.Factory2 factory2) {
        if (!factoryFieldChecked) {
            try {
                layoutFactoryField = LayoutInflater.class.getDeclaredField("mFactory2");
                layoutFactoryField.setAccessible(true);
            } catch (NoSuchFieldException unused) {
                // field missing: the factory is left unset
            }
            factoryFieldChecked = true;
        }
        Field field = layoutFactoryField;
        if (field != null) {
            try {
                field.set(layoutInflater, factory2);
            } catch (IllegalAccessException unused2) {
                Objects.toString(layoutInflater);
            }
        }
    }

    /**
     * Parses date with pattern in Locale.JAPAN and returns it as yyyyMMdd; text the pattern cannot
     * parse comes back unchanged.
     */
    public static String reformatDate(String date, String pattern) {
        Calendar instance = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.JAPAN);
        try {
            instance.setTime(simpleDateFormat.parse(date));
            return android.text.format.DateFormat.format("yyyyMMdd", instance).toString();
        } catch (ParseException unused) {
            return date;
        }
    }

    /**
     * Returns element itself when its key equals key, and otherwise null.
     */
    public static CoroutineContext.Element getElementByKey(CoroutineContext.Element element, CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        if (Intrinsics.areEqual(element.getKey(), key)) {
            return element;
        }
        return null;
    }

    /**
     * Returns the absolute path of an offline folder under the app cache directory, creating it
     * when needed. It returns null when the folder cannot be created, including when a plain file
     * already has that name.
     */
    public static String getOfflineCacheDir(Context context) {
        File file = new File(context.getCacheDir(), "offline");
        if (!file.exists() || !file.isDirectory()) {
            if (!file.mkdirs()) {
                file = null;
            }
        }
        if (file != null) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Null when the cursor has no such column, because getColumnIndex then gives -1.
     */
    public static String getStringColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        if (columnIndex >= 0) {
            return cursor.getString(columnIndex);
        }
        return null;
    }

    /**
     * Reads the month from characters 5 to 6 and the day from 8 to 9 of article3.date, so "04" and
     * "05" there give 4 and 5, since parseInt drops leading zeros. The result is built as month,
     * the 2131886799 string, day, then the 2131886798 string. A null article or an empty date
     * gives "".
     */
    public static String formatMonthDay(Context context, NewsArticle article3) {
        String result = "";
        if (article3 == null) {
            context.getClass().toString();
            return "";
        }
        String dateText = article3.publishDate;
        if (dateText != null && dateText.length() != 0) {
            // Text shorter than ten characters throws from these substring calls, which sit
            // outside the try.
            dateText.substring(0, 4);
            String monthText = dateText.substring(5, 7);
            String dayText = dateText.substring(8, 10);
            try {
                int month = Integer.parseInt(monthText);
                int day = Integer.parseInt(dayText);
                result = "" + month + context.getResources().getString(2131886799) + day + context.getResources().getString(2131886798);
            } catch (Exception unused) {
                // an unparsable date leaves the result empty
            }
        }
        return result;
    }

    /**
     * Hides the soft keyboard using the focused view's window token, then requests focus again so
     * that view stays focused. Nothing happens without an activity or a focused view.
     */
    public static void hideKeyboard(Activity activity) {
        View currentFocus;
        if (activity != null && (currentFocus = activity.getCurrentFocus()) != null) {
            ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            currentFocus.requestFocus();
        }
    }

    /**
     * Returns false on release builds, whose codename is "REL". Otherwise it compares the two
     * codenames uppercased in Locale.ROOT by plain string order, so a build codename "TIRAMISU"
     * against "S" gives true.
     */
    public static boolean isCodenameAtLeast(String codename, String buildCodename) {
        if ("REL".equals(buildCodename)) {
            return false;
        }
        Locale locale = Locale.ROOT;
        return buildCodename.toUpperCase(locale).compareTo(codename.toUpperCase(locale)) >= 0;
    }

    /**
     * True from SDK 31, or on SDK 30 preview builds whose codename sorts at or after "S".
     */
    public static boolean isAndroid12OrLater() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 31 || (sdk >= 30 && isCodenameAtLeast("S", Build.VERSION.CODENAME))) {
            return true;
        }
        return false;
    }

    /**
     * True from SDK 33, or on SDK 32 preview builds whose codename sorts at or after "TIRAMISU".
     */
    public static boolean isAndroid13OrLater() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33 || (sdk >= 32 && isCodenameAtLeast("Tiramisu", Build.VERSION.CODENAME))) {
            return true;
        }
        return false;
    }

    /**
     * While isTagEnabledMethod is null, Trace.isEnabled is tried first. If that method or class is
     * missing, TRACE_TAG_APP and isTagEnabled are looked up once by reflection and used on every
     * later call. An InvocationTargetException rethrows its cause, wrapped unless it is already a
     * RuntimeException, and any other failure returns false.
     */
    public static boolean isTraceEnabled() {
        boolean enabled = false;
        try {
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError unused) {
            // falls back to the reflective lookup below
        }
        try {
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", long.class);
            }
            enabled = (Boolean) isTagEnabledMethod.invoke(null, traceTagApp);
        } catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            }
        }
        return enabled;
    }
}
