/*
 * Part of the stand-in server (see StandInServer): the paper host's files under /apl: info.xml, each edition's
 * XML, each page's XML, its level images as plain tiles, its thumbnail and its article regions (articles_xml).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.PaperData.Article;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

final class PaperFiles {
    static final int PAGE_WIDTH = 512;
    static final int PAGE_HEIGHT = 720;
    static final int TILE = 256;
    private static final Pattern EDITION = Pattern.compile("/apl(?:/hd)?/(\\w+)/(\\d{8})/(.*)");
    private static final Color[] PAGE_COLORS = {new Color(0xE8E2D0), new Color(0xD0E2E8), new Color(0xE0D8EC)};

    private static final Pattern ZIP = Pattern.compile("/dl(?:/hd)?/(\\w+)/(groups/)?(\\d{8})\\.zip");

    private final PaperData data;
    private final StandInServer server;

    PaperFiles(StandInServer server) {
        this.data = server.data;
        this.server = server;
    }

    Response handle(Request req) throws IOException {
        if (req.path.equals("/apl/info.xml")) {
            return Api.ok("<max_storage_capacity>500</max_storage_capacity><hd_enable_date>2026-01-01</hd_enable_date><enable_new_layout_date>2026-01-01</enable_new_layout_date>"
                    + data.media.keySet().stream().map(id -> "<text_start_date id=\"" + id + "\">2026-01-01</text_start_date>") // the clip list opens articles from these days
                            .collect(java.util.stream.Collectors.joining("", "<text_start_date_list>", "</text_start_date_list>"))
                    + server.infoExtra);
        }
        if (req.path.equals("/apl/regional_fixed.xml")) {
            return server.api.regional(req); // the fixed list of regional pages: the same list as /api/regional
        }
        Matcher zip = ZIP.matcher(req.path);
        if (zip.matches()) {
            return zip(zip.group(1), zip.group(3), zip.group(2) != null);
        }
        Matcher m = EDITION.matcher(req.path);
        if (!m.matches() || !data.media.containsKey(m.group(1))) {
            return null;
        }
        String mediaId = m.group(1);
        String compact = m.group(2);
        String date = compact.substring(0, 4) + "-" + compact.substring(4, 6) + "-" + compact.substring(6);
        int pages = data.pageCount(mediaId, date);
        if (pages == 0) {
            return null;
        }
        String file = m.group(3);
        if (file.equals(compact + ".xml")) {
            return Response.xml(edition(mediaId, compact, pages));
        }
        Matcher page = Pattern.compile("p(\\d+)/(page\\.xml|thumb\\.png|lv(\\d+)_(\\d+)_(\\d+)\\.png)").matcher(file);
        if (page.matches() && Integer.parseInt(page.group(1)) <= pages) {
            int n = Integer.parseInt(page.group(1));
            if (page.group(2).equals("page.xml")) {
                return Response.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Pages ID=\"p" + n + "\"><LevelImages Directory=\"p"
                        + n + "/\" FileType=\"png\" BasePixelWidth=\"" + PAGE_WIDTH + "\" BasePixelHeight=\"" + PAGE_HEIGHT
                        + "\"/><Regions/><RichMedias/></Pages>");
            }
            int size = page.group(3) == null ? 64 : TILE;
            return new Response(200, "image/png", png(size, PAGE_COLORS[(n - 1) % PAGE_COLORS.length]));
        }
        Matcher regions = Pattern.compile("articles_xml/(\\d+)\\.xml").matcher(file);
        if (regions.matches()) {
            return Response.xml(regions(data.page(mediaId, date, Integer.parseInt(regions.group(1))), regions.group(1)));
        }
        return null;
    }

    /**
     * The download host's zips: an edition's files by their paths under its folder on the paper host (edition XML,
     * page XML, thumbnails, the tiles of the first three levels, articles_xml), or its groups: groups.xml (the
     * answer of /api/groups?mode=m for that paper and day) and one <groupid>.xml per article (/api/group).
     */
    private Response zip(String mediaId, String compact, boolean groups) throws IOException {
        String date = compact.substring(0, 4) + "-" + compact.substring(4, 6) + "-" + compact.substring(6);
        int pages = data.media.containsKey(mediaId) ? data.pageCount(mediaId, date) : 0;
        if (pages == 0) {
            return null;
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(bytes)) {
            if (groups) {
                put(out, "groups.xml", body(new Request("/api/groups",
                        java.util.Map.of("mode", "m", "count", "0", "date", date, "mediaid", mediaId))));
                for (int n = 1; n <= pages; n++) {
                    for (Article a : data.page(mediaId, date, n)) {
                        put(out, a.groupId + ".xml", body(new Request("/api/group", java.util.Map.of("groupid", a.groupId))));
                    }
                }
            } else {
                put(out, compact + ".xml", edition(mediaId, compact, pages).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                String base = "/apl/" + mediaId + "/" + compact + "/";
                for (int n = 1; n <= pages; n++) {
                    List<String> files = new java.util.ArrayList<>(List.of("p" + n + "/page.xml", "p" + n + "/thumb.png",
                            "articles_xml/" + n + ".xml"));
                    for (int level = 1, scale = 1; level <= 3; level++, scale *= 2) {
                        for (int col = 0; col * TILE < PAGE_WIDTH * scale; col++) {
                            for (int row = 0; row * TILE < PAGE_HEIGHT * scale; row++) {
                                files.add("p" + n + "/lv" + level + "_" + col + "_" + row + ".png");
                            }
                        }
                    }
                    for (String f : files) {
                        put(out, f, handle(new Request(base + f, java.util.Map.of())).body);
                    }
                }
            }
        }
        return new Response(200, "application/zip", bytes.toByteArray());
    }

    private byte[] body(Request req) throws IOException {
        return server.api.handle(req).body;
    }

    private static void put(java.util.zip.ZipOutputStream out, String name, byte[] body) throws IOException {
        out.putNextEntry(new java.util.zip.ZipEntry(name));
        out.write(body);
        out.closeEntry();
    }

    private String edition(String mediaId, String compact, int pages) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Edition Date=\"" + compact
                + "\" Name=\"" + data.media.get(mediaId).name + "\" PageDirection=\"right\" PageShift=\"false\" PageWidth=\""
                + PAGE_WIDTH + "\" PageHeight=\"" + PAGE_HEIGHT + "\" Revision=\"1\">");
        // an area paper's pages are its areas (MenID the area's men name, Section its name); a paper's are numbered
        List<Map.Entry<String, String>> areas = new java.util.ArrayList<>(data.media.get(mediaId).areas.entrySet());
        for (int n = 1; n <= pages; n++) {
            sb.append("<Page ID=\"p").append(n).append("\" XMLLocation=\"p").append(n).append("/page.xml\" PageNumber=\"")
                    .append(n).append("\" ThumbnailURL=\"p").append(n).append("/thumb.png\" Section=\"")
                    .append(areas.isEmpty() ? "Page " + n : areas.get(n - 1).getValue())
                    .append("\" MenID=\"").append(areas.isEmpty() ? String.valueOf(n) : areas.get(n - 1).getKey()).append("\"/>");
        }
        return sb.append("</Edition>").toString();
    }

    /** Each article of a page takes one horizontal band of it, top to bottom, in page coordinates. */
    private static String regions(List<Article> articles, String pageNumber) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Articles PageNumber=\"" + pageNumber + "\">");
        int band = PAGE_HEIGHT / Math.max(1, articles.size());
        for (int i = 0; i < articles.size(); i++) {
            int top = i * band;
            int bottom = top + band;
            sb.append("<Article ID=\"").append(articles.get(i).groupId).append("\"><Positions>")
                    .append(pos(0, top)).append(pos(PAGE_WIDTH, top)).append(pos(PAGE_WIDTH, bottom)).append(pos(0, bottom))
                    .append("</Positions></Article>");
        }
        return sb.append("</Articles>").toString();
    }

    private static String pos(int x, int y) {
        return "<Position x=\"" + x + "\" y=\"" + y + "\"/>";
    }

    static byte[] png(int size, Color color) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
