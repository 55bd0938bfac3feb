/*
 * Holder of a single text string, null until assigned.
 */
package app.model;

public final class RichMediaPicture {
    public String fileUrl;

    public String text;

    public RichMediaPicture() {
    }
}
