/*
 * Strips leading and trailing runs of ASCII spaces, tabs, newlines and carriage returns from event
 * names and user profile keys, logging a warning for each side that changed.
 */
package io.repro.android.util;

import io.repro.android.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EventNameSanitizer {

    /**
     * Only these four characters count, so other whitespace, such as a full-width space, is kept.
     */
    private static final Pattern leadingPattern = Pattern.compile("^[ \\n\\r\\t]+");
    private static final Pattern trailingPattern = Pattern.compile("[ \\n\\r\\t]+$");

    public enum NameType {
        CustomEventName,
        UserProfileKey
    }

    public static String trim(String target, NameType type) {
        // A null type also gives null, even when target is not null.
        if (target == null || type == null) {
            return null;
        }

        String result = target;
        Matcher leadingMatcher = leadingPattern.matcher(result);
        if (leadingMatcher.find()) {
            Logger.logWarning("Remove tabs and half width space and new lines and carriage return from the beginning of " + type.name());
            // Example: a tab and a space, then buy, then a newline, ends as buy after both steps.
            // A name made only of these characters becomes empty here, and the trailing pattern
            // then finds nothing.
            result = leadingMatcher.replaceFirst("");
        }
        Matcher trailingMatcher = trailingPattern.matcher(result);
        if (trailingMatcher.find()) {
            Logger.logWarning("Remove tabs and half width space and new lines and carriage return from the end of " + type.name());
            result = trailingMatcher.replaceFirst("");
        }
        return result;
    }
}
