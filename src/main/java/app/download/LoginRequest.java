/*
 * Login download task that parses the reply with a mode-0 LoginResponseHandler and takes result
 * from that handler's result field.
 */
package app.download;

/**
 * ログインリクエスト
 */
public final class LoginRequest extends DownloadTask {
    public LoginRequest(String url, String defaultToken) {
        super(url, defaultToken);
        LoginResponseHandler handler = new LoginResponseHandler(0);

        this.xmlHandler = handler;
        this.result = handler.result;
    }
}
