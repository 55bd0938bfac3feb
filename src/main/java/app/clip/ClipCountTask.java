/*
 * Download task for a group and token; a LoginResponseHandler parses the response, and that
 * handler's result object becomes the task result.
 */
package app.clip;

import app.download.DownloadTask;
import app.download.LoginResponseHandler;

public final class ClipCountTask extends DownloadTask {
    public ClipCountTask(String groupId, String token) {
        super(groupId, token);
        LoginResponseHandler handler = new LoginResponseHandler(1);
        this.xmlHandler = handler;
        this.result = handler.result;
    }
}
