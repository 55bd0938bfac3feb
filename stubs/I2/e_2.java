/* Stand-in for a library-internal type under an invented name that no served package holds; only the members that app/db/CompatUtil uses. */
package I2;

public class e_2 implements n0.i_2 {
    public e_2(android.media.MediaCodec codec) {
    }
}
