/*
 * Base of the errors that a loader stores in LoadResult.error (ApiException for an NG head,
 * NetworkError, ParseError); the screens show getErrorMessage.
 */
package api;

public class LoadError extends Exception {

    public LoadError(String message) {
        super(message);
    }

    /**
     * 画面に表示するメッセージ
     */
    public String getErrorMessage() {
        return getMessage();
    }
}
