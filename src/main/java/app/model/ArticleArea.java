/*
 * Holder of a heading and an entries list that is created empty with the object.
 */
package app.model;

import java.util.ArrayList;

public final class ArticleArea {
    // <Article ID> and its <Positions>
    public String id;
    public final ArrayList positions = new ArrayList();

    public final ArrayList entries = new ArrayList();
    public String heading;

    public ArticleArea() {
    }
}
