package app.login;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import app.database.HostChecker;
import app.db.CompatUtil;
import app.loader.HttpResponseChecker;
import app.sync.MediaRef;

import com.ralrorel.app.data.pojo.Baitai;
import com.ralrorel.app.service.AlarmBroadcastReceiver;
import com.ralrorel.app.service.DownloadWorker;
import com.ralrorel.app.util.PrefUtil;

// A request made without any screen, for the owner given with its kind:
// 1 AlarmBroadcastReceiver: logs in again with the stored credentials (args: login URL, user id,
//   password) and keeps the session cookie;
// 2 DownloadWorker: reads the media list (args: media API URL) and queues the media chosen for the
//   background download (BACKGROUND_DOWNLOAD_<media id>) that are published on the worker's date;
//   their zip downloads start (message 2);
// 3 HostChecker: looks up the checker's host name; when it resolves, its finished flag is set.
public final class SilentLoginTask extends AsyncTask<Object, Integer, String> {
    public static final String[] BACKGROUND_MEDIA = {"S01", "S04", "S06", "S07"};
    public final Object owner;
    public final int kind;

    public SilentLoginTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final String doInBackground(Object... args) {
        try {
            HttpURLConnection connection;
            switch (this.kind) {
                case 1:
                    connection = (HttpURLConnection) new URL((String) args[0]).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    String body = "userid=" + URLEncoder.encode((String) args[1], "UTF-8")
                            + "&password=" + URLEncoder.encode((String) args[2], "UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    String response = readBody(connection.getInputStream());
                    HttpResponseChecker.saveSessionCookie(connection.getHeaderFields());
                    return response;
                case 2:
                    connection = (HttpURLConnection) new URL((String) args[0]).openConnection();
                    HttpResponseChecker.attachSessionCookie(connection);
                    return readBody(connection.getInputStream());
                default:
                    // the checker holds a bare host name (ContentLoader.verifyHost): it is looked up
                    java.net.InetAddress.getByName(((HostChecker) this.owner).url);
                    return "200";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readBody(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    @Override
    public final void onPostExecute(String result) {
        switch (this.kind) {
            case 1:
                ((AlarmBroadcastReceiver) this.owner).isHandling = false;
                return;
            case 2:
                Baitai baitai = null;
                if (result != null) {
                    InputStream stream = new ByteArrayInputStream(result.getBytes(Charset.forName("UTF-8")));
                    baitai = CompatUtil.readXml(Baitai.class, stream);
                }
                DownloadWorker worker = (DownloadWorker) this.owner;
                for (String mediaId : BACKGROUND_MEDIA) {
                    if (baitai != null && PrefUtil.getBoolean("BACKGROUND_DOWNLOAD_" + mediaId)
                            && DownloadWorker.isMediaPublishedOn(baitai, mediaId, worker.publishDate)) {
                        DownloadWorker.downloadQueue.add(new MediaRef(mediaId, worker.publishDate));
                    }
                }
                if (DownloadWorker.downloadQueue.isEmpty()) {
                    DownloadWorker.stopBackgroundWork();
                } else {
                    DownloadWorker.handler.sendEmptyMessage(2);
                }
                return;
            default:
                if ("200".equals(result)) {
                    ((HostChecker) this.owner).finished = true;
                }
        }
    }
}
