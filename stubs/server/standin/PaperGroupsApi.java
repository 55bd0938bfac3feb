/* Part of the stand-in server (see StandInServer): /api/groups?mode=m, a paper's day as its pages (men), each with its articles. */
package standin;

import standin.PaperData.Article;
import standin.StandInServer.Request;
import standin.StandInServer.Response;

final class PaperGroupsApi {
    private final Api api;
    private final PaperData data;
    private final StandInServer server;

    PaperGroupsApi(Api api, StandInServer server) {
        this.api = api;
        this.data = server.data;
        this.server = server;
    }

    /** The pages of the paper (mediaid) on the day (date, yyyyMMdd or yyyy-MM-dd) in their order, as NewsXmlHandler reads them. */
    Response handle(Request req) {
        String mediaId = req.param("mediaid", "");
        String date = req.param("date", "").replace("-", "");
        date = date.length() == 8 ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6) : date;
        int pages = data.media.containsKey(mediaId) ? data.pageCount(mediaId, date) : 0;
        if (pages == 0) {
            return Api.ng("EARC0010", "No such paper.");
        }
        String user = server.sessionUser(req);
        StringBuilder sb = new StringBuilder("<men_list>");
        for (int n = 1; n <= pages; n++) {
            sb.append("<men>").append(Api.el("men_id", n)).append(Api.el("men_name", "Page " + n))
                    .append(Api.el("men_name_display", "Page " + n)).append("<article_list>");
            for (Article a : data.page(mediaId, date, n)) {
                sb.append(api.articleXml(a, user));
            }
            sb.append("</article_list></men>");
        }
        // request_info echoes the paper and the day (yyyyMMdd), as the API does: the article list's title shows that day
        return Response.xml(Api.envelope("OK", "0000", "", "<response_info>" + sb.append("</men_list>") + "</response_info>").replace("<request_info/>",
                "<request_info>" + Api.el("mediaid", mediaId) + Api.el("date", req.param("date", "").replace("-", "")) + "</request_info>"));
    }
}
