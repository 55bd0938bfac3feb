/*
 * Requests the clipping list, optionally filtered as a search, and returns the parsed Clip
 * document in a LoadResult; nothing is cached, and each call goes to the network. The constructor
 * only stores the filters. loadInBackground turns them into query parameters, calls
 * attachSessionCookie on the connection, reads the whole body as text and parses it leniently. The
 * page size it asks for is also published in a static field that all instances share.
 */
package app.loader;

import android.content.Context;

import app.db.CompatUtil;
import app.error.ErrorCode;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.error.ParseError;

import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.Clip;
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
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public final class ClipListLoader extends BaseApiLoader {
    /**
     * Shared by all instances and rewritten by each load: "50" after a search, "0" otherwise,
     * matching the count parameter sent.
     */
    public static String resultCount = "0";
    public final String categoryId;
    public final String keyword;
    public final String searchType;
    public final String page;
    public final String mediaId = "all";
    /**
     * Filled from the dateYear argument and sent as the star parameter.
     */
    public final String star;
    public final boolean searchMode;

    public ClipListLoader(Context context, String categoryId, String page, String keyword, String searchType, String dateYear, boolean searchMode) {
        super(context);
        this.categoryId = categoryId;
        this.keyword = keyword;
        this.page = page;
        this.searchType = searchType;
        this.star = dateYear;
        this.searchMode = searchMode;
    }

    @Override
    public final Object loadInBackground() {
        // パラメータ設定
        LoadResult r = new LoadResult();
        HashMap params = new HashMap();

        // In search mode each filter is sent only when set: category "-1", a null or empty
        // keyword, and "0" for search type or star mean no filter. Example: page "3", category
        // "-1", keyword "", type "2", star "0" sends page=3, searchtype=2, count=50 and
        // mediaid=all.
        if (searchMode) {
            resultCount = "50";
            params.put("page", page);
            if (!"-1".equals(categoryId))
                params.put("categoryid2", categoryId);
            if (null != keyword && !"".equals(keyword)) {
                params.put("keyword", keyword);
            }
            if (!"0".equals(searchType))
                params.put("searchtype", searchType);
            if (!"0".equals(star))
                params.put("star", star);
        } else {
            resultCount = "0";
        }
        params.put("count", searchMode ? "50" : "0");
        params.put("mediaid", mediaId);
        String options = BaseApiLoader.buildQuery(params);
        URL url = buildUrl(ApiInfo.CLIPPING_GET_LIST.getUrl() + options, r);

        if (url != null) {
            try {
                url.toString();
                HttpURLConnection con = BaseApiLoader.openConnection(url);
                attachSessionCookie(con);
                con.connect();
                int res = con.getResponseCode();
                if (HttpResponseChecker.checkHttpStatus(res, r)) {
                    InputStream in = con.getInputStream();
                    try {
                    CompatUtil compatUtil = new CompatUtil(1);
                    // The \A delimiter makes the whole stream a single token, so next() returns
                    // the full body; an empty body throws NoSuchElementException and leaves result
                    // as "".
                    final Scanner s = new Scanner(in).useDelimiter("\\A");
                    String result = "";
                    try {
                        result = s.next();
                    } catch (NoSuchElementException ignored) {
                    }
                    Serializer serializer = new Persister();
                    Clip data = null;
                    try {
                        // With strict set to false, Persister ignores XML elements and attributes
                        // that Clip does not map; any parse failure is printed and leaves data
                        // null, which is reported below as a parse error.
                        data = serializer.read(Clip.class, result, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // パースでエラー
                    if (data == null) {
                        r.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                    } else {
                        if (HttpResponseChecker.checkStatusOk(data.getHead(), r)) {
                            r.data = data;
                            // セッションCookie有効化対応
                            final Map<String, List<String>> headerFields = con.getHeaderFields();
                            boolean exist = HttpResponseChecker.hasValidSession(headerFields);
                            PrefUtil.putBoolean("session_cookie_exist", exist);
                        }
                    }

                    } finally {
                        // Closes the body stream on every path, including parse failures.
                        in.close();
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
        return r;
    }
}
