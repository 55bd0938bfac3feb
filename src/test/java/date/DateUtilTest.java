/*
 * Checks conversion between the API's date texts and the forms the screens use, the choice of the
 * latest of several dates, and the fallback for input that cannot be read.
 */
package date;

import static org.junit.Assert.assertEquals;


import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The API's date texts as the screens convert them: edition folders, search dates, display dates. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    @Test
    public void convertsTheApiDatesAndLeavesOneItCannotRead() {
        assertEquals("20261218", DateUtil.convertFormat("2026-12-18+09:00", "yyyy-MM-dd+hh:mm", "yyyyMMdd"));
        // Month and day come out without leading zeros, and the other characters of the target
        // pattern are kept as plain text.
        assertEquals("12月18日付", DateUtil.convertFormat("20261218", "yyyyMMdd", "M月d日付"));
        assertEquals("20261201", DateUtil.convertFormat("2026/12/01", "yyyy/MM/dd", "yyyyMMdd"));
        assertEquals("2026/12/18", DateUtil.formatDisplayDate("2026-12-18T06:00:00"));
        // The latest date is picked whatever its position in the list; here it sits in the middle.
        assertEquals("2026-12-18+09:00",
                DateUtil.getLatestDate(Arrays.asList("2026-12-16+09:00", "2026-12-18+09:00", "2026-12-17+09:00")));
        // Text that does not fit the source pattern is returned unchanged rather than failing.
        assertEquals("18.12.2026", DateUtil.convertFormat("18.12.2026", "yyyy-MM-dd+hh:mm", "yyyyMMdd"));
    }
}
