/*
 * A plain mutable holder for one page: its id, directory, file type, base pixel size, image URLs,
 * an optional ArticleIndex, and a list of rich-media regions. Each region has its own URL,
 * picture, thumbnail and movie entries. Every list starts empty rather than null, so callers can
 * add to or iterate it without a null check.
 */
package com.ralrorel.app.data.ClipArticle;

import java.util.ArrayList;
import java.util.List;

import app.model.ArticleIndex;

public class PageData {

    /**
     * These are inner (non-static) classes. A RichMedia can only be created through a PageData
     * instance, and Url, Picture, Thumb and Movie only through a RichMedia instance.
     */
    public class RichMedia{
        public float x1;
        public float x2;
        public float y1;
        public float y2;
        public boolean isFullPageAd = false;
        public boolean fullScreen = false;

        public class Url{
            public String fileUrl;
            public boolean externalLink;
            public boolean isHaveExternalLink;
        }
        public ArrayList<Url> urlList = new ArrayList<Url>();

        public class Picture{
            public String url;
            public String movUrl;
            public String webUrl;
        }
        public ArrayList<Picture> pictureList = new ArrayList<Picture>();

        public class Thumb{
            public String fileUrl;
            public int pictureNum;
        }
        public ArrayList<Thumb> thumbList = new ArrayList<Thumb>();

        public class Movie{
            public String fileUrl;
            public boolean auto;
        }
        public Movie movie = new Movie();
    }
    public ArrayList<RichMedia> richMedias = new ArrayList<RichMedia>();

    public String pageID;
    public String directory;
    public String fileType;
    public int basePixelWidth;
    public int basePixelHeight;

    public List<String> imageUrls = new ArrayList<String>();

    public ArticleIndex articleData = null;

}
