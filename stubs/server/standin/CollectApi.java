/* Part of the stand-in server (see StandInServer): auto-collect, per user three settings (keyword, lv2 categories, on/off)
 * and the articles of the data set that match them, less those the user removed. */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.PaperData.Article;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

final class CollectApi {
    /** One of a user's three settings. */
    static final class Setting {
        String keyword = "";
        boolean on;
        final Set<String> categories = new LinkedHashSet<>(); // lv2 ids; none: every category
    }

    /** What the server keeps per user for auto-collect. */
    static final class Collect {
        final Setting[] settings = {new Setting(), new Setting(), new Setting()};
        final Set<String> removed = new LinkedHashSet<>();
        final Set<String> listed = new LinkedHashSet<>(); // collected articles the user has been shown
    }

    private final Api api;
    private final StandInServer server;
    private final PaperData data;
    private final Map<String, Collect> users = new ConcurrentHashMap<>();

    CollectApi(Api api, StandInServer server, Path file) {
        this.api = api;
        this.server = server;
        this.data = server.data;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                Setting s = collect(f[0]).settings[Integer.parseInt(f[1]) - 1];
                s.on = "1".equals(f[2]);
                s.keyword = f[3];
                s.categories.addAll(ids(f[4]));
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private Collect collect(String userId) {
        return users.computeIfAbsent(userId, k -> new Collect());
    }

    /** The auto-collect endpoints; user is the session's user (write calls: the token's), null when there is none. */
    Response handle(Request req, String user) {
        if (user == null) {
            return Api.sessionLost();
        }
        Collect c = collect(user);
        switch (req.path) {
            case "/api/autoCollectConf": return conf(c, user);
            case "/api/autoCollectConfSet": return confSet(req, c);
            case "/api/autoCollect": return list(c, user);
            case "/api/autoCollectRemove": return remove(req, c);
            case "/api/autoCollectChk": return Api.ok(Api.el("new_auto_collection_flag",
                    collected(c).stream().allMatch(a -> c.listed.contains(a.groupId)) ? 0 : 1));
            default: return null;
        }
    }

    /** The articles the user's settings collect, newest first. */
    private List<Article> collected(Collect c) {
        List<Article> list = new ArrayList<>();
        for (Article a : data.articles) {
            if (c.removed.contains(a.groupId)) {
                continue;
            }
            for (Setting s : c.settings) {
                if (s.on && !(s.keyword.isEmpty() && s.categories.isEmpty())
                        && (s.keyword.isEmpty() || a.contains(s.keyword))
                        && (s.categories.isEmpty() || s.categories.contains(a.cat2Id))) {
                    list.add(a);
                    break;
                }
            }
        }
        list.sort((a, b) -> b.date.compareTo(a.date));
        return list;
    }

    private Response conf(Collect c, String user) {
        Map<String, String> lv2 = new LinkedHashMap<>();
        for (Article a : data.articles) {
            lv2.put(a.cat2Id, a.cat2Name);
        }
        StringBuilder sb = new StringBuilder("<settei_list>");
        for (int i = 0; i < c.settings.length; i++) {
            Setting s = c.settings[i];
            sb.append("<settei>").append(Api.el("settei_no", i + 1)).append(Api.el("keyword", s.keyword))
                    .append(Api.el("status", s.on ? 1 : 0)).append("<category_lv2_list>");
            for (Map.Entry<String, String> cat : lv2.entrySet()) {
                sb.append("<category_lv2>").append(Api.el("news_category_id", cat.getKey()))
                        .append(Api.el("news_category_name", cat.getValue())).append(Api.el("data_status", 0))
                        .append(Api.el("selected", s.categories.contains(cat.getKey()) ? 1 : 0))
                        .append(Api.el("auto_collection_flag", 1)).append("</category_lv2>");
            }
            sb.append("</category_lv2_list></settei>");
        }
        return Response.xml(Api.envelope("OK", "0000", "", "<response_info token=\"" + server.newToken(user) + "\">" + sb
                + "</settei_list></response_info>"));
    }

    /** Each parameter holds the three settings' values split by tabs; the categories of one are comma-separated. */
    private Response confSet(Request req, Collect c) {
        String[] nos = req.param("setting_no", "").split("\t", -1);
        String[] cats = req.param("categoryid2", "").split("\t", -1);
        String[] keywords = req.param("keyword", "").split("\t", -1);
        String[] status = req.param("status", "").split("\t", -1);
        StringBuilder echo = new StringBuilder("<request_info><setting_list>");
        for (int i = 0; i < nos.length; i++) {
            int no = Integer.parseInt(nos[i].trim());
            if (no < 1 || no > c.settings.length) {
                return Api.ng("EARS3001", "No such setting.");
            }
            Setting s = c.settings[no - 1];
            s.keyword = i < keywords.length ? keywords[i].trim() : "";
            s.on = i < status.length && "1".equals(status[i].trim());
            s.categories.clear();
            s.categories.addAll(ids(i < cats.length ? cats[i] : ""));
            echo.append("<settei>").append(Api.el("setting_no", no)).append(Api.el("categoryid2", String.join(",", s.categories)))
                    .append(Api.el("keyword", s.keyword)).append(Api.el("status", s.on ? 1 : 0)).append("</settei>");
        }
        return Response.xml(Api.envelope("OK", "0000", "", "<response_info token=\"\"/>")
                .replace("<request_info/>", echo + "</setting_list></request_info>"));
    }

    private Response list(Collect c, String user) {
        List<Article> list = collected(c);
        StringBuilder sb = new StringBuilder("<article_list>");
        for (Article a : list) {
            sb.append(api.articleXml(a, user));
            c.listed.add(a.groupId);
        }
        return Api.ok(sb.append("</article_list>").toString());
    }

    private Response remove(Request req, Collect c) {
        for (String groupId : req.params("groupid")) {
            for (String id : ids(groupId)) {
                if (data.article(id) != null) {
                    c.removed.add(id);
                }
            }
        }
        return Response.xml(Api.envelope("OK", "0000", "", "<response_info token=\"\"/>"));
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : Arrays.asList(list.split(","))) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
