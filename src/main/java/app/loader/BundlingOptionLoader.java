/*
 * Runs one of four XML API calls in the background and returns a LoadResult, with mode choosing
 * the call: 0 fetches the bundling option list, 1 the bookmark list, 2 the page detail, and any
 * other value posts a view-history entry. Each branch appends the query built from params to the
 * endpoint URL, connects, and passes the response through HttpResponseChecker's checks, so
 * failures arrive as an error in the result rather than as exceptions. Modes 1, 2 and the default
 * send the session cookie from CookieStore; mode 0 sends none.
 */
package app.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ralrorel.app.AppConfig;
import app.db.CompatUtil;
import app.error.ErrorCode;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.error.ParseError;

import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.BundlingOptionList;
import com.ralrorel.app.data.pojo.HumanDbList;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

public final class BundlingOptionLoader extends BaseApiLoader {
	public final HashMap params;
	public final int mode;

	/**
	 * Construction from an activity always selects mode 2, the page-detail call.
	 */
	public BundlingOptionLoader(FragmentActivity activity, HashMap params) {
		super(activity);
		mode = 2;
		{
			ApiInfo info = ApiInfo.SHIMENINFO;
			this.params = params;
		}
	}

	public BundlingOptionLoader(Context context, HashMap params, int mode) {
		super(context);
		this.mode = mode;
		// Every branch stores params the same way, so the switch leaves only mode to decide what
		// loadInBackground calls; for example, mode 3 reaches the view-history branch there.
		switch(mode)
		{

		default:
		case 1:
		{
			ApiInfo info = ApiInfo.SHIMENINFO;
			this.params = params;
		}
		break;

		case 3:
		{
			ApiInfo info = ApiInfo.SHIMENINFO;
			this.params = params;
		}
		break;
		}
	}

	@Override
	public final Object loadInBackground() {
		switch(mode)
			{

			// Bundling option list: the only branch that sends no Cookie header.
			case 0: {
				LoadResult result = new LoadResult();
				String addFilParamString = buildQuery(params);
				URL url = buildUrl(ApiInfo.BUNDLING_OPTION_LIST.getUrl() + addFilParamString, result);

				if (url != null) {
					try {
						url.toString();

						HttpURLConnection con = openConnection(url);
						con.connect();

						// Only HTTP 200 reaches the body; any other status leaves data null with a
						// NetworkError already stored.
						if (checkHttpStatus(con.getResponseCode(), result)) {
							InputStream is = con.getInputStream();

							BundlingOptionList vo = 
									(BundlingOptionList) new CompatUtil(1).readXml(BundlingOptionList.class, is);
							// A null parse result is reported as XML_PARSING_FAIL, not as a
							// network error.
							if (vo == null) {
								result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
							} else {
								// data is set only when the Head status is exactly OK, and the
								// session flag is refreshed from the response's Set-Cookie headers
								// at the same point.
								if (checkStatusOk(vo.getHead(), result)) {
									result.data = vo;
									PrefUtil.putBoolean("session_cookie_exist", hasValidSession(con.getHeaderFields()));
								}
							}

							is.close();
						}

					} catch (Exception e) {
						// Timeouts map to TIMEOUT, FileNotFoundException to NO_CONNECTION plus an
						// analytics event, and anything else to DEFAULT; the same mapping repeats
						// in every branch.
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

				// Always a non-null LoadResult; with a malformed URL it holds only the ParseError
				// set by buildUrl.
				return result;
			}

			case 1:
			{

				// 人間DBブックマーク一覧取得API
				LoadResult result = new LoadResult();

				String addFilParamString = buildQuery(params);
				URL url = buildUrl(ApiInfo.HUMAN_DB_GET_BOOKMARK_LIST.getUrl() + addFilParamString, result);

				if (url != null) {
					try {
						url.toString();

						HttpURLConnection con = openConnection(url);

						// The stored session cookie is attached only when non-empty, and it must
						// be set before connect() because request properties cannot change once
						// the connection is made.
						String cookie = PrefUtil.getString(AppConfig.host, null);
						if (!TextUtils.isEmpty(cookie)) {
							con.setRequestProperty("Cookie", cookie);
						}

						con.connect();

						if (checkHttpStatus(con.getResponseCode(), result)) {
							InputStream is = con.getInputStream();

							// Parsed as HumanDbList, the same type the page-detail branch uses.
							HumanDbList vo = (HumanDbList) new CompatUtil(1).readXml(HumanDbList.class, is);
							if (vo == null) {
								result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
							} else {
								if (checkStatusOk(vo.getHead(), result)) {
									result.data = vo;
									PrefUtil.putBoolean("session_cookie_exist", hasValidSession(con.getHeaderFields()));
								}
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

			case 2:
			{

				// 人間DBページ詳細取得API
				LoadResult result = new LoadResult();

				String addFilParamString = buildQuery(params);
				URL url = buildUrl(ApiInfo.HUMAN_DB_GET_PAGE_DETAIL.getUrl() + addFilParamString, result);

				if (url != null) {
					try {
						url.toString();

						HttpURLConnection con = openConnection(url);

						String cookie = PrefUtil.getString(AppConfig.host, null);
						if (!TextUtils.isEmpty(cookie)) {
							con.setRequestProperty("Cookie", cookie);
						}

						con.connect();

						if (checkHttpStatus(con.getResponseCode(), result)) {
							InputStream is = con.getInputStream();

							// Page detail also parses into HumanDbList, so the caller gets the
							// same data type as for mode 1.
							HumanDbList vo = (HumanDbList) new CompatUtil(1).readXml(HumanDbList.class, is);
							if (vo == null) {
								result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
							} else {
								if (checkStatusOk(vo.getHead(), result)) {
									result.data = vo;
									PrefUtil.putBoolean("session_cookie_exist", hasValidSession(con.getHeaderFields()));
								}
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

			default:
			{

				// 閲覧履歴登録API
				LoadResult result = new LoadResult();

				String addFilParamString = buildQuery(params);
				URL url = buildUrl(ApiInfo.VIEW_HISTORY_ADD.getUrl() + addFilParamString, result);

				if (url != null) {
					try {
						url.toString();

						HttpURLConnection con = openConnection(url);

						String cookie = PrefUtil.getString(AppConfig.host, null);
						if (!TextUtils.isEmpty(cookie)) {
							con.setRequestProperty("Cookie", cookie);
						}

						con.connect();

						// No body is read here: success leaves both data and error null, so
						// callers must treat a null error as success for this call.
						if (checkHttpStatus(con.getResponseCode(), result)) {
							result.data = null;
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

	}

}
