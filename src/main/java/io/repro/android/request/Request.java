/*
 * Describes one HTTP call built through RequestBuilder and runs it with HttpURLConnection. execute
 * first checks connectivity and thread interruption, then opens and configures a connection and
 * writes the body for non-GET methods. It returns the status and body bytes. Lost-network errors
 * yield null. Other I/O errors make it read the error stream so 4xx/5xx replies still come back as
 * an HttpResponse, rethrowing only when no connection or status can be had. Streams and the
 * connection are closed in finally.
 */
package io.repro.android.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import io.repro.android.DebugLog;
import io.repro.android.JobCompat;
import io.repro.android.Logger;
import io.repro.android.ReproUtils;
import io.repro.android.network.response.HttpResponse;
import io.repro.android.util.TlsSocketFactoryProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class Request {

    private HttpMethod method;
    private String url;
    private Map<String, String> contentHeaders;
    private Map<String, String> sdkHeaders;
    /**
     * Null keeps the connection's default; negative values are also skipped in openConnection.
     */
    private Integer connectTimeout;
    private Integer readTimeout;
    private String body;

    public enum HttpMethod {
        GET, POST, PUT
    }

    public static class RequestBuilder {

        private HttpMethod method;
        private String url;
        private Map<String, String> contentHeaders = null;
        private Map<String, String> sdkHeaders = null;
        private Integer connectTimeout;
        private Integer readTimeout;
        private String body = null;

        /**
         * Method and URL are required and fail fast with IllegalArgumentException; all other
         * settings are optional.
         */
        public RequestBuilder(HttpMethod method, String url) {
            if (method == null) {
                throw new IllegalArgumentException("Request: must set Http Method");
            }
            this.method = method;

            if (url == null) {
                throw new IllegalArgumentException("Request: must set endpointURL");
            }
            this.url = url;
        }

        public RequestBuilder setSdkHeaders(Map<String, String> sdkHeaders) {
            this.sdkHeaders = sdkHeaders;
            return this;
        }

        public RequestBuilder setContentHeaders(Map<String, String> contentHeaders) {
            this.contentHeaders = contentHeaders;
            return this;
        }

        public RequestBuilder setConnectTimeout(Integer connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public RequestBuilder setReadTimeout(Integer readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public RequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public Request build() {
            return new Request(this);
        }

    }

    /**
     * Headers and timeouts left unset stay null and are skipped in openConnection.
     */
    private Request(RequestBuilder builder) {
        this.method = builder.method;
        this.url = builder.url;

        if (builder.contentHeaders != null) {
            this.contentHeaders = builder.contentHeaders;
        }

        if (builder.sdkHeaders != null) {
            this.sdkHeaders = builder.sdkHeaders;
        }

        if (builder.connectTimeout != null) {
            this.connectTimeout = builder.connectTimeout;
        }

        if (builder.readTimeout != null) {
            this.readTimeout = builder.readTimeout;
        }

        this.body = builder.body;
    }

    /**
     * Returns null without sending anything when offline or interrupted, so callers must treat
     * null as no response.
     */
    public HttpResponse execute() throws IOException {
        if (!isNetworkAvailable()) {
            Logger.info("Request: no internet connection.");
            return null;
        }

        if (Thread.currentThread().isInterrupted()) {
            Logger.info("Request: requesting thread is interrupted.");
            return null;
        }

        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStreamWriter out = null;
        try {
            connection = openConnection();

            // A GET never sends a body even if one was set; setDoOutput must be called before
            // getOutputStream.
            if (body != null && method != HttpMethod.GET) {
                connection.setDoOutput(true);
                // The writer encodes the body with the platform default charset.
                out = new OutputStreamWriter(connection.getOutputStream());
                out.write(body);
                out.flush();
            }

            in = connection.getInputStream();
            // For error statuses getInputStream throws IOException, which sends control to the
            // error-stream branch below.
            return newResponse(connection.getResponseCode(), readBytes(in));

        } catch (UnknownHostException | SocketException e) {
            Logger.error("Request: failed to request due to lost network connection.", e);
            return null;

        } catch (IOException | IllegalStateException e) {
            // No connection means openConnection itself failed, so there is nothing to read and
            // the exception is rethrown.
            if (connection == null) {
                Logger.error("Request: failed to get connection", e);
                throw e;
            }

            // read the error response instead
            InputStream errorIn = null;
            try {
                // For example, after a 404 the response code is still readable here and the error
                // body is returned as a normal HttpResponse.
                int responseCode = connection.getResponseCode();
                // getErrorStream can return null, in which case readBytes gives a null body.
                errorIn = connection.getErrorStream();
                byte[] responseBody = readBytes(errorIn);
                return new HttpResponse(responseCode, responseBody);

            } catch (UnknownHostException | SocketException e1) {
                Logger.error("Request: failed to request due to lost network connection.", e1);
                return null;

            } catch (IOException e2) {
                Logger.error("Request: failed to get response code", e2);
                throw e2;

            } finally {
                // close only the error stream here
                closeQuietly(null, errorIn, null);
            }

        } finally {
            closeQuietly(connection, in, out);
        }
    }

    private HttpResponse newResponse(int statusCode, byte[] body) {
        return new HttpResponse(statusCode, body);
    }

    private void closeQuietly(HttpURLConnection connection, InputStream in, OutputStreamWriter out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Logger.error("Failed to close InputStream.", e);
            }
        }

        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Logger.error("Failed to close OutputStreamWriter.", e);
            }
        }

        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Reads into memory in 8 KB blocks. Returns null for a null stream, or if the thread is
     * interrupted before or during reading, discarding partial data.
     */
    private byte[] readBytes(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];

        if (Thread.currentThread().isInterrupted()) {
            return null;
        }

        int length;
        while ((length = in.read(buffer, 0, buffer.length)) != -1) {
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            bout.write(buffer, 0, length);
        }
        bout.flush();

        return bout.toByteArray();
    }

    private HttpURLConnection openConnection() throws IOException {
        URL url = new URL(this.url);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method.name());

        if (sdkHeaders != null) {
            for (Map.Entry<String, String> entry : sdkHeaders.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        if (contentHeaders != null) {
            // Content headers are applied after SDK headers, so a key present in both ends with
            // the content value.
            for (Map.Entry<String, String> entry : contentHeaders.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // Zero passes this check, and HttpURLConnection treats a zero timeout as infinite.
        if (connectTimeout != null && connectTimeout >= 0) {
            conn.setConnectTimeout(connectTimeout);
        }

        if (readTimeout != null && readTimeout >= 0) {
            conn.setReadTimeout(readTimeout);
        }

        // use the SDK's own SSLSocketFactory for HTTPS connections
        if (conn instanceof HttpsURLConnection) {
            TlsSocketFactoryProvider sslSocketFactory = TlsSocketFactoryProvider.create();
            // When create returns null the connection keeps its default factory and the request
            // still goes ahead.
            if (sslSocketFactory != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            } else {
                DebugLog.logError("Failed to set own SSLSocketFactory");
            }
        }

        return conn;
    }

    private boolean isNetworkAvailable() {
        Context context = ReproUtils.getApplication();
        // A missing application context is treated as no network.
        if (context == null) {
            Logger.info("Request: failed to get context");
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // On API 23 and later, the active network must report INTERNET capability and also pass
        // JobCompat.hasInternetCapability; older versions only ask whether the active network is
        // connected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities capability = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return capability != null && capability.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && JobCompat.hasInternetCapability(capability);
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    @Override
    public String toString() {
        // Locale.US keeps the text independent of the device locale.
        return String.format(Locale.US, "HTTP Method: '%s', URL: '%s'", method.name(), url);
    }

}
