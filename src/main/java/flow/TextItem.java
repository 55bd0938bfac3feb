package flow;

import android.text.TextPaint;

// a run of text of a flowing article body with the paint it is drawn with
public class TextItem {
    public final String text;
    public final TextPaint paint;
    public boolean styled;

    public TextItem(String text, TextPaint paint) {
        this.text = text;
        this.paint = paint;
    }
}
