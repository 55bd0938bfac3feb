package app.ui.list;

public interface ImageSummaryClickListener {
    void onClickImageSummary(String str, String str2);
}
