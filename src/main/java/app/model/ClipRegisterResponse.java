/*
 * Plain record of five string fields, all null until assigned.
 */
package app.model;

public final class ClipRegisterResponse {
    public String name;
    public String author;
    public String subject;
    public String keywords;
    public String creator;
}
