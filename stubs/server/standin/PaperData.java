/* Part of the stand-in server (see StandInServer): the small data set of stubs/server/data, read once. */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PaperData {
    static final class User {
        String id, password, rank, name;
    }

    static final class Media {
        String id, name;
        List<String> dates = new ArrayList<>();
        /** regional edition men name -> display name */
        Map<String, String> regions = new LinkedHashMap<>();
        /** an area paper's pages, one per area: men name -> display name */
        Map<String, String> areas = new LinkedHashMap<>();
    }

    static final class Article {
        String groupId, mediaId, date, cat1Id, cat1Name, cat2Id, cat2Name, pay, title;
        int page;
        boolean voice, movie;
        List<String> body = new ArrayList<>();

        String dateCompact() {
            return date.replace("-", "");
        }

        boolean contains(String keyword) {
            return title.contains(keyword) || body.stream().anyMatch(p -> p.contains(keyword));
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Media> media = new LinkedHashMap<>();
    final List<Article> articles = new ArrayList<>();
    /** The data directory (other stand-in parts load their own files from it). */
    Path dir;

    static PaperData load(Path dir) throws IOException {
        PaperData d = new PaperData();
        d.dir = dir;
        for (String[] f : rows(dir.resolve("users.txt"))) {
            User u = new User();
            u.id = f[0];
            u.password = f[1];
            u.rank = f[2];
            u.name = f[3];
            d.users.put(u.id, u);
        }
        for (String[] f : rows(dir.resolve("media.txt"))) {
            Media m = new Media();
            m.id = f[0];
            m.name = f[1];
            m.dates.addAll(Arrays.asList(f[2].split(",")));
            if (f.length > 3 && !f[3].isEmpty()) {
                for (String r : f[3].split(",")) {
                    String[] kv = r.split(":");
                    m.regions.put(kv[0], kv[1]);
                }
            }
            if (f.length > 4 && !f[4].isEmpty()) {
                for (String r : f[4].split(",")) {
                    String[] kv = r.split(":");
                    m.areas.put(kv[0], kv[1]);
                }
            }
            d.media.put(m.id, m);
        }
        for (String[] f : rows(dir.resolve("articles.txt"))) {
            Article a = new Article();
            a.groupId = f[0];
            a.mediaId = f[1];
            a.date = f[2];
            a.page = Integer.parseInt(f[3]);
            a.cat1Id = f[4].split(":")[0];
            a.cat1Name = f[4].split(":")[1];
            a.cat2Id = f[5].split(":")[0];
            a.cat2Name = f[5].split(":")[1];
            a.pay = f[6];
            a.voice = "y".equals(f[7]);
            a.movie = "y".equals(f[8]);
            a.title = f[9];
            a.body.addAll(Arrays.asList(f[10].split("\\|")));
            d.articles.add(a);
        }
        return d;
    }

    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    Article article(String groupId) {
        for (Article a : articles) {
            if (a.groupId.equals(groupId)) {
                return a;
            }
        }
        return null;
    }

    List<Article> page(String mediaId, String date, int page) {
        List<Article> list = new ArrayList<>();
        for (Article a : articles) {
            if (a.mediaId.equals(mediaId) && a.date.equals(date) && a.page == page) {
                list.add(a);
            }
        }
        return list;
    }

    int pageCount(String mediaId, String date) {
        Media m = media.get(mediaId);
        if (m != null && !m.areas.isEmpty()) {
            return m.dates.contains(date) ? m.areas.size() : 0;
        }
        int max = 0;
        for (Article a : articles) {
            if (a.mediaId.equals(mediaId) && a.date.equals(date)) {
                max = Math.max(max, a.page);
            }
        }
        return max;
    }
}
