/*
 * Builds a NewsApiResponse from a SAX event stream. startDocument creates the response, and
 * startElement allocates a fresh work object or list for each container tag and raises the in*
 * flags. characters collects text into textStr, and endElement copies that text into the current
 * work object or attaches finished objects to their parent. The work fields (responseInfo,
 * readCountInfo, article, newsBody, image, imageSize, movie and the lists) are state shared
 * between the callbacks, so each one is meaningful only between its own start and end tags.
 * Several tag names repeat across sections (group_id, max, count, remain, caption, movie_id), and
 * the flags decide which object receives them.
 */
package app.download;

import java.util.ArrayList;

import result.ResultPair;
import request.RequestInfo;
import app.model.NewsApiResponse;
import app.model.NewsArticle;
import app.model.BodyTextItem;
import app.model.ImageGroup;
import app.model.ImageItem;
import app.model.MovieGroup;
import app.model.ReadCountData;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import prefs.PrefsStore;
import app.util.PathBuilder;

/**
 * SAX解析機能
 * 
 */
public final class NewsResponseHandler extends ParsedResultHandler {
    /** 結果データ */
	public NewsApiResponse response;

	/** リクエスト情報ワーク変数 */
	public RequestInfo requestInfo;
	/** レスポンス情報ワーク変数 */
    public ResultPair responseInfo;
    /** 現在回数情報ワーク変数 */
	public ReadCountData readCountInfo;
	/** クリップ回数情報ワーク変数 */
	public RequestInfo clipCountInfo;

	/** 記事ワーク変数 */
	public NewsArticle article;
	/** 詳細説明ワーク変数 */
	public BodyTextItem newsBody;
	/** 画像ワーク変数 */
	public ImageGroup image;
	/** 画像サイズワーク変数 */
	public ImageItem imageSize;
	/** 動画ワーク変数 */
	public MovieGroup movie;

	/** 記事ワーク変数ArrayList */
	public ArrayList articles;
	/** 詳細説明ワーク変数ArrayList */
	public ArrayList newsBodies;
	/** 画像リストワーク変数ArrayList */
	public ArrayList images;
	/** 画像サイズワーク変数ArrayList */
	public ArrayList imageSizes;
	/** 動画リストワーク変数ArrayList */
	public ArrayList movies;

	/** タグ取得用ワークバッファ */
	public StringBuilder textStr = new StringBuilder();
    
	/** リクエスト情報開始フラグ */
	public boolean inRequestInfo;
	/** 現在回数情報開始フラグ */
	public boolean inReadCountInfo;
	/** クリップ回数情報開始フラグ */
	public boolean inClipCountInfo;
	/** レスポンス情報開始フラグ */
	public boolean inResponseInfo;
	/** 記事開始フラグ */
	public boolean inArticle;
	/** 記事個別詳細開始フラグ */
	public boolean inNewsBodyList;
	/** 画像リストフラグ */
	public boolean inImageList;
	/** 画像サイズリストフラグ */
	public boolean inImageSizeList;
	/** 動画詳細開始フラグ */
	public boolean inMovie;
	/** リクエストのグループID開始フラグ */
	public boolean inRequestGroupId;
	/** 記事のグループID開始フラグ */
	public boolean inArticleGroupId;
	/** 現在回数最大値開始フラグ */
	public boolean inReadCountMax;
	/** 現在回数カウント開始フラグ */
	public boolean inReadCountCount;
	/** 現在回数残り開始フラグ */
	public boolean inReadCountRemain;
	/** クリップ回数最大値開始フラグ */
	public boolean inClipCountMax;
	/** クリップ回数カウント開始フラグ */
	public boolean inClipCountCount;
	/** クリップ回数残り開始フラグ */
	public boolean inClipCountRemain;

	/**
	 * Returns the object built since the last startDocument, which is null until startDocument has
	 * run for the first time.
	 */
	@Override
	public final Object getResult() {
		return response;
	}

	/** ワークバッファの内容を数値に変換する（空・不正時は-1） */
	public final int parseCount(String text) {
		if (text == null || text.length() == 0) {
		    NewsResponseHandler.class.toString();
		    return -1;
		}
	    try {
	    	// The number is parsed from the textStr buffer, while the argument only decides the
	    	// empty case; every caller passes textStr.toString(), so both agree. For example a
	    	// buffer holding "25" gives 25, and "abc" gives -1 because any parse exception is
	    	// caught.
	    	return Integer.parseInt(textStr.toString());
	    } catch (Exception e) {
	        NewsResponseHandler.class.toString();
	        return -1;
	    }
	}

	/**
	 * SAX may split one element's text over several calls, so after the superclass sees each chunk
	 * it is handed with textStr to PathBuilder.appendChars, and endElement later reads the buffer
	 * as a whole.
	 */
	@Override
	public final void characters(char ch[], int start, int length) throws SAXException {
		super.characters(ch, start, length);
		PathBuilder.appendChars(ch, start, length, textStr);
	}
	
	/**
	 * Tags are matched on localName, ignoring case. textStr holds only the text seen since the
	 * most recent startElement, because startElement replaces the buffer, so for a leaf tag it is
	 * exactly that tag's content. Most branches return right after handling, so a name goes to the
	 * first branch that accepts it and the order of branches matters.
	 */
	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Inside a movie element these tags belong to the MovieGroup and the method returns early.
		// This keeps shared names such as caption, caption_ruby, movie_id and movie_time from
		// reaching the image branches further down. The closing movie tag itself is not listed
		// here, so it falls through to the last branch, which files the movie.
		if (inMovie) {
			if (localName.equalsIgnoreCase("movie_order")) {
				movie.order = textStr.toString();
				return;
			} else if (localName.equalsIgnoreCase("movie_id")) {
				movie.movieId = textStr.toString();
				return;
			} else if (localName.equalsIgnoreCase("movie_filename")) {
				movie.filename = textStr.toString();
				return;
			} else if (localName.equalsIgnoreCase("movie_filename_original")) {
				movie.getClass();
				textStr.getClass();
				return;
			} else if (localName.equalsIgnoreCase("movie_kind")) {
				movie.kind = textStr.toString();
				return;
			} else if (localName.equalsIgnoreCase("movie_time")) {
				movie.getClass();
				textStr.getClass();
				return;
			} else if (localName.equalsIgnoreCase("caption")) {
				movie.caption = textStr.toString();
				return;
			} else if (localName.equalsIgnoreCase("caption_ruby")) {
				movie.captionRuby = textStr.toString();
				return;
			} else if (localName.equalsIgnoreCase("caption_jikai")) {
				movie.getClass();
				textStr.getClass();
				return;
			} else if (localName.equalsIgnoreCase("caption_jikai_ruby")) {
				movie.getClass();
				textStr.getClass();
				return;
			} else if (localName.equalsIgnoreCase("main_movie_flag")) {
				movie.mainMovieFlag = textStr.toString();
				return;
			} else if (localName.equalsIgnoreCase("movie_url_adp")) {
				movie.getClass();
				textStr.getClass();
				return;
			} else if (localName.equalsIgnoreCase("movie_url_low")) {
				movie.urlLow = textStr.toString();
				return;
			} else if (localName.equalsIgnoreCase("movie_url_med")) {
				movie.urlMed = textStr.toString();
				return;
			} else if (localName.equalsIgnoreCase("movie_url_high")) {
				movie.urlHigh = textStr.toString();
				return;
			}
		}
		// These three fill the ResultPair created when head opened, so a head element must have
		// opened first. They do not return, but the chain below matches none of their names.
		if (localName.equalsIgnoreCase("status")) {
			response.start.first = textStr.toString();
		} else if (localName.equalsIgnoreCase("code")) {
			response.start.second = textStr.toString();
		} else if (localName.equalsIgnoreCase("messages")) {
			response.start.third = textStr.toString();
		} else if (localName.equalsIgnoreCase("request_info")) {
			response.getClass();
			inRequestInfo = false;
			return;
		}
		// group_id is used both in request_info and in article. inRequestGroupId is raised only
		// when group_id opens while inRequestInfo is set, so an article's group_id skips this
		// branch and reaches the article branch further down.
		if (localName.equalsIgnoreCase("group_id") && inRequestGroupId) {
			requestInfo.getClass();
			textStr.getClass();
			inRequestGroupId = false;
			return;
		} else if (localName.equalsIgnoreCase("mode")) {
			requestInfo.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("token")) {
			requestInfo.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("response_info")) {
			// responseInfo is stored by reference, so read-count data and the article list
			// attached to it end up in response.end whether they are attached before or after this
			// point. Clearing inResponseInfo stops later max, count or remain tags from raising
			// count flags.
			response.end = responseInfo;
			inResponseInfo = false;
			return;
		} else if (localName.equalsIgnoreCase("read_count_info")) {
			// The read-count object goes into the second slot of the response pair; the first slot
			// holds the token taken from the response_info attribute.
			responseInfo.second = readCountInfo;
			inReadCountInfo = false;
			return;
		} else if (localName.equalsIgnoreCase("max") && inReadCountMax) {
			int value = parseCount(textStr.toString());
			readCountInfo.max = value;
			inReadCountMax = false;
			return;
		} else if (localName.equalsIgnoreCase("count") && inReadCountCount) {
			parseCount(textStr.toString());
			readCountInfo.getClass();
			inReadCountCount = false;
			return;
		} else if (localName.equalsIgnoreCase("remain") && inReadCountRemain) {
			int value = parseCount(textStr.toString());
			readCountInfo.remain = value;
			inReadCountRemain = false;
			return;
		} else if (localName.equalsIgnoreCase("clip_count_info")) {
			responseInfo.getClass();
			inClipCountInfo = false;
			return;
		} else if (localName.equalsIgnoreCase("max") && inClipCountMax) {
			parseCount(textStr.toString());
			clipCountInfo.getClass();
			inClipCountMax = false;
			return;
		} else if (localName.equalsIgnoreCase("count") && inClipCountCount) {
			parseCount(textStr.toString());
			clipCountInfo.getClass();
			inClipCountCount = false;
			return;
		} else if (localName.equalsIgnoreCase("remain") && inClipCountRemain) {
			parseCount(textStr.toString());
			clipCountInfo.getClass();
			inClipCountRemain = false;
			return;
		} else if (localName.equalsIgnoreCase("article_list")) {
			responseInfo.third = articles;
			return;
		} else if (localName.equalsIgnoreCase("article")) {
			// Each article is appended only at its closing tag, after its fields and child lists
			// have been attached. Clearing inArticle stops later group_id tags from raising the
			// article group flag.
			articles.add(article);
			inArticle = false;
			return;
		} else if (localName.equalsIgnoreCase("group_id") && inArticleGroupId) {
			article.groupId = textStr.toString();
			inArticleGroupId = false;
			return;
		} else if (localName.equalsIgnoreCase("publish_date")) {
			article.publishDate = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("publish_date_display")) {
			article.publishDateDisplay = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("media_id")) {
			article.mediaId = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("media_name")) {
			article.mediaName = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("men_id")) {
			article.menId = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("men_name")) {
			article.menName = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("men_name_display")) {
			article.menNameDisplay = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("copyright")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("publish_datetime_start")) {
			article.publishDatetimeStart = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("publish_datetime_end")) {
			article.publishDatetimeEnd = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("news_category_id_1")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("news_category_name_lv1")) {
			article.newsCategoryNameLv1 = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("news_category_id_2")) {
			article.newsCategoryId2 = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("news_category_name_lv2")) {
			article.newsCategoryNameLv2 = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("title_headline")) {
			article.titleHeadline = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("title_headline_ruby")) {
			article.titleHeadlineRuby = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("title_headline_jikai")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("title_headline_jikai_ruby")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("other_headline_data")) {
			article.otherHeadlineData = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("other_headline_data_ruby")) {
			article.otherHeadlineDataRuby = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("other_headline_data_jikai")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("other_headline_data_jikai_ruby")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("news_xml_filename")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("choimise_text")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("choimise_text_ruby")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("api_group_status")) {
			article.apiGroupStatus = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("api_pay_status")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("save_date")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("movie_flag")) {
			article.movieFlag = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("api_category_previous")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("api_category_next")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("api_continue_previous")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("api_continue_next")) {
			article.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("non_recommend_flag")) {
			article.nonRecommendFlag = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("voice_url")) {
			article.voiceUrl = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("voice_flag")) {
			article.voiceFlag = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("digital_original_flag")) {
			article.digitalOriginalFlag = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("past_data_flag")) {
			article.pastDataFlag = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("paper_publish_expired_flag")) {
			article.paperPublishExpiredFlag = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("news_body_list")) {
			article.bodyTexts = newsBodies;
			inNewsBodyList = false;
			return;
		} else if (localName.equalsIgnoreCase("news_body")) {
			newsBodies.add(newsBody);
			return;
		} else if (localName.equalsIgnoreCase("text_class_id")) {
			newsBody.textClassId = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("text_design_id")) {
			newsBody.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("text_order")) {
			newsBody.textOrder = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("text_data")) {
			newsBody.textData = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("text_data_ruby")) {
			newsBody.textDataRuby = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("text_jikai")) {
			newsBody.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("text_jikai_ruby")) {
			newsBody.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("image_list")) {
			article.imageGroups = images;
			inImageList = false;
			return;
		} else if (localName.equalsIgnoreCase("image")) {
			images.add(image);
			return;
		} else if (localName.equalsIgnoreCase("image_order")) {
			image.order = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("caption")) {
			image.caption = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("movie_id")) {
			image.movieId = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("movie_time")) {
			image.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("caption_ruby")) {
			image.captionRuby = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("caption_jikai")) {
			image.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("caption_jikai_ruby")) {
			image.getClass();
			textStr.getClass();
			return;
		} else if (localName.equalsIgnoreCase("main_image_flag")) {
			image.mainImageFlag = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("image_size_list")) {
			image.images = imageSizes;
			inImageSizeList = false;
			return;
		} else if (localName.equalsIgnoreCase("image_size")) {
			imageSizes.add(imageSize);
			return;
		} else if (localName.equalsIgnoreCase("image_size_id")) {
			imageSize.sizeType = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("api_image_url")) {
			imageSize.url = textStr.toString();
			return;
		} else if (localName.equalsIgnoreCase("movie_list")) {
			article.movieGroups = movies;
			return;
		} else if (localName.equalsIgnoreCase("movie")) {
			movies.add(movie);
			inMovie = false;
		}
	}
	
	/**
	 * Only response is replaced when a document starts; the other work fields and flags keep their
	 * values until their own start or end tags change them.
	 */
	@Override
	public final void startDocument() {
		response = new NewsApiResponse();
	}
	
	/**
	 * Works in three steps, in this order. First it allocates a new work object or list when a
	 * container tag opens. Then it replaces textStr so that following text belongs to this
	 * element. Last it raises the flags that tell endElement which object a shared tag name
	 * belongs to. Allocation matches on localName, and the flag tests match on qName.
	 */
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);
		if (localName.equalsIgnoreCase("head")) {
			response.start=new ResultPair((short) 0);
		} else if (localName.equalsIgnoreCase("request_info")) {
			requestInfo = new RequestInfo(15);
			inRequestInfo = true;
		} else if (localName.equalsIgnoreCase("response_info")) {
			responseInfo = new ResultPair((short) 0);
			try {
			    //レスポンスのトークンがあれば一時保存する
				responseInfo.first = atts.getValue("token");
				// A non-empty token attribute is also written to PrefsStore under
				// PREF_KEY_TOKEN_REGISTER_TEMP; when the attribute is missing, first stays null
				// and nothing is stored. Any exception is swallowed, and inResponseInfo is raised
				// either way.
				if (responseInfo.first != null && !responseInfo.first.equals("")) {
                    PrefsStore.putString("PREF_KEY_TOKEN_REGISTER_TEMP", (String) responseInfo.first);
				}
			} catch (Exception e) {}
			inResponseInfo = true;
		} else if (localName.equalsIgnoreCase("read_count_info")) {
			readCountInfo = new ReadCountData();
			inReadCountInfo = true;
		} else if (localName.equalsIgnoreCase("clip_count_info")) {
			clipCountInfo = new RequestInfo(14);
			inClipCountInfo = true;
		} else if (localName.equalsIgnoreCase("article_list")) {
			// Each *_list start tag replaces its list with a new ArrayList, so objects from a
			// previous article or image are never added to it; the matching end tag hands the list
			// to its parent.
			articles = new ArrayList();
		} else if (localName.equalsIgnoreCase("article")) {
			article=new NewsArticle();
			inArticle = true;
		} else if (localName.equalsIgnoreCase("news_body_list")) {
			newsBodies = new ArrayList();
			inNewsBodyList = true;
		} else if (localName.equalsIgnoreCase("news_body")) {
			newsBody = new BodyTextItem();
		} else if (localName.equalsIgnoreCase("image_list")) {
			images = new ArrayList();
			inImageList = true;
		} else if (localName.equalsIgnoreCase("image")) {
			image = new ImageGroup();
		} else if (localName.equalsIgnoreCase("image_size_list")) {
			imageSizes = new ArrayList();
			inImageSizeList = true;
		} else if (localName.equalsIgnoreCase("image_size")) {
			imageSize = new ImageItem();
		} else if (localName.equalsIgnoreCase("movie_list")) {
			movies = new ArrayList();
		} else if (localName.equalsIgnoreCase("movie")) {
			movie = new MovieGroup();
			inMovie = true;
		}
		// The buffer is replaced on every start tag, so text from an earlier element never carries
		// over into this one.
		textStr = new StringBuilder();
		// Within request_info only group_id raises a flag, because endElement matches mode and
		// token by name alone.
		if (inRequestInfo) {
			if (qName.equalsIgnoreCase("group_id")) {
				inRequestGroupId = true;
			} else if (qName.equalsIgnoreCase("mode")) {
				
			} else if (qName.equalsIgnoreCase("token")) {
				
			}
		}
		textStr = new StringBuilder();
		// read_count_info is tested before clip_count_info, so if both flags were up the
		// read-count flags would win. Each flag is lowered again by its matching end tag.
		if (inResponseInfo) {
			if (inReadCountInfo) {
				if (qName.equalsIgnoreCase("max")) {
					inReadCountMax = true;
				} else if (qName.equalsIgnoreCase("count")) {
					inReadCountCount = true;
				} else if (qName.equalsIgnoreCase("remain")) {
					inReadCountRemain = true;
				}
			} else  if (inClipCountInfo) {
				if (qName.equalsIgnoreCase("max")) {
					inClipCountMax = true;
				} else if (qName.equalsIgnoreCase("count")) {
					inClipCountCount = true;
				} else if (qName.equalsIgnoreCase("remain")) {
					inClipCountRemain = true;
				}
			}
		}
		textStr = new StringBuilder();
		// Within an article only group_id raises a flag; the other listed names take no action
		// here and are routed in endElement by name.
		if (inArticle) {
			if (qName.equalsIgnoreCase("group_id")) {
				inArticleGroupId = true;
			} else if (qName.equalsIgnoreCase("publish_date")) {
				
			} else if (qName.equalsIgnoreCase("publish_date_display")) {
				
			} else if (qName.equalsIgnoreCase("media_id")) {
				
			} else if (qName.equalsIgnoreCase("media_name")) {
				
			} else if (qName.equalsIgnoreCase("men_id")) {
				
			} else if (qName.equalsIgnoreCase("men_name")) {
				
			} else if (qName.equalsIgnoreCase("copyright")) {
				
			} else if (qName.equalsIgnoreCase("publish_datetime_start")) {
				
			} else if (qName.equalsIgnoreCase("publish_datetime_end")) {
				
			} else if (qName.equalsIgnoreCase("news_category_id_1")) {
				
			} else if (qName.equalsIgnoreCase("news_category_name_lv1")) {
				
			} else if (qName.equalsIgnoreCase("news_category_id_2")) {
				
			} else if (qName.equalsIgnoreCase("news_category_name_lv2")) {
				
			} else if (qName.equalsIgnoreCase("title_headline")) {
				
			} else if (qName.equalsIgnoreCase("title_headline_ruby")) {
				
			} else if (qName.equalsIgnoreCase("title_headline_jikai")) {
				
			} else if (qName.equalsIgnoreCase("title_headline_jikai_ruby")) {
				
			} else if (qName.equalsIgnoreCase("other_headline_data")) {
				
			} else if (qName.equalsIgnoreCase("other_headline_data_ruby")) {
				
			} else if (qName.equalsIgnoreCase("other_headline_data_jikai")) {
				
			} else if (qName.equalsIgnoreCase("other_headline_data_jikai_ruby")) {
				
			} else if (qName.equalsIgnoreCase("news_xml_filename")) {
				
			} else if (qName.equalsIgnoreCase("choimise_text")) {
				
			} else if (qName.equalsIgnoreCase("choimise_text_ruby")) {
				
			} else if (qName.equalsIgnoreCase("api_group_status")) {
				
			} else if (qName.equalsIgnoreCase("api_pay_status")) {
				
			} else if (qName.equalsIgnoreCase("save_date")) {
				
			} else if (qName.equalsIgnoreCase("api_category_previous")) {
				
			} else if (qName.equalsIgnoreCase("api_category_next")) {
				
			} else if (qName.equalsIgnoreCase("api_continue_previous")) {
				
			} else if (qName.equalsIgnoreCase("api_continue_next")) {
				
			}
		}
		// Like the article block, these checks raise no flags; body, image and image-size tags are
		// routed in endElement by name to the work object currently open.
		if (inNewsBodyList) {
			if (qName.equalsIgnoreCase("text_class_id")) {
				
			} else if (qName.equalsIgnoreCase("text_design_id")) {
				
			} else if (qName.equalsIgnoreCase("text_data")) {
				
			} else if (qName.equalsIgnoreCase("text_data_ruby")) {
				
			} else if (qName.equalsIgnoreCase("text_jikai")) {
				
			} else if (qName.equalsIgnoreCase("text_jikai_ruby")) {
				
			}
		}
		if (inImageList) {
			if (qName.equalsIgnoreCase("caption")) {
				
			} else if (qName.equalsIgnoreCase("caption_ruby")) {
				
			} else if (qName.equalsIgnoreCase("caption_jikai")) {
				
			} else if (qName.equalsIgnoreCase("caption_jikai_ruby")) {
				
			} else if (qName.equalsIgnoreCase("main_image_flag")) {
				
			}
		}
		if (inImageSizeList) {
			if (qName.equalsIgnoreCase("image_size_id")) {
				
			} else if (qName.equalsIgnoreCase("api_image_url")) {
				
			}
		}
	}
	
}
