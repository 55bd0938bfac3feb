/*
 * Runs a login through CompatUtil under Robolectric: nothing is stored at first, saving writes the
 * AUTH_OBJECT pref, and loading returns the same uid and password.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralrorel.app.data.AuthObject;

/** The stored login (AUTH_OBJECT) that auto-login reads: written encoded, read back as it was given. */
@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest {

    @Test
    public void savedCredentialsComeBackDecodedAndAreNotStoredInPlain() {
        assertNull(CompatUtil.loadAuthObject());

        CompatUtil.saveAuthObject("paid01", "paid-pass");

        String stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("AUTH_OBJECT", "");
        // This only checks that the raw password does not appear in the stored string; the encoded
        // form itself is not pinned.
        assertFalse(stored.contains("paid-pass"));
        AuthObject auth = CompatUtil.loadAuthObject();
        assertEquals("paid01", auth.getUid());
        assertEquals("paid-pass", auth.getPwd());
    }
}
