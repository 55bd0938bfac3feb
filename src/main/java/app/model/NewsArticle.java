/*
 * One <article> of the article API, filled by the SAX handlers: the text fields hold the element
 * text as parsed, the three lists hold the news_body, image and movie entries.
 */
package app.model;

import java.util.ArrayList;

public final class NewsArticle {
    public String groupId;
    public String publishDate;
    public String publishDateDisplay;
    public String mediaId;
    public String mediaName;
    public String menId;
    public String menName;
    public String menNameDisplay;
    public String publishDatetimeStart;
    public String publishDatetimeEnd;
    public String newsCategoryNameLv1;
    public String newsCategoryId2;
    public String newsCategoryNameLv2;
    public String titleHeadline;
    public String titleHeadlineRuby;
    public String otherHeadlineData;
    public String otherHeadlineDataRuby;
    public String apiGroupStatus;
    public String movieFlag;
    public String nonRecommendFlag;
    public String voiceUrl;
    public String voiceFlag;
    public String digitalOriginalFlag;
    public String pastDataFlag;
    public String paperPublishExpiredFlag;
    public ArrayList<BodyTextItem> bodyTexts;
    public ArrayList<ImageGroup> imageGroups;
    public ArrayList<MovieGroup> movieGroups;
}
