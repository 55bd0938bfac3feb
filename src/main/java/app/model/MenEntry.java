/*
 * Record of author, summary and title strings plus a list of sections.
 */
package app.model;

import java.util.ArrayList;

public final class MenEntry {
    public String author;
    public String summary;
    public ArrayList sections;
    public String title;
}
