package com.ralrorel.app.view.FlowTextView;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

// The text view of an article's body: the pieces that lay its text out read its paint, text size
// and colours (ArticleDownloader.createItem).
public class FlowTextView extends TextView {
    public int linkColor;
    public float textSize;
    public int textColor;
    public TextPaint defaultPaint;

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.linkColor = getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : getCurrentTextColor();
        this.textSize = getTextSize();
        this.textColor = getCurrentTextColor();
        this.defaultPaint = getPaint();
    }
}
