/*
 * Download task whose run method opens a session stream for the task's url with its token and
 * memo, then hands the stream to parseXml. The parsed data ends up in the ResponseHandler's
 * result, which the constructor exposes as a ClipRegisterData. Any opened stream is closed in the
 * finally block, even when parsing fails.
 */
package app.clip;

import app.ui.ContentLoader;
import app.download.DownloadTask;
import app.download.ResponseHandler;

import com.ralrorel.app.data.ClipArticle.ClipRegisterData;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

public final class ClipRegisterTask extends DownloadTask {
    public String requestUrl;
    public String token;
    public String memo;

    public ClipRegisterTask(String groupId) {
        super("", groupId);
        this.token = "";
        this.memo = "";
        ResponseHandler responseHandler = new ResponseHandler(1);
        this.xmlHandler = responseHandler;
        this.result = (ClipRegisterData) responseHandler.result;
        // The groupId argument, already passed to super as its second argument, also becomes the
        // token that run sends.
        this.token = groupId;
    }

    @Override
    public final void run() {
        // A task cancelled before run starts makes no request.
        if (this.cancelled.get()) {
            return;
        }
        InputStream f = null;
        try {
            f = ContentLoader.requestSessionStream(this.url, this.token, this.memo);
            parseXml(f);
        } catch (Exception e3) {
            // a timeout is passed on to the caller, any other failure is recorded
            if (e3 instanceof SocketTimeoutException) {
                throw sneakyThrow(e3);
            }
            // loadFailed takes keepOnError's value, so whether a failure counts as a failed load
            // depends on that field.
            this.loadFailed = this.keepOnError;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
