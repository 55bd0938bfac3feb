/*
 * Serializable record of five strings, an enabled flag and an integer timeout; a <Page> of an
 * edition keeps its Section in title, its ID, XMLLocation, PageNumber, ThumbnailURL and MenID.
 */
package app.model;

import java.io.Serializable;

public final class PageSize implements Serializable {
    public String url;
    public String locale;
    public String title;
    public String token;
    public String email;
    public boolean enabled;
    public int timeout;
    public String id;
    public String xmlLocation;
    public int pageNumber;
    public String thumbnailUrl;
    public String menId;
    public boolean selected;
}
