/*
 * Draws subtitle cues by pairing each entry of cues with the CueRenderer at the same index in
 * cueViews, so cueViews must hold at least as many renderers as there are cues. For each cue
 * dispatchDraw computes the padded drawing box and text sizes, rewrites vertical cues, compares
 * every input with what the renderer used last time, and rebuilds the text layouts or bitmap
 * rectangle only when something differs. Text cues are wrapped into StaticLayouts and placed by
 * their position, line and anchor values, then clamped into the box; bitmap cues get a rectangle
 * scaled from the same fractions. Each renderer then draws whatever it last computed.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import app.subtitle.SubtitleCue;
import app.common.CompareUtils;
import app.util.SubtitleLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SubtitleView extends View {
    /**
     * Renderers indexed in step with cues; each keeps the inputs and layouts from its last draw so
     * unchanged cues are not laid out again.
     */
    public final ArrayList cueViews = new ArrayList();
    /**
     * Cues to draw; an empty list draws nothing.
     */
    public List cues = Collections.emptyList();
    /**
     * Default text size as a fraction of the padded box height, for example 0.0533 × 800 px gives
     * about 42.6 px.
     */
    public float textSizeFraction = 0.0533f;
    public SubtitleStyle style = SubtitleStyle.DEFAULT;
    /**
     * Gap kept below cues that have no line value, as a fraction of the padded box height.
     */
    public float bottomFraction = 0.08f;

    public SubtitleView(Context context) {
        super(context, null);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        List list = this.cues;
        // Nothing is drawn with no cues, and nothing is drawn either when the padding leaves a box
        // with zero or negative width or height.
        if (list.isEmpty()) {
            return;
        }
        int height = this.getHeight();
        int left = this.getPaddingLeft();
        int top = this.getPaddingTop();
        int right = this.getWidth() - this.getPaddingRight();
        int bottom = height - this.getPaddingBottom();
        if (bottom > top && right > left) {
            // -3.4028235E38F marks an unset dimension
            float textSize = this.textSizeFraction;
            float textSizeIsWidthPercentage;
            if (textSize == -3.4028235E38F) {
                textSizeIsWidthPercentage = -3.4028235E38F;
            } else {
                // Default size in pixels, for example 0.0533 × (900 − 100) = 42.64; a result of
                // zero or less, or the unset marker, skips all drawing.
                textSizeIsWidthPercentage = textSize * (float) (bottom - top);
            }
            if (textSizeIsWidthPercentage <= 0.0f) {
                return;
            }

            int cueCount = list.size();
            for (int index = 0; index < cueCount; ++index) {
                SubtitleCue cue = (SubtitleCue) list.get(index);
                if (cue.verticalType != Integer.MIN_VALUE) {
                    // vertical cues are redrawn with a flipped line and line anchor
                    float flippedLine;
                    int cue_position_anchor;
                    // Line type 0 mirrors the fraction, for example 0.9 becomes 0.1; other types
                    // map a line number n to −n − 1, for example 2 becomes −3.
                    if (cue.lineType == 0) {
                        flippedLine = 1.0f - cue.line;
                        cue_position_anchor = 0;
                    } else {
                        flippedLine = -cue.line - 1.0f;
                        cue_position_anchor = 1;
                    }
                    int cue_line_anchor = cue.lineAnchor;
                    // Anchor values 0 and 2 swap and any other value is kept.
                    int position_anchor_out = cue_line_anchor != 0 ? cue_line_anchor != 2 ? cue_line_anchor : 0 : 2;
                    cue = new SubtitleCue(cue.text, null, cue.multiRowAlignment, cue.bitmap, flippedLine, cue_position_anchor, position_anchor_out, -3.4028235E38F, Integer.MIN_VALUE, cue.textSizeType, cue.textSize, cue.size, cue.bitmapHeight, cue.windowColorSet, cue.windowColor, cue.verticalType, cue.shearDegrees);
                }

                float textSizeIsWidthPercentage2;
                // Cue size override: type 0 is a fraction of the padded box height, type 1 a
                // fraction of the full view height, type 2 already in pixels, anything else unset;
                // for example 0.05 with height 1000 and box 800 gives 40 for type 0 and 50 for
                // type 1.
                if (cue.textSize != -3.4028235E38F) {
                    int cue_text_size_type = cue.textSizeType;
                    if (cue_text_size_type != 0) {
                        if (cue_text_size_type == 1) {
                            textSizeIsWidthPercentage2 = cue.textSize * (float) height;
                        } else if (cue_text_size_type == 2) {
                            textSizeIsWidthPercentage2 = cue.textSize;
                        } else {
                            textSizeIsWidthPercentage2 = -3.4028235E38F;
                        }
                    } else {
                        textSizeIsWidthPercentage2 = cue.textSize * (float) (bottom - top);
                    }
                } else {
                    textSizeIsWidthPercentage2 = -3.4028235E38F;
                }

                // Assumes a renderer exists at the same index as the cue.
                CueRenderer cueRenderer = (CueRenderer) this.cueViews.get(index);
                SubtitleStyle style = this.style;
                float bottomFraction = this.bottomFraction;
                cueRenderer.getClass();
                // A cue without a bitmap is a text cue; an empty text cue is skipped entirely,
                // including its draw call.
                boolean isText = cue.bitmap == null;
                CharSequence text = cue.text;
                int argb;
                if (isText) {
                    if (TextUtils.isEmpty(text)) {
                        continue;
                    }

                    // The cue's own window colour wins only when windowColorSet is true; otherwise
                    // the style's colour is used.
                    if (cue.windowColorSet) {
                        argb = cue.windowColor;
                    } else {
                        argb = style.windowColor;
                    }
                } else {
                    argb = -16777216;
                }

                CharSequence previousText = cueRenderer.text;
                TextPaint paint = cueRenderer.paint;
                // True when every cue-derived input matches the renderer's stored one; text
                // matches by identity or equals.
                boolean layoutNeedsRecalculation = (previousText == text || previousText != null && previousText.equals(text)) && CompareUtils.isEqual(cueRenderer.alignment, cue.textAlignment) && cueRenderer.bitmap == cue.bitmap && cueRenderer.line == cue.line && cueRenderer.lineType == cue.lineType && (Integer.valueOf(cueRenderer.lineAnchor).equals(cue.lineAnchor)) && cueRenderer.position == cue.position && (Integer.valueOf(cueRenderer.positionAnchor).equals(cue.positionAnchor)) && cueRenderer.size == cue.size && cueRenderer.bitmapHeightFraction == cue.bitmapHeight;
                // Layouts are recomputed only if any cue, style, size or box value differs;
                // otherwise the previous layout or bitmap rectangle is reused as is.
                if (!(layoutNeedsRecalculation && cueRenderer.foregroundColor == style.foregroundColor && cueRenderer.backgroundColor == style.backgroundColor && cueRenderer.windowColor == argb && cueRenderer.edgeType == style.edgeType && cueRenderer.edgeColor == style.edgeColor && CompareUtils.isEqual(paint.getTypeface(), style.typeface) && cueRenderer.textSize == textSizeIsWidthPercentage && cueRenderer.textSizeOverride == textSizeIsWidthPercentage2 && cueRenderer.bottomFraction == bottomFraction && cueRenderer.left == left && cueRenderer.top == top && cueRenderer.right == right && cueRenderer.bottom == bottom)) {
                    cueRenderer.text = text;
                    cueRenderer.alignment = cue.textAlignment;
                    cueRenderer.bitmap = cue.bitmap;
                    cueRenderer.line = cue.line;
                    cueRenderer.lineType = cue.lineType;
                    cueRenderer.lineAnchor = cue.lineAnchor;
                    cueRenderer.position = cue.position;
                    cueRenderer.positionAnchor = cue.positionAnchor;
                    cueRenderer.size = cue.size;
                    cueRenderer.bitmapHeightFraction = cue.bitmapHeight;
                    cueRenderer.foregroundColor = style.foregroundColor;
                    cueRenderer.backgroundColor = style.backgroundColor;
                    cueRenderer.windowColor = argb;
                    cueRenderer.edgeType = style.edgeType;
                    cueRenderer.edgeColor = style.edgeColor;
                    paint.setTypeface(style.typeface);
                    cueRenderer.textSize = textSizeIsWidthPercentage;
                    cueRenderer.textSizeOverride = textSizeIsWidthPercentage2;
                    cueRenderer.bottomFraction = bottomFraction;
                    cueRenderer.left = left;
                    cueRenderer.top = top;
                    cueRenderer.right = right;
                    cueRenderer.bottom = bottom;
                    if (isText) {
                        cueRenderer.text.getClass();
                        CharSequence cueText = cueRenderer.text;
                        SpannableStringBuilder spannable;

                        if (cueText instanceof SpannableStringBuilder) {
                            spannable = (SpannableStringBuilder) cueText;
                        } else {
                            spannable = new SpannableStringBuilder(cueRenderer.text);
                        }

                        int leftRightInset = cueRenderer.right - cueRenderer.left;
                        int topBottomInset = cueRenderer.bottom - cueRenderer.top;
                        paint.setTextSize(cueRenderer.textSize);
                        // Horizontal padding is one eighth of the text size, rounded, for example
                        // 40 px gives 5 px.
                        int padding = (int) (cueRenderer.textSize * 0.125f + 0.5f);
                        // Wrap width is the box width minus padding on both sides, then scaled by
                        // size when set, for example (1000 − 10) × 0.5 = 495.
                        int textRight = leftRightInset - 2 * padding;
                        if (cueRenderer.size != -3.4028235E38F) {
                            textRight = (int) ((float) textRight * cueRenderer.size);
                        }

                        if (textRight <= 0) {
                            SubtitleLog.warn("Skipped drawing subtitle cue (insufficient space)");
                        } else {
                            // A positive override applies one absolute size span to the whole
                            // text, replacing the default paint size for those characters.
                            if (cueRenderer.textSizeOverride > 0.0F) {
                                int overrideSize = (int) cueRenderer.textSizeOverride;
                                spannable.setSpan(new AbsoluteSizeSpan(overrideSize), 0, spannable.length(), 16711680);
                            }

                            // A copy used for the background layout; for edge type 1 its
                            // foreground colour spans are removed.
                            SpannableStringBuilder backgroundSpannable = new SpannableStringBuilder(spannable);
                            if (cueRenderer.edgeType == 1) {
                                ForegroundColorSpan[] foregroundSpans = backgroundSpannable.getSpans(0, backgroundSpannable.length(), ForegroundColorSpan.class);

                                for (ForegroundColorSpan foregroundSpan : foregroundSpans) {
                                    backgroundSpannable.removeSpan(foregroundSpan);
                                }
                            }

                            // A fully transparent background adds no span; edge types 0 and 2 put
                            // it on the main text, other types on the copy.
                            if (Color.alpha(cueRenderer.backgroundColor) > 0) {
                                int edgeType = cueRenderer.edgeType;
                                if (edgeType != 0 && edgeType != 2) {
                                    backgroundSpannable.setSpan(new BackgroundColorSpan(cueRenderer.backgroundColor), 0, backgroundSpannable.length(), 16711680);
                                } else {
                                    spannable.setSpan(new BackgroundColorSpan(cueRenderer.backgroundColor), 0, spannable.length(), 16711680);
                                }
                            }

                            Layout.Alignment alignment = cueRenderer.alignment;
                            if (alignment == null) {
                                alignment = Layout.Alignment.ALIGN_CENTER;
                            }

                            // First layout only measures line widths at the wrap width; the final
                            // layouts are rebuilt below at the placed width.
                            StaticLayout staticLayout = new StaticLayout(spannable, paint, textRight, alignment, cueRenderer.spacingMult, cueRenderer.spacingAdd, true);
                            cueRenderer.layout = staticLayout;
                            int textHeight = staticLayout.getHeight();
                            int lineCount = cueRenderer.layout.getLineCount();
                            int textWidth = 0;

                            // Cue width is the widest line rounded up, for example lines of 120.3
                            // and 300.7 px give 301.
                            for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
                                textWidth = Math.max((int) Math.ceil(cueRenderer.layout.getLineWidth(lineIndex)), textWidth);
                            }

                            int lineWidth = textWidth;
                            // When size is set, the cue keeps the full wrap width even if its text
                            // is shorter.
                            if (cueRenderer.size != -3.4028235E38F && textWidth < textRight) {
                                lineWidth = textRight;
                            }

                            int cueWidth = lineWidth + 2 * padding;
                            int underlineLeft;
                            int underlineRight;
                            // A position value places the anchor at that fraction of the box width
                            // from its left edge.
                            if (cueRenderer.position != -3.4028235E38F) {
                                int anchorX = Math.round((float) leftRightInset * cueRenderer.position) + cueRenderer.left;
                                int positionAnchor = cueRenderer.positionAnchor;
                                if (positionAnchor != 1) {
                                    if (positionAnchor == 2) {
                                        anchorX -= cueWidth;
                                    }
                                } else {
                                    // Anchor 1 centres the cue on the anchor, for example anchor
                                    // 500 and width 300 gives left 350; anchor 2 ends it at the
                                    // anchor, and others start it there.
                                    anchorX = (anchorX * 2 - cueWidth) / 2;
                                }

                                // The left edge is clamped to the box and the right edge to the
                                // box's right side, which can narrow the cue.
                                underlineLeft = Math.max(anchorX, cueRenderer.left);
                                underlineRight = Math.min(cueWidth + underlineLeft, cueRenderer.right);
                            } else {
                                // With no position the cue is centred, for example box 1000 wide
                                // and cue 300 wide starts 350 from the box's left edge.
                                underlineLeft = cueRenderer.left + (leftRightInset - cueWidth) / 2;
                                underlineRight = underlineLeft + cueWidth;
                            }

                            int layoutWidth = underlineRight - underlineLeft;
                            // A cue pushed completely outside the box ends with zero or negative
                            // width and gets no new layout.
                            if (layoutWidth <= 0) {
                                SubtitleLog.warn("Skipped drawing subtitle cue (invalid horizontal positioning)");
                            } else {
                                int textTop;
                                if (cueRenderer.line != -3.4028235E38F) {
                                    // Line type 0 is a fraction of the box height; anchor 2 puts
                                    // the text bottom there, anchor 1 centres on it, and others
                                    // put the text top there.
                                    if (cueRenderer.lineType == 0) {
                                        textTop = Math.round((float) topBottomInset * cueRenderer.line) + cueRenderer.top;
                                        int lineAnchor = cueRenderer.lineAnchor;
                                        if (lineAnchor == 2) {
                                            textTop -= textHeight;
                                        } else if (lineAnchor == 1) {
                                            textTop = (textTop * 2 - textHeight) / 2;
                                        }
                                    } else {
                                        int lineHeight = cueRenderer.layout.getLineBottom(0) - cueRenderer.layout.getLineTop(0);
                                        if (cueRenderer.line >= 0.0F) {
                                            textTop = Math.round(cueRenderer.line * (float) lineHeight) + cueRenderer.top;
                                        } else {
                                            // Negative line numbers count up from the bottom, so
                                            // −1 puts the last line at the bottom edge.
                                            textTop = Math.round((cueRenderer.line + 1.0F) * (float) lineHeight) + cueRenderer.bottom - textHeight;
                                        }
                                    }

                                    // Keeps the whole text block inside the box, preferring the
                                    // bottom clamp when it overflows below.
                                    if (textTop + textHeight > cueRenderer.bottom) {
                                        textTop = cueRenderer.bottom - textHeight;
                                    } else if (textTop < cueRenderer.top) {
                                        textTop = cueRenderer.top;
                                    }
                                } else {
                                    // Without a line value the text sits above the bottom by
                                    // bottomFraction of the box height, for example 0.08 × 800 =
                                    // 64 px.
                                    textTop = cueRenderer.bottom - textHeight - (int) ((float) topBottomInset * cueRenderer.bottomFraction);
                                }

                                // Both layouts use the clamped width so the text and its
                                // background wrap identically.
                                cueRenderer.layout = new StaticLayout(spannable, paint, layoutWidth, alignment, cueRenderer.spacingMult, cueRenderer.spacingAdd, true);
                                cueRenderer.backgroundLayout = new StaticLayout(backgroundSpannable, paint, layoutWidth, alignment, cueRenderer.spacingMult, cueRenderer.spacingAdd, true);
                                cueRenderer.textLeft = underlineLeft;
                                cueRenderer.textTop = textTop;
                                cueRenderer.padding = padding;
                            }

                        }
                    } else {
                        cueRenderer.bitmap.getClass();
                        Bitmap bitmap = cueRenderer.bitmap;
                        float boxWidth = (float) (cueRenderer.right - cueRenderer.left);
                        // Bitmap position and line are fractions of the box width and height
                        // measured from its top-left corner.
                        float anchorX = cueRenderer.position * boxWidth + (float) cueRenderer.left;
                        float boxHeight = (float) (cueRenderer.bottom - cueRenderer.top);
                        float anchorY = cueRenderer.line * boxHeight + (float) cueRenderer.top;
                        int bitmapWidth = Math.round(boxWidth * cueRenderer.size);

                        int bitmapHeight;
                        if (cueRenderer.bitmapHeightFraction != -3.4028235E38F) {
                            bitmapHeight = Math.round(boxHeight * cueRenderer.bitmapHeightFraction);
                        } else {
                            // Without a height fraction the bitmap keeps its aspect ratio, for
                            // example 200×100 drawn 400 wide becomes 200 high.
                            bitmapHeight = Math.round((float) bitmap.getHeight() / bitmap.getWidth() * bitmapWidth);
                        }

                        int positionAnchor = cueRenderer.positionAnchor;
                        // Anchor 2 puts the right or bottom edge at the anchor and anchor 1
                        // centres on it; other values put the left or top edge there.
                        if (positionAnchor == 2) {
                            anchorX -= (float) bitmapWidth;
                        } else if (positionAnchor == 1) {
                            anchorX -= (float) (bitmapWidth / 2);
                        }

                        int bitmapLeft = Math.round(anchorX);
                        int lineAnchor = cueRenderer.lineAnchor;
                        if (lineAnchor == 2) {
                            anchorY -= (float) bitmapHeight;
                        } else if (lineAnchor == 1) {
                            anchorY -= (float) (bitmapHeight / 2);
                        }

                        int bitmapTop = Math.round(anchorY);
                        cueRenderer.bitmapRect = new Rect(bitmapLeft, bitmapTop, bitmapWidth + bitmapLeft, bitmapHeight + bitmapTop);
                    }
                }

                // Runs for every non-empty cue, drawing whatever the renderer last computed, even
                // when this pass skipped the layout.
                cueRenderer.draw(canvas, isText);
            }
        }
    }
}
