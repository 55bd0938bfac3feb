/*
 * Serializable record of four strings, all null until assigned.
 */
package app.model;

import java.io.Serializable;

public final class PageSummary implements Serializable {
    public String body;
    public String created;
    public String modified;
    public String id2;
}
