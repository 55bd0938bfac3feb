/*
 * Record of text and number fields, with a chapters list that starts empty and a cover that starts
 * null.
 */
package app.model;

import java.util.ArrayList;

public final class ArticleInfo {
    // the page XML: <Pages ID> and <LevelImages Directory FileType BasePixelWidth BasePixelHeight>
    public String id;
    public String directory;
    public String fileType;
    public int basePixelWidth;
    public int basePixelHeight;
    public final ArrayList richMedias = new ArrayList();
    // the page's article areas (articles_xml), set when they are loaded
    public ArticleIndex articleIndex;

    public final ArrayList chapters = new ArrayList();
    public ArticleIndex cover = null;
    public int edition;
    public String isbn;
    public String author;
    public String title;
    public int year;

    public ArticleInfo() {
        new ArrayList();
    }
}
