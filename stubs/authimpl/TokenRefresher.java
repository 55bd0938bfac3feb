/* Stand-in for the auth library's token refresher (invented name); only its logger, which app/async/DispatchRunnable kind 3 uses, a kind that nothing in the app builds. */
package authimpl;

public final class TokenRefresher {
    public static final Log logger = new Log();

    public static final class Log {
        public void v(String message) {
        }
    }
}
