/*
 * Named holder of an items list that starts null.
 */
package app.model;

import java.util.ArrayList;

public final class ArticleRef {
    // a <page> of the viewer XML: its number and its articles
    public String pageNumber;
    public ArrayList articles;

    public String name;
    public ArrayList items;
}
