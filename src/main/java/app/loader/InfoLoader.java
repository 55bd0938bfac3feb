/*
 * Fetches one of three XML resources chosen by mode: the tag list for a genre, the regional update
 * time for a date, or server information for a media ID. filter supplies the single query value.
 * Each branch builds a one-parameter query, opens a connection, checks the HTTP status, parses the
 * body into its model and checks the model's head status. It returns a LoadResult holding the
 * model or an error. The tag-list and update-time requests attach the stored session cookie, then
 * record in preferences whether the response carries a valid session; the server request does
 * neither.
 */
package app.loader;

import android.content.Context;
import android.text.TextUtils;

import app.db.CompatUtil;
import app.error.ErrorCode;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.error.ParseError;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.HumanDbList;
import com.ralrorel.app.data.pojo.RegionalUpdateTime;
import com.ralrorel.app.data.pojo.Server;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

/**
 * タグ一覧や更新日、サーバー情報を取得するローダー
 */
public final class InfoLoader extends BaseApiLoader {

    private static final int MODE_TAG_LIST = 0;

    private static final int MODE_DATE = 1;

    private static final int MODE_SERVER = 2;

    /**
     * Any value other than 0 or 1, negatives included, selects the server request.
     */
    public final int mode;

    /**
     * The single query value, sent as taggenre_id, date or mediaid depending on mode.
     */
    public final String filter;

    /**
     * すべてのサーバー情報を取得する
     * @param context	コンテキスト
     */
    public InfoLoader(Context context) {
        super(context);
        ApiInfo apiInfo = ApiInfo.SHIMENINFO;
        // The one-argument form always requests server information with mediaid "all".
        mode = MODE_SERVER;
        this.filter = "all";
    }

    /**
     * 指定した種類の情報を取得する
     * @param context	コンテキスト
     * @param filter	ジャンルID、日付またはメディアID
     * @param mode	0ならタグ一覧、1なら更新日、それ以外ならサーバー情報
     */
    public InfoLoader(Context context, String filter, int mode) {
        super(context);
        ApiInfo apiInfo = ApiInfo.SHIMENINFO;
        this.mode = mode;
        this.filter = filter;
    }

    // ******************** implement Loader *************************

    /**
     * 結果を取得する
     * @return タグ一覧、更新日またはサーバー情報を含む結果
     */
    @Override
    public Object loadInBackground() {
        switch (mode) {
            case MODE_TAG_LIST:
                return loadTagList();
            case MODE_DATE:
                return loadDate();
            default:
                return loadServer();
        }
    }

    /**
     * Fetches the tag list for the genre in filter and sends the stored session cookie. It records
     * session state only after a fully successful response.
     */
    private Object loadTagList() {
        LoadResult result = new LoadResult();
        HashMap<String, String> params = new HashMap<>();
        params.put("taggenre_id", filter);
        String param = buildQuery(params);
        // buildUrl records its own failure in result; a null url skips the request and returns
        // that result.
        URL url = buildUrl(ApiInfo.HUMAN_DB_GET_TAG_LIST.getUrl() + param, result);
        if (url != null) {
            try {
                HttpURLConnection connection = openConnection(url);

                // The session cookie saved under AppConfig.host is attached when present. With no
                // stored cookie, or an empty one, the request goes out without a Cookie header.
                String cookie = PrefUtil.getString(AppConfig.host, null);
                if (!TextUtils.isEmpty(cookie)) {
                    connection.setRequestProperty("Cookie", cookie);
                }

                connection.connect();

                // A status rejected by checkHttpStatus leaves its error in result, and the body is
                // not read.
                if (HttpResponseChecker.checkHttpStatus(connection.getResponseCode(), result)) {
                    final InputStream is = connection.getInputStream();
                    new CompatUtil(1);
                    HumanDbList humanDbList = CompatUtil.readXml(HumanDbList.class, is);
                    // A null model is reported as an XML parse failure. A model whose head fails
                    // checkStatusOk keeps the error that check wrote and leaves data null.
                    if (humanDbList == null) {
                        result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                    } else if (HttpResponseChecker.checkStatusOk(humanDbList.getHead(), result)) {
                        result.data = humanDbList;
                        // セッションCookieの有無を保存する
                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(connection.getHeaderFields()));
                    }

                    is.close();
                }
            } catch (Exception e) {
                // Timeouts become TIMEOUT, FileNotFoundException becomes NO_CONNECTION with an
                // analytics record, and any other exception becomes DEFAULT. Every branch in this
                // class uses the same mapping.
                if (e instanceof SocketTimeoutException) {
                    e.printStackTrace();
                    result.error = new NetworkError(NetworkErrorType.TIMEOUT);
                } else if (e instanceof FileNotFoundException) {
                    e.printStackTrace();
                    result.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                    AnalyticsTracker.trackRecordEvent();
                } else {
                    e.printStackTrace();
                    result.error = new NetworkError(NetworkErrorType.DEFAULT);
                }
            }
        }

        return result;
    }

    /**
     * Same flow as loadTagList, but it sends filter as date to the update-time endpoint and parses
     * a RegionalUpdateTime.
     */
    private Object loadDate() {
        LoadResult result = new LoadResult();
        HashMap<String, String> params = new HashMap<>();
        params.put("date", filter);
        String param = buildQuery(params);
        URL url = buildUrl(ApiInfo.REGIONAL_UPDATE_TIME.getUrl() + param, result);
        if (url != null) {
            try {
                HttpURLConnection connection = openConnection(url);

                String cookie = PrefUtil.getString(AppConfig.host, null);
                if (!TextUtils.isEmpty(cookie)) {
                    connection.setRequestProperty("Cookie", cookie);
                }

                connection.connect();

                if (HttpResponseChecker.checkHttpStatus(connection.getResponseCode(), result)) {
                    final InputStream is = connection.getInputStream();
                    new CompatUtil(1);
                    RegionalUpdateTime updateTime = CompatUtil.readXml(RegionalUpdateTime.class, is);
                    if (updateTime == null) {
                        result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                    } else if (HttpResponseChecker.checkStatusOk(updateTime.getHead(), result)) {
                        result.data = updateTime;
                        // セッションCookieの有無を保存する
                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(connection.getHeaderFields()));
                    }

                    is.close();
                }
            } catch (Exception e) {
                if (e instanceof SocketTimeoutException) {
                    e.printStackTrace();
                    result.error = new NetworkError(NetworkErrorType.TIMEOUT);
                } else if (e instanceof FileNotFoundException) {
                    e.printStackTrace();
                    result.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                    AnalyticsTracker.trackRecordEvent();
                } else {
                    e.printStackTrace();
                    result.error = new NetworkError(NetworkErrorType.DEFAULT);
                }
            }
        }

        return result;
    }

    /**
     * Same flow again for server information, except that no cookie is sent and no session state
     * is recorded.
     */
    private Object loadServer() {
        LoadResult result = new LoadResult();
        HashMap<String, String> params = new HashMap<>();
        params.put("mediaid", filter);
        String param = buildQuery(params);
        URL url = buildUrl(ApiInfo.SERVER.getUrl() + param, result);
        // This branch gates on result.hasError() instead of a null url, so it proceeds whenever
        // buildUrl recorded no error.
        if (!result.hasError()) {
            try {
                HttpURLConnection connection = openConnection(url);
                connection.connect();

                if (HttpResponseChecker.checkHttpStatus(connection.getResponseCode(), result)) {
                    final InputStream is = connection.getInputStream();
                    new CompatUtil(1);
                    Server server = CompatUtil.readXml(Server.class, is);
                    // Parse failures and head errors are reported the same way as in the other
                    // modes.
                    if (server == null) {
                        result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                    } else if (HttpResponseChecker.checkStatusOk(server.getHead(), result)) {
                        result.data = server;
                    }

                    is.close();
                }
            } catch (Exception e) {
                if (e instanceof SocketTimeoutException) {
                    e.printStackTrace();
                    result.error = new NetworkError(NetworkErrorType.TIMEOUT);
                } else if (e instanceof FileNotFoundException) {
                    e.printStackTrace();
                    result.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                    AnalyticsTracker.trackRecordEvent();
                } else {
                    e.printStackTrace();
                    result.error = new NetworkError(NetworkErrorType.DEFAULT);
                }
            }
        }

        return result;
    }

}
