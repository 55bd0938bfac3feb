/*
 * Fetches one of two XML documents, the category menu in mode 0 or the top page data in any other
 * mode, and returns it in a LoadResult, reading it from the file cache or over HTTP. Caching is
 * always enabled here, so each network answer that passes the status checks is saved. The modes
 * differ in when the cache is read: mode 0 also reads it online while ViewUtil reports it
 * unexpired, and the other mode reads it only offline. On success the response headers update the
 * stored session flag, and network failures become typed errors on the result. Streams and
 * connections opened on the network path are closed in finally blocks.
 */
package app.loader;

import android.content.Context;
import android.text.TextUtils;

import com.ralrorel.app.AppConfig;
import app.db.CompatUtil;
import app.error.ErrorCode;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.error.ParseError;
import app.model.DialogUtil;
import prefs.PrefsStore;
import app.auth.ViewUtil;

import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.CategoryHamburger;
import com.ralrorel.app.data.pojo.TopData;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class CategoryTopLoader extends BaseApiLoader {
    /**
     * Always true, so the cache write after a good response is never skipped and offline reads are
     * always allowed.
     */
    public final boolean useCache;
    /**
     * 0 selects the category menu; every other value takes the default branch for top data.
     */
    public final int mode;

    public CategoryTopLoader(Context context, int mode) {
        super(context);
        useCache = true;
        this.mode = mode;
    }

    @Override
    public final Object loadInBackground() {
        // パラメータ設定
        LoadResult r = null;
        boolean enableCache = useCache;
        switch (mode) {
            case 0:
                r = new LoadResult();
                // The menu request has no parameters; buildQuery gets an empty map and its output
                // is appended to the endpoint address.
                String params = BaseApiLoader.buildQuery(new HashMap());
                URL url0 = buildUrl(ApiInfo.GET_CATEGORY_HAMBURGER.getUrl() + params, r);
                Objects.toString(url0);
                if (url0 != null) {
                    // Offline reads the cache whenever enableCache is set; online reads it only
                    // while ViewUtil says this URL's entry has not expired, otherwise the request
                    // goes to the network.
                    if (AppConfig.isOffline() ? enableCache : !ViewUtil.isCacheExpired(url0.toString()) && enableCache) {
                        FileInputStream fis = ViewUtil.openCacheFile(getContext(), url0.toString());
                        // No cached file counts as no connection; the break exits the switch,
                        // returning r with that error.
                        if (fis == null) {
                            r.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                            break;
                        }
                        CompatUtil compatUtil = new CompatUtil(1);
                        // The finally closes the cache file even if parsing throws; a failure
                        // while closing is ignored.
                        try {
                            r.data = CompatUtil.readXml(CategoryHamburger.class, fis);
                        } finally {
                            try {
                                fis.close();
                            } catch (IOException ignored) {
                            }
                        }
                    } else {
                        try {
                            url0.toString();
                            HttpURLConnection con0 = BaseApiLoader.openConnection(url0);
                            // セッションCookie有効化対応
                            String existCookie = PrefUtil.getString(AppConfig.host, null);
                            // Only the menu request attaches the cookie saved under the configured
                            // host; the top data request does not.
                            if (!TextUtils.isEmpty(existCookie))
                                con0.setRequestProperty("Cookie", existCookie);
                            con0.connect();
                            int res = con0.getResponseCode();
                            // A status rejected by checkHttpStatus skips the body entirely.
                            if (HttpResponseChecker.checkHttpStatus(res, r)) {
                                InputStream in = con0.getInputStream();
                                try {
                                // Splitting gives one stream to parse and a second carrying the
                                // same body for the cache write.
                                InputStream[] forks = DialogUtil.splitStreams(in);
                                // レスポンスからXMLをパース
                                CompatUtil compatUtil = new CompatUtil(1);
                                CategoryHamburger data = CompatUtil.readXml(CategoryHamburger.class, forks[0]);
                                // パースでエラー
                                if (data == null) {
                                    r.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    // The cache is written only after the head reports success, so
                                    // a cached copy is a response that passed both checks.
                                    if (HttpResponseChecker.checkStatusOk(data.getHead(), r)) {
                                        r.data = data;
                                        if (enableCache)
                                            ViewUtil.saveCacheFile(getContext(), url0.toString(), forks[1]);
                                        // セッションCookie有効化対応
                                        final Map<String, List<String>> headerFields = con0.getHeaderFields();
                                        boolean exist = HttpResponseChecker.hasValidSession(headerFields);
                                        PrefUtil.putBoolean("session_cookie_exist", exist);
                                    }
                                }
                                } finally {
                                    // Runs even when parsing or saving throws, so the stream and
                                    // connection are released before the catch below maps the
                                    // exception.
                                    in.close();
                                    con0.disconnect();
                                }
                            }
                        } catch (Exception e) {
                            // Timeouts, FileNotFoundException (also tracked in analytics) and all
                            // other exceptions map to three distinct network error types;
                            // exceptions thrown while parsing land in the last group.
                            if (e instanceof SocketTimeoutException) {
                                e.printStackTrace();
                                r.error = new NetworkError(NetworkErrorType.TIMEOUT);
                            } else if (e instanceof FileNotFoundException) {
                                e.printStackTrace();
                                r.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                                AnalyticsTracker.trackRecordEvent();
                            } else {
                                e.printStackTrace();
                                r.error = new NetworkError(NetworkErrorType.DEFAULT);
                            }
                        }
                    }
                }
                break;
            default:
                // パラメータ設定
                r = new LoadResult();
                URL url1 = buildUrl(ApiInfo.TOP_DATA_GET.getUrl(), r);
                if (url1 != null) {
                    // Top data skips the expiry check: online it always downloads, and the cache
                    // written below is read only when AppConfig reports offline.
                    if (AppConfig.isOffline() && enableCache) {
                        FileInputStream fis = ViewUtil.openCacheFile(getContext(), url1.toString());
                        if (fis == null) {
                            r.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                            AnalyticsTracker.trackRecordEvent();
                            break;
                        }
                        CompatUtil compatUtil = new CompatUtil(1);
                        try {
                            r.data = CompatUtil.readXml(TopData.class, fis);
                        } finally {
                            try {
                                fis.close();
                            } catch (IOException ignored) {
                            }
                        }
                    } else {
                        try {
                            url1.toString();
                            HttpURLConnection con1 = BaseApiLoader.openConnection(url1);
                            // No cookie is sent for top data.
                            con1.connect();
                            int res = con1.getResponseCode();
                            if (HttpResponseChecker.checkHttpStatus(res, r)) {
                                InputStream in = con1.getInputStream();
                                try {
                                InputStream[] forks = DialogUtil.splitStreams(in);
                                // レスポンスからXMLをパース
                                CompatUtil compatUtil = new CompatUtil(1);
                                TopData data = CompatUtil.readXml(TopData.class, forks[0]);
                                // パースでエラー
                                if (data == null) {
                                    r.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                                } else {
                                    if (HttpResponseChecker.checkStatusOk(data.getHead(), r)) {
                                        r.data = data;
                                        if (enableCache)
                                            ViewUtil.saveCacheFile(getContext(), url1.toString(), forks[1]);
                                        // セッションCookie有効化対応
                                        final Map<String, List<String>> headerFields = con1.getHeaderFields();
                                        boolean exist = HttpResponseChecker.hasValidSession(headerFields);
                                        // Overwrites the stored session flag with what this
                                        // response's headers show.
                                        PrefUtil.putBoolean("session_cookie_exist", exist);
                                    }
                                }
                                } finally {
                                    in.close();
                                    // Releases the body stream and the connection on every path
                                    // out of the parse, success or failure.
                                    con1.disconnect();
                                }
                            }
                        } catch (Exception e) {
                            if (e instanceof SocketTimeoutException) {
                                e.printStackTrace();
                                r.error = new NetworkError(NetworkErrorType.TIMEOUT);
                            } else if (e instanceof FileNotFoundException) {
                                e.printStackTrace();
                                r.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
                                AnalyticsTracker.trackRecordEvent();
                            } else {
                                e.printStackTrace();
                                r.error = new NetworkError(NetworkErrorType.DEFAULT);
                            }
                        }
                    }
                }
                break;
        }
        return r;
    }
}
