/*
 * Serializable record of rotation and scale, two flags, three strings and a layers list that
 * starts empty; an <Edition> read by EditionParser keeps its Name in name, its Date, page direction
 * (true for "right" or when absent), PageShift, page size, Revision and its pages.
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
    public String date;
    public boolean pageDirectionRight;
    public boolean pageShift;
    public float pageWidth;
    public float pageHeight;
    public String revision;
    public ArrayList<PageSize> pages = new ArrayList<PageSize>();
}
