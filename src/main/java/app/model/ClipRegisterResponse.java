/*
 * Plain record of five string fields, all null until assigned.
 */
package app.model;

public final class ClipRegisterResponse {
    public String status;
    public String code;
    public String messages;
    public String groupId;
    public String token;

    public String name;
    public String author;
    public String subject;
    public String keywords;
    public String creator;
}
