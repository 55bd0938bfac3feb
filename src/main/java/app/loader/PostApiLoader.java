/*
 * Base of the loaders that POST to an API: the parameters given at construction (one map, or a
 * list of maps whose pairs are all sent, so a key may repeat) go form-encoded in the body, with
 * the session cookie (HttpResponseChecker.attachSessionCookie).
 */
package app.loader;

import android.content.Context;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class PostApiLoader extends HttpResponseChecker {

    public final HashMap<String, String> map;
    public final ArrayList<HashMap<String, String>> list;

    public PostApiLoader(Context context) {
        super(context);
        this.map = null;
        this.list = null;
    }

    public PostApiLoader(Context context, ArrayList list) {
        super(context);
        this.map = null;
        this.list = list;
    }

    public PostApiLoader(Context context, HashMap<String, String> map) {
        super(context);
        this.map = map;
        this.list = null;
    }

    /**
     * パラメーターをPOSTで送信したコネクションを返す
     * (the TLS exceptions are declared for the callers that catch them)
     */
    public final HttpURLConnection connectWithParams(URL url) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        attachSessionCookie(connection);

        StringBuilder postData = new StringBuilder();
        if (map != null) {
            appendParams(postData, map);
        }
        if (list != null) {
            for (HashMap<String, String> params : list) {
                appendParams(postData, params);
            }
        }
        PrintStream printStream = new PrintStream(connection.getOutputStream());
        printStream.print(postData.toString());
        printStream.close();
        return connection;
    }

    private static void appendParams(StringBuilder postData, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (postData.length() > 0) {
                postData.append("&");
            }
            try {
                postData.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
