/* Stand-in for a library-internal type under an invented name that no served package holds; only the members that app/db/CompatUtil uses. */
package n0;

public class g_2 {
    public f_2 a;
    public android.media.MediaFormat b;
    public android.view.Surface d;
    public android.media.MediaCrypto e;
}
