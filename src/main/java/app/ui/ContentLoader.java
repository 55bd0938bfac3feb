/*
 * Fetches content over HTTP and keeps a comma-separated browse history in preferences. Each
 * instance plays one of two roles through the shared service field. After init it holds a
 * ConnectivityManager used by openPage and fetchBytes; in mode 1 it holds the history list used by
 * loadHistory, indexOfHistory and saveHistory. The static POST helpers, and openPage for revision
 * and device-id files, check the host through verifyHost first. All of them attach the stored
 * cookie and throw checked failures unchanged through rethrow, and openPage also sends conditional
 * requests and records Last-Modified values.
 */
package app.ui;


import app.util2.CookieUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.ralrorel.app.util.PrefUtil;
import prefs.PrefsStore;
import app.prefs.UserAgentUtil;
import app.clip.CredentialAuthenticator;
import app.config.ScreenConfig;
import app.database.HostChecker;
import app.net.CacheResponse;

import jp.belralin.dxviewer.views.ViewerView;

import app.model.DialogUtil;

public final class ContentLoader {

    /**
     * Cached history instance; loadHistory builds it once from preferences, and clearHistory
     * resets it to null so the next load rebuilds it.
     */
    public static ContentLoader history;
    /**
     * Shared mode-0 instance whose service stays null until init supplies a ConnectivityManager,
     * so calling openPage or fetchBytes on it before init fails with a NullPointerException.
     */
    public static final ContentLoader DEFAULT;
    /**
     * openPage and fetchBytes cast this to ConnectivityManager and the history methods cast it to
     * LinkedList, so an instance must stay in one role; using the wrong one fails with
     * ClassCastException.
     */
    public Object service; // holds the ConnectivityManager, or the history LinkedList for mode 1

    static {
        DEFAULT = new ContentLoader(0);
    }

    /**
     * Mode 1 starts an empty history list; every other mode leaves service null for init to fill.
     */
    public ContentLoader(final int mode) {
        switch (mode) {
            case 1:
                service = new LinkedList<>();
                return;
            default:
                return;
        }
    }

    public static void verifyHost(String url) throws UnknownHostException {
        String host;

        if (url.startsWith("https")) {
            host = url.replace("https://", "");
        } else if (url.startsWith("http")) {
            host = url.replace("http://", "");
        } else {
            host = url.replace("ftp://", "");
        }

        host = host.substring(0, host.indexOf("/"));
        if (!new HostChecker().runAndWait(host)) {
            throw new UnknownHostException();
        }
    }

    /**
     * Empties the stored history and drops the cached instance; the in-memory list of an instance
     * returned earlier keeps its entries.
     */
    public static void clearHistory() {
        PrefsStore.putString("BrowseHistory", "");
        history = null;
    }

    /**
     * Posts mode=r plus optional groupid and token as a form body and returns the raw response
     * stream on a 200 reply; any other status disconnects and throws. Null or empty groupId and
     * token are left out, so groupId "g 1" with token "t" sends "mode=r&groupid=g+1&token=t". The
     * connection stays open for the caller to read and close the stream.
     */
    public static InputStream requestSessionStream(final String url, final String groupId, final String token) {
        try {
            verifyHost(url);

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 10 seconds, so a stalled host ends in SocketTimeoutException, which
            // is rethrown as is.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            final String cookie;
            // The cookie comes from the preference keyed by PrefsStore.apiHost; a missing or empty
            // value sends no Cookie header.
            cookie = PrefUtil.getString(PrefsStore.apiHost, null);
            if (!TextUtils.isEmpty(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // setDefault replaces the process-wide Authenticator, so it applies to every later
            // HttpURLConnection in the process, not only this request.
            if (PrefsStore.authEnabled) {
                Authenticator.setDefault(new CredentialAuthenticator(1));
            }

            StringBuilder postData = new StringBuilder();
            postData.append(URLEncoder.encode("mode", "UTF-8"))
                    .append("=").append(URLEncoder.encode("r", "UTF-8"));
            if (groupId != null && groupId.length() > 0) {
                postData.append("&").append(URLEncoder.encode("groupid", "UTF-8"))
                        .append("=").append(URLEncoder.encode(groupId, "UTF-8"));
            }
            if (token != null && token.length() > 0) {
                postData.append("&").append(URLEncoder.encode("token", "UTF-8"))
                        .append("=").append(URLEncoder.encode(token, "UTF-8"));
            }

            // The body must be fully written and closed before getResponseCode, which completes
            // the request and waits for the reply.
            PrintStream printStream = new PrintStream(connection.getOutputStream());
            printStream.print(postData.toString());
            printStream.close();
            connection.getResponseCode();

            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                throw new Exception();
            }

            InputStream inputStream = connection.getInputStream();
            // After each successful call, stores under session_cookie_exist whether CookieUtils
            // judges the session cookie in the response headers as not deleted.
            PrefUtil.putBoolean("session_cookie_exist",
                    CookieUtils.isSessionNotDeleted(connection.getHeaderFields()));
            return inputStream;
        } catch (Throwable thrown) {
            // Every failure, including the bare Exception above and checked IOExceptions, leaves
            // through rethrow unchanged, so it propagates without appearing in the method
            // signature.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the cached history or rebuilds it from the BrowseHistory preference, whose entries
     * are "first:second" pairs joined by commas. Entries are walked from last to first and each is
     * moved to the front. This keeps the stored order, and for a repeated first value the earliest
     * entry wins: "a:1,b:2,a:3" yields a:1 then b:2. Any exception clears the stored history and
     * returns null.
     */
    public static ContentLoader loadHistory() {
        ContentLoader loader;
        loader = history;
        if (loader != null) {
            return loader;
        }

        try {
            history = new ContentLoader(1);
            final String historyString;
            historyString = PrefsStore.prefs.getString("BrowseHistory", "");
            // An empty preference yields an empty list.
            if (!historyString.equals("")) {
                final String[] entries;
                int j;
                entries = historyString.split(",");
                j = entries.length - 1;
                while (j >= 0) {
                    final String[] fields;
                    // Only the first two colon-separated fields are used, so a value containing a
                    // colon is cut there, and an entry without a colon is skipped.
                    fields = entries[j].split(":");
                    if (fields.length > 1) {
                        final String field0;
                        final String field1;
                        field0 = fields[0].toString();
                        field1 = fields[1].toString();
                        final StringPair newEntry;
                        newEntry = new StringPair(field0, field1);
                        final int index;
                        index = history.indexOfHistory(field0);
                        if (index != -1) {
                            ((LinkedList) history.service).remove(index);
                        }
                        ((LinkedList) history.service).addFirst(newEntry);
                        // The preference is rewritten after every accepted entry, so it ends in
                        // the ordered, deduplicated form.
                        history.saveHistory();
                    }
                    --j;
                }
            }
            return history;
        } catch (final Exception e) {
            clearHistory();
            return null;
        }
    }

    /**
     * Uses the same POST flow as requestSessionStream with a different body. mode=r and token are
     * always sent, date and menname only when non-empty, and the Authenticator is built with 2
     * instead of 1. token must not be null, since URLEncoder.encode throws NullPointerException on
     * null.
     */
    public static InputStream postDownload(final String url, final String date, final String menuName, final String token) {
        try {
            verifyHost(url);

            InputStream inputStream = null;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            final String cookie;
            cookie = PrefUtil.getString(PrefsStore.apiHost, null);
            if (!TextUtils.isEmpty(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (PrefsStore.authEnabled) {
                Authenticator.setDefault(new CredentialAuthenticator(2));
            }

            StringBuilder postData;
            postData = new StringBuilder();
            postData.append(URLEncoder.encode("mode", "UTF-8"))
                    .append("=").append(URLEncoder.encode("r", "UTF-8"))
                    .append("&").append(URLEncoder.encode("token", "UTF-8"))
                    .append("=").append(URLEncoder.encode(token, "UTF-8"));
            if (date != null && date.length() > 0) {
                postData.append("&").append(URLEncoder.encode("date", "UTF-8"))
                        .append("=").append(URLEncoder.encode(date, "UTF-8"));
            }
            if (menuName != null && menuName.length() > 0) {
                postData.append("&").append(URLEncoder.encode("menname", "UTF-8"))
                        .append("=").append(URLEncoder.encode(menuName, "UTF-8"));
            }

            PrintStream printStream = new PrintStream(connection.getOutputStream());
            printStream.print(postData.toString());
            printStream.close();
            connection.getResponseCode();

            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                throw new Exception();
            }

            inputStream = connection.getInputStream();
            PrefUtil.putBoolean("session_cookie_exist", CookieUtils.isSessionNotDeleted(connection.getHeaderFields()));
            return inputStream;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Maps 301, 302, 403, 404, 500 and 900 to an Exception whose message is "ERR_" plus the code,
     * and returns null for every other code; callers do the throwing.
     */
    public static Exception errorForCode(final int responseCode) {
        final Exception exception;
        switch (responseCode) {
            case 403: {
                exception = new Exception("ERR_403");
                break;
            }
            case 404: {
                exception = new Exception("ERR_404");
                break;
            }
            case 301: {
                exception = new Exception("ERR_301");
                break;
            }
            case 302: {
                exception = new Exception("ERR_302");
                break;
            }
            case 500: {
                exception = new Exception("ERR_500");
                break;
            }
            case 900: {
                exception = new Exception("ERR_900");
                break;
            }
            default: {
                exception = null;
                break;
            }
        }
        return exception;
    }

    /**
     * Requests a page and wraps its body in a CacheResponse, or returns null when no network is
     * connected; init must have run first. Failures surface as exceptions with code messages such
     * as "ERR_404", "ERR_304" or "ERR_004". Revision (_rev.xml) and device-id (deviceId + ".xml")
     * URLs are host-checked and sent conditionally using stored Last-Modified values.
     */
    public CacheResponse openPage(final String url) {
        try {
            final ConnectivityManager connectivityManager;
            connectivityManager = (ConnectivityManager) service;
            final NetworkInfo activeNetwork;
            activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null || activeNetwork.getState() != NetworkInfo.State.CONNECTED) {
                // no active network connection
                return null;
            }

            String newUrl = url;
            if (url.contains("_rev.xml") || url.contains(ScreenConfig.deviceId + ".xml")) {
                verifyHost(url);
            }
            try {
                /*
                 * append a cache-busting query parameter
                 */
                if (url.contains(".xml") || url.contains(".dx")) {
                    final String magazineId;
                    magazineId = ViewerView.sCurrentMagazineId;
                    // An .xml URL containing eight digits, then any character and "xml" (the dot
                    // in the pattern is unescaped), such as ".../12345678.xml", gets ?t= with the
                    // current time, a fresh value on each call. Other .xml and .dx URLs get ?t=
                    // with the current magazine id, or nothing if none is set.
                    boolean matches = false;
                    if (url.contains(".xml")) {
                        final Matcher matcher;
                        matcher = Pattern.compile("[0-9]{8}(.xml)").matcher(url);
                        matches = matcher.find();
                    }
                    if (matches) {
                        newUrl += "?t=" + System.currentTimeMillis();
                    } else {
                        if (!TextUtils.isEmpty(magazineId)) {
                            newUrl += "?t=" + magazineId;
                        }
                    }
                }

                final HttpURLConnection connection;
                connection = (HttpURLConnection) new URL(newUrl).openConnection();
                final String cookie;
                cookie = PrefUtil.getString(PrefsStore.apiHost, null);
                if (!TextUtils.isEmpty(cookie)) {
                    connection.setRequestProperty("Cookie", cookie);
                }

                // For the revision file, the cached _ar path is built from ServerRootURL, at most
                // the first 12 characters of the device id, and "_ar.xml"; the id "ABCDEFGHIJKLM"
                // gives the root plus "ABCDEFGHIJKL_ar.xml".
                if (newUrl.contains("_rev.xml")) {
                    final String serverRootUrl;
                    serverRootUrl = PrefsStore.prefs.getString("ServerRootURL", "");
                    final String deviceId;
                    deviceId = ScreenConfig.deviceId;
                    String deviceIdPrefix;
                    if (deviceId.length() > 12) {
                        deviceIdPrefix = deviceId.substring(0, 12);
                    } else {
                        deviceIdPrefix = deviceId;
                    }

                    final String arRevisionUrl;
                    arRevisionUrl = PrefsStore.resolvePath(deviceId, new StringBuilder().append(serverRootUrl)
                            .append(deviceIdPrefix).append("_ar").append(".xml").toString());
                    final String articleDownload404Tag;
                    articleDownload404Tag = "article_download_404".concat(deviceId);
                    // unless the 404 flag is set, skip If-Modified-Since when the cached file is missing or unreadable
                    boolean sendIfModifiedSince = true;
                    // When the article_download_404 flag for this device is set, the cached file
                    // is not checked, and If-Modified-Since is sent whenever a stored value
                    // exists.
                    if (!PrefsStore.prefs.getBoolean(articleDownload404Tag, false)) {
                        if (!FileUtil.existsPath(arRevisionUrl)) {
                            sendIfModifiedSince = false;
                        } else {
                            final long contentLength;
                            contentLength = new File(FileUtil.getFullPath(arRevisionUrl)).length();
                            final InputStream compressedStream;
                            compressedStream = new FileInputStream(FileUtil.getFullPath(arRevisionUrl));

                            final InputStream decompressedStream;
                            // A null result from CacheStore.openChecked marks the cached file as
                            // unusable. The file is deleted and both stored revision values are
                            // cleared, so the request goes out unconditionally. A usable file is
                            // only closed again; its contents are not read here.
                            decompressedStream = file.cache.CacheStore.openChecked(compressedStream, contentLength);

                            if (decompressedStream != null) {
                                decompressedStream.close();
                            } else {
                                FileUtil.deleteFile(arRevisionUrl);

                                PrefsStore.putString("revision_last_modified".concat(deviceId), null);
                                PrefsStore.putString("revision".concat(deviceId), null);
                                sendIfModifiedSince = false;
                            }
                        }
                    }
                    if (sendIfModifiedSince) {
                        final String revisionLastModifiedTag;
                        revisionLastModifiedTag = "revision_last_modified" + ScreenConfig.deviceId;
                        final String revisionLastModified;
                        revisionLastModified = PrefsStore.prefs.getString(revisionLastModifiedTag, null);
                        if (revisionLastModified != null) {
                            connection.addRequestProperty("If-Modified-Since", revisionLastModified);
                        }
                    }
                }

                // The device-id file is made conditional with its own stored root_last_modified
                // value.
                if (newUrl.contains(ScreenConfig.deviceId + ".xml")) {
                    final String rootLastModifiedTag;
                    rootLastModifiedTag = "root_last_modified" + ScreenConfig.deviceId;
                    final String rootLastModified;
                    rootLastModified = PrefsStore.prefs.getString(rootLastModifiedTag, null);
                    if (rootLastModified != null) {
                        connection.addRequestProperty("If-Modified-Since", rootLastModified);
                    }
                }
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Compression is requested only for URLs ending in .xml or .dx; every other URL
                // gets an empty Accept-Encoding.
                if (newUrl.endsWith(".xml") || newUrl.endsWith(".dx")) {
                    connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                } else {
                    connection.setRequestProperty("Accept-Encoding", "");
                }
                String userAgent;
                // URLs containing that host name get an agent built by UserAgentUtil from the
                // system http.agent; all others send http.agent unchanged.
                if (newUrl.indexOf("news-partner.example") >= 0) {
                    userAgent = UserAgentUtil.build(System.getProperty("http.agent"));
                } else {
                    userAgent = System.getProperty("http.agent");
                }
                connection.setRequestProperty("User-Agent", userAgent);

                connection.connect();

                final int responseCode;
                responseCode = connection.getResponseCode();
                // Statuses below 200, at or above 400, and 304 are errors, and the connection is
                // disconnected before every throw. 404 skips errorForCode so it can be handled
                // below. Listed codes such as 403 or 500 throw "ERR_403" or "ERR_500", and 304
                // throws "ERR_304". Any other failing status, for example 400 or 503, throws the
                // NO_DATA_EXCEPTION message.
                if (responseCode < 200 || responseCode >= 400 || responseCode == 304) {
                    final Exception exception;
                    exception = responseCode == 404 ? null : errorForCode(responseCode);
                    if (exception != null) {
                        connection.disconnect();
                        throw exception;
                    } else {
                        if (responseCode == 304) {
                            connection.disconnect();
                            throw new Exception("ERR_304");
                        } else if (responseCode == 404) {
                            // A 404 for the revision file still records its Last-Modified header
                            // before throwing.
                            if (newUrl.contains("_rev.xml")) {
                                final String lastModified;
                                lastModified = connection.getHeaderField("Last-Modified");
                                if (lastModified != null) {
                                    PrefsStore.putString("revision_last_modified" + ScreenConfig.deviceId, lastModified);
                                }
                            }
                            connection.disconnect();
                            throw new Exception("ERR_404");
                        } else {
                            connection.disconnect();
                            throw new Exception("jp.belralin.dxviewer.intent.extra.NO_DATA_EXCEPTION");
                        }
                    }
                }

                // On success, the revision file's Last-Modified is stored for the next conditional
                // request, and the device-id file's Last-Modified goes to
                // ScreenConfig.instance.tag.
                if (newUrl.contains("_rev.xml")) {
                    final String lastModified;
                    lastModified = connection.getHeaderField("Last-Modified");
                    if (lastModified != null) {
                        PrefsStore.putString("revision_last_modified" + ScreenConfig.deviceId, lastModified);
                    }
                }

                if (newUrl.contains(ScreenConfig.deviceId + ".xml")) {
                    final String lastModified;
                    lastModified = connection.getHeaderField("Last-Modified");
                    if (lastModified != null) {
                        ScreenConfig.instance.tag = lastModified;
                    }
                }
                final Map<String, List<String>> headerFields;
                headerFields = connection.getHeaderFields();
                final List<String> contentEncoding;
                contentEncoding = headerFields.get("Content-Encoding");
                boolean gzip;
                gzip = false;
                // Only an exact "gzip" value counts; a missing header or another encoding such as
                // deflate leaves the body as received.
                if (contentEncoding != null) {
                    for (int i = 0; i < contentEncoding.size(); ++i) {
                        if (contentEncoding.get(i).equals("gzip")) {
                            gzip = true;
                            break;
                        }
                    }
                }
                CacheResponse cacheResponse = null;
                if (gzip) {
                    // Gzipped .xml bodies are fully inflated into memory in 4096-byte steps, so
                    // length is the inflated size and reading needs no network. Other gzipped
                    // bodies are inflated as they are read, and length is the Content-Length
                    // header: the compressed size, or -1 when it is absent.
                    if (newUrl.endsWith(".xml")) {
                        final GZIPInputStream gzipStream;
                        gzipStream = new GZIPInputStream(new BufferedInputStream(connection.getInputStream()));
                        final ByteArrayOutputStream byteStream;
                        byteStream = new ByteArrayOutputStream();
                        final byte[] buffer;
                        buffer = new byte[4096];
                        while (true) {
                            final int read;
                            read = gzipStream.read(buffer, 0, buffer.length);
                            if (read == -1) {
                                break;
                            }
                            byteStream.write(buffer, 0, read);
                        }
                        final ByteArrayInputStream byteArrayInputStream;
                        byteArrayInputStream = new ByteArrayInputStream(byteStream.toByteArray());
                        byteStream.close();
                        gzipStream.close();

                        cacheResponse = new CacheResponse();
                        cacheResponse.stream = new BufferedInputStream(byteArrayInputStream, 0x2000);
                        // available on a fresh ByteArrayInputStream is the whole array, so 10000
                        // inflated bytes give a length of 10000.
                        cacheResponse.length = byteArrayInputStream.available();
                        cacheResponse.lastModified = connection.getLastModified();
                    } else {
                        final InputStream inputStreamGzip;
                        inputStreamGzip = new GZIPInputStream(connection.getInputStream(), 0x2000);

                        cacheResponse = new CacheResponse();
                        cacheResponse.stream = inputStreamGzip;
                        cacheResponse.length = connection.getContentLength();
                        cacheResponse.lastModified = connection.getLastModified();
                    }
                } else {
                    final BufferedInputStream bufferedStream;
                    bufferedStream = new BufferedInputStream(connection.getInputStream(), 0x2000);

                    cacheResponse = new CacheResponse();
                    cacheResponse.stream = bufferedStream;
                    cacheResponse.length = connection.getContentLength();
                    cacheResponse.lastModified = connection.getLastModified();
                }
                return cacheResponse;
            } catch (SocketTimeoutException e) {
                throw new Exception("ERR_004");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Downloads a URL with an empty POST and returns the whole body, or null when offline or on
     * any failure; redirects are followed. The status is not checked here, but a status of 400 or
     * above makes getInputStream throw IOException, which is logged and yields null. On
     * OutOfMemoryError it waits one second and requests garbage collection, then returns null.
     */
    public byte[] fetchBytes(final String url) {
        byte[] result;
        result = null;
        final ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) service;
        final NetworkInfo activeNetwork;
        activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || activeNetwork.getState() != NetworkInfo.State.CONNECTED) {
            // no active network connection
        } else {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setAllowUserInteraction(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod("POST");
                connection.connect();
                final InputStream inputStream;
                inputStream = connection.getInputStream();
                final ByteArrayOutputStream outputStream;
                outputStream = new ByteArrayOutputStream();
                final byte[] chunk;
                chunk = new byte[1024];
                while (true) {
                    final int bytesRead;
                    bytesRead = inputStream.read(chunk);
                    if (bytesRead != -1) {
                        outputStream.write(chunk, 0, bytesRead);
                    } else {
                        break;
                    }
                }
                result = outputStream.toByteArray();
            } catch (OutOfMemoryError e) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e2) {
                    // ignored
                }
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is released on every path, including failures.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        if (result == null) {
            return null;
        }

        return result;
    }

    /**
     * Searches the history list in order, comparing each entry's first value with equals, and
     * returns the first matching index or -1; it is valid only on a mode-1 instance.
     */
    public int indexOfHistory(final String url) {
        int i = 0;
        while (i < ((LinkedList) service).size()) {
            if (((StringPair) ((LinkedList) service).get(i)).first.equals(url)) {
                return i;
            }
            ++i;
        }

        return -1;
    }

    /**
     * Must run before openPage or fetchBytes; because it overwrites service, it must not be called
     * on the history instance.
     */
    public void init(final Context context) {
        service = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Writes the list back as "first:second" entries joined by commas in list order, the format
     * loadHistory parses; an empty list stores an empty string.
     */
    public void saveHistory() {
        final StringBuilder newHistory;
        newHistory = new StringBuilder();
        boolean previousEmpty;
        previousEmpty = true;
        final Iterator historyEntries;
        historyEntries = ((LinkedList) service).iterator();
        while (historyEntries.hasNext()) {
            if (previousEmpty == true) {
                previousEmpty = false;
            } else {
                newHistory.append(",");
            }
            final StringPair entry;
            entry = (StringPair) historyEntries.next();
            newHistory.append(entry.first + ":" + entry.second);
        }
        PrefsStore.putString("BrowseHistory", newHistory.toString());
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged whether
        // or not it is checked. The RuntimeException return type lets callers write throw
        // rethrow(...) so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
