/*
 * Fetches keyword suggestions for the given query parameters and returns the raw response text,
 * unparsed, in a LoadResult. An access token, when present, is sent as a Bearer authorization
 * header, and a 401 answer is reported with its own error type.
 */
package app.loader;

import android.content.Context;
import android.text.TextUtils;

import app.error.ErrorCode;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.error.ParseError;

import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.util.AnalyticsTracker;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Objects;

public final class KeywordSuggestLoader extends BaseApiLoader {
  public final HashMap params;
  public final String accessToken;


  public KeywordSuggestLoader(Context context, HashMap params, String access_token) {
    super(context);
    this.params = params;
    this.accessToken = access_token;
  }

  /**
   * Reads the stream line by line and joins the lines with '\n', so line endings are normalised
   * and each line ends with a newline: "a\r\nb" becomes "a\nb\n", and an empty stream gives "". An
   * IOException returns null; the input is closed in every case.
   */
  public static String readText(InputStream input) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
    StringBuilder resultStringBuilder = new StringBuilder();
    String line;
    try {
      while ((line = reader.readLine()) != null) {
        resultStringBuilder.append(line).append('\n');
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        input.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return resultStringBuilder.toString();
  }


  @Override
  public final Object loadInBackground() {
    // パラメータ設定
    String access_token = accessToken;
    final LoadResult r = new LoadResult();
    String params = BaseApiLoader.buildQuery(this.params);
    URL url = buildUrl(ApiInfo.HUMAN_DB_GET_KEYWORD_SUGGEST.getUrl() + params, r);
    Objects.toString(url);
    if (url != null) {
      try {
        url.toString();
        HttpURLConnection con = BaseApiLoader.openConnection(url);
        // A null or empty token sends no Authorization header.
        if (!TextUtils.isEmpty(access_token)) {
          con.addRequestProperty("Authorization", "Bearer " + access_token);
        }
        con.connect();
        int res = con.getResponseCode();
        if (HttpResponseChecker.checkHttpStatus(res, r)) {
          InputStream in = con.getInputStream();
          String data = readText(in);
          // パースでエラー
          if (data == null) {
            r.error = new NetworkError(NetworkErrorType.DEFAULT);
          } else {
            r.data = data;
          }
          in.close();
        } else {
          // Only 401 gets its own error here; other rejected codes keep whatever checkHttpStatus
          // left on r.
          if (res == 401) {
            r.error = new NetworkError(NetworkErrorType.CODE_401);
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
