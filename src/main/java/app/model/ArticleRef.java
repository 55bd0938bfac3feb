/*
 * Named holder of an items list that starts null.
 */
package app.model;

import java.util.ArrayList;

public final class ArticleRef {
    public String name;
    public ArrayList items;
}
