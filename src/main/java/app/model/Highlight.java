/*
 * Holder of a path, a title and two lists, all null until assigned.
 */
package app.model;

import java.util.ArrayList;

public final class Highlight {
    // an <article> of the viewer XML: topic_id, the highlight flag, photos and relations
    public String topicId;
    public String status;
    public ArrayList photos;
    public ArrayList relations;

    public ArrayList pages;
    public ArrayList items;
    public String path;
    public String title;

    public Highlight() {
    }
}
