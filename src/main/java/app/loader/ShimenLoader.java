/*
 * Loads paper data in one of two modes fixed by the constructor. MODE_WORK requests the
 * keyword-token endpoint and returns the response body as plain text. When refreshing, it adds
 * refresh=1 and sends path as a bearer token. MODE_REGIONAL requests the regional XML for the date
 * in path. With caching enabled it reads the cached file for that URL instead; otherwise it
 * fetches the XML, parses it, checks the head status and saves a second copy of the body to the
 * cache. Both branches report network failures as error kinds inside the LoadResult instead of
 * throwing them.
 */
package app.loader;

import android.content.Context;

import app.auth.ViewUtil;
import app.db.CompatUtil;
import app.error.ErrorCode;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.error.ParseError;
import app.model.DialogUtil;
import com.ralrorel.app.AppConfig;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.ShimenRegional;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

/**
 * 紙面の情報を取得するローダー
 */
public final class ShimenLoader extends BaseApiLoader {

    /**
     * Selects loadWork; only the three-argument constructor sets it.
     */
    private static final int MODE_WORK = 0;

    /**
     * Selects loadRegional; the date constructor sets it.
     */
    private static final int MODE_REGIONAL = 1;

    /**
     * トークン(キーワード取得時)または日付(紙面取得時)
     */
    public String path;

    public final int mode;

    /**
     * Always true for loaders built with a date. In MODE_WORK it controls the refresh parameter,
     * the Authorization header and whether path is kept at all.
     */
    public final boolean isRefresh;

    /**
     * キーワード取得用のトークン情報を取得する
     * @param context	コンテキスト
     * @param path	トークン
     * @param refresh	更新するかどうか
     */
    public ShimenLoader(Context context, String path, boolean refresh) {
        super(context);
        ApiInfo apiInfo = ApiInfo.SHIMENINFO;
        mode = MODE_WORK;
        this.isRefresh = refresh;
        // path is kept only when refreshing, so a non-refresh work loader leaves it null and later
        // sends no Authorization header.
        if (refresh) {
            this.path = path;
        }
    }

    /**
     * 指定日の紙面情報を取得する
     * @param context	コンテキスト
     * @param path	日付
     */
    public ShimenLoader(Context context, String path) {
        super(context);
        ApiInfo apiInfo = ApiInfo.SHIMENINFO;
        mode = MODE_REGIONAL;
        // The date is appended after ?date= exactly as given, with no encoding in this class.
        this.path = path;
        this.isRefresh = true;
    }

    // ******************** implement Loader *************************

    public static String readStream(InputStream inputStream) {
        // Reads the whole stream as text in the platform default charset and appends '\n' after
        // every line, so a body "a\r\nb" comes back as "a\nb\n". An IOException mid-read is
        // printed and null is returned; the stream is closed in every case.
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 結果を取得する
     * @return 紙面またはトークンの情報を含む結果
     */
    @Override
    public Object loadInBackground() {
        // Any mode value other than MODE_WORK falls through to the regional load.
        switch (mode) {
            case MODE_WORK:
                return loadWork();
            default:
                return loadRegional();
        }
    }

    private Object loadRegional() {
        LoadResult result = new LoadResult();
        // buildUrl receives result; when it yields null, every step below is skipped and whatever
        // buildUrl left in result is returned.
        URL url = buildUrl(ApiInfo.SHIMEN_REGIONAL.getUrl() + "?date=" + path, result);
        if (url != null) {
            // The cache path applies only when caching is on and isRefresh is set. It reads the
            // model straight from the file stored for this URL and runs no HTTP or head status
            // check.
            if (AppConfig.isOffline() && isRefresh) {
                FileInputStream inputStream = ViewUtil.openCacheFile(getContext(), url.toString());
                try {
                    new CompatUtil(1);
                    result.data = CompatUtil.readXml(ShimenRegional.class, inputStream);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                try {
                    InputStream inputStream = null;
                    InputStream[] inputStreams;

                    HttpURLConnection connection = openConnection(url);
                    attachSessionCookie(connection);
                    connection.connect();
                    // checkHttpStatus writes any failure into result, so a rejected status skips
                    // reading the body entirely.
                    if (HttpResponseChecker.checkHttpStatus(connection.getResponseCode(), result)) {
                        // Splitting is needed because one stream can be read only once: the parser
                        // consumes index 0, leaving index 1 intact for saveCacheFile.
                        inputStream = connection.getInputStream();
                        // 読み込み用とキャッシュ用のストリームを取得する
                        inputStreams = DialogUtil.splitStreams(inputStream);
                        // XMLモデルに読み込む
                        new CompatUtil(1);
                        ShimenRegional shimenRegional = CompatUtil.readXml(ShimenRegional.class, inputStreams[0]);
                        // A null model becomes an XML parse failure. A model whose head fails
                        // checkStatusOk keeps the error that check put in result, and nothing is
                        // cached.
                        if (shimenRegional == null) {
                            result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                        } else if (HttpResponseChecker.checkStatusOk(shimenRegional.getHead(), result)) {
                            result.data = shimenRegional;
                            if(isRefresh) { // 2つ目のストリームをキャッシュに保存する
                                ViewUtil.saveCacheFile(getContext(), url.toString(), inputStreams[1]);
                            }
                            // セッションCookieの有無を保存する
                            PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(connection.getHeaderFields()));
                        }

                        inputStream.close();
                    }
                } catch (Exception e) {
                    // Timeouts map to TIMEOUT, and any other exception maps to DEFAULT.
                    // FileNotFoundException, which HttpURLConnection throws when reading the body
                    // of some error responses, maps to NO_CONNECTION and is recorded to analytics.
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
        }
        return result;
    }

    /**
     * Builds the token request, sends it and hands back the body text in result.data.
     */
    private Object loadWork() {
        LoadResult result = new LoadResult();

        HashMap<String, String> params = new HashMap<>();
        if (isRefresh) {
            params.put("refresh", "1");
        }

        // If buildQuery returns just "?", the mark is stripped and the bare endpoint is requested;
        // a query such as "?refresh=1" stays whole.
        String query = BaseApiLoader.buildQuery(params);
        // 末尾の「?」を取り除く
        String param = query.endsWith("?") ? query.substring(0, query.length() - 1) : query;

        URL uri = buildUrl(ApiInfo.HUMAN_DB_GET_KEYWORD_TOKEN.getUrl() + param, result);

        if (uri != null) {
            try {
                HttpURLConnection connection = BaseApiLoader.openConnection(uri);

                // The header reuses path as the bearer token, and path is set only when isRefresh.
                if (isRefresh) {
                    connection.addRequestProperty("Authorization", "Bearer " + path);
                }

                connection.connect();
                if (HttpResponseChecker.checkHttpStatus(connection.getResponseCode(), result)) {
                    final InputStream is = connection.getInputStream();

                    // The body is kept as raw text, not parsed into a model, so this mode performs
                    // no head status check.
                    String json = readStream(is);
                    if (json == null) {
                        result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                    } else {
                        result.data = json;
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
