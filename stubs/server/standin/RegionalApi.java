/* Part of the stand-in server (see StandInServer): the limit-release dates and the regional pages of a date (the user's
 * regional page that replaces a page, and the pages' update times), from stubs/server/data/regional.txt. */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

final class RegionalApi {
    private final StandInServer server;
    private final List<String[]> limits = new ArrayList<>();
    private final List<String[]> updates = new ArrayList<>();

    RegionalApi(StandInServer server, Path file) {
        this.server = server;
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        for (String line : lines) {
            String[] f = line.split("\t");
            if (f[0].equals("limit")) {
                limits.add(f);
            } else if (f[0].equals("update")) {
                updates.add(f);
            }
        }
    }

    /** The API's answer with the request's parameters echoed in request_info, as the app's parsers ask. */
    private static Response ok(String requestInfo, String responseInfo) {
        return Response.xml(Api.envelope("OK", "0000", "", "<response_info>" + responseInfo + "</response_info>")
                .replace("<request_info/>", "<request_info>" + requestInfo + "</request_info>"));
    }

    /** /api/limitRelease: the publish dates whose release window holds the server's time. */
    Response limitRelease() {
        OffsetDateTime now = OffsetDateTime.now(Api.clock);
        StringBuilder sb = new StringBuilder("<limit_release_list>");
        for (String[] f : limits) {
            if (!now.isBefore(OffsetDateTime.parse(f[2])) && !now.isAfter(OffsetDateTime.parse(f[3]))) {
                sb.append("<limit_release>").append(Api.el("release_start_datetime", f[2]))
                        .append(Api.el("release_end_datetime", f[3])).append(Api.el("publish_date", f[1] + "+09:00"))
                        .append("</limit_release>");
            }
        }
        return Api.ok(sb.append("</limit_release_list>").toString());
    }

    /** /api/replaceRegional?date=yyyyMMdd: the user's regional page, if one is chosen (the area paper's page it checks). */
    Response replaceRegional(Request req) {
        String user = server.sessionUser(req);
        if (user == null) {
            return Api.sessionLost();
        }
        String date = req.param("date", "");
        String men = server.api.state(user).regional;
        String display = display(men);
        // always a <men> (the area choice reads its page name): empty when the user has chosen none
        return ok(Api.el("date", date), display == null ? "<men/>" : "<men>" + Api.el("men_name_display", display)
                + Api.el("men_name", men) + "</men>");
    }

    /** /api/regionalUpdatetime?date=yyyyMMdd: the last update of each regional page on that date. */
    Response regionalUpdatetime(Request req) {
        String date = req.param("date", "");
        StringBuilder sb = new StringBuilder("<men_list>");
        for (String[] f : updates) {
            if (f[1].replace("-", "").equals(date)) {
                sb.append("<men>").append(Api.el("men_name", f[2])).append(Api.el("last_update_datetime", f[3])).append("</men>");
            }
        }
        return ok(Api.el("date", date), sb.append("</men_list>").toString());
    }

    /** /api/userRegionalSet: keeps the user's regional page (menname, or unset); an unknown page is refused. */
    Response userRegionalSet(Request req, String user) {
        String men = req.param("menname", "unset");
        if (!"unset".equals(men) && display(men) == null) {
            return Api.ng("EARC0010", "No such regional page.");
        }
        server.api.state(user).regional = "unset".equals(men) ? "" : men;
        return Response.xml(Api.envelope("OK", "0000", "", "<response_info token=\"\"/>")
                .replace("<request_info/>", "<request_info>" + Api.el("menname", men) + "</request_info>"));
    }

    /** The display name of a regional page of the data set, or null. */
    private String display(String men) {
        for (PaperData.Media m : server.data.media.values()) {
            for (Map.Entry<String, String> r : m.regions.entrySet()) {
                if (r.getKey().equals(men)) {
                    return r.getValue();
                }
            }
        }
        return null;
    }
}
