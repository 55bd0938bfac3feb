/*
 * Runs one of many XML-over-HTTP API calls on a loader's background thread and returns a
 * LoadResult that carries either the parsed response or an error. The int type chooses the
 * endpoint and the response class. Each path follows the same steps: buildUrl from PostApiLoader
 * gives the URL, connectWithParams opens the connection with the parameters handed to the
 * constructor, HttpResponseChecker checks the HTTP status, CompatUtil.readXml parses the body, and
 * HttpResponseChecker checks the parsed head. Most paths also write the "session_cookie_exist"
 * preference from the response headers. Exceptions never leave a path as data: they are turned
 * into a NetworkError on the result.
 */
package app.loader;

import android.content.Context;

import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.ArticleAutoCollectRemove;
import com.ralrorel.app.data.pojo.AutoCollectConfSet;
import com.ralrorel.app.data.pojo.BookMarkerAddRemove;
import com.ralrorel.app.data.pojo.BookMemoAddRemove;
import com.ralrorel.app.data.pojo.ClipAddRemove;
import com.ralrorel.app.data.pojo.Device;
import com.ralrorel.app.data.pojo.HumanDBBookmarkAddRemove;
import com.ralrorel.app.data.pojo.HumanDbList;
import com.ralrorel.app.data.pojo.HumanDbRemoveSearchHistory;
import com.ralrorel.app.data.pojo.Logout;
import com.ralrorel.app.data.pojo.MarkerAddRemove;
import com.ralrorel.app.data.pojo.MemoAddRemove;
import com.ralrorel.app.data.pojo.ShareArticleUrl;
import com.ralrorel.app.data.pojo.UserRegional;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import app.db.CompatUtil;
import app.error.ErrorCode;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.error.ParseError;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * typeに応じたAPIを呼び出し、レスポンス(XML)をパースした結果を返す
 */
public final class ApiTaskLoader extends PostApiLoader {

    /**
     * Chooses the endpoint in loadInBackground; it is fixed at construction, so one loader
     * instance always calls the same API. Values with no case of their own fall to the
     * share-article-URL call.
     */
    public final int type;

    /**
     * Creates a loader with no request parameters, and type 10 sends it down the LOGOUT_S branch
     * of loadInBackground.
     */
    public ApiTaskLoader(Context context) {
        super(context);
        type = 10;
    }

    /**
     * Keeps the request parameters as a list in the superclass; connectWithParams reads them later
     * when the connection is opened.
     */
    public ApiTaskLoader(Context context, ArrayList params, int type) {
        super(context, params);
        this.type = type;
    }

    /**
     * Same as the list form, but the request parameters are passed as a key/value map.
     */
    public ApiTaskLoader(Context context, HashMap<String, String> map, int type) {
        super(context, map);
        this.type = type;
    }

    /**
     * Runs off the main thread, as a Loader's background step, and returns a LoadResult whose
     * generic type depends on type. Callers must cast it to match the type they chose, for example
     * LoadResult<ClipAddRemove> for type 4.
     */
    @Override
    public Object loadInBackground() {
        // Each case builds its own LoadResult and returns it directly, so no state is shared
        // between calls. Types 11, 12 and 13 hand off to private helpers that follow the same
        // steps.
        switch (type) {

            // Type 7 posts to HUMAN_DB_UPDATE_STAR and expects a HumanDbList body, the same
            // response class that type 9 uses.
            case 7:
                final LoadResult<HumanDbList> starResult = new LoadResult<>();
                // buildUrl receives the result object so it can record a failure there. This
                // branch only goes on when it gets back a non-null URL.
                final URL urlStar = buildUrl(ApiInfo.HUMAN_DB_UPDATE_STAR.getUrl(), starResult);
                if(urlStar != null) {
                    try {
                        HttpURLConnection conn = null;
                        //2.通信開始
                        urlStar.toString();
                        // connectWithParams returns the HttpURLConnection with the stored
                        // parameters applied. This branch does not call connect() itself;
                        // getResponseCode on the next step opens the connection when it is not yet
                        // open.
                        conn = connectWithParams((java.net.URL) urlStar);
                        //3.データ受信
                        InputStream in = null;
                        // Blocks until the response headers arrive, so a slow server shows up here
                        // or on the body read as a SocketTimeoutException.
                        int status = conn.getResponseCode();
                        // The body is read and parsed only when HttpResponseChecker accepts the
                        // status. When it does not, the method returns the result with no data
                        // set, plus whatever the checker recorded on it.
                        if (HttpResponseChecker.checkHttpStatus(status, starResult)) {
                            in = conn.getInputStream();
                            try {
                                //4.レスポンス(XML)をパースして返す
                                new CompatUtil(1);
                                // Parses the whole stream into a HumanDbList. A null return is
                                // treated as unparseable XML and recorded as XML_PARSING_FAIL
                                // rather than raising an exception.
                                HumanDbList result = CompatUtil.readXml(HumanDbList.class, in);
                                if (result == null) {
                                    starResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    //エラーチェック
                                    if(HttpResponseChecker.checkStatusOk(result.getHead(), starResult)) {
                                        starResult.data = result;
                                        // Records whether the response headers carry a valid
                                        // session. The preference is written only on full success,
                                        // so a failed call leaves the last stored value unchanged.
                                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                                    }
                                }
                            } finally {
                                //5.終了処理
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }
                        }
                    } catch (Exception e) {
                        // Maps exceptions to three error kinds: a socket timeout becomes TIMEOUT,
                        // FileNotFoundException becomes NO_CONNECTION, and anything else, parse or
                        // I/O, becomes DEFAULT. The two named types are separate IOException
                        // subclasses, so their order here does not matter.
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            starResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            starResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            // Only the NO_CONNECTION path sends an analytics event; timeouts and
                            // other failures are only printed.
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            starResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                }
                // Returned in every outcome: with data on success, with an error on failure, or
                // with neither when the URL was null.
                return starResult;

            // Type 6 adds or removes a bookmark through HUMAN_DB_ADD_DELETE_BOOKMARK and parses a
            // HumanDBBookmarkAddRemove.
            case 6:
                final LoadResult<HumanDBBookmarkAddRemove> humanDBResultAddRemoveBookMark = new LoadResult<>();
                final URL urlAddROeveBookMark = buildUrl(ApiInfo.HUMAN_DB_ADD_DELETE_BOOKMARK.getUrl(), humanDBResultAddRemoveBookMark);
                // Like type 7, this branch goes on only when a URL came back from buildUrl, not by
                // checking hasError.
                if(urlAddROeveBookMark != null) {
                    try {
                        HttpURLConnection conn;
                        //2.通信開始
                        urlAddROeveBookMark.toString();
                        conn = connectWithParams((java.net.URL) urlAddROeveBookMark);
                        //3.データ受信
                        InputStream in = null;
                        int status = conn.getResponseCode();
                        // A rejected status skips the body entirely, so no input stream is opened
                        // and the finally block below never runs.
                        if (HttpResponseChecker.checkHttpStatus(status, humanDBResultAddRemoveBookMark)) {
                            in = conn.getInputStream();
                            try {
                                //4.レスポンス(XML)をパースして返す
                                new CompatUtil(1);
                                HumanDBBookmarkAddRemove result = CompatUtil.readXml(HumanDBBookmarkAddRemove.class, in);
                                if (result == null) {
                                    humanDBResultAddRemoveBookMark.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    //エラーチェック
                                    if(HttpResponseChecker.checkStatusOk(result.getHead(), humanDBResultAddRemoveBookMark)) {
                                        // Data and the session preference are set together and
                                        // only after both the HTTP status and the head status
                                        // pass.
                                        humanDBResultAddRemoveBookMark.data = result;
                                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                                    }
                                }
                            } finally {
                                //5.終了処理
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }

                        }
                    } catch (Exception e) {
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            humanDBResultAddRemoveBookMark.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            // An HttpURLConnection raises FileNotFoundException from
                            // getInputStream when the server answers 404 or 410, so that answer is
                            // also reported here as NO_CONNECTION.
                            humanDBResultAddRemoveBookMark.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            humanDBResultAddRemoveBookMark.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                }
                return humanDBResultAddRemoveBookMark;
            // Type 8 removes search history through HUMAN_DB_REMOVE_SEARCH_HISTORY and parses a
            // HumanDbRemoveSearchHistory.
            case 8:
                final LoadResult<HumanDbRemoveSearchHistory> humanDBResultRemoveSearchHistory = new LoadResult<>();
                final URL urlRemoveSearchHistory = buildUrl(ApiInfo.HUMAN_DB_REMOVE_SEARCH_HISTORY.getUrl(), humanDBResultRemoveSearchHistory);
                // Here the gate is the result's own error state after buildUrl, not the returned
                // URL; any error buildUrl recorded stops the request before a connection is made.
                if(!humanDBResultRemoveSearchHistory.hasError()) {
                    try {
                        final HttpURLConnection conn = connectWithParams(urlRemoveSearchHistory);
                        // Opens the connection before the status is read. Any parameters written
                        // inside connectWithParams are therefore already in place, because a
                        // connection cannot be reconfigured after it connects.
                        conn.connect();
                        final int status = conn.getResponseCode();
                        if (HttpResponseChecker.checkHttpStatus(status, humanDBResultRemoveSearchHistory)) {
                            // The stream is declared final and assigned only on this path, so the
                            // null check in finally is just a guard; it is non-null whenever that
                            // block runs.
                            final InputStream in = conn.getInputStream();
                            try {
                                //4.レスポンス(XML)をパースして返す
                                new CompatUtil(1);
                                final HumanDbRemoveSearchHistory result = CompatUtil.readXml(HumanDbRemoveSearchHistory.class, in);
                                if (result == null) {
                                    humanDBResultRemoveSearchHistory.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    //エラーチェック
                                    if(HttpResponseChecker.checkStatusOk(result.getHead(), humanDBResultRemoveSearchHistory)) {
                                        humanDBResultRemoveSearchHistory.data = result;
                                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                                    }
                                }
                            } finally {
                                //5.終了処理
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }
                        }
                    } catch (Exception e) {
                        // The catch takes Exception, so a RuntimeException thrown by the parser is
                        // also turned into a DEFAULT error instead of crashing the loader.
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            humanDBResultRemoveSearchHistory.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            humanDBResultRemoveSearchHistory.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            humanDBResultRemoveSearchHistory.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                }
                return humanDBResultRemoveSearchHistory;
            // Type 9 fetches the HumanDB search result list from HUMAN_DB_GET_SEARCH_LIST_RESULT
            // and parses a HumanDbList.
            case 9:
                final LoadResult<HumanDbList> humanDBResultSeachResultList = new LoadResult<>();
                final URL turSearchResultList = buildUrl(ApiInfo.HUMAN_DB_GET_SEARCH_LIST_RESULT.getUrl(), humanDBResultSeachResultList);
                // The request is skipped when buildUrl left an error on the result; the connection
                // is then opened explicitly on the lines below.
                if(!humanDBResultSeachResultList.hasError()) {
                    try {
                        HttpURLConnection conn;
                        //2.通信開始
                        conn = connectWithParams((java.net.URL) turSearchResultList);
                        conn.connect();
                        //3.データ受信
                        InputStream in = null;
                        int status = conn.getResponseCode();
                        if (HttpResponseChecker.checkHttpStatus(status, humanDBResultSeachResultList)) {
                            in = conn.getInputStream();
                            try {
                                //4.レスポンス(XML)をパースして返す
                                new CompatUtil(1);
                                // The same HumanDbList class as type 7 is used for this endpoint's
                                // body.
                                HumanDbList result = CompatUtil.readXml(HumanDbList.class, in);
                                if (result == null) {
                                    humanDBResultSeachResultList.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    //エラーチェック
                                    if(HttpResponseChecker.checkStatusNg(result.getHead(), humanDBResultSeachResultList)) {
                                        humanDBResultSeachResultList.data = result;
                                        // The session flag is written only on the same path where
                                        // data is stored.
                                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                                    }
                                }
                            } finally {
                                //5.終了処理
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }
                        }
                    } catch (Exception e) {
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            humanDBResultSeachResultList.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            humanDBResultSeachResultList.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            humanDBResultSeachResultList.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                }
                return humanDBResultSeachResultList;
            // Type 11 hands off to loadMarkerAddRemove, which returns a
            // LoadResult<MarkerAddRemove>.
            case 11:
                return loadMarkerAddRemove();
            // Type 12 hands off to loadMemoAddRemove, which returns a LoadResult<MemoAddRemove>.
            case 12:
                return loadMemoAddRemove();
            // Type 4 adds or removes a clip through CLIP_ADD_REMOVE and parses a ClipAddRemove.
            case 4:
                final LoadResult<ClipAddRemove> clipResult = new LoadResult<>();
                final URL clipUrl = buildUrl(ApiInfo.CLIP_ADD_REMOVE.getUrl(), clipResult);
                if(!clipResult.hasError()) {
                    try {
                        final HttpURLConnection conn = connectWithParams(clipUrl);
                        conn.connect();
                        int status = conn.getResponseCode();
                        if (HttpResponseChecker.checkHttpStatus(status, clipResult)) {
                            // The stream is opened only after the status is accepted. Its
                            // try/finally makes sure it is closed even when readXml or the head
                            // check throws.
                            InputStream in = conn.getInputStream();
                            try {
                                new CompatUtil(1);
                                final ClipAddRemove result = CompatUtil.readXml(ClipAddRemove.class, in);
                                if (result == null) {
                                    clipResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    //エラーチェック
                                    if(HttpResponseChecker.checkStatusOk(result.getHead(), clipResult)) {
                                        clipResult.data = result;
                                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                                    }
                                }
                            } finally {
                                // If close() itself throws after data was stored, the outer catch
                                // also sets a DEFAULT error, so the result can hold both data and
                                // an error.
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }
                        }
                    } catch (Exception e) {
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            clipResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            clipResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            clipResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                }
                return clipResult;
            // Type 3 adds or removes a book memo through BOOK_MEMO_ADD_REMOVE and parses a
            // BookMemoAddRemove.
            case 3:
                final LoadResult<BookMemoAddRemove> bookMemoResult = new LoadResult<>();
                final URL bookMemoUrl = buildUrl(ApiInfo.BOOK_MEMO_ADD_REMOVE.getUrl(), bookMemoResult);
                if(!bookMemoResult.hasError()) {
                    try {
                        final HttpURLConnection conn = connectWithParams(bookMemoUrl);
                        conn.connect();
                        final int status = conn.getResponseCode();
                        if (HttpResponseChecker.checkHttpStatus(status, bookMemoResult)) {
                            InputStream in = conn.getInputStream();
                            try {
                                new CompatUtil(1);
                                BookMemoAddRemove result = CompatUtil.readXml(BookMemoAddRemove.class, in);
                                if (result == null) {
                                    bookMemoResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    // The head status decides between stored data and whatever
                                    // error checkStatusOk records. A null head case is left to
                                    // that checker.
                                    if(HttpResponseChecker.checkStatusOk(result.getHead(), bookMemoResult)) {
                                        bookMemoResult.data = result;
                                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                                    }
                                }
                            } finally {
                                //5.終了処理
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }
                        }
                    } catch (Exception e) {
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            bookMemoResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            bookMemoResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            bookMemoResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                }
                return bookMemoResult;
            // Type 2 adds or removes a book marker through BOOK_MARKER_ADD_REMOVE and parses a
            // BookMarkerAddRemove.
            case 2:
                final LoadResult<BookMarkerAddRemove> bookMarkerResult = new LoadResult<>();
                final URL bookMarkerAddRemoveUrl = buildUrl(ApiInfo.BOOK_MARKER_ADD_REMOVE.getUrl(), bookMarkerResult);
                if(!bookMarkerResult.hasError()) {
                    try {
                        HttpURLConnection conn;
                        //2.通信開始
                        conn = connectWithParams(bookMarkerAddRemoveUrl);
                        conn.connect();
                        //3.データ受信
                        InputStream in = null;
                        int status = conn.getResponseCode();
                        // Status handling is left to HttpResponseChecker, which also receives the
                        // result so it can note why a status was rejected.
                        if (HttpResponseChecker.checkHttpStatus(status, bookMarkerResult)) {
                            in = conn.getInputStream();
                            try {
                                //4.レスポンス(XML)をパースして返す
                                new CompatUtil(1);
                                BookMarkerAddRemove result = CompatUtil.readXml(BookMarkerAddRemove.class, in);
                                if (result == null) {
                                    bookMarkerResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    //エラーチェック
                                    if(HttpResponseChecker.checkStatusOk(result.getHead(), bookMarkerResult)) {
                                        bookMarkerResult.data = result;
                                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                                    }
                                }
                            } finally {
                                //5.終了処理
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }
                        }
                    } catch (Exception e) {
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            bookMarkerResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            bookMarkerResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            bookMarkerResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                }
                return bookMarkerResult;
            // Type 1 sends an auto-collection setting through SET_AUTO_COLLECTION_CONF and parses
            // an AutoCollectConfSet.
            case 1:
                final LoadResult<AutoCollectConfSet> autoCollectConfSetResult = new LoadResult<>();
                final URL autoCollectConfSetUrl = buildUrl(ApiInfo.SET_AUTO_COLLECTION_CONF.getUrl(), autoCollectConfSetResult);
                if(!autoCollectConfSetResult.hasError()) {
                    try {
                        HttpURLConnection conn;
                        //2.通信開始
                        conn = connectWithParams(autoCollectConfSetUrl);
                        conn.connect();
                        //3.データ受信
                        InputStream in = null;
                        int status = conn.getResponseCode();
                        if (HttpResponseChecker.checkHttpStatus(status, autoCollectConfSetResult)) {
                            in = conn.getInputStream();
                            try {
                                //4.レスポンス(XML)をパースして返す
                                new CompatUtil(1);
                                // Every branch uses the same CompatUtil.readXml call, differing
                                // only in the class passed, which sets the returned type.
                                final AutoCollectConfSet result = CompatUtil.readXml(AutoCollectConfSet.class, in);
                                if (result == null) {
                                    autoCollectConfSetResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    //エラーチェック
                                    if(HttpResponseChecker.checkStatusOk(result.getHead(), autoCollectConfSetResult)) {
                                        autoCollectConfSetResult.data = result;
                                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                                    }
                                }
                            } finally {
                                //5.終了処理
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }
                        }
                    } catch (Exception e) {
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            autoCollectConfSetResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            autoCollectConfSetResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            autoCollectConfSetResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                }
                return autoCollectConfSetResult;
            // Type 0 removes an auto-collected article through REMOVE_AUTO_COLLECT and parses an
            // ArticleAutoCollectRemove.
            case 0:
                final LoadResult<ArticleAutoCollectRemove> articleAutoCollectRemoveResult = new LoadResult<>();
                final URL articleAutoCollectRemoveUrl = buildUrl(ApiInfo.REMOVE_AUTO_COLLECT.getUrl(), articleAutoCollectRemoveResult);
                if(!articleAutoCollectRemoveResult.hasError()) {
                    try {
                        HttpURLConnection conn;
                        //2.通信開始
                        conn = connectWithParams(articleAutoCollectRemoveUrl);
                        //3.データ受信
                        InputStream in = null;
                        // The explicit connect comes after the stream variable is declared, not
                        // before. The order makes no difference, because nothing is read before
                        // getResponseCode.
                        conn.connect();
                        int status = conn.getResponseCode();
                        if (HttpResponseChecker.checkHttpStatus(status, articleAutoCollectRemoveResult)) {
                            in = conn.getInputStream();
                            try {
                                //4.レスポンス(XML)をパースして返す
                                new CompatUtil(1);
                                ArticleAutoCollectRemove result = CompatUtil.readXml(ArticleAutoCollectRemove.class, in);
                                if (result == null) {
                                    articleAutoCollectRemoveResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    //エラーチェック
                                    if(HttpResponseChecker.checkStatusOk(result.getHead(), articleAutoCollectRemoveResult)) {
                                        articleAutoCollectRemoveResult.data = result;
                                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                                    }
                                }
                            } finally {
                                //5.終了処理
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }
                        }
                    } catch (Exception e) {
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            articleAutoCollectRemoveResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            articleAutoCollectRemoveResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            articleAutoCollectRemoveResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                }
                return articleAutoCollectRemoveResult;

            // Type 13 hands off to loadUserRegional, which returns a LoadResult<UserRegional>.
            case 13:
                return loadUserRegional();
            // Type 10, also the default constructor's type, logs out through LOGOUT_S and parses a
            // Logout.
            case 10:
                LoadResult<Logout> logoutResult = new LoadResult<>();
                final URL urlLogoutS = buildUrl(ApiInfo.LOGOUT_S.getUrl(), logoutResult);
                // The gate is a non-null URL. The result is then replaced with a fresh one, so
                // anything buildUrl recorded on the first object is dropped once a URL was
                // produced.
                if(urlLogoutS != null) {
                    logoutResult = new LoadResult<>();
                    try {
                        HttpURLConnection conn = null;
                        //2.通信開始
                        conn = connectWithParams((java.net.URL) urlLogoutS);
                        conn.connect();
                        //3.データ受信
                        InputStream in = null;
                        int status = conn.getResponseCode();
                        if (HttpResponseChecker.checkHttpStatus(status, logoutResult)) {
                            in = conn.getInputStream();
                            try {
                                //4.レスポンス(XML)をパースして返す
                                new CompatUtil(1);
                                // Unlike most branches, success here stores only the parsed Logout
                                // and leaves the session_cookie_exist preference as it was.
                                final Logout result = CompatUtil.readXml(Logout.class, in);
                                if (result == null) {
                                    logoutResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    //エラーチェック
                                    if(HttpResponseChecker.checkStatusOk(result.getHead(), logoutResult)) {
                                        logoutResult.data = result;
                                    }
                                }
                            } finally {
                                //5.終了処理
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }
                        }
                    } catch (java.io.IOException e) {
                        // This branch catches only IOException and the two security exceptions
                        // from the connection setup. Any RuntimeException, for example from
                        // readXml, therefore propagates out of loadInBackground instead of
                        // becoming an error.
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            logoutResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            logoutResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            logoutResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    } catch (NoSuchAlgorithmException e) {
                        // A failure to find the TLS algorithm is reported as a generic DEFAULT
                        // network error rather than a kind of its own.
                        e.printStackTrace();
                        logoutResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                    } catch (KeyManagementException e) {
                        // The same applies to a key-management failure: it becomes a DEFAULT
                        // error, with no analytics event.
                        e.printStackTrace();
                        logoutResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                    }
                }
                // When buildUrl returned null, this returns the first result object, carrying
                // whatever buildUrl recorded on it.
                return logoutResult;
            // Type 5 registers the device through DEVISE, the name as given in ApiInfo, and parses
            // a Device.
            case 5:
                final LoadResult<Device> deviceResult = new LoadResult<>();
                final URL deviceUrl = buildUrl(ApiInfo.DEVISE.getUrl(), deviceResult);
                if(!deviceResult.hasError()) {
                    try {
                        HttpURLConnection conn;
                        //2.通信開始
                        conn = connectWithParams(deviceUrl);
                        conn.connect();
                        //3.データ受信
                        InputStream in = null;
                        int status = conn.getResponseCode();
                        if (HttpResponseChecker.checkHttpStatus(status, deviceResult)) {
                            in = conn.getInputStream();
                            try {
                                //4.レスポンス(XML)をパースして返す
                                new CompatUtil(1);
                                final Device result = CompatUtil.readXml(Device.class, in);
                                if (result == null) {
                                    deviceResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    //エラーチェック
                                    if(HttpResponseChecker.checkStatusOk(result.getHead(), deviceResult)) {
                                        // Like logout, the device call stores data only and does
                                        // not touch the session preference.
                                        deviceResult.data = result;
                                    }
                                }
                            } finally {
                                //5.終了処理
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }
                        }
                    } catch (Exception e) {
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            deviceResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            deviceResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            deviceResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                }
                return deviceResult;
            // Every type without its own case lands here, for example 14 or -1, and calls
            // SHARE_ARTICLE_URL to parse a ShareArticleUrl.
            default:
                final LoadResult<ShareArticleUrl> result = new LoadResult<>();
                final URL url = buildUrl(ApiInfo.SHARE_ARTICLE_URL.getUrl(), result);
                // A null URL skips the network entirely and returns the empty result as it stands.
                if(url != null) {
                    try {
                        HttpURLConnection conn;
                        //2.通信開始
                        url.toString();
                        // No explicit connect here; getResponseCode on the next step opens the
                        // connection.
                        conn = connectWithParams((java.net.URL) url);
                        //3.データ受信
                        InputStream in = null;
                        int status = conn.getResponseCode();
                        if (HttpResponseChecker.checkHttpStatus(status, result)) {
                            in = conn.getInputStream();
                            try {
                                //4.レスポンス(XML)をパースして返す
                                new CompatUtil(1);
                                // The parsed value gets its own name so that it does not clash
                                // with the result variable of this branch.
                                ShareArticleUrl shareUrl = CompatUtil.readXml(ShareArticleUrl.class, in);
                                if (shareUrl == null) {
                                    result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    //エラーチェック
                                    if(HttpResponseChecker.checkStatusOk(shareUrl.getHead(), result)) {
                                        result.data = shareUrl;
                                        // As in the other branches, the session flag follows the
                                        // response headers only when both checks pass.
                                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                                    }
                                }
                            } finally {
                                //5.終了処理
                                if (in != null) in.close(); //入力ストリームを閉じる
                            }
                        }
                    } catch (Exception e) {
                        if (e instanceof java.net.SocketTimeoutException) {
                            e.printStackTrace();
                            result.error = new NetworkError(NetworkErrorType.TIMEOUT);
                        } else if (e instanceof FileNotFoundException) {
                            e.printStackTrace();
                            result.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                        } else { //それ以外の例外処理
                            e.printStackTrace();
                            result.error = new NetworkError(NetworkErrorType.DEFAULT);
                        }
                    }
                }
                // Every path of the switch returns, so control never falls through past this
                // point.
                return result;
        }
    }

    /**
     * Handles type 12 through MEMO_ADD_REMOVE, with the same build, connect, status check, parse,
     * head check and session-flag steps as the inline cases. The gate is hasError, so an error
     * buildUrl recorded prevents any connection.
     */
    private Object loadMemoAddRemove() {
        final LoadResult<MemoAddRemove> memoAddRemoveResult = new LoadResult<>();
        final URL urlMarkerAdd = buildUrl(ApiInfo.MEMO_ADD_REMOVE.getUrl(), memoAddRemoveResult);
        if (!memoAddRemoveResult.hasError()) {
            try {
                //2.通信開始
                final HttpURLConnection conn = connectWithParams(urlMarkerAdd);
                conn.connect();
                //3.データ受信
                int status = conn.getResponseCode();
                if (HttpResponseChecker.checkHttpStatus(status, memoAddRemoveResult)) {
                    // The stream is assigned only once the status is accepted, so it is always
                    // non-null inside the finally block below.
                    InputStream in = conn.getInputStream();
                    try {
                        new CompatUtil(1);
                        // A null parse result becomes XML_PARSING_FAIL, while a thrown parse error
                        // reaches the catch as a DEFAULT error.
                        MemoAddRemove result = CompatUtil.readXml(MemoAddRemove.class, in);
                        if (result == null) {
                            memoAddRemoveResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                        } else {
                            if (HttpResponseChecker.checkStatusOk(result.getHead(), memoAddRemoveResult)) {
                                memoAddRemoveResult.data = result;
                                // The session flag is written only after data is stored, so a
                                // rejected head leaves the preference untouched.
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                            }
                        }
                    } finally {
                        //5.終了処理
                        if (in != null) in.close();//入力ストリームを閉じる
                    }
                }
            } catch (Exception e) {
                // Same mapping as the inline cases: TIMEOUT, NO_CONNECTION with an analytics
                // event, or DEFAULT.
                if (e instanceof java.net.SocketTimeoutException) {
                    e.printStackTrace();
                    memoAddRemoveResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                } else if (e instanceof FileNotFoundException) {
                    e.printStackTrace();
                    memoAddRemoveResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                    AnalyticsTracker.trackRecordEvent();
                } else { //それ以外の例外処理
                    e.printStackTrace();
                    memoAddRemoveResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                }
            }
        }
        // The declared return type is Object, matching loadInBackground; callers cast to
        // LoadResult<MemoAddRemove>.
        return memoAddRemoveResult;
    }

    /**
     * Handles type 11 through MARKER_ADD_REMOVE in the same steps as loadMemoAddRemove, differing
     * only in the endpoint and the MarkerAddRemove response class.
     */
    private Object loadMarkerAddRemove() {
        final LoadResult<MarkerAddRemove> markerAddRemoveResult = new LoadResult<>();
        final URL urlMarkerAdd = buildUrl(ApiInfo.MARKER_ADD_REMOVE.getUrl(), markerAddRemoveResult);
        if (!markerAddRemoveResult.hasError()) {
            try {
                //2.通信開始
                final HttpURLConnection conn = connectWithParams(urlMarkerAdd);
                conn.connect();
                //3.データ受信
                int status = conn.getResponseCode();
                // A rejected HTTP status returns the result without opening the body stream.
                if (HttpResponseChecker.checkHttpStatus(status, markerAddRemoveResult)) {
                    InputStream in = conn.getInputStream();
                    try {
                        new CompatUtil(1);
                        MarkerAddRemove result = CompatUtil.readXml(MarkerAddRemove.class, in);
                        if (result == null) {
                            markerAddRemoveResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                        } else {
                            if (HttpResponseChecker.checkStatusOk(result.getHead(), markerAddRemoveResult)) {
                                markerAddRemoveResult.data = result;
                                // The session flag is set on full success only, as in the memo
                                // handler.
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                            }
                        }
                    } finally {
                        //5.終了処理
                        if (in != null) in.close();//入力ストリームを閉じる
                    }
                }
            } catch (Exception e) {
                // Catching Exception here turns any failure, including close() throwing in
                // finally, into an error on the result.
                if (e instanceof java.net.SocketTimeoutException) {
                    e.printStackTrace();
                    markerAddRemoveResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                } else if (e instanceof FileNotFoundException) {
                    e.printStackTrace();
                    markerAddRemoveResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                    AnalyticsTracker.trackRecordEvent();
                } else { //それ以外の例外処理
                    e.printStackTrace();
                    markerAddRemoveResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                }
            }
        }
        // Returned with data, with an error, or, when both checks reject without recording
        // anything, with neither.
        return markerAddRemoveResult;
    }

    /**
     * Handles type 13 through USER_REGIONAL and parses a UserRegional. Unlike the memo and marker
     * helpers, it goes on based on a non-null URL rather than hasError.
     */
    private Object loadUserRegional() {
        final LoadResult<UserRegional> userRegionalLoadResult = new LoadResult<>();
        final URL url = buildUrl(ApiInfo.USER_REGIONAL.getUrl(), userRegionalLoadResult);
        if(url != null) {
            try {
                HttpURLConnection conn;
                //2.通信開始
                url.toString();
                conn = connectWithParams(url);
                // Connects explicitly before reading the status, like most hasError-gated
                // branches.
                conn.connect();
                //3.データ受信
                InputStream in = null;
                int status = conn.getResponseCode();
                if (HttpResponseChecker.checkHttpStatus(status, userRegionalLoadResult)) {
                    in = conn.getInputStream();
                    try {
                        //4.レスポンス(XML)をパースして返す
                        new CompatUtil(1);
                        // A parsed UserRegional is kept only when its head passes checkStatusOk.
                        final UserRegional result = CompatUtil.readXml(UserRegional.class, in);
                        if (result == null) {
                            userRegionalLoadResult.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                        } else {
                            //エラーチェック
                            if(HttpResponseChecker.checkStatusOk(result.getHead(), userRegionalLoadResult)) {
                                userRegionalLoadResult.data = result;
                                // Updates the session preference from this response's headers, on
                                // the success path only.
                                PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(conn.getHeaderFields()));
                            }
                        }
                    } finally {
                        //5.終了処理
                        if (in != null) in.close(); //入力ストリームを閉じる
                    }
                }
            } catch (Exception e) {
                // A timeout, a missing resource and any other failure each map to their own
                // NetworkErrorType, with only the missing-resource case tracked.
                if (e instanceof java.net.SocketTimeoutException) {
                    e.printStackTrace();
                    userRegionalLoadResult.error = new NetworkError(NetworkErrorType.TIMEOUT);
                } else if (e instanceof FileNotFoundException) {
                    e.printStackTrace();
                    userRegionalLoadResult.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                    AnalyticsTracker.trackRecordEvent();
                } else { //それ以外の例外処理
                    e.printStackTrace();
                    userRegionalLoadResult.error = new NetworkError(NetworkErrorType.DEFAULT);
                }
            }
        }
        // Returned to loadInBackground, which passes it on unchanged as the loader's result.
        return userRegionalLoadResult;
    }
}
