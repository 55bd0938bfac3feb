/*
 * Fetches one server resource per loader instance, chosen by the mode passed to the constructor,
 * and returns it as a LoadResult holding either the parsed data or an error. Most modes share one
 * sequence: build the URL, attach the session cookie stored under AppConfig.host, connect, check
 * the HTTP status, parse the XML body into a response class, then check the status carried in the
 * response head. The static saveCookie methods write that stored cookie string, so a session must
 * have been saved through them before requests can carry it. On success most modes also record in
 * the "session_cookie_exist" preference whether the response headers still show a valid session.
 * Failures are never thrown to the caller: timeouts, missing resources and other exceptions each
 * become a NetworkError on the result.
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
import com.ralrorel.app.data.pojo.AutoCollectConfGet;
import com.ralrorel.app.data.pojo.Baitai;
import com.ralrorel.app.data.pojo.HumanDbList;
import com.ralrorel.app.data.pojo.HumanDbMypageviewHistory;
import com.ralrorel.app.data.pojo.LimitRelease;
import com.ralrorel.app.data.pojo.PageViewRanking;
import com.ralrorel.app.data.pojo.SearchWordRanking;
import com.ralrorel.app.data.pojo.ServerShimen;
import com.ralrorel.app.data.pojo.ShareCount;
import com.ralrorel.app.data.pojo.Signature;
import com.ralrorel.app.data.pojo.Token;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each branch builds a fresh LoadResult, so an instance keeps no state between loads apart from
 * the preferences it reads and writes.
 */
public final class ApiLoader extends BaseApiLoader {
    /**
     * Selects the request made by loadInBackground: 0 to 7 are the cookie-carrying list and
     * settings calls, 8 to 12 the release, media, page, share-count and signature calls, and any
     * other value, for example -1 or 13, fetches the token.
     */
    public final int mode;

    /**
     * The mode is fixed here and cannot change later, so a different request needs a new loader.
     */
    public ApiLoader(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    /**
     * Stores the response's cookies under AppConfig.host, the same key every cookie-sending branch
     * reads before it connects.
     */
    public static void saveSessionCookie(Map headerFields) {
        saveCookie(headerFields, AppConfig.host);
    }

    /** Keeps the response's cookies under the given key: the session's under the host, the media signature's under its URL. */
    public static void saveCookie(Map headerFields, String key) {
        // Stays empty unless at least one usable name=value pair survives the filter below, and
        // the empty string is then what gets stored.
        String cookie = "";
        // Without a Set-Cookie header nothing is written, so the stored cookie from an earlier
        // response stays as it was.
        if (headerFields.containsKey("Set-Cookie")) {
            // The header map is raw, so the entry is cast to a list of strings, one per Set-Cookie
            // line the server sent.
            List<String> param = (List) headerFields.get("Set-Cookie");
            if (param != null) {
                StringBuffer cookieValue = new StringBuffer();
                for (String s : param) {
                    // Keeps only the text before the first semicolon, dropping attributes such as
                    // Path or Expires; "sid=abc; Path=/" becomes "sid=abc".
                    String value = s.split(";")[0];
                    // A segment with no equals sign is not a name=value pair and is skipped
                    // without a trace.
                    if (value.indexOf("=") != -1) {
                        // Pairs whose value contains "=deleted" or is an empty quoted string are
                        // left out, so a server clearing a cookie removes it from the stored
                        // string instead of saving the placeholder.
                        if (value.indexOf("=deleted") != -1) {
                            // 消えたcookieは保存しない
                        } else if (value.indexOf("=\"\"") != -1) {
                            // cookieのvalueが空。保存しない
                        } else {
                            // Pairs are joined with a semicolon after each; "sid=abc" and
                            // "lang=ja" give "sid=abc;lang=ja;".
                            cookieValue.append(value + ";");
                        }
                    }
                }
                // A length above one means at least one pair was appended, since any kept pair is
                // at least "a=;" long.
                if (cookieValue.length() > 1) {
                    cookieValue.substring(0, cookieValue.length() - 1);
                    cookie = String.valueOf(cookieValue);
                }
            }
            // Written whenever the header exists, even when every pair was filtered out, so a
            // response whose cookies are all deleted or empty replaces the stored cookie with the
            // empty string.
            PrefUtil.putString(key, cookie);
        }
    }

    /**
     * Runs the request chosen by mode and returns a LoadResult; errors are placed on the result
     * rather than thrown, so the caller must check it for an error before reading its data.
     */
    @Override
    public final Object loadInBackground() {
        // The default block comes first, but Java matches it only for modes that none of the
        // numbered cases 0 to 12 cover, so its position changes nothing.
        switch (mode) {
            // Token request: any mode outside 0 to 12 ends here.
            default:
                {
                    //トークン情報
                    LoadResult result = new LoadResult();

                    // No parameters are added, so the query string is whatever buildQuery makes
                    // from an empty map.
                    Map params = new HashMap();

                    String query = buildQuery(params);
                    // buildUrl is given the result so it can report a bad URL there; a null URL
                    // means no request is made.
                    URL url = buildUrl(ApiInfo.GET_TOKEN.getUrl() + query,
                        result);

                    // Returning early leaves the result exactly as buildUrl left it, with no data
                    // set.
                    if (url == null) {
                        return result;
                    }

                    try {
                        HttpURLConnection con = openConnection(url);
                        // The cookie string saved by saveSessionCookie; when nothing has been
                        // saved, or only the empty string, the request goes out without a Cookie
                        // header.
                        String sessionID = PrefUtil.getString(AppConfig.host, null);
                        if (!TextUtils.isEmpty(sessionID)) {
                            con.setRequestProperty("Cookie", sessionID);
                        }
                        // The connection is opened before getResponseCode so that any timeout or
                        // connection failure is thrown inside the try and mapped by the catch
                        // below.
                        con.connect();

                        int responseCode = con.getResponseCode();
                        // A false return means the status was rejected and the result already
                        // describes why, so the body is not read.
                        if (!HttpResponseChecker.checkHttpStatus(responseCode, result)) {
                            return result;
                        }

                        // The body stream is closed in the finally below, even when parsing
                        // throws.
                        InputStream in = con.getInputStream();
                        try {
                            new CompatUtil(1);
                            // Parses the whole XML body into a Token; a null return, as opposed to
                            // an exception, means the body could not be mapped to that class.
                            Token response = CompatUtil.readXml(Token.class, in);
                            // A null parse becomes an XML_PARSING_FAIL error, and data stays
                            // unset.
                            if (response == null) {
                                // パースエラー
                                result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                            } else if (HttpResponseChecker.checkStatusOk(response.getHead(), result)) {
                                // Data is set only when both the HTTP status and the status in the
                                // response head pass; when the head check fails, the error comes
                                // from checkStatusOk.
                                result.data = response;
                                // Recorded only after a fully successful response, so a failed
                                // call leaves the previous session flag unchanged.
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));
                            }
                        } finally {
                            // Runs before the exception, if any, reaches the outer catch, so the
                            // stream is released on every path past getInputStream.
                            in.close();
                        }
                    } catch (Exception e) {
                        // Exceptions are mapped by type: a timeout becomes TIMEOUT,
                        // FileNotFoundException becomes NO_CONNECTION, and anything else,
                        // including a parse failure that throws instead of returning null, becomes
                        // DEFAULT.
                        if (e instanceof SocketTimeoutException) {
                            e.printStackTrace();
                            result.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            result.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            // Only the NO_CONNECTION case sends this analytics event; timeouts and
                            // other failures are not tracked.
                            AnalyticsTracker.trackRecordEvent();
                        } else {
                            e.printStackTrace();
                            result.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }

                    // Reached on success and on every caught failure, so the caller always gets a
                    // result object, never null.
                    return result;
                }
            // Same sequence as the token request, aimed at the auto-collection settings endpoint
            // and parsed as AutoCollectConfGet.
            case 0:
                {
                    //自動採録設定取得
                    LoadResult result = new LoadResult();

                    Map params = new HashMap();

                    String query = buildQuery(params);
                    URL url = buildUrl(ApiInfo.GET_AUTO_COLLECTION_CONF.getUrl() + query, result);
                    Objects.toString(url);

                    // A null URL ends the call with whatever buildUrl recorded on the result.
                    if (url == null) {
                        return result;
                    }

                    try {
                        HttpURLConnection con = openConnection(url);
                        String sessionID = PrefUtil.getString(AppConfig.host, null);
                        if (!TextUtils.isEmpty(sessionID)) {
                            con.setRequestProperty("Cookie", sessionID);
                        }
                        con.connect();
                        // The status code is read before the body so a rejected status never
                        // reaches the parser.
                        int responseCode = con.getResponseCode();
                        if (!HttpResponseChecker.checkHttpStatus(responseCode, result)) {
                            return result;
                        }
                        InputStream in = con.getInputStream();
                        try {

                            new CompatUtil(1);
                            AutoCollectConfGet response = CompatUtil.readXml(AutoCollectConfGet.class, in);

                            if (response == null) {
                                // パースエラー
                                result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                            } else if (HttpResponseChecker.checkStatusOk(response.getHead(), result)) {
                                result.data = response;
                                // The session flag is refreshed from this response's headers,
                                // exactly as in the token branch.
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));

                            }
                        } finally {
                            in.close();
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

                    return result;
                }
            // Book search conditions: the only branch in the switch that sends a parameter.
            case 1:
                {
                    //書籍検索条件取得
                    LoadResult result = new LoadResult();

                    Map params = new HashMap();
                    // Adds mode=c to the parameters; the value is passed through buildQuery
                    // unchanged from here.
                    params.put("mode", "c");

                    String query = buildQuery(params);
                    URL url = buildUrl(ApiInfo.HUMAN_DB_GET_BOOK_SEARCH_CONDITION.getUrl() + query, result);

                    if (url == null) {
                        return result;
                    }

                    try {
                        HttpURLConnection con = openConnection(url);
                        String sessionID = PrefUtil.getString(AppConfig.host, null);
                        if (!TextUtils.isEmpty(sessionID)) {
                            con.setRequestProperty("Cookie", sessionID);
                        }
                        con.connect();

                        int responseCode = con.getResponseCode();
                        if (!HttpResponseChecker.checkHttpStatus(responseCode, result)) {
                            return result;
                        }

                        InputStream in = con.getInputStream();
                        try {
                            new CompatUtil(1);
                            // The body is parsed as HumanDbList, the same class used by the
                            // recommendations, search history and tag button branches, so callers
                            // must know which mode they asked for to read it.
                            HumanDbList response = CompatUtil.readXml(HumanDbList.class, in);
                            if (response == null) {
                                // パースエラー
                                result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                            } else if (HttpResponseChecker.checkStatusOk(response.getHead(), result)) {
                                result.data = response;
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));
                            }
                        } finally {
                            in.close();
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

                    return result;
                }
            // View history list, parsed as HumanDbMypageviewHistory, with no parameters and the
            // stored session cookie attached.
            case 2:
                {
                    //閲覧履歴一覧
                    LoadResult result = new LoadResult();
                    Map params = new HashMap();
                    String query = buildQuery(params);
                    URL url = buildUrl(ApiInfo.HUMAN_DB_GET_VIEWHISTORYLIST.getUrl() + query, result);
                    if (url == null) {
                        return result;
                    }

                    try {
                        HttpURLConnection con = openConnection(url);
                        String sessionID = PrefUtil.getString(AppConfig.host, null);
                        if (!TextUtils.isEmpty(sessionID)) {
                            con.setRequestProperty("Cookie", sessionID);
                        }
                        con.connect();
                        int responseCode = con.getResponseCode();
                        if (!HttpResponseChecker.checkHttpStatus(responseCode, result)) {
                            return result;
                        }
                        InputStream in = con.getInputStream();
                        try {
                            new CompatUtil(1);
                            // As in the other branches, a null parse and an exception are handled
                            // apart: null gives XML_PARSING_FAIL here, while an exception falls to
                            // the catch as a network error.
                            HumanDbMypageviewHistory response = CompatUtil.readXml(HumanDbMypageviewHistory.class, in);
                            if (response == null) {
                                // パースエラー
                                result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                            } else if (HttpResponseChecker.checkStatusOk(response.getHead(), result)) {
                                result.data = response;
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));
                            }
                        } finally {
                            in.close();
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
                    return result;
                }
            // Page-view ranking; unlike most branches, a failed head check is followed by an else
            // that replaces the error checkStatusOk set.
            case 3:
                {
                    //閲覧回数ランキング
                    LoadResult result = new LoadResult();
                    Map params = new HashMap();
                    String query = buildQuery(params);
                    URL url = buildUrl(ApiInfo.HUMAN_DB_PAGE_VIEW_RANKING.getUrl() + query, result);
                    if (url == null) {
                        return result;
                    }
                    try {
                        HttpURLConnection con = openConnection(url);
                        String sessionID = PrefUtil.getString(AppConfig.host, null);
                        if (!TextUtils.isEmpty(sessionID)) {
                            con.setRequestProperty("Cookie", sessionID);
                        }
                        con.connect();
                        int responseCode = con.getResponseCode();
                        if (!HttpResponseChecker.checkHttpStatus(responseCode, result)) {
                            return result;
                        }
                        InputStream in = con.getInputStream();
                        try {
                            new CompatUtil(1);
                            PageViewRanking response = CompatUtil.readXml(PageViewRanking.class, in);
                            if (response == null) {
                                // パースエラー
                                result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                            } else if (HttpResponseChecker.checkStatusOk(response.getHead(), result)) {
                                result.data = response;
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));
                            } else {
                                // With no messages in the head, the error becomes the fixed
                                // DATA_RESULT_NG code; with at least one message, it becomes the
                                // response's own message.
                                if (response.getHead().getMessages().isEmpty()) {
                                    result.error = new ParseError(ErrorCode.DATA_RESULT_NG);
                                } else {
                                    // The server's message text reaches the caller as a
                                    // ParseError, not a NetworkError, even though the body parsed.
                                    result.error = new ParseError(response.getMessage());
                                }
                            }
                        } finally {
                            in.close();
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
                    return result;
                }
            // Recommended books list, parsed as HumanDbList with the same session handling as the
            // other list calls.
            case 4:
                {
                    //おすすめ書物一覧
                    LoadResult result = new LoadResult();
                    Map params = new HashMap();
                    String query = buildQuery(params);
                    URL url = buildUrl(ApiInfo.HUMAN_DB_GET_RECOMMEND_PAGE.getUrl() + query, result);
                    if (url == null) {
                        return result;
                    }

                    try {
                        HttpURLConnection con = openConnection(url);
                        String sessionID = PrefUtil.getString(AppConfig.host, null);
                        if (!TextUtils.isEmpty(sessionID)) {
                            con.setRequestProperty("Cookie", sessionID);
                        }
                        con.connect();
                        int responseCode = con.getResponseCode();
                        if (!HttpResponseChecker.checkHttpStatus(responseCode, result)) {
                            return result;
                        }
                        InputStream in = con.getInputStream();
                        try {
                            new CompatUtil(1);
                            // Shares the HumanDbList class with modes 1, 5 and 7; only the
                            // endpoint differs.
                            HumanDbList response = CompatUtil.readXml(HumanDbList.class, in);
                            if (response == null) {
                                // パースエラー
                                result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                            } else if (HttpResponseChecker.checkStatusOk(response.getHead(), result)) {
                                result.data = response;
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));
                            }
                        } finally {
                            in.close();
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
                    return result;
                }
            // Search history, parsed as HumanDbList; a failed head check leaves the error set by
            // checkStatusOk.
            case 5:
                {
                    //検索履歴
                    LoadResult result = new LoadResult();
                    Map params = new HashMap();
                    String query = buildQuery(params);
                    URL url = buildUrl(ApiInfo.HUMAN_DB_GET_SEARCH_HISTORY.getUrl() + query, result);
                    if (url == null) {
                        return result;
                    }
                    try {
                        HttpURLConnection con = openConnection(url);
                        String sessionID = PrefUtil.getString(AppConfig.host, null);
                        if (!TextUtils.isEmpty(sessionID)) {
                            con.setRequestProperty("Cookie", sessionID);
                        }
                        con.connect();
                        int responseCode = con.getResponseCode();
                        if (!HttpResponseChecker.checkHttpStatus(responseCode, result)) {
                            return result;
                        }
                        InputStream in = con.getInputStream();
                        try {
                            new CompatUtil(1);
                            HumanDbList response = CompatUtil.readXml(HumanDbList.class, in);
                            if (response == null) {
                                // パースエラー
                                result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                            } else if (HttpResponseChecker.checkStatusOk(response.getHead(), result)) {
                                result.data = response;
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));
                            }
                        } finally {
                            in.close();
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
                    return result;
                }
            // Search-word ranking; like the page-view ranking, a failed head check is followed by
            // an else that sets its own error.
            case 6:
                {
                    //検索ワードランキング
                    LoadResult result = new LoadResult();
                    Map params = new HashMap();
                    String query = buildQuery(params);
                    URL url = buildUrl(ApiInfo.HUMAN_DB_SEARCH_WORD_RANKING.getUrl() + query, result);
                    if (url == null) {
                        return result;
                    }
                    try {
                        HttpURLConnection con = openConnection(url);
                        String sessionID = PrefUtil.getString(AppConfig.host, null);
                        if (!TextUtils.isEmpty(sessionID)) {
                            con.setRequestProperty("Cookie", sessionID);
                        }
                        con.connect();
                        int responseCode = con.getResponseCode();
                        if (!HttpResponseChecker.checkHttpStatus(responseCode, result)) {
                            return result;
                        }
                        InputStream in = con.getInputStream();
                        try {
                            new CompatUtil(1);
                            SearchWordRanking response = CompatUtil.readXml(SearchWordRanking.class, in);
                            if (response == null) {
                                // パースエラー
                                result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                            } else if (HttpResponseChecker.checkStatusOk(response.getHead(), result)) {
                                result.data = response;
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));
                            } else {
                                if (response.getHead().getMessages().equals("")) {
                                    result.error = new ParseError(ErrorCode.DATA_RESULT_NG);
                                } else {
                                    // Otherwise the error carries the message from the response
                                    // itself, replacing the one checkStatusOk set.
                                    result.error = new ParseError(response.getMessage());
                                }
                            }
                        } finally {
                            in.close();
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
                    return result;
                }
            // Tag search buttons, parsed as HumanDbList with no parameters.
            case 7:
                {
                    //タグ検索ボタン一覧
                    LoadResult result = new LoadResult();
                    Map params = new HashMap();
                    String query = buildQuery(params);
                    URL url = buildUrl(ApiInfo.HUMAN_DB_GET_TAG_SEARCH_BUTTON.getUrl() + query, result);
                    if (url == null) {
                        return result;
                    }
                    try {
                        HttpURLConnection con = openConnection(url);
                        String sessionID = PrefUtil.getString(AppConfig.host, null);
                        if (!TextUtils.isEmpty(sessionID)) {
                            con.setRequestProperty("Cookie", sessionID);
                        }
                        con.connect();
                        int responseCode = con.getResponseCode();
                        if (!HttpResponseChecker.checkHttpStatus(responseCode, result)) {
                            return result;
                        }
                        InputStream in = con.getInputStream();
                        try {
                            new CompatUtil(1);
                            HumanDbList response = CompatUtil.readXml(HumanDbList.class, in);
                            if (response == null) {
                                // パースエラー
                                result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                            } else if (HttpResponseChecker.checkStatusOk(response.getHead(), result)) {
                                result.data = response;
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));
                            }
                        } finally {
                            in.close();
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
                    return result;
                }
            // Limit-release request: no query string, no Cookie header, and no update to the
            // session flag.
            case 8:
                {
                    LoadResult loadResult = new LoadResult();

                    // The endpoint URL is used bare, with nothing appended.
                    URL url = buildUrl(ApiInfo.LIMIT_RELEASE.getUrl(), loadResult);
                    // Tests the result for an error instead of testing the URL for null; either
                    // way, the request is skipped when buildUrl reported a problem.
                    if (loadResult.hasError()) {
                        return loadResult;
                    }

                    try {
                        HttpURLConnection con = openConnection(url);
                        // Connects without the stored session cookie, unlike modes 0 to 7.
                        con.connect();

                        int responseCode = con.getResponseCode();
                        if (!HttpResponseChecker.checkHttpStatus(responseCode, loadResult)) {
                            return loadResult;
                        }

                        InputStream in = con.getInputStream();
                        try {

                            new CompatUtil(1);
                            LimitRelease obj = (LimitRelease) CompatUtil.readXml(LimitRelease.class, in);

                            if (obj == null) {
                                loadResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                            } else if (HttpResponseChecker.checkStatusOk(obj.getHead(), loadResult)) {
                                // Only the data is stored; the session preference is not touched
                                // on this path.
                                loadResult.data = obj;
                            }

                        } finally {
                            in.close();
                        }
                    } catch (Exception e) {
                        if (e instanceof SocketTimeoutException) {
                            e.printStackTrace();
                            loadResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            loadResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else {
                            e.printStackTrace();
                            loadResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                    return loadResult;
                }
            // Modes 9 to 12 are handled in separate private methods that follow the same fetch,
            // check and parse sequence with their own cookie and session handling.
            case 9:
                return loadMedia();
            case 10:
                return loadShimenInfo();
            case 11:
                return loadShareCount();
            case 12:
                return loadSignature();
        }
    }

    /**
     * 媒体情報を取得
     */

    private final Object loadMedia() {
        // Media request: no Cookie header is sent, yet a success still refreshes the session flag
        // from the response headers.
        LoadResult loadResult = new LoadResult();
        // The bare endpoint URL, guarded by the result's error state as in the limit-release
        // branch.
        URL url = buildUrl(ApiInfo.MEDIA.getUrl(), loadResult);
        if (loadResult.hasError()) {
            return loadResult;
        }
        try {
            HttpURLConnection con = openConnection(url);
            // Connects without the stored session cookie.
            con.connect();
            int responseCode = con.getResponseCode();
            if (!HttpResponseChecker.checkHttpStatus(responseCode, loadResult)) {
                return loadResult;
            }
            InputStream in = con.getInputStream();
            try {
                new CompatUtil(1);
                Baitai obj = (Baitai) CompatUtil.readXml(Baitai.class, in);
                if (obj == null) {
                    loadResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                } else if (HttpResponseChecker.checkStatusOk(obj.getHead(), loadResult)) {
                    loadResult.data = obj;
                    // Set from this response's headers even though the request carried no cookie.
                    PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            if (e instanceof SocketTimeoutException) {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
            } else if (e instanceof FileNotFoundException) {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                AnalyticsTracker.trackRecordEvent();
            } else {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.DEFAULT);
            }
        }
        return loadResult;
    }

    /**
     * 紙面情報を取得
     */

    private final Object loadShimenInfo() {
        // Page information request: no Cookie header, no session flag update, and a URL made
        // unique per call.
        LoadResult loadResult = new LoadResult();
        // Appends "?t=" and the current time in milliseconds, so two calls a moment apart ask for
        // different URLs, for example ...?t=1000 and then ...?t=1250, and neither can be answered
        // from a cache keyed by the earlier URL.
        URL url = buildUrl(ApiInfo.SHIMENINFO.getUrl() + "?t=" + System.currentTimeMillis(), loadResult);
        if (loadResult.hasError()) {
            return loadResult;
        }
        try {
            HttpURLConnection con = openConnection(url);
            con.connect();
            int responseCode = con.getResponseCode();
            if (!HttpResponseChecker.checkHttpStatus(responseCode, loadResult)) {
                return loadResult;
            }
            InputStream in = con.getInputStream();
            try {
                new CompatUtil(1);
                ServerShimen response = CompatUtil.readXml(ServerShimen.class, in);
                if (response == null) {
                    loadResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                } else if (HttpResponseChecker.checkStatusOk(response.getHead(), loadResult)) {
                    // Stores the parsed ServerShimen only; the session preference is left alone
                    // here.
                    loadResult.data = response;
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            if (e instanceof SocketTimeoutException) {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
            } else if (e instanceof FileNotFoundException) {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                AnalyticsTracker.trackRecordEvent();
            } else {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.DEFAULT);
            }
        }
        return loadResult;
    }

    /**
     * シェア数を取得
     */

    private final Object loadShareCount() {
        // Share-count request: the same cookie-carrying sequence as modes 0 to 7, parsed as
        // ShareCount.
        LoadResult loadResult = new LoadResult();
        Map map = new HashMap();
        String param = buildQuery(map);
        // An empty parameter map goes through buildQuery, and the URL is checked for null rather
        // than through hasError.
        URL url = buildUrl(ApiInfo.SHARE_COUNT.getUrl() + param, loadResult);
        if (url == null) {
            return loadResult;
        }
        try {
            Objects.toString(url);
            HttpURLConnection connection = openConnection(url);
            // The session cookie stored under AppConfig.host is attached only when it is
            // non-empty.
            String sessionCookie = PrefUtil.getString(AppConfig.host, null);
            if (!TextUtils.isEmpty(sessionCookie)) {
                connection.setRequestProperty("Cookie", sessionCookie);
            }
            connection.connect();
            int code = connection.getResponseCode();
            if (!HttpResponseChecker.checkHttpStatus(code, loadResult)) {
                return loadResult;
            }
            InputStream stream = connection.getInputStream();
            try {
                new CompatUtil(1);
                ShareCount response = CompatUtil.readXml(ShareCount.class, stream);
                if (response == null) {
                    loadResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                } else if (HttpResponseChecker.checkStatusOk(response.getHead(), loadResult)) {
                    loadResult.data = response;
                    // A successful share count refreshes the session flag from this response's
                    // headers.
                    PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(connection.getHeaderFields()));
                }
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            if (e instanceof SocketTimeoutException) {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
            } else if (e instanceof FileNotFoundException) {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                AnalyticsTracker.trackRecordEvent();
            } else {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.DEFAULT);
            }
        }
        return loadResult;
    }

    /**
     * 署名を取得
     */

    private final Object loadSignature() {
        // Signature request: sends the session cookie and, on success, saves the signature's own
        // cookies through saveCookie.
        LoadResult loadResult = new LoadResult();
        // An empty parameter map goes through buildQuery, as in the share-count request.
        String param = buildQuery(new HashMap());
        URL url = buildUrl(ApiInfo.SIGNATURE.getUrl() + param, loadResult);
        if (url == null) {
            return loadResult;
        }
        try {
            Objects.toString(url);
            HttpURLConnection con = openConnection(url);
            // Reads the session cookie, not the one stored under AppConfig.signatureUrl, so the
            // request is authenticated by the session.
            String cookie = PrefUtil.getString(AppConfig.host, null);
            if (!TextUtils.isEmpty(cookie)) {
                con.setRequestProperty("Cookie", cookie);
            }
            con.connect();
            int code = con.getResponseCode();
            if (!HttpResponseChecker.checkHttpStatus(code, loadResult)) {
                return loadResult;
            }
            InputStream stream = con.getInputStream();
            try {
                new CompatUtil(1);
                Signature response = (Signature) CompatUtil.readXml(Signature.class, stream);
                if (response == null) {
                    loadResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                } else if (HttpResponseChecker.checkStatusOk(response.getHead(), loadResult)) {
                    loadResult.data = response;
                    // The response's Set-Cookie values are kept under AppConfig.signatureUrl, so
                    // the session cookie under AppConfig.host is not overwritten; this runs only
                    // after both status checks pass.
                    saveCookie(con.getHeaderFields(), AppConfig.signatureUrl);
                    // After the signature cookies are saved, the session flag is refreshed from
                    // the same headers.
                    PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(con.getHeaderFields()));
                }
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            if (e instanceof SocketTimeoutException) {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
            } else if (e instanceof FileNotFoundException) {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                AnalyticsTracker.trackRecordEvent();
            } else {
                e.printStackTrace();
                loadResult.error = new NetworkError(NetworkErrorType.DEFAULT);
            }
        }
        // As in every branch, failures come back on the result instead of being thrown.
        return loadResult;
    }
}
