package app.prefs;

// The User-Agent sent to the partner news site (HTTP requests and web views): the system's
// User-Agent with the app's name appended, so the site can tell the app's requests apart.
public final class UserAgentUtil {
    public static final String APP_AGENT = "com.ralrorel.app";
    // options of the web view's User-Agent (none set)
    public static int flags = 0;

    public static String build(String userAgent) {
        if (userAgent == null) {
            return APP_AGENT;
        }
        return userAgent + " " + APP_AGENT;
    }
}
