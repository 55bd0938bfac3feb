/*
 * Holds the process-wide set of regular expressions that decide which opened URLs are handled,
 * together with a callback and a Bundle that other code stores and reads back. The single instance
 * is created lazily by getInstance. Patterns enter through addPattern, either directly or from the
 * semicolon-separated manifest metadata read by loadFromManifest, and matches tests a URL against
 * them.
 */
package io.repro.android;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenUrlFilter {

    /**
     * A set, so adding the same expression twice keeps one copy. Its iteration order is
     * unspecified, which decides only which matching pattern gets named in the debug log.
     */
    private final Set<String> urlPatterns = new HashSet<>();
    private static OpenUrlFilter instance;

    private Repro.OpenUrlCallback callback;
    private Bundle bundle;

    public static OpenUrlFilter getInstance() {
        if (instance == null) {
            instance = new OpenUrlFilter();
        }
        return instance;
    }

    /**
     * Get the stored bundle
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Set the stored bundle
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }


    /**
     * Check if input url matches the filter pattern.
     *
     * @param url the URL to check
     */
    public boolean matches(String url) {

        // Null or empty URLs never match, even against a pattern such as .* that would match the
        // empty string.
        if (url == null || url.isEmpty()) {
            return false;
        }
        for (String urlPattern : urlPatterns) {
            // Each pattern is compiled on every call and tested with find, so it may match
            // anywhere in the URL. An invalid expression surfaces only here, as a
            // PatternSyntaxException.
            Pattern pattern = Pattern.compile(urlPattern);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                Logger.debug("The executed URL '" + url + "' matched the URL filter pattern '" + urlPattern + "'.");
                return true;
            }
        }

        Logger.debug("The URL executed did not match the URL filter.");
        return false;
    }

    /**
     * Set callback
     */
    public void setCallback(Repro.OpenUrlCallback callback) {
        this.callback = callback;
    }


    /**
     * Add the URL pattern to filter
     *
     * @param pattern a pattern of URLs (i.e. regular expression)
     */
    public void addPattern(String pattern) {
        // Null and empty patterns are rejected with a debug log; the expression itself is not
        // checked when added.
        if (pattern != null && !pattern.isEmpty()) {
            Logger.info("URL pattern '" + pattern + "' is set in OpenUrlFilter.");
            urlPatterns.add(pattern);
        }
        else {
            Logger.debug("OpenUrlFilter cannot be null or empty");
        }
    }


    private OpenUrlFilter() {

    }

    /**
     * Get callback
     * @return the stored callback
     */
    public Repro.OpenUrlCallback getCallback() {
        return callback;
    }

    public void loadFromManifest() {
        Bundle metaData = ReproUtils.getMetaData();
        if (metaData == null) {
            return;
        }
        String filterList = metaData.getString("io.repro.android.OpenUrlFilterRegExList");
        if (filterList == null) {
            Logger.debug("OpenUrlFilter is not set in AndroidManifest. Skip loading.");
            return;
        }
        // For a value a;;b, split yields a, an empty string and b, and addPattern skips the empty
        // piece.
        for (String pattern : filterList.split(";")) {
            addPattern(pattern);
        }
    }

}
