/*
 * Static checks shared by the loaders for the HTTP status, the Head status inside the parsed body,
 * and the session cookie in the headers. Each check returns false after storing an error in the
 * caller's LoadResult, so a loader can chain the checks and return that result. Session cookies
 * are saved and read back through PrefUtil under AppConfig.host.
 */
package app.loader;

import android.content.Context;
import android.text.TextUtils;

import api.ApiException;
import app.error.ErrorCode;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.error.ParseError;

import com.ralrorel.app.AppConfig;
import com.ralrorel.app.data.pojo.Head;
import com.ralrorel.app.util.AnalyticsTracker;
import com.ralrorel.app.util.PrefUtil;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Helper class for creating loaders.
 */
public abstract class HttpResponseChecker extends ResultLoader {

  public HttpResponseChecker(Context context) {
    super(context);
  }

  /**
   * Passes only for the exact, case-sensitive status "OK"; any other value, such as "NG" or "ERR",
   * records an ApiException with the head's code and messages.
   */
  public static boolean checkStatusOk(Head head, LoadResult retObj) {
    if (head.getStatus().equals("OK")) {
      head.getCode();
      head.getStatus();
      head.getMessages();
      return true;
    }
    head.getCode();
    head.getStatus();
    head.getMessages();
    retObj.error = new ApiException(head.getCode(), head.getMessages());
    return false;
  }

  /**
   * Looser than checkStatusOk: only "NG" fails, so an unexpected status like "ERR" passes here
   * even though it fails checkStatusOk.
   */
  public static boolean checkStatusNg(Head head, LoadResult retObj) {
    if (head.getStatus().equals("NG")) {
      head.getCode();
      head.getStatus();
      head.getMessages();
      retObj.error = new ApiException(head.getCode(), head.getMessages());
      return false;
    }
    head.getCode();
    head.getStatus();
    head.getMessages();
    return true;
  }

  /**
   * Only 200 passes, and other codes are grouped by hundreds: 302 gives CODE_3XX, while 204 (group
   * 2) or -1, which HttpURLConnection returns for an invalid response (group 0), fall to
   * NO_CONNECTION and also log an analytics event.
   */
  public static boolean checkHttpStatus(int status, LoadResult retObj) {

    if (status == HttpURLConnection.HTTP_OK) {
      return true;
    }
    switch (status / 100) {
      case 3: {
        // 3XX エラー
        retObj.error = new NetworkError(NetworkErrorType.CODE_3XX);
        break;
      }
      case 4: {
        // 4XX エラー
        retObj.error = new NetworkError(NetworkErrorType.CODE_4XX);
        break;
      }
      case 5: {
        // 5XX エラー
        retObj.error = new NetworkError(NetworkErrorType.CODE_5XX);
        break;
      }
      default: {
        // 予期しない（無効な）接続状態の是正
        retObj.error = new NetworkError(NetworkErrorType.NO_CONNECTION);
        AnalyticsTracker.trackRecordEvent();
        break;
      }
    }

    return false;
  }

  /**
   * Returns false as soon as any Set-Cookie header marks SO_H_SES as deleted or empty; a response
   * with no Set-Cookie header counts as valid.
   */
  public static boolean hasValidSession(Map<String, List<String>> headerFields) {
    if (headerFields.containsKey("Set-Cookie")) {
      List<String> headers = headerFields.get("Set-Cookie");
      if (headers != null) {
        for (String header : headers) {
          if (header.indexOf("SO_H_SES=deleted") != -1 || header.indexOf("SO_H_SES=\"\"") != -1) {
            return false;
          }
        }
      }
    }
    return true;
  }

  public static void attachSessionCookie(HttpURLConnection connection) {
    String cookie = PrefUtil.getString(AppConfig.host, null);
    // A stored value without SO_H_SES is discarded, so no Cookie header is sent.
    if (TextUtils.isEmpty(cookie) || cookie.indexOf("SO_H_SES") == -1) {
      cookie = null;
    }
    if (!TextUtils.isEmpty(cookie)) {
      connection.setRequestProperty("Cookie", cookie);
    }
  }

  /**
   * Keeps the name=value part before the first ';' of each Set-Cookie header and skips deleted or
   * empty values, so "A=1; Path=/" and "B=deleted" store "A=1;". If nothing survives, an empty
   * string overwrites the stored value.
   */
  public static void saveSessionCookie(Map<String, List<String>> headerFields) {
    if (headerFields.containsKey("Set-Cookie")) {
      String cookies = "";
      if (headerFields.get("Set-Cookie") != null) {
        StringBuffer setCookies = new StringBuffer();
        for (String key2 : headerFields.get("Set-Cookie")) {
          String cookie = key2.split(";")[0];
          if (cookie.indexOf("=") != -1 && (cookie.indexOf("=deleted") == -1 && cookie.indexOf("=\"\"") == -1)) {
            setCookies.append(cookie + ";");
          }
        }
        if (setCookies.length() > 1) {
          setCookies.substring(0, setCookies.length() - 1);
          cookies = setCookies.toString();
        }
      }
      PrefUtil.putString(AppConfig.host, cookies);
    }
  }

  public final URL buildUrl(String urlStr, LoadResult retObj) {
    // Authenticator.setDefault is process-wide, so every call replaces the authenticator for all
    // later connections.
    Authenticator.setDefault(new CredentialAuthenticator(this));
    try {
      return new URL(urlStr);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      retObj.error = new ParseError(ErrorCode.URL_ANALYSIS_FAIL);
    }

    // A null return tells callers the string was malformed, and retObj.error then holds
    // URL_ANALYSIS_FAIL.
    return null;
  }
}
