/*
 * Serializable holder of a label, a list of points and two scale factors that start at zero.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public final class EditionSummary implements Serializable {
    public final ArrayList points = new ArrayList();
    public String label = null;
    public float scaleX = 0.0f;
    public float scaleY = 0.0f;

    public EditionSummary() {
    }
}
