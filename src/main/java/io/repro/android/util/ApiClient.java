/*
 * Sends GET and JSON POST requests over HttpURLConnection and reports the outcome through an
 * ApiCallback. openConnection configures each connection on the caller's thread, applying the
 * headers and, for HTTPS, the TLS socket factory. The network exchange itself runs later as a task
 * on a shared executor. dispatchResponse maps status 200 to onSuccess and everything else,
 * including I/O errors, to onFailure, so callbacks normally run on the executor thread.
 */
package io.repro.android.util;

import android.util.Base64;

import io.repro.android.DebugLog;
import io.repro.android.Logger;
import io.repro.android.ReproUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class ApiClient {

    private static ExecutorService executor = ReproUtils.createSingleThreadExecutor(
            "io.repro.android.util.HTTPConnection");

    /**
     * Nothing in this class closes the streams passed to these methods, so receivers must close
     * them. Only 200 reaches onSuccess. Other codes arrive with the error stream, which may be
     * null, and local failures arrive as -1 with a null stream and the exception.
     */
    public interface ApiCallback {
        public void onSuccess(InputStream in);
        public void onFailure(int statusCode, InputStream errorStream, Throwable e);
    }

    public static void get(String url, Map<String, String> headers, ApiCallback callback) {
        HttpURLConnection con;
        try {
            // Setting up the connection does not contact the server yet; if it fails, onFailure
            // runs synchronously on the caller's thread with code -1.
            con = openConnection(url, "GET", headers, false);
        } catch (IOException e) {
            callback.onFailure(-1, null, e);
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.logVerbose("HTTPConnection: establishing connection");
                // getResponseCode inside handleResponse is the call that actually connects and
                // sends the request.
                handleResponse(con, callback);
            }
        });
    }

    public static void postJson(String url, Map<String, String> headers,
                                final JSONObject body, final ApiCallback callback) {
        HttpURLConnection con;
        try {
            con = openConnection(url, "POST", headers, true);
            // Set before the task is queued, because request properties can no longer be changed
            // once the output stream has been opened.
            con.setRequestProperty("Content-Type", "application/json");
        } catch (IOException e) {
            callback.onFailure(-1, null, e);
            return;
        }

        final HttpURLConnection finalCon = con;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.logVerbose("HTTPConnection: establishing connection");
                    // Opening the output stream connects to the server; the body is written in the
                    // platform default charset.
                    OutputStreamWriter out = new OutputStreamWriter(finalCon.getOutputStream());
                    try {
                        out.write(body.toString());
                        out.flush();
                    } finally {
                        out.close();
                    }
                    handleResponse(finalCon, callback);
                } catch (IOException | NullPointerException e) {
                    callback.onFailure(-1, null, e);
                }
            }
        });
    }

    public static void handleResponse(HttpURLConnection con, ApiCallback callback) {
        dispatchResponse(con, callback);
    }

    private static void dispatchResponse(HttpURLConnection con, ApiCallback callback) {
        try {
            int code = con.getResponseCode();
            // Any code other than 200, including 201 or 204, is treated as a failure.
            if (code != 200) {
                InputStream errorStream = con.getErrorStream();
                callback.onFailure(code, errorStream, null);
            } else {
                InputStream responseStream = con.getInputStream();
                callback.onSuccess(responseStream);
            }
        } catch (IOException e) {
            callback.onFailure(-1, null, e);
        }
    }

    private static HttpURLConnection openConnection(String url, String method,
                                                    Map<String, String> headers,
                                                    boolean doOutput) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        con.setDoOutput(doOutput);

        if (headers != null) {
            // A null map means no extra headers; keys and values are passed to setRequestProperty
            // as they are.
            Iterator it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) it.next();
                con.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        if (con instanceof HttpsURLConnection) {
            TlsSocketFactoryProvider socketFactory = TlsSocketFactoryProvider.create();
            // If no default SSL factory is available, the connection keeps its own factory and
            // only an error is logged.
            if (socketFactory != null) {
                ((HttpsURLConnection) con).setSSLSocketFactory(socketFactory);
            } else {
                DebugLog.logError("Failed to set own SSLSocketFactory");
            }
        }
        return con;
    }

    /**
     * user must not be null. An empty user returns null, which openConnection accepts as no
     * headers. Otherwise user:pass is Base64-encoded with the NO_WRAP flag and
     * placed in a one-entry Authorization map.
     */
    public static Map<String, String> basicAuthHeader(String user, String pass) {
        if (!user.isEmpty()) {
            String basicAuth = "Basic " + Base64.encodeToString(
                    (user + ":" + pass).getBytes(), Base64.NO_WRAP);
            return new HashMap<String, String>() {{
                put("Authorization", basicAuth);
            }};
        }
        return null;
    }
}
