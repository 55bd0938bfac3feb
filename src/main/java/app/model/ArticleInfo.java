/*
 * Record of text and number fields, with a chapters list that starts empty and a cover that starts
 * null.
 */
package app.model;

import java.util.ArrayList;

public final class ArticleInfo {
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
