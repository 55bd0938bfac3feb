/* Part of the stand-in server (see StandInServer): sharing an article's link, /api/shareCount and /api/share. */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

final class ShareApi {
    /** How many full-text links (mode t) a user may hand out. */
    static final int SHARE_MAX = 3;

    private final StandInServer server;
    private final Map<String, Integer> used = new ConcurrentHashMap<>();

    ShareApi(StandInServer server) {
        this.server = server;
    }

    Response handle(Request req) {
        String user = server.sessionUser(req);
        if ("/api/shareCount".equals(req.path)) {
            return user == null ? Api.sessionLost()
                    : Api.ok(Api.el("remain_share_count", SHARE_MAX - used.getOrDefault(user, 0)));
        }
        String groupId = req.param("groupid", "");
        if (server.data.article(groupId) == null) {
            return Api.ng("EARC0010", "No such article.");
        }
        String link = "https://" + StandInServer.API_HOST + "/share/group?groupid=" + groupId;
        if ("t".equals(req.param("mode", "n"))) {
            String token = req.param("token");
            if (user == null || token == null || !user.equals(server.tokens.get(token))) {
                return Api.sessionLost();
            }
            if (used.getOrDefault(user, 0) >= SHARE_MAX) {
                return Api.ng("EARS1201", "No shares left.");
            }
            used.merge(user, 1, Integer::sum);
            link += "&key=" + UUID.randomUUID();
        }
        return Api.ok(Api.el("sns_share_url", link));
    }
}
