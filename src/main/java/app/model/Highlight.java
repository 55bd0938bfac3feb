/*
 * Holder of a path, a title and two lists, all null until assigned.
 */
package app.model;

import java.util.ArrayList;

public final class Highlight {
    public ArrayList pages;
    public ArrayList items;
    public String path;
    public String title;

    public Highlight() {
    }
}
