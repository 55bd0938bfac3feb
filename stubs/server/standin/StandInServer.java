/*
 * Stand-in for the app's own servers (the API host, the paper host and the download host), which can't be had
 * here. It serves, over HTTPS on this machine, the endpoints that the app's jobs call, in the app's <api_xml>
 * envelope, from the small data set in stubs/server/data, and does their work: log-in with a password and a
 * session cookie, tokens only for a live session, clips, stars, memos and markers kept per user, keyword search,
 * article lists by mode, category and date, the regional choice, the paper's edition/page XML, tiles and zips.
 * Run: java -cp <test classes> standin.StandInServer [port]   (the app's host names resolve to this machine
 * through -Djdk.net.hosts.file=stubs/server/hosts; the JVM trusts stubs/server/trust.p12).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final String API_HOST = "www.paper-app.example";
    public static final String SESSION_COOKIE = "SO_H_SES";

    final PaperData data;
    /** session cookie value -> user id */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** token -> user id */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** host + path of every request answered, in order */
    final java.util.List<String> served = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final HttpsServer server;
    final Api api;
    final BookApi books;
    private final PaperFiles paper;

    private StandInServer(Path dir, int port) throws Exception {
        data = PaperData.load(dir.resolve("data"));
        api = new Api(this);
        books = new BookApi(this, dir.resolve("data").resolve("books.txt"));
        paper = new PaperFiles(this);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("standin.p12"))) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName(API_HOST), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static StandInServer start(Path dir, int port) throws Exception {
        StandInServer s = new StandInServer(dir, port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(Paths.get(System.getProperty("standin.dir", "stubs/server")), port);
        System.out.println("stand-in server on " + API_HOST + ":" + port);
    }

    /** The JDK server writes header names as "Set-cookie"; a device's client finds them in any case, the JDK's
     * client (under Robolectric) only as sent: the name goes out as servers write it. */
    @SuppressWarnings("unchecked")
    private static void exactCase(com.sun.net.httpserver.Headers headers, String name) {
        java.util.List<String> values = headers.get(name);
        try {
            java.lang.reflect.Field map = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            map.setAccessible(true); // needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED (pom's argLine)
            if (values != null) {
                headers.remove(name);
                ((Map<String, java.util.List<String>>) map.get(headers)).put(name, values);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // not opened: the names stay as the JDK writes them
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex);
            String host = req.host();
            Response res = host.startsWith("shimen.") ? paper.handle(req) : api.handle(req);
            if (res == null) {
                res = Response.status(404, "text/plain", "not found");
            }
            System.out.println("stand-in: " + req.method + " " + host + ex.getRequestURI() + " -> " + res.status);
            served.add(host + ex.getRequestURI().getPath());
            for (Map.Entry<String, String> h : res.headers.entrySet()) {
                addHeader(ex.getResponseHeaders(), h.getKey(), h.getValue());
            }
            exactCase(ex.getResponseHeaders(), "Set-Cookie");
            ex.getResponseHeaders().set("Content-Type", res.contentType);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(res.status, head ? -1 : res.body.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(res.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /**
     * Adds a header under its name as written. The app looks headers up by that name ("Set-Cookie"), as Android's
     * client allows in any case; the JVM's client keys them by the case that was sent, and HttpServer's own add
     * would send "Set-cookie". (Needs --add-opens jdk.httpserver/com.sun.net.httpserver, as surefire has it.)
     */
    @SuppressWarnings("unchecked")
    static void addHeader(com.sun.net.httpserver.Headers headers, String name, String value) {
        try {
            java.lang.reflect.Field map = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, java.util.List<String>>) map.get(headers)).computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.add(name, value);
        }
    }

    /** The user of the request's session cookie, or null when there is no live session. */
    String sessionUser(Request req) {
        String cookie = req.cookie(SESSION_COOKIE);
        return cookie == null ? null : sessions.get(cookie);
    }

    /** The live sessions (a test drops them with endSessions, as the server does when they expire). */
    public int sessionCount() {
        return sessions.size();
    }

    public void endSessions() {
        sessions.clear();
    }

    /** More elements of info.xml (e.g. a maintenance notice or app_version_min), as the operator would set them. */
    volatile String infoExtra = "";

    public void setInfo(String elements) {
        infoExtra = elements;
    }

    String newSession(String userId) {
        String value = UUID.randomUUID().toString().replace("-", "");
        sessions.put(value, userId);
        return value;
    }

    String newToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** One HTTP request: method, path, query and form parameters, cookies. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        /** Every name=value pair in order, a name that comes more than once (groupid=a&groupid=b) with each value. */
        final java.util.List<String[]> pairs = new java.util.ArrayList<>();
        final Map<String, String> headers = new HashMap<>();

        /** A request the stand-in makes of itself (the download host packs the API's own answers). */
        Request(String path, Map<String, String> params) {
            method = "GET";
            this.path = path;
            this.params.putAll(params);
        }

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
            }
            parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                ex.getRequestBody().transferTo(body);
                parse(body.toString(StandardCharsets.UTF_8));
            }
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                // a repeated key (several group ids) keeps all its values, comma-separated
                params.merge(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8),
                        (a, b) -> a + "," + b);
                pairs.add(new String[] {URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)});
            }
        }

        String host() {
            String h = headers.getOrDefault("host", API_HOST);
            int colon = h.indexOf(':');
            return colon < 0 ? h : h.substring(0, colon);
        }

        String param(String name) {
            return params.get(name);
        }

        /** All the values given for a name. */
        java.util.List<String> params(String name) {
            java.util.List<String> values = new java.util.ArrayList<>();
            for (String[] pair : pairs) {
                if (pair[0].equals(name)) {
                    values.add(pair[1]);
                }
            }
            return values;
        }

        String param(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        String cookie(String name) {
            String header = headers.get("cookie");
            if (header == null) {
                return null;
            }
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=")) {
                    return p.substring(name.length() + 1);
                }
            }
            return null;
        }
    }

    /** One answer: status, content type, body and extra headers. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response status(int status, String contentType, String body) {
            return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        static Response xml(String xml) {
            return status(200, "application/xml; charset=UTF-8", xml);
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
