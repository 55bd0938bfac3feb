/*
 * Shifts an ISO-formatted timestamp by timeDiff milliseconds and returns it reformatted; for
 * example, 3600000 moves it one hour later. Unparsable input gives an empty string.
 */
package io.repro.android.util;

import io.repro.android.ReproUtils;

import java.util.Date;

public class TimestampFixer {
  // 指定された日付に差分時間をプラスする
  public static String shiftDate(String beforeCliendTimestamp , long timeDiff) {

    Date date = ReproUtils.parseIsoDate(beforeCliendTimestamp);
    if(date == null) return "";
    // milli-second
    long unixTime = date.getTime();
    Date dateNew = new Date(unixTime + timeDiff);
    return ReproUtils.formatIsoDate(dateNew);
  }
}
