/*
 * Runs one keyword search whose page, filters, date range, order and category are fixed at
 * construction, always asking for 50 results. It sends the cookie stored for the app host and
 * parses the XML response into a SearchResult. It then checks the head status and records whether
 * the response carries a valid session. It returns a LoadResult with the model or an error.
 */
package app.loader;

import android.content.Context;
import android.text.TextUtils;

import app.db.CompatUtil;
import app.error.ErrorCode;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.error.ParseError;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.SearchResult;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

/**
 * 検索結果を取得するローダー
 */
public final class SearchLoader extends BaseApiLoader {

    /**
     * Sent as the page parameter unchanged; no range check is made in this class.
     */
    public final int page;
    public final int count;
    public final String keyword;
    public final String searchOperator;
    public final String dateFrom;
    public final String dateTo;
    public final String order;
    public final String categoryId;

    /**
     * 検索条件を指定してローダーを作成する
     * @param context	コンテキスト
     *
     */
    public SearchLoader(Context context, int page, String keyword, String searchOperator, String dateFrom,
                        String dateTo, String order, String categoryId) {
        super(context);
        ApiInfo apiInfo = ApiInfo.SHIMENINFO;
        this.page = page;
        // Fixed per-page count; no constructor argument can change it.
        this.count = 50;
        this.keyword = keyword;
        this.searchOperator = searchOperator;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.order = order;
        this.categoryId = categoryId;
    }

    // ************************* implement AsyncTaskLoader ************************

    /**
     * バックグラウンドで検索結果を読み込む
     * @return 検索結果を含む結果
     */
    @Override
    public Object loadInBackground() {
        LoadResult result = new LoadResult();
        HashMap<String, String> params = new HashMap<>();

        // Every filter goes into params even when null or empty; what the server receives for such
        // values depends on buildQuery.
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("keyword", keyword);
        params.put("search_operator", searchOperator);
        params.put("date_from", dateFrom);
        params.put("date_to", dateTo);
        params.put("order", order);
        params.put("categoryid1", categoryId);

        String param = buildQuery(params);
        // A null url from buildUrl skips the request and returns whatever error buildUrl left in
        // result.
        URL url = buildUrl(ApiInfo.SEARCH.getUrl() + param, result);

        if (url != null) {
            try {
                HttpURLConnection connection = openConnection(url);

                // The cookie is looked up under the host from com.ralrorel.app.AppConfig, not
                // the PrefsStore.apiHost used by InfoLoader. It is attached only when
                // non-empty.
                String cookie = PrefUtil.getString(com.ralrorel.app.AppConfig.host, null);
                if (!TextUtils.isEmpty(cookie)) {
                    connection.setRequestProperty("Cookie", cookie);
                }

                connection.connect();

                if (HttpResponseChecker.checkHttpStatus(connection.getResponseCode(), result)) {
                    final InputStream is = connection.getInputStream();
                    try {
                    new CompatUtil(1);
                    SearchResult searchResult = CompatUtil.readXml(SearchResult.class, is);
                    // A null model is an XML parse failure; a rejected head keeps the error that
                    // checkStatusOk wrote.
                    if (searchResult == null) {
                        result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                    } else if (HttpResponseChecker.checkStatusOk(searchResult.getHead(), result)) {
                        result.data = searchResult;
                        // Session state is recorded only after both the HTTP and head checks pass.
                        PrefUtil.putBoolean("session_cookie_exist", HttpResponseChecker.hasValidSession(connection.getHeaderFields()));
                    }
                    } finally {
                        is.close();
                    }
                }
            } catch (Exception e) {
                // Exceptions map the same way as in the other loaders. A timeout becomes TIMEOUT,
                // FileNotFoundException becomes NO_CONNECTION with an analytics record, and
                // anything else becomes DEFAULT.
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
