/*
 * Sends login or star-update requests through connectWithParams. The request parameters go to the
 * PostApiLoader superclass at construction, and mode chooses the endpoint. Each branch resolves
 * its endpoint into the url field and stops early if that fails. It then checks the HTTP status,
 * parses the XML body into a Login or Star model and checks its head status. On full success it
 * passes the response headers to saveSessionCookie, rather than only recording whether a session
 * exists as the other loaders do.
 */
package app.loader;

import android.content.Context;

import app.db.CompatUtil;
import app.error.ErrorCode;
import app.error.NetworkError;
import app.error.NetworkErrorType;
import app.error.ParseError;
import com.ralrorel.app.data.enums.ApiInfo;
import com.ralrorel.app.data.pojo.Login;
import com.ralrorel.app.data.pojo.Star;
import com.ralrorel.app.util.AnalyticsTracker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * ログインまたはStarの更新を行うローダー
 */
public final class LoginStarLoader extends PostApiLoader {

    /**
     * Only 0 selects login; every other flag value runs the star update.
     */
    private static final int MODE_LOGIN = 0;

    /**
     * 0ならログイン、それ以外ならStarの更新
     */
    public final int mode;

    /**
     * 当該情報のアドレス
     */
    public URL url;

    /**
     * ログインまたはStarの更新を行うローダーを作成する
     * @param context	コンテキスト
     * @param params	パラメーター
     * @param flag	0ならログイン、それ以外ならStarの更新
     */
    public LoginStarLoader(Context context, HashMap<String, String> params, int flag) {
        super(context, params);
        ApiInfo apiInfo = ApiInfo.SHIMENINFO;
        // The flag is stored as given, with no range check, since any value other than MODE_LOGIN
        // is a valid star-update request.
        this.mode = flag;
    }

    /**
     * バックグラウンドでログインまたはStarの更新を行う
     * @return 結果
     */
    @Override
    public Object loadInBackground() {
        switch (mode) {
            case MODE_LOGIN:
                return loadLogin();
            default:
                return loadStar();
        }
    }

    /**
     * Sends the login request and returns a Login model, saving the session cookie on success.
     */
    private Object loadLogin() {
        LoadResult result = new LoadResult();

        // URLを取得する
        url = buildUrl(ApiInfo.LOGIN_S.getUrl(), result);
        // buildUrl reports failure through result, so that error is returned before any
        // connection is made; the url field keeps what buildUrl returned.
        if (result.hasError()) {
            return result;
        }

        result = new LoadResult();

        try {
            // No connect() call follows; getResponseCode opens the connection itself if it is not
            // yet open.
            HttpURLConnection connection = connectWithParams(url);

            if (HttpResponseChecker.checkHttpStatus(connection.getResponseCode(), result)) {
                final InputStream is = connection.getInputStream();
                new CompatUtil(1);
                Login login = CompatUtil.readXml(Login.class, is);
                // A null model is an XML parse failure. A head rejected by checkStatusOk keeps
                // that method's error, and the session cookie is then not saved.
                if (login == null) {
                    result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                } else if (HttpResponseChecker.checkStatusOk(login.getHead(), result)) {
                    result.data = login;
                    HttpResponseChecker.saveSessionCookie(connection.getHeaderFields());
                }
                is.close();
            }
        } catch(IOException e) {
            // Only IOExceptions are mapped here: timeout to TIMEOUT, FileNotFoundException to
            // NO_CONNECTION with an analytics record, anything else to DEFAULT.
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
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result.error = new NetworkError(NetworkErrorType.DEFAULT);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            result.error = new NetworkError(NetworkErrorType.DEFAULT);
        }

        return result;
    }

    /**
     * Mirrors loadLogin against the star-update endpoint, parsing a Star model instead of a Login.
     */
    private Object loadStar() {
        LoadResult result = new LoadResult();

        // URLを取得する
        url = buildUrl(ApiInfo.UPDATE_STAR_S.getUrl(), result);
        if (result.hasError()) {
            return result;
        }

        result = new LoadResult();

        try {
            HttpURLConnection connection = connectWithParams(url);
            if (HttpResponseChecker.checkHttpStatus(connection.getResponseCode(), result)) {
                final InputStream is = connection.getInputStream();
                new CompatUtil(1);
                Star star = CompatUtil.readXml(Star.class, is);
                if (star == null) {
                    result.error = new ParseError(ErrorCode.XML_PARSING_FAIL);
                } else if (HttpResponseChecker.checkStatusOk(star.getHead(), result)) {
                    result.data = star;
                    // As with login, the cookie is saved only after both the HTTP and head status
                    // checks pass.
                    HttpResponseChecker.saveSessionCookie(connection.getHeaderFields());
                }
                is.close();
            }
        } catch (IOException e) {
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
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result.error = new NetworkError(NetworkErrorType.DEFAULT);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            result.error = new NetworkError(NetworkErrorType.DEFAULT);
        }

        return result;
    }

}
