/*
 * Holds one summary box entry with a title, a box URL and a banner URL. All three are optional
 * strings that stay null when missing, and the setters let code set them directly.
 */
package com.ralrorel.app.data.pojo;

import java.io.Serializable;

import org.simpleframework.xml.Element;

@Element(name = "summary_box", required = false)
public class SummaryBox implements Serializable {

    @Element(name = "box_url", required = false)
    private String mBoxUrl;

    @Element(name = "banner_url", required = false)
    private String mBannerUrl;

    @Element(name = "title", required = false)
    private String mTitle;

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public String getBoxUrl() {
        return mBoxUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setBannerUrl(String bannerUrl) {
        mBannerUrl = bannerUrl;
    }

    public void setBoxUrl(String boxUrl) {
        mBoxUrl = boxUrl;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
