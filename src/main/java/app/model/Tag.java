/*
 * Plain record of a kind, a string value and an order number.
 */
package app.model;

public final class Tag {
    public int kind;
    public String value;
    public int order;
}
