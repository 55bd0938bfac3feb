/*
 * Gathers stateless static helpers: sums that add extra lengths to a value returned by another
 * class, a name lookup for JSON token codes, a byte parse that collects results into an immutable
 * list, conversions between View visibility constants and small integer states, and
 * string-building shortcuts. The class is abstract and has only static methods, so every call
 * depends only on its arguments and on the classes it calls.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.datastore.preferences.protobuf.k_2;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.checks.ErrorReporter;
import app.checks.Validator;
import com.google.common.collect.ImmutableList;
import app.parsing.ByteParser;
import app.parsing.ParseCallback;
import app.parsing.ParseResult;
import text.StringBuilderUtil;

import com.google.android.gms.internal.firebase_auth.zzhf;
import com.google.android.gms.internal.gtm.zzto;
import com.google.android.gms.internal.measurement.zzen;

import java.util.HashMap;
import java.util.Objects;

public abstract class PathBuilder {

    public static int sizeOfField(int a, int b, int c, int d) {
        // Adds b, c and d to the value zzen.zzg returns for a.
        return zzen.zzg(a) + b + c + d;
    }

    /**
     * Maps token codes 1 to 10 to their names; any other code returns the four-character string
     * "null", not a null reference.
     */
    public static String jsonTokenName(final int type) {
        switch (type) {
            case 1: {
                return "BEGIN_ARRAY";
            }
            case 2: {
                return "END_ARRAY";
            }
            case 3: {
                return "BEGIN_OBJECT";
            }
            case 4: {
                return "END_OBJECT";
            }
            case 5: {
                return "NAME";
            }
            case 6: {
                return "STRING";
            }
            case 7: {
                return "NUMBER";
            }
            case 8: {
                return "BOOLEAN";
            }
            case 9: {
                return "NULL";
            }
            case 10: {
                return "END_DOCUMENT";
            }

            default:
                return "null";
        }
    }

    public static ParseResult parseBytes(final ByteParser parser, final byte [] input, final int inputLength) {

        final ImmutableList defaultSequence = ImmutableList.of();
        final ImmutableList.Builder c = ImmutableList.builder();
        // The parser reads input from offset 0 for inputLength bytes and reports into the
        // callback, which holds the builder; the builder is then built into an immutable list
        // wrapped in the result.
        parser.parse(input, 0, inputLength, new ParseCallback(c, 0));

        return new ParseResult(c.build());
    }

    public static final void applyVisibility(final View view, final int state) {
        // The integer state is first converted by StringBuilderUtil.ordinal, and that ordinal
        // picks the branch: 0 removes the view from its parent, 1 shows it, 2 sets it GONE and 3
        // sets it INVISIBLE. Any other ordinal leaves the view unchanged.
        switch (StringBuilderUtil.ordinal(state)) {

            case 0: {
                final ViewGroup container = (ViewGroup) view.getParent();
                // A view with no parent is left as it is.
                if (container != null) {
                    if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                        view.toString();
                        container.toString();
                    }

                    container.removeView(view);
                }
                break;
            }

            case 1: {
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Objects.toString(view);
                }

                view.setVisibility(View.VISIBLE);
                break;
            }

            case 2: {
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Objects.toString(view);
                }

                view.setVisibility(View.GONE);
                break;
            }

            case 3: {
                if (Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                    Objects.toString(view);
                }

                view.setVisibility(View.INVISIBLE);
                break;
            }
            default:
                break;

        }
    }

    public static int visibilityToState(int visibility) {

        // GONE maps to 3, VISIBLE to 2 and INVISIBLE to 4; any other value throws
        // IllegalArgumentException.
        switch (visibility) {
            case View.GONE: {

                return 3;
            }

            case View.VISIBLE: {

                return 2;
            }

            case View.INVISIBLE: {

                return 4;
            }

            default:
                throw new IllegalArgumentException(android.support.v4.media.a_2.a(visibility, "Unknown visibility "));
        }
    }

    public static int getViewState(final View view) {
        // A visible view with alpha 0 counts as state 4, the same state as INVISIBLE, because
        // nothing of it can be seen.
        if (view.getAlpha() == 0.0F && view.getVisibility() == View.VISIBLE) {
            return 4;
        }

        return visibilityToState(view.getVisibility());
    }

    public static int toLifecycleState(int state) {
        // States 1 to 4 are returned unchanged; any other value throws NullPointerException
        // because the code throws null.
        switch (state) {
            case 1: {
                return 1;
            }

            case 2: {
                return 2;
            }

            case 3: {
                return 3;
            }

            case 4: {
                return 4;
            }

            default:
                throw null;
        }
    }

    public static int sizeOfTagged(int a, int b, int c) {
        // Adds b and c to the value zzto.zzD returns for a.
        return zzto.zzD(a) + b + c;
    }

    public static int sizeOfVarint(int a, int b, int c, int d) {
        // Adds b, c and d to the value k_2.M returns for a.
        return k_2.M(a) + b + c + d;
    }

    /**
     * Adds the length of the string form of the value to the given size.
     */
    public static int sizeOfStringValue(int a, String b) {
        // A null string is converted to "null", so it adds 4; for example a = 10 and b = "abc"
        // gives 13.
        return a + String.valueOf(b).length();
    }

    public static Drawable getButtonDrawable(final LayerDrawable main) {
        return main.getDrawable(0);
    }

    public static String concatIntIntString(int a, int b, String c) {
        // The int a only sets the builder's initial capacity and is never appended, so a = 16, b =
        // 5 and c = "x" gives "x5".
        StringBuilder sb = new StringBuilder(a);
        return sb.append(c).append(b).toString();
    }

    public static String appendExceptionLabel(RecyclerView a, StringBuilder sb) {
        // Appends to the caller's builder in place and returns its whole contents, not only the
        // appended part.
        return sb.append(" ").append(a).toString();
    }

    public static String concatFragment(String a, Fragment b, String c) {
        // The fragment is appended through its toString form, between a and c.
        StringBuilder builder = new StringBuilder(a);
        builder.append(b);
        return builder.append(c).toString();
    }

    public static String concatMixed(String a, String b, int c, int d, int e) {
        // c only sets the initial capacity; the text is a, d, b, e in that order, so "w=", ",h=",
        // capacity 8, 3 and 4 give "w=3,h=4".
        StringBuilder sb = new StringBuilder(c);
        return sb.append(a).append(d).append(b).append(e).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String appendIntString(StringBuilder sb, int a, String b) {
        // Appends to the caller's builder in place and returns the builder's whole contents, not
        // only the new text.
        sb.append(a);
        return sb.append(b).toString();
    }

    public static String appendTwo(StringBuilder sb, String a, String b) {
        sb.append(a);
        return sb.append(b).toString();
    }

    public static String appendThree(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        return sb.append(c).toString();
    }

    public static StringBuilder newBuilderWith(String a, String b) {
        // Returns the builder itself so the caller can keep appending.
        return new StringBuilder().append(a).append(b);
    }

    public static void checkValues(int a, int b, int c, int d, int e) {
        // The values are checked in order from a to e, so if one check throws, the later values
        // are not checked.
        Validator.check(a);
        Validator.check(b);
        Validator.check(c);
        Validator.check(d);
        Validator.check(e);
    }

    public static void logMessage(int target, String prefix) {
        // The prefix comes before the number, so prefix "code " and target 7 report "code 7".
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(target);
        ErrorReporter.report(sb.toString());
    }

    public static void putIntoMap(int a, HashMap b, String c, int d, String e) {
        // If c and e are the same key, the second put wins: c = e = "k", a = 1 and d = 2 leave k
        // mapped to 2.
        b.put(c, a);
        b.put(e, d);
    }

    public static void appendFour(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    public static void appendChars(char[] chars, int start, int len, StringBuilder sb) {
        // Copies len chars starting at start; a range outside the array throws
        // IndexOutOfBoundsException before anything is appended.
        sb.append(new String(chars, start, len));
    }

    /**
     * Scales a dimension by a ratio (numerator/denominator) and adds an offset.
     * Formula: (size * numerator) / denominator + offset
     *
     * @param size        The base size to scale
     * @param numerator   The ratio numerator
     * @param denominator The ratio denominator
     * @param offset      The offset to add
     */
    public static int scaleAndOffset(int size, int numerator, int denominator, int offset) {
        // The product is taken before dividing, so less precision is lost: 10 × 3 / 4 = 7 after
        // integer truncation, plus offset 2 gives 9. The product wraps past Integer.MAX_VALUE, and
        // a denominator of 0 throws ArithmeticException.
        return ((size * numerator) / denominator) + offset;
    }

    public static int sizeOfAuthField(int a, int b, int c, int d) {
        // Adds b, c and d to the value zzhf.zzg returns for a.
        return zzhf.zzg(a) + b + c + d;
    }

    public static int sizeOfGtmField(int a, int b, int c, int d) {
        // Adds b, c and d to the value zzto.zzD returns for a.
        return zzto.zzD(a) + b + c + d;
    }
}
