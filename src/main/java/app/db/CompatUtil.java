/*
 * Collects unrelated helpers in one class whose int variant, set by each constructor, picks the
 * branch taken in a and o. One part enumerates media codecs, tests a codec feature, and creates,
 * configures and starts a MediaCodec by name, releasing it if setup fails. Static methods read XML
 * into objects and load or store encoded credentials in shared preferences. The rest shortens long
 * stack traces and maps coordinates and alpha between a view and the view root, caching one
 * reflection lookup in static fields.
 */
package app.db;

import app.util2.CookieUtils;

import Z.t_2;

import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Trace;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.view.menu.F_2;
import androidx.appcompat.view.menu.y;
import androidx.fragment.app.U_2;
import androidx.lifecycle.A_2;

import com.ralrorel.app.GlobalApp;
import com.ralrorel.app.activity.PlayVideoActivity;
import com.ralrorel.app.data.AuthObject;
import com.ralrorel.app.util.JsonSerializer;
import com.ralrorel.app.util.PrefUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import n0.z_2;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class CompatUtil implements Z1.a_2, y , androidx.customview.widget.c_2,androidx.customview.widget.d_2, A_2 , com.ralrorel.app.util.c_2, d.c_2, e4.b_2, l0.p_2, z_2, n0.h_2 {
    public static CompatUtil cachedInstance;
    public static CompatUtil defaultInstance;
    public int variant;

    public CompatUtil(int variant, boolean b){
        this.variant = variant;
    }

    public CompatUtil(Object o, int variant) {
        this.variant = variant;
    }

    public CompatUtil(int variant) {
        this.variant = variant;
        // Every case leaves variant equal to the argument, case 14 included.
        switch (variant) {
            case 1:
                return;
            case 14:
                this.variant = 14;
                return;
            default:
                return;
        }
    }

    public CompatUtil(PlayVideoActivity activity, int variant) {
        this.variant = variant;
        activity.getApplicationContext();
    }

    @Override
    public void finalize() throws Throwable {
        switch (variant) {
            case 0:
                super.finalize();
                break;
            case 1:
                super.finalize();
                break;
            default:
                super.finalize();
        }
    }

    @Override
    public androidx.lifecycle.y a(Class modelClass) {
        // Variant 12 returns a U_2 built with true. Every other variant creates modelClass through
        // its accessible no-argument constructor, and a failure is rethrown unchecked with the
        // class named in the message.
        switch (this.variant){
            case 12:
                return new U_2(true);
            default:
                try {
                    return (androidx.lifecycle.y) modelClass.newInstance();
                } catch (InstantiationException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
        }
    }

    @Override
    public boolean b(MediaCodecInfo.CodecCapabilities capabilities, String mimeType) {
        return false;
    }

    /**
     * Works with g: g gives MediaCodecList.getCodecCount, and valid indexes here run from 0 to
     * that count minus one.
     */
    @Override
    public MediaCodecInfo c(int index) {
        return MediaCodecList.getCodecInfoAt(index);
    }

    @Override
    public u0.m_2 d(l0.l_2 handler, l0.i_2 callback) {return new l0.o_2(handler, callback);}

    @Override
    public n0.i_2 e(n0.g_2 configuration) throws IOException {
        MediaCodec codec = null;
        try {
            // codec stays null if creation throws, so the catch releases only a codec that was
            // actually created before rethrowing.
            codec = createCodec(configuration);
            Trace.beginSection("configureCodec");
            // Fields b, d and e fill configure's format, surface and crypto parameters; flags 0
            // leaves out the encode flag, so the codec is set up as a decoder.
            codec.configure(
                    configuration.b, configuration.d, configuration.e, /* flags= */ 0);
            Trace.endSection();
            Trace.beginSection("startCodec");
            codec.start();
            Trace.endSection();
            return new I2.e_2(codec);
        } catch (IOException | RuntimeException e) {
            if (codec != null) {
                codec.release();
            }
            throw e;
        }
    }

    public static MediaCodec createCodec(n0.g_2 configuration) throws IOException {
        String codecName = configuration.a.a;
        Trace.beginSection("createCodec:" + codecName);
        // createByCodecName throws IllegalArgumentException for an unknown name and IOException
        // when the codec cannot be created.
        MediaCodec mediaCodec = MediaCodec.createByCodecName(codecName);
        Trace.endSection();
        return mediaCodec;
    }

    public static <T> T readXml(Class<T> c, InputStream stream) {
        Serializer serializer = new Persister();
        try {
            // strict false lets the XML carry elements and attributes the class does not declare.
            // Any parse or mapping failure is printed and becomes a null result, so callers must
            // check for null.
            return serializer.read(c, stream, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Returns the stored credentials decoded, or null when none are stored.
    public static AuthObject loadAuthObject() {
        AuthObject authObject = PrefUtil.getAuthObject();
        if (authObject == null) {
            return null;
        }
        String uid = authObject.getUid();
        String pwd = authObject.getPwd();
        // Both stored values must be non-empty; if either is missing, null is returned as if
        // nothing were stored.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(pwd)) {
            String decodedUid = null;
            String decodedPwd = null;
            try {
                decodedUid = CookieUtils.decrypt(uid);
                decodedPwd = CookieUtils.decrypt(pwd);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If decrypt throws, these fields are set to null and the object is still returned.
            authObject.setUid(decodedUid);
            authObject.setPwd(decodedPwd);
            return authObject;
        }
        return null;
    }

    // Encodes the credentials and stores them as JSON in the default preferences.
    public static void saveAuthObject(String uid, String pwd) {
        String encodedUid = null;
        String encodedPwd = null;
        try {
            encodedUid = CookieUtils.encrypt(uid);
            encodedPwd = CookieUtils.encrypt(pwd);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AuthObject authObject = new AuthObject();
        authObject.setUid(encodedUid);
        authObject.setPwd(encodedPwd);
        String json = new JsonSerializer().toJson(authObject);
        PreferenceManager.getDefaultSharedPreferences(GlobalApp.instance).edit().putString("AUTH_OBJECT", json).apply();
    }

    @Override
    public void f() {
    }

    @Override
    public int g() {
        return MediaCodecList.getCodecCount();
    }

    @Override
    public boolean h(F_2 item) {
        return false;
    }

    @Override
    public u0.m_2 i() {
        return new l0.o_2(l0.l_2.n, null);
    }

    @Override
    public int j(byte[] b, int i, int i1) {
        return i1;
    }

    @Override
    public void k() {
    }

    /**
     * True only for the feature name secure-playback paired with the video/avc MIME type; the
     * capabilities are not consulted.
     */
    @Override
    public boolean l(String name, String mimeType, MediaCodecInfo.CodecCapabilities capabilities) {
        return "secure-playback".equals(name) && "video/avc".equals(mimeType);
    }

    @Override
    public boolean m() {
        return false;
    }

    public t_2 createHelper() {
        return new t_2(this);
    }

    // Variant 5 keeps the first and last 512 frames; otherwise repeated blocks of frames are collapsed.
    @Override
    public StackTraceElement[] o(StackTraceElement[] stackTraceElements) {
        switch (this.variant){
            case 5:
                // Example: 3000 frames become 1024, frames 0 to 511 followed by 2488 to 2999;
                // traces of 1024 frames or fewer come back unchanged.
                if (stackTraceElements.length > 1024) {
                    StackTraceElement[] newStackTraceElements = new StackTraceElement[1024];
                    System.arraycopy(stackTraceElements, 0, newStackTraceElements, 0, 512);
                    System.arraycopy(stackTraceElements, stackTraceElements.length - 512,
                            newStackTraceElements, 512, 512);
                    stackTraceElements = newStackTraceElements;
                }
                return stackTraceElements;
            default:
                // first compress them all.
                HashMap<StackTraceElement, Integer> indices = new HashMap<>();
                StackTraceElement[] compressedStackTraceElements = new StackTraceElement[stackTraceElements.length];
                int newPos = 0;
                int repeat = 1;
                for (int oldPos = 0; oldPos < stackTraceElements.length; oldPos++) {
                    StackTraceElement element = stackTraceElements[oldPos];
                    // indices holds, for each frame, the position where it was last seen; meeting
                    // it again means the block from there up to here may be repeating.
                    Integer idx = indices.get(element);
                    if (idx != null) {
                        // move as long as same elements match.
                        int startPos = idx;
                        // offset is the candidate period: the block from the earlier position up
                        // to just before oldPos is compared with the same number of frames
                        // starting at oldPos.
                        int offset  = oldPos - startPos;
                        // avoid array out of bounds.
                        if (oldPos + offset <= stackTraceElements.length) {
                            boolean match = true;
                            for (int k = 0; k < offset; k++) {
                                StackTraceElement elem1 = stackTraceElements[startPos + k];
                                StackTraceElement elem2 = stackTraceElements[oldPos + k];
                                if (!elem1.equals(elem2)) {
                                    match = false;
                                    break;
                                }
                            }
                            if (match) {
                                // found a pattern
                                // copy the block of data
                                int len = oldPos - idx;
                                // Repetitions are copied while repeat is below 10, so the first
                                // occurrence plus nine copies survive and later ones are skipped.
                                // For example, a 2-frame block repeated 15 times (30 frames)
                                // leaves 20 frames, while A B A B A B C keeps all 7 frames.
                                if (repeat < 10) {
                                    System.arraycopy(stackTraceElements, oldPos, compressedStackTraceElements, newPos, len);
                                    newPos += len;
                                    repeat++;
                                }
                                // Pointing the index at the newest copy lets the next repetition
                                // be matched against this one.
                                indices.put(element, oldPos);
                                // skip past the repeated block.
                                oldPos += len - 1;
                                continue;
                            }
                        }
                    }
                    // reset repeat count, increment newPos
                    repeat = 1;
                    // A frame that starts no repeat is copied and the run counter resets, so a
                    // later repeating block starts its count afresh.
                    compressedStackTraceElements[newPos++] = stackTraceElements[oldPos];
                    // store original position
                    indices.put(element, oldPos);
                }
                StackTraceElement[] trimmedStackTraceElements = new StackTraceElement[newPos];
                System.arraycopy(compressedStackTraceElements, 0, trimmedStackTraceElements, 0, newPos);

                // The original array comes back when nothing was removed, as in the A B A B A B C
                // case.
                if (newPos < stackTraceElements.length) {
                    return trimmedStackTraceElements;
                }
                return stackTraceElements;
        }
    }

    public static Method legacyMethod;
    public static boolean legacyChecked;
    public static Method transitionAlphaMethod;
    public static boolean transitionAlphaChecked;

    @Override
    public void onCloseMenu(androidx.appcompat.view.menu.n_2 menu, boolean allMenusAreClosing) {

    }

    public float getTransitionAlpha(View view) {
        // The reflective lookup runs once per process; transitionAlphaChecked stays true even when
        // the method is missing, so later calls go straight to the fallback.
        if (!transitionAlphaChecked) {
            try {
                transitionAlphaMethod = View.class.getDeclaredMethod("getTransitionAlpha");
                transitionAlphaMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                // Do nothing
            }
            transitionAlphaChecked = true;
        }
        // An IllegalAccessException falls through to the tag-based fallback, while an exception
        // thrown inside getTransitionAlpha is rethrown unchecked with its cause.
        if (transitionAlphaMethod != null) {
            try {
                return (float)transitionAlphaMethod.invoke(view);
            } catch (IllegalAccessException e) {
                // Fall back to the saved alpha below
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
        // The fallback divides the current alpha by a value saved as a view tag: alpha 0.3 with a
        // saved 0.6 gives 0.5; without the tag, the plain alpha is returned.
        Float savedAlpha = (Float) view.getTag(2131362654);
        if (savedAlpha != null) {
            return view.getAlpha() / savedAlpha;
        } else {
            return view.getAlpha();
        }
    }

    public void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
        v.setLeft(left);
        v.setTop(top);
        v.setRight(right);
        v.setBottom(bottom);
    }

    /**
     * Builds in m the transform from the view's own coordinates to the root's. Recursing first
     * handles the ancestors, then each level pre-multiplies its parent's scroll, its own position
     * and its own matrix. Example: a view at left 10, top 20 in a root at 0,0 scrolled 5 down maps
     * its point 0,0 to 10,15.
     */
    public void preMapToRoot(View view, Matrix m) {
        Object parent = view.getParent();
        if (parent instanceof View) {
            View vp = (View) parent;
            preMapToRoot(vp, m);
            m.preTranslate(-vp.getScrollX(), -vp.getScrollY());
        }
        m.preTranslate(view.getLeft(), view.getTop());
        Matrix matrix = view.getMatrix();
        if (!matrix.isIdentity()) {
            m.preConcat(matrix);
        }
    }

    /**
     * The inverse of preMapToRoot: it maps root coordinates into the view's own by adding ancestor
     * scroll, subtracting positions and appending the inverse of each non-identity matrix. A
     * matrix that cannot be inverted is skipped. In the same example, root point 10,15 maps back
     * to 0,0.
     */
    public void postMapToRoot(View view, Matrix m) {
        Object parent = view.getParent();
        if (parent instanceof View) {
            View vp = (View) parent;
            postMapToRoot(vp, m);
            m.postTranslate(vp.getScrollX(), vp.getScrollY());
        }
        m.postTranslate(-view.getLeft(), -view.getTop());
        Matrix matrix = view.getMatrix();
        if (!matrix.isIdentity()) {
            Matrix inverse = new Matrix();
            if (matrix.invert(inverse)) {
                m.postConcat(inverse);
            }
        }
    }
}
