/* Part of the stand-in server (see StandInServer): the API host's endpoints, in the app's <api_xml> envelope. */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import standin.PaperData.Article;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

/**
 * Answers the API host's requests by routing on the path: media and book paths go to their own
 * handlers, the paper-groups case goes to PaperGroupsApi, and read-only endpoints answer without a
 * user. The remaining write endpoints first resolve the caller from the session and token. Every
 * XML reply is wrapped by envelope, through ok, ng or sessionLost, into a head (code, message,
 * status) and a body. Each user's clips, stars, memos, markers, regional choice and read count
 * live in an in-memory map that state fills on first use. Article XML comes from PaperData
 * articles and is cut to the first paragraph when a non-paying user may not read a paid article in
 * full.
 */
final class Api {
    /** Most clips a user may keep. */
    static final int CLIP_MAX = 3;
    /** Most paid articles a free user may read in full. */
    static final int READ_MAX = 3;

    /** What the server keeps per user. */
    static final class UserState {
        /**
         * Insertion order is kept, so /api/clip lists clips in the order they were added; its size
         * is what CLIP_MAX limits.
         */
        final Map<String, String> clips = new LinkedHashMap<>(); // group id -> save date
        /**
         * When it holds a clipped article's group id, articleXml reports clip_kind 1 for it,
         * otherwise 0.
         */
        final Set<String> pageClips = new LinkedHashSet<>(); // clips of the article's whole page (clip_kind 1)
        final Set<String> stars = new LinkedHashSet<>();
        final Map<String, String> memos = new LinkedHashMap<>();
        final Map<String, String> markers = new LinkedHashMap<>();
        /**
         * Empty until a regional choice is set; /api/regional reports it as
         * user_regional_men_name.
         */
        String regional = "";
        /**
         * Paid articles this user has read in full through /api/group mode a; group stops granting
         * once it reaches READ_MAX, and nothing here lowers it.
         */
        int reads;
    }

    private final StandInServer server;
    private final PaperData data;
    /**
     * Keyed by user id and held only in memory, so all per-user state starts empty on each run.
     */
    private final Map<String, UserState> states = new ConcurrentHashMap<>();
    private final CollectApi collect;
    private final ShareApi share;
    private final RegionalApi regionalApi;

    Api(StandInServer server) {
        this.server = server;
        this.data = server.data;
        // Each helper gets the same server and its own file under the paper data directory.
        this.collect = new CollectApi(this, server, data.dir.resolve("collect.txt"));
        this.share = new ShareApi(server);
        this.regionalApi = new RegionalApi(server, data.dir.resolve("regional.txt"));
    }

    UserState state(String userId) {
        // Any id gets a fresh UserState on its first call, even one that has never logged in.
        return states.computeIfAbsent(userId, k -> new UserState());
    }

    /**
     * Order matters: media and book paths are matched before anything else, and the paper-groups
     * case before the switch that also holds /api/groups. The first switch needs no user; the user
     * is resolved only after it. Any path no branch takes gives null.
     */
    Response handle(Request req) throws java.io.IOException {
        if (req.path.startsWith("/media/") || req.path.startsWith("/img/")) {
            return media(req);
        }
        if (BookApi.serves(req.path)) {
            return server.books.handle(req);
        }
        // Only mode m with a non-empty date goes to PaperGroupsApi; mode m without a date falls
        // through to groups, which then filters by mediaid.
        if (req.path.equals("/api/groups") && "m".equals(req.param("mode")) && !req.param("date", "").isEmpty()) return new PaperGroupsApi(this, server).handle(req);
        switch (req.path) {
            case "/api/login": return login(req);
            case "/api/logout": return logout(req);
            case "/api/token": return token(req);
            // Tells the app a cache term of 60 for the API and for each media, plus the server's
            // current time from now().
            case "/api/server": return ok("<server_info><api_cacheterm>60</api_cacheterm><api_datetime>" + now()
                    + "</api_datetime><media_list>" + mediaCacheTerms() + "</media_list></server_info>");
            case "/api/limitRelease": return regionalApi.limitRelease();
            case "/api/device2": return ok("");
            case "/api/baitai": return baitai();
            case "/api/group": return group(req);
            case "/api/groups": return groups(req);
            case "/topapi/v1/topinfo": return topInfo();
            case "/api/category": return ok("<category_lv1_list>" + categories() + "</category_lv1_list>");
            case "/api/recommend": return recommend(req);
            case "/api/search": return search(req);
            case "/api/signature": return signature(req);
            case "/api/regional": return regional(req);
            case "/api/replaceRegional": return regionalApi.replaceRegional(req);
            case "/api/regionalUpdatetime": return regionalApi.regionalUpdatetime(req);
            case "/api/shareCount": case "/api/share": return share.handle(req);
            default: break;
        }
        // Resolved once for every call below; /api/clip ignores it and checks the session itself.
        String user = tokenUser(req);
        // A prefix match, so every sub-path reaches the collect helper, which receives the user
        // even when it is null.
        if (req.path.startsWith("/api/autoCollect")) {
            return collect.handle(req, user);
        }
        switch (req.path) {
            case "/api/clip": return clips(req);
            case "/api/clipAddRemove": return user == null ? sessionLost() : clipAddRemove(req, user);
            case "/api/starAddRemove": return user == null ? sessionLost() : starAddRemove(req, user);
            case "/api/memoAddRemove": return user == null ? sessionLost() : keep(req, user, state(user).memos, "memo");
            case "/api/markerAddRemove": return user == null ? sessionLost() : keep(req, user, state(user).markers, "marker");
            case "/api/userRegionalSet": return user == null ? sessionLost() : regionalApi.userRegionalSet(req, user);
            // Unknown paths give null, as media paths without a handler do.
            default: return null;
        }
    }

    // ---- envelope ----

    static String envelope(String status, String code, String message, String responseInfo) {
        // Only the message is escaped; responseInfo goes in as given, so callers build it with el,
        // which escapes each value.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><api_xml><head><api_type/><code>" + code + "</code><messages>"
                + esc(message) + "</messages><status>" + status + "</status></head><body><request_info/>"
                + responseInfo + "</body></api_xml>";
    }

    /**
     * Status OK with code 0000 and an empty message, the success head every endpoint here uses.
     */
    static Response ok(String inner) {
        return Response.xml(envelope("OK", "0000", "", "<response_info>" + inner + "</response_info>"));
    }

    static Response ng(String code, String message) {
        return Response.xml(envelope("NG", code, message, "<response_info/>"));
    }

    /**
     * Every endpoint that needs a user and finds none answers with this code.
     */
    static Response sessionLost() {
        return ng("EARC0005", "session expired");
    }

    /**
     * String.valueOf turns numbers into text and a null value into the text null; el("count", 3)
     * gives <count>3</count>.
     */
    static String el(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    static String esc(String s) {
        // The ampersand is replaced first, so the ampersands the later replacements add are not
        // escaped twice; null becomes the empty string.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The server's clock: the system's, unless a run sets another (StartApp.setServerTime). */
    static volatile java.time.Clock clock = java.time.Clock.systemUTC();

    /**
     * A new formatter on each call, since SimpleDateFormat is not thread-safe. Its output is the
     * Tokyo local time of the settable clock, ending in +0900.
     */
    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return f.format(new Date(clock.millis()));
    }

    /** The user of a write call: its token must be one that /api/token gave to a live session. */
    private String tokenUser(Request req) {
        // Three cases. A token that the server's token map ties to the session's user gives that
        // user. A token that is unknown or belongs to someone else gives null. No token at all
        // gives the session user, which may itself be null.
        String user = server.sessionUser(req);
        String token = req.param("token");
        if (token != null && user != null && user.equals(server.tokens.get(token))) {
            return user;
        }
        return token == null ? user : null;
    }

    // ---- session ----

    private Response login(Request req) {
        // A missing userid looks up the empty id; a missing password fails the equals check, so
        // both end in EARC0001.
        PaperData.User u = data.users.get(req.param("userid", ""));
        if (u == null || !u.password.equals(req.param("password"))) {
            return ng("EARC0001", "The ID or the password is wrong.");
        }
        // The session cookie goes out Secure on path /, together with the user's name and rank.
        String cookie = server.newSession(u.id);
        return ok("<session_info>" + el("user_name", u.name) + el("user_rank", u.rank) + el("preview_flg", 0)
                + el("nonpayment_flg", 0) + "<add_contents_authority_list/></session_info>")
                .header("Set-Cookie", StandInServer.SESSION_COOKIE + "=" + cookie + "; Path=/; Secure");
    }

    private Response logout(Request req) {
        // Removes only the session; tokens already given for it stay in the token map. The reply
        // is OK even when no session cookie was sent.
        String cookie = req.cookie(StandInServer.SESSION_COOKIE);
        if (cookie != null) {
            server.sessions.remove(cookie);
        }
        return ok("");
    }

    private Response token(Request req) {
        String user = server.sessionUser(req);
        if (user == null) {
            return sessionLost();
        }
        // The new token is sent as an attribute of response_info rather than as an inner element.
        return Response.xml(envelope("OK", "0000", "", "<response_info token=\"" + server.newToken(user) + "\"/>"));
    }

    private Response signature(Request req) {
        String user = server.sessionUser(req);
        if (user == null) {
            return sessionLost();
        }
        // The signature cookie's value is a fresh entry in the same token map, which is why media
        // checks it with tokens.containsKey.
        return ok("").header("Set-Cookie", "CloudFront-Signature=" + server.newToken(user) + "; Path=/; Secure");
    }

    /** Article images and the parts host's pictures (plain PNG), voice (one second of WAV tone) and a video's HLS playlist. */
    private Response media(Request req) throws java.io.IOException {
        String path = req.path;
        // Every image path gets the same picture, whatever group id it names.
        if (path.startsWith("/media/image/") || path.startsWith("/img/")) {
            return new Response(200, "image/png", PaperFiles.png(64, new java.awt.Color(0x8899AA)));
        }
        // a video's qualities (five seconds of a caption track), without the signed cookie: the app plays an
        // article's lead video (F3-3) unsigned
        if (path.endsWith(".m3u8")) {
            // One five-second segment, named relative to the playlist; EXT-X-ENDLIST marks the
            // list complete. Each quality URL that articleXml gives ends in .m3u8 and gets this
            // same reply.
            return Response.status(200, "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:5\n#EXTINF:5.0,\nseg.vtt\n#EXT-X-ENDLIST\n");
        }
        if (path.endsWith(".vtt")) {
            // A single cue from 0 to 5 seconds whose text is the requested path.
            return Response.status(200, "text/vtt", "WEBVTT\n\n00:00.000 --> 00:05.000\n" + path + "\n");
        }
        // voice only with the signed cookie that /api/signature gave
        String signature = req.cookie("CloudFront-Signature");
        // Checked only after images, playlists and captions, so those are served without the
        // cookie.
        if (signature == null || !server.tokens.containsKey(signature)) {
            return Response.status(403, "text/plain", "forbidden");
        }
        if (path.startsWith("/media/voice/")) {
            return new Response(200, "audio/wav", wav());
        }
        // A path that passes the cookie check but is not voice gives null.
        return null;
    }

    private static byte[] wav() {
        // 8000 samples a second, 8-bit mono, one second long: 8000 data bytes after the 44-byte
        // header. The RIFF size is 36 + 8000, the whole file less its first 8 bytes. Byte rate is
        // 8000 and block align is 1.
        int rate = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + rate).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(rate);
        for (int i = 0; i < rate; i++) {
            // 8-bit PCM is unsigned around 128; amplitude 60 keeps samples between 68 and 188. The
            // tone is 440 Hz, and sample 0 is 128.
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return b.array();
    }

    // ---- papers and articles ----

    private String mediaCacheTerms() {
        StringBuilder sb = new StringBuilder();
        // One entry per media, each with the same cache term of 60.
        for (PaperData.Media m : data.media.values()) {
            sb.append("<media>").append(el("media_id", m.id)).append(el("api_cacheterm", 60)).append("</media>");
        }
        return sb.toString();
    }

    private Response baitai() {
        StringBuilder sb = new StringBuilder("<media_list>");
        for (PaperData.Media m : data.media.values()) {
            sb.append("<media>").append(el("media_id", m.id)).append(el("media_name", m.name)).append("<publish_date_list>");
            // Dates are written in the reverse of their order in m.dates, each with a +09:00
            // suffix.
            for (int i = m.dates.size() - 1; i >= 0; i--) {
                sb.append(el("publish_date", m.dates.get(i) + "+09:00"));
            }
            sb.append("</publish_date_list></media>");
        }
        return ok(sb.append("</media_list>").toString());
    }

    String articleXml(Article a, String userId) {
        // Limited when the article's pay flag is "1" and the user is not a paying one; a null user
        // counts as not paying.
        return articleXml(a, userId, "1".equals(a.pay) && !paid(userId));
    }

    /** limited: the user may not read the paid article in full (api_group_status 1, its first paragraph only). */
    private String articleXml(Article a, String userId, boolean limited) {
        // Without a user, st stays null and the star, clip, memo and marker elements are left out.
        UserState st = userId == null ? null : state(userId);
        StringBuilder sb = new StringBuilder("<article>");
        sb.append(el("group_id", a.groupId)).append(el("media_id", a.mediaId))
                .append(el("media_name", data.media.get(a.mediaId).name))
                .append(el("men_id", a.page)).append(el("men_name", "Page " + a.page))
                .append(el("men_name_display", "Page " + a.page)).append(el("men_order", a.page))
                .append(el("publish_date", a.date + "+09:00")).append(el("publish_date_display", a.date + "T05:00:00+0900"))
                .append(el("publish_datetime_start", a.date + "T05:00:00+0900"))
                .append(el("news_category_id_1", a.cat1Id)).append(el("news_category_name_lv1", a.cat1Name))
                .append(el("news_category_id_2", a.cat2Id)).append(el("news_category_name_lv2", a.cat2Name))
                .append(el("title_headline", a.title)).append(el("title_headline_ruby", a.title)).append(el("other_headline_data", "")).append(el("other_headline_data_ruby", "")).append(el("digital_original_flag", 0)).append(el("api_group_status", limited ? 1 : 0))
                .append(el("api_pay_status", a.pay)).append(el("new_flag", 0)).append(el("non_recommend_flag", 0))
                .append(el("voice_flag", a.voice ? 1 : 0));
        if (a.voice) {
            // This URL is served by media only with the signature cookie, unlike the image and
            // video URLs.
            sb.append(el("voice_url", "https://" + StandInServer.API_HOST + "/media/voice/" + a.groupId + ".wav"));
        }
        sb.append(el("movie_flag", a.movie ? 1 : 0)).append("<news_body_list>");
        // One counter numbers paragraphs and then the image. Three paragraphs give text_order 1,
        // 2, 3 and image_order 4; a limited article gives 1, then image 2.
        int order = 0;
        // subList(0, 1) needs a body of at least one paragraph; an empty body throws when limited.
        for (String p : limited ? a.body.subList(0, 1) : a.body) {
            sb.append("<news_body>").append(el("text_order", ++order)).append(el("text_class_id", 1)).append(el("text_data", p)).append(el("text_data_ruby", p)).append("</news_body>");
        }
        // The image's movie_id equals the movie_list entry's id, "M" plus the group id.
        sb.append("</news_body_list><image_list><image>").append(el("image_order", ++order)).append(a.movie ? el("movie_id", "M" + a.groupId) : "")
                .append(el("caption", a.title)).append(el("caption_ruby", a.title)).append(el("main_image_flag", 1))
                .append("<image_size_list><image_size>").append(el("image_size_id", "ORIG"))
                .append(el("api_image_url", "https://" + StandInServer.API_HOST + "/media/image/" + a.groupId + ".png"))
                .append("</image_size></image_size_list></image></image_list>");
        if (a.movie) {
            // Four quality playlists under one movie folder per group id.
            String hls = "https://" + StandInServer.API_HOST + "/media/movie/" + a.groupId + "/";
            sb.append("<movie_list><movie>").append(el("movie_id", "M" + a.groupId)).append(el("movie_kind", 0)).append(el("caption", a.title)).append(el("caption_ruby", a.title))
                    .append(el("main_image_flag", 1)).append(el("movie_url_adp", hls + "adp.m3u8"))
                    .append(el("movie_url_high", hls + "high.m3u8")).append(el("movie_url_med", hls + "med.m3u8"))
                    .append(el("movie_url_low", hls + "low.m3u8")).append("</movie></movie_list>");
        } else {
            sb.append("<movie_list></movie_list>");
        }
        // Star is always reported for a user; the save date and clip kind only when the article is
        // clipped.
        if (st != null) {
            sb.append(el("star", st.stars.contains(a.groupId) ? 1 : 0));
            if (st.clips.containsKey(a.groupId)) {
                sb.append(el("save_date", st.clips.get(a.groupId))).append(el("clip_kind", st.pageClips.contains(a.groupId) ? 1 : 0));
            }
            if (st.memos.containsKey(a.groupId)) {
                sb.append(el("memo", st.memos.get(a.groupId)));
            }
            if (st.markers.containsKey(a.groupId)) {
                sb.append(el("marker", st.markers.get(a.groupId)));
            }
        }
        return sb.append("</article>").toString();
    }

    /** A paid article's full text is for a paying user (user_rank 2) only. */
    private boolean paid(String userId) {
        // userId must be a key of data.users when it is not null, since its rank is read directly;
        // only rank "2" counts as paying.
        return userId != null && "2".equals(data.users.get(userId).rank);
    }

    private String articleList(List<Article> list, String userId) {
        StringBuilder sb = new StringBuilder("<article_list>");
        for (Article a : list) {
            sb.append(articleXml(a, userId));
        }
        return sb.append("</article_list>").toString();
    }

    private Response group(Request req) {
        // A missing groupid looks up the empty id and, when that finds no article, gives EARC0010.
        Article a = data.article(req.param("groupid", ""));
        if (a == null) {
            return ng("EARC0010", "No such article.");
        }
        String user = server.sessionUser(req);
        boolean limited = "1".equals(a.pay) && !paid(user);
        // mode a: the user reads a paid article in full, one of the reads a logged-in user has (needs a token)
        if (limited && "a".equals(req.param("mode")) && req.param("token") != null && user != null
                && user.equals(tokenUser(req)) && state(user).reads < READ_MAX) {
            // Reached only when the article is limited, mode is a, and the token matches the
            // session user through tokenUser. Reads must also still be below READ_MAX: the third
            // grant brings reads to 3, so a fourth request stays limited.
            state(user).reads++;
            limited = false;
        }
        // An anonymous caller is reported as having used every read (remain 0); a user with one
        // read sees max 3, count 1, remain 2.
        int count = user == null ? READ_MAX : state(user).reads;
        return ok("<read_count_info>" + el("max", READ_MAX) + el("count", count) + el("remain", READ_MAX - count)
                + "</read_count_info><article_list>" + articleXml(a, user, limited) + "</article_list>");
    }

    /** /api/groups: the articles of a mode (c category, m a paper (its day with a date: PaperGroupsApi), vo voiced, mv videos, other: all), newest first. */
    private Response groups(Request req) {
        // The default mode h filters by nothing but the other parameters. A count of 0 means no
        // cap, and a count that is not a number throws NumberFormatException.
        String mode = req.param("mode", "h");
        String cat1 = req.param("categoryid1", "");
        String cat2 = req.param("categoryid2", "");
        String date = req.param("date", "");
        String mediaId = req.param("mediaid", "");
        int count = Integer.parseInt(req.param("count", "0"));
        List<Article> list = new ArrayList<>();
        for (Article a : newestFirst()) {
            // && binds before ||: skip when mode is vo and the article has no voice, or mode is mv
            // and it has no movie.
            if ("vo".equals(mode) && !a.voice || "mv".equals(mode) && !a.movie) {
                continue;
            }
            if (!cat1.isEmpty() && !cat1.equals(a.cat1Id) || !cat2.isEmpty() && !cat2.equals(a.cat2Id)) {
                continue;
            }
            // A dated request like YYYY-MM-DD loses its dashes to match dateCompact's YYYYMMDD.
            if (!date.isEmpty() && !date.replace("-", "").equals(a.dateCompact())
                    || !mediaId.isEmpty() && !mediaId.equals(a.mediaId)) {
                continue;
            }
            list.add(a);
        }
        if (count > 0 && list.size() > count) {
            // Keeps the first count articles, which are the newest, since the list follows
            // newestFirst.
            list = list.subList(0, count);
        }
        String user = server.sessionUser(req);
        return ok("<article_list_info>" + articleList(list, user) + "<category_lv1_list>"
                + categoriesWithArticles(list, cat1, cat2, user) + "</category_lv1_list></article_list_info>");
    }

    /** The categories of a list (those asked for, else those of its articles), each second level with its articles. */
    private String categoriesWithArticles(List<Article> list, String cat1, String cat2, String userId) {
        // With categories asked for, the tree comes from all articles in them, so categories with
        // no listed article still appear; otherwise it comes from the list's own articles.
        Map<String, Map<String, List<Article>>> tree = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Article a : cat1.isEmpty() && cat2.isEmpty() ? list : data.articles) {
            if (!cat1.isEmpty() && !cat1.equals(a.cat1Id) || !cat2.isEmpty() && !cat2.equals(a.cat2Id)) {
                continue;
            }
            names.put(a.cat1Id, a.cat1Name);
            names.put(a.cat2Id, a.cat2Name);
            // The second-level lists start empty and are filled by the next loop from the list
            // alone.
            tree.computeIfAbsent(a.cat1Id, k -> new LinkedHashMap<>()).computeIfAbsent(a.cat2Id, k -> new ArrayList<>());
        }
        for (Article a : list) {
            Map<String, List<Article>> lv2 = tree.get(a.cat1Id);
            if (lv2 != null && lv2.containsKey(a.cat2Id)) {
                lv2.get(a.cat2Id).add(a);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Map<String, List<Article>>> c1 : tree.entrySet()) {
            sb.append("<category_lv1>").append(el("news_category_id", c1.getKey()))
                    .append(el("news_category_name", names.get(c1.getKey()))).append("<category_lv2_list>");
            for (Map.Entry<String, List<Article>> c2 : c1.getValue().entrySet()) {
                sb.append("<category_lv2>").append(el("news_category_id", c2.getKey()))
                        .append(el("news_category_name", names.get(c2.getKey())))
                        .append(el("news_category_name_short", names.get(c2.getKey()))).append(el("absent_flag", 0))
                        .append(articleList(c2.getValue(), userId)).append("</category_lv2>");
            }
            sb.append("</category_lv2_list></category_lv1>");
        }
        return sb.toString();
    }

    private List<Article> newestFirst() {
        List<Article> list = new ArrayList<>(data.articles);
        // The arguments are swapped for descending date order; List.sort is stable, so same-date
        // articles keep data.articles order.
        list.sort((x, y) -> y.date.compareTo(x.date));
        return list;
    }

    private String categories() {
        Map<String, Map<String, String>> tree = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Article a : data.articles) {
            names.put(a.cat1Id, a.cat1Name);
            // Categories appear in the order first seen; a later article with the same
            // second-level id overwrites its name.
            tree.computeIfAbsent(a.cat1Id, k -> new LinkedHashMap<>()).put(a.cat2Id, a.cat2Name);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> c1 : tree.entrySet()) {
            sb.append("<category_lv1>").append(el("news_category_id", c1.getKey()))
                    .append(el("news_category_name", names.get(c1.getKey()))).append("<category_lv2_list>");
            for (Map.Entry<String, String> c2 : c1.getValue().entrySet()) {
                sb.append("<category_lv2>").append(el("news_category_id", c2.getKey()))
                        .append(el("news_category_name", c2.getValue()))
                        .append(el("news_category_name_short", c2.getValue())).append(el("news_category_absent_flag", 0))
                        .append("<category_lv1_1>").append(el("news_category_id", c1.getKey()))
                        .append(el("news_category_name", names.get(c1.getKey()))).append("</category_lv1_1></category_lv2>");
            }
            sb.append("</category_lv2_list></category_lv1>");
        }
        return sb.toString();
    }

    private Response topInfo() {
        List<Article> all = newestFirst();
        Article movie = null;
        for (Article a : all) {
            // The first movie article in newest-first order, so the newest video leads.
            if (a.movie && movie == null) {
                movie = a;
            }
        }
        // The headline is the newest five. The regex strips the movie article's outer tags so its
        // fields sit directly inside <movie>; no user is passed, so there are no per-user fields.
        return ok("<headline><article_list_info>" + articleList(all.subList(0, Math.min(5, all.size())), null)
                + "</article_list_info></headline>" + (movie == null ? "" : "<movie>" + articleXml(movie, null)
                .replaceAll("^<article>|</article>$", "") + "</movie>") + recommended(all)
                + "<category><category_lv1_list>" + categories() + "</category_lv1_list></category>");
    }

    /** The top's recommended categories: each second-level category with its newest articles. */
    private String recommended(List<Article> all) {
        Map<String, List<Article>> perCategory = new LinkedHashMap<>();
        for (Article a : all) {
            // Grouped by second-level id only, in newest-first order, so each list's head is its
            // newest article; every list holds at least one article, so get(0) is in range.
            perCategory.computeIfAbsent(a.cat2Id, k -> new ArrayList<>()).add(a);
        }
        StringBuilder sb = new StringBuilder("<recommend><category_lv2_list>");
        for (List<Article> list : perCategory.values()) {
            Article first = list.get(0);
            sb.append("<category_lv2>").append(el("news_category_id", first.cat2Id))
                    .append(el("news_category_name", first.cat2Name)).append(el("news_category_name_short", first.cat2Name))
                    .append(el("absent_flag", 0)).append(articleList(list.subList(0, Math.min(3, list.size())), null))
                    .append("</category_lv2>");
        }
        return sb.append("</category_lv2_list></recommend>").toString();
    }

    private Response recommend(Request req) {
        Article base = data.article(req.param("groupid", ""));
        List<Article> list = new ArrayList<>();
        for (Article a : newestFirst()) {
            // Same first-level category as the base, without the base itself; an unknown base
            // gives an empty list.
            if (base != null && a != base && a.cat1Id.equals(base.cat1Id)) {
                list.add(a);
            }
        }
        return ok(articleList(list, null));
    }

    /** The words of keyword (all with search_operator and, any with or), within date_from..date_to (yyyyMMdd) and the
     * lv1 categories of categoryid1 (given more than once, or joined by "&categoryid1="); order date_asc: oldest first. */
    private Response search(Request req) {
        String keyword = req.param("keyword", "");
        int page = Integer.parseInt(req.param("page", "1"));
        int count = Integer.parseInt(req.param("count", "20"));
        List<String> words = new ArrayList<>();
        // Splits on ASCII whitespace and the ideographic space U+3000; an empty keyword yields one
        // empty piece, which the check drops.
        for (String w : keyword.trim().split("[\\s\u3000]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        // Any operator other than or means all words must match.
        boolean all = !"or".equals(req.param("search_operator"));
        String from = req.param("date_from", "");
        String to = req.param("date_to", "");
        Set<String> cat1 = new LinkedHashSet<>();
        for (String v : req.params("categoryid1")) {
            // A value like "A&categoryid1=B" adds both A and B; empty pieces are removed after the
            // loop.
            cat1.addAll(java.util.Arrays.asList(v.split("&categoryid1=")));
        }
        cat1.remove("");
        List<Article> hits = new ArrayList<>();
        for (Article a : newestFirst()) {
            // The starting value decides the empty cases. With no words, only a date range
            // matches, so an empty query without dates finds nothing. With words, and starts true
            // while or starts false: words x, y under or give false || has x || has y.
            boolean match = words.isEmpty() ? !from.isEmpty() || !to.isEmpty() : all;
            for (String w : words) {
                match = all ? match && a.contains(w) : match || a.contains(w);
            }
            // Both bounds are inclusive and compared as yyyyMMdd strings against dateCompact.
            if (match && (from.isEmpty() || a.dateCompact().compareTo(from) >= 0)
                    && (to.isEmpty() || a.dateCompact().compareTo(to) <= 0) && (cat1.isEmpty() || cat1.contains(a.cat1Id))) {
                hits.add(a);
            }
        }
        if ("date_asc".equals(req.param("order"))) {
            // Reversing newest-first gives oldest first, and same-date ties come out reversed too.
            java.util.Collections.reverse(hits);
        }
        return ok(pageInfo(keyword, page, count, hits.size()) + articleList(slice(hits, page, count), server.sessionUser(req)));
    }

    private static String pageInfo(String keyword, int page, int count, int total) {
        // Ceiling division: total 45 with count 20 gives (45 + 19) / 20 = 3 pages, and total 0
        // still gives 1. count must be positive.
        int maxPage = Math.max(1, (total + count - 1) / count);
        return "<page_info>" + el("keyword", keyword) + el("count", count) + el("maxpage", maxPage) + el("page", page)
                + el("maxcount", total) + "</page_info>";
    }

    private static <T> List<T> slice(List<T> list, int page, int count) {
        // page must be at least 1. Page 2 of 20 over 45 items gives indices 20 to 40; a page past
        // the end gives an empty list.
        int from = Math.min(list.size(), (page - 1) * count);
        return list.subList(from, Math.min(list.size(), from + count));
    }

    // ---- clips, stars, memos, markers ----

    private String countInfo(UserState st) {
        // Remain never goes below zero, since clipAddRemove refuses to add past CLIP_MAX.
        return "<count_info>" + el("count", st.clips.size()) + el("remain", CLIP_MAX - st.clips.size())
                + el("max", CLIP_MAX) + "</count_info>";
    }

    private Response clips(Request req) {
        // Needs only the session cookie, not a token.
        String user = server.sessionUser(req);
        if (user == null) {
            return sessionLost();
        }
        UserState st = state(user);
        String keyword = req.param("keyword", "");
        String cat2 = req.param("categoryid2", "");
        boolean starOnly = "1".equals(req.param("star"));
        int page = Integer.parseInt(req.param("page", "1"));
        int count = Integer.parseInt(req.param("count", "20"));
        List<Article> list = new ArrayList<>();
        Map<String, Integer> perCategory = new LinkedHashMap<>();
        Map<String, String> categoryNames = new LinkedHashMap<>();
        for (String groupId : st.clips.keySet()) {
            Article a = data.article(groupId);
            // Counted over every clip before the keyword, category and star filters, so the
            // category list shows totals.
            perCategory.merge(a.cat2Id, 1, Integer::sum);
            categoryNames.put(a.cat2Id, a.cat2Name);
            if ((keyword.isEmpty() || a.contains(keyword)) && (cat2.isEmpty() || cat2.equals(a.cat2Id))
                    && (!starOnly || st.stars.contains(groupId))) {
                list.add(a);
            }
        }
        StringBuilder cats = new StringBuilder("<category_list>");
        for (Map.Entry<String, Integer> c : perCategory.entrySet()) {
            cats.append("<category>").append(el("news_category_id", c.getKey())).append(el("article_count", c.getValue()))
                    .append(el("news_category_name_short", categoryNames.get(c.getKey()))).append("</category>");
        }
        // With count 0 and five matches the page size is 5 and maxpage 1; with no matches it is 1,
        // so pageInfo never divides by zero.
        int pageSize = count > 0 ? count : Math.max(1, list.size()); // count 0: all in one page
        return ok(countInfo(st) + articleList(slice(list, page, pageSize), user) + cats + "</category_list>"
                + pageInfo(keyword, page, pageSize, list.size()));
    }

    /** mode r registers the article(s) of groupid (comma-separated), mode d removes them; past the quota: NG. */
    private Response clipAddRemove(Request req, String user) {
        UserState st = state(user);
        String mode = req.param("mode", "r");
        // Unknown group ids are skipped without error.
        for (String groupId : req.param("groupid", "").split(",")) {
            if (data.article(groupId) == null) {
                continue;
            }
            if ("d".equals(mode)) {
                st.clips.remove(groupId);
            } else if (!st.clips.containsKey(groupId)) {
                // The quota is checked for each new id. Ids added earlier in the same request stay
                // added when NG comes back: with two clips, ids x and y add x, then y gives
                // EARS1103 and the count stays 3.
                if (st.clips.size() >= CLIP_MAX) {
                    return ng("EARS1103", "");
                }
                // The save date comes from new Date() in the JVM's default zone, not from the
                // settable clock.
                st.clips.put(groupId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            }
        }
        return Response.xml(envelope("OK", "0000", "", "<response_info token=\"\">" + countInfo(st) + "</response_info>"));
    }

    private Response starAddRemove(Request req, String user) {
        UserState st = state(user);
        String groupId = req.param("groupid", "");
        // Without a mode the call toggles: a starred article defaults to d, any other to r. Every
        // mode other than d turns the star on.
        boolean on = !"d".equals(req.param("mode", st.stars.contains(groupId) ? "d" : "r"));
        if (on) {
            st.stars.add(groupId);
        } else {
            st.stars.remove(groupId);
        }
        // The user's rank is read from data.users for the reply.
        return ok("<session_info>" + el("groupid", groupId) + el("user_rank", data.users.get(user).rank)
                + el("star", on ? 1 : 0) + el("nonpayment_flg", 0) + "</session_info>");
    }

    /** Memo and marker: kept per article; an empty value removes it. */
    private Response keep(Request req, String user, Map<String, String> store, String name) {
        String groupId = req.param("groupid", "");
        // The parameter has the store's name, memo or marker.
        String value = req.param(name, "");
        if (value.isEmpty()) {
            // An empty value is never stored, so articleXml then leaves that element out.
            store.remove(groupId);
        } else {
            store.put(groupId, value);
        }
        return Response.xml(envelope("OK", "0000", "", "<response_info token=\"\"/>"));
    }

    // ---- regional editions ----

    Response regional(Request req) {
        String user = server.sessionUser(req);
        StringBuilder sb = new StringBuilder("<regional_men_list>");
        for (PaperData.Media m : data.media.values()) {
            // Every region of every media, with its key as men_name and its value as the display
            // name.
            for (Map.Entry<String, String> r : m.regions.entrySet()) {
                sb.append("<regional_men>").append(el("men_name", r.getKey())).append(el("men_name_display", r.getValue()))
                        .append(el("parent_men_name", "-2")).append("</regional_men>"); // -2: a page of the first level
            }
        }
        // Empty for an anonymous caller or a user who has set no regional choice.
        return ok(sb + "</regional_men_list>" + el("user_regional_men_name", user == null ? "" : state(user).regional));
    }
}
