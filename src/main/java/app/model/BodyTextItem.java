/*
 * Record of four string fields, all null until assigned.
 */
package app.model;

public final class BodyTextItem {
    public String street;
    public String city;
    public String state;
    public String zip;
}
