/*
 * Loads the auto-collected articles of the user (GET_AUTO_COLLECT, with the session cookie) and
 * returns a LoadResult holding the parsed AutoCollect, or the error as the other loaders report it.
 * autoRefresh is set by the screen that reloads the list; the list is fetched from the server
 * each time (nothing is cached for this call).
 */
package app.loader;

import android.content.Context;
import android.text.TextUtils;

import app.db.CompatUtil;
import app.error.ErrorCode;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.error.ParseError;
import prefs.PrefsStore;

import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.AutoCollect;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

public final class AutoCollectLoader extends BaseApiLoader {
    public boolean autoRefresh;

    public AutoCollectLoader(Context context) {
        super(context);
    }

    @Override
    public final Object loadInBackground() {
        LoadResult result = new LoadResult();
        String query = buildQuery(new HashMap());
        URL url = buildUrl(ApiInfo.GET_AUTO_COLLECT.getUrl() + query, result);
        if (url == null) {
            return result;
        }
        try {
            HttpURLConnection con = openConnection(url);
            String sessionID = PrefUtil.getString(PrefsStore.apiHost, null);
            if (!TextUtils.isEmpty(sessionID)) {
                con.setRequestProperty("Cookie", sessionID);
            }
            con.connect();
            if (!HttpResponseChecker.checkHttpStatus(con.getResponseCode(), result)) {
                return result;
            }
            InputStream in = con.getInputStream();
            try {
                AutoCollect response = CompatUtil.readXml(AutoCollect.class, in);
                if (response == null) {
                    result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                } else if (HttpResponseChecker.checkStatusOk(response.getHead(), result)) {
                    result.data = response;
                    PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));
                }
            } finally {
                in.close();
                con.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof SocketTimeoutException) {
                result.error = new NetworkError(NetworkErrorType.TIMEOUT);
            } else if (e instanceof FileNotFoundException) {
                result.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                AnalyticsTracker.trackRecordEvent();
            } else {
                result.error = new NetworkError(NetworkErrorType.DEFAULT);
            }
        }
        return result;
    }
}
