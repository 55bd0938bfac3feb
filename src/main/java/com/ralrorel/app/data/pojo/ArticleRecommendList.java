/*
 * Holds one recommended-article entry of an article_list, with a group id, a display date, a
 * headline and three flags. All of them are optional and held as strings, so absent values stay
 * null.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

import lombok.Data;

@Data
@Element(name = "article" , required = false)
public class ArticleRecommendList implements Serializable {

    @Element(name = "group_id", required = false)
    private String mGroupId;

    @Element(name = "publish_date_display", required = false)
    private String mPublishDateDisplay;

    @Element(name = "title_headline", required = false)
    private String mTitleHeadline;

    /**
     * The flags are kept as raw text, and no conversion to boolean happens here.
     */
    @Element(name = "pay_status_flag", required = false)
    private String mPayStatusFlag;

    @Element(name = "movie_flag", required = false)
    private String mMovieFlag;

    @Element(name = "new_flag", required = false)
    private String mNewFlag;

}
