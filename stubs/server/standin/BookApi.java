/* Part of the stand-in server (see StandInServer): the book database's endpoints and the keyword-suggest service. */
package standin;

import static standin.Api.el;
import static standin.Api.envelope;
import static standin.Api.ok;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

final class BookApi {
    /** Most bookmarks a user may keep. */
    static final int BOOKMARK_MAX = 100;

    /** One page of a book: its place in the book/volume/chapter tree, tags (genre id -> tags) and text. */
    static final class Page {
        String id, bookId, bookName, volumeId, volumeName, chapterId, chapterName, text;
        int number;
        boolean recommended;
        final Map<String, List<String>> tags = new LinkedHashMap<>();

        boolean contains(String keyword) {
            return text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
        }
    }

    /** What the server keeps per user. */
    static final class UserBooks {
        final Map<String, String> bookmarks = new LinkedHashMap<>(); // page id -> date
        final Set<String> stars = new LinkedHashSet<>();
        final Map<String, String> memos = new LinkedHashMap<>();
        final Map<String, String> markers = new LinkedHashMap<>();
        final List<String> searches = new ArrayList<>(); // newest first
        final Map<String, String> viewed = new LinkedHashMap<>(); // page id -> date, newest last
    }

    private final StandInServer server;
    final Map<String, String> genres = new LinkedHashMap<>();
    final List<Page> pages = new ArrayList<>();
    private final Map<String, UserBooks> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> wordCounts = new ConcurrentHashMap<>();
    private final Map<String, Integer> viewCounts = new ConcurrentHashMap<>();
    private final Set<String> suggestTokens = ConcurrentHashMap.newKeySet();

    BookApi(StandInServer server, Path file) throws IOException {
        this.server = server;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            if ("genre".equals(f[0])) {
                genres.put(f[1], f[2]);
                continue;
            }
            Page p = new Page();
            p.id = f[1];
            String[] book = f[2].split(":", 2), volume = f[3].split(":", 2), chapter = f[4].split(":", 2);
            p.bookId = book[0];
            p.bookName = book[1];
            p.volumeId = volume[0];
            p.volumeName = volume[1];
            p.chapterId = chapter[0];
            p.chapterName = chapter[1];
            p.number = Integer.parseInt(f[5]);
            p.recommended = "y".equals(f[6]);
            for (String tag : f[7].split(",")) {
                String[] t = tag.split(":", 2);
                p.tags.computeIfAbsent(t[0], k -> new ArrayList<>()).add(t[1]);
            }
            p.text = f[8];
            pages.add(p);
        }
    }

    static boolean serves(String path) {
        return path.startsWith("/api/book") || path.startsWith("/suggest/") || path.equals("/api/searchWordRanking")
                || path.equals("/api/pageViewRanking") || path.equals("/api/page") || path.equals("/api/viewHistoryList")
                || path.equals("/trail/viewHistoryAdd");
    }

    UserBooks of(String user) {
        return users.computeIfAbsent(user, k -> new UserBooks());
    }

    /** The user of a call: the live session's, and when a token is sent, the token must be one given to it. */
    private String user(Request req) {
        String user = server.sessionUser(req);
        String token = req.param("token");
        if (user == null || token != null && !token.isEmpty() && !user.equals(server.tokens.get(token))) {
            return null;
        }
        return user;
    }

    Response handle(Request req) {
        if (req.path.startsWith("/suggest/")) {
            return suggest(req);
        }
        String user = user(req);
        // the book reads, as the API's other reads, serve a caller without a session too (a guest in a limit release)
        UserBooks ub = user == null ? new UserBooks() : of(user);
        switch (req.path) {
            case "/api/bookRecommend": return recommend(ub);
            case "/api/searchWordRanking": return wordRanking();
            case "/api/pageViewRanking": return pageRanking(ub);
            case "/api/bookTagGenreList": return tagGenres();
            case "/api/bookSearchConditionList": return ok("<book_list>" + bookTree() + "</book_list>");
            case "/api/bookTagList": return tagList(req.param("taggenre_id", ""));
            case "/api/page": return page(req, ub);
            default: break;
        }
        if (user == null) {
            return Api.sessionLost();
        }
        switch (req.path) {
            case "/api/bookSearchHistory": return ok(strings("keyword_list", ub.searches));
            case "/api/bookSearchHistoryRemove":
                ub.searches.remove(req.param("keyword", ""));
                return ok("");
            case "/api/bookSearch": return search(req, ub);
            case "/trail/viewHistoryAdd": return viewHistoryAdd(req, ub);
            case "/api/viewHistoryList": return viewHistoryList(ub);
            case "/api/bookmark": return bookmarks(req, ub);
            case "/api/bookmarkAddRemove": return bookmarkAddRemove(req, ub);
            case "/api/bookStarAddRemove": return star(req, ub);
            case "/api/bookMemoAddRemove": return keep(req, ub.memos, "memo");
            case "/api/bookMarkerAddRemove": return keep(req, ub.markers, "marker");
            default: return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String strings(String name, List<String> list) {
        StringBuilder sb = new StringBuilder("<" + name + ">");
        for (String s : list) {
            sb.append(el("string", s));
        }
        return sb.append("</").append(name).append(">").toString();
    }

    private Page page(String id) {
        for (Page p : pages) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** One page as bookpage_info, with the user's star, memo and marker, the words to highlight and a rank/date. */
    private String pageInfo(Page p, UserBooks ub, String keyword, String rank, String viewDate) {
        StringBuilder sb = new StringBuilder("<bookpage_info>");
        sb.append(el("book_id", p.bookId)).append(el("book_name", p.bookName)).append(el("volume_id", p.volumeId))
                .append(el("volume_name", p.volumeName)).append(el("chapter_id", p.chapterId))
                .append(el("chapter_name", p.chapterName)).append(el("page_id", p.id)).append(el("page_number", p.number))
                .append(el("cutout_text", p.text.length() > 60 ? p.text.substring(0, 60) : p.text))
                .append(el("delete_flag", 0)).append(el("star", ub.stars.contains(p.id) ? 1 : 0));
        if (keyword != null && !keyword.isEmpty()) {
            sb.append(strings("highlight_list", List.of(keyword))).append(el("neighbor_text", neighbour(p.text, keyword)));
        }
        if (ub.memos.containsKey(p.id)) {
            sb.append(el("memo", ub.memos.get(p.id)));
        }
        if (ub.markers.containsKey(p.id)) {
            sb.append(el("marker", ub.markers.get(p.id)));
        }
        if (rank != null) {
            sb.append(el("rank", rank));
        }
        if (viewDate != null) {
            sb.append(el("view_date", viewDate)).append(el("extracted_text_sp", p.text.length() > 60 ? p.text.substring(0, 60) : p.text));
        }
        return sb.append("</bookpage_info>").toString();
    }

    /** The words around the keyword's first place in the text, the keyword in em. */
    private static String neighbour(String text, String keyword) {
        int at = text.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
        if (at < 0) {
            return "";
        }
        int end = at + keyword.length();
        return text.substring(Math.max(0, at - 30), at) + "<em>" + text.substring(at, end) + "</em>"
                + text.substring(end, Math.min(text.length(), end + 30));
    }

    private Response recommend(UserBooks ub) {
        StringBuilder sb = new StringBuilder("<recommend_list>");
        for (Page p : pages) {
            if (p.recommended) {
                sb.append(pageInfo(p, ub, null, null, null));
            }
        }
        return ok(sb.append("</recommend_list>").toString());
    }

    private String period() {
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
        return el("survey_period_start", today) + el("survey_period_end", today);
    }

    /** The words searched most, over all users. */
    private Response wordRanking() {
        List<String> words = new ArrayList<>(wordCounts.keySet());
        words.sort((x, y) -> wordCounts.get(y) - wordCounts.get(x));
        return ok(period() + strings("searchword_list", words.subList(0, Math.min(10, words.size()))));
    }

    /** The pages viewed most, over all users. */
    private Response pageRanking(UserBooks ub) {
        List<String> ids = new ArrayList<>(viewCounts.keySet());
        ids.sort((x, y) -> viewCounts.get(y) - viewCounts.get(x));
        StringBuilder sb = new StringBuilder(period() + "<bookpage_list>");
        for (int i = 0; i < Math.min(10, ids.size()); i++) {
            sb.append(pageInfo(page(ids.get(i)), ub, null, String.valueOf(i + 1), null));
        }
        return ok(sb.append("</bookpage_list>").toString());
    }

    private Response tagGenres() {
        StringBuilder sb = new StringBuilder("<genre_list>");
        for (Map.Entry<String, String> g : genres.entrySet()) {
            sb.append("<genre>").append(el("genre_id", g.getKey())).append(el("genre_name", g.getValue())).append("</genre>");
        }
        return ok(sb.append("</genre_list>").toString());
    }

    private Response tagList(String genreId) {
        Set<String> tags = new TreeSet<>();
        for (Page p : pages) {
            tags.addAll(p.tags.getOrDefault(genreId, List.of()));
        }
        return ok(strings("tag_list", new ArrayList<>(tags)));
    }

    /** The books with their volumes and chapters, in the order of the pages. */
    private String bookTree() {
        Map<String, Map<String, Map<String, String>>> tree = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Page p : pages) {
            names.put(p.bookId, p.bookName);
            names.put(p.volumeId, p.volumeName);
            tree.computeIfAbsent(p.bookId, k -> new LinkedHashMap<>()).computeIfAbsent(p.volumeId, k -> new LinkedHashMap<>())
                    .put(p.chapterId, p.chapterName);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Map<String, Map<String, String>>> b : tree.entrySet()) {
            sb.append("<book>").append(el("book_id", b.getKey())).append(el("book_name", names.get(b.getKey())))
                    .append("<volume_list>");
            for (Map.Entry<String, Map<String, String>> v : b.getValue().entrySet()) {
                sb.append("<volume>").append(el("volume_id", v.getKey())).append(el("volume_name", names.get(v.getKey())))
                        .append("<chapter_list>");
                for (Map.Entry<String, String> c : v.getValue().entrySet()) {
                    sb.append("<chapter>").append(el("chapter_id", c.getKey())).append(el("chapter_name", c.getValue()))
                            .append("</chapter>");
                }
                sb.append("</chapter_list></volume>");
            }
            sb.append("</volume_list></book>");
        }
        return sb.toString();
    }

    /** /api/bookSearch: the pages holding the keyword, with the tag (pagetag genre|tag), the page number (bookpage)
     * and within the books, volumes and chapters asked for (any of them); kept in the user's history and the ranking. */
    private Response search(Request req, UserBooks ub) {
        String keyword = req.param("keyword", "").trim();
        String pageTag = req.param("pagetag", "");
        String bookPage = req.param("bookpage", "");
        List<String> within = new ArrayList<>();
        for (String[] kv : req.pairs) {
            if (kv[0].equals("book_id") || kv[0].equals("volume_id") || kv[0].equals("chapter_id")) {
                within.add(kv[1]);
            }
        }
        int pageNo = Integer.parseInt(req.param("page", "1"));
        int count = Integer.parseInt(req.param("count", "50"));
        List<Page> hits = new ArrayList<>();
        for (Page p : pages) {
            String[] tag = pageTag.split("\\|", 2);
            if (!keyword.isEmpty() && !p.contains(keyword)
                    || tag.length == 2 && !p.tags.getOrDefault(tag[0], List.of()).contains(tag[1])
                    || !bookPage.isEmpty() && !bookPage.equals(String.valueOf(p.number))
                    || !within.isEmpty() && !within.contains(p.bookId) && !within.contains(p.volumeId)
                            && !within.contains(p.chapterId)) {
                continue;
            }
            hits.add(p);
        }
        if (!keyword.isEmpty() && pageNo == 1) {
            ub.searches.remove(keyword);
            ub.searches.add(0, keyword);
            wordCounts.merge(keyword, 1, Integer::sum);
        }
        int maxPage = Math.max(1, (hits.size() + count - 1) / count);
        StringBuilder sb = new StringBuilder("<page_info>").append(el("count", count)).append(el("maxcount", hits.size()))
                .append(el("maxpage", maxPage)).append(el("page", pageNo)).append("</page_info><bookpage_list>");
        Set<String> related = new LinkedHashSet<>();
        for (int i = (pageNo - 1) * count; i < Math.min(hits.size(), pageNo * count); i++) {
            sb.append(pageInfo(hits.get(i), ub, keyword, null, null));
            for (List<String> tags : hits.get(i).tags.values()) {
                related.addAll(tags);
            }
        }
        related.remove(keyword);
        return ok(sb.append("</bookpage_list>").append(strings("related_word_list", new ArrayList<>(related))).toString());
    }

    /** /api/page: a page's text with its neighbours in the data set. */
    private Response page(Request req, UserBooks ub) {
        Page p = page(req.param("page_id", ""));
        if (p == null) {
            return Api.ng("EARC0010", "No such page.");
        }
        int i = pages.indexOf(p);
        String prev = i > 0 ? pages.get(i - 1).id : "";
        String next = i < pages.size() - 1 ? pages.get(i + 1).id : "";
        return ok("<page>" + el("book_name", p.bookName) + el("volume_name", p.volumeName)
                + el("chapter_name", p.chapterName) + el("page_id", p.id) + el("page_number", p.number)
                + el("prev_pageid", prev) + el("next_pageid", next) + el("text", p.text) + "</page>"
                + el("prev_pageid", prev) + el("next_pageid", next));
    }

    private Response viewHistoryAdd(Request req, UserBooks ub) {
        String id = req.param("groupid", "");
        if ("2".equals(req.param("contentkind")) && page(id) != null) {
            ub.viewed.remove(id);
            ub.viewed.put(id, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date())); // as the history screen reads it
            viewCounts.merge(id, 1, Integer::sum);
        }
        return ok("");
    }

    private Response viewHistoryList(UserBooks ub) {
        List<String> ids = new ArrayList<>(ub.viewed.keySet());
        StringBuilder sb = new StringBuilder("<bookpage_list>");
        for (int i = ids.size() - 1; i >= 0; i--) {
            sb.append(pageInfo(page(ids.get(i)), ub, null, null, ub.viewed.get(ids.get(i))));
        }
        return ok(sb.append("</bookpage_list>").toString());
    }

    /** /api/bookmark: the user's bookmarked pages (those holding the keyword, when one is given), newest first. */
    private Response bookmarks(Request req, UserBooks ub) {
        String keyword = req.param("keyword", "");
        List<String> ids = new ArrayList<>(ub.bookmarks.keySet());
        StringBuilder sb = new StringBuilder("<bookpage_list>");
        int n = 0;
        for (int i = ids.size() - 1; i >= 0; i--) {
            Page p = page(ids.get(i));
            String memo = ub.memos.getOrDefault(p.id, "");
            if (keyword.isEmpty() || p.contains(keyword) || memo.contains(keyword)) {
                sb.append(pageInfo(p, ub, null, null, null));
                n++;
            }
        }
        return ok("<page_info>" + el("count", n) + el("maxcount", n) + el("maxpage", 1) + el("page", 1) + "</page_info>"
                + sb + "</bookpage_list>");
    }

    /** mode r adds the page(s) of page_id, mode d removes them; past the quota: NG. The app shows the message. */
    private Response bookmarkAddRemove(Request req, UserBooks ub) {
        String mode = req.param("mode", "r");
        for (String[] kv : req.pairs) {
            if (!kv[0].equals("page_id") || page(kv[1]) == null) {
                continue;
            }
            if ("d".equals(mode)) {
                ub.bookmarks.remove(kv[1]);
            } else if (!ub.bookmarks.containsKey(kv[1])) {
                if (ub.bookmarks.size() >= BOOKMARK_MAX) {
                    return Api.ng("EARS1103", "");
                }
                ub.bookmarks.put(kv[1], now());
            }
        }
        String message = "d".equals(mode) ? "Removed from your bookmarks." : "Added to your bookmarks.";
        return Response.xml(envelope("OK", "0000", message, "<request_info>" + el("mode", mode)
                + "</request_info><response_info token=\"\"><count_info>" + el("count", ub.bookmarks.size())
                + el("max", BOOKMARK_MAX) + "</count_info></response_info>").replace("<body><request_info/>", "<body>"));
    }

    private Response star(Request req, UserBooks ub) {
        String id = req.param("page_id", "");
        if ("1".equals(req.param("star"))) {
            ub.stars.add(id);
        } else {
            ub.stars.remove(id);
        }
        return ok("");
    }

    /** Memo and marker: kept per page; an empty value removes it. */
    private Response keep(Request req, Map<String, String> store, String name) {
        String id = req.param("page_id", "");
        String value = req.param(name, "");
        if (value.isEmpty()) {
            store.remove(id);
        } else {
            store.put(id, value);
        }
        return Response.xml(envelope("OK", "0000", "", "<response_info token=\"\"/>").replace("<request_info/>",
                "<request_info>" + el("page_id", id) + el(name, value) + "</request_info>"));
    }

    // ---- the keyword-suggest service (JSON) ----

    /** .../auth?password= gives a bearer token; .../suggest?keyword (sent encoded once more)&count&request_id gives
     * the words of the pages' texts and tags that start with the keyword, or 401 without a token it gave. */
    private Response suggest(Request req) {
        if (req.path.endsWith("/auth")) {
            if (req.param("password", "").isEmpty()) {
                return Response.status(401, "application/json", "{\"error\":\"unauthorized\"}");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            suggestTokens.add(token);
            return Response.status(200, "application/json", "{\"token\":\"" + token + "\"}");
        }
        String auth = req.headers.getOrDefault("authorization", "");
        if (!auth.startsWith("Bearer ") || !suggestTokens.contains(auth.substring(7))) {
            return Response.status(401, "application/json", "{\"error\":\"unauthorized\"}");
        }
        String keyword = URLDecoder.decode(req.param("keyword", ""), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
        int count = Integer.parseInt(req.param("count", "5"));
        Set<String> words = new TreeSet<>();
        for (Page p : pages) {
            for (String w : p.text.split("[^\\p{L}\\p{N}]+")) {
                if (w.length() > 2 && w.toLowerCase(Locale.ROOT).startsWith(keyword)) {
                    words.add(w.toLowerCase(Locale.ROOT));
                }
            }
            for (List<String> tags : p.tags.values()) {
                for (String t : tags) {
                    if (t.toLowerCase(Locale.ROOT).startsWith(keyword)) {
                        words.add(t.toLowerCase(Locale.ROOT));
                    }
                }
            }
        }
        StringBuilder json = new StringBuilder("{\"keywords\":[");
        int n = 0;
        for (String w : words) {
            if (n == count) {
                break;
            }
            json.append(n++ > 0 ? "," : "").append('"').append(w).append('"');
        }
        json.append("],\"request_id\":\"").append(req.param("request_id", "").replace("\"", "")).append("\"}");
        return Response.status(200, "application/json", json.toString());
    }
}
