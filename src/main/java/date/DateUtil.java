/*
 * Date text conversions for the API's dates (publish dates "yyyy-MM-dd+hh:mm", display dates
 * "yyyy-MM-dd'T'HH:mm:ss", the edition folders "yyyyMMdd"), Html text for the marker screens, and
 * receiver registration that works on every API level.
 */
package date;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.ralrorel.app.data.MarkerHtml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DateUtil {

    private DateUtil() {
    }

    /** Reads {@code date} in pattern {@code from} and writes it in pattern {@code to}; text that pattern cannot parse
     * comes back unchanged (as ViewUtil.reformatDate's does: callers hand on dates it already made yyyyMMdd). */
    public static String convertFormat(String date, String from, String to) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(to, Locale.JAPAN).format(new SimpleDateFormat(from, Locale.JAPAN).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A display date ("yyyy-MM-dd'T'HH:mm:ss") as "yyyy/MM/dd". */
    public static String formatDisplayDate(String date) {
        return convertFormat(date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd");
    }

    /** The latest of the dates ("yyyy-MM-dd" first), as given; null for an empty list. */
    public static String getLatestDate(List<String> dates) {
        String latest = null;
        Date latestDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        for (String date : dates) {
            try {
                Date parsed = format.parse(date);
                if (latestDate == null || parsed.after(latestDate)) {
                    latest = date;
                    latestDate = parsed;
                }
            } catch (ParseException ignored) {
                // a date that does not parse is not a candidate
            }
        }
        return latest;
    }

    public static Spanned fromHtml(String html) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /** The plain text of a marker screen's Html, escaped for a page: its characters count as those of {@link #fromHtml}. */
    public static String sanitize(String html) {
        return html == null ? "" : TextUtils.htmlEncode(fromHtml(html).toString());
    }

    /** Page script that puts each character of every marker div in a child div of its own (the units the markers' ranges count). */
    public static String buildMarkerScript(ArrayList<MarkerHtml> items) {
        StringBuilder script = new StringBuilder();
        for (MarkerHtml item : items) {
            String div = "$(\"#" + item.getDiv() + "\")";
            script.append(div).append(".html($.map(").append(div).append(".text().split(\"\"), function (c) {")
                    .append(" return $(\"<div>\").text(c).prop(\"outerHTML\"); }).join(\"\"));\n");
        }
        return script.toString();
    }

    /** The app's own broadcasts: not exported where the platform asks for the flag (API 33+). */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
