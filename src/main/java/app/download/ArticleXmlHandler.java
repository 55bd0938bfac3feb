/*
 * SAX handler that builds an ArticleInfo from one page's XML. A Pages element creates the article
 * and LevelImages sets its tile directory, file type and base size. RichMedia, Picture, URL and
 * Thumb elements create objects at their start tags, and endElement appends each one to its parent
 * when its closing tag arrives. Container elements are skipped. Many attributes are read or parsed
 * without being stored, but a malformed number still throws and aborts the parse.
 */
package app.download;

import java.util.Objects;

import org.xml.sax.Attributes;

import request.RequestInfo;
import app.model.ArticleInfo;
import app.model.RichMediaPicture;
import app.model.RichMediaInfo;

public final class ArticleXmlHandler extends ParsedResultHandler {
    /**
     * These fields hold the objects currently under construction; the element handlers below set
     * them and endElement attaches them.
     */
    public ArticleInfo article;
    public RichMediaInfo richMedia;
    public RichMediaPicture picture;
    public RequestInfo url;
    public RequestInfo thumb;

    @Override
    public final Object getResult() {
        return article;
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        if (!localName.equalsIgnoreCase("Pages") && !localName.equalsIgnoreCase("LevelImages") && !localName.equalsIgnoreCase("Regions")
                && !localName.equalsIgnoreCase("RichMedias")) {
            if (localName.equalsIgnoreCase("RichMedia")) {
                article.richMedias.add(richMedia);
            } else if (!localName.equalsIgnoreCase("PictureList") && !localName.equalsIgnoreCase("URLList")) {
                if (localName.equalsIgnoreCase("Picture")) {
                    richMedia.pictures.add(picture);
                } else if (localName.equalsIgnoreCase("URL")) {
                    richMedia.urls.add(url);
                } else if (!localName.equalsIgnoreCase("Titles") && !localName.equalsIgnoreCase("Links")
                        && localName.equalsIgnoreCase("Thumb")) {
                    richMedia.thumbs.add(thumb);
                }
            }
        }
    }

    @Override
    public final void startDocument() {
        // Makes sure getResult returns an article even when the document has no Pages element.
        article = new ArticleInfo();
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equalsIgnoreCase("Pages")) {
            (article = new ArticleInfo()).id = attributes.getValue("ID");
        } else if (localName.equalsIgnoreCase("LevelImages")) {
            article.directory = attributes.getValue("Directory");
            article.fileType = attributes.getValue("FileType");
            // Integer.parseInt throws when a base size attribute is missing or not numeric.
            article.basePixelWidth = Integer.parseInt(attributes.getValue("BasePixelWidth"));
            article.basePixelHeight = Integer.parseInt(attributes.getValue("BasePixelHeight"));
        } else if (!localName.equalsIgnoreCase("Regions") && !localName.equalsIgnoreCase("RichMedias")) {
            if (localName.equalsIgnoreCase("RichMedia")) {
                Objects.requireNonNull(article);
                this.richMedia = new RichMediaInfo();
                // x and y must each hold at least two comma-separated numbers, such as "0.1,0.5".
                // Fewer parts throw an index error, and text that is not a number throws
                // NumberFormatException.
                String xValue = attributes.getValue("x");
                String yValue = attributes.getValue("y");
                String[] xs = xValue.split(",");
                String[] ys = yValue.split(",");
                // the region values are parsed but not kept
                Float.parseFloat(xs[0]);
                Float.parseFloat(xs[1]);
                Float.parseFloat(ys[0]);
                Float.parseFloat(ys[1]);
                String fullscreen = attributes.getValue("fullscreen");
                if (fullscreen != null) {
                    fullscreen.equalsIgnoreCase("true");
                }
            } else if (!localName.equalsIgnoreCase("VideoClipList") && !localName.equalsIgnoreCase("ThreeDList")
                    && !localName.equalsIgnoreCase("PictureList")) {
                if (localName.equalsIgnoreCase("Picture")) {
                    Objects.requireNonNull(this.richMedia);
                    (this.picture = new RichMediaPicture()).fileUrl = attributes.getValue("FileURL");
                    attributes.getValue("URLLink");
                    attributes.getValue("MOVLink");
                } else if (!localName.equalsIgnoreCase("URLList")) {
                    if (localName.equalsIgnoreCase("URL")) {
                        Objects.requireNonNull(this.richMedia);
                        // Only the new object matters here; endElement appends it when the URL
                        // element closes.
                        this.url = new RequestInfo(18);
                        attributes.getValue("FileURL");
                        if (attributes.getValue("ExternalLink") != null) {
                            Boolean.parseBoolean(attributes.getValue("ExternalLink"));
                        }
                    } else if (!localName.equalsIgnoreCase("ThumbList")) {
                        if (localName.equalsIgnoreCase("Thumb")) {
                            Objects.requireNonNull(this.richMedia);
                            this.thumb = new RequestInfo(17);
                            attributes.getValue("FileURL");
                            // pictureNum must parse as an integer, or the parse fails.
                            Integer.parseInt(attributes.getValue("pictureNum"));
                        } else if (localName.equalsIgnoreCase("Movie")) {
                            // Requires the current rich media to have a movie object; with none,
                            // requireNonNull throws.
                            RequestInfo movie = this.richMedia.movie;
                            attributes.getValue("FileURL");
                            Objects.requireNonNull(movie);
                            Boolean.parseBoolean(attributes.getValue("Auto"));
                        }
                    }
                }
            }
        }
    }
}
