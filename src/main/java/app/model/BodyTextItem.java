/*
 * Record of four string fields, all null until assigned; also one <news_body> of an article: text
 * class id ("01" is bold), order, text and its ruby text.
 */
package app.model;

public final class BodyTextItem {
    public String street;
    public String city;
    public String state;
    public String zip;
    public String textClassId;
    public String textOrder;
    public String textData;
    public String textDataRuby;
}
