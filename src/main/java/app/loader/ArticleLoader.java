/*
 * Loads one of three XML lists from the API on a background thread and returns it in a LoadResult,
 * either fetched over HTTP or read back from a file cache. The constructor chosen fixes the mode,
 * which picks the endpoint, the query and the XML class: mode 0 sends caller-supplied parameters
 * to the groups list, mode 1 sends an optional group id to the recommendations list, and mode 2
 * calls the given ApiInfo address as is. loadInBackground decides per request between cache and
 * network. After a good network answer it may store the raw body in the cache, and it records in
 * preferences whether the response carried a valid session. Exceptions on the network path are
 * caught and turned into an error object on the result.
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
import com.ralrorel.app.data.pojo.ArticleGroupsList;
import com.ralrorel.app.data.pojo.ArticleRecommend;
import com.ralrorel.app.data.pojo.Regional;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ArticleLoader extends BaseApiLoader {
  /**
   * Holds the request input, whose type depends on mode: the parameter map for mode 0, the group
   * id string for mode 1 and the ApiInfo for mode 2; loadInBackground casts it back to match.
   */
  public final Serializable argument;
  /**
   * When true, a successful network body is saved to the cache, and in offline mode it alone
   * decides whether the cache is read.
   */
  public final boolean useCache;
  /**
   * Selects the branch of loadInBackground: 0, 1, or 2, which is handled by the default branch;
   * only the constructors set it.
   */
  public final int mode;
  /**
   * True from every constructor except the ApiInfo one, so while online, modes 0 and 1 go to the
   * network. Offline mode ignores this flag. It is public and not final, so callers can change it
   * after construction.
   */
  public boolean cacheDisabled;

  /**
   * Mode 0 without caching: the map becomes the query string of the groups list request.
   */
  public ArticleLoader(Context context, HashMap params) {
    super(context);
    mode = 0;
    useCache = false;
    cacheDisabled = true;
    argument = params;
  }

  /**
   * Mode 0 with caching chosen by the caller.
   */
  public ArticleLoader(Context context, HashMap params, boolean useCache) {
    super(context);
    mode = 0;
    cacheDisabled = true;
    argument = params;
    this.useCache = useCache;
  }

  /**
   * Mode 1 without caching; category_id may be null, in which case no group id is sent.
   */
  public ArticleLoader(Context context, String category_id) {
    super(context);
    this.mode = 1;
    this.useCache = false;
    this.cacheDisabled = true;
    this.argument = category_id;
  }

  /**
   * Mode 1 with caching on; the int argument is not read.
   */
  public ArticleLoader(Context context, String category_id, int i) {
    super(context);
    this.mode = 1;
    this.cacheDisabled = true;
    this.argument = category_id;
    this.useCache = true;
  }

  /**
   * Mode 2 is the only mode whose constructor allows cached reads while online, subject to the
   * expiry check in loadInBackground.
   */
  public ArticleLoader(Context context, ApiInfo url) {
    super(context);
    this.mode = 2;
    this.argument = url;
    this.useCache = true;
    this.cacheDisabled = false;
  }

  @Override
  public final Object loadInBackground() {
    // パラメータ設定
    LoadResult r = null;
    boolean useCache = this.useCache;
    Serializable url = this.argument;
    String params;
    switch (this.mode) {
      case 0:
        r = new LoadResult();
        // buildQuery turns the caller's map into the query string appended to the endpoint
        // address; the cast holds because only the mode 0 constructors store a HashMap.
        params = BaseApiLoader.buildQuery((HashMap) url);
        // buildUrl also receives r; a null URL skips all work and r is returned without data.
        URL url0 = buildUrl(ApiInfo.GROUPS_GET_LIST.getUrl() + params, r);
        if (url0 != null) {
          // the cache is used for at most one minute after the last saved time
          if (AppConfig.isOffline() ? useCache :
                  !cacheDisabled &&
                          System.currentTimeMillis() - PrefsStore.prefs.getLong(url0.toString(), 0L) < 60000L &&
                          useCache) {
            // Reached offline when useCache is true, or online when caching is enabled and the
            // time stored in preferences under this URL is under 60000 ms old. A URL with no
            // stored time reads as 0, so its age equals the current epoch time and it never counts
            // as fresh. Example: saved at 1,000,000 and now 1,045,000 gives 45,000 < 60,000, so
            // the file is read.
            FileInputStream fis = ViewUtil.openCacheFile(getContext(), url0.toString());
            // A missing cache file is reported as no connection and tracked, and the break leaves
            // the whole switch, so r goes back with only the error.
            if (fis == null) {
              r.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
              AnalyticsTracker.trackRecordEvent();
              break;
            }
            CompatUtil compatUtil = new CompatUtil(1);
            // Cached bytes are parsed without the head status check that the network path applies.
            r.data = CompatUtil.readXml(ArticleGroupsList.class, fis);
            try { fis.close(); } catch (IOException ignored) { }
          } else {
            try {
              url0.toString();
              // Mode 0 sends no stored Cookie header, unlike modes 1 and 2.
              HttpURLConnection con0 = BaseApiLoader.openConnection(url0);
              con0.connect();
              int res = con0.getResponseCode();
              // Only a status accepted by checkHttpStatus reads the body; otherwise r is returned
              // as that helper left it.
              if (HttpResponseChecker.checkHttpStatus(res, r)) {
                InputStream in = con0.getInputStream();
                // The body is split into two streams so one copy can be parsed and the other
                // written to the cache afterwards.
                InputStream[] forks = DialogUtil.splitStreams(in);
                // レスポンスからXMLをパース
                CompatUtil compatUtil = new CompatUtil(1);
                ArticleGroupsList data = CompatUtil.readXml(ArticleGroupsList.class, forks[0]);
                // パースでエラー
                if (data == null) {
                  r.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                } else {
                  // Data is published and the cache written only when the XML head passes
                  // checkStatusOk, so a well-formed error reply does not replace the cached copy.
                  if (HttpResponseChecker.checkStatusOk(data.getHead(), r)) {
                    r.data = data;
                    if (useCache)
                      ViewUtil.saveCacheFile(getContext(), url0.toString(), forks[1]);
                    // セッションCookie有効化対応
                    final Map<String, List<String>> headerFields = con0.getHeaderFields();
                    // The session flag is overwritten on every accepted response, so it reflects
                    // the latest request only.
                    boolean exist = HttpResponseChecker.hasValidSession(headerFields);
                    PrefUtil.putBoolean("session_cookie_exist", exist);
                  }
                }

                in.close();
              }
            } catch (Exception e) {
              // Timeouts and FileNotFoundException get their own error types, and the latter is
              // also sent to analytics; any other exception, including stream or parse failures,
              // becomes the default network error.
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
      case 1:
        // パラメータ設定
        r = new LoadResult();
        HashMap hashMap1 = new HashMap();
        // A null category leaves groupid out of the query rather than sending an empty value.
        String category_id = (String) url;
        if (category_id != null) {
          hashMap1.put("groupid", category_id);
        }
        params = BaseApiLoader.buildQuery(hashMap1);
        URL url1 = buildUrl(ApiInfo.ARRICLE_RECOMMEND_GET_LIST.getUrl() + params, r);
        Objects.toString(url1);
        if (url1 != null) {
          if (AppConfig.isOffline() ? useCache :
                  !cacheDisabled && !ViewUtil.isCacheExpired(url1.toString()) &&
                          useCache) {
            // Read offline when useCache is true; online only when caching is enabled and ViewUtil
            // reports this URL's entry unexpired, which the mode 1 constructors rule out by
            // leaving cacheDisabled true.
            FileInputStream fis = ViewUtil.openCacheFile(getContext(), url1.toString());
            if (fis == null) {
              r.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
              AnalyticsTracker.trackRecordEvent();
              break;
            }
            CompatUtil compatUtil = new CompatUtil(1);
            r.data = CompatUtil.readXml(ArticleRecommend.class, fis);
            try { fis.close(); } catch (IOException ignored) { }
          } else {
            try {
              url1.toString();
              HttpURLConnection con1 = BaseApiLoader.openConnection(url1);
              // セッションCookie有効化対応
              String existCookie = PrefUtil.getString(AppConfig.host, null);
              // The cookie stored under the configured host key is sent only when it is non-empty.
              if (!TextUtils.isEmpty(existCookie))
                con1.setRequestProperty("Cookie", existCookie);
              con1.connect();
              int res = con1.getResponseCode();
              if (HttpResponseChecker.checkHttpStatus(res, r)) {
                InputStream in = con1.getInputStream();
                InputStream[] forks = DialogUtil.splitStreams(in);
                // レスポンスからXMLをパース
                CompatUtil compatUtil = new CompatUtil(1);
                ArticleRecommend data = CompatUtil.readXml(ArticleRecommend.class, forks[0]);
                // パースでエラー
                if (data == null) {
                  r.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                } else {
                  if (HttpResponseChecker.checkStatusOk(data.getHead(), r)) {
                    r.data = data;
                    if (useCache)
                      ViewUtil.saveCacheFile(getContext(), url1.toString(), forks[1]);
                    // セッションCookie有効化対応
                    final Map<String, List<String>> headerFields = con1.getHeaderFields();
                    boolean exist = HttpResponseChecker.hasValidSession(headerFields);
                    PrefUtil.putBoolean("session_cookie_exist", exist);
                  }
                }

                in.close();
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
      default:
        // パラメータ設定
        r = new LoadResult();
        // Mode 2 uses the ApiInfo address as is, with no query string.
        URL url2 = buildUrl(((ApiInfo) url).getUrl(), r);
        if (url2 != null) {
          if (AppConfig.isOffline() ? useCache :
                  !cacheDisabled && !ViewUtil.isCacheExpired(url2.toString()) &&
                          useCache) {
            // Online reads from a fresh cache can happen only here, since the ApiInfo constructor
            // clears cacheDisabled.
            FileInputStream fis = ViewUtil.openCacheFile(getContext(), url2.toString());
            if (fis == null) {
              r.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
              AnalyticsTracker.trackRecordEvent();
              break;
            }
            CompatUtil compatUtil = new CompatUtil(1);
            r.data = CompatUtil.readXml(Regional.class, fis);
            try { fis.close(); } catch (IOException ignored) { }
          } else {
            try {
              url2.toString();
              HttpURLConnection con2 = BaseApiLoader.openConnection(url2);
              String existCookie2 = PrefUtil.getString(AppConfig.host, null);
              if (!TextUtils.isEmpty(existCookie2))
                con2.setRequestProperty("Cookie", existCookie2);
              con2.connect();
              int res = con2.getResponseCode();
              if (HttpResponseChecker.checkHttpStatus(res, r)) {
                InputStream in = con2.getInputStream();
                InputStream[] forks = DialogUtil.splitStreams(in);
                // レスポンスからXMLをパース
                CompatUtil compatUtil = new CompatUtil(1);
                Regional data = CompatUtil.readXml(Regional.class, forks[0]);
                // パースでエラー
                if (data == null) {
                  r.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                } else {
                  if (HttpResponseChecker.checkStatusOk(data.getHead(), r)) {
                    r.data = data;
                    if (useCache)
                      ViewUtil.saveCacheFile(getContext(), url2.toString(), forks[1]);
                    // セッションCookie有効化対応
                    final Map<String, List<String>> headerFields = con2.getHeaderFields();
                    boolean exist = HttpResponseChecker.hasValidSession(headerFields);
                    PrefUtil.putBoolean("session_cookie_exist", exist);
                  }
                }

                in.close();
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
    // r is not null here because every branch, including default, assigns it first.
    return r;
  }
}
