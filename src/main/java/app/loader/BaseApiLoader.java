/*
 * Base of the loaders that GET an API: the query string and the connection. The loaders attach
 * the session cookie themselves where the call needs it, and check the answer with the static
 * checks of HttpResponseChecker.
 */
package app.loader;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public abstract class BaseApiLoader extends HttpResponseChecker {

    public BaseApiLoader(Context context) {
        super(context);
    }

    /**
     * "?" followed by the key=value pairs joined with "&", each value URL-encoded (UTF-8); a null
     * value is left out, and no pairs give just "?".
     */
    public static String buildQuery(Map params) {
        StringBuilder query = new StringBuilder("?");
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (entry.getValue() == null) {
                continue;
            }
            if (query.length() > 1) {
                query.append("&");
            }
            String value = entry.getValue().toString();
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            query.append(entry.getKey()).append("=").append(value);
        }
        return query.toString();
    }

    /**
     * GETのコネクションを作成する(未接続)
     */
    public static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        return connection;
    }
}
