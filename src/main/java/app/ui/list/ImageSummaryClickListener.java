/*
 * Single-method callback carrying a URL string and a summary title string.
 */
package app.ui.list;

public interface ImageSummaryClickListener {
    void onClickImageSummary(String url, String summaryTitle);
}
