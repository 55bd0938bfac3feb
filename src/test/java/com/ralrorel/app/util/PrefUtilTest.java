/*
 * Checks that a user built from a login answer survives a save and reads back with its type and
 * login flag. Also checks that a date counts as blocked only while it is in the saved
 * limit-release list, whether given in the API form or reformatted. Clearing the list ends that.
 */
package com.ralrorel.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import androidx.test.core.app.ApplicationProvider;

import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.Login;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import prefs.PrefsStore;

/** The stored user and the limit-release dates, in the default preferences as the app keeps them. */
@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the store starts empty and the null
        // and false checks at the start of each test hold.
        PrefsStore.initialize(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void savedPaidUserReadsBackAsPaid() throws Exception {
        Login login = new Persister().read(Login.class, new ByteArrayInputStream(("<api_xml><head><code>0000</code><status>OK</status></head>"
                + "<body><request_info/><response_info><session_info><user_rank>2</user_rank><preview_flg>0</preview_flg>"
                + "<nonpayment_flg>0</nonpayment_flg></session_info></response_info></body></api_xml>")
                .getBytes(StandardCharsets.UTF_8)), false);
        assertNull(PrefUtil.getUserObject());

        // Session info of rank 2 with both flags at 0 is expected to read back as PAID and logged
        // in.
        PrefUtil.saveUser(new UserObject(login.getSessionInfo()));

        UserObject user = PrefUtil.getUserObject();
        assertEquals(UserObject.Type.PAID, user.getUserType());
        assertTrue(user.getLoginFlg());
    }

    @Test
    public void onlyASavedLimitReleaseDateIsOpen() {
        assertFalse(PrefUtil.isDateBlocked("20261218", "yyyyMMdd"));

        PrefUtil.saveLimitReleaseDates(new ArrayList<>(Collections.singletonList("2026-12-18+09:00")));

        // The entry is saved in the API's 2026-12-18+09:00 form, yet 20261218 with pattern
        // yyyyMMdd matches, so both sides are compared as the same day. With a null pattern, the
        // raw API text matches as well.
        assertTrue(PrefUtil.isDateBlocked("20261218", "yyyyMMdd"));
        assertTrue(PrefUtil.isDateBlocked("2026-12-18+09:00", null));
        assertFalse(PrefUtil.isDateBlocked("20261217", "yyyyMMdd"));
        // Clearing removes the saved list, so the day that matched before no longer does.
        PrefUtil.clearLimitReleaseDates();
        assertFalse(PrefUtil.isDateBlocked("20261218", "yyyyMMdd"));
    }
}
