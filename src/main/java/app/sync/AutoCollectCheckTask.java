/*
 * Fetches an XML status document and acts on it on the main thread. doInBackground downloads the
 * URL given as the first argument, sending a stored cookie when one is set, and returns the body,
 * or null on any failure. onPostExecute parses the body: an NG status with either of two codes
 * starts a single silent login through the shared receiver. Otherwise a new-collection flag of 1
 * shows a notification.
 */
package app.sync;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.db.CompatUtil;
import app.login.SilentLoginTask;
import prefs.PrefsStore;

import com.ralrorel.app.data.AuthObject;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.AutoCollectCheck;
import com.ralrorel.app.util.PrefUtil;
import com.ralrorel.app.service.AlarmBroadcastReceiver;
import com.ralrorel.app.util.PrefUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

public final class AutoCollectCheckTask extends AsyncTask<String, Integer, String> {
    private final AlarmBroadcastReceiver receiver;

    public AutoCollectCheckTask(AlarmBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final String doInBackground(String[] args) {
        String url = args[0];

        StringBuilder responses = new StringBuilder();

        BufferedReader reader = null;
        try {
            URL url2 = new URL(url);
            URLConnection connection = url2.openConnection();
            // The Cookie header is added only when this preference holds a non-empty value.
            String cookie = PrefUtil.getString(PrefsStore.apiHost, null);

            if (!(TextUtils.isEmpty(cookie))) {
                connection.setRequestProperty("Cookie", cookie);
            }

            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a newline back, so a body with lines "a" and "b" yields "a\nb\n".
                responses.append(line + "\n");
            }

            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Null is the failure signal; onPostExecute returns early on it.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }

        return responses.toString();
    }

    @Override
    public final void onPostExecute(String res) {
        super.onPostExecute(res);

        if (res == null) {
            return;
        }

        InputStream inputStream = new ByteArrayInputStream(res.getBytes(Charset.forName("UTF-8")));

        new CompatUtil(1);
        AutoCollectCheck autoCollectCheck = CompatUtil.readXml(AutoCollectCheck.class, inputStream);

        boolean ngResp = autoCollectCheck.getHead().getStatus().equals("NG");

        if (ngResp && (autoCollectCheck.getHead().getCode().equals("EARC0005")
                || autoCollectCheck.getHead().getCode().equals("EARC0002"))) {
            autoCollectCheck.getHead().getStatus();
            autoCollectCheck.getHead().getCode();

            new CompatUtil(0);
            AuthObject auth = CompatUtil.loadAuthObject();

            if (auth != null) {
                // isHandling on the shared receiver keeps a second login from starting while one
                // is running. It is set before the task is launched.
                if (!receiver.isHandling) {
                    receiver.isHandling = true;
                    new SilentLoginTask(receiver, 1).execute(
                            new String[]{ApiInfo.LOGIN_S.getUrl(), auth.getUid(), auth.getPwd()});
                }
            }
        } else if (autoCollectCheck.getBody().getResponseInfo().getNewAutoCollectionFlag() == 1) {
            AlarmBroadcastReceiver.showNotification(receiver, receiver.context.getResources().getString(2131886538));
        }
    }
}
