/*
 * Serializable record of four strings, all null until assigned; a <Page> of the page list keeps
 * its ID in id2, its XMLLocation, Section and MenID.
 */
package app.model;

import java.io.Serializable;

public final class PageSummary implements Serializable {
    public String body;
    public String created;
    public String modified;
    public String id2;
    public String xmlLocation;
    public String section;
    public String menId;
}
