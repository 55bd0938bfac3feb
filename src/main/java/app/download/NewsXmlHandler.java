/*
 * SAX callbacks that turn a news XML response into a NewsResponse tree of men entries, articles,
 * body texts, images and movies. startElement clears the text buffer and creates a new object for
 * each container tag. characters collects text. endElement copies the collected text into a field
 * of whichever object is current, or appends a finished object to its parent's list. The
 * current-object fields are shared across all three callbacks, so tags must nest as expected: head
 * first, then each *_list tag before its items. inMovie and expectMenName decide where tag names
 * used in more than one place end up.
 */
package app.download;

import java.util.ArrayList;

import org.xml.sax.Attributes;

import result.ResultPair;
import request.RequestInfo;
import app.model.NewsArticle;
import app.model.BodyTextItem;
import app.model.ImageGroup;
import app.model.ImageItem;
import app.model.MenEntry;
import app.model.MovieGroup;
import app.model.NewsResponse;

public final class NewsXmlHandler extends ParsedResultHandler {
   /**
    * Created only when the head tag starts and stays null until then. getResult hands back this
    * reference, and a later head tag replaces it with a new, empty response.
    */
   public NewsResponse result;
   /**
    * The men entry being filled. A new one is made at each men start tag, and it is added to
    * result.menList at the matching end tag.
    */
   public MenEntry men;
   /**
    * The article being filled. It is added to men.articles when its end tag arrives; newsBody,
    * movie, image and imageSize below follow the same pattern for their own lists.
    */
   public NewsArticle article;
   public BodyTextItem newsBody;
   public MovieGroup movie;
   public ImageGroup image;
   public ImageItem imageSize;
   /**
    * Holds only the text seen since the most recent start tag. At the end tag of an element that
    * has children, it therefore holds just the text after the last child.
    */
   public StringBuilder textBuffer;
   /**
    * Is true from an article start tag until the first men_name inside that article. That first
    * men_name goes to the article, and any other men_name goes to the men entry's title.
    */
   public boolean expectMenName;
   /**
    * Is true between movie start and end tags. While it is set, the image branches for movie_id,
    * movie_time and caption* are skipped, so those tags reach the movie branches further down.
    */
   private boolean inMovie;

   /**
    * Returns null if no head tag has been parsed yet.
    */
   @Override
   public final Object getResult() {
      return this.result;
   }

   /**
    * SAX may split one text node across several calls, so pieces are appended rather than
    * assigned.
    */
   @Override
   public final void characters(char[] ch, int start, int length) {
      String text = new String(ch, start, length);
      this.textBuffer.append(text);
   }

   /**
    * The first matching branch wins, so order matters for names handled twice: movie_id,
    * movie_time, caption* and men_name.
    */
   @Override
   public final void endElement(String uri, String localName, String qName) {
      if (localName.equalsIgnoreCase("status")) {
         // Relies on head having started earlier, because result and result.head exist only after
         // that; a status tag before head throws NullPointerException.
         this.result.head.first = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("code")) {
         this.result.head.second = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("messages")) {
         this.result.head.third = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("mediaid")) {
         // Branches whose body is only getClass calls store nothing and the text is thrown away.
         // They still stop the chain, and they still throw NullPointerException if the current
         // object is null.
         this.result.requestInfo.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("date")) {
         this.result.requestInfo.date = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("menname")) {
         this.result.requestInfo.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("categoryid1")) {
         this.result.requestInfo.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("categoryid2")) {
         this.result.requestInfo.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("count")) {
         this.result.requestInfo.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("order")) {
         this.result.requestInfo.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("mode")) {
         this.result.requestInfo.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("text_class_id")) {
         // Writes to the news_body object created by the latest news_body start tag.
         this.newsBody.textClassId = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("text_design_id")) {
         this.newsBody.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("text_order")) {
         this.newsBody.textOrder = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("text_data")) {
         this.newsBody.textData = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("text_data_ruby")) {
         this.newsBody.textDataRuby = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("text_jikai")) {
         this.newsBody.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("text_jikai_ruby")) {
         this.newsBody.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("image_size_id")) {
         this.imageSize.sizeType = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("api_image_url")) {
         this.imageSize.url = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("material_id")) {
         this.image.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("movie_id") && !this.inMovie) {
         this.image.movieId = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("movie_time") && !this.inMovie) {
         this.image.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("image_order")) {
         this.image.order = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("caption") && !this.inMovie) {
         this.image.caption = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("caption_ruby") && !this.inMovie) {
         this.image.captionRuby = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("caption_jikai") && !this.inMovie) {
         this.image.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("caption_jikai_ruby") && !this.inMovie) {
         this.image.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("main_image_flag")) {
         this.image.mainImageFlag = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("group_id")) {
         this.article.groupId = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("publish_date")) {
         this.article.publishDate = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("publish_date_display")) {
         this.article.publishDateDisplay = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("media_id")) {
         this.article.mediaId = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("media_name")) {
         this.article.mediaName = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("men_name") && this.expectMenName) {
         this.article.menName = this.textBuffer.toString();
         this.expectMenName = false;
      } else if (localName.equalsIgnoreCase("copyright")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("publish_datetime_start")) {
         this.article.publishDatetimeStart = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("publish_datetime_end")) {
         this.article.publishDatetimeEnd = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("news_category_id_1")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("news_category_name_lv1")) {
         this.article.newsCategoryNameLv1 = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("news_category_id_2")) {
         this.article.newsCategoryId2 = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("news_category_name_lv2")) {
         this.article.newsCategoryNameLv2 = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("title_headline")) {
         this.article.titleHeadline = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("title_headline_ruby")) {
         this.article.titleHeadlineRuby = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("title_headline_jikai")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("title_headline_jikai_ruby")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("other_headline_data")) {
         this.article.otherHeadlineData = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("other_headline_data_ruby")) {
         this.article.otherHeadlineDataRuby = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("other_headline_data_jikai")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("other_headline_data_jikai_ruby")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("news_xml_filename")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("api_group_status")) {
         this.article.apiGroupStatus = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("api_pay_status")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("save_date")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("api_category_previous")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("api_category_next")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("api_continue_previous")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("api_continue_next")) {
         this.article.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("non_recommend_flag")) {
         this.article.nonRecommendFlag = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("voice_url")) {
         this.article.voiceUrl = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("voice_flag")) {
         this.article.voiceFlag = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("digital_original_flag")) {
         // This is the only field assignment that checks its target for null, so a
         // digital_original_flag outside any article is ignored.
         if (this.article != null) {
            this.article.digitalOriginalFlag = this.textBuffer.toString();
         }
      } else if (localName.equalsIgnoreCase("past_data_flag")) {
         this.article.pastDataFlag = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("paper_publish_expired_flag")) {
         this.article.paperPublishExpiredFlag = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("men_id")) {
         this.men.menId = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("men_name")) {
         this.men.title = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("men_name_display")) {
         this.men.displayName = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("men")) {
         // Each closing item tag appends the finished object to its parent's list. The list must
         // already exist from its *_list start tag, or this throws NullPointerException.
         this.result.menList.add(this.men);
      } else if (localName.equalsIgnoreCase("article")) {
         this.men.articles.add(this.article);
      } else if (localName.equalsIgnoreCase("news_body")) {
         this.article.bodyTexts.add(this.newsBody);
      } else if (localName.equalsIgnoreCase("image")) {
         this.article.imageGroups.add(this.image);
      } else if (localName.equalsIgnoreCase("movie")) {
         // Clears the flag so that later caption and movie_id tags go to the image again.
         this.inMovie = false;
         this.article.movieGroups.add(this.movie);
      } else if (localName.equalsIgnoreCase("image_size")) {
         this.image.images.add(this.imageSize);
      } else if (localName.equalsIgnoreCase("movie_flag")) {
         this.article.movieFlag = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("movie_order")) {
         this.movie.order = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("movie_id")) {
         this.movie.movieId = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("movie_filename")) {
         this.movie.filename = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("movie_filename_original")) {
         this.movie.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("movie_kind")) {
         this.movie.kind = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("movie_time")) {
         this.movie.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("caption")) {
         this.movie.caption = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("caption_ruby")) {
         this.movie.captionRuby = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("caption_jikai")) {
         this.movie.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("caption_jikai_ruby")) {
         this.movie.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("main_movie_flag")) {
         this.movie.mainMovieFlag = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("movie_url_adp")) {
         this.movie.getClass();
         this.textBuffer.getClass();
      } else if (localName.equalsIgnoreCase("movie_url_low")) {
         this.movie.urlLow = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("movie_url_med")) {
         this.movie.urlMed = this.textBuffer.toString();
      } else if (localName.equalsIgnoreCase("movie_url_high")) {
         this.movie.urlHigh = this.textBuffer.toString();
      }

   }

   /**
    * Each container start tag replaces the matching current-object field, and endElement then
    * fills and appends that object.
    */
   @Override
   public final void startElement(String uri, String localName, String qName, Attributes attributes) {
      // Reset on every start tag, so any parent text that came before a child tag is lost.
      this.textBuffer = new StringBuilder();
      if (localName.equalsIgnoreCase("head")) {
         this.result = new NewsResponse();
         // result and result.head are both created here, so every later tag depends on head
         // appearing first.
         this.result.head = new ResultPair((short)0);
      } else if (localName.equalsIgnoreCase("request_info")) {
         this.result.requestInfo = new RequestInfo();
      } else if (localName.equalsIgnoreCase("men_list")) {
         // menList exists only after men_list starts; closing a men tag before that throws
         // NullPointerException.
         this.result.menList = new ArrayList();
      } else if (localName.equalsIgnoreCase("men")) {
         // Lets a men_name directly under men set the entry's title rather than an article field.
         this.expectMenName = false;
         this.men = new MenEntry();
      } else if (localName.equalsIgnoreCase("article_list")) {
         this.men.articles = new ArrayList();
      } else if (localName.equalsIgnoreCase("article")) {
         // Routes the first men_name inside this article to article.menName.
         this.expectMenName = true;
         this.article = new NewsArticle();
      } else if (localName.equalsIgnoreCase("news_body_list")) {
         this.article.bodyTexts = new ArrayList();
      } else if (localName.equalsIgnoreCase("news_body")) {
         this.newsBody = new BodyTextItem();
      } else if (localName.equalsIgnoreCase("movie_list")) {
         this.article.movieGroups = new ArrayList();
      } else if (localName.equalsIgnoreCase("movie")) {
         // Sends movie_id, movie_time and caption* tags to this movie until the end tag clears the
         // flag.
         this.inMovie = true;
         this.movie = new MovieGroup();
      } else if (localName.equalsIgnoreCase("image_list")) {
         this.article.imageGroups = new ArrayList();
      } else if (localName.equalsIgnoreCase("image")) {
         this.image = new ImageGroup();
      } else if (localName.equalsIgnoreCase("image_size_list")) {
         this.image.images = new ArrayList();
      } else if (localName.equalsIgnoreCase("image_size")) {
         this.imageSize = new ImageItem();
      }

   }
}
