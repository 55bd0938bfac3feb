/* Stand-in for a library-internal type under an invented name that no served package holds; only the members that app/db/CompatUtil uses. */
package n0;

import android.media.MediaCodecInfo;

public interface z_2 {
    int g();

    MediaCodecInfo c(int index);

    boolean l(String name, String mimeType, MediaCodecInfo.CodecCapabilities capabilities);

    boolean b(MediaCodecInfo.CodecCapabilities capabilities, String mimeType);

    boolean m();
}
