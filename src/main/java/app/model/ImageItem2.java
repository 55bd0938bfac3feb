/*
 * Holder of a single text string, null until assigned.
 */
package app.model;

public final class ImageItem2 {
    public String fileUrl;

    public String text;

    public ImageItem2() {
    }
}
