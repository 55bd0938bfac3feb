/*
 * SAX handler that turns an article-list XML response into an ArticleListResponse tree.
 * startDocument creates the root. startElement allocates a fresh object or list whenever a
 * container element opens and raises flags that say which container is current. characters
 * collects element text into a shared buffer. endElement copies that buffer into the field
 * matching the closing tag, or attaches a finished object to its parent. One current object is
 * kept per kind rather than a stack, and getResult hands back the root once parsing is done.
 */
package app.clip;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.model.NewsArticle;
import app.api.ArticleListResponse;
import app.model.BodyTextItem;
import app.model.ImageGroup;
import app.model.ImageItem;
import app.model.MovieGroup;
import app.model.ReadCountData;
import app.download.ParsedResultHandler;
import request.RequestInfo;
import result.ResultPair;
import app.text.TextUtil;

import com.ralrorel.app.util.PrefUtil;

public final class ClipListParser extends ParsedResultHandler {

    /**
     * Root of the parsed tree; it stays null until startDocument runs, and every later callback
     * reaches the response through it.
     */
    public ArticleListResponse head;
    public RequestInfo requestInfo;
    /**
     * Created when response_info opens and attached to head when it closes: first receives the
     * token attribute, second the read-count data and third the article list.
     */
    public ResultPair responseInfo;
    /**
     * Fresh for each read_count_info element; its max and remain receive integers parsed from the
     * matching child tags, or -1 when the text is not a number.
     */
    public ReadCountData readCountInfo;
    public RequestInfo clipCountInfo;

    /**
     * Lists are raw ArrayLists created when their container tag opens; child objects are appended
     * as each child closes, and the list is linked to its parent when the container closes.
     */
    public ArrayList articleList;
    /**
     * Current article, body item, image group, image size and movie: each holds the object for the
     * most recently opened element of its name and is replaced when the next one opens.
     */
    public NewsArticle article;
    public BodyTextItem newsBody;
    public ArrayList newsBodyList;
    public ImageGroup image;
    public ArrayList imageList;
    public ImageItem imageSize;
    public ArrayList imageSizeList;
    public MovieGroup movie;
    public ArrayList movieList;
    /**
     * Text of the current element. It is emptied at every start tag and appended to by characters,
     * so at an end tag it holds only the text since the last start tag, which for a leaf element
     * is its whole content.
     */
    public StringBuilder text = new StringBuilder();
    /**
     * Container flags, each set in startElement and cleared when the matching end tag arrives;
     * endElement and startElement use them to decide which object a shared tag name belongs to.
     */
    public boolean inRequestInfo;
    public boolean inResponseInfo;
    public boolean inReadCountInfo;
    public boolean inClipCountInfo;
    public boolean inArticle;
    public boolean inImageList;
    public boolean inNewsBodyList;
    public boolean inImageSizeList;
    public boolean inMovie;
    /**
     * Leaf flags for tag names that repeat in different containers: group_id in request_info or in
     * an article, and max, count and remain in read_count_info or in clip_count_info.
     */
    public boolean inGroupId;
    public boolean inMax;
    public boolean inCount;
    public boolean inRemain;
    public boolean inClipMax;
    public boolean inClipCount;
    public boolean inClipRemain;
    public boolean inArticleGroupId;

    @Override
    public final void startDocument() {
        // Has to run before any element callback, because startElement writes head.header and
        // endElement writes head.response.
        head = new ArticleListResponse();
    }

    @Override
    public final void endElement(String uri, String localName, String name)
            throws SAXException {
        // The superclass sees the end tag first. The tag is then tested against each known name in
        // order, and the first match stores its value and returns.
        super.endElement(uri, localName, name);
        // Movie tags are tested first because caption, caption_ruby, caption_jikai,
        // caption_jikai_ruby, movie_id and movie_time also occur under image. Inside a movie each
        // of these returns here, so the image branches further down never see them; other tag
        // names fall through to the general chain.
        if (inMovie) {
            if (localName.equalsIgnoreCase("movie_order")) {
                movie.order = text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("movie_id")) {
                movie.movieId = text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("movie_filename")) {
                movie.filename = text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("movie_filename_original")) {
                movie.getClass();
                text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("movie_kind")) {
                movie.kind = text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("movie_time")) {
                movie.getClass();
                text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("caption")) {
                movie.caption = text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("caption_ruby")) {
                movie.captionRuby = text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("caption_jikai")) {
                movie.getClass();
                text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("caption_jikai_ruby")) {
                movie.getClass();
                text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("main_movie_flag")) {
                movie.mainMovieFlag = text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("movie_url_adp")) {
                movie.getClass();
                text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("movie_url_low")) {
                movie.urlLow = text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("movie_url_med")) {
                movie.urlMed = text.toString();
                return;
            }
            if (localName.equalsIgnoreCase("movie_url_high")) {
                movie.urlHigh = text.toString();
                return;
            }
        }
        // status, code and messages fill the three slots of head.header, which exists only if a
        // head element opened earlier. These branches do not return, but no later test matches
        // these names, so falling through reaches no other assignment.
        if (localName.equalsIgnoreCase("status")) {
            head.header.first = text.toString();
        } else if (localName.equalsIgnoreCase("code")) {
            head.header.second = text.toString();
        } else if (localName.equalsIgnoreCase("messages")) {
            head.header.third = text.toString();
        } else if (localName.equalsIgnoreCase("request_info")) {
            head.getClass();
            inRequestInfo = false;
            return;
        }
        // group_id is routed by flag: inGroupId is raised only inside request_info and
        // inArticleGroupId only inside an article, so the same tag name reaches the right branch
        // and each flag is dropped once used.
        if (localName.equalsIgnoreCase("group_id") && inGroupId) {
            requestInfo.getClass();
            text.toString();
            inGroupId = false;
            return;
        }
        if (localName.equalsIgnoreCase("mode")) {
            requestInfo.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("token")) {
            requestInfo.getClass();
            text.toString();
            return;
        }
        // Closing response_info attaches the collected response to head and clears the flag that
        // gates the count-tag handling in startElement.
        if (localName.equalsIgnoreCase("response_info")) {
            head.response = responseInfo;
            inResponseInfo = false;
            return;
        }
        // The finished read-count data becomes the second slot of the response.
        if (localName.equalsIgnoreCase("read_count_info")) {
            responseInfo.second = readCountInfo;
            inReadCountInfo = false;
            return;
        }
        // max, count and remain match here only while their read-count flag is set; the
        // clip_count_info versions use the inClip flags further down. Example: <max>30</max>
        // stores 30 in readCountInfo.max, while an empty or non-numeric value stores -1.
        if (localName.equalsIgnoreCase("max") && inMax) {
            int parseCount = parseCount(text.toString());
            readCountInfo.max = parseCount;
            inMax = false;
            return;
        }
        if (localName.equalsIgnoreCase("count") && inCount) {
            parseCount(text.toString());
            readCountInfo.getClass();
            inCount = false;
            return;
        }
        if (localName.equalsIgnoreCase("remain") && inRemain) {
            int parseCount3 = parseCount(text.toString());
            readCountInfo.remain = parseCount3;
            inRemain = false;
            return;
        }
        // Closing clip_count_info clears its flag, so later max, count and remain tags are no
        // longer routed to the clip branches.
        if (localName.equalsIgnoreCase("clip_count_info")) {
            responseInfo.getClass();
            inClipCountInfo = false;
            return;
        }
        if (localName.equalsIgnoreCase("max") && inClipMax) {
            parseCount(text.toString());
            clipCountInfo.getClass();
            inClipMax = false;
            return;
        }
        if (localName.equalsIgnoreCase("count") && inClipCount) {
            parseCount(text.toString());
            clipCountInfo.getClass();
            inClipCount = false;
            return;
        }
        if (localName.equalsIgnoreCase("remain") && inClipRemain) {
            parseCount(text.toString());
            clipCountInfo.getClass();
            inClipRemain = false;
            return;
        }
        // The article list becomes the third slot of the response; it is the same list object that
        // each closed article was added to.
        if (localName.equalsIgnoreCase("article_list")) {
            responseInfo.third = articleList;
            return;
        }
        // Each closed article joins the current articleList. inArticle drops so that later
        // group_id tags are not taken as article fields.
        if (localName.equalsIgnoreCase("article")) {
            articleList.add(article);
            inArticle = false;
            return;
        }
        if (localName.equalsIgnoreCase("group_id") && inArticleGroupId) {
            article.groupId = text.toString();
            inArticleGroupId = false;
            return;
        }
        // Article fields from here on are copies of the buffered text kept as strings, with no
        // numeric or date conversion.
        if (localName.equalsIgnoreCase("publish_date")) {
            article.publishDate = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("publish_date_display")) {
            article.publishDateDisplay = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("media_id")) {
            article.mediaId = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("media_name")) {
            article.mediaName = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("men_id")) {
            article.menId = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("men_name")) {
            article.menName = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("men_name_display")) {
            article.menNameDisplay = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("copyright")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("publish_datetime_start")) {
            article.publishDatetimeStart = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("publish_datetime_end")) {
            article.publishDatetimeEnd = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("news_category_id_1")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("news_category_name_lv1")) {
            article.newsCategoryNameLv1 = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("news_category_id_2")) {
            article.newsCategoryId2 = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("news_category_name_lv2")) {
            article.newsCategoryNameLv2 = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("title_headline")) {
            article.titleHeadline = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("title_headline_ruby")) {
            article.titleHeadlineRuby = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("title_headline_jikai")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("title_headline_jikai_ruby")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("other_headline_data")) {
            article.otherHeadlineData = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("other_headline_data_ruby")) {
            article.otherHeadlineDataRuby = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("other_headline_data_jikai")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("other_headline_data_jikai_ruby")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("news_xml_filename")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("choimise_text")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("choimise_text_ruby")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("api_group_status")) {
            article.apiGroupStatus = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("api_pay_status")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("save_date")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("movie_flag")) {
            article.movieFlag = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("api_category_previous")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("api_category_next")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("api_continue_previous")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("api_continue_next")) {
            article.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("non_recommend_flag")) {
            article.nonRecommendFlag = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("voice_url")) {
            article.voiceUrl = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("voice_flag")) {
            article.voiceFlag = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("digital_original_flag")) {
            article.digitalOriginalFlag = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("past_data_flag")) {
            article.pastDataFlag = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("paper_publish_expired_flag")) {
            article.paperPublishExpiredFlag = text.toString();
            return;
        }
        // Closing news_body_list links the collected body items to the current article and clears
        // inNewsBodyList.
        if (localName.equalsIgnoreCase("news_body_list")) {
            article.bodyTexts = newsBodyList;
            inNewsBodyList = false;
            return;
        }
        // A news_body closes after its own children, so newsBody is fully filled by the time it is
        // added.
        if (localName.equalsIgnoreCase("news_body")) {
            newsBodyList.add(newsBody);
            return;
        }
        if (localName.equalsIgnoreCase("text_class_id")) {
            newsBody.textClassId = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("text_design_id")) {
            newsBody.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("text_order")) {
            newsBody.textOrder = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("text_data")) {
            newsBody.textData = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("text_data_ruby")) {
            newsBody.textDataRuby = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("text_jikai")) {
            newsBody.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("text_jikai_ruby")) {
            newsBody.getClass();
            text.toString();
            return;
        }
        // Closing image_list gives the current article its image groups and clears inImageList.
        if (localName.equalsIgnoreCase("image_list")) {
            article.imageGroups = imageList;
            inImageList = false;
            return;
        }
        // The image-group tags below are reached only outside a movie, since the movie block
        // returns first for caption, caption_ruby, movie_id and the other shared names.
        if (localName.equalsIgnoreCase("image")) {
            imageList.add(image);
            return;
        }
        if (localName.equalsIgnoreCase("image_order")) {
            image.order = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("caption")) {
            image.caption = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("movie_id")) {
            image.movieId = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("movie_time")) {
            image.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("caption_ruby")) {
            image.captionRuby = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("caption_jikai")) {
            image.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("caption_jikai_ruby")) {
            image.getClass();
            text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("main_image_flag")) {
            image.mainImageFlag = text.toString();
            return;
        }
        // image_size_list belongs to the current image group; the sizes gathered in imageSizeList
        // are linked to it here.
        if (localName.equalsIgnoreCase("image_size_list")) {
            image.images = imageSizeList;
            inImageSizeList = false;
            return;
        }
        if (localName.equalsIgnoreCase("image_size")) {
            imageSizeList.add(imageSize);
            return;
        }
        if (localName.equalsIgnoreCase("image_size_id")) {
            imageSize.sizeType = text.toString();
            return;
        }
        if (localName.equalsIgnoreCase("api_image_url")) {
            imageSize.url = text.toString();
            return;
        }
        // Closing movie_list gives the current article its movie groups.
        if (localName.equalsIgnoreCase("movie_list")) {
            article.movieGroups = movieList;
            return;
        }
        // A closed movie is appended and inMovie drops, so shared tags such as caption go to the
        // image branches again.
        if (localName.equalsIgnoreCase("movie")) {
            movieList.add(movie);
            inMovie = false;
        }
    }

    @Override
    public final Object getResult() {
        // Returns the root object built during parsing, or null if no document has been started.
        return head;
    }

    @Override
    public final void characters(char[] chars, int offset, int length)
            throws SAXException {
        // Text is appended rather than assigned because a SAX parser may deliver one element's
        // content in several characters calls.
        super.characters(chars, offset, length);
        TextUtil.appendChars(chars, offset, length, text);
    }

    // The argument only guards against empty input; the buffered element text is parsed.
    public final int parseCount(String digits) {
        if (digits == null || digits.length() == 0) {
            ClipListParser.class.toString();
            return -1;
        }
        try {
            // Callers pass text.toString(), so the guard and the parse see the same string. For
            // example "25" gives 25, while "2.5", "abc" or a value beyond int range such as
            // 3000000000 throws inside parseInt and ends in -1.
            return Integer.parseInt(text.toString());
        } catch (Exception e) {
            ClipListParser.class.toString();
        }
        return -1;
    }

    @Override
    public final void startElement(String uri, String localName, String name,
            Attributes atts) throws SAXException {
        // The superclass sees the start tag before this handler acts on it.
        super.startElement(uri, localName, name, atts);
        // Each container tag gets a fresh object or list, replacing any left from a previous
        // sibling; leaf tags match none of these branches and only reset the buffer.
        if (localName.equalsIgnoreCase("head")) {
            // head.header must exist before status, code and messages close, since their values
            // are written into its slots.
            head.header = new ResultPair((short) 0);
        } else if (localName.equalsIgnoreCase("request_info")) {
            requestInfo = new RequestInfo(15);
            inRequestInfo = true;
        } else if (localName.equalsIgnoreCase("response_info")) {
            // The response's token attribute goes into its first slot and, when non-null and
            // non-empty, is also saved under TOKEN_TEMP through PrefUtil.
            ResultPair response = responseInfo = new ResultPair(
                    (short) 0);
            try {
                response.first = atts.getValue("token");
                String token = (String) responseInfo.first;
                if ((token != null)
                        && (!("".equals(token))))
                    PrefUtil.putString("TOKEN_TEMP",
                            (String) responseInfo.first);
            } catch (Exception ignored) {
                // a missing or unreadable token is not stored
            }
            inResponseInfo = true;
        } else if (localName.equalsIgnoreCase("read_count_info")) {
            readCountInfo = new ReadCountData();
            inReadCountInfo = true;
        } else if (localName.equalsIgnoreCase("clip_count_info")) {
            // clip_count_info gets its own RequestInfo, separate from the one built for
            // request_info.
            clipCountInfo = new RequestInfo(14);
            inClipCountInfo = true;
        } else if (localName.equalsIgnoreCase("article_list")) {
            // article_list only allocates the list and, unlike most containers, raises no flag.
            articleList = new ArrayList();
        } else if (localName.equalsIgnoreCase("article")) {
            article = new NewsArticle();
            inArticle = true;
        } else if (localName.equalsIgnoreCase("news_body_list")) {
            newsBodyList = new ArrayList();
            inNewsBodyList = true;
        } else if (localName.equalsIgnoreCase("news_body")) {
            newsBody = new BodyTextItem();
        } else if (localName.equalsIgnoreCase("image_list")) {
            imageList = new ArrayList();
            inImageList = true;
        } else if (localName.equalsIgnoreCase("image")) {
            image = new ImageGroup();
        } else if (localName.equalsIgnoreCase("image_size_list")) {
            imageSizeList = new ArrayList();
            inImageSizeList = true;
        } else if (localName.equalsIgnoreCase("image_size")) {
            imageSize = new ImageItem();
        } else if (localName.equalsIgnoreCase("movie_list")) {
            movieList = new ArrayList();
        } else if (localName.equalsIgnoreCase("movie")) {
            movie = new MovieGroup();
            inMovie = true;
        }
        // Emptying the buffer here keeps the new element's text from including anything read
        // before its start tag.
        text = new StringBuilder();
        // The leaf checks below compare the qualified name, while the container checks above
        // compare the local name; the two differ when a namespace prefix is present.
        if (inRequestInfo) {
            if (name.equalsIgnoreCase("group_id")) {
                inGroupId = true;
            } else if (!(name.equalsIgnoreCase("mode"))) {
                name.equalsIgnoreCase("token");
            }
        }
        text = new StringBuilder();
        if (inResponseInfo) {
            // read_count_info takes precedence: while it is open, max, count and remain raise the
            // read-count flags even if clip_count_info is also open.
            if (inReadCountInfo) {
                if (name.equalsIgnoreCase("max")) {
                    inMax = true;
                } else if (name.equalsIgnoreCase("count")) {
                    inCount = true;
                } else if (name.equalsIgnoreCase("remain")) {
                    inRemain = true;
                }
            } else if (inClipCountInfo) {
                if (name.equalsIgnoreCase("max")) {
                    inClipMax = true;
                } else if (name.equalsIgnoreCase("count")) {
                    inClipCount = true;
                } else if (name.equalsIgnoreCase("remain")) {
                    inClipRemain = true;
                }
            }
        }
        text = new StringBuilder();
        // Inside an article only group_id raises a flag; the other article tags are stored by name
        // alone in endElement.
        if (inArticle) {
            if (name.equalsIgnoreCase("group_id")) {
                inArticleGroupId = true;
            } else if (!(name.equalsIgnoreCase("publish_date")) && !(name.equalsIgnoreCase("publish_date_display")) && !(name.equalsIgnoreCase("media_id")) && !(name.equalsIgnoreCase("media_name")) && !(name.equalsIgnoreCase("men_id")) && !(name.equalsIgnoreCase("men_name")) && !(name.equalsIgnoreCase("copyright")) && !(name.equalsIgnoreCase("publish_datetime_start")) && !(name.equalsIgnoreCase("publish_datetime_end")) && !(name.equalsIgnoreCase("news_category_id_1")) && !(name.equalsIgnoreCase("news_category_name_lv1")) && !(name.equalsIgnoreCase("news_category_id_2")) && !(name.equalsIgnoreCase("news_category_name_lv2")) && !(name.equalsIgnoreCase("title_headline")) && !(name.equalsIgnoreCase("title_headline_ruby")) && !(name.equalsIgnoreCase("title_headline_jikai")) && !(name.equalsIgnoreCase("title_headline_jikai_ruby")) && !(name.equalsIgnoreCase("other_headline_data")) && !(name.equalsIgnoreCase("other_headline_data_ruby")) && !(name.equalsIgnoreCase("other_headline_data_jikai")) && !(name.equalsIgnoreCase("other_headline_data_jikai_ruby")) && !(name.equalsIgnoreCase("news_xml_filename")) && !(name.equalsIgnoreCase("choimise_text")) && !(name.equalsIgnoreCase("choimise_text_ruby")) && !(name.equalsIgnoreCase("api_group_status")) && !(name.equalsIgnoreCase("api_pay_status")) && !(name.equalsIgnoreCase("save_date")) && !(name.equalsIgnoreCase("api_category_previous")) && !(name.equalsIgnoreCase("api_category_next")) && !(name.equalsIgnoreCase("api_continue_previous"))) {
                name.equalsIgnoreCase("api_continue_next");
            }
        }
        if (inNewsBodyList) {
            if (!(name.equalsIgnoreCase("text_class_id"))) {
                if (!(name.equalsIgnoreCase("text_design_id"))) {
                    if (!(name.equalsIgnoreCase("text_data"))) {
                        if (!(name.equalsIgnoreCase("text_data_ruby"))) {
                            if (!(name.equalsIgnoreCase("text_jikai"))) {
                                name.equalsIgnoreCase("text_jikai_ruby");
                            }
                        }
                    }
                }
            }
        }
        if (inImageList) {
            if (!(name.equalsIgnoreCase("caption"))) {
                if (!(name.equalsIgnoreCase("caption_ruby"))) {
                    if (!(name.equalsIgnoreCase("caption_jikai"))) {
                        if (!(name.equalsIgnoreCase("caption_jikai_ruby"))) {
                            name.equalsIgnoreCase("main_image_flag");
                        }
                    }
                }
            }
        }
        if (inImageSizeList) {
            if (!(name.equalsIgnoreCase("image_size_id"))) {
                name.equalsIgnoreCase("api_image_url");
            }
        }
        if (inMovie) {
            if (!(name.equalsIgnoreCase("movie_order"))) {
                if (!(name.equalsIgnoreCase("movie_id"))) {
                    if (!(name.equalsIgnoreCase("movie_filename"))) {
                        if (!(name.equalsIgnoreCase("movie_filename_original"))) {
                            if (!(name.equalsIgnoreCase("movie_kind"))) {
                                if (!(name.equalsIgnoreCase("movie_time"))) {
                                    if (!(name.equalsIgnoreCase("caption"))) {
                                        if (!(name.equalsIgnoreCase("caption_ruby"))) {
                                            if (!(name.equalsIgnoreCase("caption_jikai"))) {
                                                if (!(name.equalsIgnoreCase("caption_jikai_ruby"))) {
                                                    if (!(name.equalsIgnoreCase("main_movie_flag"))) {
                                                        if (!(name.equalsIgnoreCase("movie_url_adp"))) {
                                                            if (!(name.equalsIgnoreCase("movie_url_low"))) {
                                                                if (!(name.equalsIgnoreCase("movie_url_med"))) {
                                                                    name.equalsIgnoreCase("movie_url_high");
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
