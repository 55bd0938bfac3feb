/* Stand-in for the auth library's token refresh request (invented name), as app/async/DispatchRunnable kind 3 makes it, a kind that nothing in the app builds. */
package authrpc;

public class RefreshTokenRequest extends AuthRequest {
    public RefreshTokenRequest(String token) {
    }
}
