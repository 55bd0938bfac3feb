/*
 * Named holder of an items list that is created empty and is never replaced.
 */
package app.model;

import java.util.ArrayList;

public final class ArticleIndex {
    // <Articles PageNumber> of articles_xml
    public String pageNumber;
    public final ArrayList articles = new ArrayList();

    public final ArrayList items = new ArrayList();
    public String name;

    public ArticleIndex() {
    }
}
