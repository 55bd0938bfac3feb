/*
 * Serializable record of rotation and scale, two flags, three strings and a layers list that
 * starts empty.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class ArticleListResult implements Serializable {
    public float rotation;
    public float scale;
    public ArrayList layers = new ArrayList();
    public String path;
    public String notes;
    public String name;
    public boolean starred;
    public boolean archived;
}
