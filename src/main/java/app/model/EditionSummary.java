/*
 * Serializable holder of a label, a list of points and two scale factors that start at zero; an
 * <Edition> read for the page list keeps its Name in label, its page size and its pages.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class EditionSummary implements Serializable {
    public final ArrayList points = new ArrayList();
    public String label = null;
    public float scaleX = 0.0f;
    public float scaleY = 0.0f;
    public float pageWidth;
    public float pageHeight;
    public final ArrayList<PageSummary> pages = new ArrayList<PageSummary>();

    public EditionSummary() {
    }
}
