/*
 * An answer whose head status was not OK: the head's code and messages. The codes EARC0005 and
 * EARC0002 mean the session is gone, and the screens then log in again (AutoLoginTask).
 */
package api;

public class ApiException extends LoadError {

    public final String errorCode;

    public ApiException(String code, String messages) {
        super(messages);
        this.errorCode = code;
    }

    /**
     * セッション切れ(EARC0005, EARC0002)かどうか
     */
    public boolean isAuthError() {
        return "EARC0005".equals(errorCode) || "EARC0002".equals(errorCode);
    }
}
